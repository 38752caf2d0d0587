/*
 * Wraps the HTTP calls behind a car-charging flow: a login that obtains a ticket and the list of
 * charging posts with their sockets, per-socket status, permission and meter queries, and two
 * calls to a service under WSUtils.BASE_URL that record the start and stop of a session. Each
 * public method is static and blocks on network I/O, so callers must run it off the Android main
 * thread; most failures are printed and turned into null, false or an unchanged object rather than
 * thrown. State moves between calls through the default SharedPreferences and the shared Coffee
 * object: the start call stores the session id, start time and unit cost, getSocketWattUsage turns
 * meter readings into used kWh and total cost, and the stop call reads those keys back to build
 * its request. The ticket from loginCarChargingUserTicket goes as a request header to the
 * charging-post endpoints, so login has to come first.
 */
package com.hb.coffee.serverutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.hb.coffee.model.CarCharging;
import com.hb.coffee.model.CarChargingPostSocket;
import com.hb.coffee.model.CarChargingPosts;
import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarChargerRequest {
	
	/**
	 * Registers the start of a session with the local service by sending the post's address and
	 * position and the socket's code, number and electrical values as query parameters. Returns
	 * true only when the first element of the returned JSON array has success equal to "1"; on
	 * other replies the server's message, if any, is copied into Coffee, and an encoding or JSON
	 * error returns false.
	 */
	public static boolean callStartCarChargingLocalWS(CarChargingPostSocket objCarChargingPostSocket, CarChargingPosts objCarChargingPost,
			Coffee objCoffee, Context mContext)
	{
		boolean succes = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    	SharedPreferences.Editor edits = prefs.edit();
    	
		try {
			// Only the free-text fields (title, house, street, city) are URL-encoded; postcode,
			// coordinates and socket values are appended as they are, and vModel is always sent
			// empty.
			String ServiceUrl = WSUtils.BASE_URL + "start_charging?" +
					   "vChargerName=" + URLEncoder.encode(objCarChargingPost.getPostTitle(),"UTF-8") +
					   "&vHouse=" + URLEncoder.encode(String.valueOf(objCarChargingPost.getPostHouse()),"UTF-8") +
					   "&vStreet=" + URLEncoder.encode(String.valueOf(objCarChargingPost.getPostStreet()),"UTF-8") +
					   "&vPostcod=" + objCarChargingPost.getPostCode() +
					   "&vLatitude=" + objCarChargingPost.getPostLatitude() +
					   "&vLongitude=" + objCarChargingPost.getPostLongitude() +
					   "&vCity=" + URLEncoder.encode(objCarChargingPost.getPostCity(),"UTF-8") +
					   "&vModel=" + "" +
					   "&vSocketCode=" + objCarChargingPostSocket.getSocketCode() +
					   "&iSocketNumber=" + objCarChargingPostSocket.getSocketNumber() +
					   "&vVoltage=" + objCarChargingPostSocket.getSocketVoltage() +
					   "&vCurrent=" + objCarChargingPostSocket.getSocketCurrent() +
					   "&vAmperage=" + objCarChargingPostSocket.getSocketAmperage() +
					   "&user_id=" + objCoffee.getUserId_2();
			
			// app_for and base_cmp_id are appended only when Coffee holds a non-empty value, so
			// the service sees them absent rather than empty.
			if (!TextUtils.isEmpty(objCoffee.getAppFrom())) {
				ServiceUrl += "&app_for=" + objCoffee.getAppFrom();
			}
			if (!TextUtils.isEmpty(objCoffee.getBaseCompanyId())) {
				ServiceUrl += "&base_cmp_id=" + objCoffee.getBaseCompanyId();
			}
			
			String jsonResult = WSUtils.get(ServiceUrl);
			if(!TextUtils.isEmpty(jsonResult)) {
				// The reply must be a JSON array; a plain object makes the constructor throw
				// JSONException, which lands in the catch below, and the method returns false.
				JSONArray jStartCarChargingArray = new JSONArray(jsonResult);
				if(jStartCarChargingArray!=null && jStartCarChargingArray.length()>0) {
					JSONObject jStartCarChargingObject = jStartCarChargingArray.getJSONObject(0);
					// getString coerces a numeric 1 to the text "1", so both a string and a number
					// are accepted as success.
					if(jStartCarChargingObject!=null && jStartCarChargingObject.has("success") && jStartCarChargingObject.getString("success").equalsIgnoreCase("1")) {
						// The follow-up meter read uses the ticket code held by Coffee's
						// car-charging object, which loginCarChargingUserTicket stores, so login
						// must already have run.
						succes = true;
							// Each value goes both to the socket object and to preferences, where
							// the stop call and getSocketWattUsage read it later.
							if(jStartCarChargingObject.has("dtStartTime")) {
								//Set Start Time of Charging Object
								objCarChargingPostSocket.setCarChargingStartTime(jStartCarChargingObject.getString("dtStartTime"));
								//Store Start Time in Preferences
								edits.putString("CarChargingStartTime", jStartCarChargingObject.getString("dtStartTime"));
							}
							if(jStartCarChargingObject.has("iCarChargingId")) {
								//Set CarChargingId of Charging Object
								objCarChargingPostSocket.setCarChargingId(jStartCarChargingObject.getString("iCarChargingId"));
								//Store CarChargingId in Preferences
								edits.putString("CarChargingId",jStartCarChargingObject.getString("iCarChargingId"));
							}
							if(jStartCarChargingObject.has("car_charging_cost")) {
								//Set Car Charging Cost of Charging Object
								objCarChargingPostSocket.setCarChargingCost(jStartCarChargingObject.getString("car_charging_cost"));
								//Store Car Charging Cost in Preferences
								if(!TextUtils.isEmpty(jStartCarChargingObject.getString("car_charging_cost"))) {
									// CarChargingUnitCost is the rate getSocketWattUsage
									// multiplies used kWh by; an empty server value is stored as
									// "0.0" so the later parse has a number. If car_charging_cost
									// is absent altogether, the key keeps whatever an earlier
									// session stored.
									edits.putString("CarChargingUnitCost",jStartCarChargingObject.getString("car_charging_cost"));
								} else {
									edits.putString("CarChargingUnitCost","0.0");
								}
							}
							// A new session takes its own first meter reading as baseline
							edits.remove("FirstTimeCarChargingTotalCostStorage");
							// commit writes synchronously, so the baseline removal and the new
							// values are in place before getSocketWattUsage reads preferences
							// next; if the old baseline survived, used energy would be measured
							// from the earlier session's first reading.
							edits.commit();
							
							// Get total energy usage of socket after successful starting car charging
							getSocketWattUsage(objCoffee, objCoffee.getCarChargingObject().getTicketCode(), objCarChargingPostSocket.getSocketCode(), mContext);
                        
					} else {
						// On failure only the server message is kept; the editor is never
						// committed, so preferences still hold the previous session's values.
						if(jStartCarChargingObject.has("message")) {
							objCoffee.setMessage(jStartCarChargingObject.getString("message"));
						}
					}
				}
			}
			
		} catch(JSONException e) {
				e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}
		
		return succes;
	}
	
	
	/**
	 * Records the end of the session with the local service using the values the start call and
	 * getSocketWattUsage left in preferences, plus the end time and payment method given by the
	 * caller. Returns an OrderHistory built from the first order_history entry only when success
	 * is "1"; otherwise null, with the server message copied into Coffee.
	 */
	public static OrderHistory callStopCarChargingLocalWS(String ChargingEndTime, String PaymentMethod, Coffee objCoffee, Context mContext) {
		
		OrderHistory objOrderHistory = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    	
    	prefs.edit();
    	
    	try {
    		
    			// Defaults used when a preference is missing: duration becomes "0" and every other
    			// field is sent empty.
    			String StopParamCarChargeId = "";
    			String StopParamDuration = "0";
    			String StopParamUsedKW = "";
    			String StopParamUnitPrice = "";
    			String StopParamTotalPrice = "";
    			String StopParamChargingPostTitle = "";
    			String StopParamChargingSocketCode = "";
    			
    			if(prefs.contains("CarChargingId")) {
        			StopParamCarChargeId = prefs.getString("CarChargingId", "");
        		}
        		if(prefs.contains("runningTimerMinutes")) {
        			// runningTimerMinutes is read with getInt and turned into text, so it must be
        			// stored as an int; the other keys are read as strings.
        			StopParamDuration = prefs.getInt("runningTimerMinutes", 0)+"";
        		}
        		if(prefs.contains("CarChargingKWTotal")) {
        			StopParamUsedKW = prefs.getString("CarChargingKWTotal", "");
        		}
        		if(prefs.contains("CarChargingUnitCost")) {
        			// CarChargingUnitCost comes from the start call, which stores "0.0" when the
        			// server sent an empty cost.
        			StopParamUnitPrice = prefs.getString("CarChargingUnitCost", "");
        		}
        		// CarChargingKWTotal and CarChargingTotalCost are the figures getSocketWattUsage
        		// last computed, so what is sent reflects the latest meter read, not one taken at
        		// stop time.
        		if(prefs.contains("CarChargingTotalCost")) {
        			StopParamTotalPrice = prefs.getString("CarChargingTotalCost", "");
        		}
        		// SelectedChargingPostTitle and SelectedChargingSocketCode are not written
        		// anywhere in this class; when absent they are sent empty.
        		if(prefs.contains("SelectedChargingPostTitle")) {
        			StopParamChargingPostTitle = prefs.getString("SelectedChargingPostTitle", "");
        		}
        		if(prefs.contains("SelectedChargingSocketCode")) {
        			StopParamChargingSocketCode = prefs.getString("SelectedChargingSocketCode", "");
        		}
        		
        		//Stop Car Charging Local Service Call
    			String ServiceUrl = WSUtils.BASE_URL + "stop_charging?" +
    																"iCarChargingId=" + StopParamCarChargeId +
    															    "&dtEndTime=" + URLEncoder.encode(ChargingEndTime,"UTF-8") +
    															    "&fDuration=" + StopParamDuration +
    															    "&fUsedKW=" + StopParamUsedKW +
    															    "&fUnitPrice=" + StopParamUnitPrice +
    															    "&fTotalPrice=" + StopParamTotalPrice +
    															    "&vSocketCode=" + StopParamChargingSocketCode +
    															    "&vChargerName=" + URLEncoder.encode(StopParamChargingPostTitle,"UTF-8") +
    																"&location_id=" + objCoffee.getLocationId() +
    																"&vPaymentMethod=" + PaymentMethod +    															    
    																"&vTransactionID=" + "123" +
    																"&user_id=" + objCoffee.getUserId_2();
    			if(!TextUtils.isEmpty(objCoffee.getAppFrom())){
 					ServiceUrl += "&app_for=" + objCoffee.getAppFrom();
 				}
 				if(!TextUtils.isEmpty(objCoffee.getBaseCompanyId())){
 						ServiceUrl += "&base_cmp_id=" + objCoffee.getBaseCompanyId();
 				}

    			// The preference values are appended without URL encoding, while the end time and
    			// charger name are encoded; the URL is logged only after the request returns.
    			String jsonResult = WSUtils.get(ServiceUrl);
    			
    			Log.e("CALL STOP CAR CHARGING LOCAL WS URL",""+ServiceUrl);
    			Log.e("CALL STOP CAR CHARGING LOCAL WS RESULT",jsonResult+"");
    			
    			if(!TextUtils.isEmpty(jsonResult)) {
    				JSONArray jStopCarChargingArray = new JSONArray(jsonResult);
    				if(jStopCarChargingArray!=null && jStopCarChargingArray.length()>0) {
    					JSONObject jStopCarChargingObject = jStopCarChargingArray.getJSONObject(0);
    					if(jStopCarChargingObject!=null) {
    						// message is read with getString before success is checked, so a reply
    						// without it throws and the method returns null even on success.
    						objCoffee.setMessage(jStopCarChargingObject.getString("message"));
    						if(jStopCarChargingObject.has("success") && jStopCarChargingObject.getString("success").equalsIgnoreCase("1")) {
    							
    							// order_history is required on success; a missing array throws
    							// before any OrderHistory is created, so null is returned.
    							JSONArray jOrderHistoryArray = jStopCarChargingObject.getJSONArray("order_history");
    							if(jOrderHistoryArray!=null && jOrderHistoryArray.length()>0) {
    								// From here on the object is already held by the return
    								// variable, so a JSONException from any required key below
    								// ends parsing but still returns the partly filled
    								// OrderHistory.
    								objOrderHistory = new OrderHistory();
    								objOrderHistory.setSyncTime(jStopCarChargingObject.getString("sync_time"));
    								objOrderHistory.setSuccess(jStopCarChargingObject.getString("success"));
    								objOrderHistory.setMessage(jStopCarChargingObject.getString("message"));

        							JSONObject jOrderHistoryObject = jOrderHistoryArray.getJSONObject(0);
        							if(jOrderHistoryObject!=null) {
        								
        									// Every order field is read with getString and is
        									// therefore required; for example a reply without vFee
        									// keeps the fields set before it and leaves vFee,
        									// time_ago and the car-charging details unset.
        									objOrderHistory.setOrderId(jOrderHistoryObject.getString("iOrderId")); 
        									objOrderHistory.setSubscriptionId(jOrderHistoryObject.getString("vSubscriptionId"));
        									objOrderHistory.setUserId(jOrderHistoryObject.getString("iUserId"));
        									objOrderHistory.setLocationId(jOrderHistoryObject.getString("iLocationIds"));
        									objOrderHistory.setLocation(jOrderHistoryObject.getString("vLocation"));
        									objOrderHistory.setOrderCode(jOrderHistoryObject.getString("vOrderCode"));
        									objOrderHistory.setOrderDate(jOrderHistoryObject.getString("dOrderedDate"));
        									objOrderHistory.setTotalAmount(jOrderHistoryObject.getString("fTotalAmount"));
        									objOrderHistory.setComment(jOrderHistoryObject.getString("vComment"));
        									objOrderHistory.setCustomerMeetingFalg(jOrderHistoryObject.getString("iCustomerMeetingFlag"));
        									objOrderHistory.setPaymentMethod(jOrderHistoryObject.getString("vPaymentMethod"));
        									objOrderHistory.setTransactionId(jOrderHistoryObject.getString("vTransactionID"));
        									objOrderHistory.setAreaId(jOrderHistoryObject.getString("iAreaId"));
        									objOrderHistory.setArea(jOrderHistoryObject.getString("vArea"));
        									objOrderHistory.setType(jOrderHistoryObject.getString("eType"));
        									objOrderHistory.setGatewayOrderCode(jOrderHistoryObject.getString("vGatewayOrderCode"));
        									objOrderHistory.setFee(jOrderHistoryObject.getString("vFee"));
        									objOrderHistory.setTimeAgo(jOrderHistoryObject.getString("time_ago"));
        									
        									// Only the first order_car_charging entry is used; its
        									// fields are all guarded by has, so a missing one
        									// simply stays at the OrderCarCharging default.
        									JSONArray jOrderCarChargingArray = jOrderHistoryObject.getJSONArray("order_car_charging");
        									if(jOrderCarChargingArray!=null && jOrderCarChargingArray.length()>0) {
        											JSONObject jOrderCarChargingObject = jOrderCarChargingArray.getJSONObject(0);
        											if(jOrderCarChargingObject!=null) {
        												OrderCarCharging objOrderCarCharging = new OrderCarCharging();
        												if(jOrderCarChargingObject.has("iCarChargingId")) {
        													objOrderCarCharging.setCarCHargingId(jOrderCarChargingObject.getString("iCarChargingId"));
        												}
        												if(jOrderCarChargingObject.has("iOrderId")) {
            												objOrderCarCharging.setOrderId(jOrderCarChargingObject.getString("iOrderId"));
            											}
        												if(jOrderCarChargingObject.has("iUserId")) {
            												objOrderCarCharging.setUserId(jOrderCarChargingObject.getString("iUserId"));
            											}
        												if(jOrderCarChargingObject.has("vChargerName")) {
            												objOrderCarCharging.setChargerName(jOrderCarChargingObject.getString("vChargerName"));
            											}
        												if(jOrderCarChargingObject.has("dtStartTime")) {
            												objOrderCarCharging.setChargingStartTime(jOrderCarChargingObject.getString("dtStartTime"));
            											}
        												if(jOrderCarChargingObject.has("dtEndTime")) {
            												objOrderCarCharging.setChargingEndTime(jOrderCarChargingObject.getString("dtEndTime"));
            											}
        												if(jOrderCarChargingObject.has("fDuration")) {
            												objOrderCarCharging.setChargingDuration(jOrderCarChargingObject.getString("fDuration"));
            											}
        												if(jOrderCarChargingObject.has("fUsedKW")) {
            												objOrderCarCharging.setUsedKW(jOrderCarChargingObject.getString("fUsedKW"));
            											}
        												if(jOrderCarChargingObject.has("fUnitPrice")) {
            												objOrderCarCharging.setUnitPrice(jOrderCarChargingObject.getString("fUnitPrice"));
            											}
        												if(jOrderCarChargingObject.has("fTotalPrice")) {
            												objOrderCarCharging.setTotalPrice(jOrderCarChargingObject.getString("fTotalPrice"));
            											}
        												if(jOrderCarChargingObject.has("vHouse")) {
            												objOrderCarCharging.setChargingHouse(jOrderCarChargingObject.getString("vHouse"));
            											}
        												if(jOrderCarChargingObject.has("vStreet")) {
            												objOrderCarCharging.setChargingStreet(jOrderCarChargingObject.getString("vStreet"));
            											}
        												if(jOrderCarChargingObject.has("vPostcod")) {
            												objOrderCarCharging.setChargingPostCod(jOrderCarChargingObject.getString("vPostcod"));
            											}
        												if(jOrderCarChargingObject.has("vLatitude")) {
            												objOrderCarCharging.setLatitude(jOrderCarChargingObject.getString("vLatitude"));
            											}
        												if(jOrderCarChargingObject.has("vLongitude")) {
            												objOrderCarCharging.setLongitude(jOrderCarChargingObject.getString("vLongitude"));
            											}
        												if(jOrderCarChargingObject.has("vCity")) {
            												objOrderCarCharging.setChargingCity(jOrderCarChargingObject.getString("vCity"));
            											}
        												if(jOrderCarChargingObject.has("vSocketCode")) {
            												objOrderCarCharging.setSocketCode(jOrderCarChargingObject.getString("vSocketCode"));
            											}
        												if(jOrderCarChargingObject.has("iSocketNumber")) {
            												objOrderCarCharging.setSocketNumber(jOrderCarChargingObject.getString("iSocketNumber"));
            											}
        												if(jOrderCarChargingObject.has("vVoltage")) {
            												objOrderCarCharging.setVoltage(jOrderCarChargingObject.getString("vVoltage"));
            											}
        												if(jOrderCarChargingObject.has("vModel")) {
            												objOrderCarCharging.setModel(jOrderCarChargingObject.getString("vModel"));
            											}
        												if(jOrderCarChargingObject.has("dtAddedDateTime")) {
            												objOrderCarCharging.setAddedDateTime(jOrderCarChargingObject.getString("dtAddedDateTime"));
            											}
        												if(jOrderCarChargingObject.has("dModifiedDate")) {
            												objOrderCarCharging.setModifiedDateTime(jOrderCarChargingObject.getString("dModifiedDate"));
            											}
        												if(jOrderCarChargingObject.has("vCurrent")) {
            												objOrderCarCharging.setCurrent(jOrderCarChargingObject.getString("vCurrent"));
            											}
        												if(jOrderCarChargingObject.has("vAmperage")) {
            												objOrderCarCharging.setAmperage(jOrderCarChargingObject.getString("vAmperage"));
            											}
        												// Attached only when the array is present and
        												// non-empty; otherwise the returned order carries no
        												// car-charging detail.
        												objOrderHistory.setOrderCarCharging(objOrderCarCharging);
        											}
        									}
        									
        							}
    							}
    						}
    					}
    				}
    			}
    			
		} catch(JSONException e) {
				e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
		}
		
		return objOrderHistory;
	}
	
	
	/**
	 * Logs in to the charging service with the user name and the password passed through
	 * CommonUtil.getMD5 and, on status OK, stores a new CarCharging holding the ticket in Coffee
	 * and returns the charging posts fetched with that ticket. Returns null when login fails, the
	 * reply is empty or an exception occurs before the post list is fetched; on a non-OK status
	 * the info text goes to Coffee's message.
	 */
	public static List<CarChargingPosts> loginCarChargingUserTicket(Coffee objCoffee, float currentLat, float currentLong) {
		String WSURL = "https://charging.example/ws/auth/ticket/";
		List<CarChargingPosts> allChargingPostList = null;
		try {
	        	Log.e("URL",WSURL+"");
	        	HttpClient httpclient = new DefaultHttpClient();
	        	InputStream inputStream = null;
	        	
	        	String jsonResult = "";
	        	HttpPost httppost = new HttpPost(WSURL);
	        	
	        	JSONObject jsonObject = new JSONObject();
	            // accumulate on a fresh key behaves like put, so the body is the two-field object
	            // with user and password.
	            jsonObject.accumulate("user",objCoffee.getCarChargingUserName());
	            jsonObject.accumulate("password", CommonUtil.getMD5(objCoffee.getCarChargingPassword()));
	            String json = jsonObject.toString();
	            
	            StringEntity se = new StringEntity(json);
	            httppost.setEntity(se);
	            // The JSON text is sent as the body; these headers declare it and ask for a JSON
	            // reply.
	            httppost.setHeader("Accept", "application/json");
	            httppost.setHeader("Content-type", "application/json");
	            
	            HttpResponse httpResponse = httpclient.execute(httppost);
	        	inputStream = httpResponse.getEntity().getContent();
	        	
	        	// Read response to string
          if(inputStream!=null)
          {
        	  jsonResult =CommonUtil.convertInputStreamToString(inputStream);
          }
          
          if(!TextUtils.isEmpty(jsonResult))
  		  {
     		 // The ticket reply is a single object, not an array as the local service returns.
     		 JSONObject jTicketObject = new JSONObject(jsonResult);
     		 
     		  if(jTicketObject!=null && jTicketObject.has("status") && jTicketObject.getString("status").equalsIgnoreCase("OK")) {
     			 JSONObject jTicket = jTicketObject.getJSONObject("ticket");
     			 if(jTicket!=null) {
     				 CarCharging objCarCharging = new CarCharging();
     				 // getString throws on a missing key, so code, from, from_s and ttl are all
     				 // required; the post list is fetched as soon as code is read, before the time
     				 // fields are set.
     				 if(!TextUtils.isEmpty(jTicket.getString("code"))) {
     					 objCarCharging.setTicketCode(jTicket.getString("code"));
     					 // getAllChargePosts also writes the list into objCarCharging, so the
     					 // object stored in Coffee below carries the posts.
     					 allChargingPostList = getAllChargePosts(objCoffee, currentLat, currentLong, objCarCharging, jTicket.getString("code"));
     				 }
     				 if(!TextUtils.isEmpty(jTicket.getString("from"))) {
     					 objCarCharging.setTicketFromDateTimeString(jTicket.getString("from"));
     				 }
     				 if(!TextUtils.isEmpty(jTicket.getString("from_s"))) {
     					 objCarCharging.setTicketStartTime(jTicket.getString("from_s"));
     				 }
     				 if(!TextUtils.isEmpty(jTicket.getString("ttl"))) {
     					 objCarCharging.setTicketTillTime(jTicket.getString("ttl"));
     				 }
     				 // Reached only when all four ticket fields were present; if a later one is
     				 // missing, the exception skips this line, so Coffee keeps its previous
     				 // car-charging object while the already fetched post list is still returned.
     				 objCoffee.setCarChargingObject(objCarCharging);
     			 }
     		 } else {
     			 if(jTicketObject.has("info")) {
  					objCoffee.setMessage(jTicketObject.getString("info"));
     			 }
     		 }
          }
		}
		catch(Exception e){
	            // Catching Exception here also absorbs a NumberFormatException from
	            // getAllChargePosts for a non-numeric coordinate; in that case the list was never
	            // assigned and null is returned.
	            e.printStackTrace();
	        }
		
		
		return allChargingPostList;
	}
	
	
	//Get All Front-End Charge Posts Method
	public static List<CarChargingPosts> getAllChargePosts(Coffee objCoffee, float currentLat, float currentLong, CarCharging objCarCharging, String ChargingTicket) {
		// Fetches every post visible to the ticket, computes each post's distance from the given
		// position, then loads each post's details and sockets with one further request per post,
		// so n posts cost n+1 round trips. Returns the list built so far, empty when the request
		// or parsing fails; the same list is set on objCarCharging only when the loop finishes
		// with at least one post.
		List<CarChargingPosts> allChargePostListVal = new ArrayList<CarChargingPosts>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
        String WebServiceURL = "https://charging.example/ws/station/post/";
        Log.e("All Charge Posts url:", WebServiceURL);
        HttpGet httpGet = new HttpGet(WebServiceURL); // HttpGet is used to
        // fetch data from server
        
        // Set ticket request header
        httpGet.setHeader(new BasicHeader("X-EVG-Ticket", ChargingTicket));
        HttpResponse httpResponse = null;
        String jsonResult = "";
        try {
            httpResponse = httpClient.execute(httpGet);

            // Any status other than 200 yields the empty list without reading the body.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                
                httpResponse.getEntity().consumeContent();
                // Response handler to decode response
                ResponseHandler<String> response_handler = new BasicResponseHandler();
                jsonResult = httpClient.execute(httpGet, response_handler);
                if (!TextUtils.isEmpty(jsonResult)) {
                	Log.e("All Charge Posts",jsonResult+"");
                	
                	try {
						JSONObject jChargingPostListObject = new JSONObject(jsonResult);
						if(jChargingPostListObject!=null) {
							
							// posts is required; a reply without it throws JSONException, caught
							// below, leaving the list empty.
							JSONArray jChargingPostArray = jChargingPostListObject.getJSONArray("posts");
							if(jChargingPostArray!=null && jChargingPostArray.length()>0) {
								// If element k is not an object, getJSONObject throws after k
								// posts were added; those are returned but never set on
								// objCarCharging.
								for (int i = 0; i < jChargingPostArray.length(); i++) {
									CarChargingPosts objCarChargingPosts = new CarChargingPosts();
									JSONObject jChargingPostObject = jChargingPostArray.getJSONObject(i);
									if(jChargingPostObject!=null) {
										if(jChargingPostObject.has("postCode")) {
											objCarChargingPosts.setPostCode(jChargingPostObject.getString("postCode"));
										}
										if(jChargingPostObject.has("title")) {
											String ChargingTitle = jChargingPostObject.getString("title");
											objCarChargingPosts.setPostTitle(ChargingTitle);
										}
										if(jChargingPostObject.has("created")) {
											objCarChargingPosts.setPostCreatedDateTime(jChargingPostObject.getString("created"));
										}
										if(jChargingPostObject.has("created_s")) {
											objCarChargingPosts.setPostCreatedMilliTime(jChargingPostObject.getString("created_s"));
										}
										if(jChargingPostObject.has("longitude")) {
											objCarChargingPosts.setPostLongitude(jChargingPostObject.getString("longitude"));
										}
										if(jChargingPostObject.has("latitude")) {
											objCarChargingPosts.setPostLatitude(jChargingPostObject.getString("latitude"));
										}
										if(jChargingPostObject.has("street")) {
											objCarChargingPosts.setPostStreet(jChargingPostObject.getString("street"));
										}
										if(jChargingPostObject.has("house")) {
											objCarChargingPosts.setPostHouse(jChargingPostObject.getString("house"));
										}
										if(jChargingPostObject.has("city")) {
											objCarChargingPosts.setPostCity(jChargingPostObject.getString("city"));
										}
										
									}
									
									// The coordinates are parsed with Float.valueOf; a non-numeric
									// value throws NumberFormatException, which none of this
									// method's catches handle. An empty distance string from
									// CommonUtil leaves the distance unset.
									if(jChargingPostObject.has("longitude") && jChargingPostObject.has("latitude")) {
											String ChargingPostDistance = CommonUtil.getDistance(currentLat, currentLong, Float.valueOf(jChargingPostObject.getString("latitude")),Float.valueOf(jChargingPostObject.getString("longitude")));
											if(!TextUtils.isEmpty(ChargingPostDistance)) {
												objCarChargingPosts.setPostDistance(ChargingPostDistance);
											}
									}
									
									// The post is added before its details arrive;
									// getChargePostInfo fills the same object, so the list entry
									// sees the zip and sockets too.
									allChargePostListVal.add(objCarChargingPosts);
									
									// Failures inside getChargePostInfo are caught there, so one
									// bad post leaves that entry without sockets and the loop
									// continues.
									getChargePostInfo(objCoffee, ChargingTicket, objCarChargingPosts);
									
								}
								if(allChargePostListVal!=null && allChargePostListVal.size()>0) {
									objCarCharging.setChargingPostsList(allChargePostListVal);
								}
							}
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		
		return allChargePostListVal;
	}
	
	
	//Get Single Charge Post Info
		public static void getChargePostInfo(Coffee objCoffee, String ChargingTicket, CarChargingPosts chargingPostsVal) {
			// Loads one post's details by its post code and writes the zip and a freshly built
			// socket list into chargingPostsVal; on a non-200 status or a transport error the post
			// is left unchanged.
			List<CarChargingPostSocket> tempSocketList = new ArrayList<CarChargingPostSocket>();
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        // The post code is placed into the path without encoding, so it must already be valid
	        // in a URL path.
	        String WebServiceURL = "https://charging.example/ws/station/post/"+chargingPostsVal.getPostCode()+"/";
	        Log.e("Single Charge Post Info url: ", WebServiceURL);
	        HttpGet httpGet = new HttpGet(WebServiceURL); // HttpGet is used to
	        // fetch data from server
	        
	        // Set ticket request header
	        httpGet.setHeader(new BasicHeader("X-EVG-Ticket", ChargingTicket));
	        HttpResponse httpResponse = null;
	        String jsonResult = "";
	        try {
	            httpResponse = httpClient.execute(httpGet);

	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                
	                httpResponse.getEntity().consumeContent();
	                // Response handler to decode response
	                ResponseHandler<String> response_handler = new BasicResponseHandler();
	                jsonResult = httpClient.execute(httpGet, response_handler);
	                if (!TextUtils.isEmpty(jsonResult)) {
	                	try {
		                	Log.e("Single Charge Post Info",jsonResult+"");
		                	JSONObject jChargingPostInfoReturnObject = new JSONObject(jsonResult);
		                	// post is required; without it getJSONObject throws and nothing is
		                	// changed.
		                	JSONObject jChargingPostInfoObject = jChargingPostInfoReturnObject.getJSONObject("post");
							
								if(jChargingPostInfoObject!=null) {
									
									if(jChargingPostInfoObject.has("zip")) {
										chargingPostsVal.setPostZip(jChargingPostInfoObject.getString("zip"));
									}
									
									// sockets is required too, so a post reply without it keeps
									// the zip set above but no new socket list.
									JSONArray jDetailSocketArray = jChargingPostInfoObject.getJSONArray("sockets");
									if(jDetailSocketArray!=null && jDetailSocketArray.length()>0) {
										List<CarChargingPostSocket> detailSocketList = new ArrayList<CarChargingPostSocket>();
										for (int i = 0; i < jDetailSocketArray.length(); i++) {
											CarChargingPostSocket objCarChargingPostSocket = new CarChargingPostSocket();
											JSONObject jDetailSocketObject = jDetailSocketArray.getJSONObject(i);
											if(jDetailSocketObject!=null) {
												if(jDetailSocketObject.has("socketCode")) {
													objCarChargingPostSocket.setSocketCode(jDetailSocketObject.getString("socketCode"));
												}
												if(jDetailSocketObject.has("amperage")) {
													objCarChargingPostSocket.setSocketAmperage(jDetailSocketObject.getString("amperage"));
												}
												if(jDetailSocketObject.has("voltage")) {
													objCarChargingPostSocket.setSocketVoltage(jDetailSocketObject.getString("voltage"));
												}
												if(jDetailSocketObject.has("current")) {
													objCarChargingPostSocket.setSocketCurrent(jDetailSocketObject.getString("current"));
												}
												if(jDetailSocketObject.has("mode")) {
													objCarChargingPostSocket.setSocketMode(jDetailSocketObject.getString("mode"));
												}
												if(jDetailSocketObject.has("number")) {
													objCarChargingPostSocket.setSocketNumber(jDetailSocketObject.getString("number"));
												}
													
											}
											// Each array element yields a socket even when it had
											// none of the known keys, so the socket count matches
											// the array length.
											detailSocketList.add(objCarChargingPostSocket);
										}
										// The socket list replaces an earlier one only when
										// non-empty; an empty array leaves the previous list in
										// place.
										if(detailSocketList!=null && detailSocketList.size()>0) {
											chargingPostsVal.setSocketList(detailSocketList);
										}
										
									}
									
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			
		}
		
		
		// Socket All Details Service Method
		public static void getSocketAllDetails(Coffee objCoffee, CarCharging objCarCharging, CarChargingPostSocket objCarChargingPostSocket) {
			// Requests one socket's details by socket code, with the ticket taken from
			// objCarCharging, and logs the reply; a reply without a socket object throws
			// JSONException, which is printed.
			List<CarChargingPostSocket> tempSocketList = new ArrayList<CarChargingPostSocket>();
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        String WebServiceURL = "https://charging.example/ws/station/socket/"+objCarChargingPostSocket.getSocketCode()+"/";
	        Log.e("Single Socket All Details url: ", WebServiceURL);
	        HttpGet httpGet = new HttpGet(WebServiceURL); // HttpGet is used to
	        // fetch data from server
	        
	        // Set ticket request header
	        httpGet.setHeader(new BasicHeader("X-EVG-Ticket", objCarCharging.getTicketCode()));
	        HttpResponse httpResponse = null;
	        String jsonResult = "";
	        try {
	            httpResponse = httpClient.execute(httpGet);

	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                
	                httpResponse.getEntity().consumeContent();
	                // Response handler to decode response
	                ResponseHandler<String> response_handler = new BasicResponseHandler();
	                jsonResult = httpClient.execute(httpGet, response_handler);
	                if (!TextUtils.isEmpty(jsonResult)) {
	                	try {
		                	Log.e("Single Socket All Details",jsonResult+"");
							JSONObject jAllSocketString = new JSONObject(jsonResult);
							jAllSocketString.getJSONObject("socket");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
		
		
		// Get Socket Charge Status
		public static boolean getSocketChargeStatus(Coffee objCoffee, String ChargingTicket, List<CarChargingPostSocket> chargingSocketList) {
			// Queries the status of each socket in the list in turn, one request per socket, and
			// writes status, statusLevel and a readable message onto each socket object in place.
			// A failed or non-200 request for one socket is printed and the loop moves on, leaving
			// that socket as it was; a null or empty list makes no request.
			boolean chargeStatusApi = true;
			if(chargingSocketList!=null && chargingSocketList.size()>0) {
				for (int i = 0; i < chargingSocketList.size(); i++) {
					CarChargingPostSocket objCarChargingPostSocket = chargingSocketList.get(i);
					DefaultHttpClient httpClient = new DefaultHttpClient();
			        String WebServiceURL = "https://charging.example/ws/energy/socket/"+objCarChargingPostSocket.getSocketCode()+"/status/";
			        Log.e("Get Socket Charge Status url: ", WebServiceURL);
			        HttpGet httpGet = new HttpGet(WebServiceURL); // HttpGet is used to
			        // fetch data from server
			        
			        // Set ticket request header
			        httpGet.setHeader(new BasicHeader("X-EVG-Ticket", ChargingTicket));
			        HttpResponse httpResponse = null;
			        String jsonResult = "";
			        try {
			            httpResponse = httpClient.execute(httpGet);

			            if (httpResponse.getStatusLine().getStatusCode() == 200) {
			                
			                httpResponse.getEntity().consumeContent();
			                // Response handler to decode response
			                ResponseHandler<String> response_handler = new BasicResponseHandler();
			                jsonResult = httpClient.execute(httpGet, response_handler);
			                if (!TextUtils.isEmpty(jsonResult)) {
			                	try {
				                	Log.e("Get Socket Charge Status",jsonResult+"");
			                		JSONObject jSocketChargingStatusReturnObject = new JSONObject(jsonResult);
									// socket is required; its absence throws and that socket keeps
									// its old values.
									JSONObject jSocketChargingStatusObject = jSocketChargingStatusReturnObject.getJSONObject("socket");
									if(jSocketChargingStatusObject!=null) {
										
										String socketChargingStatus = "";
										String socketChargingStatusLevel = "";
										if(jSocketChargingStatusObject.has("status")) {
											socketChargingStatus = jSocketChargingStatusObject.getString("status");
											objCarChargingPostSocket.setSocketStatus(socketChargingStatus);
										}
										if(jSocketChargingStatusObject.has("statusLevel")) {
											socketChargingStatusLevel = jSocketChargingStatusObject.getString("statusLevel");
											objCarChargingPostSocket.setSocketStatusLevel(socketChargingStatusLevel);
										}
										// A message is chosen only when both values are present;
										// the status picks the group and statusLevel the reason
										// within it. For example status "3" with level "2" gives
										// the no-energy text, and status "4" with level "7" gives
										// "Unknown". When either value is missing the socket's
										// previous message is kept.
										if(!TextUtils.isEmpty(socketChargingStatus) && !TextUtils.isEmpty(socketChargingStatusLevel)) {
											if(socketChargingStatus.equalsIgnoreCase("1")) {
												if(socketChargingStatusLevel.equalsIgnoreCase("1")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started Manually");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("2")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started by profile");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("3")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started by service");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("4")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started by TipPark");
												} else {
													objCarChargingPostSocket.setSocketStatusMessage("Unknown");
												}
											} else if(socketChargingStatus.equalsIgnoreCase("2")) {
												if(socketChargingStatusLevel.equalsIgnoreCase("1")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started Manually");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("2")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started by profile");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("3")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started by service");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("4")) {
													objCarChargingPostSocket.setSocketStatusMessage("Started by TipPark");
												} else {
													objCarChargingPostSocket.setSocketStatusMessage("Unknown");
												}
											} else if(socketChargingStatus.equalsIgnoreCase("3")) {
												if(socketChargingStatusLevel.equalsIgnoreCase("1")) {
													objCarChargingPostSocket.setSocketStatusMessage("Stopped, charging finished");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("2")) {
													objCarChargingPostSocket.setSocketStatusMessage("No energy (not enough energy to charge, e.g. stopped by load sharing)");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("3")) {
													objCarChargingPostSocket.setSocketStatusMessage("Charging speed is zero");
												} else {
													objCarChargingPostSocket.setSocketStatusMessage("Unknown");
												}
											} else if(socketChargingStatus.equalsIgnoreCase("4")) {
												if(socketChargingStatusLevel.equalsIgnoreCase("1")) {
													objCarChargingPostSocket.setSocketStatusMessage("Plug not inserted");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("2")) {
													objCarChargingPostSocket.setSocketStatusMessage("Waiting for profile");
												} else if(socketChargingStatusLevel.equalsIgnoreCase("3")) {
													objCarChargingPostSocket.setSocketStatusMessage("Error on charging post");
												} else {
													objCarChargingPostSocket.setSocketStatusMessage("Unknown");
												}
											} else if(socketChargingStatusLevel.equalsIgnoreCase("0")) {
												objCarChargingPostSocket.setSocketStatusMessage("Unknown");
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
			            }
			        } catch (ClientProtocolException e) {
			            e.printStackTrace();
			        } catch (IOException e) {
			            e.printStackTrace();
			        }
					
				}
			}
			
			
			return chargeStatusApi;
		}
		
		
		//Get Energy Usage of Complete Post
		public static void getPostEnergyUsage(Coffee objCoffee, CarCharging objCarCharging, CarChargingPosts objCarChargingPost) {
			// Reads a post's current power and cumulative meter values with the ticket from
			// objCarCharging and stores them as strings on the post; without a 200 reply or with
			// an unparsable body the post keeps its old values.
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        // Unlike the other endpoints, this path has no trailing slash after the post code.
	        String WebServiceURL = "https://charging.example/ws/energy/post/"+objCarChargingPost.getPostCode();
	        Log.e("Get Post Energy Usage url: ", WebServiceURL);
	        HttpGet httpGet = new HttpGet(WebServiceURL); // HttpGet is used to
	        // fetch data from server
	        
	        // Set ticket request header
	        httpGet.setHeader(new BasicHeader("X-EVG-Ticket", objCarCharging.getTicketCode()));
	        HttpResponse httpResponse = null;
	        String jsonResult = "";
	        try {
	            httpResponse = httpClient.execute(httpGet);

	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                
	                httpResponse.getEntity().consumeContent();
	                // Response handler to decode response
	                ResponseHandler<String> response_handler = new BasicResponseHandler();
	                jsonResult = httpClient.execute(httpGet, response_handler);
	                if (!TextUtils.isEmpty(jsonResult)) {
	                	try {
		                	Log.e("Get Post Energy Usage",jsonResult+"");
	                		JSONObject jPostEnergyUsageReturnObject = new JSONObject(jsonResult);
							JSONObject jSPostEnergyUsageObject = jPostEnergyUsageReturnObject.getJSONObject("post");
							if(jSPostEnergyUsageObject!=null) {
								if(jSPostEnergyUsageObject.has("kWMeter")) {
									objCarChargingPost.setPostKWMeter(jSPostEnergyUsageObject.getString("kWMeter"));
								}
								if(jSPostEnergyUsageObject.has("kWhMeterTotal")) {
									objCarChargingPost.setPostKhMeterTotal(jSPostEnergyUsageObject.getString("kWhMeterTotal"));
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			
		}
		
		
		//Get Energy Usage of Single Complete Socket
		public static boolean getSocketWattUsage(Coffee objCoffee, String ChargingTicket, String SocketCode, Context mContext) {
			
			// Reads a socket's meter and turns it into session figures in preferences: the
			// instantaneous kW and kWh values, the energy used since the session's first reading
			// and its cost at the stored unit price. The start call clears the baseline and calls
			// this once; later calls reuse the same baseline, so the figures grow over the
			// session.
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        String WebServiceURL = "https://charging.example/ws/energy/socket/"+SocketCode+"/watt/";
	        Log.e("Get Socket Energy Usage url: ", WebServiceURL);
	        HttpGet httpGet = new HttpGet(WebServiceURL); // HttpGet is used to
	        // fetch data from server
	        
	        // Set ticket request header
	        httpGet.setHeader(new BasicHeader("X-EVG-Ticket", ChargingTicket));
	        HttpResponse httpResponse = null;
	        String jsonResult = "";
	        try {
	            httpResponse = httpClient.execute(httpGet);

	            // Only a 200 updates preferences and only a 401 gets user feedback; other statuses
	            // are ignored.
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                
	                httpResponse.getEntity().consumeContent();
	                // Response handler to decode response
	                ResponseHandler<String> response_handler = new BasicResponseHandler();
	                jsonResult = httpClient.execute(httpGet, response_handler);
	                if (!TextUtils.isEmpty(jsonResult)) {
	                	try {
		                	Log.e("Get Socket Energy Usage",jsonResult+"");
		                	// Preferences are opened only after a non-empty 200 reply, so a failed
		                	// request leaves every stored figure unchanged.
		                	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		                	SharedPreferences.Editor edits = prefs.edit();
	                		JSONObject jSocketWattUsageReturnObject = new JSONObject(jsonResult);
							JSONObject jSSocketWattUsageObject = jSocketWattUsageReturnObject.getJSONObject("socket");
							if(jSSocketWattUsageObject!=null) {
								if(jSSocketWattUsageObject.has("kW")) {
									edits.putString("CarChargingKWUnit",jSSocketWattUsageObject.getString("kW"));
								}
								if(jSSocketWattUsageObject.has("kWh")) {
									edits.putString("CarChargingKWhUnit",jSSocketWattUsageObject.getString("kWh"));
								}
								if(jSSocketWattUsageObject.has("kWhTotal")) { 
									
									// kWhTotal is the socket's cumulative meter; a non-numeric
									// value throws NumberFormatException, which the catches here
									// do not handle.
									float kwTotalCurrentUpdatedTotal = Float.parseFloat(jSSocketWattUsageObject.getString("kWhTotal"));
									// The first meter reading is kept as the baseline for this charging session
									if(TextUtils.isEmpty(prefs.getString("FirstTimeCarChargingTotalCostStorage",""))) {
										// This commit also writes the kW and kWh values put
										// earlier, and it must happen before the read below;
										// without it prefs would still lack the baseline and the
										// default "0.0" would make the whole meter total count as
										// used.
										edits.putString("FirstTimeCarChargingTotalCostStorage",jSSocketWattUsageObject.getString("kWhTotal")).commit();
									}
									float kwTotalUsedAt0Time = Float.parseFloat(prefs.getString("FirstTimeCarChargingTotalCostStorage","0.0"));
									
									// For example a baseline of 120.5 and a current reading of
									// 123.0 give 2.5 kWh used; on the first call of a session both
									// are the same reading, so used is 0.0.
									float kwTotalUsed = kwTotalCurrentUpdatedTotal - kwTotalUsedAt0Time;
									edits.putString("CarChargingKWTotal",kwTotalUsed+"");
									
									//Calculate Total Cost
									String unitChargeCost = prefs.getString("CarChargingUnitCost", "");
									
									if(!TextUtils.isEmpty(unitChargeCost)) {
										float unitCost = Float.parseFloat(unitChargeCost);
										// With 2.5 kWh and a unit cost of "0.30" the product is
										// about 0.75, formatted to two decimals as "0.75"; an
										// empty unit cost stores "0.0" instead.
										float totalCost = kwTotalUsed * unitCost;
										String sTotalCost = String.format("%.2f", totalCost);
										edits.putString("CarChargingTotalCost",sTotalCost);
									} else {
										edits.putString("CarChargingTotalCost","0.0");
									}
									
								}
								// Commits the kW and kWh values and, when kWhTotal was present,
								// the used energy and cost; without kWhTotal the previous totals
								// stay as they were.
								edits.commit();
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	            } else if(httpResponse.getStatusLine().getStatusCode() == 401){
	                
					// The null checks skip the toast silently when Coffee or its application
					// context is missing; the text is built into a final local so the Runnable can
					// capture it.
					if (objCoffee != null && objCoffee.getApplicationContext() != null) {
						// These calls run on background threads; the toast is shown on the main one.
						final String message = "Authorization error: " + httpResponse.getStatusLine().getStatusCode();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(objCoffee.getApplicationContext(), message, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			
			return true;
		}
		
		
		//Get Socket Charge Start Permission
		public static boolean getSocketChargeStartPermission(Coffee objCoffee, String ChargingTicket, String SocketCode) {
			
			// Asks whether a socket may start charging and returns the answer; any failure,
			// non-200 status or reply without an allow key counts as not allowed.
			boolean chargeStartAllowed = false;
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        String WebServiceURL = "https://charging.example/ws/energy/socket/"+SocketCode+"/permit/";
	        Log.e("Get Socket Charge Permission url:", WebServiceURL);
	        HttpGet httpGet = new HttpGet(WebServiceURL); // HttpGet is used to
	        // fetch data from server
	        
	        // Set ticket request header
	        httpGet.setHeader(new BasicHeader("X-EVG-Ticket", ChargingTicket));
	        HttpResponse httpResponse = null;
	        String jsonResult = "";
	        try {
	            httpResponse = httpClient.execute(httpGet);

	            // Any status other than 200 returns false without reading the body.
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	                
	                httpResponse.getEntity().consumeContent();
	                // Response handler to decode response
	                ResponseHandler<String> response_handler = new BasicResponseHandler();
	                jsonResult = httpClient.execute(httpGet, response_handler);
	                if (!TextUtils.isEmpty(jsonResult)) {
	                	try {
		                	Log.e("Get Socket Charge Permission",jsonResult+"");
	                		JSONObject jSocketChransePermissionReturnObject = new JSONObject(jsonResult);
							JSONObject jSocketChraningPermissionObject = jSocketChransePermissionReturnObject.getJSONObject("socket");
							if(jSocketChraningPermissionObject!=null) {
								if(jSocketChraningPermissionObject.has("allow")) {
									String socketChargingAllow = jSocketChraningPermissionObject.getString("allow");
									// An empty or null "allow" value counts as permitted
									if(!TextUtils.isEmpty(socketChargingAllow)) {
										// The comparison ignores case, so "TRUE" also allows; any
										// other text such as "false" or "0" leaves the result
										// false. org.json's getString returns the text "null" for
										// a JSON null, which is why that string is accepted.
										if(socketChargingAllow.equalsIgnoreCase("true") || socketChargingAllow.equalsIgnoreCase("null")) {
											chargeStartAllowed = true;	
										} 
									} else {
										chargeStartAllowed = true;
									}
								}
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			return chargeStartAllowed;
		}
		
		
		// Update Socket Charge Start Permission Status
		public static boolean updateSocketChargeStartPermissionStatus(Coffee objCoffee, String ChargingTicket, String SocketCode, boolean ChargingPermission) {
			
			
			// Sets a socket's permission to charge, true to allow and false to end, with a PUT
			// whose path and form body both carry the flag, plus the socket code, the charging
			// user name and the password passed through CommonUtil.getMD5. Returns true for any
			// HTTP 200, whatever the body says; the text for the user is left in Coffee's message.
			boolean chargeStartPermissionSuccess = false;
			DefaultHttpClient httpClient = new DefaultHttpClient();
	        // The boolean is appended as "true" or "false", so stopping produces a path ending in
	        // /permit/false/.
	        String WebServiceURL = "https://charging.example/ws/energy/socket/"+SocketCode+"/permit/"+ChargingPermission+"/";
	        Log.e("Update Socket Charge Permission url: ", WebServiceURL);
	        HttpPut httpPut = new HttpPut(WebServiceURL);
	        
	        // Set ticket request header
	        httpPut.setHeader(new BasicHeader("X-EVG-Ticket", ChargingTicket));
	        HttpResponse httpResponse = null;
	        String jsonResult = "";
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        	nameValuePairs.add(new BasicNameValuePair("allow", ChargingPermission+""));
        	nameValuePairs.add(new BasicNameValuePair("code", SocketCode));
        	nameValuePairs.add(new BasicNameValuePair("user", objCoffee.getCarChargingUserName()));
        	nameValuePairs.add(new BasicNameValuePair("password", CommonUtil.getMD5(objCoffee.getCarChargingPassword())));
	        try {
	            // The form body is URL-encoded as UTF-8, so non-ASCII characters in the user name
	            // reach the service intact.
	            httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	            httpResponse = httpClient.execute(httpPut);
	            
	            HttpEntity entity = httpResponse.getEntity();
	        	String jsonChargingStartResult = EntityUtils.toString(entity);
	        	// This fallback message stays in Coffee unless a 200 reply below carries message
	        	// or info, so on a non-200 status the caller sees it.
	        	objCoffee.setMessage("Received no response from the car charger module.");

	            // Success is decided by the status code alone, before the body is parsed.
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	            	chargeStartPermissionSuccess = true;
	                httpResponse.getEntity().consumeContent();
	                // Response handler to decode response
	                ResponseHandler<String> response_handler = new BasicResponseHandler();
	                jsonResult = httpClient.execute(httpPut, response_handler);
	                if (!TextUtils.isEmpty(jsonResult)) {
	                	try {
	                		if(ChargingPermission==true) {
	                			Log.e("Socket Charge Start Permission Sent",jsonResult+"");
	                		} else {
	                			Log.e("Socket Charge Complete Permission Sent",jsonResult+"");
	                		}
	                		JSONObject jSocketChargeStartPermissionObject = new JSONObject(jsonResult);
							if(jSocketChargeStartPermissionObject!=null) {
								// message is preferred over info; with neither, the fallback set
								// above remains.
								if(jSocketChargeStartPermissionObject.has("message")) {
									objCoffee.setMessage(jSocketChargeStartPermissionObject.getString("message"));
								} else if(jSocketChargeStartPermissionObject.has("info")) {
									objCoffee.setMessage(jSocketChargeStartPermissionObject.getString("info"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	            } else if(httpResponse.getStatusLine().getStatusCode() == 401){
	                
					if (objCoffee != null && objCoffee.getApplicationContext() != null) {
						// These calls run on background threads; the toast is shown on the main one.
						final String message = "Authorization error: " + httpResponse.getStatusLine().getStatusCode();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(objCoffee.getApplicationContext(), message, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
	        } catch (ClientProtocolException e) {
	        	// Transport failures set the same fallback message and return false.
	        	objCoffee.setMessage("Received no response from the car charger module.");
	            e.printStackTrace();
	        } catch (IOException e) {
	        	objCoffee.setMessage("Received no response from the car charger module.");
	            e.printStackTrace();
	        }
			
			return chargeStartPermissionSuccess;
		}
		
		
		/**
		 * Builds an HTTP Basic header value from user:pass using URL-safe Base64 without line
		 * breaks; for user "a" and password "b" the source is "a:b" and the result is "Basic
		 * YTpi". URL_SAFE uses - and _ in place of + and /, so the value differs from standard
		 * Base64 whenever those characters occur.
		 */
		private static String getAuthorization(String user, String pass) {
		    String source = user + ":" + pass;
		    String ret = "Basic " + Base64.encodeToString(source.getBytes(),Base64.URL_SAFE|Base64.NO_WRAP);
		    return ret;
		}
		
		
		/**
		 * Sends the same permission PUT as updateSocketChargeStartPermissionStatus but with no
		 * form body, no fallback message and no 401 handling; returns true on HTTP 200 and copies
		 * message or info from a non-empty reply into Coffee.
		 */
		public static boolean backupupdateSocketChargeStartPermissionStatus(Coffee objCoffee, String ChargingTicket, String SocketCode, boolean ChargingPermission) {
		
		boolean chargeStartPermissionSuccess = false;
		DefaultHttpClient httpClient = new DefaultHttpClient();
        String WebServiceURL = "https://charging.example/ws/energy/socket/"+SocketCode+"/permit/"+ChargingPermission+"/";
        Log.e("Update Socket Charge Permission url: ", WebServiceURL);
        HttpPut httpPut = new HttpPut(WebServiceURL);
        
        // Set ticket request header
        httpPut.setHeader(new BasicHeader("X-EVG-Ticket", ChargingTicket));
        HttpResponse httpResponse = null;
        String jsonResult = "";
        try {
            httpResponse = httpClient.execute(httpPut);

            if (httpResponse.getStatusLine().getStatusCode() == 200) {
            	chargeStartPermissionSuccess = true;
                httpResponse.getEntity().consumeContent();
                // Response handler to decode response
                ResponseHandler<String> response_handler = new BasicResponseHandler();
                jsonResult = httpClient.execute(httpPut, response_handler);
                if (!TextUtils.isEmpty(jsonResult)) {
                	try {
                		if(ChargingPermission==true) {
                			Log.e("Socket Charge Start Permission Sent",jsonResult+"");
                		} else {
                			Log.e("Socket Charge Complete Permission Sent",jsonResult+"");
                		}
                		JSONObject jSocketChargeStartPermissionObject = new JSONObject(jsonResult);
						if(jSocketChargeStartPermissionObject!=null) {
							if(jSocketChargeStartPermissionObject.has("message")) {
								objCoffee.setMessage(jSocketChargeStartPermissionObject.getString("message"));
							} else if(jSocketChargeStartPermissionObject.has("info")) {
								objCoffee.setMessage(jSocketChargeStartPermissionObject.getString("info"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		return chargeStartPermissionSuccess;
	}
	
}
