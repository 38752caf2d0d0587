/*
 * Parses the server's JSON-array responses for buying and ending a subscription, pickup times,
 * payment methods and card deletion into model objects. The purchase call sends a form-encoded
 * POST through HttpClient; the other calls fetch with WSUtils.get. Every parser treats the first
 * array element's "success" value of 1 as the go-ahead, and copies only the keys that are present.
 * The pickup-time and payment-method parsers also store the first element's "sync_time" in the
 * default SharedPreferences and on the shared Coffee object, and write results into Coffee's area,
 * permission and database state. Exceptions are caught and printed, so callers get default or
 * partly filled results rather than errors.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.hb.coffee.db.LocalStorage;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.BuySubscriptionData;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderReceipt;
import com.hb.coffee.model.OrderSubscription;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Profile;
import com.hb.coffee.model.TimeSlot;
import com.hb.coffee.model.WSResult;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static fetch-and-parse methods; all state they touch belongs to the Coffee,
 * Activity, SharedPreferences and LocalStorage objects passed in or reached through them.
 */
public class WSParser {

	/**
	 * Posts the parameters to url and builds an OrderReceipt from element 0 of the returned array.
	 * It fills the top-level fields, then the first entry of "buySubscriptionData", then the first
	 * entry of "order_history" with its nested first "order_subscription". The object is returned
	 * even on failure, with unset fields left at their defaults.
	 */
	public static OrderReceipt buySubscriptionParsing(Coffee coffee, String url, List<NameValuePair> parameters) {
		
		// All four models are created before the request, so the method never returns null, and
		// sections missing from the response stay as empty objects.
		OrderReceipt model = new OrderReceipt();
		BuySubscriptionData buySubscriptionData = new BuySubscriptionData();
		OrderHistory orderHistory = new OrderHistory();
		OrderSubscription orderSubscription = new OrderSubscription();
        
		// A new client is built on every call; nothing is shared between requests.
		HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        try {
            // The parameters are sent as a UTF-8 URL-encoded form body, so non-ASCII values
            // survive the encoding.
            httppost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
            // The URL and every parameter are written to the log at error level.
            Log.e("URL", url);
            Log.e("Buy subscription input params:", parameters.toString());
            HttpResponse httpResponse = httpclient.execute(httppost);
            // The whole body is read into one string before any parsing starts.
            String response = EntityUtils.toString(httpResponse.getEntity());
            // An empty body skips parsing, and the caller gets the blank receipt created above.
            if (!TextUtils.isEmpty(response)) {
                Log.e("Result", response);
                // The body must be a JSON array. A JSON object or plain text throws JSONException
                // here, which the catch below absorbs.
                JSONArray buySubscriptionArray = new JSONArray(response);
                // getInt throws if element 0 has no "success" key, which the catch absorbs. Any
                // value other than 1 returns the blank receipt.
                if (buySubscriptionArray != null 
                        && buySubscriptionArray.length() > 0 
                        && buySubscriptionArray.getJSONObject(0).getInt("success") == 1){
                    JSONObject jsonObject = buySubscriptionArray.getJSONObject(0);
                    JSONObject jsonObjectBuySubscriptionData;
                    JSONArray jsonArray;
                    if(jsonObject!=null){
                        if(jsonObject.has("order_id")){
                            model.setOrderId(jsonObject.getString("order_id"));
                        }
                        if(jsonObject.has("sync_time")){
                            model.setSyncTime(jsonObject.getString("sync_time"));
                        }
                        if(jsonObject.has("success")){
                            // Success is stored as the string form of the server value, for
                            // example "1", not as a boolean.
                            model.setSuccess(jsonObject.getString("success"));
                        }
                        if(jsonObject.has("message")){
                            model.setMessage(jsonObject.getString("message"));
                        }
                        if (jsonObject.has("buySubscriptionData")) {
                            // Only the first entry of the array is read, and any later entries are
                            // ignored. An empty array throws at getJSONObject(0). The receipt then
                            // keeps the top-level fields set above, but never gets the three
                            // sub-models attached further down.
                            jsonArray = jsonObject.getJSONArray("buySubscriptionData");
                            jsonObjectBuySubscriptionData = jsonArray.getJSONObject(0);
                            if(jsonObjectBuySubscriptionData!=null){
                                if(jsonObjectBuySubscriptionData.has("iUserSubscriptionId")){
                                    buySubscriptionData.setUserSubscriptionId(jsonObjectBuySubscriptionData.getString("iUserSubscriptionId"));
                                }
                                if(jsonObjectBuySubscriptionData.has("iOrderId")){
                                    buySubscriptionData.setOrderId(jsonObjectBuySubscriptionData.getString("iOrderId"));
                                }
                                if(jsonObjectBuySubscriptionData.has("iSubscriptionId")){
                                    buySubscriptionData.setSubscriptionId(jsonObjectBuySubscriptionData.getString("iSubscriptionId"));
                                }
                                if(jsonObjectBuySubscriptionData.has("iUserId")){
                                    buySubscriptionData.setUserId(jsonObjectBuySubscriptionData.getString("iUserId"));
                                }
                                if(jsonObjectBuySubscriptionData.has("dStartDate")){
                                    buySubscriptionData.setStartDate(jsonObjectBuySubscriptionData.getString("dStartDate"));
                                }
                                if(jsonObjectBuySubscriptionData.has("dEndDate")){
                                    buySubscriptionData.setEndDate(jsonObjectBuySubscriptionData.getString("dEndDate"));
                                }
                                if(jsonObjectBuySubscriptionData.has("dBanFor")){
                                    buySubscriptionData.setBanFor(jsonObjectBuySubscriptionData.getString("dBanFor"));
                                }
                                if(jsonObjectBuySubscriptionData.has("iLocationIds")){
                                    // The plural server key "iLocationIds" is stored through the
                                    // singular setter as one unchanged string.
                                    buySubscriptionData.setLocationId(jsonObjectBuySubscriptionData.getString("iLocationIds"));
                                }
                                if(jsonObjectBuySubscriptionData.has("vLocation")){
                                    buySubscriptionData.setLocation(jsonObjectBuySubscriptionData.getString("vLocation"));
                                }
                                if(jsonObjectBuySubscriptionData.has("vSubscription")){
                                    buySubscriptionData.setSubscription(jsonObjectBuySubscriptionData.getString("vSubscription"));
                                }
                                if(jsonObjectBuySubscriptionData.has("vPrice")){
                                    buySubscriptionData.setPrice(jsonObjectBuySubscriptionData.getString("vPrice"));
                                }
                                if(jsonObjectBuySubscriptionData.has("eStatus")){
                                    buySubscriptionData.setStatus(jsonObjectBuySubscriptionData.getString("eStatus"));
                                }
                                if(jsonObjectBuySubscriptionData.has("vSubscriptionCode")){
                                    buySubscriptionData.setSubscriptionCode(jsonObjectBuySubscriptionData.getString("vSubscriptionCode"));
                                }
                                if(jsonObjectBuySubscriptionData.has("vOrderCode")){
                                    buySubscriptionData.setOrderCode(jsonObjectBuySubscriptionData.getString("vOrderCode"));
                                }
                                if(jsonObjectBuySubscriptionData.has("dtUpdatedDate")){
                                    buySubscriptionData.setUpdatedDate(jsonObjectBuySubscriptionData.getString("dtUpdatedDate"));
                                }
                            }
                        }
                        if (jsonObject.has("order_history")) {
                            // This reuses the jsonArray variable. Only the first order-history
                            // entry is parsed.
                            jsonArray = jsonObject.getJSONArray("order_history");
                            JSONObject jsonObjectOrderHistory = jsonArray.getJSONObject(0);
                            if(jsonObjectOrderHistory!=null){
                                if(jsonObjectOrderHistory.has("iOrderId")){
                                    orderHistory.setOrderId(jsonObjectOrderHistory.getString("iOrderId"));
                                }
                                if(jsonObjectOrderHistory.has("vSubscriptionId")){
                                    orderHistory.setSubscriptionId(jsonObjectOrderHistory.getString("vSubscriptionId"));
                                }
                                if(jsonObjectOrderHistory.has("iUserId")){
                                    orderHistory.setUserId(jsonObjectOrderHistory.getString("iUserId"));
                                }
                                if(jsonObjectOrderHistory.has("iLocationIds")){
                                    orderHistory.setLocationId(jsonObjectOrderHistory.getString("iLocationIds"));
                                }
                                if(jsonObjectOrderHistory.has("vLocation")){
                                    orderHistory.setLocation(jsonObjectOrderHistory.getString("vLocation"));
                                }
                                if(jsonObjectOrderHistory.has("vOrderCode")){
                                    orderHistory.setOrderCode(jsonObjectOrderHistory.getString("vOrderCode"));
                                }
                                if(jsonObjectOrderHistory.has("dOrderedDate")){
                                    orderHistory.setOrderDate(jsonObjectOrderHistory.getString("dOrderedDate"));
                                }
                                if(jsonObjectOrderHistory.has("fTotalAmount")){
                                    orderHistory.setTotalAmount(jsonObjectOrderHistory.getString("fTotalAmount"));
                                }
                                if(jsonObjectOrderHistory.has("vComment")){
                                    orderHistory.setComment(jsonObjectOrderHistory.getString("vComment"));
                                }
                                if(jsonObjectOrderHistory.has("iCustomerMeetingFlag")){
                                    // The value goes in through setCustomerMeetingFalg exactly as
                                    // the server sends it.
                                    orderHistory.setCustomerMeetingFalg(jsonObjectOrderHistory.getString("iCustomerMeetingFlag"));
                                }
                                if(jsonObjectOrderHistory.has("vPaymentMethod")){
                                    orderHistory.setPaymentMethod(jsonObjectOrderHistory.getString("vPaymentMethod"));
                                }
                                if(jsonObjectOrderHistory.has("vTransactionID")){
                                    orderHistory.setTransactionId(jsonObjectOrderHistory.getString("vTransactionID"));
                                }
                                if(jsonObjectOrderHistory.has("iAreaId")){
                                    orderHistory.setAreaId(jsonObjectOrderHistory.getString("iAreaId"));
                                }
                                if(jsonObjectOrderHistory.has("vArea")){
                                    orderHistory.setArea(jsonObjectOrderHistory.getString("vArea"));
                                }
                                if(jsonObjectOrderHistory.has("eType")){
                                    orderHistory.setType(jsonObjectOrderHistory.getString("eType"));
                                }
                                if(jsonObjectOrderHistory.has("vGatewayOrderCode")){
                                    orderHistory.setGatewayOrderCode(jsonObjectOrderHistory.getString("vGatewayOrderCode"));
                                }
                                if(jsonObjectOrderHistory.has("vFee")){
                                    orderHistory.setFee(jsonObjectOrderHistory.getString("vFee"));
                                }
                                if(jsonObjectOrderHistory.has("time_ago")){
                                    orderHistory.setTimeAgo(jsonObjectOrderHistory.getString("time_ago"));
                                }
                                // The subscription record sits inside the order-history entry, not
                                // at the top level, so it is read only when "order_history"
                                // exists.
                                if (jsonObjectOrderHistory.has("order_subscription")) {
                                    jsonArray = jsonObjectOrderHistory.getJSONArray("order_subscription");
                                    JSONObject jsonObjectOrderSubscription = jsonArray.getJSONObject(0);
                                    if(jsonObjectOrderSubscription!=null){
                                        if(jsonObjectOrderSubscription.has("iUserSubscriptionId")){
                                            orderSubscription.setUserSubscriptionId(jsonObjectOrderSubscription.getString("iUserSubscriptionId"));
                                        }
                                        if(jsonObjectOrderSubscription.has("iOrderId")){
                                            orderSubscription.setOrderId(jsonObjectOrderSubscription.getString("iOrderId"));
                                        }
                                        if(jsonObjectOrderSubscription.has("iSubscriptionId")){
                                            orderSubscription.setSubscriptionId(jsonObjectOrderSubscription.getString("iSubscriptionId"));
                                        }
                                        if(jsonObjectOrderSubscription.has("iUserId")){
                                            orderSubscription.setUserId(jsonObjectOrderSubscription.getString("iUserId"));
                                        }
                                        if(jsonObjectOrderSubscription.has("dStartDate")){
                                            orderSubscription.setStartDate(jsonObjectOrderSubscription.getString("dStartDate"));
                                        }
                                        if(jsonObjectOrderSubscription.has("dEndDate")){
                                            orderSubscription.setEndDate(jsonObjectOrderSubscription.getString("dEndDate"));
                                        }
                                        if(jsonObjectOrderSubscription.has("dBanFor")){
                                            orderSubscription.setBanFor(jsonObjectOrderSubscription.getString("dBanFor"));
                                        }
                                        if(jsonObjectOrderSubscription.has("iLocationIds")){
                                            orderSubscription.setLocationId(jsonObjectOrderSubscription.getString("iLocationIds"));
                                        }
                                        if(jsonObjectOrderSubscription.has("vLocation")){
                                            orderSubscription.setLocation(jsonObjectOrderSubscription.getString("vLocation"));
                                        }
                                        if(jsonObjectOrderSubscription.has("vSubscription")){
                                            orderSubscription.setSubscription(jsonObjectOrderSubscription.getString("vSubscription"));
                                        }
                                        if(jsonObjectOrderSubscription.has("vPrice")){
                                            orderSubscription.setPrice(jsonObjectOrderSubscription.getString("vPrice"));
                                        }
                                        if(jsonObjectOrderSubscription.has("vSubscriptionCode")){
                                            orderSubscription.setSubscriptionCode(jsonObjectOrderSubscription.getString("vSubscriptionCode"));
                                        }
                                    }
                                }
                            }
                        }
                        // These links are made whenever element 0 parses, even when the sections
                        // were absent. Callers can therefore call getOrderHistory or
                        // getBuySubscriptionData without getting null.
                        orderHistory.setOrderSubscription(orderSubscription);
                        model.setOrderHistory(orderHistory);
                        model.setBuySubscriptionData(buySubscriptionData);
                    }
                }
            }
        } catch (Exception e) {
            // This catches network, encoding and JSON errors alike. Whatever was filled before the
            // failure is returned.
            e.printStackTrace();
        }
		
		return model;
	}
	
