/*
 * Static helpers that call the app's web services and an Exchange server, turn their JSON or XML
 * replies into model objects, strings or arrays, and in some cases also save the results. The JSON
 * helpers fetch through WSUtils, build a JSONArray and read the "success" flag from element 0
 * before reading the other fields. The calendar and contact helpers send an NTLM-authenticated
 * request through ExchangeServerRequest, tidy the reply with formatXml and walk it with XMLParser.
 * Notification and booking-history results are also written to the SQLite helper that Coffee
 * returns, and the booking sync time goes to default SharedPreferences. No method throws: failures
 * are printed and the method returns whatever default it started with.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import com.hb.coffee.model.AuthenticationInfo;
import com.hb.coffee.model.MeetingContact;
import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.PushNotificationProduct;
import com.hb.coffee.model.Room;
import com.hb.coffee.serverutils.ExchangeServerRequest;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.serverutils.XMLParser;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WSParser {
    
	/*
	 * Parse push notification list
	 */
	public static List<PushNotification> getNotificationsParsing(Coffee coffee,Activity activity,String getPushNotificationUrl) {
		// Starts empty and is returned as is when the reply is empty, is not a success, or fails
		// to parse.
		List<PushNotification> notifications = new ArrayList<PushNotification>();
		String pushNotificationListResponseData = WSUtils.get(getPushNotificationUrl);
		if (!TextUtils.isEmpty(pushNotificationListResponseData)) {
			try {
				JSONArray jsonArrayFields = new JSONArray(pushNotificationListResponseData);

				// Element 0 carries the success flag but is also a record, because the loop below
				// starts at index 0 and parses it like every other element.
				if (jsonArrayFields != null && jsonArrayFields.length() > 0 && jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
					for (int i = 0; i < jsonArrayFields.length(); i++) {						
						JSONObject jsonPushNotification = jsonArrayFields.getJSONObject(i);
						if (jsonPushNotification != null) {
							PushNotification pushNotification = new PushNotification();
							if (jsonPushNotification.has("iPushnotificationId")) {
								pushNotification.setId(jsonPushNotification.getString("iPushnotificationId"));
							}
							if (jsonPushNotification.has("iUserId")) {
								pushNotification.setUserId(jsonPushNotification.getString("iUserId"));
							}
							if (jsonPushNotification.has("vMessage")) {
								pushNotification.setMessage(jsonPushNotification.getString("vMessage"));
							}
							if (jsonPushNotification.has("vOrderCode")) {
								pushNotification.setOrderCode(jsonPushNotification.getString("vOrderCode"));
							}
							if (jsonPushNotification.has("eRead")) {
								pushNotification.setRead(jsonPushNotification.getString("eRead"));
							}
							if (jsonPushNotification.has("tData")) {
								// Strips every backslash from the payload, so a reply value of
								// a\"b\" is stored as a"b".
								pushNotification.setData(jsonPushNotification.getString("tData").replaceAll("\\\\", ""));
							}
							if (jsonPushNotification.has("dtDateTime")) {
								pushNotification.setDateTime(jsonPushNotification.getString("dtDateTime"));
							}
							if (jsonPushNotification.has("vType")) {
								pushNotification.setType(jsonPushNotification.getString("vType"));
							}
							if (jsonPushNotification.has("iLocationIds")) {
								pushNotification.setLocationId(jsonPushNotification.getString("iLocationIds"));
							}
							if (jsonPushNotification.has("time_ago")) {
								pushNotification.setTimeAgo(jsonPushNotification.getString("time_ago"));
							}
							if (jsonPushNotification.has("details")) {
								// Stores the raw details array as JSON text and also expands the
								// same array into product objects below.
								pushNotification.setDetails(jsonPushNotification.getJSONArray("details").toString());
								List<PushNotificationProduct> products = new ArrayList<PushNotificationProduct>();
								JSONArray jsonArrayProducts = jsonPushNotification.getJSONArray("details");
								// A notification is only returned and stored when it has a
								// non-empty details array; one without details, or with an empty
								// array, is parsed and then dropped.
								if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {
									for (int j = 0; j < jsonArrayProducts.length(); j++) {
										JSONObject jsonProduct = jsonArrayProducts.getJSONObject(j);
										PushNotificationProduct product = new PushNotificationProduct();
										if (jsonProduct != null) {
											if (jsonProduct.has("iProductId")) {
												product.setId(jsonProduct.getString("iProductId"));
											}
											if (jsonProduct.has("vProductName")) {
												product.setName(jsonProduct.getString("vProductName"));
											}
											if (jsonProduct.has("iQuantity")) {
												product.setQuantity(jsonProduct.getString("iQuantity"));
											}
											if (jsonProduct.has("eOrderStatus")) {
												product.setOrderStatus(jsonProduct.getString("eOrderStatus"));
											}
											if (jsonProduct.has("vArea")) {
												product.setArea(jsonProduct.getString("vArea"));
											}
											if (jsonProduct.has("iAreaId")) {
												product.setAreaId(jsonProduct.getString("iAreaId"));
											}
											if (jsonProduct.has("vOrderCode")) {
												product.setOrderCode(jsonProduct.getString("vOrderCode"));
											}
											// Products are added even when none of their keys are
											// present, leaving fields unset.
											products.add(product);
										}
									}
									pushNotification.setProducts(products);
									notifications.add(pushNotification);
									// Saves each notification as soon as its products are
									// attached, so an exception on a later element leaves the
									// earlier ones stored but the returned list is lost only if
									// nothing was added.
									coffee.getMySQLiteHelper(activity).insertNotification(pushNotification);
								}
							}
						}
					}

				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return notifications;
	}

	/*
	 * Parse individual/All read notification
	 */
	public static boolean readNotificationsParsing(Coffee coffee,String readPushNotificationUrl) {
		// Stays false for an empty reply, a parse error, or any success value other than 1.
		boolean isOrderStatusReceived = false;
		String readPushNotificationResponseData = WSUtils.get(readPushNotificationUrl);
		try {
			if (!TextUtils.isEmpty(readPushNotificationResponseData)) {
				JSONArray jsonArrayReadNotification = new JSONArray(readPushNotificationResponseData);
				// An empty JSON array throws here, which the catch turns into a false result.
				int success = jsonArrayReadNotification.getJSONObject(0)
						.getInt("success");
				if (success == 1) {
					isOrderStatusReceived=true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return isOrderStatusReceived;
	}
	
	/**
	 * Fetch the raw meeting room list response.
	 */
	public static String getRoomListParsing(Coffee coffee,String getRoomListUrl) {
		// Returns the unparsed body; null only if WSUtils.get throws, otherwise whatever it
		// returns.
		String roomListResponseData=null;
		try {
			roomListResponseData = WSUtils.get(getRoomListUrl);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return roomListResponseData;
	}
	
	/*
	 * Parse the contact List of XML object
	 */
	public static List<MeetingContact> getContactListParsing(int serverPort, String serverProtocol, String workstation,
			String domain,String username, String password, String server,
			String requestAbsoluteUrl, String requestData, Coffee coffee) {
		// Each Resolution node becomes one contact, in document order; an empty or failed reply
		// gives an empty list.
		List<MeetingContact> contacts = new ArrayList<MeetingContact>();

		try {
			String xmlResponse = ExchangeServerRequest.sendRequestUsingNtlmAuthentication(coffee,username, password, workstation, domain, server,
					serverPort, serverProtocol, requestAbsoluteUrl, requestData);
			if (xmlResponse != null && !xmlResponse.equalsIgnoreCase("")) {

				xmlResponse = ExchangeServerRequest.formatXml(xmlResponse);
				XMLParser parser = new XMLParser();
				// Tags are matched by their literal prefixed name, so the reply must use the "t"
				// prefix for Resolution, Name and EmailAddress.
				NodeList nl = parser.getDomElement(xmlResponse).getElementsByTagName("t:Resolution");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					String contactName = parser.getValue(e, "t:Name");
					String contactEmail = parser.getValue(e, "t:EmailAddress");

					MeetingContact contact = new MeetingContact();
					contact.setName(contactName);
					contact.setEmail(contactEmail);
					contacts.add(contact);

				}

			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return contacts;
	}
	
	/**
	 * Parse the meeting room book response.
	 */
	public static String bookMeetingRoomParsing(Coffee coffee,String meetingBookUrl,List<NameValuePair> postParameters) {
		// Passes the booking form to WSUtils.post and hands back the raw reply for the caller to
		// interpret; null only if the post throws.
		String roomBookResponseData=null;
		try {
			roomBookResponseData = WSUtils.post(meetingBookUrl,postParameters);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return roomBookResponseData;
	}
	
	/**
	 * Parse the canteen gate open response.
	 */
	public static String canteenGateOpenParsing(String canteenURL) {
		// Empty string means the gate request failed or was refused; optString also yields an
		// empty string when the success reply lacks order_product_id.
		String id="";
		String responseData = WSUtils.get(canteenURL);
		try { 
			if (!TextUtils.isEmpty(responseData)) {
				JSONArray jsonArrayFields = new JSONArray(responseData);
				// An empty array throws here and is caught, giving the empty result.
				if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
					id=jsonArrayFields.getJSONObject(0).optString("order_product_id");
				}			
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/*
	 * Parse meeting room booking history
	 */
	public static List<MeetingRoomBookingHistory> getMeetingRoomAppointmentListingParsing(Coffee coffee,Context activity,String getMeetingRoomAppointmentListingUrl,List<NameValuePair> postParameters) {
		// Records are saved to the database only as one batch after every element has been parsed.
		List<MeetingRoomBookingHistory> bookingsHistoryList = new ArrayList<MeetingRoomBookingHistory>();
		try {
			String meetingListResponseData = WSUtils.post(getMeetingRoomAppointmentListingUrl,postParameters);
			if (!TextUtils.isEmpty(meetingListResponseData)) {
				try {
					JSONArray jsonArrayFields = new JSONArray(meetingListResponseData);
					if (jsonArrayFields != null && jsonArrayFields.length() > 0 && jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor editor = prefs.edit();
						// The sync time is read and committed before any record is parsed; if
						// element 0 lacks sync_time the inner catch fires and the method returns
						// an empty list with nothing stored.
						String sync_time = jsonArrayFields.getJSONObject(0).getString("sync_time");
						editor.putString("meeting_booking_history_sync_time", sync_time);
						// commit writes synchronously, so the stored sync time is in place before
						// the records are inserted.
						editor.commit();
						// Starts at 0, so the element holding success and sync_time is also turned
						// into a booking record.
						for (int i = 0; i < jsonArrayFields.length(); i++) {
							JSONObject jsonBookingHistory = jsonArrayFields.getJSONObject(i);
							if (jsonBookingHistory != null) {
								MeetingRoomBookingHistory bookingHistory = new MeetingRoomBookingHistory();
								if (jsonBookingHistory.has("location_id")) {
									bookingHistory.setLocationId(jsonBookingHistory.getString("location_id"));
								}
								if (jsonBookingHistory.has("iRoomAppointmentId")) {
									bookingHistory.setRoomAppointmentId(jsonBookingHistory.getString("iRoomAppointmentId"));
								}
								if (jsonBookingHistory.has("iAttendeeId")) {
									bookingHistory.setAttendeeId(jsonBookingHistory.getString("iAttendeeId"));
								}
								if (jsonBookingHistory.has("iRoomId")) {
									bookingHistory.setRoomId(jsonBookingHistory.getString("iRoomId"));
								}
								if (jsonBookingHistory.has("vName")) {
									bookingHistory.setName(jsonBookingHistory.getString("vName"));
								}
								if (jsonBookingHistory.has("vSubject")) {
									bookingHistory.setSubject(jsonBookingHistory.getString("vSubject"));
								}
								if (jsonBookingHistory.has("vStart")) {
									bookingHistory.setStart(jsonBookingHistory.getString("vStart"));
								}
								if (jsonBookingHistory.has("vEnd")) {
									bookingHistory.setEnd(jsonBookingHistory.getString("vEnd"));
								}
								if (jsonBookingHistory.has("created_date")) {
									bookingHistory.setCreatedDate(jsonBookingHistory.getString("created_date"));
								}
								if (jsonBookingHistory.has("join_date")) {
									bookingHistory.setJoinDate(jsonBookingHistory.getString("join_date"));
								}
								if (jsonBookingHistory.has("meeting_duration")) {
									bookingHistory.setMeetingDuration(jsonBookingHistory.getString("meeting_duration"));
								}
								if (jsonBookingHistory.has("owner_id")) {
									bookingHistory.setOwnerId(jsonBookingHistory.getString("owner_id"));
								}
								bookingsHistoryList.add(bookingHistory);
							}
						}					
						// Inserts the whole list in one call; an exception part way through the
						// loop skips this insert and returns only the records parsed so far.
						coffee.getMySQLiteHelper(activity).insertMeetingRoomBookingHistory(bookingsHistoryList);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bookingsHistoryList;
	}
	
	/*
	 * Parse the booked time slots of a room from the Exchange XML response and store them on the room.
	 */
	public static boolean getMeetingRoomBookingDetailParsing(int serverPort, String serverProtocol, String workstation,
			String domain, String server,
			String requestAbsoluteUrl, String requestData, String username, String password, String roomemail,
			String startTime, String endTime, Coffee coffee, Room room) {

		// Set true as soon as a non-empty reply arrives, so the method reports true even if
		// parsing later throws and the room is left unchanged.
		boolean isCalanderAvailable = false;
		try {
			String xmlResponse = ExchangeServerRequest.sendRequestUsingNtlmAuthentication(coffee,username, password, workstation, domain, server,
					serverPort, serverProtocol, requestAbsoluteUrl, requestData);
			if (xmlResponse != null && !xmlResponse.equalsIgnoreCase("")) {
				isCalanderAvailable = true;
				xmlResponse = ExchangeServerRequest.formatXml(xmlResponse);
				XMLParser parser = new XMLParser();

				NodeList nl = parser.getDomElement(xmlResponse).getElementsByTagName("CalendarEvent");
				// looping through all <CalendarEvent> nodes
				HashMap<String, HashMap<String, String>> Calhasharray = new HashMap<String, HashMap<String, String>>();
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> calhashmap = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					String starttime = parser.getValue(e, "StartTime");
					String endtime = parser.getValue(e, "EndTime");
					// Reads the two characters just before "T" as an integer, so a value ending
					// "...12T09:30:00" gives 12; a missing "T" or non-digits throw and end the
					// whole parse.
					int startDate = Integer.parseInt(starttime.trim().substring(starttime.indexOf("T") - 2, starttime.indexOf("T")));
					int endDate = Integer.parseInt(endtime.trim().substring(endtime.indexOf("T") - 2, endtime.indexOf("T")));
					// Same number before "T" on both ends: both times are cut to the text after
					// "T" minus its last three characters, so "...12T09:30:00" to "...12T10:00:00"
					// becomes 09:30 to 10:00.
					if (startDate == endDate) {
						starttime = starttime.trim().substring(starttime.indexOf("T") + 1, starttime.length() - 3);
						endtime = endtime.trim().substring(endtime.indexOf("T") + 1, endtime.length() - 3);
					}
					else {
						// Different numbers: the event is cut off at the end of its start day, so
						// "...12T22:00:00" to "...13T01:00:00" becomes 22:00 to 23:59.
						starttime = starttime.trim().substring(starttime.indexOf("T") + 1, starttime.length() - 3);
						endtime = "23:59";
					}
					calhashmap.put("StartTime", starttime);
					calhashmap.put("EndTime", endtime);
					Calhasharray.put("BookedTime" + i, calhashmap);

				}
				// The room's calendar detail is only replaced when at least one event was found,
				// so a reply with no events keeps any earlier detail.
				if (Calhasharray != null && Calhasharray.size() > 0)
					room.setCalendarDetail(Calhasharray);

			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return isCalanderAvailable;
	}
	
	/**
	 * Parse the meeting room cancel response.
	 */
	public static String cancelMeetingParsing(Coffee coffee,String cancelurl, List<NameValuePair> postParameters) {
		// Sends the cancel form and returns the raw reply; null only if the post throws.
		String cancelResponseData=null;
		try {
			cancelResponseData = WSUtils.post(cancelurl,postParameters);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cancelResponseData;
	}
	
	/**
	 * Parse the meeting invitation confirm response.
	 */
	public static String confirmMeetingInvitationParsing(String confirmMeetingInvitationUrl, List<NameValuePair> postParameters) {
		// Sends the invitation confirmation form and returns the raw reply unparsed; null only if
		// the post throws.
		String response=null;
		try {
			response = WSUtils.post(confirmMeetingInvitationUrl,postParameters);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Parse the vendme module authentication info object
	 */
	public static AuthenticationInfo getAuthenticationInfoParsing(String authenticationInfoUrl) {
		String authenticationInfoResponse = WSUtils.get(authenticationInfoUrl);
		// Always returns an object; on an empty, unsuccessful or malformed reply its fields stay
		// unset, so callers must check them before use.
		AuthenticationInfo ainfo=new AuthenticationInfo();
		if (!TextUtils.isEmpty(authenticationInfoResponse)) {
			try {
				JSONArray jsonArrayFields = new JSONArray(authenticationInfoResponse);
				// Tenant, user name, password and base API all come from element 0, the same
				// object that holds the success flag.
				if (jsonArrayFields!=null && jsonArrayFields.length() > 0 && jsonArrayFields.getJSONObject(0).getInt("success") == 1){
					JSONObject jsonObject=jsonArrayFields.getJSONObject(0);
					if(jsonObject != null){
						if (jsonObject.has("vTenant")) {
							ainfo.setTenant(jsonObject.getString("vTenant"));
						}
						if (jsonObject.has("vUsername")) {
							ainfo.setUserName(jsonObject.getString("vUsername"));
						}
						if (jsonObject.has("vPassword")) {
							ainfo.setPassword(jsonObject.getString("vPassword"));
						}
						if (jsonObject.has("vBaseAPI")) {
							ainfo.setBaseAPI(jsonObject.getString("vBaseAPI"));
						}
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return ainfo;
	}
	
	/**
	 * Parse the vendme module status object
	 */
	public static String getStatusParsing(String baseURL,String operationId,String tenant,String username,String password) {
		String status="";
		// operationId is appended as is without URL encoding, so it must already be safe for a
		// query string.
		String url = baseURL+"vendme-service/api/voucher/status?operationId="+operationId;
		// The three-argument WSUtils.get is given the user name as "tenant/username"; the same
		// combined form is used by every call below that passes credentials.
		String jsonObjectPerformDoorOpenData = WSUtils.get(url, tenant+"/"+username, password);
		try {
			// Expects a JSON object of the form value.status; any missing key or unparsable reply
			// leaves the empty string.
			status=new JSONObject(jsonObjectPerformDoorOpenData).getJSONObject("value").getString("status");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Parse the vendme module total paid status object
	 */
	public static String[] getTotalPaidAmountParsing(String baseURL,String operationId,String tenant,String username,String password) {
		// Slot 0 holds totalPaid and slot 1 salesEventTime; both are assigned only after both
		// reads succeed, so on any failure both stay null.
		String[] array=new String[2];
		try {
			String url = baseURL+"devicecontrol/operations/"+operationId;
			String operationResultData = WSUtils.get(url, tenant+"/"+username, password);
			JSONObject jsonObject = new JSONObject(operationResultData);
			// Both values live under the same SubmitMachineVoucher object, and totalPaid sits one
			// level deeper in salesReportInfo.
			String totalPaidAmount = jsonObject.getJSONObject("com_nsn_startups_vendme_SubmitMachineVoucher").getJSONObject("salesReportInfo").getString("totalPaid");
			String salesEventTime = jsonObject.getJSONObject("com_nsn_startups_vendme_SubmitMachineVoucher").getString("salesEventTime");
			array[0] = totalPaidAmount;
			array[1] = salesEventTime;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * Parse the vendme module machine info URL
	 */
	public static String getMachineInfoURLParsing(String baseURL,String tenant,String username,String password,String imei) {
		// Empty string means no machine was found for this IMEI or the lookup failed; on success
		// it holds the managed object's self link, which getMachineInfoParsing takes as its URL.
		String machineInfoURL = "";
		try {
			String url =  baseURL+"identity/externalIds/com_nsn_startups_vendme_Imei/"+imei;
			String machineInfoResponse = WSUtils.get(url, tenant+"/"+username, password);
			if (!TextUtils.isEmpty(machineInfoResponse)) {
				Log.e("Result", machineInfoResponse);
				JSONObject jsonObject = new JSONObject(machineInfoResponse);
				if(jsonObject != null){
					if (jsonObject.has("managedObject")) {
						JSONObject jsonManagedObject = jsonObject.getJSONObject("managedObject");
						if (jsonManagedObject.has("self")) {
							machineInfoURL = jsonManagedObject.getString("self");
						}
						if (jsonManagedObject.has("id")) {
							jsonManagedObject.getString("id");
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return machineInfoURL;
	}
	
	/**
	 * Parse the vendme module Machine info object
	 */
	public static String[] getMachineInfoParsing(String machineInfoURL,String tenant,String username,String password) {
		String[] array=new String[3];
		String url = machineInfoURL;
		// The URL is used exactly as received, so it must be the full address returned by
		// getMachineInfoURLParsing.
		String machineInfoResponse = WSUtils.get(url, tenant+"/"+username, password);
		try {
			if (!TextUtils.isEmpty(machineInfoResponse)) { 
				JSONObject jsonObject = new JSONObject(machineInfoResponse);
				if(jsonObject != null){
					// Slots start as empty strings once a reply parses, but stay null when the
					// reply is empty; callers see null versus "" for those two cases.
					array[0]="";
					array[1]="";
					array[2]="";
					// Slot 0 is the display name, falling back to the type info model and then the
					// hardware model; only the first key found is used.
					if(jsonObject.has("name")){
						array[0]= jsonObject.getString("name");
					}
					else if(jsonObject.has("com_nsn_startups_vendme_fragments_VendingMachineTypeInfo")){
						array[0]= jsonObject.getJSONObject("com_nsn_startups_vendme_fragments_VendingMachineTypeInfo").getString("model");
					}
					else if(jsonObject.has("c8y_Hardware")){
						array[0]= jsonObject.getJSONObject("c8y_Hardware").getString("model");
					}
					// Slot 1 is the spot location and slot 2 the availability status; each stays
					// empty when its object is absent, but a present object missing the inner key
					// throws and leaves later slots unfilled.
					if (jsonObject.has("com_nsn_startups_vendme_fragments_VendingMachineInfo")) {
						array[1]= jsonObject.getJSONObject("com_nsn_startups_vendme_fragments_VendingMachineInfo").getString("spotLocation");
					}
					if (jsonObject.has("c8y_Availability")) {
						array[2]= jsonObject.getJSONObject("c8y_Availability").getString("status");
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * Parse the submit voucher object
	 */
	public static String submitVoucherParsing(String baseURL,String imei,String amount,String tenant,String username,String password) {
		// Null means the voucher call failed or returned an empty body; otherwise it is the
		// operation id from value.operation, which can be passed to getStatusParsing and
		// getTotalPaidAmountParsing.
		String responseCode=null;
		// Machine and amount go in the query string here and again in the form body below.
		String uri = baseURL + "vendme-service/api/voucher?machine="+imei+"&value="+amount;
		String url = uri;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		String credentials = tenant+"/"+username + ":" + password;
		// NO_WRAP keeps the encoded credentials on one line, which a header value needs; getBytes
		// uses the platform default charset.
		String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP);
		httppost.setHeader("Authorization", "Basic " + base64EncodedCredentials);
		// The application key header is sent on this request only; the other helpers go through
		// WSUtils instead.
		httppost.setHeader("X-Cumulocity-Application-Key","vendme");
		// Form parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("machine", imei));
		nameValuePairs.add(new BasicNameValuePair("value", amount));
		try {
			// The form body is UTF-8 encoded; setting it inside the try means an encoding failure
			// also yields a null result.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			Log.e("URL", url);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// Reads the whole response body as a string before parsing.
			String responseData = EntityUtils.toString(resEntity);
			if (!TextUtils.isEmpty(responseData)) {
				// Reads value.operation; a body without it throws and the result stays null.
				responseCode=new JSONObject(responseData).getJSONObject("value").getString("operation");
				Log.e("Result", responseData);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return responseCode;
	}
	
}