	/**
	 * Fetches url with WSUtils.get and reports the outcome of ending a subscription as a WSResult.
	 */
	public static WSResult terminateSubscriptionParsing(String url) {
		 
		String response = WSUtils.get(url);
		WSResult model = new WSResult();
		try {
			// Only element 0 is read. Its "success" must equal 1 for the result to report success.
			JSONArray objJson = new JSONArray(response);
			if (objJson.getJSONObject(0).getInt("success") == 1){
				// Success is set before the two required reads below. If "message" is missing,
				// getString throws and the result still reports success, but with no message or
				// sync time.
				model.setSuccess(true);
				model.setMessage(objJson.getJSONObject(0).getString("message"));
				model.setSyncTime(objJson.getJSONObject(0).getString("sync_time"));
	
			}
		} catch (JSONException e) {
			// Only JSONException is caught here. A malformed or non-array response leaves the
			// WSResult in its default state.
			e.printStackTrace();
		}
			
		return model;
	}
	
	/**
	 * Fetches the pickup schedule for the current area. Each array element becomes a PickUpTime,
	 * and the slots that are fully booked become TimeSlots. It saves the sync time, then stores
	 * the list on the Coffee object's current Area.
	 */
	public static List<PickUpTime> getPickUpTimesParsing(Coffee coffee, Activity activity, String url) {
		List<PickUpTime> pickupTimesList = new ArrayList<PickUpTime>();
		String response = WSUtils.get(url);

		// The editor is created up front but is committed only after a successful parse.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		sharedPreferences.getString("pickup_time_sync_time", "");

		// An empty response returns the empty list and leaves the current area's pickup times as
		// they were.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONArray pickUpTimeArray = new JSONArray(response);
				// Only element 0 is checked for success. Every element is then parsed as a pickup
				// time, including element 0, which also carries "success" and "sync_time".
				if (pickUpTimeArray != null
						&& pickUpTimeArray.length() > 0
						&& pickUpTimeArray.getJSONObject(0).getInt("success") == 1) {
					for (int i = 0; i < pickUpTimeArray.length(); i++) {
						JSONObject jsonObjectPickUpTime = pickUpTimeArray.getJSONObject(i);
						if (jsonObjectPickUpTime != null) {
							PickUpTime objectPickUpTime = new PickUpTime();
							// Each field is copied only when its key exists, so missing keys leave
							// the PickUpTime setter uncalled.
							if (jsonObjectPickUpTime.has("iDaysAhead")) {
								objectPickUpTime.setiDaysAhead(jsonObjectPickUpTime.getString("iDaysAhead"));
							}
							if (jsonObjectPickUpTime.has("iDelay")) {
								objectPickUpTime.setDelay(jsonObjectPickUpTime.getString("iDelay"));
							}
							if (jsonObjectPickUpTime.has("iPickupTimingsId")) {
								objectPickUpTime.setPickupTimingsId(jsonObjectPickUpTime.getString("iPickupTimingsId"));
							}
							if (jsonObjectPickUpTime.has("iPickUpTimeId")) {
								objectPickUpTime.setPickUpTimeId(jsonObjectPickUpTime.getString("iPickUpTimeId"));
							}
							if (jsonObjectPickUpTime.has("tOpeningTime")) {
								objectPickUpTime.setOpeningTime(jsonObjectPickUpTime.getString("tOpeningTime"));
							}
							if (jsonObjectPickUpTime.has("tCloseTime")) {
								objectPickUpTime.setCloseTime(jsonObjectPickUpTime.getString("tCloseTime"));
							}
							if (jsonObjectPickUpTime.has("tSlot")) {
								objectPickUpTime.setSlot(jsonObjectPickUpTime.getString("tSlot"));
							}
							if (jsonObjectPickUpTime.has("iMaxOrder")) {
								objectPickUpTime.setMaxOrder(jsonObjectPickUpTime.getString("iMaxOrder"));
							}
							if (jsonObjectPickUpTime.has("days")) {
								objectPickUpTime.setDays(jsonObjectPickUpTime.getString("days"));
							}
							if (jsonObjectPickUpTime.has("not_available_slots")) {
								// "not_available_slots" must be a JSON array; getJSONArray throws
								// if it is any other type.
								JSONArray jsonArrayNotAvailableTimeSlots = jsonObjectPickUpTime.getJSONArray("not_available_slots");
								// An empty array leaves the PickUpTime's slot list unset rather
								// than setting an empty list.
								if (jsonArrayNotAvailableTimeSlots != null && jsonArrayNotAvailableTimeSlots.length() > 0) {
									List<TimeSlot> notAvailableTimeSlots = new ArrayList<TimeSlot>();
									for (int j = 0; j < jsonArrayNotAvailableTimeSlots.length(); j++) {
										JSONObject jsonObjectNATimeSlot = jsonArrayNotAvailableTimeSlots.getJSONObject(j);
										// A slot only counts as unavailable once its placed orders match the maximum
										if (jsonObjectNATimeSlot != null 
												&& jsonObjectNATimeSlot.has("placed_order")
												&& jsonObjectPickUpTime.getString("iMaxOrder").equalsIgnoreCase(jsonObjectNATimeSlot.getString("placed_order"))) {
											// The match is a case-insensitive string comparison.
											// With "iMaxOrder" "5", a slot with "placed_order" "5"
											// is kept and one with "4" is skipped. If the pickup
											// element has no "iMaxOrder", getString throws, which
											// ends the whole loop in the catch below.
											TimeSlot objectTimeSlot = new TimeSlot();
											if (jsonObjectNATimeSlot.has("dDate")) {
												objectTimeSlot.setDate(jsonObjectNATimeSlot.getString("dDate"));
											}
											if (jsonObjectNATimeSlot.has("org_date")) {
												objectTimeSlot.setOrgDate(jsonObjectNATimeSlot.getString("org_date"));
											}
											if (jsonObjectNATimeSlot.has("tStartTime")) {
												objectTimeSlot.setStartTime(jsonObjectNATimeSlot.getString("tStartTime"));
											}
											if (jsonObjectNATimeSlot.has("tEndTime")) {
												objectTimeSlot.setEndTime(jsonObjectNATimeSlot.getString("tEndTime"));
											}
											if (jsonObjectNATimeSlot.has("placed_order")) {
												objectTimeSlot.setPlaceOrder(jsonObjectNATimeSlot.getString("placed_order"));
											}
											if (jsonObjectNATimeSlot.has("order_number")) {
												objectTimeSlot.setOrderNumber(jsonObjectNATimeSlot.getString("order_number"));
											}
											notAvailableTimeSlots.add(objectTimeSlot);
										}
									}
									objectPickUpTime.setNotAvailableTimeSlots(notAvailableTimeSlots);
								}
							}
							// The PickUpTime is added whether or not it had any unavailable slots.
							pickupTimesList.add(objectPickUpTime);
						}
					}
					// optString gives "" when element 0 has no "sync_time", and that empty value
					// is still saved and set on Coffee.
					String syncTime = pickUpTimeArray.getJSONObject(0).optString("sync_time");
					editor.putString("pickup_time_sync_time", syncTime);
					// commit writes synchronously, so the sync time is on disk before the method
					// returns.
					editor.commit();
					// Coffee holds a single sync time that both this method and the payment-method
					// parser overwrite.
					coffee.setSyncTime(syncTime);
				}
			} catch (Exception e) {
				// Entries parsed before a failure stay in the list. That list, whole or partial,
				// is then set on the area at getCurrentAreaNumber.
				e.printStackTrace();
			}
			((Area) coffee.getAreas().get(coffee.getCurrentAreaNumber())).setPickUpTimes(pickupTimesList);
		}
		return pickupTimesList;
	}
	
	/**
	 * Fetches the payment methods and turns each array element into a PaymentMethod. It then
	 * derives the card and company-payment permission flags on Coffee and on the stored Profile
	 * from the titles returned. Finally it saves the sync time and passes a non-empty list to the
	 * SQLite helper.
	 */
	public static List<PaymentMethod> getPaymentMethodsParsing(Coffee coffee, Activity activity, String url) {
		List<PaymentMethod> list = new ArrayList<PaymentMethod>();
		String response = WSUtils.get(url);
		
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		sharedPreferences.getString("payment_method_sync_time", "");
		
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONArray mJArray = new JSONArray(response);
				// As with pickup times, element 0 is checked for success and is also parsed as an
				// entry.
				if(mJArray!=null && mJArray.length() > 0 && mJArray.getJSONObject(0).getInt("success") == 1){
					JSONObject jsonObject;
					for(int i=0;i<mJArray.length();i++){
						PaymentMethod objPaymentMethodModel = new PaymentMethod();
						jsonObject = mJArray.getJSONObject(i);
						if(jsonObject!=null){
							if(jsonObject.has("payment_id")){
								objPaymentMethodModel.setId(jsonObject.getString("payment_id"));
							}
							if(jsonObject.has("title")){
								objPaymentMethodModel.setTitle(jsonObject.getString("title"));
							}
							// A title equal to "Pay With Salary", ignoring case, is replaced by a
							// fixed display string. Later title checks therefore see the
							// replacement, not the server title.
							if (objPaymentMethodModel.getTitle() != null
									&& objPaymentMethodModel.getTitle().equalsIgnoreCase("Pay With Salary")) {
								objPaymentMethodModel.setTitle("L\u00f8ntr\u00e6k");
							}
							if(jsonObject.has("secret")){
								// "secret" must be a JSON object when present; getJSONObject
								// throws otherwise, and the catch below ends the parse.
								JSONObject secretObject = jsonObject.getJSONObject("secret");
								if(secretObject!=null){
									if(secretObject.has("vMerchantId")){
										objPaymentMethodModel.setMerchantId(secretObject.getString("vMerchantId"));
									}
									if(secretObject.has("vSecretKey")){
										objPaymentMethodModel.setSecretKey(secretObject.getString("vSecretKey"));
									}		
								}
							}
							if(jsonObject.has("user_info")){
								// optJSONObject yields null for a value that is not an object, so
								// a wrong type is skipped rather than thrown.
								JSONObject userInfoObject = jsonObject.optJSONObject("user_info");
								if(userInfoObject!=null){
									// optString yields "" for a missing flag, and the "" + prefix
									// makes the argument a plain string.
									coffee.setUserDepartmentPaymentMethodAllowed(""+userInfoObject.optString("is_company_payment"));
									coffee.setUserCreditCardPaymentMethodAllowed(""+userInfoObject.optString("is_card_payment"));
									// The Profile is updated only when an Activity was given,
									// because LocalStorage needs it as context.
									if(activity != null){
										Profile profile = LocalStorage.getInstance(activity).getUserInfo();
										if(profile != null){
											profile.setDepartmentPaymentAllowed(""+userInfoObject.optString("is_company_payment"));
											profile.setCreditCardPaymentAllowed(""+userInfoObject.optString("is_card_payment"));
										}
									}
								}
							}
							// The model was just created, so this test always passes and every
							// non-null element is added.
							if(objPaymentMethodModel!=null)
								list.add(objPaymentMethodModel);
						}
					}
					// Payment permissions follow the methods the server returned
					if(activity != null && list != null){
						Profile profile = LocalStorage.getInstance(activity).getUserInfo();
						// Both flags are reset to "No" and then raised only by matching titles.
						// This overrides any user_info values set in the loop above. For example,
						// titles "ePay" and "Invoice" give card "Yes" and company "No".
						coffee.setUserCreditCardPaymentMethodAllowed("No");
						coffee.setUserDepartmentPaymentMethodAllowed("No");
						profile.setCreditCardPaymentAllowed("No");
						profile.setDepartmentPaymentAllowed("No");
						for(int i=0; i<list.size(); i++){
							PaymentMethod paymentMethod = list.get(i);
							if(paymentMethod.getTitle() != null){
								// The checks are case-insensitive, but "Company Payment" has to
								// match the whole title exactly.
								if(paymentMethod.getTitle().equalsIgnoreCase("ePay")){
									coffee.setUserCreditCardPaymentMethodAllowed("Yes");
									profile.setCreditCardPaymentAllowed("Yes");
								}else if(paymentMethod.getTitle().equalsIgnoreCase("Company Payment")){
									coffee.setUserDepartmentPaymentMethodAllowed("Yes");
									profile.setDepartmentPaymentAllowed("Yes");
								}
							}
						}
					}
					
					// The sync time is read from element 0 with an empty-string fallback, as in
					// the pickup-time parser.
					String syncTime = mJArray.getJSONObject(0).optString("sync_time");
					editor.putString("payment_method_sync_time", syncTime);
					// The saved sync time and Coffee's sync time are updated on every successful
					// response, even when the list is empty.
					editor.commit();
					coffee.setSyncTime(syncTime);
					
					// The database update runs only for a non-empty list, so a successful response
					// with no entries is never passed to updatePaymentMethodInsert.
					if(list!=null&&list.size()>0)
						coffee.getMySQLiteHelper(activity).updatePaymentMethodInsert(list);	
				}
			} catch (JSONException e) {
				// Only JSONException is caught. Entries parsed before the error are still
				// returned, but the permission, sync-time and database steps are skipped.
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Fetches url and returns true only when element 0 of the returned array has "success" equal
	 * to 1. A missing key, empty array or non-array body returns false through the catch.
	 */
	public static boolean deleteCreditCardParsing(String url) {		
		// The initial true is always overwritten, either by the success branch or by the catch.
		boolean isSuccess = true;
		String response = WSUtils.get(url);		
		try {
			JSONArray mJArray = new JSONArray(response);

			if (mJArray.getJSONObject(0).getInt("success") == 1){
				isSuccess = true;
			}else{
				isSuccess = false;
			}				
		} catch (JSONException e) {
			e.printStackTrace();
			isSuccess = false;
		}		
		return isSuccess;
	}
}
