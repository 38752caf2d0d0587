package com.hb.coffee.server;

import android.text.TextUtils;
import com.hb.coffee.model.ExchangeCompanyInfo;
import com.hb.coffee.model.PreLoginLocation;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import org.apache.http.NameValuePair;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import com.hb.coffee.db.LocalStorage;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.Category;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.Document;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.LocationArea;
import com.hb.coffee.model.OptionDB;
import com.hb.coffee.model.OrderAutomater;
import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderSubscription;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.model.Profile;
import com.hb.coffee.model.PushNotification;
import com.hb.coffee.model.PushNotificationProduct;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.model.TimeSlot;
import com.hb.coffee.model.UserFavorite;
import com.hb.lib.coffee.R;
import com.hb.coffee.model.CardSubscription;
import com.hb.coffee.serverutils.ExchangeServerRequest;
import com.hb.coffee.serverutils.XMLParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.BuySubscriptionData;
import com.hb.coffee.model.OrderReceipt;
import com.hb.coffee.model.WSResult;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import com.hb.coffee.model.Appointments;
import android.content.Context;
import android.util.Base64;
import com.hb.coffee.model.AuthenticationInfo;
import com.hb.coffee.model.MeetingContact;
import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.model.Room;
import java.util.HashMap;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

public class WSParser {

	public static boolean preUserDataParsing(String url, Coffee coffee){
		boolean isSuccessResult = false;
		String result = "";
		if(CommonUtil.isNetworkConnected(coffee))
			result = WSUtils.get(url);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONArray jsonArray = new  JSONArray(result);
				if(jsonArray != null && jsonArray.length() > 0){
					if(jsonArray.getJSONObject(0).getString("success").equalsIgnoreCase("1")){
						isSuccessResult = true;
						for (int i = 0; i<jsonArray.length(); i++) {
							if(jsonArray.get(i) instanceof JSONObject){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								if(jsonObject != null){
									if(jsonObject.has("vName")){
										if(jsonObject.getString("vName").equalsIgnoreCase("ANDROID_APP_VERSION")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setServerAppVersion(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("APP_DOWNLOAD_URL")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setServerAppURL(jsonObject.getString("vValue")+"android.html");
												}
											}
										}	
										if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_BASE_API")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setAutomateBaseApi(jsonObject.getString("vValue"));
												}
											}
										}	
										if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_PASSWORD")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setAutomatePassword(jsonObject.getString("vValue"));
												}
											}
										}	
										if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_TENANT")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setAutomateTenant(jsonObject.getString("vValue"));
												}
											}
										}	
										if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_USERNAME")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setAutomateUsername(jsonObject.getString("vValue"));
												}
											}
										}	
										if(jsonObject.getString("vName").equalsIgnoreCase("EPAY_MERCHANT_ID")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setMerchantId(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("EPAY_SECRET_KEY")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setSecretKey(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("EWS_USERNAME")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setEwsUsername(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("EWS_PASSWORD")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setEwsPassword(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("OWA_LOGIN_CHECK")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setOwaLoginCheck(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("OWA_URL")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setOwaUrl(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("EWS_URL")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setEWSUrl(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("NEW_COMPANY_EWS_URL")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setNewCompanyEWSUrl(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("OWA_OFFICE_CHECK")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setOwaOfficeCheck(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("OWA_OFFICE_URL")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setOwaOfficeUrl(jsonObject.getString("vValue"));
												}
											}
										}
										if(jsonObject.getString("vName").equalsIgnoreCase("SELF_REGISTRATION")){
											if(jsonObject.has("vValue")){
												if(jsonObject.getString("vValue") != null){
													coffee.setSelfRegistaration(!jsonObject.getString("vValue").equalsIgnoreCase("off"));
												}
											}
										}
									}
								}
							}else if(jsonArray.get(i) instanceof JSONArray){
								JSONArray jArray = jsonArray.getJSONArray(i);
								if(jArray != null && jArray.length() > 0){
									List<ExchangeCompanyInfo> companyList = new ArrayList<ExchangeCompanyInfo>();
									for (int k = 0; k< jArray.length(); k++) {
										JSONObject jObject = jArray.getJSONObject(k);
										if(jObject != null){
											ExchangeCompanyInfo companyInfo = new ExchangeCompanyInfo();
											if(jObject.has("iBaseCompanyId")){
												companyInfo.setBaseCompanyId(jObject.getString("iBaseCompanyId"));
											}
											if(jObject.has("vCompanyName")){
												companyInfo.setCompanyName(jObject.getString("vCompanyName"));
											}
											if(jObject.has("vEWSUrl")){
												companyInfo.setEWSUrl(jObject.getString("vEWSUrl"));
											}
											if(jObject.has("vOWAUrl")){
												companyInfo.setOWAUrl(jObject.getString("vOWAUrl"));
											}
											if( jObject.has("dtAddedDate")){
												companyInfo.setAddedDate(jObject.getString("dtAddedDate"));
											}
											if(jObject.has("dtUpdatedDate")){
												companyInfo.setUpdatedDate(jObject.getString("dtUpdatedDate"));
											}
											if(jObject.has("eExchangeCompany")){
												companyInfo.setExchangeCompany(jObject.getString("eExchangeCompany").equalsIgnoreCase("Yes"));
											}
											companyList.add(companyInfo);
										}
									}
									coffee.setExchangeCompanyInfoList(companyList);						
								}
							}
						}
					}else{
						isSuccessResult = false;
					}
					coffee.setMessage(jsonArray.getJSONObject(0).getString("message"));
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		Log.e("Webservice response parsing timestamp: ", Calendar.getInstance().getTime().toString()+" "+url);
		return isSuccessResult;
	}
	
	public static boolean preUserDataParsingForWoodenSpoon(String url, Coffee coffee){
		boolean isSuccessResult = false;
		String result = WSUtils.get(url);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONArray jsonArray = new  JSONArray(result);
				if(jsonArray != null && jsonArray.length() > 0){
					JSONObject jObj = jsonArray.getJSONObject(0);
					if(jObj.getString("success").equalsIgnoreCase("1")){
						isSuccessResult = true;
						if(jObj.has("settings")){
							JSONArray jArray = jObj.getJSONArray("settings");
							if(jArray != null && jArray.length() > 0){
								for(int i =0; i<jArray.length();i++){
									if(jArray.get(i) instanceof JSONObject){
										JSONObject jsonObject = jArray.getJSONObject(i);
										if(jsonObject != null){
											if(jsonObject.has("vName")){
												if(jsonObject.getString("vName").equalsIgnoreCase("ANDROID_APP_VERSION")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setServerAppVersion(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("APP_DOWNLOAD_URL")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setServerAppURL(jsonObject.getString("vValue")+"android.html");
														}
													}
												}	
												if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_BASE_API")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setAutomateBaseApi(jsonObject.getString("vValue"));
														}
													}
												}	
												if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_PASSWORD")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setAutomatePassword(jsonObject.getString("vValue"));
														}
													}
												}	
												if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_TENANT")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setAutomateTenant(jsonObject.getString("vValue"));
														}
													}
												}	
												if(jsonObject.getString("vName").equalsIgnoreCase("AUTOMATE_USERNAME")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setAutomateUsername(jsonObject.getString("vValue"));
														}
													}
												}	
												if(jsonObject.getString("vName").equalsIgnoreCase("EPAY_MERCHANT_ID")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setMerchantId(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("EPAY_SECRET_KEY")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setSecretKey(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("OWA_LOGIN_CHECK")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setOwaLoginCheck(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("OWA_URL")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setOwaUrl(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("NEW_COMPANY_EWS_URL")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setNewCompanyEWSUrl(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("OWA_OFFICE_CHECK")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setOwaOfficeCheck(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("OWA_OFFICE_URL")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setOwaOfficeUrl(jsonObject.getString("vValue"));
														}
													}
												}
												if(jsonObject.getString("vName").equalsIgnoreCase("SELF_REGISTRATION")){
													if(jsonObject.has("vValue")){
														if(jsonObject.getString("vValue") != null){
															coffee.setSelfRegistaration(!jsonObject.getString("vValue").equalsIgnoreCase("off"));
														}
													}
												}
											}
										}
									}
								}
							}
						}
						
						if(jObj.has("base_companies")){
							JSONArray jCompaniesArray = jObj.getJSONArray("base_companies");
							if(jCompaniesArray != null && jCompaniesArray.length() > 0){
								List<ExchangeCompanyInfo> companyList = new ArrayList<ExchangeCompanyInfo>();
								for(int i =0; i<jCompaniesArray.length();i++){
									JSONObject jCompanyObj = jCompaniesArray.getJSONObject(i);
									if(jCompanyObj != null){
										ExchangeCompanyInfo companyInfo = new ExchangeCompanyInfo();
										if(jCompanyObj.has("iBaseCompanyId")){
											companyInfo.setBaseCompanyId(jCompanyObj.getString("iBaseCompanyId"));
										}
										if(jCompanyObj.has("vCompanyName")){
											companyInfo.setCompanyName(jCompanyObj.getString("vCompanyName"));
										}
										if(jCompanyObj.has("vEWSUrl")){
											companyInfo.setEWSUrl(jCompanyObj.getString("vEWSUrl"));
										}
										if(jCompanyObj.has("vOWAUrl")){
											companyInfo.setOWAUrl(jCompanyObj.getString("vOWAUrl"));
										}
										if( jCompanyObj.has("dtAddedDate")){
											companyInfo.setAddedDate(jCompanyObj.getString("dtAddedDate"));
										}
										if(jCompanyObj.has("dtUpdatedDate")){
											companyInfo.setUpdatedDate(jCompanyObj.getString("dtUpdatedDate"));
										}
										if(jCompanyObj.has("eExchangeCompany")){
											companyInfo.setExchangeCompany(jCompanyObj.getString("eExchangeCompany").equalsIgnoreCase("Yes"));
										}
										companyList.add(companyInfo);
									}
								}
								coffee.setExchangeCompanyInfoList(companyList);							
							}
						}
						if(jObj.has("location_list")){
							JSONArray jLocationArray = jObj.getJSONArray("location_list");
							if(jLocationArray != null && jLocationArray.length() > 0){
								List<PreLoginLocation> locationList = new ArrayList<PreLoginLocation>();
								for(int i =0; i<jLocationArray.length();i++){
									JSONObject jLocationObj = jLocationArray.getJSONObject(i);
									if(jLocationObj != null){
										PreLoginLocation locationInfo = new PreLoginLocation();
										if(jLocationObj.has("iLocationIds")){
											locationInfo.setLocationIds(jLocationObj.getString("iLocationIds"));
										}
										if(jLocationObj.has("vLocation")){
											locationInfo.setLocation(jLocationObj.getString("vLocation"));
										}
										if(jLocationObj.has("iAdminId")){
											locationInfo.setAdminId(jLocationObj.getString("iAdminId"));
										}
										if(jLocationObj.has("fLongitude")){
											locationInfo.setLongitude(jLocationObj.getString("fLongitude"));
										}
										if(jLocationObj.has("fLatitude")){
											locationInfo.setLatitude(jLocationObj.getString("fLatitude"));
										}
										if(jLocationObj.has("fAltitude")){
											locationInfo.setAltitude(jLocationObj.getString("fAltitude"));
										}
										if(jLocationObj.has("iCountryId")){
											locationInfo.setCountryId(jLocationObj.getString("iCountryId"));
										}
										if(jLocationObj.has("iStateId")){
											locationInfo.setStateId(jLocationObj.getString("iStateId"));
										}
										if(jLocationObj.has("iCityId")){
											locationInfo.setCityId(jLocationObj.getString("iCityId"));
										}
										if(jLocationObj.has("vStreetName")){
											locationInfo.setStreetName(jLocationObj.getString("vStreetName"));
										}
										if(jLocationObj.has("vPhoneNo")){
											locationInfo.setPhoneNo(jLocationObj.getString("vPhoneNo"));
										}
										if(jLocationObj.has("iPostalCode")){
											locationInfo.setPostalCode(jLocationObj.getString("iPostalCode"));
										}
										if(jLocationObj.has("eStatus")){
											locationInfo.setStatus(jLocationObj.getString("eStatus"));
										}
										if(jLocationObj.has("dtLocationModifiedDate")){
											locationInfo.setLocationModifiedDate(jLocationObj.getString("dtLocationModifiedDate"));
										}
										
										if( jLocationObj.has("distance")){
											locationInfo.setDistance(jLocationObj.getString("distance"));
										}
										locationList.add(locationInfo);										
									}
								}
								coffee.setPreLoginLocationList(locationList);
							}
						}
					} else {
						isSuccessResult = false;
					}
					coffee.setMessage(jsonArray.getJSONObject(0).getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		Log.e("Webservice response parsing timestamp: ", Calendar.getInstance().getTime().toString()+" "+url);
		return isSuccessResult;
	}

	/*
	 * Sends a POST request through WSUtils.post and reads the reply as a JSON array whose first
	 * element holds a success flag, an optional message and optional user fields. Each field that is
	 * present is URL-decoded (most of them) and passed to the matching setter on the caller's Coffee
	 * object, so the caller's object is changed in place. The boolean result only reports whether the
	 * server's flag was "1". Parsing failures are printed rather than thrown, and a timestamped log
	 * line is written on every call.
	 */
	/**
	 * Holds only static methods and no state, so calls are independent of each other apart from what
	 * they write into the Coffee object passed in.
	 */


    /**
     * Posts the app entry point request and copies the user fields from the JSON reply into
     * the given Coffee object.
     */
    public static boolean appEntryPointParsing(String url, List<NameValuePair> parameters,
                                               Coffee coffeeObject) {
        // Stays empty if the post yields nothing, in which case no parsing happens and the method
        // returns false.
        String response = "";
        boolean status = false;
        response = WSUtils.post(url, parameters);
        // TextUtils.isEmpty treats both null and "" as empty, so a null reply from the post is
        // skipped without an exception.
        if (!TextUtils.isEmpty(response)) {
            try {
                // The reply must be a JSON array at the top level; a bare object such as
                // {"success":"1"} throws JSONException here, which is caught below and leaves
                // status false.
                JSONArray resultJsonArray = new JSONArray(response);

                // An empty array "[]" skips all parsing and returns false; only element 0 is ever
                // read.
                if (resultJsonArray != null && resultJsonArray.length() > 0) {
                    JSONObject resultJsonObject = resultJsonArray.getJSONObject(0);

                    if (resultJsonObject != null) {
                        // getString throws JSONException when "success" is missing, which aborts
                        // the whole parse with status still false. It also turns a number into
                        // text, so both 1 and "1" in the JSON match the check below.
                        String success = resultJsonObject.getString("success");
                        if (success.equalsIgnoreCase("1")) {
                            // Set before any field is copied, so a later failure while copying
                            // fields or reading the message does not turn the result back to
                            // false.
                            status = true;
                            // Every key is optional, so a key missing from the reply leaves the
                            // value already held by coffeeObject unchanged instead of clearing it.
                            try {
                                if (resultJsonObject.has("iUserId")) {
                                    String value = resultJsonObject.getString("iUserId");
                                    // URLDecoder turns "%20" and "+" into spaces, so "John+Smith"
                                    // or "John%20Smith" are both stored as "John Smith". A stray
                                    // "%" not followed by two hex digits throws
                                    // IllegalArgumentException, which neither catch block handles,
                                    // so it leaves the method.
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setUserId(value);
                                }
                                if (resultJsonObject.has("vInitial")) {
                                    String value = resultJsonObject.getString("vInitial");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setInitials(value);
                                }
                                if (resultJsonObject.has("vName")) {
                                    String value = resultJsonObject.getString("vName");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setName(value);
                                }
                                if (resultJsonObject.has("vUserName")) {
                                    String value = resultJsonObject.getString("vUserName");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setUserName(value);
                                }
                                if (resultJsonObject.has("vDepartment")) {
                                    String value = resultJsonObject.getString("vDepartment");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setDepartment(value);
                                }
                                if (resultJsonObject.has("vCompany")) {
                                    String value = resultJsonObject.getString("vCompany");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setCompanyName(value);
                                }
                                if (resultJsonObject.has("vEmail")) {
                                    String value = resultJsonObject.getString("vEmail");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setEmail(value);
                                }
                                if (resultJsonObject.has("vPassword")) {
                                    String value = resultJsonObject.getString("vPassword");
                                }
                                if (resultJsonObject.has("vImageURL")) {
                                    String value = resultJsonObject.getString("vImageURL");
                                }
                                if (resultJsonObject.has("vMobile")) {
                                    String value = resultJsonObject.getString("vMobile");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setPhoneNumber(value);
                                }
                                if (resultJsonObject.has("vSalaryNumber")) {
                                    String value = resultJsonObject.getString("vSalaryNumber");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setSalaryNumber(value);
                                }
                                if (resultJsonObject.has("iLocationId")) {
                                    String value = resultJsonObject.getString("iLocationId");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setLocationId(value);
                                }
                                if (resultJsonObject.has("vToken")) {
                                    String value = resultJsonObject.getString("vToken");
                                    // Stored exactly as received with no URL decoding, so any "%"
                                    // or "+" in the token is kept as is.
                                    coffeeObject.setToken(value);
                                }
                                // The key spelling has to match the server's reply exactly, or the
                                // value is never found.
                                if (resultJsonObject.has("vVerfificationCode")) {
                                    String value = resultJsonObject.getString("vVerfificationCode");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setVarified(value);
                                }
                                if (resultJsonObject.has("bIsverified")) {
                                    String value = resultJsonObject.getString("bIsverified");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("vExpireDate")) {
                                    String value = resultJsonObject.getString("vExpireDate");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("dRegDate")) {
                                    String value = resultJsonObject.getString("dRegDate");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("eStatus")) {
                                    String value = resultJsonObject.getString("eStatus");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("iCompanyId")) {
                                    String value = resultJsonObject.getString("iCompanyId");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("dtUserModifiedDate")) {
                                    String value = resultJsonObject.getString("dtUserModifiedDate");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("tSubscription")) {
                                    String value = resultJsonObject.getString("tSubscription");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("eDeviceType")) {
                                    String value = resultJsonObject.getString("eDeviceType");
                                    value = URLDecoder.decode(value, "UTF-8");
                                }
                                if (resultJsonObject.has("iUnreadPushNotificationCount")) {
                                    String value = resultJsonObject
                                            .getString("iUnreadPushNotificationCount");
                                    // Passed through as text without decoding; the setter takes a
                                    // String even though the key names a count.
                                    coffeeObject.setUnreadNotificationCount(value);
                                }
                                if (resultJsonObject.has("iIsDeleted")) {
                                    String value = resultJsonObject.getString("iIsDeleted");
                                }
                                if (resultJsonObject.has("vJobTitle")) {
                                    String value = resultJsonObject.getString("vJobTitle");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setJobtitle(value);
                                }
                                if (resultJsonObject.has("dtLastLoginDateTime")) {
                                    String value = resultJsonObject.getString("dtLastLoginDateTime");
                                    // Stored raw, so the date text keeps whatever format and
                                    // encoding the server used.
                                    coffeeObject.setLastLoginDate(value);
                                }
                                if (resultJsonObject.has("location")) {
                                    String value = resultJsonObject.getString("location");
                                    value = URLDecoder.decode(value, "UTF-8");
                                    coffeeObject.setLocation(value);
                                }
                                if (resultJsonObject.has("sync_time")) {
                                    String value = resultJsonObject.getString("sync_time");
                                    // Stored raw, like the token and last-login value, with no URL
                                    // decoding.
                                    coffeeObject.setSyncTime(value);
                                }


                            } catch (UnsupportedEncodingException ex) {
                                // Only an unsupported charset lands here, and "UTF-8" must be
                                // supported by every Java platform, so field copying normally
                                // never stops at this point.
                                ex.printStackTrace();
                            }

                        } else {
                            // Any other flag value, for example "0", gives false, but the message
                            // below is still read so the caller can show the server's reason.
                            status = false;
                        }
                        // Runs for both success and failure. If "message" is absent, getString
                        // throws JSONException and control jumps to the outer catch, skipping the
                        // setter, while status keeps whatever value it already had.
                        // getJSONObject(0) returns the same element as resultJsonObject.
                        if (!TextUtils.isEmpty(resultJsonArray.getJSONObject(0).getString(
                                "message"))) {
                            coffeeObject.setMessage(resultJsonArray.getJSONObject(0).getString(
                                    "message"));
                            // The log tag says success even when status is false, because this
                            // line runs on both branches.
                            Log.d("appEntryPointWS post method success responce",
                                    resultJsonArray.getJSONObject(0).getString("message"));
                        }
                    }
                }
            } catch (JSONException e) {
                // Catches malformed JSON and missing required keys. Fields already copied stay on
                // coffeeObject, and status stays at the value it had when the exception was
                // thrown.
                e.printStackTrace();
            }
        }

        // Always runs, whether the reply was empty, failed or succeeded, and records the current
        // time with the URL that was called.
        Log.e("Webservice response parsing timestamp: ",
                Calendar.getInstance().getTime().toString() + " " + url);
        // True only when element 0 had success equal to "1". The caller must read the parsed
        // values and the message from coffeeObject, because only this flag is returned.
        return status;
    }

	/*
	 * Downloads a sync payload from the given URL and copies it into the app's local storage in one
	 * pass. Only the first object of the top-level JSON array is read. The profile goes to
	 * LocalStorage, and payment, version, car-charging and session flags go onto the shared Coffee
	 * instance. Every other section goes to the helper from coffee.getMySQLiteHelper(activity):
	 * deletions first, then notifications, locations, favorites, areas with their catalog,
	 * subscriptions, documents, payment methods, orders and location areas. The server's sync_time is
	 * saved to preferences before coffee.initializeCoffee(activity) runs. An exception outside the
	 * payment block stops parsing where it occurs, and the method returns an empty string.
	 */
	/**
	 * Has no fields. All state it reads or writes lives in the Coffee object, LocalStorage, the SQLite
	 * helper and the default SharedPreferences reached through the activity, so calls share only that
	 * outside state.
	 */


	/*
	 * Fetches the sync payload and stores the user profile, notifications,
	 * locations, areas, products, options, subscriptions, documents, payment
	 * methods, orders and location areas in local storage.
	 */
	public static String syncDataParsing(Coffee coffee, String url,
			Activity activity, boolean withoutSyncTime) {
		// The body may come back null or empty. Both skip every parsing step, write nothing, and
		// are returned as they are. Callers therefore see null, "" or the "" set by the catch
		// below whenever nothing was parsed.
		String result = WSUtils.get(url);
		// Only the length is logged, not the body, so profile values in the payload don't reach
		// the log here.
		if (result != null)
			Log.d("Sync_Url_Result", "received " + result.length() + " characters");
		// TextUtils.isEmpty is true for both null and "", so the zero-length case that passes the
		// null check above is also skipped.
		if (!TextUtils.isEmpty(result)) {
			try {

				// The payload must be a JSON array. A top-level object or malformed text throws
				// here, which ends in the catch and returns an empty result.
				JSONArray jArr = new JSONArray(result);
				// Only index 0 is read, and any further elements of the array are ignored.
				if (jArr != null && jArr.length() > 0) {
					// getJSONObject throws if element 0 is not a JSON object, which aborts the
					// whole sync.
					JSONObject jsonObj = jArr.getJSONObject(0);
					if (jsonObj != null) {
						// This block runs before the success flag is read. User data, version info
						// and login-expiry state are therefore stored even when success is not 1.
						if (jsonObj.has("user_info")) {

							// Cleared as soon as user_info is present, before any field is read,
							// so it stays false even if parsing fails further on.
							coffee.setLastSelectedLocationAvailable(false);
							// An empty user_info array makes getJSONObject(0) throw, which aborts
							// the whole sync. getJSONArray also throws when the key holds
							// something other than an array.
							JSONArray jArr1 = (JSONArray) jsonObj
									.getJSONArray("user_info");
							if (jArr1 != null) {
								// Only the first profile entry is used. Extra entries in user_info
								// are never looked at.
								JSONObject jsonUserInfo = jArr1.getJSONObject(0);
								if (jsonUserInfo != null) {
									// A field missing from the JSON is never set, so it keeps
									// whatever default Profile gives it. insertUserInfo below gets
									// this partly filled object.
									Profile userInfo = new Profile();
									if (jsonUserInfo.has("iLocationId")) {
										// Each profile string except the password and car-charging
										// values is URL-decoded. '+' becomes a space and %XX
										// escapes become UTF-8 characters, so "Main+St%2E" is
										// stored as "Main St.". A malformed escape such as a lone
										// '%' throws IllegalArgumentException and aborts the sync.
										String output = URLDecoder.decode(
												jsonUserInfo
														.getString("iLocationId"),
												"UTF-8");
										// Ids stay strings after decoding, with no numeric parse.
										// A non-number or an empty value is stored as it arrives.
										userInfo.setLocationId(output);
									}

									if (jsonUserInfo.has("vSalaryNumber")) {
										String output = URLDecoder.decode(
												jsonUserInfo
														.getString("vSalaryNumber"),
												"UTF-8");
										userInfo.setSalaryNumber(output);
									}
									if (jsonUserInfo.has("vUserName")) {
										String userName = URLDecoder.decode(
												jsonUserInfo
														.getString("vUserName"),
												"UTF-8");
										// vUserName, vInitial and vName are separate fields. Each
										// is decoded on its own, and none falls back to another
										// when it is absent.
										userInfo.setUserName(userName);
									}
									if (jsonUserInfo.has("vInitial")) {
										String initials = URLDecoder.decode(
												jsonUserInfo
														.getString("vInitial"),
												"UTF-8");
										userInfo.setInitials(initials);
									}
									if (jsonUserInfo.has("vName")) {
										String name = URLDecoder.decode(
												jsonUserInfo.getString("vName"),
												"UTF-8");
										userInfo.setName(name);
									}
									if (jsonUserInfo.has("vJobTitle")) {
										String job_title = URLDecoder.decode(
												jsonUserInfo
														.getString("vJobTitle"),
												"UTF-8");
										userInfo.setJobTitle(job_title);
									}
									if (jsonUserInfo.has("vEmail")) {
										String email = URLDecoder.decode(
												jsonUserInfo.getString("vEmail"),
												"UTF-8");
										userInfo.setEmail(email);
									}
									if (jsonUserInfo.has("vMobile")) {
										String mobile = URLDecoder.decode(
												jsonUserInfo
														.getString("vMobile"),
												"UTF-8");
										userInfo.setMobile(mobile);
									}
									if (jsonUserInfo.has("vDepartment")) {
										String department = URLDecoder.decode(
												jsonUserInfo
														.getString("vDepartment"),
												"UTF-8");
										userInfo.setDepartment(department);
									}
									if (jsonUserInfo.has("vCompany")) {
										String company = URLDecoder.decode(
												jsonUserInfo
														.getString("vCompany"),
												"UTF-8");
										userInfo.setCompany(company);

									}
									// The password is taken verbatim with no URL decoding, so a
									// '+' or '%' in it is kept exactly as sent.
									if (jsonUserInfo.has("vPassword")) {
										String password = jsonUserInfo
												.getString("vPassword");
										userInfo.setPassword(password);

									}
									if (jsonUserInfo.has("iUserId")) {
										String userId = URLDecoder.decode(
												jsonUserInfo.getString("iUserId"),
												"UTF-8");
										// getString returns a numeric JSON value as its decimal
										// text, so an id sent as 42 arrives as "42" before
										// decoding.
										userInfo.setUserId(userId);

									}
									if (jsonUserInfo.has("tSubscription")) {

										// The decoded subscription text goes onto the profile, but
										// parseStoredCardList on the next lines receives the raw,
										// still-encoded string read straight from the JSON.
										String tSubscription = URLDecoder.decode(
												jsonUserInfo
														.getString("tSubscription"),
												"UTF-8");
										userInfo.setSubscription(tSubscription);
										parseStoredCardList(coffee, jsonUserInfo.getString("tSubscription"));
									}
									// Stored as decoded text. No numeric conversion happens here,
									// so a non-numeric count passes through unchanged.
									if (jsonUserInfo
											.has("iUnreadPushNotificationCount")) {
										String iUnreadPushNotificationCount = URLDecoder
												.decode(jsonUserInfo
														.getString("iUnreadPushNotificationCount"),
														"UTF-8");
										userInfo.setUnreadNotificationCount(iUnreadPushNotificationCount);
									}

									if (jsonUserInfo.has("iCompanyId")) {
										String iCompanyId = URLDecoder.decode(
												jsonUserInfo.getString("iCompanyId"),
												"UTF-8");
										userInfo.setCompanyId(iCompanyId);
									}

									if (jsonUserInfo.has("vAddress")) {
										String vAddress = URLDecoder.decode(
												jsonUserInfo.getString("vAddress"),
												"UTF-8");
										userInfo.setAddress(vAddress);
									}
									// Both payment flags are written to the profile and to coffee.
									// When payment_methods below is present and non-empty, the
									// coffee copies are reset to "No" and recomputed from the
									// method titles. These values therefore last on coffee only
									// when that section is absent or empty.
									if (jsonUserInfo.has("is_company_payment")) {
										String is_company_payment_allowed = URLDecoder.decode(
												jsonUserInfo.getString("is_company_payment"),
												"UTF-8");
										userInfo.setDepartmentPaymentAllowed(is_company_payment_allowed);
										coffee.setUserDepartmentPaymentMethodAllowed(is_company_payment_allowed);
									}
									if (jsonUserInfo.has("is_card_payment")) {
										String is_card_payment_allowed = URLDecoder.decode(
												jsonUserInfo.getString("is_card_payment"),
												"UTF-8");
										userInfo.setCreditCardPaymentAllowed(is_card_payment_allowed);
										coffee.setUserCreditCardPaymentMethodAllowed(is_card_payment_allowed);
									}
                                    // The server version is decoded and kept as a string on
                                    // coffee. No comparison with the installed build happens in
                                    // this method.
                                    if (jsonUserInfo.has("app_version")) {
                                        String versionCode = URLDecoder.decode(
                                                jsonUserInfo.getString("app_version"),
                                                "UTF-8");
                                        coffee.setServerAppVersion(versionCode);
                                    }
                                    // The fixed "android.html" suffix is joined with no separator
                                    // added, so a server value ending in "/download/" becomes
                                    // ".../download/android.html". This value is not URL-decoded.
                                    if (jsonUserInfo.has("app_download_url")) {
                                        String appURL = jsonUserInfo.getString(
                                                "app_download_url") + "android.html";
                                        coffee.setServerAppURL(appURL);
                                    }
									// The car-charging credentials go to coffee exactly as
									// received, with no decoding, and are not stored on the
									// Profile.
									if (jsonUserInfo.has("car_charging_username")) {
										String carChargingUserName = jsonUserInfo.getString("car_charging_username");
										coffee.setCarChargingUserName(carChargingUserName);
									}
									if (jsonUserInfo.has("car_charging_password")) {
										String carChargingPassword = jsonUserInfo.getString("car_charging_password");
										coffee.setCarChargingPassword(carChargingPassword);
									}
									// The raw value is written to the error log before it is
									// interpreted.
									if (jsonUserInfo.has("is_login_expired")) {
										Log.e("Sync is_login_expired: ", jsonUserInfo.getString("is_login_expired"));
										boolean isLoginExpired = false;
										// Only the exact text "1" marks the session expired. "0",
										// "true" or anything else stores false.
										if (jsonUserInfo.getString("is_login_expired").equalsIgnoreCase("1"))
											isLoginExpired = true;
										// Set only when the key exists. Without it, the session
										// flag on coffee keeps whatever value it had before this
										// sync.
										coffee.setLoginSessionExpired(isLoginExpired);
									}
									// The profile is written only after every field is read. A
									// decoding failure in any field throws before this call, which
									// leaves the previously stored profile untouched.
									LocalStorage.getInstance(activity)
											.insertUserInfo(userInfo);
								
								}
							}
						}
						//Storing the Bluetooth device information in file
						if(jsonObj.has("bluetooth_device_info")) {
							// Like the profile, this block runs before the success check.
							// optJSONArray returns null when the key holds a non-array, so a wrong
							// type is skipped instead of throwing.
							Log.e("syncDataParsing","bluetooth_device_info found");
							JSONArray jArrBLEDeviceInfo = jsonObj.optJSONArray("bluetooth_device_info");
							// An empty array writes nothing, so the earlier file and
							// specificDeviceRSSI keep their previous contents.
							if (jArrBLEDeviceInfo != null && jArrBLEDeviceInfo.length() > 0) {
								Log.e("syncDataParsing bluetooth_device_info start writing", ""+Calendar.getInstance().getTimeInMillis());
								// The array's JSON text is written before the device check on the
								// next lines runs. The timestamps logged around each step show how
								// long the write and the check take.
								CommonUtil.writeToFile(jArrBLEDeviceInfo.toString(), activity);
								Log.e("syncDataParsing bluetooth_device_info end writing", ""+Calendar.getInstance().getTimeInMillis());
								Log.e("syncDataParsing bluetooth_device_info start reading", ""+Calendar.getInstance().getTimeInMillis());
								// Coffee.specificDeviceRSSI is static, so the result is shared
								// across the process. It is recomputed only when a non-empty
								// device list arrives.
								Coffee.specificDeviceRSSI = CommonUtil.isSpecificDeviceForBLE_RSSI(activity, Build.MANUFACTURER, Build.MODEL);
								Log.e("syncDataParsing bluetooth_device_info end reading", ""+Calendar.getInstance().getTimeInMillis());
							}
						}
						// getInt accepts a number or a numeric string. A missing or non-numeric
						// success throws, which aborts everything that follows, including sections
						// that don't depend on this flag.
						int success = jsonObj.getInt("success");
						// Only deletions, notifications, locations, favorites and areas sit inside
						// this block. Its closing brace comes just before the subscriptions
						// section, so subscriptions, documents, payment methods, orders, location
						// areas and the sync-time save run for any success value getInt could
						// read.
						if (success == 1) {

							// Deletions are skipped when withoutSyncTime is true. They run before
							// every insert in this call, so a row that is both deleted and re-sent
							// in the same payload ends up present.
							if (jsonObj.has("deleted_records") && !withoutSyncTime) {
								JSONArray jArrDeletedRecords = (JSONArray) jsonObj
										.getJSONArray("deleted_records");

								// Each entry needs both vTableName and iDeletedRecordId. getString
								// throws when either is missing, which aborts the sync after the
								// earlier deletions have already been applied.
								for (int i = 0; i < jArrDeletedRecords.length(); i++) {
									JSONObject jsonDeletedRecords = jArrDeletedRecords
											.getJSONObject(i);
									coffee.getMySQLiteHelper(activity)
											.deleteRecord(
													jsonDeletedRecords
															.getString("vTableName"),
													jsonDeletedRecords
															.getString("iDeletedRecordId"));
								}
							}
							// The key is matched exactly as spelled here. The server must send the
							// same name, or the notification section is skipped.
							if (jsonObj.has("notificarion_list")) {

								// getJSONArray throws if the key exists but holds a non-array,
								// which aborts the sync. The bluetooth block above uses
								// optJSONArray and skips that case instead.
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("notificarion_list");

								if (jArr1 != null && jArr1.length() > 0) {

									// Collects the parsed notifications next to the per-item
									// inserts below. The list stays local to this block.
									List<PushNotification> notifications = new ArrayList<PushNotification>();
									for (int i = 0; i < jArr1.length(); i++) {
										PushNotification notificationObj = new PushNotification();
										JSONObject jsonNotificationObj = jArr1
												.getJSONObject(i);
										if (jsonNotificationObj != null) {

											// Notification fields are copied only when present, as
											// raw strings with no URL decoding, unlike the profile
											// fields above.
											if (jsonNotificationObj
													.has("iPushnotificationId")) {
												notificationObj
														.setId(jsonNotificationObj
																.getString("iPushnotificationId"));
											}
											if (jsonNotificationObj
													.has("iUserId")) {
												notificationObj
														.setUserId(jsonNotificationObj
																.getString("iUserId"));
											}
											if (jsonNotificationObj
													.has("vMessage")) {
												notificationObj
														.setMessage(jsonNotificationObj
																.getString("vMessage"));
											}
											if (jsonNotificationObj
													.has("vOrderCode")) {
												notificationObj
														.setOrderCode(jsonNotificationObj
																.getString("vOrderCode"));
											}
											if (jsonNotificationObj
													.has("eRead")) {
												notificationObj
														.setRead(jsonNotificationObj
																.getString("eRead"));
											}
											if (jsonNotificationObj
													.has("tData")) {
												// replaceAll takes a regex, and the source literal
												// "\\\\" is the pattern for one literal backslash.
												// Every backslash is removed, so the text {\"a\":1}
												// becomes {"a":1}.
												notificationObj
														.setData(jsonNotificationObj
																.getString("tData").replaceAll("\\\\", ""));

											}
											// dtDateTime and time_ago are both taken from the
											// server. Neither is computed from the other here.
											if (jsonNotificationObj
													.has("dtDateTime")) {
												notificationObj
														.setDateTime(jsonNotificationObj
																.getString("dtDateTime"));
											}
											if (jsonNotificationObj
													.has("vType")) {
												notificationObj
														.setType(jsonNotificationObj
																.getString("vType"));
											}
											if (jsonNotificationObj
													.has("iLocationIds")) {
												notificationObj
														.setLocationId(jsonNotificationObj
																.getString("iLocationIds"));
											}
											if (jsonNotificationObj
													.has("iOrderProductId")) {
												notificationObj
														.setOrderProductId(jsonNotificationObj
																.getString("iOrderProductId"));
											}
											if (jsonNotificationObj
													.has("time_ago")) {
												notificationObj
														.setTimeAgo(jsonNotificationObj
																.getString("time_ago"));
											}

											// details is kept twice: as its JSON text on the
											// notification, and as the parsed
											// PushNotificationProduct list built below.
											if (jsonNotificationObj
													.has("details")) {
												notificationObj
														.setDetails(jsonNotificationObj
																.getJSONArray("details")
																.toString());

												// A fresh product list per notification, so products
												// from one notification never carry into the next.
												List<PushNotificationProduct> products = new ArrayList<PushNotificationProduct>();
												JSONArray jArr2 = jsonNotificationObj
														.getJSONArray("details");
												if (jArr2 != null
														&& jArr2.length() > 0) {

													// Each product is copied field by field with no URL
													// decoding. A missing key leaves that setter
													// uncalled.
													for (int j = 0; j < jArr2
															.length(); j++) {
														JSONObject jsonOrderedProduct = jArr2
																.getJSONObject(j);
														if (jsonOrderedProduct != null) {
															PushNotificationProduct productObj = new PushNotificationProduct();
															if (jsonOrderedProduct
																	.has("iProductId")) {
																productObj
																		.setId(jsonOrderedProduct
																				.getString("iProductId"));
															}
															if (jsonOrderedProduct
																	.has("vProductName")) {
																productObj
																		.setName(jsonOrderedProduct
																				.getString("vProductName"));
															}
															if (jsonOrderedProduct
																	.has("iQuantity")) {
																productObj
																		.setQuantity(jsonOrderedProduct
																				.getString("iQuantity"));
															}
															if (jsonOrderedProduct
																	.has("eOrderStatus")) {
																productObj
																		.setOrderStatus(jsonOrderedProduct
																				.getString("eOrderStatus"));
															}
															if (jsonOrderedProduct
																	.has("vArea")) {
																productObj
																		.setArea(jsonOrderedProduct
																				.getString("vArea"));
															}
															if (jsonOrderedProduct
																	.has("iAreaId")) {
																productObj
																		.setAreaId(jsonOrderedProduct
																				.getString("iAreaId"));
															}
															if (jsonOrderedProduct
																	.has("vOrderCode")) {
																productObj
																		.setOrderCode(jsonOrderedProduct
																				.getString("vOrderCode"));
															}
															products.add(productObj);
														}
													}
													// Attaching, listing and inserting all happen inside
													// the non-empty-details branch. A notification with
													// no details key, or with an empty details array, is
													// built but never stored.
													notificationObj
															.setProducts(products);
													notifications.add(notificationObj);
													// Notifications are inserted one at a time as they
													// are parsed, so a later failure leaves the earlier
													// ones in the database.
													coffee.getMySQLiteHelper(
															activity)
															.insertNotification(
																	notificationObj);
												}
											}
										}
									}
								}
							}

							// Locations are gathered first and written in a single insertLocations
							// call. An empty array makes no call at all.
							if (jsonObj.has("location_list")) {
								List<Location> listLocations = new ArrayList<Location>();
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("location_list");

								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										JSONObject jsonObject = jArr1
												.getJSONObject(i);
										if (jsonObject != null) {
											Location locationObj = new Location();
											// The location id is read from the plural key
											// iLocationIds, the same key the notification and
											// order sections use.
											if (jsonObject
													.has("iLocationIds")) {
												locationObj
														.setId(jsonObject
																.getString("iLocationIds"));
											}
											if (jsonObject.has("vLocation")) {
												locationObj
														.setLocation(jsonObject
																.getString("vLocation"));
											}
											if (jsonObject.has("vPhoneNo")) {
												locationObj
														.setMobile(jsonObject
																.getString("vPhoneNo"));
											}
											// Postal code and the country, state and city ids are
											// stored as raw strings. No lookup from id to name
											// happens here.
											if (jsonObject.has("iPostalCode")) {
												locationObj
														.setPostalCode(jsonObject
																.getString("iPostalCode"));
											}
											if (jsonObject.has("iCountryId")) {
												locationObj
														.setCountry(jsonObject
																.getString("iCountryId"));
											}
											if (jsonObject.has("iStateId")) {
												locationObj
														.setState(jsonObject
																.getString("iStateId"));
											}
											if (jsonObject.has("iCityId")) {
												locationObj
														.setCity(jsonObject
																.getString("iCityId"));
											}
											if (jsonObject.has("vStreetName")) {
												locationObj
														.setStreetName(jsonObject
																.getString("vStreetName"));
											}
											if (jsonObject.has("iAdminId")) {
												locationObj
														.setAdminId(jsonObject
																.getString("iAdminId"));
											}
											// Coordinates, altitude and distance keep the exact
											// strings sent. No numeric parsing or range check is
											// done.
											if (jsonObject.has("fLongitude")) {
												locationObj
														.setLongitude(jsonObject
																.getString("fLongitude"));
											}
											if (jsonObject.has("fLatitude")) {
												locationObj
														.setLatitude(jsonObject
																.getString("fLatitude"));
											}
											if (jsonObject.has("fAltitude")) {
												locationObj
														.setAltitude(jsonObject
																.getString("fAltitude"));
											}
											if (jsonObject.has("eStatus")) {
												locationObj
														.setStatus(jsonObject
																.getString("eStatus"));
											}
											if (jsonObject.has("distance")) {
												locationObj
														.setDistance(jsonObject
																.getString("distance"));
											}
											// A location is added even when none of its keys are
											// present, which gives a Location with only default
											// values.
											listLocations.add(locationObj);
										}
									}
									// Runs only for a non-empty array, after every entry has been
									// parsed. A failure inside the loop therefore stores none of
									// the locations.
									coffee.getMySQLiteHelper(activity)
											.insertLocations(listLocations);
								}
							}

							// Favorites are inserted one per iteration rather than in a batch, so
							// a failure partway leaves the earlier favorites stored.
							if (jsonObj.has("user_favourite_products")) {
								List<UserFavorite> listFavorites = new ArrayList<UserFavorite>();
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("user_favourite_products");

								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										JSONObject jsonObject = jArr1
												.getJSONObject(i);
										if (jsonObject != null) {
											UserFavorite object = new UserFavorite();
											if (jsonObject
													.has("iFavouriteId")) {
												object.setFavoriteId(jsonObject
														.getString("iFavouriteId"));
											}
											if (jsonObject.has("iUserId")) {
												object.setUserId(jsonObject
														.getString("iUserId"));
											}
											if (jsonObject.has("iProductId")) {
												object.setProductId(jsonObject
														.getString("iProductId"));
											}
											// The selected options are stored as one raw string.
											// They are not split or checked against the option
											// tables here.
											if (jsonObject
													.has("vSelectedOptions")) {
												object.setSelectedOptions(jsonObject
														.getString("vSelectedOptions"));
											}

											listFavorites.add(object);
											coffee.getMySQLiteHelper(activity)
													.insertUserFavorite(object);
										}
									}
								}
							}

							// all_area and area both end in insertAreas. all_area reads the status
							// from area_status, while the area section below reads it from status.
							if (jsonObj.has("all_area")) {
								List<Area> listAreas = new ArrayList<Area>();
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("all_area");

								// An empty all_area array makes no insertAreas call.
								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										JSONObject jsonObject = jArr1
												.getJSONObject(i);
										if (jsonObject != null) {
											Area object = new Area();
											if (jsonObject.has("area_id")) {

												object.setId(jsonObject
														.getString("area_id"));

											}
											if (jsonObject.has("area_name")) {

												object.setName(jsonObject
														.getString("area_name"));

											}

											if (jsonObject.has("area_status")) {

												object.setStatus(jsonObject
														.getString("area_status"));

											}

											if (jsonObject.has("area_image")) {

												object.setImageURL(jsonObject
														.getString("area_image"));

											}

											// Areas from this section carry only id, name, status
											// and image. Pickup times, categories and options come
											// only from the area section below.
											listAreas.add(object);
										}
									}
									coffee.getMySQLiteHelper(activity)
											.insertAreas(listAreas);
								}
							}

							// Most of the catalog is built here. For each area it stores pickup
							// times, collects shift types, then stores categories with their
							// products and product options, and finally the area's options.
							if (jsonObj.has("area")) {
								List<Area> listAreas = new ArrayList<Area>();
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("area");

								// An empty area array stores nothing from this section, neither
								// pickup times nor categories.
								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										JSONObject jsonObject = jArr1
												.getJSONObject(i);
										if (jsonObject != null) {
											// One Area per entry. It gathers pickup times here and
											// is added to listAreas only in the options branch
											// further down.
											Area object = new Area();
											if (jsonObject.has("area_id")) {
												object.setId(jsonObject
														.getString("area_id"));
											}
											if (jsonObject.has("area_name")) {
												object.setName(jsonObject
														.getString("area_name"));
											}
											if (jsonObject.has("status")) {
												object.setStatus(jsonObject
														.getString("status"));
											}
											if (jsonObject.has("area_image")) {
												object.setImageURL(jsonObject
														.getString("area_image"));
											}
											if (jsonObject
													.has("pickup_time")) {
												JSONArray jArr2 = jsonObject
														.getJSONArray("pickup_time");

												// Used both for the batch insert and on the area
												// object. An empty pickup_time array leaves the area
												// with no pickup-time list and inserts nothing.
												List<PickUpTime> listPickUpTime = new ArrayList<PickUpTime>();
												if (jArr2 != null
														&& jArr2.length() > 0) {

													for (int j = 0; j < jArr2
															.length(); j++) {
														JSONObject jsonObj1 = jArr2
																.getJSONObject(j);
														if (jsonObj1 != null) {
															PickUpTime pickUpTimeObj = new PickUpTime();

															if (jsonObj1
																	.has("iDaysAhead")) {
																pickUpTimeObj
																		.setiDaysAhead(jsonObj1
																				.getString("iDaysAhead"));
															}

															if (jsonObj1
																	.has("iDelay")) {
																pickUpTimeObj
																		.setDelay(jsonObj1
																				.getString("iDelay"));
															}

															if (jsonObj1
																	.has("iPickupTimingsId")) {
																pickUpTimeObj
																		.setPickupTimingsId(jsonObj1
																				.getString("iPickupTimingsId"));
															}

															if (jsonObj1
																	.has("iPickUpTimeId")) {
																pickUpTimeObj
																		.setPickUpTimeId(jsonObj1
																				.getString("iPickUpTimeId"));
															}

															// Opening, closing and slot times are stored as the
															// strings sent. No time parsing or ordering check is
															// done here.
															if (jsonObj1
																	.has("tOpeningTime")) {
																pickUpTimeObj
																		.setOpeningTime(jsonObj1
																				.getString("tOpeningTime"));
															}

															if (jsonObj1
																	.has("tCloseTime")) {
																pickUpTimeObj
																		.setCloseTime(jsonObj1
																				.getString("tCloseTime"));
															}

															if (jsonObj1
																	.has("tSlot")) {
																pickUpTimeObj
																		.setSlot(jsonObj1
																				.getString("tSlot"));
															}

															if (jsonObj1
																	.has("iMaxOrder")) {
																pickUpTimeObj
																		.setMaxOrder(jsonObj1
																				.getString("iMaxOrder"));
															}

															// days is kept as one raw string and is not split
															// into individual days here.
															if (jsonObj1
																	.has("days")) {
																pickUpTimeObj
																		.setDays(jsonObj1
																				.getString("days"));
															}

															// Only slots the server reports as full are kept as
															// unavailable. The check is the comparison a few
															// lines below.
															if (jsonObj1
																	.has("not_available_slots")) {
																JSONArray jArr3 = jsonObj1
																		.getJSONArray("not_available_slots");
																if (jArr3 != null
																		&& jArr3.length() > 0) {
																	List<TimeSlot> lisNATimeSlots = new ArrayList<TimeSlot>();
																	for (int k = 0; k < jArr3
																			.length(); k++) {
																		JSONObject jsonTimeSlot = jArr3
																				.getJSONObject(k);
																		// Entries without placed_order are skipped before
																		// any comparison.
																		if (jsonTimeSlot != null && jsonTimeSlot.has("placed_order")) {
																			// A slot counts as unavailable only when its
																			// placed_order text equals this pickup time's
																			// iMaxOrder. With iMaxOrder "5", a slot with "5" is
																			// kept and one with "3" is dropped. The match is on
																			// text, so "05" does not equal "5". iMaxOrder is
																			// read with getString, so unavailable slots under a
																			// pickup time lacking iMaxOrder abort the sync.
																			if (jsonObj1.getString("iMaxOrder")
																					.equalsIgnoreCase(
																							jsonTimeSlot.getString("placed_order"))) {
																				// A TimeSlot is built only for matching entries, so
																				// every stored slot's placed_order equals iMaxOrder.
																				TimeSlot timeSlotObj = new TimeSlot();
																				if (jsonTimeSlot
																						.has("dDate")) {
																					timeSlotObj
																							.setDate(jsonTimeSlot
																									.getString("dDate"));
																				}

																				if (jsonTimeSlot
																						.has("org_date")) {
																					timeSlotObj
																							.setOrgDate(jsonTimeSlot
																									.getString("org_date"));
																				}

																				if (jsonTimeSlot
																						.has("tStartTime")) {
																					timeSlotObj
																							.setStartTime(jsonTimeSlot
																									.getString("tStartTime"));
																				}

																				if (jsonTimeSlot
																						.has("tEndTime")) {
																					timeSlotObj
																							.setEndTime(jsonTimeSlot
																									.getString("tEndTime"));
																				}

																				if (jsonTimeSlot
																						.has("placed_order")) {
																					timeSlotObj
																							.setPlaceOrder(jsonTimeSlot
																									.getString("placed_order"));
																				}

																				if (jsonTimeSlot
																						.has("order_number")) {
																					timeSlotObj
																							.setOrderNumber(jsonTimeSlot
																									.getString("order_number"));
																				}

																				lisNATimeSlots
																						.add(timeSlotObj);
																			}
																		}
																	}
																	// Set whenever the array was non-empty, even if
																	// every slot was filtered out. In that case the
																	// pickup time gets an empty list rather than none.
																	pickUpTimeObj
																			.setNotAvailableTimeSlots(lisNATimeSlots);
																}
															}

															listPickUpTime
																	.add(pickUpTimeObj);
														}
													}

													// Pickup times are inserted per area in one batch,
													// before the area is stored at the end of this
													// section.
													coffee.getMySQLiteHelper(
															activity)
															.insertPickUpTimes(
																	listPickUpTime);
													// Attached after the insert. The area and the insert
													// share the same list instance.
													object.setPickUpTimes(listPickUpTime);
												}

											}
											
											//Parsing shift JSON Object and adding the shift type into categoryShiftType List
											List<CategoryShiftType> categoryShiftTypeList = new ArrayList<CategoryShiftType>();
											// Shift types are parsed whether or not the area has
											// categories, and the list starts empty for each area.
											if (jsonObject.has("shift_time")){
												JSONArray jsonArrayShiftTime = jsonObject.optJSONArray("shift_time");
												if (jsonArrayShiftTime!=null && jsonArrayShiftTime.length()>0){
													for (int i1 = 0; i1 < jsonArrayShiftTime.length(); i1++) {
														CategoryShiftType categoryShiftTypeObj = new CategoryShiftType();
														JSONObject jsonCategoryShiftObj = jsonArrayShiftTime
																.getJSONObject(i1);
														if (jsonCategoryShiftObj != null) {
															// optString yields "" for a missing shift,
															// shift_open or shift_close instead of throwing.
															categoryShiftTypeObj.setShiftType(jsonCategoryShiftObj.optString("shift"));
															categoryShiftTypeObj.setShiftOpen(jsonCategoryShiftObj.optString("shift_open"));
															categoryShiftTypeObj.setShiftClose(jsonCategoryShiftObj.optString("shift_close"));
															categoryShiftTypeList.add(categoryShiftTypeObj);
														}
													}
												}

											}
											//if Category array found
											if (jsonObject.has("categories")) {
												JSONArray jArr2 = jsonObject
														.getJSONArray("categories");
												if (jArr2 != null
														&& jArr2.length() > 0) {
													// One list per area. It is written with the area's
													// id once all of that area's categories and products
													// are parsed.
													List<Category> listCategories = new ArrayList<Category>();
													for (int j = 0; j < jArr2
															.length(); j++) {
														// Reset for each category but filled from the area
														// object jsonObject, not the category. Every
														// category and product of one area therefore gets
														// the same three flags.
														String isBreakfastCategory = "";
														String isLunchCategory = "";
														String isTakeAwayCategory = ""; 
														
														JSONObject jsonObj1 = jArr2
																.getJSONObject(j);

														if (jArr2 != null) 
														{
															Category categoryObj = new Category();
															if (jsonObj1
																	.has("category_id")) {
																categoryObj
																		.setId(jsonObj1
																				.getString("category_id"));
															}
															if (jsonObj1
																	.has("category_name")) {
																categoryObj
																		.setName(jsonObj1
																				.getString("category_name"));
															}
															if (jsonObj1
																	.has("category_image_url")) {
																categoryObj
																		.setImageURL(jsonObj1
																				.getString("category_image_url"));
															}
															// product_counts is the server's count, stored as
															// text. It is not recomputed from the products array
															// below.
															if (jsonObj1
																	.has("product_counts")) {
																categoryObj
																		.setProductCount(jsonObj1
																				.getString("product_counts"));
															}
															if (jsonObj1
																	.has("iSeqNo")) {
																categoryObj.setSeqNo(jsonObj1
																		.getString("iSeqNo"));
															}
															// is_breakfast, is_lunch and is_takeaway are read
															// from the area. They are set on the category and
															// kept in the locals for each product below.
															if (jsonObject
																	.has("is_breakfast")) {
																isBreakfastCategory = ""
																		+ jsonObject
																				.getString("is_breakfast");
																categoryObj.setIsBreakfast(""
																		+ jsonObject
																				.getString("is_breakfast"));
															}
															if (jsonObject.has("is_lunch")) {
																isLunchCategory = "" + jsonObject.getString("is_lunch");
																categoryObj.setIsLunch(""+jsonObject.getString("is_lunch"));
															}
															if (jsonObject.has("is_takeaway")) {
																isTakeAwayCategory = "" + jsonObject.getString("is_takeaway");
																categoryObj.setIsTakeAway(""+jsonObject.getString("is_takeaway"));
															}
															// The same list instance is shared by every category
															// and product of this area. A change made to it
															// through one object shows in all the others.
															categoryObj.setCategoryShiftTypes(categoryShiftTypeList);
															// The category is added before its products are
															// read. Because insertCategory runs only after the
															// loop, the image replacement below still reaches
															// the stored category.
															listCategories
																	.add(categoryObj);
															if (jsonObj1
																	.has("products")) {

																JSONArray jArr3 = jsonObj1
																		.getJSONArray("products");

																if (jArr3 != null
																		&& jArr3.length() > 0) {
																	// One product list per category, inserted in a
																	// single call after all that category's products are
																	// parsed.
																	List<Product> listProducts = new ArrayList<Product>();
																	for (int k = 0; k < jArr3.length(); k++) {
																		JSONObject jsonProductObj = jArr3.getJSONObject(k);
																		if (jsonProductObj != null) {
																			Product productObj = new Product();
																			if (jsonProductObj.has("iProductId")) {
																				productObj.setId(jsonProductObj.getString("iProductId"));
																			}
																			// iCategoryId and iAreaId come from the product's
																			// own JSON, so they are not forced to match the
																			// category and area it is nested under.
																			if (jsonProductObj.has("iCategoryId")) {
																				productObj.setCategoryId(jsonProductObj.getString("iCategoryId"));
																			}
																			if (jsonProductObj.has("iAreaId")) {
																				productObj.setAreaId(jsonProductObj.getString("iAreaId"));
																			}
																			if (jsonProductObj.has("vProductName")) {
																				productObj.setName(jsonProductObj.getString("vProductName"));
																			}
																			if (jsonProductObj.has("vImageURL")) {
																				productObj.setImageURL(jsonProductObj.getString("vImageURL"));
																			}
																			// Setting thumbnail image to category object
																			if (!productObj.getImageURL().equalsIgnoreCase("")) {
																				categoryObj.setImageURL(productObj.getImageURL());
																			}
																			if (jsonProductObj.has("tDescription")) {
																				// The description is trimmed of surrounding
																				// whitespace. The other product strings are stored
																				// untouched.
																				productObj.setDescription(jsonProductObj.getString("tDescription").trim());
																			}
																			// Base price, company price, discount, company-wise
																			// price and user price are separate raw strings. No
																			// price is computed or chosen in this parser.
																			if (jsonProductObj.has("fBasePrice")) {
																				productObj.setPrice(jsonProductObj.getString("fBasePrice"));
																			}
																			if (jsonProductObj.has("fNewCompany")) {
																				productObj.setNewCompanyPrice(jsonProductObj.getString("fNewCompany"));
																			}
																			// Expiry and delivery arrive as separate date and
																			// time fields, plus the preformatted delivery_time
																			// and expire_date strings. All are stored
																			// separately.
																			if (jsonProductObj.has("dtExpiryDate")) {
																				productObj.setExpireDateOnly(jsonProductObj.getString("dtExpiryDate"));
																			}
																			if (jsonProductObj.has("eTag")) {
																				productObj.setProductTag(jsonProductObj.getString("eTag"));
																			}
																			if (jsonProductObj.has("eProductBranding")) {
																				productObj.setIsBranded(jsonProductObj.getString("eProductBranding"));
																			}
																			if (jsonProductObj.has("fDiscount")) {
																				productObj.setDiscount(jsonProductObj.getString("fDiscount"));
																			}
																			if (jsonProductObj.has("fFatIndex")) {
																				productObj.setFatIndex(jsonProductObj.getString("fFatIndex"));
																			}
																			if (jsonProductObj.has("bIsFeatured")) {
																				productObj.setIsFeatured(jsonProductObj.getString("bIsFeatured"));
																			}
																			if (jsonProductObj.has("eProductLabeling")) {
																				productObj.setProductLable(jsonProductObj.getString("eProductLabeling"));
																			}
																			if (jsonProductObj.has("eStatus")) {
																				productObj.setStatus(jsonProductObj.getString("eStatus"));
																			}
																			if (jsonProductObj.has("dtDeliveryDate")) {
																				productObj.setDeliveryDate(jsonProductObj.getString("dtDeliveryDate"));
																			}
																			// Stock, frozen stock and the per-day limits are
																			// stored as text, with no check of one against
																			// another.
																			if (jsonProductObj.has("iStock")) {
																				productObj.setStock(jsonProductObj.getString("iStock"));
																			}
																			if (jsonProductObj.has("dtProductModifiedDate")) {
																				productObj.setProductModifiedDate(jsonProductObj.getString("dtProductModifiedDate"));
																			}
																			if (jsonProductObj.has("iFreezStock")) {
																				productObj.setFreezeStock(jsonProductObj.getString("iFreezStock"));
																			}
																			if (jsonProductObj.has("dtExpiryTime")) {
																				productObj.setExpireTimeOnly(jsonProductObj.getString("dtExpiryTime"));
																			}
																			if (jsonProductObj.has("dtDeliveryTime")) {
																				productObj.setDeliveryTime(jsonProductObj.getString("dtDeliveryTime"));
																			}
																			if (jsonProductObj.has("iProductLocationId")) {
																				productObj.setProductLocationId(jsonProductObj.getString("iProductLocationId"));
																			}
																			if (jsonProductObj.has("iSeqNo")) {
																				productObj.setSeqNo(jsonProductObj.getString("iSeqNo"));
																			}
																			if (jsonProductObj.has("eShowProduct")) {
																				productObj.setShowProduct(jsonProductObj.getString("eShowProduct"));
																			}
																			if (jsonProductObj.has("is_deliverable")) {
																				// These three flags become booleans: only "Yes", in
																				// any letter case, gives true. So "yes" counts,
																				// while "1" or "true" gives false.
																				productObj.setDeliverable(jsonProductObj.getString("is_deliverable").equalsIgnoreCase("Yes"));
																			}
																			if (jsonProductObj.has("is_fav")) {
																				productObj.setFavorite(jsonProductObj.getString("is_fav").equalsIgnoreCase("Yes"));
																			}
																			if (jsonProductObj.has("iFavouriteId")) {
																				productObj.setFavoriteId(jsonProductObj.getString("iFavouriteId"));
																			}
																			if (jsonProductObj.has("vSelectedOptions")) {
																				productObj.setSelectedOptions(jsonProductObj.getString("vSelectedOptions"));
																			}
																			if (jsonProductObj.has("delivery_time")) {
																				productObj.setDeliveryDateString(jsonProductObj.getString("delivery_time"));
																			}
																			if (jsonProductObj.has("expire_date")) {
																				productObj.setExpireDateString(jsonProductObj.getString("expire_date"));
																			}
																			if (jsonProductObj.has("is_expired")) {
																				productObj.setExpired(jsonProductObj.getString("is_expired").equalsIgnoreCase("Yes"));
																			}
																			if (jsonProductObj.has("company_wise_price")) {
																				productObj.setCompanyWisePrice(jsonProductObj.getString("company_wise_price"));
																			}
																			// fAreaVat and vat_on_product go to separate fields.
																			// No VAT is applied to any price here.
																			if (jsonProductObj.has("fAreaVat")) {
																				productObj.setVatOnArea(jsonProductObj.getString("fAreaVat"));
																			}
																			if (jsonProductObj.has("vat_on_product")) {
																				productObj.setVatPercentage(jsonProductObj.getString("vat_on_product"));
																			}
																			if (jsonProductObj.has("iMaxProductsPerDay")) {
																				productObj.setMaxProductsPerDay(jsonProductObj.getString("iMaxProductsPerDay"));
																			}
																			if (jsonProductObj.has("freezed_products_per_day")) {
																				productObj.setFreezedProductsPerDay(jsonProductObj.getString("freezed_products_per_day"));
																			}
																			if (jsonProductObj.has("user_price")) {
																				productObj.setUserPrice(jsonProductObj.getString("user_price"));
																			}
																			
																			// Names come from the category and the area parsed
																			// earlier from the same area object. The area's name
																			// is set only if area_name appeared.
																			productObj.setCategoryName(categoryObj.getName());
																			productObj.setAreaName(object.getName());
																			
																			// The three area-level flags captured above are
																			// copied onto each product. They are "" when the
																			// area lacked the key.
																			productObj.setIsBreakfastCategoryType(isBreakfastCategory);
																			productObj.setIsLunchCategoryType(isLunchCategory);
																			productObj.setIsTakeAwayCategoryType(isTakeAwayCategory);
																			
																			//Adding shift category to product
																			productObj.setProductCategoryShifts(categoryShiftTypeList);

																			productObj.setDepartmentPaymentAllowed(jsonProductObj.optString("is_company_payment"));
																			productObj.setCreditCardPaymentAllowed(jsonProductObj.optString("is_card_payment"));
																			productObj.setDepartmentPaymentAllowed(jsonProductObj.optString("user_product_payment_eDepartmentPaymentAllow"));
																			productObj.setCreditCardPaymentAllowed(jsonProductObj.optString("user_product_payment_eCreditCard"));
																			

																			// Product options are inserted straight into the
																			// database one by one and are not attached to the
																			// Product object. They are linked only through the
																			// ids they carry.
																			if (jsonProductObj.has("product_options")) {
																				JSONArray jArr4 = jsonProductObj.getJSONArray("product_options");

																				if (jArr4 != null && jArr4.length() > 0) {
																					for (int l = 0; l < jArr4.length(); l++) {
																						JSONObject jsonProductOptionObj = jArr4.getJSONObject(l);
																						if (jsonProductOptionObj != null) {
																							ProductOptionDB productOptionDBObj = new ProductOptionDB();
																							// Each option field is copied only when present.
																							// Missing keys leave the ProductOptionDB defaults in
																							// place.
																							if (jsonProductOptionObj.has("iProductOptionId")) {
																								productOptionDBObj.setProductOptionId(jsonProductOptionObj.getString("iProductOptionId"));
																							}
																							if (jsonProductOptionObj.has("iAreaId")) {
																								productOptionDBObj.setAreaId(jsonProductOptionObj.getString("iAreaId"));
																							}
																							if (jsonProductOptionObj.has("iOptionId")) {
																								productOptionDBObj.setOptionId(jsonProductOptionObj.getString("iOptionId"));
																							}
																							if (jsonProductOptionObj.has("vName")) {
																								productOptionDBObj.setName(jsonProductOptionObj.getString("vName"));
																							}
																							if (jsonProductOptionObj.has("iProductId")) {
																								productOptionDBObj.setProductId(jsonProductOptionObj.getString("iProductId"));
																							}
																							if (jsonProductOptionObj.has("eStatus")) {
																								productOptionDBObj.setStatus(jsonProductOptionObj.getString("eStatus"));
																							}
																							if (jsonProductOptionObj.has("dtProductoptionsModifiedDate")) {
																								productOptionDBObj.setModifiedDate(jsonProductOptionObj.getString("dtProductoptionsModifiedDate"));
																							}
																							if (jsonProductOptionObj.has("vOptionName")) {
																								productOptionDBObj.setOptionName(jsonProductOptionObj.getString("vOptionName"));
																							}
																							coffee.getMySQLiteHelper(activity).insertProductOptionDB(productOptionDBObj);
																						}
																					}
																				}
																			}
																			// A product joins the list only after its options
																			// are stored. A failure in any option aborts before
																			// insertProducts, so no product of that category is
																			// stored.
																			listProducts.add(productObj);
																		}

																	}
																	// Add list of products in DB
																	coffee.getMySQLiteHelper(
																			activity)
																			.insertProducts(
																					listProducts);
																}
															}

														}
													}
													// Adding categories list to local database
													coffee.getMySQLiteHelper(activity).insertCategory(listCategories, object.getId());
												}
											}

											// Area-level options are parsed after the categories.
											// Each is inserted as soon as it is read, not in a
											// batch.
											if (jsonObject.has("options")) {
												JSONArray jArr2 = jsonObject
														.getJSONArray("options");

												if (jArr2 != null
														&& jArr2.length() > 0) {
													List<OptionDB> listOptionDB = new ArrayList<OptionDB>();
													for (int l = 0; l < jArr2
															.length(); l++) {
														JSONObject jsonProductOptionObj = jArr2
																.getJSONObject(l);
														if (jsonProductOptionObj != null) {
															OptionDB productOptionDBObj = new OptionDB();
															if (jsonProductOptionObj
																	.has("iOptionId")) {
																productOptionDBObj
																		.setId(jsonProductOptionObj
																				.getString("iOptionId"));
															}
															if (jsonProductOptionObj
																	.has("vOptionName")) {
																productOptionDBObj
																		.setName(jsonProductOptionObj
																				.getString("vOptionName"));
															}
															// fPrice and vStock stay as text. An option without
															// a price key keeps the OptionDB default.
															if (jsonProductOptionObj
																	.has("fPrice")) {
																productOptionDBObj
																		.setPrice(jsonProductOptionObj
																				.getString("fPrice"));
															}
															if (jsonProductOptionObj
																	.has("iCategoryId")) {
																productOptionDBObj
																		.setCategoryId(jsonProductOptionObj
																				.getString("iCategoryId"));
															}
															if (jsonProductOptionObj
																	.has("iAreaId")) {
																productOptionDBObj
																		.setAreaId(jsonProductOptionObj
																				.getString("iAreaId"));
															}
															if (jsonProductOptionObj
																	.has("vImageURL")) {
																productOptionDBObj
																		.setImgURL(jsonProductOptionObj
																				.getString("vImageURL"));
															}
															if (jsonProductOptionObj
																	.has("vStock")) {
																productOptionDBObj
																		.setStock(jsonProductOptionObj
																				.getString("vStock"));
															}
															if (jsonProductOptionObj
																	.has("eStatus")) {
																productOptionDBObj
																		.setStatus(jsonProductOptionObj
																				.getString("eStatus"));
															}
															if (jsonProductOptionObj
																	.has("dtOptionsModifiedDate")) {
																productOptionDBObj
																		.setModifiedDate(jsonProductOptionObj
																				.getString("dtOptionsModifiedDate"));
															}
															if (jsonProductOptionObj
																	.has("vProductNumber")) {
																productOptionDBObj
																		.setProductNumber(jsonProductOptionObj
																				.getString("vProductNumber"));
															}
															listOptionDB.add(productOptionDBObj);
															coffee.getMySQLiteHelper(activity).insertOptionDB(productOptionDBObj);
														}

													}

													// An area enters listAreas only inside this branch,
													// so only areas with a non-empty options array reach
													// insertAreas. Their pickup times, categories and
													// products were stored above either way.
													listAreas.add(object);
												}
											}

										}
									}

									// Add list of areas to DB

									coffee.getMySQLiteHelper(activity)
											.insertAreas(listAreas);
								}
							}
						}

							// From here on the code is outside the success == 1 block, so these
							// sections are parsed whatever value success held.
							if (jsonObj.has("subscriptions")) {
								List<Subscription> listSubscriptions = new ArrayList<Subscription>();
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("subscriptions");

								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										JSONObject jsonSubscription = jArr1
												.getJSONObject(i);
										if (jsonSubscription != null) {
											// Each subscription field is copied only when present,
											// as raw text with no URL decoding.
											Subscription subscriptionObj = new Subscription();
											if (jsonSubscription
													.has("iSubscriptionId")) {
												subscriptionObj
														.setId(jsonSubscription
																.getString("iSubscriptionId"));
											}
											if (jsonSubscription
													.has("vName")) {
												subscriptionObj
														.setName(jsonSubscription
																.getString("vName"));
											}
											if (jsonSubscription
													.has("iPrice")) {
												subscriptionObj
														.setPrice(jsonSubscription
																.getString("iPrice"));
											}
											if (jsonSubscription
													.has("tContent")) {
												subscriptionObj
														.setContent(jsonSubscription
																.getString("tContent"));
											}
											if (jsonSubscription
													.has("iBanDays")) {
												subscriptionObj
														.setBanDays(jsonSubscription
																.getString("iBanDays"));
											}
											if (jsonSubscription
													.has("eStatus")) {
												subscriptionObj
														.setStatus(jsonSubscription
																.getString("eStatus"));
											}
											if (jsonSubscription
													.has("iMonth")) {
												subscriptionObj
														.setMonth(jsonSubscription
																.getString("iMonth"));
											}
											if (jsonSubscription
													.has("dtSubscriptionsModifiedDate")) {
												subscriptionObj
														.setSubscriptionsModifiedDate(jsonSubscription
																.getString("dtSubscriptionsModifiedDate"));
											}
											if (jsonSubscription
													.has("iLocationId")) {
												subscriptionObj
														.setLocationId(jsonSubscription
																.getString("iLocationId"));
											}
											if (jsonSubscription
													.has("vSubscription")) {
												subscriptionObj
														.setSubscription(jsonSubscription
																.getString("vSubscription"));
											}
											if (jsonSubscription
													.has("user_subscribed_status")) {
												subscriptionObj
														.setUserSubscribedStatus(jsonSubscription
																.getString("user_subscribed_status"));
											}
											// user_subscribed_status and user_subscribed_status1
											// are separate keys kept in separate fields. Neither
											// is derived from the other.
											if (jsonSubscription
													.has("user_subscribed_status1")) {
												subscriptionObj
														.setUserSubscribedStatus1(jsonSubscription
																.getString("user_subscribed_status1"));
											}
											if (jsonSubscription
													.has("start_date")) {
												subscriptionObj
														.setStartDate(jsonSubscription
																.getString("start_date"));
											}
											if (jsonSubscription
													.has("end_date")) {
												subscriptionObj
														.setEndDate(jsonSubscription
																.getString("end_date"));
											}

											listSubscriptions
													.add(subscriptionObj);
										}
									}

									// Inserted as one batch, and only when the array is non-empty.
									coffee.getMySQLiteHelper(activity)
											.insertSubscriptions(
													listSubscriptions);
								}
							}

							// Documents carry only an id, a title and the content.
							if (jsonObj.has("document")) {
								List<Document> listDocuments = new ArrayList<Document>();
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("document");

								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										JSONObject jsonDocument = jArr1
												.getJSONObject(i);
										if (jsonDocument != null) {
											Document docObj = new Document();
											if (jsonDocument
													.has("document_id")) {
												docObj.setId(jsonDocument
														.getString("document_id"));
											}
											if (jsonDocument.has("title")) {
												docObj.setTitle(jsonDocument
														.getString("title"));
											}
											if (jsonDocument.has("content")) {
												docObj.setContent(jsonDocument
														.getString("content"));
											}

											listDocuments.add(docObj);
										}
									}

									// Runs only for a non-empty array. An empty document list
									// makes no insertDocs call.
									coffee.getMySQLiteHelper(activity)
											.insertDocs(listDocuments);
								}
							}

							// This try covers only the payment section. Any failure in it is
							// printed and swallowed, and parsing goes on to the orders. Failures
							// in other sections end the whole sync.
							try {
								if (jsonObj.has("payment_methods")) {
									List<PaymentMethod> listPaymentMethod = new ArrayList<PaymentMethod>();
									JSONArray jArr1 = (JSONArray) jsonObj
											.getJSONArray("payment_methods");

									if (jArr1 != null && jArr1.length() > 0) {

										for (int i = 0; i < jArr1.length(); i++) {
											JSONObject jsonPaymentMethod = jArr1
													.getJSONObject(i);
											if (jsonPaymentMethod != null) {
												PaymentMethod pmObj = new PaymentMethod();
												if (jsonPaymentMethod
														.has("payment_id")) {
													pmObj.setId(jsonPaymentMethod
															.getString("payment_id"));
												}
												if (jsonPaymentMethod
														.has("title")) {
													pmObj.setTitle(jsonPaymentMethod
															.getString("title"));
												}
												// A title equal to "Pay With Salary", ignoring case,
												// is replaced with the localized R.string.lontraek
												// text before storing. Later title checks see the
												// replacement.
												if (pmObj.getTitle() != null && pmObj.getTitle().equalsIgnoreCase("Pay With Salary")) {
													pmObj.setTitle(activity.getString(R.string.lontraek));
												}
												// When there is no secret object, both fields are
												// set to "". When secret is present but lacks a key,
												// that field is left unset. A secret value that is
												// not a JSON object throws and ends this payment
												// section.
												if (jsonPaymentMethod
														.has("secret")) {
													JSONObject jsonObjSectate = jsonPaymentMethod
															.getJSONObject("secret");
													if (jsonObjSectate != null) {
														if (jsonObjSectate
																.has("vMerchantId")) {
															pmObj.setMerchantId(jsonObjSectate
																	.getString("vMerchantId"));
														}
														if (jsonObjSectate
																.has("vSecretKey")) {
															pmObj.setSecretKey(jsonObjSectate
																	.getString("vSecretKey"));
														}
													}
												} else {
													pmObj.setMerchantId("");
													pmObj.setSecretKey("");
												}
												
												// optJSONObject returns null when user_info is
												// missing or not an object, so that case is skipped
												// without throwing. optString gives "" for a missing
												// flag.
												if (jsonPaymentMethod.has("user_info")) {
													JSONObject jsonUserInfo = jsonPaymentMethod.optJSONObject("user_info");
													if (jsonUserInfo != null) {
														coffee.setUserDepartmentPaymentMethodAllowed(""+jsonUserInfo.optString("is_company_payment"));
														coffee.setUserCreditCardPaymentMethodAllowed(""+jsonUserInfo.optString("is_card_payment"));
														
														if (activity != null) {
															// The stored profile is read back only when activity
															// is non-null, and changed only if LocalStorage
															// returns one.
															Profile profileObj = LocalStorage.getInstance(activity).getUserInfo();
															if (profileObj != null) {
																profileObj.setDepartmentPaymentAllowed(""+jsonUserInfo.optString("is_company_payment"));
																profileObj.setCreditCardPaymentAllowed(""+jsonUserInfo.optString("is_card_payment"));
															}
														}
													}
												}
												
												

												// Methods without an id, or with an empty one, are
												// dropped: they are neither listed nor inserted.
												// Each kept method is inserted immediately.
												if (!TextUtils.isEmpty(pmObj
														.getId())) {

													listPaymentMethod
															.add(pmObj);
													coffee.getMySQLiteHelper(
															activity)
															.insertPaymentMethod(
																	pmObj);
												}
											}

										}
										
										// After all methods are read, both payment flags are
										// recomputed from the list alone, replacing what user_info
										// set. Both start at "No". A method titled "ePay" sets
										// card payment to "Yes", and one titled "Company Payment"
										// sets department payment to "Yes". With [ePay, Pay With
										// Salary] the result is card "Yes", department "No".
										if (activity != null) {
											
											if (listPaymentMethod!=null) {
												// If getUserInfo returns null, the profile setters
												// below throw after coffee's flags are already "No".
												// The catch then swallows the error and the flags
												// stay "No".
												Profile profileObj = LocalStorage.getInstance(activity).getUserInfo();
												
												//initialise payment methods at false
												coffee.setUserCreditCardPaymentMethodAllowed("No");
												coffee.setUserDepartmentPaymentMethodAllowed("No");
												profileObj.setCreditCardPaymentAllowed("No");
												profileObj.setDepartmentPaymentAllowed("No");
												
												for (int i = 0; i < listPaymentMethod.size(); i++) {
													PaymentMethod paymentMethodObj = listPaymentMethod.get(i);
													if (paymentMethodObj.getTitle() != null) {
														// Titles must match in full, ignoring case, so "ePay
														// Card" counts as neither method.
														if (paymentMethodObj.getTitle().equalsIgnoreCase("ePay")) {
															coffee.setUserCreditCardPaymentMethodAllowed("Yes");
															profileObj.setCreditCardPaymentAllowed("Yes");
														} else if (paymentMethodObj.getTitle().equalsIgnoreCase("Company Payment")) {
															coffee.setUserDepartmentPaymentMethodAllowed("Yes");
															profileObj.setDepartmentPaymentAllowed("Yes");
														}
													}
												}
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Each order is inserted as soon as it and its children are parsed.
							// The order's eType decides which child array is read.
							if (jsonObj.has("order")) {
								List<OrderHistory> listOrders = new ArrayList<OrderHistory>();
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("order");

								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										JSONObject jsonOrderedObj = jArr1
												.getJSONObject(i);
										if (jsonOrderedObj != null) {
											OrderHistory orderObj = new OrderHistory();
											if (jsonOrderedObj
													.has("iOrderId")) {
												orderObj.setOrderId(jsonOrderedObj
														.getString("iOrderId"));
											}
											if (jsonOrderedObj.has("iUserId")) {
												orderObj.setUserId(jsonOrderedObj
														.getString("iUserId"));
											}
											if (jsonOrderedObj
													.has("iLocationIds")) {
												orderObj.setLocationId(jsonOrderedObj
														.getString("iLocationIds"));
											}
											// dOrderedDate goes to setOrderDate2 and ordered_date
											// to setOrderDate. The two dates are kept in separate
											// fields.
											if (jsonOrderedObj
													.has("dOrderedDate")) {
												orderObj.setOrderDate2(jsonOrderedObj
														.getString("dOrderedDate"));
											}
											// Total, VAT and fee are stored as sent. Totals are
											// not recomputed from the ordered products.
											if (jsonOrderedObj
													.has("fTotalAmount")) {
												orderObj.setTotalAmount(jsonOrderedObj
														.getString("fTotalAmount"));
											}
											if (jsonOrderedObj
													.has("fTotalVat")) {
												orderObj.setTotalVat(jsonOrderedObj
														.getString("fTotalVat"));
											}
											if (jsonOrderedObj
													.has("vComment")) {
												orderObj.setComment(jsonOrderedObj
														.getString("vComment"));
											}
											if (jsonOrderedObj
													.has("iCustomerMeetingFlag")) {
												orderObj.setCustomerMeetingFalg(jsonOrderedObj
														.getString("iCustomerMeetingFlag"));
											}
											if (jsonOrderedObj
													.has("vPaymentMethod")) {
												orderObj.setPaymentMethod(jsonOrderedObj
														.getString("vPaymentMethod"));
											}
											if (jsonOrderedObj
													.has("vTransactionID")) {
												orderObj.setTransactionId(jsonOrderedObj
														.getString("vTransactionID"));
											}
											if (jsonOrderedObj
													.has("iAreaId")) {
												orderObj.setAreaId(jsonOrderedObj
														.getString("iAreaId"));
											}
											if (jsonOrderedObj.has("vArea")) {
												orderObj.setArea(jsonOrderedObj
														.getString("vArea"));
											}
											if (jsonOrderedObj
													.has("vLocation")) {
												orderObj.setLocation(jsonOrderedObj
														.getString("vLocation"));
											}
											if (jsonOrderedObj
													.has("vGatewayOrderCode")) {
												orderObj.setGatewayOrderCode(jsonOrderedObj
														.getString("vGatewayOrderCode"));
											}
											if (jsonOrderedObj.has("eType")) {
												orderObj.setType(jsonOrderedObj
														.getString("eType"));
											}
											if (jsonOrderedObj
													.has("vSubscriptionId")) {
												orderObj.setSubscriptionId(jsonOrderedObj
														.getString("vSubscriptionId"));
											}
											if (jsonOrderedObj
													.has("vOrderCode")) {
												orderObj.setOrderCode(jsonOrderedObj
														.getString("vOrderCode"));
											}
											if (jsonOrderedObj.has("vFee")) {
												orderObj.setFee(jsonOrderedObj
														.getString("vFee"));
											}
											if (jsonOrderedObj
													.has("dtOrderModifiedDate")) {
												orderObj.setOrderModifiedDate(jsonOrderedObj
														.getString("dtOrderModifiedDate"));
											}
											if (jsonOrderedObj
													.has("ordered_date")) {
												orderObj.setOrderDate(jsonOrderedObj
														.getString("ordered_date"));
											}
											// These fields use optString, so a missing key stores
											// "" rather than leaving the field at its default.
											orderObj.setRoomName(jsonOrderedObj
													.optString("room_name"));
											orderObj.setNoOfAttendie(jsonOrderedObj
													.optString("iNoOfAttendee"));
											orderObj.setSeatingType(jsonOrderedObj
													.optString("eSeating"));
											orderObj.setStartTime(jsonOrderedObj
													.optString("vStart"));
											orderObj.setEndTime(jsonOrderedObj
													.optString("vEnd"));
											orderObj.setCostCenter(jsonOrderedObj
													.optString("cost_center"));
											
											// Type names match ignoring case. Product,
											// Subscription and Automat orders each need their
											// child array: getJSONArray throws when
											// order_products, order_subscription or
											// order_automater is missing, which aborts the sync.
											if (orderObj.getType()
													.equalsIgnoreCase("Product")) {

												// An empty order_products array leaves the order
												// without a product list.
												List<OrderedProduct> listOrderedProducts = new ArrayList<OrderedProduct>();
												JSONArray jArr2 = jsonOrderedObj
														.getJSONArray("order_products");
												if (jArr2 != null
														&& jArr2.length() > 0) {

													for (int j = 0; j < jArr2
															.length(); j++) {
														JSONObject jsonOrderedProduct = jArr2
																.getJSONObject(j);
														if (jsonOrderedProduct != null) {
															OrderedProduct productObj = new OrderedProduct();
															if (jsonOrderedProduct
																	.has("iOrderProductId")) {
																productObj
																		.setOrderProductId(jsonOrderedProduct
																				.getString("iOrderProductId"));
															}
															if (jsonOrderedProduct
																	.has("iOrderId")) {
																productObj
																		.setOrderId(jsonOrderedProduct
																				.getString("iOrderId"));
															}
															if (jsonOrderedProduct
																	.has("iLocationIds")) {
																productObj
																		.setLocationId(jsonOrderedProduct
																				.getString("iLocationIds"));
															}
															if (jsonOrderedProduct
																	.has("vSelectedOptions")) {
																productObj
																		.setSelectedOptions(jsonOrderedProduct
																				.getString("vSelectedOptions"));
															}
															if (jsonOrderedProduct
																	.has("iQuantity")) {
																productObj
																		.setQuantity(jsonOrderedProduct
																				.getString("iQuantity"));
															}
															if (jsonOrderedProduct
																	.has("eOrderStatus")) {
																productObj
																		.setOrderStatus(jsonOrderedProduct
																				.getString("eOrderStatus"));
															}
															if (jsonOrderedProduct
																	.has("iProductId")) {
																productObj
																		.setProductId(jsonOrderedProduct
																				.getString("iProductId"));
															}
															if (jsonOrderedProduct
																	.has("iUserId")) {
																productObj
																		.setUserId(jsonOrderedProduct
																				.getString("iUserId"));
															}
															// dDeliveryTime goes to setDeliveryTime and
															// delivery_time to setDeliveryTime2, two separate
															// fields.
															if (jsonOrderedProduct
																	.has("dDeliveryTime")) {
																productObj
																		.setDeliveryTime(jsonOrderedProduct
																				.getString("dDeliveryTime"));
															}
															if (jsonOrderedProduct
																	.has("fOrderPrice")) {
																productObj
																		.setOrderPrice(jsonOrderedProduct
																				.getString("fOrderPrice"));
															}
															if (jsonOrderedProduct
																	.has("fTotal")) {
																productObj
																		.setTotal(jsonOrderedProduct
																				.getString("fTotal"));
															}
															if (jsonOrderedProduct
																	.has("fVatOnProdcut")) {
																productObj
																		.setVatPercentage(jsonOrderedProduct
																				.getString("fVatOnProdcut"));
															}
															if (jsonOrderedProduct
																	.has("fVatValue")) {
																productObj
																		.setVatAmount(jsonOrderedProduct
																				.getString("fVatValue"));
															}

															if (jsonOrderedProduct
																	.has("vProductName")) {
																productObj
																		.setName(jsonOrderedProduct
																				.getString("vProductName"));
															}
															if (jsonOrderedProduct
																	.has("vSelectedOptionsNames")) {
																productObj
																		.setSelectedOptionsNames(jsonOrderedProduct
																				.getString("vSelectedOptionsNames"));
															}
															if (jsonOrderedProduct
																	.has("vSelectedOptionsPrice")) {
																productObj
																		.setSelectedOptionsPrices(jsonOrderedProduct
																				.getString("vSelectedOptionsPrice"));
															}
															if (jsonOrderedProduct
																	.has("vDescription")) {
																// Only the description is trimmed. The names, tag
																// and option strings are kept as sent.
																productObj
																		.setDescriptipon(jsonOrderedProduct
																				.getString("vDescription").trim());
															}
															if (jsonOrderedProduct
																	.has("vTag")) {
																productObj
																		.setTag(jsonOrderedProduct
																				.getString("vTag"));
															}
															if (jsonOrderedProduct
																	.has("vProductBranding")) {
																productObj
																		.setProductBranding(jsonOrderedProduct
																				.getString("vProductBranding"));
															}
															if (jsonOrderedProduct
																	.has("vProductLabeling")) {
																productObj
																		.setProductLabelling(jsonOrderedProduct
																				.getString("vProductLabeling"));
															}
															if (jsonOrderedProduct
																	.has("vCategoryName")) {
																productObj
																		.setCategoryName(jsonOrderedProduct
																				.getString("vCategoryName"));
															}
															if (jsonOrderedProduct
																	.has("iCategoryId")) {
																productObj
																		.setCategoryId(jsonOrderedProduct
																				.getString("iCategoryId"));
															}
															if (jsonOrderedProduct
																	.has("eIsFixedDeliveryTime")) {
																productObj
																		.setIsFixedDeliveryDate(jsonOrderedProduct
																				.getString("eIsFixedDeliveryTime"));
															}
															if (jsonOrderedProduct
																	.has("delivery_time")) {
																productObj
																		.setDeliveryTime2(jsonOrderedProduct
																				.getString("delivery_time"));
															}
															// The shift times use optString, so a missing value
															// becomes "" instead of throwing.
															productObj.setDtShiftOpeningTime(jsonOrderedProduct.optString("dtShiftOpeningTime"));
															productObj.setDtShiftCloseTime(jsonOrderedProduct.optString("dtShiftCloseTime"));
															
															listOrderedProducts
																	.add(productObj);
														}
													}
													orderObj.setOrderedProducts(listOrderedProducts);
												}
											} else if (orderObj.getType()
													.equalsIgnoreCase(
															"Subscription")) {
												JSONArray jArr2 = jsonOrderedObj
														.getJSONArray("order_subscription");

												if (jArr2 != null
														&& jArr2.length() > 0) {

													for (int j = 0; j < jArr2
															.length(); j++) {
														JSONObject jsonOrderedSubscription = jArr2
																.getJSONObject(j);
														if (jsonOrderedSubscription != null) {
															OrderSubscription orderSubscriptionObj = new OrderSubscription();
															if (jsonOrderedSubscription
																	.has("iUserSubscriptionId")) {
																orderSubscriptionObj
																		.setUserSubscriptionId(jsonOrderedSubscription
																				.getString("iUserSubscriptionId"));
															}
															if (jsonOrderedSubscription
																	.has("iOrderId")) {
																orderSubscriptionObj
																		.setOrderId(jsonOrderedSubscription
																				.getString("iOrderId"));
															}
															if (jsonOrderedSubscription
																	.has("iSubscriptionId")) {
																orderSubscriptionObj
																		.setSubscriptionId(jsonOrderedSubscription
																				.getString("iSubscriptionId"));
															}
															if (jsonOrderedSubscription
																	.has("iUserId")) {
																orderSubscriptionObj
																		.setUserId(jsonOrderedSubscription
																				.getString("iUserId"));
															}
															if (jsonOrderedSubscription
																	.has("start_date")) {
																orderSubscriptionObj
																		.setStartDate(jsonOrderedSubscription
																				.getString("start_date"));
															}
															if (jsonOrderedSubscription
																	.has("end_date")) {
																orderSubscriptionObj
																		.setEndDate(jsonOrderedSubscription
																				.getString("end_date"));
															}
															if (jsonOrderedSubscription
																	.has("dTerminatedDate")) {
																orderSubscriptionObj
																		.setTerminateDate(jsonOrderedSubscription
																				.getString("dTerminatedDate"));
															}
															if (jsonOrderedSubscription
																	.has("dBanFor")) {
																orderSubscriptionObj
																		.setBanFor(jsonOrderedSubscription
																				.getString("dBanFor"));
															}
															if (jsonOrderedSubscription
																	.has("iLocationIds")) {
																orderSubscriptionObj
																		.setLocationId(jsonOrderedSubscription
																				.getString("iLocationIds"));
															}
															if (jsonOrderedSubscription
																	.has("vLocation")) {
																orderSubscriptionObj
																		.setLocation(jsonOrderedSubscription
																				.getString("vLocation"));
															}
															if (jsonOrderedSubscription
																	.has("vSubscription")) {
																orderSubscriptionObj
																		.setSubscription(jsonOrderedSubscription
																				.getString("vSubscription"));
															}
															if (jsonOrderedSubscription
																	.has("vPrice")) {
																orderSubscriptionObj
																		.setPrice(jsonOrderedSubscription
																				.getString("vPrice"));
															}
															if (jsonOrderedSubscription
																	.has("eStatus")) {
																orderSubscriptionObj
																		.setStatus(jsonOrderedSubscription
																				.getString("eStatus"));
															}
															if (jsonOrderedSubscription
																	.has("vSubscriptionCode")) {
																orderSubscriptionObj
																		.setSubscriptionCode(jsonOrderedSubscription
																				.getString("vSubscriptionCode"));
															}
															// An order holds a single subscription, so with
															// several entries each one replaces the previous and
															// the last wins.
															orderObj.setOrderSubscription(orderSubscriptionObj);
														}
													}
												}

											} else if (orderObj.getType()
													.equalsIgnoreCase("Automat")) {

												JSONArray jArr2 = jsonOrderedObj
														.getJSONArray("order_automater");
												if (jArr2 != null
														&& jArr2.length() > 0) {

													for (int j = 0; j < jArr2
															.length(); j++) {
														JSONObject jsonOrderAutomater = jArr2
																.getJSONObject(j);
														if (jsonOrderAutomater != null) {
															OrderAutomater orderAutomaterObj = new OrderAutomater();
															if (jsonOrderAutomater
																	.has("iAutomaterId")) {
																orderAutomaterObj
																		.setAutomaterId(jsonOrderAutomater
																				.getString("iAutomaterId"));
															}
															if (jsonOrderAutomater
																	.has("vDeviceName")) {
																orderAutomaterObj
																		.setDeviceName(jsonOrderAutomater
																				.getString("vDeviceName"));
															}
															if (jsonOrderAutomater
																	.has("vStatus")) {
																orderAutomaterObj
																		.setStatus(jsonOrderAutomater
																				.getString("vStatus"));
															}
															if (jsonOrderAutomater
																	.has("vAddress")) {
																orderAutomaterObj
																		.setAddress(jsonOrderAutomater
																				.getString("vAddress"));
															}
															if (jsonOrderAutomater
																	.has("iLocationId")) {
																orderAutomaterObj
																		.setLocationId(jsonOrderAutomater
																				.getString("iLocationId"));
															}
															if (jsonOrderAutomater
																	.has("iUserId")) {
																orderAutomaterObj
																		.setUserId(jsonOrderAutomater
																				.getString("iUserId"));
															}
															if (jsonOrderAutomater
																	.has("dPaymentDate")) {
																orderAutomaterObj
																		.setPaymentDate(jsonOrderAutomater
																				.getString("dPaymentDate"));
															}
															if (jsonOrderAutomater
																	.has("iOrderId")) {
																orderAutomaterObj
																		.setOrderId(jsonOrderAutomater
																				.getString("iOrderId"));
															}
															if (jsonOrderAutomater
																	.has("fPrice")) {
																orderAutomaterObj
																		.setPrice(jsonOrderAutomater
																				.getString("fPrice"));
															}
															if (jsonOrderAutomater
																	.has("vTitle")) {
																orderAutomaterObj
																		.setTitle(jsonOrderAutomater
																				.getString("vTitle"));
															}
															// As with subscriptions, only the last automat entry
															// stays on the order.
															orderObj.setOrderAutomater(orderAutomaterObj);
														}
													}
												}

											} else if (jsonOrderedObj.has("order_car_charging")) {
												JSONArray jArr2 = jsonOrderedObj
														.getJSONArray("order_car_charging");
												if (jArr2 != null
														&& jArr2.length() > 0) {

													for (int j = 0; j < jArr2
															.length(); j++) {
														// A new object is created for each entry, but only
														// non-null entries reach the order.
														OrderCarCharging orderedCarCharge = new OrderCarCharging();
														JSONObject jsonOrderedProduct = jArr2
																.getJSONObject(j);
														if (jsonOrderedProduct != null) {
															if (jsonOrderedProduct.has("iCarChargingId")) {
																orderedCarCharge.setCarCHargingId(jsonOrderedProduct.getString("iCarChargingId"));
															}
															if (jsonOrderedProduct.has("iOrderId")) {
																orderedCarCharge.setOrderId(jsonOrderedProduct.getString("iOrderId"));
															}
															if (jsonOrderedProduct.has("iUserId")) {
																orderedCarCharge.setUserId(jsonOrderedProduct.getString("iUserId"));
															}
															if (jsonOrderedProduct.has("vChargerName")) {
																orderedCarCharge.setChargerName(jsonOrderedProduct.getString("vChargerName"));
															}
															if (jsonOrderedProduct.has("dtStartTime")) {
																orderedCarCharge.setChargingStartTime(jsonOrderedProduct.getString("dtStartTime"));
															}
															if (jsonOrderedProduct.has("dtEndTime")) {
																orderedCarCharge.setChargingEndTime(jsonOrderedProduct.getString("dtEndTime"));
															}
															if (jsonOrderedProduct.has("fDuration")) {
																orderedCarCharge.setChargingDuration(jsonOrderedProduct.getString("fDuration"));
															}
															if (jsonOrderedProduct.has("fUsedKW")) {
																orderedCarCharge.setUsedKW(jsonOrderedProduct.getString("fUsedKW"));
															}
															if (jsonOrderedProduct.has("fUnitPrice")) {
																orderedCarCharge.setUnitPrice(jsonOrderedProduct.getString("fUnitPrice"));
															}
															if (jsonOrderedProduct.has("fTotalPrice")) {
																orderedCarCharge.setTotalPrice(jsonOrderedProduct.getString("fTotalPrice"));
															}
															if (jsonOrderedProduct.has("vHouse")) {
																orderedCarCharge.setChargingHouse(jsonOrderedProduct.getString("vHouse"));
															}
															if (jsonOrderedProduct.has("vStreet")) {
																orderedCarCharge.setChargingStreet(jsonOrderedProduct.getString("vStreet"));
															}
															if (jsonOrderedProduct.has("vPostcod")) {
																orderedCarCharge.setChargingPostCod(jsonOrderedProduct.getString("vPostcod"));
															}
															if (jsonOrderedProduct.has("vLatitude")) {
																orderedCarCharge.setLatitude(jsonOrderedProduct.getString("vLatitude"));
															}
															if (jsonOrderedProduct.has("vLongitude")) {
																orderedCarCharge.setLongitude(jsonOrderedProduct.getString("vLongitude"));
															}
															if (jsonOrderedProduct.has("vCity")) {
																orderedCarCharge.setChargingCity(jsonOrderedProduct.getString("vCity"));
															}
															if (jsonOrderedProduct.has("vSocketCode")) {
																orderedCarCharge.setSocketCode(jsonOrderedProduct.getString("vSocketCode"));
															}
															if (jsonOrderedProduct.has("iSocketNumber")) {
																orderedCarCharge.setSocketNumber(jsonOrderedProduct.getString("iSocketNumber"));
															}
															if (jsonOrderedProduct.has("vVoltage")) {
																orderedCarCharge.setVoltage(jsonOrderedProduct.getString("vVoltage"));
															}
															if (jsonOrderedProduct.has("vModel")) {
																orderedCarCharge.setModel(jsonOrderedProduct.getString("vModel"));
															}
															if (jsonOrderedProduct.has("dtAddedDateTime")) {
																orderedCarCharge.setAddedDateTime(jsonOrderedProduct.getString("dtAddedDateTime"));
															}
															if (jsonOrderedProduct.has("dModifiedDate")) {
																orderedCarCharge.setModifiedDateTime(jsonOrderedProduct.getString("dModifiedDate"));
															}
															if (jsonOrderedProduct.has("vCurrent")) {
																orderedCarCharge.setCurrent(jsonOrderedProduct.getString("vCurrent"));
															}
															if (jsonOrderedProduct.has("vAmperage")) {
																orderedCarCharge.setAmperage(jsonOrderedProduct.getString("vAmperage"));
															}
															// Only the last car-charging entry stays on the
															// order.
															orderObj.setOrderCarCharging(orderedCarCharge);
														}
													}
												}
											}

											listOrders.add(orderObj);

											// insertOrder gets the order with whatever children
											// were attached. An order of another type with no
											// order_car_charging key is stored with header fields
											// only.
											coffee.getMySQLiteHelper(activity)
													.insertOrder(orderObj);
										}
									}
								}
							}

							// Location areas are inserted one per iteration, with no batch list.
							if (jsonObj.has("locationarea")) {
								JSONArray jArr1 = (JSONArray) jsonObj
										.getJSONArray("locationarea");

								if (jArr1 != null && jArr1.length() > 0) {

									for (int i = 0; i < jArr1.length(); i++) {
										LocationArea obj = new LocationArea();

										JSONObject jsonObject = jArr1
												.getJSONObject(i);
										if (jsonObject != null) {
											if (jsonObject
													.has("iLocationAreaId")) {
												obj.setLocationAreaId(jsonObject
														.getString("iLocationAreaId"));
											}
											if (jsonObject
													.has("iLocationId")) {
												obj.setLocationId(jsonObject
														.getString("iLocationId"));
											}
											if (jsonObject.has("iAreaId")) {
												obj.setAreaId(jsonObject
														.getString("iAreaId"));
											}
											if (jsonObject.has("iAdminId")) {
												obj.setAdminId(jsonObject
														.getString("iAdminId"));
											}
											if (jsonObject.has("vPostCode")) {
												obj.setPostCode(jsonObject
														.getString("vPostCode"));
											}
											if (jsonObject.has("vTown")) {
												obj.setTown(jsonObject
														.getString("vTown"));
											}
											if (jsonObject.has("vCountry")) {
												obj.setCountry(jsonObject
														.getString("vCountry"));
											}
											if (jsonObject.has("vPhone")) {
												obj.setPhone(jsonObject
														.getString("vPhone"));
											}
											if (jsonObject.has("vLatitude")) {
												obj.setLatitude(jsonObject
														.getString("vLatitude"));
											}
											if (jsonObject.has("vLongitude")) {
												obj.setLongitude(jsonObject
														.getString("vLongitude"));
											}
											if (jsonObject.has("vAltitude")) {
												obj.setAltitude(jsonObject
														.getString("vAltitude"));
											}
											if (jsonObject
													.has("iAreaAdminId")) {
												obj.setAreaAdminId(jsonObject
														.getString("iAreaAdminId"));
											}
											if (jsonObject.has("eStatus")) {
												obj.setStatus(jsonObject
														.getString("eStatus"));
											}
											if (jsonObject
													.has("dtUpdatedDate")) {
												obj.setUpdatedDate(jsonObject
														.getString("dtUpdatedDate"));
											}
											if (jsonObject.has("vArea")) {
												obj.setArea(jsonObject
														.getString("vArea"));
											}
											if (jsonObject
													.has("area_status")) {
												obj.setAreaStatus(jsonObject
														.getString("area_status"));
											}
											// Inserted right away, so a failure in a later entry
											// leaves the earlier location areas stored.
											coffee.getMySQLiteHelper(activity).insertLocationArea(obj);
										}

									}
								}
							}

							// The same sync_time value is stored under seven keys. getString
							// throws if sync_time is missing, which leaves all data above stored,
							// the keys unchanged, and the result emptied.
							final SharedPreferences.Editor prefEditor = PreferenceManager
									.getDefaultSharedPreferences(activity)
									.edit();
							String time = jsonObj.getString("sync_time");
							prefEditor.putString("total_sync_time", time);
							prefEditor.putString("order_history_sync_time", time);
							prefEditor.putString("subscriptions_sync_time", time);
							prefEditor.putString("notification_sync_time", time);
							prefEditor.putString("profile_sync_time", time);
							prefEditor.putString("category_sync_time", time);
							prefEditor.putString("product_listing_sync_time", time);
							// commit writes synchronously, so the times are saved before
							// initializeCoffee runs.
							prefEditor.commit();
							// Runs last, after every section is stored. A failure anywhere above,
							// except inside the payment section, skips it.
							coffee.initializeCoffee(activity);
					}
				}
			} catch (Exception e) {
				// Any exception outside the payment section lands here. Rows already inserted stay
				// in the database, but the caller receives an empty string.
				result = "";
				e.printStackTrace();
			}
		}
		// Logged on every call, including failed fetches, with the current time and the URL.
		Log.e("Webservice response parsing timestamp: ", Calendar.getInstance().getTime().toString() + " " + url);
		// On success this is the unchanged response body. On a failed fetch it is null or empty as
		// received, and after an exception it is "".
		return result;
	}

	/*
	 * Calls web services, either with a plain GET through WSUtils.get or with an NTLM-authenticated
	 * SOAP request through ExchangeServerRequest, then parses the JSON or XML reply and copies its
	 * fields into the Coffee object each method receives. The JSON methods read only the first element
	 * of a top-level array and treat a "success" value of "1", in any case, as success. They store the
	 * server's "message" on Coffee and return a boolean. Parse failures are printed and become a false
	 * or empty result rather than being thrown. localLoginParsing passes the "subscriptions" string to
	 * parseStoredCardList. getSubscriptionsParsing also writes a sync time to the default
	 * SharedPreferences and stores its list through the SQLite helper it gets from Coffee.
	 */
	// Static helpers that call web services and copy the parsed login, registration,
	// profile and subscription data into the Coffee model.


	/**
	 * Fetches the URL and, on success, copies every profile key that is present into coffee. Keys
	 * that are absent leave the old Coffee values in place. isSucess is set before the fields are
	 * copied, so an exception partway through still returns true, with only the earlier fields
	 * updated.
	 */
	public static boolean localLoginParsing(String url, String username,
			String password, Coffee coffee) {
		boolean isSucess = false;
		// A null response skips all parsing and returns false, but the timestamp below is still
		// logged.
		String response = WSUtils.get(url);
		if (response != null) {

			try {
				JSONArray jsonArray = new JSONArray(response);
				// Only the first array element is used. An empty array throws JSONException, which
				// the catch below turns into a false result.
				JSONObject jSONObject = jsonArray.getJSONObject(0);
				if (jSONObject != null) {
					// getString throws if "success" is missing, so such a reply returns false and
					// leaves coffee untouched.
					if (jSONObject.getString("success").equalsIgnoreCase("1")) {
						isSucess = true;
						// The password is taken from the caller's argument, not from the response.
						coffee.setPassword(password);
						if (jSONObject.has("vInitial")) {
							coffee.setInitials(jSONObject.getString("vInitial"));
						}
						if (jSONObject.has("vUserName")) {
							coffee.setUserName(jSONObject
									.getString("vUserName"));
						}
						if (jSONObject.has("vMobile")) {
							coffee.setPhoneNumber(jSONObject
									.getString("vMobile"));
						}
						if (jSONObject.has("vSalaryNumber")) {
							coffee.setSalaryNumber(jSONObject
									.getString("vSalaryNumber"));
						}
						if (jSONObject.has("comapny_name")) {
							coffee.setCompanyName(jSONObject
									.getString("comapny_name"));
						}
						if (jSONObject.has("user_id")) {
							coffee.setUserId(jSONObject.getString("user_id"));
						}
						if (jSONObject.has("verified")) {
							coffee.setVarified(jSONObject.getString("verified"));
						}
						if (jSONObject.has("eStatus")) {
							coffee.seteStatus(jSONObject.getString("eStatus"));
						}
						if (jSONObject.has("location_id")) {
							coffee.setLocationId(jSONObject
									.getString("location_id"));
						}
						if (jSONObject.has("location")) {
							coffee.setLocation(jSONObject
									.getString("location"));
						}
						if (jSONObject.has("department")) {
							 coffee.setDepartment(jSONObject
									.getString("department"));
						}
						if (jSONObject.has("job_title")) {
							coffee.setJobtitle(jSONObject
									.getString("job_title"));
						}
						if (jSONObject.has("name")) {
							coffee.setName(jSONObject.getString("name"));
						}
						if (jSONObject.has("vEmail")) {
							coffee.setEmail(jSONObject.getString("vEmail"));
						}
						// The display name is filled from the same "name" key as the name above,
						// so the two always match after a successful login.
						if (jSONObject.has("name")) {
							coffee.setDisplayName(jSONObject.getString("name"));
						}
						
						if (jSONObject.has("app_version")) {
							coffee.setServerAppVersion(jSONObject
									.getString("app_version"));
						}
						
						if (jSONObject.has("app_download_url")) {
							coffee.setServerAppURL(jSONObject
									.getString("app_download_url"));
						}
						
						if (jSONObject.has("car_charging_username")) {
							coffee.setCarChargingUserName(jSONObject
									.getString("car_charging_username"));
						}
						
						if (jSONObject.has("car_charging_password")) {
							coffee.setCarChargingPassword(jSONObject
									.getString("car_charging_password"));
						}
						
						if (jSONObject.has("car_charging_cost")) {
							coffee.setCarChargingUnitCost(jSONObject
									.getString("car_charging_cost"));
						}
						
						// Only "Yes", in any case, gives true; any other value, including an empty
						// string, gives false.
						if (jSONObject.has("isFirstTimeLogin")) {
							coffee.setFirstTimeLogin(jSONObject
									.getString("isFirstTimeLogin").toString().equalsIgnoreCase("Yes") ? true : false);
						}
						
						// When the key is absent, the card list already on coffee is kept
						// unchanged.
						if (jSONObject.has("subscriptions")) {
							String subscriptions = jSONObject
									.getString("subscriptions");
							parseStoredCardList(coffee, subscriptions);
						}
						
					}
					// This runs for both success and failure replies. If "message" is missing,
					// getString throws after isSucess is set, so a successful login still returns
					// true with no message stored.
					coffee.setMessage(jSONObject.getString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Logs at error level on every call, including when the response was null.
		Log.e("Webservice response parsing timestamp: " + url,
				Calendar.getInstance().getTime().toString());
		return isSucess;
	}
	
	

	// Entries after the first are URL-encoded "id|name|cardNo|paymentType" records.
	private static void parseStoredCardList(Coffee coffee,
			String storedCardsList) {
		// A null or empty string returns without touching the card list on coffee.
		if (!TextUtils.isEmpty(storedCardsList)) {

			// The list is split on commas before decoding, so commas inside a record must arrive
			// percent-encoded. For example, "x,1%7CVisa%7C1234%7Ccard" splits into two entries,
			// the loop starts at the second, and it decodes to "1|Visa|1234|card".
			String[] temp = storedCardsList.split(",");
			List<CardSubscription> cardSubscriptions = new ArrayList<CardSubscription>();
			for (int i = 1; i < temp.length; i++) {
				CardSubscription cardSubscription = new CardSubscription();
				String decodedUrl = temp[i];
				try {
					// URLDecoder.decode throws IllegalArgumentException on a malformed percent
					// sequence. That exception is not caught here, so it reaches the catch in
					// localLoginParsing and the card list is never set.
					decodedUrl = URLDecoder.decode(decodedUrl, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The pipe is escaped because String.split takes a regular expression.
				String[] temp2 = decodedUrl.split("\\|");
				// Records that do not have exactly four fields are skipped without notice. split
				// drops trailing empty strings, so "1|Visa|1234|" gives three fields and is
				// skipped.
				if (temp2 != null && temp2.length == 4) {
					for (int j = 0; j < temp2.length; j++) {
						if (j == 0) {
							cardSubscription.setId(temp2[0]);
						}

						if (j == 1) {
							cardSubscription.setName(temp2[1]);
						}

						if (j == 2) {
							cardSubscription.setCardNo(temp2[2]);
						}

						if (j == 3) {
							cardSubscription.setPaymentType(temp2[3]);
						}
					}

					cardSubscriptions.add(cardSubscription);
				}
			}
			// The new list replaces the old one even when every record was skipped, leaving an
			// empty list.
			coffee.setCardSubscriptions(cardSubscriptions);
		}
	}

	/**
	 * Sends the SOAP request with NTLM credentials and treats the reply as successful only if it
	 * contains the literal text ResponseClass="Success". It then parses the contact XML into local
	 * strings and copies them to coffee in one block. Username and password come from the
	 * arguments, not from the reply.
	 */
	public static boolean exchangeLogin(String username, String password,
			int serverPort, String serverProtocol, String workstation,
			String domain, String soapRequestData, String server,
			String requestAbsoluteUrl, Coffee coffee) {
		boolean isSuccess = false;
		try {

			String response = ExchangeServerRequest
					.sendRequestUsingNtlmAuthentication(coffee, username,
							password, workstation, domain, server, serverPort,
							serverProtocol, requestAbsoluteUrl, soapRequestData);

			// Success is decided by a substring test, not by parsing, so the check does not depend
			// on the XML layout.
			if (response != null && !response.equalsIgnoreCase("")
					&& response.contains("ResponseClass=\"Success\"")) {
				isSuccess = true;
				coffee.setUserName(username);
				coffee.setPassword(password);

				// The reply is reformatted before DOM parsing, and the DOM is built from the
				// reformatted text.
				response = ExchangeServerRequest.formatXml(response);
				XMLParser parser = new XMLParser();
				org.w3c.dom.Document doc = parser.getDomElement(response);

				NodeList nl;
				// Every field starts as an empty string, so a section missing from the reply
				// writes "" to coffee and overwrites the earlier value.
				String name = "", email = "", displayname = "", culture = "", firstname = "", initials = "", companyName = "",
				mobilephone = "", street = "", city = "", state = "",
						country = "", postalCode = "", activeContactSource = "", department = "", jobTitle = "",
						manager = "", lastname = "", officeAddress = "";

				// Elements are looked up by the literal prefixed name "t:Mailbox", and only the
				// first match is read.
				nl = doc.getElementsByTagName("t:Mailbox");
				if (nl != null && nl.getLength() > 0) {
					Element e = (Element) nl.item(0);
					name = parser.getValue(e, "t:Name");
					email = parser.getValue(e, "t:EmailAddress");
				}

				// START OF - Get Details from <t:Contact>
				nl = doc.getElementsByTagName("t:Contact");

				if (nl != null && nl.getLength() > 0) {
					Element e = (Element) nl.item(0);
					if (e != null) {
						displayname = parser.getValue(e, "t:DisplayName");
						culture = parser.getValue(e, "t:Culture");
						firstname = parser.getValue(e, "t:GivenName");
						initials = parser.getValue(e, "t:Initials");
						companyName = parser.getValue(e, "t:CompanyName");
						activeContactSource = parser.getValue(e,
								"t:ContactSource");

						// If the department lookup throws, department becomes "test" and parsing
						// goes on instead of jumping to the outer catch.
						try {
							department = parser.getValue(e, "t:Department");
						} catch (Exception ex) {
							department = "test";
							ex.printStackTrace();
						}

						jobTitle = parser.getValue(e, "t:JobTitle");

						// As with department, a failed manager lookup gives "test" and parsing
						// continues.
						try {
							manager = parser.getValue(e, "t:Manager");
						} catch (Exception ex) {
							manager = "test";
							ex.printStackTrace();
						}
						lastname = parser.getValue(e, "t:Surname");
						officeAddress = parser.getValue(e, "t:OfficeLocation");
					}

				}

				// END OF - Get Details from <t:Contact>

				// START OF - Get Mobile Phone details from
				// <t:PhoneNumbers><t:Entry Key="MobilePhone">
				nl = doc.getElementsByTagName("t:PhoneNumbers");
				// Scans the children of the first t:PhoneNumbers element for one whose Key
				// attribute equals "MobilePhone", in any case. The first match wins. getAttribute
				// returns "" when the attribute is absent, so id1 is never null.
				if (nl != null && nl.getLength() > 0) {
					NodeList subs = nl.item(0).getChildNodes();
					if (subs != null && subs.getLength() > 0) {
						for (int i = 0; i < subs.getLength(); i++) {
							// Text nodes such as whitespace between entries are skipped, because
							// only Element children have a Key attribute.
							if (subs.item(i) instanceof Element) {
								Element mElement = (Element) subs.item(i);
								String id1 = mElement.getAttribute("Key");

								if (id1.equalsIgnoreCase("MobilePhone")) {
									mobilephone = subs.item(i).getTextContent();
									break;
								}
							}
						}
					}
				}

				// END OF - Get Mobile Phone details from
				// <t:PhoneNumbers><t:Entry Key="MobilePhone">
				try {
					// START OF - Get Details from <t:PhysicalAddresses>
					nl = doc.getElementsByTagName("t:PhysicalAddresses");

					// Address fields are read from the first t:PhysicalAddresses element only.
					if (nl != null && nl.getLength() > 0) {
						Element e = (Element) nl.item(0);
						if (e != null) {

							street = parser.getValue(e, "t:Street");
							city = parser.getValue(e, "t:City");
							state = parser.getValue(e, "t:State");
							country = parser.getValue(e, "t:CountryOrRegion");
							postalCode = parser.getValue(e, "t:PostalCode");
						}
						NodeList subs = nl.item(0).getChildNodes();

						if (subs != null && subs.getLength() > 0) {
							Node node = subs.item(0);
							if (node instanceof Element) {

								if (node.hasAttributes()) {
									NamedNodeMap nodeAttributes = node
											.getAttributes();
									for (int i = 0; i < nodeAttributes
											.getLength(); i++) {
										Attr attribute = (Attr) nodeAttributes
												.item(0);
										attribute.getName();
										attribute.getValue();
									}
								}
							}

						}

					}

					// END OF - Get Details from <t:PhysicalAddresses>
				} catch (Exception ex) {
					// An address failure keeps the fields read before it, leaves the rest as "",
					// and still lets the copy to coffee below run.
					ex.printStackTrace();
				}

				// Coffee is updated only after all parsing, so a Throwable thrown earlier leads to
				// the blanking catch instead of a partial copy.
				coffee.setName(name);
				coffee.setEmail(email);
				coffee.setDisplayName(displayname);
				coffee.setCulture(culture);
				coffee.setFirstname(firstname);

				coffee.setLastname(lastname);
				coffee.setInitials(initials);
				coffee.setCompanyName(companyName);
				coffee.setStreet(street);
				coffee.setCity(city);
				coffee.setState(state);
				coffee.setCountry(country);
				coffee.setPostalCode(postalCode);

				coffee.setOfficeLocation(officeAddress);
				coffee.setManager(manager);

				coffee.setJobtitle(jobTitle);
				coffee.setDepartment(department);
				coffee.setContactSource(activeContactSource);

				coffee.setPhoneNumber(mobilephone);
				// Logs the parsed name and email at error level.
				Log.e("Name", name + "-" + email);

			}
		} catch (Throwable e) {
			// Catching Throwable also covers Errors. The profile fields are reset to "", but the
			// username, password and isSuccess already set stay as they are. So a failure in
			// formatXml after the success test returns true with a blank profile.
			e.printStackTrace();
			coffee.setName("");
			coffee.setEmail("");
			coffee.setDisplayName("");
			coffee.setCulture("");
			coffee.setFirstname("");
			coffee.setLastname("");
			coffee.setInitials("");
			coffee.setCompanyName("");
			coffee.setStreet("");
			coffee.setCity("");
			coffee.setState("");
			coffee.setCountry("");
			coffee.setPostalCode("");
			coffee.setOfficeLocation("");
			coffee.setManager("");
			coffee.setJobtitle("");
			coffee.setDepartment("");
			coffee.setContactSource("");
			coffee.setPhoneNumber("");

		}

		Log.e("Webservice parsing timestamp: exchangeLogin",
				Calendar.getInstance().getTime().toString());
		return isSuccess;
	}

	/**
	 * Returns true only when the first element's "success" is "1". A null or empty body, an empty
	 * array, or a missing "success" key all return false.
	 */
	public static boolean forgotPasswordParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					if (jsonArray.getJSONObject(0).getString("success")
							.equalsIgnoreCase("1")) {
						isSucess = true;
					} else
						isSucess = false;
					// The message is stored for both outcomes. It is not stored when the array is
					// empty or the JSON is invalid.
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}
	
	/**
	 * Follows the same success and message rules as forgotPasswordParsing, for a different URL.
	 */
	public static boolean addRemoveFavoritesParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					if (jsonArray.getJSONObject(0).getString("success")
							.equalsIgnoreCase("1")) {
						isSucess = true;
					} else
						isSucess = false;
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}
	
	/**
	 * Returns the raw response body without parsing it, so a null or empty result reaches the
	 * caller as it is.
	 */
	public static String getDocumentDataParsing(String url, Coffee coffee) {
		String result = WSUtils.get(url);
		return result;		
	}
	

	/**
	 * On success, copies only the keys that are present and non-empty, so blank server values
	 * never overwrite what coffee already holds. "message" is stored for both outcomes.
	 */
	public static boolean registerParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject jSONObject = jsonArray
							.getJSONObject(0);
					if (jSONObject != null) {
						if (jSONObject.getString("success")
								.equalsIgnoreCase("1")) {
							isSucess = true;
							if (jSONObject.has("user_id")
									&& !TextUtils.isEmpty(jSONObject
											.getString("user_id"))) {
								coffee.setUserId(jSONObject.getString("user_id"));
							}

							if (jSONObject.has("location_id")
									&& !TextUtils.isEmpty(jSONObject
											.getString("location_id"))) {
								coffee.setLocationId(jSONObject.getString("location_id"));
							}
							
							
							if (jSONObject.has("department")
									&& !TextUtils.isEmpty(jSONObject
											.getString("department"))) {
								coffee.setDepartment(jSONObject
										.getString("department"));
							}
							
							
							
							if (jSONObject.has("name")
									&& !TextUtils.isEmpty(jSONObject
											.getString("name"))) {
								coffee.setName(jSONObject
										.getString("name"));							
							}
							
							if (jSONObject.has("email")
									&& !TextUtils.isEmpty(jSONObject
											.getString("email"))) {
								coffee.setEmail(jSONObject
										.getString("email"));
							}
							
							if (jSONObject.has("username")
									&& !TextUtils.isEmpty(jSONObject
											.getString("username"))) {
								coffee.setUserName(jSONObject
										.getString("username"));
							}
							
							if (jSONObject.has("job_title")
									&& !TextUtils.isEmpty(jSONObject
											.getString("job_title"))) {
								coffee.setJobtitle(jSONObject
										.getString("job_title"));
							}
						} 
						else
							isSucess = false;
						// If "message" is missing, this throws after isSucess is decided, and that
						// value is still returned.
						coffee.setMessage(jSONObject.getString("message"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * Follows the same success and message rules as forgotPasswordParsing. Nothing besides the
	 * message is copied to coffee.
	 */
	public static boolean saveProfileParsing(String url, Coffee coffee) {
		boolean isSucess = false;
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					if (jsonArray.getJSONObject(0).getString("success")
							.equalsIgnoreCase("1")) {
						isSucess = true;
					} else
						isSucess = false;
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isSucess;
	}

	/**
	 * Builds one list from the "Ikke aktive" and "Aktive" arrays, grouped by
	 * user_subscribed_status1 in the order "Ikke tilmeldt", "Tilmeldt", "Opsagt". It stores that
	 * list through the SQLite helper and returns it. The returned list is empty unless the reply
	 * succeeded and both arrays parsed.
	 */
	public static List<Subscription> getSubscriptionsParsing(String url,
			Coffee coffee, Activity activity) {
		List<Subscription> subscriptions = new ArrayList<Subscription>();
		
		/**
		 * not tilmeldt first
		 * tilmeldt second
		 * opsagt last
		 * */
		List<Subscription> ikkeTimeldt = new ArrayList<Subscription>();
		// These three buckets fix the order of the final list, whichever source array each
		// subscription came from.
		List<Subscription> timeldt = new ArrayList<Subscription>();
		List<Subscription> opsagt = new ArrayList<Subscription>();
		
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject jSONObject = jsonArray.getJSONObject(0);
					if (jSONObject.getString("success").equalsIgnoreCase("1")) {

						// The sync time is saved before the arrays are parsed, so it stays saved
						// even if later parsing fails. A missing "sync_time" throws and the method
						// returns an empty list. commit writes synchronously on the calling
						// thread.
						SharedPreferences sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(activity);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						String syncTime = jSONObject.getString("sync_time");
						editor.putString("subscriptions_sync_time", syncTime);
						editor.commit();
						
						//first inactive subscriptions
						JSONArray jsonArray1 = jSONObject
								.getJSONArray("Ikke aktive");
						// getJSONArray throws if "Ikke aktive" is missing, and the whole result is
						// then an empty list.
						for (int i = 0; i < jsonArray1.length(); i++) {
							JSONObject jSONObject1 = jsonArray1
									.getJSONObject(i);
							Subscription subscription = new Subscription();

							if (jSONObject1.has("iSubscriptionId")) {
								subscription.setId(jSONObject1
										.getString("iSubscriptionId"));
							}
							if (jSONObject1.has("vName")) {
								subscription.setName(jSONObject1
										.getString("vName"));
							}
							if (jSONObject1.has("iPrice")) {
								subscription.setPrice(jSONObject1
										.getString("iPrice"));
							}
							if (jSONObject1.has("tContent")) {
								subscription.setContent(jSONObject1
										.getString("tContent"));
							}
							if (jSONObject1.has("iBanDays")) {
								subscription.setBanDays(jSONObject1
										.getString("iBanDays"));
							}
							if (jSONObject1.has("eStatus")) {
								subscription.setStatus(jSONObject1
										.getString("eStatus"));
							}
							if (jSONObject1.has("iMonth")) {
								subscription.setMonth(jSONObject1
										.getString("iMonth"));
							}
							if (jSONObject1
									.has("dtSubscriptionsModifiedDate")) {
								subscription.setSubscriptionsModifiedDate(jSONObject1
										.getString("dtSubscriptionsModifiedDate"));
							}
							if (jSONObject1.has("iLocationId")) {
								subscription.setLocationId(jSONObject1
										.getString("iLocationId"));
							}
							if (jSONObject1.has("vSubscription")) {
								subscription.setSubscription(jSONObject1
										.getString("vSubscription"));
							}
							if (jSONObject1.has("vLocation")) {
								subscription.setLocation(jSONObject1
										.getString("vLocation"));
							}
							if (jSONObject1.has("user_subscribed_status")) {
								subscription.setUserSubscribedStatus(jSONObject1
										.getString("user_subscribed_status"));
							}
							if (jSONObject1.has("user_subscribed_status1")) {
								subscription.setUserSubscribedStatus1(jSONObject1
										.getString("user_subscribed_status1"));
							}
							if (jSONObject1.has("start_date")) {
								subscription.setStartDate(jSONObject1
										.getString("start_date"));
							}
							if (jSONObject1.has("end_date")) {
								subscription.setEndDate(jSONObject1
										.getString("end_date"));
							}
							// The status is compared ignoring case, and a subscription matching
							// none of the three values is left out of the result.
							if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Ikke tilmeldt")){
								ikkeTimeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Tilmeldt")){
								timeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Opsagt")){
								opsagt.add(subscription);
							}
						}

						//second active subscriptions
						JSONArray jsonArray2 = jSONObject
								.getJSONArray("Aktive");
						// Active items go into the same buckets. If inactive A and active B are
						// both "Tilmeldt", the order is A then B, after all "Ikke tilmeldt" items.
						for (int i = 0; i < jsonArray2.length(); i++) {
							JSONObject jSONObject1 = jsonArray2
									.getJSONObject(i);
							Subscription subscription = new Subscription();

							if (jSONObject1.has("iSubscriptionId")) {
								subscription.setId(jSONObject1
										.getString("iSubscriptionId"));
							}
							if (jSONObject1.has("vName")) {
								subscription.setName(jSONObject1
										.getString("vName"));
							}
							if (jSONObject1.has("iPrice")) {
								subscription.setPrice(jSONObject1
										.getString("iPrice"));
							}
							if (jSONObject1.has("tContent")) {
								subscription.setContent(jSONObject1
										.getString("tContent"));
							}
							if (jSONObject1.has("iBanDays")) {
								subscription.setBanDays(jSONObject1
										.getString("iBanDays"));
							}
							if (jSONObject1.has("eStatus")) {
								subscription.setStatus(jSONObject1
										.getString("eStatus"));
							}
							if (jSONObject1.has("iMonth")) {
								subscription.setMonth(jSONObject1
										.getString("iMonth"));
							}
							if (jSONObject1
									.has("dtSubscriptionsModifiedDate")) {
								subscription.setSubscriptionsModifiedDate(jSONObject1
										.getString("dtSubscriptionsModifiedDate"));
							}
							if (jSONObject1.has("iLocationId")) {
								subscription.setLocationId(jSONObject1
										.getString("iLocationId"));
							}
							if (jSONObject1.has("vSubscription")) {
								subscription.setSubscription(jSONObject1
										.getString("vSubscription"));
							}
							if (jSONObject1.has("vLocation")) {
								subscription.setLocation(jSONObject1
										.getString("vLocation"));
							}
							if (jSONObject1.has("user_subscribed_status")) {
								subscription.setUserSubscribedStatus(jSONObject1
										.getString("user_subscribed_status"));
							}
							if (jSONObject1.has("user_subscribed_status1")) {
								subscription.setUserSubscribedStatus1(jSONObject1
										.getString("user_subscribed_status1"));
							}
							if (jSONObject1.has("start_date")) {
								subscription.setStartDate(jSONObject1
										.getString("start_date"));
							}
							if (jSONObject1.has("end_date")) {
								subscription.setEndDate(jSONObject1
										.getString("end_date"));
							}
							

							// Uses the same bucketing rule as for the inactive array, so both
							// arrays merge into one ordering.
							if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Ikke tilmeldt")){
								ikkeTimeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Tilmeldt")){
								timeldt.add(subscription);
							}else if(subscription.getUserSubscribedStatus1().equalsIgnoreCase("Opsagt")){
								opsagt.add(subscription);
							}
						}
						
						// The result is filled only here, so any exception before this point
						// returns an empty list.
						subscriptions.addAll(ikkeTimeldt);
						subscriptions.addAll(timeldt);
						subscriptions.addAll(opsagt);
					}

					// This runs outside the success check, but the list is empty unless success
					// was "1", so nothing is inserted for a failed reply.
					if (subscriptions.size() > 0) {
						coffee.getMySQLiteHelper(activity).insertSubscriptions(
								subscriptions);
					}

					// The message is stored for both outcomes. If the database insert above
					// throws, this is skipped, but the full list is still returned.
					coffee.setMessage(jsonArray.getJSONObject(0).getString(
							"message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The list may be empty but is never null.
		return subscriptions;
	}

	/*
	 * Fetches JSON from web-service URLs through WSUtils.get and turns the responses into model
	 * objects: registration fields, profiles, profile fields, companies, locations with their areas,
	 * and categories with shift times. Every method expects the body to be a JSON array whose first
	 * element carries a success flag of 1. An empty body, a JSONException or another success value
	 * gives back an empty list, null, an empty string or false rather than an exception. The location
	 * and category parsers also hand their results to the Coffee instance and its SQLite helper. The
	 * category parsers store the response's sync_time in default shared preferences under
	 * category_sync_time.
	 */
	/**
	 * Has only static methods and no fields, so calls share no state here and can run in any order.
	 * Each method waits for WSUtils.get to return a body before parsing it.
	 */


    /**
     * Builds one Field per array element, with its name, placeholder, mandatory flag and visible
     * flag. An empty, unparsable or unsuccessful response gives back an empty list.
     */
    public static List<Field> getRegistrationFieldsParsing(String url) {
        List<Field> fields = new ArrayList<Field>();
        String result = WSUtils.get(url);

        // TextUtils.isEmpty covers both a null and an empty body, so neither reaches the JSONArray
        // constructor.
        if (!TextUtils.isEmpty(result)) {
            JSONArray jsonArrayFields;
            try {
                jsonArrayFields = new JSONArray(result);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    // The success flag is read only from element 0, yet the loop below starts at 0
                    // too. Element 0 must therefore carry field data as well as the flag.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Field field = new Field();
                            // getString throws when a key is absent, which jumps to the catch
                            // below. Fields already added stay in the returned list, so a bad
                            // element cuts the list short instead of emptying it.
                            field.setName(jsonObject.getString("field_name"));
                            field.setPlaceHolder(jsonObject.getString("placeholder"));
                            // Only "Yes" in any letter case counts as true; "No", an empty string
                            // or "Yes " with a space all give false.
                            if (jsonObject.getString("is_mandatory").equalsIgnoreCase("Yes")) {
                                field.setMandatory(true);
                            } else {
                                field.setMandatory(false);
                            }
                            if (jsonObject.getString("is_visible").equalsIgnoreCase("Yes")) {
                                field.setVisible(true);
                            } else {
                                field.setVisible(false);
                            }

                            fields.add(field);
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only logged. The method then returns whatever was collected
                // before it.
                e.printStackTrace();
            }
        }
        return fields;
    }

    /**
     * Gives back null unless element 0 has success 1. Every profile key is optional, so a missing
     * key just leaves that property unset.
     */
    public static Profile getProfileDetailsParsing(String url) {
        Profile profile = null;
        String result = WSUtils.get(url);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null && jsonObject.getInt("success") == 1) {
                        // The profile is assigned before any field is read. If a later getString
                        // throws, the partly filled profile is still returned rather than null.
                        profile = new Profile();
                        // Each value is read with getString only after has() confirms the key.
                        // Values that aren't strings in the JSON are coerced to their text form.
                        if (jsonObject.has("vJobTitle")) {
                            profile.setJobTitle(jsonObject.getString("vJobTitle"));
                        }
                        if (jsonObject.has("vInitial")) {
                            profile.setInitials(jsonObject.getString("vInitial"));
                        }
                        if (jsonObject.has("iLocationId")) {
                            profile.setLocationId(jsonObject.getString("iLocationId"));
                        }
                        if (jsonObject.has("vSalaryNumber")) {
                            profile.setSalaryNumber(jsonObject.getString("vSalaryNumber"));
                        }
                        if (jsonObject.has("vUserName")) {
                            profile.setUserName(jsonObject.getString("vUserName"));
                        }
                        if (jsonObject.has("name")) {
                            profile.setName(jsonObject.getString("name"));
                        }
                        if (jsonObject.has("vEmail")) {
                            profile.setEmail(jsonObject.getString("vEmail"));
                        }
                        if (jsonObject.has("vMobile")) {
                            profile.setMobile(jsonObject.getString("vMobile"));
                        }
                        if (jsonObject.has("vDepartment")) {
                            profile.setDepartment(jsonObject.getString("vDepartment"));
                        }
                        if (jsonObject.has("vCompany")) {
                            profile.setCompany(jsonObject.getString("vCompany"));
                        }
                        if (jsonObject.has("vAddress")) {
                            profile.setAddress(jsonObject.getString("vAddress"));
                        }
                        if (jsonObject.has("postal_code")) {
                            profile.setPostalCode(jsonObject.getString("postal_code"));
                        }
                        if (jsonObject.has("vPassword")) {
                            profile.setPassword(jsonObject.getString("vPassword"));
                        }
                        if (jsonObject.has("Country")) {
                            profile.setCountry(jsonObject.getString("Country"));
                        }
                        if (jsonObject.has("State")) {
                            profile.setState(jsonObject.getString("State"));
                        }
                        if (jsonObject.has("City")) {
                            profile.setCity(jsonObject.getString("City"));
                        }
                        if (jsonObject.has("vLocation")) {
                            profile.setLocation(jsonObject.getString("vLocation"));
                        }
                        if (jsonObject.has("full_address")) {
                            profile.setFullAddress(jsonObject.getString("full_address"));
                        }
                        // The key is matched exactly as spelled here, so changing the spelling on
                        // one side only would stop the company name from being read.
                        if (jsonObject.has("comapny_name")) {
                            profile.setCompanyName(jsonObject.getString("comapny_name"));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
        return profile;
    }

    /**
     * Turns the keys of element 0 that start with "v" into editable Field objects. The value of
     * vPassword is taken from the Coffee instance, not from the response.
     */
    public static List<Field> getProfileFieldDetailsParsing(String url, Coffee coffee) {
        List<Field> profileFields = new ArrayList<Field>();
        String result = WSUtils.get(url);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {

                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject != null && jsonObject.getInt("success") == 1) {

                        // Only element 0 is walked. Key order follows the JSONObject's own
                        // iteration order, and that order decides the order of the returned list.
                        final Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            // The try sits inside the loop, so one failing key is logged and
                            // skipped while the rest are still turned into fields.
                            try {
                                String key = iter.next();
                                // startsWith is case-sensitive: "vEmail" passes, while "VEmail",
                                // "name" or "iLocationId" are left out.
                                if (key.startsWith("v")) {
                                    String value = jsonObject.getString(key);
                                    // vPassword always shows the password held by Coffee. vInitial
                                    // shows the "name" value when the response has one, and
                                    // otherwise keeps its own value.
                                    if (key.equalsIgnoreCase("vPassword")) {
                                        value = coffee.getPassword();
                                    } else if (key.equalsIgnoreCase("vCompany")) {
                                        value = jsonObject.getString(key);
                                    } else if (key.equalsIgnoreCase("vInitial") && jsonObject.has("name")) {
                                        value = jsonObject.getString("name");
                                    }
                                    // Each field is built by setFieldData, which also picks its
                                    // placeholder from the key.
                                    profileFields.add(setFieldData(key, value));
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return profileFields;
    }

    /**
     * Picks a fixed placeholder label for known keys. Any other key gets a label made by dropping
     * its first character.
     */
    private static void setPlaceHolder(Field field) {
        // A switch on a String needs a non-null name, so setFieldData sets the name before calling
        // this.
        switch (field.getName()) {
            case "vInitial":
                field.setPlaceHolder("Navn");
                break;
            case "vDepartment":
                field.setPlaceHolder("Afdeling");
                break;
            case "vUserName":
                field.setPlaceHolder("Brugernavn");
                break;
            case "vCompany":
                field.setPlaceHolder("Firma");
                break;
            case "vEmail":
                field.setPlaceHolder("Email");
                break;
            case "vPassword":
                field.setPlaceHolder("Adgangskode");
                break;
            case "vMobile":
                field.setPlaceHolder("Mobile");
                break;
            case "vSalaryNumber":
                field.setPlaceHolder("L\u00f8n nummer");
                break;
            case "vLocation":
                field.setPlaceHolder("Lokation");
                break;
            case "vJobTitle":
                field.setPlaceHolder("Jobtitel");
                break;
            default:
                // Example: "vAddress" becomes "Address" and "vCity" becomes "City". Callers pass
                // only keys that start with "v", so the first character removed is that prefix.
                field.setPlaceHolder(field.getName().trim().substring(1, field.getName().length()));
                break;
        }
    }

    /**
     * Every profile field is marked mandatory and visible whatever the server says. Only the name,
     * the value and the derived placeholder change from field to field.
     */
    private static Field setFieldData(String fieldName, String fieldValue) {
        Field field = new Field();
        field.setName(fieldName);
        field.setValue(fieldValue);
        field.setMandatory(true);
        field.setVisible(true);
        // Must come after setName, because setPlaceHolder switches on the name.
        setPlaceHolder(field);
        return field;
    }

    /**
     * Builds one Company per array element, setting only the properties whose keys are present.
     */
    public static List<Company> getCompaniesParsing(String url) {
        List<Company> companies = new ArrayList<Company>();
        String result = WSUtils.get(url);
        // Only null is screened out here. An empty body reaches the JSONArray constructor, throws,
        // is caught, and an empty list is returned.
        if (result != null) {
            JSONArray jsonArrayFields;
            try {
                jsonArrayFields = new JSONArray(result);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    // As with the other lists, the flag comes from element 0 while element 0 is
                    // also parsed as a company.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Company company = new Company();
                            if (jsonObject.has("vCompany")) {
                                company.setName(jsonObject.getString("vCompany"));
                            }
                            if (jsonObject.has("iCompanyId")) {
                                company.setId(jsonObject.getString("iCompanyId"));
                            }
                            if (jsonObject.has("eStatus")) {
                                company.setStatus(jsonObject.getString("eStatus"));
                            }
                            if (jsonObject.has("dtCompanyModifiedDate")) {
                                company.setModifiedDate(jsonObject.getString("dtCompanyModifiedDate"));
                            }
                            if (jsonObject.has("iBaseCompanyId")) {
                                company.setBaseCompanyId(jsonObject.getString("iBaseCompanyId"));
                            }
                            companies.add(company);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return companies;
    }

    /**
     * Parses locations and their area lists, keeps only locations that have at least one area, and
     * stores the result in Coffee and in the SQLite helper. The same list is returned to the
     * caller.
     */
    public static List<Location> getLocationsParsing(Coffee coffee, Activity activity, String url) {
        List<Location> locations = new ArrayList<Location>();
        final String result = WSUtils.get(url);

        // An empty body is not screened out here; it fails in the JSONArray constructor and yields
        // an empty list with nothing stored.
        if (result != null) {
            JSONArray jsonArrayFields;
            try {
                jsonArrayFields = new JSONArray(result);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Location location = new Location();
                            if (jsonObject.has("location_id")) {
                                location.setId(jsonObject.getString("location_id"));
                            }
                            if (jsonObject.has("location")) {
                                location.setLocation(jsonObject.getString("location"));
                            }
                            if (jsonObject.has("StreetName")) {
                                location.setStreetName(jsonObject.getString("StreetName"));
                            }
                            if (jsonObject.has("mobile")) {
                                location.setMobile(jsonObject.getString("mobile"));
                            }
                            if (jsonObject.has("postal_code")) {
                                location.setPostalCode(jsonObject.getString("postal_code"));
                            }
                            if (jsonObject.has("country_name")) {
                                location.setCountry(jsonObject.getString("country_name"));
                            }
                            if (jsonObject.has("state_name")) {
                                location.setState(jsonObject.getString("state_name"));
                            }
                            if (jsonObject.has("city_name")) {
                                location.setCity(jsonObject.getString("city_name"));
                            }
                            if (jsonObject.has("full_address")) {
                                location.setFullAddress(jsonObject.getString("full_address"));
                            }
                            if (jsonObject.has("distance")) {
                                location.setDistance(jsonObject.getString("distance"));
                            }
                            if (jsonObject.has("eStatus")) {
                                location.setStatus(jsonObject.getString("eStatus"));
                            }

                            // Unlike the optional keys above, area_list is required. Its absence
                            // throws, skips the storing below, and returns the locations gathered
                            // so far.
                            JSONArray jsonArrayArea = jsonObject.getJSONArray("area_list");
                            List<Area> areas = new ArrayList<>();
                            // area_id, area_name and status must all be present in each area
                            // entry, or the whole parse stops at the outer catch.
                            for (int j = 0; j < jsonArrayArea.length(); j++) {
                                JSONObject jsonObjectArea = jsonArrayArea.getJSONObject(j);
                                Area object = new Area();
                                object.setId(jsonObjectArea.getString("area_id"));
                                object.setName(jsonObjectArea.getString("area_name"));
                                object.setStatus(jsonObjectArea.getString("status"));
                                areas.add(object);
                            }
                            try {
                                // Orders areas by the numeric value of their ids. For example ids
                                // "10", "2", "7" come out as 2, 7, 10 instead of the text order
                                // "10", "2", "7".
                                Collections.sort(areas, new Comparator<Area>() {
                                    @Override
                                    public int compare(Area lhs, Area rhs) {
                                        return Integer.parseInt(lhs.getId()) - Integer.parseInt(rhs.getId());
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            location.setAreas(areas);
                            // A location whose area_list is empty is parsed but never added, so it
                            // reaches neither the returned list nor storage.
                            if (areas != null && areas.size() > 0) {
                                locations.add(location);
                            }
                        }
                        // Storing happens only after the loop finishes without an exception, so
                        // Coffee and the database never receive a partial list from this method.
                        coffee.setLocations(locations);
                        coffee.getMySQLiteHelper(activity).insertLocations(locations);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return locations;
    }

    /**
     * @param area     -> Current Selected Area
     * @param url      -> Get Category URL
     * @param coffee   -> Coffee Instance for SQLite
     * @param activity - > Current Activity used to get SharedPreference
     */

    public static List<Category> getCategoriesParsing(String area, String url, Coffee coffee, Activity activity) {
        // Parses the categories of one area, writes them to SQLite under that area, and saves the
        // response's sync_time. Any exception, including one from storage, is logged and leads to
        // returning what was parsed so far.
        List<Category> categories = new ArrayList<Category>();
        try {
            // The activity is needed only as a Context for default shared preferences, where
            // category_sync_time is written below.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            sharedPreferences.getString("category_sync_time", "");
            String result = WSUtils.get(url);


            if (!TextUtils.isEmpty(result)) {
                JSONArray jsonArrayFields;
                jsonArrayFields = new JSONArray(result);

                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {

                    // loop for creating all the fields of all categories
                    List<CategoryShiftType> categoryShiftsList = new ArrayList<>();
                    // Categories are built and stored only when element 0 has success 1. The sync
                    // time below is saved even when it does not.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Category category = new Category();
                            if (jsonObject.has("category_id")) {
                                category.setId(jsonObject.getString("category_id"));
                            }
                            if (jsonObject.has("category_name")) {
                                category.setName(jsonObject.getString("category_name"));
                            }
                            if (jsonObject.has("cover_category_image")) {
                                category.setCoverImageURL(jsonObject.getString("cover_category_image"));
                            }
                            if (jsonObject.has("iCategoryLocationId")) {
                                category.setCategoryLocationId(jsonObject.getString("iCategoryLocationId"));
                            }
                            if (jsonObject.has("iSeqNo")) {
                                category.setSeqNo(jsonObject.getString("iSeqNo"));
                            }
                            if (jsonObject.has("area_id")) {
                                category.setAreaId(jsonObject.getString("area_id"));
                            }
                            if (jsonObject.has("area_status")) {
                                category.setAreaStatus(jsonObject.getString("area_status"));
                            }
                            if (jsonObject.has("category_image_url")) {
                                category.setImageURL(jsonObject.getString("category_image_url"));
                            }
                            if (jsonObject.has("location_area_status")) {
                                category.setLocationAreaStatus(jsonObject.getString("location_area_status"));
                            }
                            if (jsonObject.has("is_breakfast")) {
                                category.setIsBreakfast("" + jsonObject.getString("is_breakfast"));
                            }
                            if (jsonObject.has("is_lunch")) {
                                category.setIsLunch("" + jsonObject.getString("is_lunch"));
                            }
                            if (jsonObject.has("is_takeaway")) {
                                category.setIsTakeAway("" + jsonObject.getString("is_takeaway"));
                            }
                            // The last two calls overwrite the first two. optString gives "" for a
                            // missing key, so when the user_product_payment keys are absent the
                            // stored values are "" even if is_company_payment or is_card_payment
                            // were present.
                            category.setDepartmentPaymentAllowed(jsonObject.optString("is_company_payment"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("is_card_payment"));
                            category.setDepartmentPaymentAllowed(jsonObject.optString("user_product_payment_eDepartmentPaymentAllow"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("user_product_payment_eCreditCard"));
                            // get only first category shift time and assign it others
                            if (i == 0) {
                                if (jsonObject.has("shift_time")) {
                                    JSONArray categoryShiftArray = jsonObject.optJSONArray("shift_time");
                                    if (categoryShiftArray != null && categoryShiftArray.length() > 0) {
                                        // A fresh list replaces the empty one made before the
                                        // loop. If element 0 has no non-empty shift_time, that
                                        // empty list is what every later category receives, and
                                        // category 0 gets none set.
                                        categoryShiftsList = new ArrayList<>();
                                        for (int l = 0; l < categoryShiftArray.length(); l++) {
                                            CategoryShiftType categoryShift = new CategoryShiftType();
                                            JSONObject categoryShiftObject = categoryShiftArray.getJSONObject(l);
                                            // optString gives "" for any of shift, shift_open or
                                            // shift_close that is missing, so a shift entry is
                                            // kept even when some of its times are absent.
                                            if (categoryShiftObject != null) {
                                                categoryShift.setShiftType(categoryShiftObject.optString("shift"));
                                                categoryShift.setShiftOpen(categoryShiftObject.optString("shift_open"));
                                                categoryShift.setShiftClose(categoryShiftObject.optString("shift_close"));
                                                categoryShiftsList.add(categoryShift);
                                            }
                                        }
                                        category.setCategoryShiftTypes(categoryShiftsList);
                                    }
                                }
                            } else {
                                // This reuses the list built while i was 0, so the order of the
                                // loop matters: category 0 must be parsed first.
                                category.setCategoryShiftTypes(categoryShiftsList);
                            }

                            categories.add(category);
                        }
                        // The area argument goes to the database call to file these categories
                        // under the selected area; it plays no part in the parsing.
                        coffee.getMySQLiteHelper(activity).insertCategory(categories, area);
                    }
                    // saving sync time
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // getString throws if sync_time is missing. The categories are already stored
                    // by then, so only the saved sync time is skipped.
                    String syncTime = jsonArrayFields.getJSONObject(0).getString("sync_time");
                    editor.putString("category_sync_time", syncTime);
                    // commit writes the preference before returning, so the new sync time is on
                    // disk once this method finishes.
                    editor.commit();
                }
            }
        } catch (Exception e) {
            // Catching Exception also covers runtime failures from parsing or storage, so this
            // method never throws to its caller.
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * @param area     -> Current Selected Area
     * @param url      -> Get Category URL
     * @param coffee   -> Coffee Instance for SQLite
     * @param activity - > Current Activity used to get SharedPreference
     */

    public static String getCategoriesResumeStatusParsing(Coffee coffee, Activity activity, String url, String area) {
        // Repeats the category parsing and storing of getCategoriesParsing, but returns the
        // location_area_status of element 0 instead of the list. The list built here is used only
        // for the database insert.
        List<Category> categories = new ArrayList<Category>();
        String resumeStatus = "";
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            sharedPreferences.getString("category_sync_time", "");
            String result = WSUtils.get(url);

            // An empty body passes this check and fails in the JSONArray constructor; the catch
            // below then returns "".
            if (result != null) {
                JSONArray jsonArrayFields;
                jsonArrayFields = new JSONArray(result);

                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    // The status is read before the success check and before anything that can
                    // throw later. It is returned even when success is not 1 or when storing
                    // fails.
                    if (jsonArrayFields.getJSONObject(0).has("location_area_status")) {
                        resumeStatus = jsonArrayFields.getJSONObject(0).getString("location_area_status");
                    }

                    // A missing success key throws here. The status already read is kept, but
                    // nothing is stored and no sync time is saved.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        // loop for creating all the fields of all categories
                        List<CategoryShiftType> categoryShiftsList = new ArrayList<>();
                        for (int i = 0; i < jsonArrayFields.length(); i++) {
                            JSONObject jsonObject = jsonArrayFields.getJSONObject(i);
                            Category category = new Category();
                            if (jsonObject.has("category_id")) {
                                category.setId(jsonObject.getString("category_id"));
                            }
                            if (jsonObject.has("category_name")) {
                                category.setName(jsonObject.getString("category_name"));
                            }
                            if (jsonObject.has("cover_category_image")) {
                                category.setCoverImageURL(jsonObject.getString("cover_category_image"));
                            }
                            if (jsonObject.has("iCategoryLocationId")) {
                                category.setCategoryLocationId(jsonObject.getString("iCategoryLocationId"));
                            }
                            if (jsonObject.has("iSeqNo")) {
                                category.setSeqNo(jsonObject.getString("iSeqNo"));
                            }
                            if (jsonObject.has("area_id")) {
                                category.setAreaId(jsonObject.getString("area_id"));
                            }
                            if (jsonObject.has("area_status")) {
                                category.setAreaStatus(jsonObject.getString("area_status"));
                            }
                            if (jsonObject.has("category_image_url")) {
                                category.setImageURL(jsonObject.getString("category_image_url"));
                            }
                            if (jsonObject.has("location_area_status")) {
                                category.setLocationAreaStatus(jsonObject.getString("location_area_status"));
                            }
                            if (jsonObject.has("is_breakfast")) {
                                category.setIsBreakfast(jsonObject.getString("is_breakfast"));
                            }
                            if (jsonObject.has("is_lunch")) {
                                category.setIsLunch(jsonObject.getString("is_lunch"));
                            }
                            if (jsonObject.has("is_takeaway")) {
                                category.setIsTakeAway(jsonObject.getString("is_takeaway"));
                            }
                            category.setDepartmentPaymentAllowed(jsonObject.optString("is_company_payment"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("is_card_payment"));
                            category.setDepartmentPaymentAllowed(jsonObject.optString("user_product_payment_eDepartmentPaymentAllow"));
                            category.setCreditCardPaymentAllowed(jsonObject.optString("user_product_payment_eCreditCard"));
                            // get only first category shift time and assign it others
                            if (i == 0) {
                                if (jsonObject.has("shift_time")) {
                                    JSONArray categoryShiftArray = jsonObject.optJSONArray("shift_time");
                                    if (categoryShiftArray != null && categoryShiftArray.length() > 0) {
                                        categoryShiftsList = new ArrayList<>();
                                        for (int l = 0; l < categoryShiftArray.length(); l++) {
                                            CategoryShiftType categoryShift = new CategoryShiftType();
                                            JSONObject categoryShiftObject = categoryShiftArray.getJSONObject(l);
                                            if (categoryShiftObject != null) {
                                                categoryShift.setShiftType(categoryShiftObject.optString("shift"));
                                                categoryShift.setShiftOpen(categoryShiftObject.optString("shift_open"));
                                                categoryShift.setShiftClose(categoryShiftObject.optString("shift_close"));
                                                categoryShiftsList.add(categoryShift);
                                            }
                                        }
                                        category.setCategoryShiftTypes(categoryShiftsList);
                                    }
                                }
                            } else {
                                category.setCategoryShiftTypes(categoryShiftsList);
                            }

                            categories.add(category);
                        }
                        // Stores the categories under the given area exactly as
                        // getCategoriesParsing does, so either method refreshes the same data.
                        coffee.getMySQLiteHelper(activity).insertCategory(categories, area);
                    }
                    // saving sync time
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // As in getCategoriesParsing, the sync time is saved whenever the array is
                    // non-empty and has a sync_time, whatever the success flag says.
                    String syncTime = jsonArrayFields.getJSONObject(0).getString("sync_time");
                    editor.putString("category_sync_time", syncTime);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "" means the body was null, empty or unparsable, or that element 0 had no
        // location_area_status.
        return resumeStatus;
    }

    /**
     * Sends the request and reports only whether element 0 of the reply has success 1. Other
     * fields of the reply are ignored.
     */
    public static boolean updateLocationParsing(String url) {
        String result = WSUtils.get(url);
        boolean success = false;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                if (jsonArray != null && jsonArray.length() > 0) {

                    JSONObject jsonResult = jsonArray.getJSONObject(0);
                    // getInt throws if success is missing or not a number. That lands in the catch
                    // and the method returns false.
                    if (jsonResult != null && jsonResult.getInt("success") == 1) {
                        success = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return success;
    }

	/*
	 * Turns JSON text fetched through WSUtils.get into model objects and stores them on the shared
	 * Coffee instance. The menu parser reads one response whose first element holds areas with their
	 * pickup windows, documents and a packed subscription string, and it hands all three lists to
	 * Coffee only after every one has parsed. The favorites parser treats every element of its
	 * response as a product. It first clears stored favorites through Coffee's SQLite helper, then
	 * records each product as a favorite there and returns the built list. Both parsers set Coffee's
	 * message from the first element before they check its success flag.
	 */
	/**
	 * Holds only static methods and no fields, so any state lives in the Coffee object passed in.
	 */


	/**
	 * This Method is used to get Menu Details - Part 1
	 */
	public static boolean getMenuDetails1Parsing(Coffee coffee, String url) {
		// Returns true only when the response's success field equals 1, and only in that case are
		// Coffee's area, document and subscription lists replaced.
		boolean success = false;

		// These lists stay local until every section has parsed, so a failure part way through
		// leaves Coffee's existing lists untouched.
		List<Area> areas = new ArrayList<Area>();
		List<Document> docs = new ArrayList<Document>();
		List<Subscription> subscriptions = new ArrayList<Subscription>();

		// TextUtils.isEmpty treats both null and "" as empty, so a missing response returns false
		// without touching Coffee at all.
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				// Everything lives in the first element of the top-level array; any later elements
				// are ignored.
				JSONObject jsonResult = jsonArray.getJSONObject(0);

				// getJSONArray throws if a key is absent or not an array, so all three sections
				// must be present even when success is 0; a missing one skips the message update
				// and returns false.
				JSONArray jsonArrayArea = jsonResult.getJSONArray("area");
				JSONArray jsonArrayDocuments = jsonResult
						.getJSONArray("documents");
				JSONArray jsonArraySubscriptions = jsonResult
						.getJSONArray("subscriptions");

				// The message is stored before the success check, so a failure text reaches Coffee
				// even though no lists are replaced.
				coffee.setMessage(jsonResult.getString("message"));
				if (jsonResult.getInt("success") == 1) {
					success = true;
					Area object = null;
					for (int i = 0; i < jsonArrayArea.length(); i++) {
						JSONObject jsonObject = jsonArrayArea.getJSONObject(i);
						object = new Area();
						object.setId(jsonObject.getString("area_id"));
						object.setName(jsonObject.getString("area_name"));
						object.setStatus(jsonObject.getString("status"));

						// Every area must carry a pickup_time array and every pickup field below,
						// because getString throws on a missing key; the favorites parser checks
						// each key first instead.
						JSONArray jsonArrayPickUpTime = jsonObject
								.getJSONArray("pickup_time");
						JSONObject jsonObjectPickUpTime = null;
						// A fresh list per area, so pickup windows are never shared between areas.
						List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
						PickUpTime objectPickUp = null;

						for (int j = 0; j < jsonArrayPickUpTime.length(); j++) {
							jsonObjectPickUpTime = jsonArrayPickUpTime
									.getJSONObject(j);
							objectPickUp = new PickUpTime();
							objectPickUp.setDelay(jsonObjectPickUpTime
									.getString("iDelay"));
							objectPickUp.setPickupTimingsId(jsonObjectPickUpTime
									.getString("iPickupTimingsId"));
							objectPickUp.setPickUpTimeId(jsonObjectPickUpTime
									.getString("iPickUpTimeId"));
							objectPickUp.setOpeningTime(jsonObjectPickUpTime
									.getString("tOpeningTime"));
							objectPickUp.setCloseTime(jsonObjectPickUpTime
									.getString("tCloseTime"));
							objectPickUp.setSlot(jsonObjectPickUpTime
									.getString("tSlot"));
							objectPickUp.setMaxOrder(jsonObjectPickUpTime
									.getString("iMaxOrder"));
							objectPickUp.setDays(jsonObjectPickUpTime
									.getString("days"));
							pickUpTimes.add(objectPickUp);
						}
						object.setPickUpTimes(pickUpTimes);
						areas.add(object);
					}

					Document doc = null;
					for (int i = 0; i < jsonArrayDocuments.length(); i++) {
						JSONObject jsonObject = jsonArrayDocuments
								.getJSONObject(i);
						doc = new Document();
						doc.setId(jsonObject.getString("document_id"));
						doc.setTitle(jsonObject.getString("title"));
						doc.setContent(jsonObject.getString("content"));
						docs.add(doc);
					}

					// Subscriptions come as "id|name" entries separated by commas
					String subString = jsonArraySubscriptions.getJSONObject(0)
							.getString("subscriptions");
					// Only the first element of the subscriptions array is read, as one
					// comma-separated string; for example "3|Gold,5|Silver" becomes two
					// subscriptions, (3, Gold) and (5, Silver).
					String[] subArray = subString.split(",");
					for (int i = 0; i < subArray.length; i++) {
						String ss = subArray[i];
						// An empty entry stops the loop instead of skipping it, so ",3|Gold"
						// yields no subscriptions. String.split drops trailing empty strings, so
						// "3|Gold," still yields one.
						if (ss.equalsIgnoreCase(""))
							break;
						// The pipe is escaped because split takes a regular expression, where a
						// bare | means alternation.
						String[] subDetailArray = ss.split("\\|");
						Subscription subscription = new Subscription();
						subscription.setId(subDetailArray[0].trim()); // for id
						// An entry without a pipe, such as "7", gets id "7" and an empty name.
						subscription.setName(subDetailArray.length > 1
								? subDetailArray[1].trim() : ""); // for
																		// name
						subscriptions.add(subscription);
					}

					// All three lists are replaced together, so Coffee never holds areas from one
					// response and documents from another.
					coffee.setAreas(areas);
					coffee.setDocs(docs);
					coffee.setSubscriptions(subscriptions);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * This Method is used to get Favorites List
	 */
	public static List<Product> getFavoritesParsing(Coffee coffee,
			Activity activity, String url) {

		// Returned in every case: empty when the response is empty or its success is not 1, and
		// partly filled if parsing throws part way.
		List<Product> products = new ArrayList<Product>();
		String result = WSUtils.get(url);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONArray jsonArrayProducts = new JSONArray(result);
				if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {
					// The first element carries both the message and the success flag, yet the
					// loop below also parses it as a product.
					coffee.setMessage(jsonArrayProducts
							.getJSONObject(0).getString("message"));
					if (jsonArrayProducts.getJSONObject(0).getInt("success") == 1) {
						List<CategoryShiftType> categoryShiftsList = new ArrayList<CategoryShiftType>();
						// Stored favorites are cleared for the known areas before the loop marks
						// the returned products again; the reset is skipped when Coffee has no
						// areas or no activity is given.
						if (coffee.getAreas() != null && activity != null){
							coffee.getMySQLiteHelper(activity)
									.resetFavorites(coffee.getAreas());
						}
						for (int i = 0; i < jsonArrayProducts.length(); i++) {

							JSONObject jsonObject = jsonArrayProducts
									.getJSONObject(i);
							if (jsonObject != null) {
								Product object = new Product();
								// Every product in this response is a favorite by definition,
								// whatever its fields say.
								object.setFavorite(true);
								// ==For Cart Details==

								if (jsonObject.has("iFavouriteId"))
									object.setFavoriteId(jsonObject
											.getString("iFavouriteId"));
								// Each field is copied only when its key is present, so an absent
								// key leaves the Product's own value unchanged rather than
								// throwing.
								if (jsonObject.has("product_id"))
									object.setId(jsonObject
											.getString("product_id"));
								if (jsonObject.has("product_name"))
									object.setName(jsonObject
											.getString("product_name"));
								if (jsonObject.has("image_url"))
									object.setImageURL(jsonObject
											.getString("image_url"));
								if (jsonObject.has("description"))
									object.setDescription(jsonObject.getString(
											"description").trim());
								if (jsonObject.has("product_tag"))
									object.setProductTag(jsonObject
											.getString("product_tag"));
								if (jsonObject.has("price"))
									object.setPrice(jsonObject
											.getString("price"));
								if (jsonObject.has("vSelectedOptions"))
									object.setSelectedOptions(jsonObject
											.getString("vSelectedOptions"));

								if (jsonObject.has("area_id"))
									object.setAreaId(jsonObject
											.getString("area_id"));
								if (jsonObject.has("dtDeliveryDate"))
									object.setDeliveryDate(jsonObject
											.getString("dtDeliveryDate"));
								if (jsonObject.has("dtDeliveryTime"))
									object.setDeliveryTime(jsonObject
											.getString("dtDeliveryTime"));
								if (jsonObject.has("delivery_time"))
									object.setDeliveryDateString(jsonObject
											.getString("delivery_time"));
								if (jsonObject.has("Is_Branded"))
									object.setIsBranded(jsonObject
											.getString("Is_Branded"));

								// ==For Description Page Details==
								if (jsonObject.has("product_label"))
									object.setProductLable(jsonObject
											.getString("product_label"));

								if (jsonObject.has("category_id"))
									object.setCategoryId(jsonObject
											.getString("category_id"));
								if (jsonObject.has("category_name"))
									object.setCategoryName(jsonObject
											.getString("category_name"));

								if (jsonObject.has("area_name"))
									object.setAreaName(jsonObject
											.getString("area_name"));
								if (jsonObject.has("product_stock"))
									object.setStock(jsonObject
											.getString("product_stock"));
								if (jsonObject.has("expire_date"))
									object.setExpireDateString(jsonObject
											.getString("expire_date"));
								// Matched case-insensitively, so "YES" or "yes" gives true and any
								// other value gives false; an absent key leaves the flag unset.
								if (jsonObject.has("is_deliverable")) {
									if (jsonObject.getString("is_deliverable")
											.equalsIgnoreCase("Yes"))
										object.setDeliverable(true);
									else
										object.setDeliverable(false);
								}
								if (jsonObject.has("iSeqNo"))
									object.setSeqNo(jsonObject
											.getString("iSeqNo"));
								if (jsonObject.has("fAreaVat"))
									object.setVatOnArea(jsonObject
											.getString("fAreaVat"));
								if (jsonObject.has("vat_on_product"))
									object.setVatPercentage(jsonObject
											.getString("vat_on_product"));
								if (jsonObject.has("iMaxProductsPerDay"))
									object.setMaxProductsPerDay(jsonObject
											.getString("iMaxProductsPerDay"));
								if (jsonObject.has("freezed_products_per_day"))
									object.setFreezedProductsPerDay(jsonObject
											.getString("freezed_products_per_day"));
								if (jsonObject.has("user_price"))
									object.setUserPrice(jsonObject
											.getString("user_price"));

								// optString returns "" for a missing key, so the expired flag is
								// always set, and set to false unless the value is some casing of
								// "Yes".
								if (jsonObject.optString("is_expired")
										.equalsIgnoreCase("Yes"))
									object.setExpired(true);
								else
									object.setExpired(false);

								// ==Category Types(IsBreakFast,IsLunch,IsTakeAway)
								if (jsonObject.has("categories")) {
									// Only the first entry of the categories array supplies the
									// breakfast, lunch and takeaway flags; optString yields "" for
									// any of them that is missing.
									JSONArray jArrayCategoriesShiftType = jsonObject
											.optJSONArray("categories");
									if (jArrayCategoriesShiftType != null
											&& jArrayCategoriesShiftType
													.length() > 0) {
										JSONObject jObjShiftType = jArrayCategoriesShiftType
												.optJSONObject(0);
										if (jObjShiftType != null) {
											object.setIsBreakfastCategoryType(jObjShiftType
													.optString("is_breakfast"));
											object.setIsLunchCategoryType(jObjShiftType
													.optString("is_lunch"));
											object.setIsTakeAwayCategoryType(jObjShiftType
													.optString("is_takeaway"));
										}
									}
								}
								// ==End

								if (jsonObject.has("shift_time")) {
									JSONArray jArrayCategoriesShifts = jsonObject
											.optJSONArray("shift_time");
									if (jArrayCategoriesShifts != null
											&& jArrayCategoriesShifts.length() > 0) {
										// A new list for each product, so shift entries from one
										// product never leak into the next; it is set on the
										// product only when the array is non-empty.
										categoryShiftsList = new ArrayList<CategoryShiftType>();
										for (int l = 0; l < jArrayCategoriesShifts
												.length(); l++) {
											CategoryShiftType categoryShift = new CategoryShiftType();
											JSONObject categoryShiftObject = jArrayCategoriesShifts
													.getJSONObject(l);
											if (categoryShiftObject != null) {
												categoryShift
														.setShiftType(categoryShiftObject
																.optString("shift"));
												categoryShift
														.setShiftOpen(categoryShiftObject
																.optString("shift_open"));
												categoryShift
														.setShiftClose(categoryShiftObject
																.optString("shift_close"));
												categoryShiftsList
														.add(categoryShift);
											}
										}
										object.setProductCategoryShifts(categoryShiftsList);
									}
								}

								// ==Payment Options==
								object.setDepartmentPaymentAllowed(jsonObject
										.optString("is_company_payment"));
								object.setCreditCardPaymentAllowed(jsonObject
										.optString("is_card_payment"));

								// These calls overwrite the two set just above, and because
								// optString yields "" for an absent key, the final values come
								// from the user_product_payment keys alone.
								object.setDepartmentPaymentAllowed(jsonObject
										.optString("user_product_payment_eDepartmentPaymentAllow"));
								object.setCreditCardPaymentAllowed(jsonObject
										.optString("user_product_payment_eCreditCard"));

								// ==Pickup Time==
								if (jsonObject.has("pickup_time")) {
									// Unlike the menu parser, every pickup field here is optional,
									// and iDaysAhead is read as well.
									JSONArray jsonArrayPickUpTime = jsonObject
											.getJSONArray("pickup_time");
									JSONObject jsonObjectPickUpTime = null;

									List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
									PickUpTime objectPickUp = null;

									if (jsonArrayPickUpTime != null
											&& jsonArrayPickUpTime.length() > 0) {
										for (int j = 0; j < jsonArrayPickUpTime
												.length(); j++) {
											jsonObjectPickUpTime = jsonArrayPickUpTime
													.getJSONObject(j);
											if (jsonObjectPickUpTime != null) {
												objectPickUp = new PickUpTime();
												if (jsonObjectPickUpTime
														.has("iDaysAhead"))
													objectPickUp
															.setiDaysAhead(jsonObjectPickUpTime
																	.getString("iDaysAhead"));
												if (jsonObjectPickUpTime
														.has("iDelay"))
													objectPickUp
															.setDelay(jsonObjectPickUpTime
																	.getString("iDelay"));
												if (jsonObjectPickUpTime
														.has("iPickupTimingsId"))
													objectPickUp
															.setPickupTimingsId(jsonObjectPickUpTime
																	.getString("iPickupTimingsId"));
												if (jsonObjectPickUpTime
														.has("iPickUpTimeId"))
													objectPickUp
															.setPickUpTimeId(jsonObjectPickUpTime
																	.getString("iPickUpTimeId"));
												if (jsonObjectPickUpTime
														.has("tOpeningTime"))
													objectPickUp
															.setOpeningTime(jsonObjectPickUpTime
																	.getString("tOpeningTime"));
												if (jsonObjectPickUpTime
														.has("tCloseTime"))
													objectPickUp
															.setCloseTime(jsonObjectPickUpTime
																	.getString("tCloseTime"));
												if (jsonObjectPickUpTime
														.has("tSlot"))
													objectPickUp
															.setSlot(jsonObjectPickUpTime
																	.getString("tSlot"));
												if (jsonObjectPickUpTime
														.has("iMaxOrder"))
													objectPickUp
															.setMaxOrder(jsonObjectPickUpTime
																	.getString("iMaxOrder"));
												if (jsonObjectPickUpTime
														.has("days"))
													objectPickUp
															.setDays(jsonObjectPickUpTime
																	.getString("days"));
												pickUpTimes.add(objectPickUp);
											}
										}
										// The pickup list is set only for a non-empty array, so an
										// empty one leaves the product's pickup times unchanged.
										object.setPickUpTimes(pickUpTimes);
									}
								}

								if (jsonObject.has("product_options")) {
									JSONArray jsonArrayProductOption = jsonObject
											.getJSONArray("product_options");
									JSONObject jsonProductOption = null;

									// Options follow the same pattern: each key is optional, and
									// the list is set only for a non-empty array.
									List<ProductOption> productOptions = new ArrayList<ProductOption>();
									ProductOption objectProductOption = null;

									if (jsonArrayProductOption != null
											&& jsonArrayProductOption.length() > 0) {
										for (int j = 0; j < jsonArrayProductOption
												.length(); j++) {
											jsonProductOption = jsonArrayProductOption
													.getJSONObject(j);
											if (jsonProductOption != null) {
												objectProductOption = new ProductOption();
												if (jsonProductOption
														.has("option_id"))
													objectProductOption
															.setId(jsonProductOption
																	.getString("option_id"));
												if (jsonProductOption
														.has("option_name"))
													objectProductOption
															.setName(jsonProductOption
																	.getString("option_name"));
												if (jsonProductOption
														.has("price"))
													objectProductOption
															.setPrice(jsonProductOption
																	.getString("price"));
												productOptions
														.add(objectProductOption);
											}
										}
										object.setProductOptions(productOptions);
									}
								}

								// Only products with an id are written to the SQLite helper, with
								// null selected options passed as an empty string; products
								// without an id are still returned.
								if (object.getId() != null) {
									String selectedOptions = "";
									if(object.getSelectedOptions()!=null){
										selectedOptions = object.getSelectedOptions();
									}
									coffee.getMySQLiteHelper(activity)
											.setProductFavorite(object,selectedOptions);
								}
								products.add(object);
							}
						}
					}
				}
			} catch (JSONException e) {

				// The error is only logged, and the products added before the failure are still
				// returned.
				e.printStackTrace();
			}
		}
		return products;
	}

	/*
	 * Downloads a JSON product listing, turns each array element into a Product with its shift,
	 * pickup-time and option data, and saves the results to the local SQLite store through the Coffee
	 * helper. Only the first array element decides whether the response succeeded, supplies the
	 * message and sync time, and carries the shift list shared by every product. Product options are
	 * written to the database one by one while parsing, but the products themselves are inserted only
	 * after the whole array is parsed. The new sync time is then saved to default SharedPreferences.
	 * Any exception ends parsing and returns whatever products were built up to that point.
	 */
	/**
	 * Stateless holder for a static parsing method; all state lives in the passed Coffee object, its
	 * SQLite helper and the activity's default preferences.
	 */


    /**
     * Fetches the product listing from the given URL, parses the returned
     * JSON into products, shift and pickup-time data, and stores them locally.
     */
    public static List<Product> getProductsParsing(Coffee coffee, String url, Activity activity) {
        // The returned list is the same instance later handed to insertProducts, and it stays
        // empty when the body is empty, the array is empty, or the first element does not report
        // success.
        List<Product> products = new ArrayList<Product>();
        try {
            JSONArray jsonArrayProducts = null;
            SharedPreferences prefs = PreferenceManager.
                    getDefaultSharedPreferences(activity);

            prefs.getString("product_listing_sync_time", "");
            Log.e("Product listing called",
                    "getProducts method from product listing fragment");
            // WSUtils.get supplies the raw response body; an empty or null result skips all
            // parsing and yields an empty list.
            String resultString = WSUtils.get(url);
            if (!TextUtils.isEmpty(resultString)) {
                // The body must be a top-level JSON array; an object or malformed text throws here
                // and lands in the catch, so nothing is stored.
                jsonArrayProducts = new JSONArray(resultString);

                JSONObject jsonObjectProducts = null;
                if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {

                    // The message is read before the success check, so callers can show a server
                    // message even for a failed response; a missing "message" key throws and
                    // aborts the whole parse.
                    coffee.setMessage(jsonArrayProducts.getJSONObject(0).getString("message"));
                    // Success is judged only from the first element's integer "success" field;
                    // later elements are never checked for it.
                    if (jsonArrayProducts.getJSONObject(0).getInt("success") == 1) {
                        // Starts empty so that, if the first element has no usable "shift_time",
                        // products after the first still get a non-null, empty shift list via the
                        // else branch below.
                        List<CategoryShiftType> categoryShiftsList = new ArrayList<>();
                        // Every element, including the first one that carries the status fields,
                        // is parsed as a product.
                        for (int i = 0; i < jsonArrayProducts.length(); i++) {
                            jsonObjectProducts = jsonArrayProducts.getJSONObject(i);

                            if (jsonObjectProducts != null) {
                                Product object = new Product();
                                // Each field is copied only when its key exists, so absent keys
                                // leave the Product's defaults untouched; values are always read
                                // as strings, whatever their JSON type.
                                if (jsonObjectProducts.has("product_id")) {
                                    object.setId(jsonObjectProducts.getString("product_id"));
                                }

                                if (jsonObjectProducts.has("is_deliverable")) {
                                    // Case-insensitive match: "Yes" or "yes" gives true, while
                                    // "No", an empty value or any other text gives false.
                                    object.setDeliverable(jsonObjectProducts
                                            .getString("is_deliverable")
                                            .equalsIgnoreCase("Yes") == true);
                                }

                                if (jsonObjectProducts.has("is_expired")) {
                                    object.setExpired(jsonObjectProducts
                                            .getString("is_expired")
                                            .equalsIgnoreCase("Yes") == true);
                                }

                                if (jsonObjectProducts.has("dtExpiryTime")) {
                                    object.setExpireTimeOnly(jsonObjectProducts.getString("dtExpiryTime"));
                                }
                                if (jsonObjectProducts.has("dtExpiryDate")) {
                                    object.setExpireDateOnly(jsonObjectProducts.getString("dtExpiryDate"));
                                }

                                if (jsonObjectProducts.has("expire_date")) {
                                    object.setExpireDateString(jsonObjectProducts
                                            .getString("expire_date"));
                                }

                                if (jsonObjectProducts.has("product_stock")) {
                                    object.setStock(jsonObjectProducts
                                            .getString("product_stock"));
                                }

                                if (jsonObjectProducts.has("product_label")) {
                                    object.setProductLable(jsonObjectProducts
                                            .getString("product_label"));
                                }

                                if (jsonObjectProducts.has("Is_Branded")) {
                                    object.setIsBranded(jsonObjectProducts
                                            .getString("Is_Branded"));
                                }

                                if (jsonObjectProducts.has("delivery_time")) {
                                    object.setDeliveryDateString(jsonObjectProducts
                                            .getString("delivery_time"));
                                }

                                if (jsonObjectProducts.has("dtDeliveryTime")) {
                                    object.setDeliveryTime(jsonObjectProducts.getString("dtDeliveryTime"));
                                }
                                if (jsonObjectProducts.has("dtDeliveryDate")) {
                                    object.setDeliveryDate(jsonObjectProducts.getString("dtDeliveryDate"));
                                }

                                if (jsonObjectProducts.has("vSelectedOptions")) {
                                    object.setSelectedOptions(jsonObjectProducts.getString("vSelectedOptions"));
                                }

                                if (jsonObjectProducts.has("price")) {
                                    object.setPrice(jsonObjectProducts
                                            .getString("price"));
                                }

                                if (jsonObjectProducts.has("product_tag")) {
                                    object.setProductTag(jsonObjectProducts
                                            .getString("product_tag"));
                                }

                                if (jsonObjectProducts.has("description")) {
                                    // Surrounding whitespace is trimmed from the description
                                    // before storing it.
                                    object.setDescription(jsonObjectProducts
                                            .getString("description").trim());
                                }

                                if (jsonObjectProducts.has("image_url")) {
                                    object.setImageURL(jsonObjectProducts
                                            .getString("image_url"));
                                }

                                if (jsonObjectProducts.has("product_name")) {
                                    object.setName(jsonObjectProducts
                                            .getString("product_name"));
                                }

                                if (jsonObjectProducts.has("iSeqNo")) {
                                    object.setSeqNo(jsonObjectProducts
                                            .getString("iSeqNo"));
                                }

                                if (jsonObjectProducts.has("area_id")) {
                                    object.setAreaId(jsonObjectProducts
                                            .getString("area_id"));
                                }

                                // The category id can come from two keys; the check for
                                // "products_category" runs second, so when both are present its
                                // value wins.
                                if (jsonObjectProducts.has("category_id")) {
                                    object.setCategoryId(jsonObjectProducts
                                            .getString("category_id"));
                                }

                                if (jsonObjectProducts.has("products_category")) {
                                    object.setCategoryId(jsonObjectProducts
                                            .getString("products_category"));
                                }

                                if (jsonObjectProducts.has("category_name")) {
                                    object.setCategoryName(jsonObjectProducts
                                            .getString("category_name"));
                                }

                                if (jsonObjectProducts.has("area_name")) {
                                    object.setAreaName(jsonObjectProducts
                                            .getString("area_name"));
                                }

                                // Same case-insensitive "Yes" rule as the deliverable and expired
                                // flags.
                                if (jsonObjectProducts.has("is_fav")) {
                                    object.setFavorite(jsonObjectProducts
                                            .getString("is_fav")
                                            .equalsIgnoreCase("Yes") == true);
                                }

                                if (jsonObjectProducts.has("fAreaVat")) {
                                    object.setVatOnArea(jsonObjectProducts.getString("fAreaVat"));
                                }

                                if (jsonObjectProducts.has("vat_on_product")) {
                                    object.setVatPercentage(jsonObjectProducts
                                            .getString("vat_on_product"));
                                }

                                if (jsonObjectProducts.has("iMaxProductsPerDay")) {
                                    object.setMaxProductsPerDay(jsonObjectProducts
                                            .getString("iMaxProductsPerDay"));
                                }

                                if (jsonObjectProducts.has("freezed_products_per_day")) {
                                    object.setFreezedProductsPerDay(jsonObjectProducts
                                            .getString("freezed_products_per_day"));
                                }

                                if (jsonObjectProducts.has("user_price")) {
                                    object.setUserPrice(jsonObjectProducts
                                            .getString("user_price"));
                                }

                                if (jsonObjectProducts.has("categories")) {
                                    // optJSONArray returns null when the value is not an array, so
                                    // a malformed "categories" entry is skipped instead of
                                    // aborting the parse.
                                    final JSONArray jArrayCategoriesShiftType =
                                            jsonObjectProducts.optJSONArray("categories");
                                    if (jArrayCategoriesShiftType != null
                                            && jArrayCategoriesShiftType.length() > 0) {
                                        // Only the first category object is used; any further
                                        // entries in the array are ignored.
                                        final JSONObject jObjShiftType =
                                                jArrayCategoriesShiftType.optJSONObject(0);

                                        if (jObjShiftType != null) {
                                            // optString yields an empty string for a missing key,
                                            // so each shift flag is always set, possibly to "".
                                            object.setIsBreakfastCategoryType(jObjShiftType
                                                    .optString("is_breakfast"));
                                            object.setIsLunchCategoryType(jObjShiftType
                                                    .optString("is_lunch"));
                                            object.setIsTakeAwayCategoryType(jObjShiftType
                                                    .optString("is_takeaway"));
                                        }
                                    }
                                }

                                // Shift times are parsed only from the first element and then
                                // reused: with three products whose first has two "shift_time"
                                // entries, all three Products point at the same two-item list
                                // object, so changing it through one product changes it for all.
                                if (i == 0) {
                                    if (jsonObjectProducts.has("shift_time")) {
                                        final JSONArray jArrayCategoriesShifts =
                                                jsonObjectProducts.optJSONArray("shift_time");
                                        if (jArrayCategoriesShifts != null
                                                && jArrayCategoriesShifts.length() > 0) {
                                            // A fresh list replaces the initial empty one so that
                                            // later iterations pick up the parsed shifts through
                                            // the shared local variable.
                                            categoryShiftsList = new ArrayList<CategoryShiftType>();
                                            for (int l = 0; l < jArrayCategoriesShifts.length(); l++) {
                                                CategoryShiftType categoryShift =
                                                        new CategoryShiftType();
                                                JSONObject categoryShiftObject =
                                                        jArrayCategoriesShifts.getJSONObject(l);

                                                // Entries missing "shift", "shift_open" or
                                                // "shift_close" still produce a CategoryShiftType,
                                                // with empty strings in those fields.
                                                if (categoryShiftObject != null) {
                                                    categoryShift.setShiftType(
                                                            categoryShiftObject.optString("shift"));
                                                    categoryShift.setShiftOpen(
                                                            categoryShiftObject.optString("shift_open"));
                                                    categoryShift.setShiftClose(
                                                            categoryShiftObject.optString("shift_close"));
                                                    categoryShiftsList.add(categoryShift);
                                                }
                                            }
                                            // If the first element lacks "shift_time" or has an
                                            // empty array, the first product gets no shift list at
                                            // all, while later products receive the empty list.
                                            object.setProductCategoryShifts(categoryShiftsList);
                                        }
                                    }
                                } else {
                                    // Non-first products never read their own "shift_time"; they
                                    // always take the list built from the first element.
                                    object.setProductCategoryShifts(categoryShiftsList);
                                }

                                // Payment flags are set twice; the later
                                // "user_product_payment_..." keys always overwrite the values from
                                // "is_company_payment" and "is_card_payment", and a missing later
                                // key leaves an empty string.
                                object.setDepartmentPaymentAllowed(
                                        jsonObjectProducts.optString("is_company_payment"));
                                object.setCreditCardPaymentAllowed(
                                        jsonObjectProducts.optString("is_card_payment"));

                                object.setDepartmentPaymentAllowed(
                                        jsonObjectProducts.optString(
                                                "user_product_payment_eDepartmentPaymentAllow"));
                                object.setCreditCardPaymentAllowed(
                                        jsonObjectProducts.optString(
                                                "user_product_payment_eCreditCard"));

                                if (jsonObjectProducts.has("pickuptime")) {
                                    // getJSONArray throws when "pickuptime" is present but not an
                                    // array, which aborts parsing of this and all remaining
                                    // products.
                                    JSONArray jsonArrayPickUpTime = jsonObjectProducts.getJSONArray("pickuptime");
                                    // An empty "pickuptime" array still results in an empty,
                                    // non-null list being set on the product.
                                    List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
                                    if (jsonArrayPickUpTime != null && jsonArrayPickUpTime.length() > 0) {
                                        for (int j = 0; j < jsonArrayPickUpTime.length(); j++) {
                                            JSONObject jsonObjectPickUpTime = jsonArrayPickUpTime.getJSONObject(j);
                                            PickUpTime objectPickUp = new PickUpTime();
                                            if (jsonObjectPickUpTime != null) {
                                                // As with products, pickup fields are copied only
                                                // when their keys exist and are always read as
                                                // strings.
                                                if (jsonObjectPickUpTime.has("iDelay")) {
                                                    objectPickUp.setDelay(jsonObjectPickUpTime.getString("iDelay"));
                                                }

                                                if (jsonObjectPickUpTime.has("iPickupTimingsId")) {
                                                    objectPickUp.setPickupTimingsId(jsonObjectPickUpTime.getString("iPickupTimingsId"));
                                                }

                                                if (jsonObjectPickUpTime.has("iPickUpTimeId")) {
                                                    objectPickUp.setPickUpTimeId(jsonObjectPickUpTime.getString("iPickUpTimeId"));
                                                }

                                                if (jsonObjectPickUpTime.has("tOpeningTime")) {
                                                    objectPickUp.setOpeningTime(jsonObjectPickUpTime.getString("tOpeningTime"));
                                                }

                                                if (jsonObjectPickUpTime.has("tCloseTime")) {
                                                    objectPickUp.setCloseTime(jsonObjectPickUpTime.getString("tCloseTime"));
                                                }

                                                if (jsonObjectPickUpTime.has("tSlot")) {
                                                    objectPickUp.setSlot(jsonObjectPickUpTime.getString("tSlot"));
                                                }

                                                if (jsonObjectPickUpTime.has("iMaxOrder")) {
                                                    objectPickUp.setMaxOrder(jsonObjectPickUpTime.getString("iMaxOrder"));
                                                }

                                                if (jsonObjectPickUpTime.has("days")) {
                                                    objectPickUp.setDays(jsonObjectPickUpTime.getString("days"));
                                                }

                                                // A PickUpTime is added even when none of the known
                                                // keys are present, leaving all its fields unset.
                                                pickUpTimes.add(objectPickUp);
                                            }
                                        }
                                    }
                                    // Products without a "pickuptime" key get no pickup list set
                                    // at all, unlike those with an empty array.
                                    object.setPickUpTimes(pickUpTimes);
                                }

                                // Stored options for this product id are cleared before the new
                                // ones are inserted, so a product whose response has no
                                // "product_options" ends up with no stored options; this runs
                                // before the product itself is saved.
                                coffee.getMySQLiteHelper(activity).deleteProductOptionsForProduct(object.getId());

                                if (jsonObjectProducts.has("product_options")) {

                                    // As with pickup times, a present but non-array
                                    // "product_options" value throws and stops the whole parse.
                                    JSONArray jsonArrayProductOption = jsonObjectProducts.getJSONArray("product_options");
                                    List<ProductOption> productOptions = new ArrayList<ProductOption>();
                                    if (jsonArrayProductOption != null && jsonArrayProductOption.length() > 0) {
                                        for (int j = 0; j < jsonArrayProductOption.length(); j++) {
                                            JSONObject jsonProductOption = jsonArrayProductOption.getJSONObject(j);
                                            if (jsonProductOption != null) {
                                                // Stays empty when "eStatus" is absent, and that
                                                // empty string is what updateOptionData receives.
                                                String status = "";
                                                ProductOption objectProductOption = new ProductOption();
                                                if (jsonProductOption.has("option_id")) {
                                                    objectProductOption.setId(jsonProductOption.getString("option_id"));
                                                }
                                                if (jsonProductOption.has("option_name")) {
                                                    objectProductOption.setName(jsonProductOption.getString("option_name"));
                                                }

                                                if (jsonProductOption.has("price")) {
                                                    objectProductOption.setPrice(jsonProductOption.getString("price"));
                                                }

                                                // A status of "Disable" or "Inactive" (any case)
                                                // marks the option inactive; any other value, such
                                                // as "Active" or "Enabled", marks it active; with no
                                                // "eStatus" key setActive is never called.
                                                if (jsonProductOption.has("eStatus")) {
                                                    status = jsonProductOption.getString("eStatus");
                                                    if (jsonProductOption.getString("eStatus").equalsIgnoreCase("Disable")
                                                            || jsonProductOption.getString("eStatus").equalsIgnoreCase("Inactive")) {
                                                        objectProductOption.setActive(false);
                                                    } else {
                                                        objectProductOption.setActive(true);
                                                    }
                                                }

                                                // The in-memory option is added to the product's
                                                // list before any database write, so it stays there
                                                // even if a later database call in this iteration
                                                // throws.
                                                productOptions.add(objectProductOption);

                                                // A separate ProductOptionDB record mirrors the JSON
                                                // option for local storage, using its own set of
                                                // server keys.
                                                ProductOptionDB productOptionDB = new ProductOptionDB();
                                                if (jsonProductOption.has("iProductOptionId")) {
                                                    productOptionDB.setProductOptionId(jsonProductOption.getString("iProductOptionId"));
                                                }

                                                if (jsonProductOption.has("iAreaId")) {
                                                    productOptionDB.setAreaId(jsonProductOption.getString("iAreaId"));
                                                }

                                                // Option id can come from "iOptionId" or
                                                // "option_id"; the "option_id" check runs later, so
                                                // it wins when both are present.
                                                if (jsonProductOption.has("iOptionId")) {
                                                    productOptionDB.setOptionId(jsonProductOption.getString("iOptionId"));
                                                }

                                                if (jsonProductOption.has("option_id")) {
                                                    productOptionDB.setOptionId(jsonProductOption.getString("option_id"));
                                                }

                                                if (jsonProductOption.has("vName")) {
                                                    productOptionDB.setName(jsonProductOption.getString("vName"));
                                                }

                                                if (jsonProductOption.has("iProductId")) {
                                                    productOptionDB.setProductId(jsonProductOption.getString("iProductId"));
                                                }

                                                if (jsonProductOption.has("eStatus")) {
                                                    productOptionDB.setStatus(jsonProductOption.getString("eStatus"));
                                                }

                                                if (jsonProductOption.has("dtProductoptionsModifiedDate")) {
                                                    productOptionDB.setModifiedDate(jsonProductOption.getString("dtProductoptionsModifiedDate"));
                                                }

                                                if(jsonProductOption.has("option_name")) {
                                                    productOptionDB.setOptionName(jsonProductOption.getString("option_name"));
                                                }
                                                // Each option row is inserted as soon as it is
                                                // parsed, so options reach the database even if the
                                                // product insert below is never reached.
                                                coffee.getMySQLiteHelper(activity).insertProductOptionDB(productOptionDB);

                                                // These getString calls require "option_id", "price"
                                                // and "option_name"; if any is missing a
                                                // JSONException is thrown, which skips
                                                // insertProducts and the sync-time update for the
                                                // whole response.
                                                coffee.getMySQLiteHelper(activity).updateOptionData(
                                                        jsonProductOption.getString("option_id"),
                                                        jsonProductOption.getString("price"),
                                                        jsonProductOption.getString("option_name"), status);
                                            }
                                        }
                                    }
                                    // Set only when "product_options" exists; an empty array gives
                                    // the product an empty list.
                                    object.setProductOptions(productOptions);
                                }

                                // Products are collected here before the batch insert, so an
                                // exception in a later element still returns the earlier ones to
                                // the caller, even though none of them were saved.
                                products.add(object);
                            }
                        }

                        // All parsed products are saved in one call, but only after every element
                        // has parsed without error.
                        coffee.getMySQLiteHelper(activity).insertProducts(products);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The sync time comes from the first element; a missing "sync_time" throws
                        // after the products have been saved, so the products are stored but the
                        // preference keeps its old value.
                        String sync_time = jsonArrayProducts.getJSONObject(0).getString("sync_time");
                        editor.putString("product_listing_sync_time", sync_time);
                        // commit writes the preference synchronously on the calling thread; its
                        // boolean result is not checked.
                        editor.commit();

                    }
                }
            }

        } catch (Exception e) {
            // Every failure, whether network, JSON or database, is only printed; the caller cannot
            // tell an error apart from a partial or empty listing except by the list contents.
            e.printStackTrace();
        }
        // The list may be empty, complete, or partial depending on where parsing stopped.
        return products;
    }

	/*
	 * Downloads a JSON array of products from the given URL and turns each element into a Product,
	 * filling in its pickup times, shift data and options. Along the way it replaces each product's
	 * stored options in the application's SQLite helper, then stores the products and saves the
	 * response's sync_time in the default SharedPreferences. The first array element does two jobs: it
	 * carries the response header fields (message, success, location_area_status, sync_time,
	 * shift_time) and it is also parsed as the first product. The Activity passed in supplies the
	 * context for both the database helper and the preferences.
	 */


	/**
	 * Parses the product listing response, stores the products and their
	 * options, saves the sync time and returns the location area status.
	 */
	public static String getProductsResumeStatusParsing(Coffee objApplication, Activity act, String _url) {
		// Collects every parsed product so the whole list can be handed to insertProducts.
		List<Product> products = new ArrayList<Product>();
		// Stays empty unless element 0 has location_area_status, so the caller gets "" when the
		// response is null, empty or fails before that key is read.
		String sResumeStatus = "";
		try {
			String jsonString = null;
			Log.e("Product listing called", "getProductsResumeStatus method from product listing fragment");
			jsonString = WSUtils.get(_url);
			JSONObject jsonObj = null;
			JSONArray jsonArrayProducts = null;
			if (jsonString != null) {
				// The response must be a top-level JSON array. Any other shape throws, and the
				// catch below turns that into an empty status.
				jsonArrayProducts = new JSONArray(jsonString);
				if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {
					// The message is stored whether or not success is 1, so the caller can show a
					// server error text too.
					objApplication.setMessage(jsonArrayProducts.getJSONObject(0).getString("message"));
					if (jsonArrayProducts.getJSONObject(0).has("location_area_status")) {
						sResumeStatus = jsonArrayProducts.getJSONObject(0).getString("location_area_status");
					}
					// Only element 0's success flag is checked. If it is not 1, nothing is parsed
					// or stored, but the message and status read above are kept.
					if (jsonArrayProducts.getJSONObject(0).getInt("success") == 1) {
						// Starts out empty so that products after the first still get a non-null
						// shift list when element 0 has no shift_time.
						List<CategoryShiftType> oCategoryShiftsList = new ArrayList<CategoryShiftType>();
						for (int i = 0; i < jsonArrayProducts.length(); i++) {

							jsonObj = jsonArrayProducts.getJSONObject(i);
							if (jsonObj != null) {
								Product objProductList = new Product();
								if (jsonObj.has("product_id"))
									objProductList.setId(jsonObj.getString("product_id"));

								if (jsonObj.has("area_id"))
									objProductList.setAreaId(jsonObj.getString("area_id"));

								if (jsonObj.has("iSeqNo"))
									objProductList.setSeqNo(jsonObj.getString("iSeqNo"));

								if (jsonObj.has("product_name"))
									objProductList.setName(jsonObj.getString("product_name"));

								if (jsonObj.has("image_url"))
									objProductList.setImageURL(jsonObj.getString("image_url"));

								if (jsonObj.has("description"))
									objProductList.setDescription(jsonObj.getString("description").trim());

								if (jsonObj.has("product_tag"))
									objProductList.setProductTag(jsonObj.getString("product_tag"));

								if (jsonObj.has("price"))
									objProductList.setPrice(jsonObj.getString("price"));

								if (jsonObj.has("vSelectedOptions"))
									objProductList.setSelectedOptions(jsonObj.getString("vSelectedOptions"));

								if (jsonObj.has("dtDeliveryDate"))
									objProductList.setDeliveryDate(jsonObj.getString("dtDeliveryDate"));

								if (jsonObj.has("dtDeliveryTime"))
									objProductList.setDeliveryTime(jsonObj.getString("dtDeliveryTime"));

								if (jsonObj.has("delivery_time"))
									objProductList.setDeliveryDateString(jsonObj.getString("delivery_time"));

								if (jsonObj.has("Is_Branded"))
									objProductList.setIsBranded(jsonObj.getString("Is_Branded"));

								if (jsonObj.has("product_label"))
									objProductList.setProductLable(jsonObj.getString("product_label"));

								if (jsonObj.has("product_stock"))
									objProductList.setStock(jsonObj.getString("product_stock"));

								if (jsonObj.has("expire_date"))
									objProductList.setExpireDateString(jsonObj.getString("expire_date"));

								if (jsonObj.has("dtExpiryDate"))
									objProductList.setExpireDateOnly(jsonObj.getString("dtExpiryDate"));

								if (jsonObj.has("dtExpiryTime"))
									objProductList.setExpireTimeOnly(jsonObj.getString("dtExpiryTime"));

								// Only a case-insensitive "Yes" gives true. Any other text, such
								// as "No" or "", gives false.
								if (jsonObj.has("is_expired")) {
									objProductList
											.setExpired(jsonObj.getString("is_expired").equalsIgnoreCase("Yes") ? true
													: false);
								}

								if (jsonObj.has("is_deliverable")) {
									objProductList
											.setDeliverable(jsonObj.getString("is_deliverable").equalsIgnoreCase("Yes") ? true
													: false);
								}

								if (jsonObj.has("category_id"))
									objProductList.setCategoryId(jsonObj.getString("category_id"));

								// If both category keys are present, products_category wins
								// because it is set last.
								if (jsonObj.has("products_category"))
									objProductList.setCategoryId(jsonObj.getString("products_category"));

								if (jsonObj.has("is_fav"))
									objProductList
											.setFavorite(jsonObj.getString("is_fav").equalsIgnoreCase("Yes") ? true
													: false);

								// A cover_product_image, when present, replaces the image_url set
								// above.
								if (jsonObj.has("cover_product_image")) {
									objProductList.setImageURL(jsonObj.getString("cover_product_image"));
								}

								if (jsonObj.has("fAreaVat")) {
									objProductList.setVatOnArea(jsonObj.getString("fAreaVat"));
								}

								if (jsonObj.has("vat_on_product")) {
									objProductList.setVatPercentage(jsonObj.getString("vat_on_product"));
								}

								if (jsonObj.has("iMaxProductsPerDay")) {
									objProductList.setMaxProductsPerDay(jsonObj.getString("iMaxProductsPerDay"));
								}
								
								if (jsonObj.has("freezed_products_per_day")) {
									objProductList.setFreezedProductsPerDay(jsonObj.getString("freezed_products_per_day"));
								}

								if (jsonObj.has("user_price")) {
									objProductList.setUserPrice(jsonObj.getString("user_price"));
								}
								
								if (jsonObj.has("categories")) {
									JSONArray jArrayCategoriesShiftType = jsonObj.optJSONArray("categories");
									if (jArrayCategoriesShiftType != null && jArrayCategoriesShiftType.length() > 0) {
										// Only the first entry of categories is read. optString
										// returns "" for a missing flag instead of throwing.
										JSONObject jObjShiftType = jArrayCategoriesShiftType.optJSONObject(0);
										if (jObjShiftType != null) {
											objProductList.setIsBreakfastCategoryType(jObjShiftType.optString("is_breakfast"));
											objProductList.setIsLunchCategoryType(jObjShiftType.optString("is_lunch"));
											objProductList.setIsTakeAwayCategoryType(jObjShiftType.optString("is_takeaway"));
										}
									}
								}

								// Shift times are parsed only from element 0, and that same list
								// instance is given to every later product. For example, with
								// three elements where element 0 has two shift_time entries,
								// products 1 and 2 both reference that two-item list.
								if (i == 0) {
									if (jsonObj.has("shift_time")) {
										JSONArray jArrayCategoriesShifts = jsonObj.optJSONArray("shift_time");
										if (jArrayCategoriesShifts != null && jArrayCategoriesShifts.length() > 0) {
											oCategoryShiftsList = new ArrayList<>();
											for (int l = 0; l < jArrayCategoriesShifts.length(); l++) {
												CategoryShiftType oCategoryShift = new CategoryShiftType();
												JSONObject jObjShift = jArrayCategoriesShifts.getJSONObject(l);
												if (jObjShift != null) {
													oCategoryShift.setShiftType(jObjShift.optString("shift"));
													oCategoryShift.setShiftOpen(jObjShift.optString("shift_open"));
													oCategoryShift.setShiftClose(jObjShift.optString("shift_close"));
													oCategoryShiftsList.add(oCategoryShift);
												}
											}
											objProductList.setProductCategoryShifts(oCategoryShiftsList);
										}
									}
								} else {
									// For all the products after first product
									objProductList.setProductCategoryShifts(oCategoryShiftsList);
								}

								// The second pair of setters below always runs, so the
								// user_product_payment values replace these. optString gives ""
								// when a key is absent, so a missing user_product_payment key
								// leaves "".
								objProductList.setDepartmentPaymentAllowed(jsonObj.optString("is_company_payment"));
								objProductList.setCreditCardPaymentAllowed(jsonObj.optString("is_card_payment"));

								objProductList
										.setDepartmentPaymentAllowed(jsonObj
												.optString("user_product_payment_eDepartmentPaymentAllow"));
								objProductList.setCreditCardPaymentAllowed(jsonObj
										.optString("user_product_payment_eCreditCard"));

								// setPickUpTimes is called even for an empty pickuptime array, so
								// the product gets an empty list rather than keeping any earlier
								// value.
								if (jsonObj.has("pickuptime")) {
									JSONArray jsonArrayPickUpTime = jsonObj.getJSONArray("pickuptime");
									List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
									if (jsonArrayPickUpTime != null && jsonArrayPickUpTime.length() > 0) {

										for (int j = 0; j < jsonArrayPickUpTime.length(); j++) {
											JSONObject jsonObjPickUp = jsonArrayPickUpTime.getJSONObject(j);
											PickUpTime objectPickUp = new PickUpTime();
											if (jsonObjPickUp != null) {
												// Every pickup field is optional. A missing key
												// leaves that PickUpTime field unset instead of
												// throwing.
												if (jsonObjPickUp.has("iDelay")) {
													objectPickUp.setDelay(jsonObjPickUp.getString("iDelay"));
												}

												if (jsonObjPickUp.has("iPickupTimingsId")) {
													objectPickUp.setPickupTimingsId(jsonObjPickUp
															.getString("iPickupTimingsId"));
												}

												if (jsonObjPickUp.has("iPickUpTimeId")) {
													objectPickUp.setPickUpTimeId(jsonObjPickUp.getString("iPickUpTimeId"));
												}

												if (jsonObjPickUp.has("tOpeningTime")) {
													objectPickUp.setOpeningTime(jsonObjPickUp.getString("tOpeningTime"));
												}

												if (jsonObjPickUp.has("tCloseTime")) {
													objectPickUp.setCloseTime(jsonObjPickUp.getString("tCloseTime"));
												}

												if (jsonObjPickUp.has("tSlot")) {
													objectPickUp.setSlot(jsonObjPickUp.getString("tSlot"));
												}

												if (jsonObjPickUp.has("iMaxOrder")) {
													objectPickUp.setMaxOrder(jsonObjPickUp.getString("iMaxOrder"));
												}

												if (jsonObjPickUp.has("days")) {
													objectPickUp.setDays(jsonObjPickUp.getString("days"));
												}
												pickUpTimes.add(objectPickUp);
											}
										}
									}
									objProductList.setPickUpTimes(pickUpTimes);
								}

								// Removes the product's stored options before the inserts below,
								// so options the server no longer sends do not remain. This runs
								// even when the product has no product_options key.
								objApplication.getMySQLiteHelper(act).deleteProductOptionsForProduct(
										objProductList.getId());
								if (jsonObj.has("product_options")) {
									JSONArray jsonArrayProductOption = jsonObj.getJSONArray("product_options");

									if (jsonArrayProductOption != null && jsonArrayProductOption.length() > 0) {
										List<ProductOption> productOptions = new ArrayList<ProductOption>();
										for (int j = 0; j < jsonArrayProductOption.length(); j++) {
											JSONObject jsonObjOption = jsonArrayProductOption.getJSONObject(j);

											if (jsonObjOption != null) {
												// Stays "" when eStatus is absent. That value is
												// what updateOptionData receives.
												String status = "";
												ProductOption objectProductOption = new ProductOption();
												if (jsonObjOption.has("option_id")) {
													objectProductOption.setId(jsonObjOption.getString("option_id"));
												}

												if (jsonObjOption.has("option_name")) {
													objectProductOption.setName(jsonObjOption.getString("option_name"));
												}

												if (jsonObjOption.has("price")) {
													objectProductOption.setPrice(jsonObjOption.getString("price"));
												}

												// "Disable" or "Inactive" (any case) marks the
												// option inactive, and any other eStatus marks it
												// active. With no eStatus, setActive is not called.
												if (jsonObjOption.has("eStatus")) {
													status = jsonObjOption.getString("eStatus");
													if (jsonObjOption.getString("eStatus").equalsIgnoreCase("Disable")
															|| jsonObjOption.getString("eStatus").equalsIgnoreCase(
																	"Inactive")) {
														objectProductOption.setActive(false);
													} else {
														objectProductOption.setActive(true);
													}

												}
												productOptions.add(objectProductOption);

												ProductOptionDB productOptionDB = new ProductOptionDB();
												if (jsonObjOption.has("iProductOptionId"))
													productOptionDB.setProductOptionId(jsonObjOption
															.getString("iProductOptionId"));

												if (jsonObjOption.has("iAreaId")) {
													productOptionDB.setAreaId(jsonObjOption.getString("iAreaId"));
													// The option's iAreaId overwrites the product's area
													// id. With several options, the last one that
													// carries iAreaId decides it.
													objProductList.setAreaId(jsonObjOption.getString("iAreaId"));
												}
												if (jsonObjOption.has("iOptionId"))
													productOptionDB.setOptionId(jsonObjOption.getString("iOptionId"));

												// When both keys exist, option_id replaces the
												// iOptionId value set just above.
												if (jsonObjOption.has("option_id"))
													productOptionDB.setOptionId(jsonObjOption.getString("option_id"));

												if (jsonObjOption.has("vName"))
													productOptionDB.setName(jsonObjOption.getString("vName"));

												if (jsonObjOption.has("iProductId"))
													productOptionDB.setProductId(jsonObjOption.getString("iProductId"));

												if (jsonObjOption.has("eStatus"))
													productOptionDB.setStatus(jsonObjOption.getString("eStatus"));

												if (jsonObjOption.has("dtProductoptionsModifiedDate"))
													productOptionDB.setModifiedDate(jsonObjOption
															.getString("dtProductoptionsModifiedDate"));

												if (jsonObjOption.has("option_name"))
													productOptionDB.setOptionName(jsonObjOption.getString("option_name"));

												objApplication.getMySQLiteHelper(act).insertProductOptionDB(
														productOptionDB);

												// Unlike the guarded reads above, getString here
												// requires option_id, price and option_name. If one
												// is missing, a JSONException jumps to the catch, so
												// the remaining options and products are not stored,
												// while the deletes and inserts already done stay in
												// place.
												objApplication.getMySQLiteHelper(act).updateOptionData(
														jsonObjOption.getString("option_id"), jsonObjOption.getString("price"),
														jsonObjOption.getString("option_name"), status);
											}
										}
										// setProductOptions is called only when the array has at
										// least one entry, so a product with an empty
										// product_options array is not given an options list here.
										objProductList.setProductOptions(productOptions);
									}
								}
								products.add(objProductList);

							}
							objApplication.getMySQLiteHelper(act).insertProducts(products);
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(act);
							String sync_time = preferences.getString("product_listing_sync_time", "");
							SharedPreferences.Editor editor = preferences.edit();
							// The stored sync time always comes from element 0. If sync_time is
							// missing, getString throws and the edit is never committed.
							sync_time = jsonArrayProducts.getJSONObject(0).getString("sync_time");
							editor.putString("product_listing_sync_time", sync_time);
							editor.commit();

						}
					}
				}
			}
		} catch (Exception e) {
			// Every failure is caught here: a network problem, malformed JSON or a missing
			// required key. The method then returns whatever status was read before the failure.
			e.printStackTrace();
		}

		// Returns "" or element 0's location_area_status. The product list itself reaches the
		// caller only through the database.
		return sResumeStatus;
	}

	/*
	 * Downloads a JSON array of products from a URL and turns each element into a Product with its
	 * pick-up times and options. For each product it clears that product's stored options in the
	 * SQLite helper from the Coffee object and inserts the freshly parsed ones. After the loop it
	 * inserts all products in one batch and saves the server's sync time in the default
	 * SharedPreferences. Element 0 carries the response header (message, success, location area
	 * status, sync time) and is also parsed as a product. The returned string is the location area
	 * status, or empty when the call fails or returns nothing.
	 */
	/**
	 * Holds only static parsing methods, so callers use it without creating an instance.
	 */


	/*
	 * Fetches the product listing, stores the products and their options
	 * locally, saves the sync time and returns the location area status.
	 */
	public static String getRefreshedProductParsing(Coffee coffee,
			Activity activity, String url) {
		// Products are collected here and written to the database together only after every
		// element has parsed without an exception.
		List<Product> objs = new ArrayList<Product>();
		String jsonResult = "";
		Product object;

		String pickupStatus = "";
		try {
			Log.e("Product listing called",
					"getRefreshedProduct method from order fragment");
			// A null response skips all parsing, and the method returns an empty status.
			jsonResult = WSUtils.get(url);

			if (jsonResult != null) {

				JSONArray jsonArrayProducts = new JSONArray(jsonResult);

				if (jsonArrayProducts == null
						|| jsonArrayProducts.length() <= 0) {
					return pickupStatus;
				}
				// getString throws when "message" is missing, so the catch block ends the method
				// before anything is stored and the status stays empty.
				coffee.setMessage(jsonArrayProducts.getJSONObject(0).getString(
						"message"));
				// The status is read before the success check, so the caller gets it even when
				// success is not 1.
				if (jsonArrayProducts.getJSONObject(0).has(
						"location_area_status"))
					pickupStatus = jsonArrayProducts.getJSONObject(0).getString(
							"location_area_status");

				// Only success equal to 1 leads to products being stored; any other value leaves
				// only the message and status set. For example,
				// {"success":1,"message":"ok","location_area_status":"X","sync_time":"T"} returns
				// "X" and stores "T".
				if (jsonArrayProducts.getJSONObject(0).getInt("success") == 1) {

					// The loop starts at 0, so the header element also becomes a Product using
					// whatever product fields it carries.
					for (int i = 0; i < jsonArrayProducts.length(); i++) {

						JSONObject jsonObject = jsonArrayProducts
								.getJSONObject(i);
						if (jsonObject != null) {

							object = new Product();

							if (jsonObject.has("product_id"))
								object.setId(jsonObject.getString("product_id"));

							if (jsonObject.has("iSeqNo"))
								object.setSeqNo(jsonObject.getString("iSeqNo"));
							
							if (jsonObject.has("product_name"))
								object.setName(jsonObject
										.getString("product_name"));

							if (jsonObject.has("image_url"))
								object.setImageURL(jsonObject
										.getString("image_url"));

							if (jsonObject.has("description"))
								object.setDescription(jsonObject.getString(
										"description").trim());

							if (jsonObject.has("product_tag"))
								object.setProductTag(jsonObject
										.getString("product_tag"));

							if (jsonObject.has("price"))
								object.setPrice(jsonObject.getString("price"));

							if (jsonObject.has("vSelectedOptions"))
								object.setSelectedOptions(jsonObject
										.getString("vSelectedOptions"));

							if (jsonObject.has("area_id"))
								object.setAreaId(jsonObject
										.getString("area_id"));

							if (jsonObject.has("dtDeliveryDate"))
								object.setDeliveryDate(jsonObject
										.getString("dtDeliveryDate"));

							if (jsonObject.has("dtDeliveryTime"))
								object.setDeliveryTime(jsonObject
										.getString("dtDeliveryTime"));

							if (jsonObject.has("delivery_time"))
								object.setDeliveryDateString(jsonObject
										.getString("delivery_time"));

							if (jsonObject.has("Is_Branded"))
								object.setIsBranded(jsonObject
										.getString("Is_Branded"));

							if (jsonObject.has("product_label"))
								object.setProductLable(jsonObject
										.getString("product_label"));

							if (jsonObject.has("category_id"))
								object.setCategoryId(jsonObject
										.getString("category_id"));

							// Runs after the category_id check, so products_category wins when
							// both keys are present.
							if (jsonObject.has("products_category"))
								object.setCategoryId(jsonObject
										.getString("products_category"));

							if (jsonObject.has("category_name"))
								object.setCategoryName(jsonObject
										.getString("category_name"));

							if (jsonObject.has("area_name"))
								object.setAreaName(jsonObject
										.getString("area_name"));

							if (jsonObject.has("product_stock"))
								object.setStock(jsonObject
										.getString("product_stock"));

							if (jsonObject.has("expire_date"))
								object.setExpireDateString(jsonObject
										.getString("expire_date"));

							if (jsonObject.has("dtExpiryDate"))
								object.setExpireDateOnly(jsonObject
										.getString("dtExpiryDate"));

							if (jsonObject.has("dtExpiryTime"))
								object.setExpireTimeOnly(jsonObject
										.getString("dtExpiryTime"));

							// Any case of "Yes" gives true; every other value gives false. When
							// the key is missing, the setter is not called.
							if (jsonObject.has("is_expired"))
								object.setExpired(jsonObject
										.getString("is_expired")
										.equalsIgnoreCase("Yes"));

							if (jsonObject.has("is_deliverable"))
								object.setDeliverable(jsonObject
										.getString("is_deliverable")
										.equalsIgnoreCase("Yes"));

							if (jsonObject.has("location_area_status"))
								object.setLocationAreaStatus(jsonObject
										.getString("location_area_status"));

							// Runs after the image_url check, so a cover image replaces the plain
							// image URL when both are present.
							if (jsonObject.has("cover_product_image"))
								object.setImageURL(jsonObject
										.getString("cover_product_image"));

							if (jsonObject.has("fAreaVat"))
								object.setVatOnArea(jsonObject
										.getString("fAreaVat"));
							if (jsonObject.has("vat_on_product"))
								object.setVatPercentage(jsonObject
										.getString("vat_on_product"));

							if (jsonObject.has("iMaxProductsPerDay")) {
								object.setMaxProductsPerDay(jsonObject
										.getString("iMaxProductsPerDay"));
							}

							if (jsonObject.has("freezed_products_per_day")) {
								object.setFreezedProductsPerDay(jsonObject
										.getString("freezed_products_per_day"));
							}

							if (jsonObject.has("user_price")) {
								object.setUserPrice(jsonObject
										.getString("user_price"));
							}
							// optString returns an empty string instead of throwing for a missing
							// key. The two later calls run after these, so their values are the
							// ones left on the product.
							object.setDepartmentPaymentAllowed(jsonObject
									.optString("is_company_payment"));
							object.setCreditCardPaymentAllowed(jsonObject
									.optString("is_card_payment"));

							object.setDepartmentPaymentAllowed(jsonObject
									.optString("user_product_payment_eDepartmentPaymentAllow"));
							object.setCreditCardPaymentAllowed(jsonObject
									.optString("user_product_payment_eCreditCard"));

							if (jsonObject.has("pickuptime")) {
								JSONArray jsonArrayPickUpTime = jsonObject
										.getJSONArray("pickuptime");

								// If "pickuptime" is present but empty, the product still gets an
								// empty list; if the key is absent, setPickUpTimes is never
								// called.
								List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
								if (jsonArrayPickUpTime != null
										&& jsonArrayPickUpTime.length() > 0) {
									for (int j = 0; j < jsonArrayPickUpTime
											.length(); j++) {
										JSONObject jsonObjectPickUpTime = jsonArrayPickUpTime
												.getJSONObject(j);
										PickUpTime objectPickUp = new PickUpTime();
										if (jsonObjectPickUpTime != null) {
											if (jsonObjectPickUpTime
													.has("iDelay"))
												objectPickUp
														.setDelay(jsonObjectPickUpTime
																.getString("iDelay"));

											if (jsonObjectPickUpTime
													.has("iPickupTimingsId"))
												objectPickUp
														.setPickupTimingsId(jsonObjectPickUpTime
																.getString("iPickupTimingsId"));

											if (jsonObjectPickUpTime
													.has("iPickUpTimeId"))
												objectPickUp
														.setPickUpTimeId(jsonObjectPickUpTime
																.getString("iPickUpTimeId"));

											if (jsonObjectPickUpTime
													.has("tOpeningTime"))
												objectPickUp
														.setOpeningTime(jsonObjectPickUpTime
																.getString("tOpeningTime"));

											if (jsonObjectPickUpTime
													.has("tCloseTime"))
												objectPickUp
														.setCloseTime(jsonObjectPickUpTime
																.getString("tCloseTime"));

											if (jsonObjectPickUpTime
													.has("tSlot"))
												objectPickUp
														.setSlot(jsonObjectPickUpTime
																.getString("tSlot"));

											if (jsonObjectPickUpTime
													.has("iMaxOrder"))
												objectPickUp
														.setMaxOrder(jsonObjectPickUpTime
																.getString("iMaxOrder"));

											if (jsonObjectPickUpTime
													.has("days"))
												objectPickUp
														.setDays(jsonObjectPickUpTime
																.getString("days"));

											pickUpTimes.add(objectPickUp);
										}
									}
								}

								object.setPickUpTimes(pickUpTimes);
							}

							List<ProductOption> options;
							// Existing stored options are deleted for every product before
							// parsing, so a product with no "product_options" ends up with none in
							// the database.
							coffee.getMySQLiteHelper(activity)
									.deleteProductOptionsForProduct(
											object.getId());

							if (jsonObject.has("product_options")) {

								JSONArray jsonArrayProductOption = jsonObject
										.getJSONArray("product_options");

								if (jsonArrayProductOption != null
										&& jsonArrayProductOption.length() > 0) {

									// setProductOptions is reached only for a non-empty array, so
									// products without options keep whatever list the Product
									// starts with.
									options = new ArrayList<ProductOption>();

									for (int j = 0; j < jsonArrayProductOption
											.length(); j++) {

										JSONObject jsonProductOption = jsonArrayProductOption
												.getJSONObject(j);

										// Stays empty when "eStatus" is absent, and that empty
										// value is what updateOptionData receives.
										String optionStatus = "";

										if (jsonProductOption != null) {

											ProductOption objectProductOption = new ProductOption();

											if (jsonProductOption
													.has("option_id"))
												objectProductOption
														.setId(jsonProductOption
																.getString("option_id"));

											if (jsonProductOption
													.has("option_name"))
												objectProductOption
														.setName(jsonProductOption
																.getString("option_name"));

											if (jsonProductOption
													.has("price"))
												objectProductOption
														.setPrice(jsonProductOption
																.getString("price"));

											if (jsonProductOption
													.has("eStatus")) {
												optionStatus = jsonProductOption
														.getString("eStatus");
												// A case-insensitive "Disable" or "Inactive" marks
												// the option inactive, and any other status marks it
												// active. Without "eStatus", setActive is not
												// called.
												if (jsonProductOption
														.getString("eStatus")
														.equalsIgnoreCase(
																"Disable")
														|| jsonProductOption
																.getString(
																		"eStatus")
																.equalsIgnoreCase(
																		"Inactive")) {
													objectProductOption
															.setActive(false);
												} else {
													objectProductOption
															.setActive(true);
												}
											}

											options.add(objectProductOption);

											ProductOptionDB productOptionDB = new ProductOptionDB();

											if (jsonProductOption
													.has("iProductOptionId"))
												productOptionDB
														.setProductOptionId(jsonProductOption
																.getString("iProductOptionId"));

											if (jsonProductOption
													.has("iAreaId")) {
												productOptionDB
														.setAreaId(jsonProductOption
																.getString("iAreaId"));
												// The option's area replaces the product's area_id,
												// so the last option that carries "iAreaId" decides
												// the product's area.
												object.setAreaId(jsonProductOption
														.getString("iAreaId"));
											}

											if (jsonProductOption
													.has("iOptionId")) {
												productOptionDB
														.setOptionId(jsonProductOption
																.getString("iOptionId"));
												object.setAreaId(jsonProductOption
														.getString("iAreaId"));
											}

											// Checked after "iOptionId", so "option_id" replaces
											// it in the database record when both are present.
											if (jsonProductOption
													.has("option_id"))
												productOptionDB
														.setOptionId(jsonProductOption
																.getString("option_id"));

											if (jsonProductOption
													.has("vName"))
												productOptionDB
														.setName(jsonProductOption
																.getString("vName"));

											if (jsonProductOption
													.has("iProductId"))
												productOptionDB
														.setProductId(jsonProductOption
																.getString("iProductId"));

											if (jsonProductOption
													.has("eStatus"))
												productOptionDB
														.setStatus(jsonProductOption
																.getString("eStatus"));

											if (jsonProductOption
													.has("dtProductoptionsModifiedDate"))
												productOptionDB
														.setModifiedDate(jsonProductOption
																.getString("dtProductoptionsModifiedDate"));

											if (jsonProductOption
													.has("option_name"))
												productOptionDB
														.setOptionName(jsonProductOption
																.getString("option_name"));

											// Each option is inserted as soon as it is parsed,
											// before the product itself is written.
											coffee.getMySQLiteHelper(activity)
													.insertProductOptionDB(
															productOptionDB);

											// Uses getString rather than the has checks, so an
											// option without option_id, price or option_name
											// throws. The catch then skips the batch insert and
											// the sync-time save for every product.
											coffee.getMySQLiteHelper(activity)
													.updateOptionData(
															jsonProductOption
																	.getString("option_id"),
															jsonProductOption
																	.getString("price"),
															jsonProductOption
																	.getString("option_name"),
															optionStatus);

										}

									}
									object.setProductOptions(options);
								}
							}

							// Only non-null array elements become products, in server order.
							objs.add(object);
						}
					}

					// Runs once after the loop, so a failure inside the loop stores no products,
					// although options written earlier stay in place.
					coffee.getMySQLiteHelper(activity).insertProducts(objs);

					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);

					String lastSyncTime = preferences.getString(
							"product_listing_sync_time", "");

					SharedPreferences.Editor editor = preferences.edit();
					// The sync time always comes from element 0. A missing "sync_time" throws
					// after the products are already inserted, so the saved time stays unchanged.
					lastSyncTime = jsonArrayProducts.getJSONObject(0)
							.getString("sync_time");
					editor.putString("product_listing_sync_time", lastSyncTime);
					// commit writes the preference synchronously before the method returns.
					editor.commit();
				}
			}

		} catch (Exception e) {
			// Every exception is caught here, including network, JSON and database errors. The
			// caller receives whatever status was read before the failure.
			e.printStackTrace();
		}

		return pickupStatus;
	}

	/*
	 * Fetches one product's detail from a URL, reads the first element of the returned JSON array into
	 * a Product, and mirrors that product and its options into the local SQLite store reached through
	 * Coffee. Control runs in this order: the HTTP get through WSUtils, the server message, the
	 * success check, the flat fields, then the nested categories, shift_time, pickuptime and
	 * product_options arrays. Stored options for the product id are deleted and then re-inserted one
	 * by one, the product row is inserted, and the element's sync_time is saved in the default shared
	 * preferences. Any exception is printed and stops the work, and whatever product exists at that
	 * point is returned.
	 */
	/**
	 * Holds only a static method, so it is never instantiated.
	 */


	/**
	 * Returns null when the response is empty, the array is empty, success is not 1, or an
	 * exception is thrown before the Product is created. After creation, a later exception returns
	 * the partly filled product with the later database and preference writes skipped. The request
	 * and every database write run in order on the calling thread, because WSUtils.get hands back
	 * the body as a String.
	 */
	public static Product getProductParsing(Coffee coffee,Activity activity,String url)
	{
		Product product = null;
		
		try
		{
			Log.e("Product listing called", "getProduct method from product detail fragment");
			String response = WSUtils.get(url);
			
			if (!TextUtils.isEmpty(response))
			{
				// If the body is not a JSON array, the constructor throws JSONException, which the
				// catch below absorbs, and null is returned.
				JSONArray jsonArrayProducts = new JSONArray(response);
				if (jsonArrayProducts != null && jsonArrayProducts.length() > 0)
				{
					// The message is stored before success is checked, so Coffee gets the server's
					// text on failure too. A missing "message" key throws and aborts the parse.
					coffee.setMessage(jsonArrayProducts.getJSONObject(0).getString("message"));
					// org.json's getInt also accepts numeric strings, so both 1 and "1" pass this
					// check.
					if (jsonArrayProducts.getJSONObject(0).getInt("success") == 1)
					{
						// From here on, the returned value is never null, even if parsing later
						// fails.
						product = new Product() ;
						JSONObject jObj = jsonArrayProducts.getJSONObject(0);

					
						if (jObj != null)
						{
							// Each key is optional. An absent key leaves the Product's default,
							// and getString turns numbers into their text form.
							if (jObj.has("iSeqNo"))
							{
								product.setSeqNo(jObj.getString("iSeqNo"));
							}
							
							if (jObj.has("product_id"))
							{
								product.setId(jObj.getString("product_id"));
							}
							
							if (jObj.has("product_name"))
							{
								product.setName(jObj.getString("product_name"));
							}
							
							if (jObj.has("image_url"))
							{
								product.setImageURL(jObj.getString("image_url"));
							}
							
							if (jObj.has("description"))
							{
								// Only the description is trimmed; every other string is kept
								// exactly as sent.
								product.setDescription(jObj.getString("description").trim());
							}
		
							if (jObj.has("product_tag"))
							{
								product.setProductTag(jObj.getString("product_tag"));
							}
							
							if (jObj.has("price"))
							{
								product.setPrice(jObj.getString("price"));
							}
							
							if (jObj.has("vSelectedOptions"))
							{
								product.setSelectedOptions(jObj.getString("vSelectedOptions"));
							}
							
							
							if (jObj.has("area_id"))
							{
								product.setAreaId(jObj.getString("area_id"));
							}
							
							
							if (jObj.has("dtDeliveryDate"))
							{
								product.setDeliveryDate(jObj.getString("dtDeliveryDate"));
							}
							
							if (jObj.has("delivery_time"))
							{
								// The delivery_time text goes to the date-string setter. The
								// separate dtDeliveryDate and dtDeliveryTime keys fill the date
								// and time fields.
								product.setDeliveryDateString(jObj.getString("delivery_time"));
							}
							
							if (jObj.has("dtDeliveryTime"))
							{
								product.setDeliveryTime(jObj.getString("dtDeliveryTime"));
							}
							
							if (jObj.has("Is_Branded"))
							{
								product.setIsBranded(jObj.getString("Is_Branded"));
							}
							
							if (jObj.has("dtDeliveryTime"))
							{
								product.setDeliveryTime(jObj.getString("dtDeliveryTime"));
							}
							
							if (jObj.has("is_fav"))
							{
								// Only a case-insensitive "Yes" gives true, so "yes" counts while
								// "No", "1" or "true" all give false.
								product.setFavorite(jObj.getString("is_fav").equalsIgnoreCase("Yes"));
							}
						
							if (jObj.has("is_deliverable"))
							{
								product.setDeliverable(jObj.getString("is_deliverable").equalsIgnoreCase("Yes"));
							}
							
							if (jObj.has("product_label"))
							{
								product.setProductLable(jObj.getString("product_label"));
							}
							
							if (jObj.has("products_category"))
							{
								product.setCategoryId(jObj.getString("products_category"));
							}
							
							// This runs after products_category, so when both keys are present,
							// category_id decides the category id.
							if (jObj.has("category_id"))
							{
								product.setCategoryId(jObj.getString("category_id"));
							}
							if (jObj.has("category_name"))
							{
								product.setCategoryName(jObj.getString("category_name"));
							}
							
							if (jObj.has("area_id"))
							{
								product.setAreaId(jObj.getString("area_id"));
							}
							
							if (jObj.has("area_name"))
							{
								product.setAreaName(jObj.getString("area_name"));
							}
							
							if (jObj.has("product_stock"))
							{
								product.setStock(jObj.getString("product_stock"));
							}
							
							if (jObj.has("expire_date"))
							{
								product.setExpireDateString(jObj.getString("expire_date"));
							}
							
							if(jObj.has("dtExpiryDate"))
							{
								product.setExpireDateOnly(jObj.getString("dtExpiryDate"));
							}
							
							if(jObj.has("dtExpiryTime"))
							{
								product.setExpireTimeOnly(jObj.getString("dtExpiryTime"));
							}
							
							if (jObj.has("is_expired"))
							{
								product.setExpired(jObj.getString("is_expired").equalsIgnoreCase("Yes"));
							}
							
							if (jObj.has("is_deliverable"))
							{
								product.setDeliverable(jObj.getString("is_deliverable").equalsIgnoreCase("Yes"));
							}
							
							if (jObj.has("fAreaVat"))
							{
								product.setVatOnArea(jObj.getString("fAreaVat"));
							}
							
							if (jObj.has("vat_on_product"))
							{
								product.setVatPercentage(jObj.getString("vat_on_product"));
							}
							
							if (jObj.has("iMaxProductsPerDay"))
							{
								product.setMaxProductsPerDay(jObj.getString("iMaxProductsPerDay"));
							}
							
							if (jObj.has("freezed_products_per_day"))
							{
								product.setFreezedProductsPerDay(jObj.getString("freezed_products_per_day"));
							}
								
							if (jObj.has("user_price"))
							{
								
								// user_price is stored apart from price, and neither value is
								// changed here.
								product.setUserPrice(jObj.getString("user_price"));
							}
							
							//Food categories Types--> breakfast , lunch or take away
							if (jObj.has("categories"))
							{
								
								// Only the first entry of categories is read. optString gives ""
								// for a missing flag, so each shift type gets a string, never
								// null.
								JSONArray jArrayCategoriesShiftType= jObj.optJSONArray("categories");
								
								if(jArrayCategoriesShiftType!=null && jArrayCategoriesShiftType.length()>0)
								{
									
									JSONObject jObjShiftType = jArrayCategoriesShiftType.optJSONObject(0);
									
									if(jObjShiftType!=null)
									{
										
										product.setIsBreakfastCategoryType(jObjShiftType.optString("is_breakfast"));	
										product.setIsLunchCategoryType(jObjShiftType.optString("is_lunch"));	
										product.setIsTakeAwayCategoryType(jObjShiftType.optString("is_takeaway"));	
									}
									
								}
								
							}
							
							//Food categories Types list with shift details like shift open time , shift close time
							if(jObj.has("shift_time"))
							{
								
								JSONArray jArrayCategoriesShifts=jObj.optJSONArray("shift_time");
								
								if(jArrayCategoriesShifts!=null && jArrayCategoriesShifts.length()>0)
								{
									List<CategoryShiftType> categoryShiftsList = new ArrayList<CategoryShiftType>();
									
									// A non-object element makes getJSONObject throw, which ends
									// the whole parse and returns the partial product.
									for(int l=0;l<jArrayCategoriesShifts.length();l++)
									{
										
										CategoryShiftType categoryShift = new CategoryShiftType();
										
										JSONObject categoryShiftObject = jArrayCategoriesShifts.getJSONObject(l);
										
										if(categoryShiftObject!=null)
										{
											
											categoryShift.setShiftType(categoryShiftObject.optString("shift"));
											categoryShift.setShiftOpen(categoryShiftObject.optString("shift_open"));
											categoryShift.setShiftClose(categoryShiftObject.optString("shift_close"));
											
											categoryShiftsList.add(categoryShift);
										}
										
									}
									
									// The shift list is set only when the array has entries, so an
									// empty or absent array leaves the product's shift list
									// untouched.
									product.setProductCategoryShifts(categoryShiftsList);
									
								}
								
							}
							
							// The next two lines call the same setters again. Each
							// user_product_payment value replaces the one set here, and optString
							// yields "" when that key is absent. For example, is_company_payment
							// "Yes" with no user_product key leaves the department flag as "".
							product.setDepartmentPaymentAllowed(jObj.optString("is_company_payment"));
							product.setCreditCardPaymentAllowed(jObj.optString("is_card_payment"));
							
							product.setDepartmentPaymentAllowed(jObj.optString("user_product_payment_eDepartmentPaymentAllow"));
							product.setCreditCardPaymentAllowed(jObj.optString("user_product_payment_eCreditCard"));
												
							/*
							 * Pickup time parsing
							 */
							if(jObj.has("pickuptime"))
							{
								// getJSONArray throws if pickuptime is present but is not an
								// array.
								JSONArray jsonArrayPickUpTime = jObj.getJSONArray("pickuptime");
								List<PickUpTime> pickUpTimes = new ArrayList<PickUpTime>();
								// Unlike shift_time, the list is set even when the array is empty,
								// so a present but empty pickuptime always gives an empty list.
								if(jsonArrayPickUpTime!=null && jsonArrayPickUpTime.length()>0)
								{
									for(int j=0;j<jsonArrayPickUpTime.length();j++)
									{
										JSONObject jsonObjectPickUpTime = jsonArrayPickUpTime.getJSONObject(j);
										PickUpTime objectPickUp = new PickUpTime();
										if(jsonObjectPickUpTime!=null)
										{
											if(jsonObjectPickUpTime.has("iDelay"))
												objectPickUp.setDelay(jsonObjectPickUpTime.getString("iDelay"));
											if(jsonObjectPickUpTime.has("iPickupTimingsId"))
												objectPickUp.setPickupTimingsId(jsonObjectPickUpTime.getString("iPickupTimingsId"));
											if(jsonObjectPickUpTime.has("iPickUpTimeId"))
												objectPickUp.setPickUpTimeId(jsonObjectPickUpTime.getString("iPickUpTimeId"));
											if(jsonObjectPickUpTime.has("tOpeningTime"))
												objectPickUp.setOpeningTime(jsonObjectPickUpTime.getString("tOpeningTime"));
											if(jsonObjectPickUpTime.has("tCloseTime"))
												objectPickUp.setCloseTime(jsonObjectPickUpTime.getString("tCloseTime"));
											
											// Slot, max order and days are stored as raw strings,
											// with no parsing of times or numbers.
											if(jsonObjectPickUpTime.has("tSlot"))
											{
												objectPickUp.setSlot(jsonObjectPickUpTime.getString("tSlot"));
											}
											
											if(jsonObjectPickUpTime.has("iMaxOrder"))
											{
												objectPickUp.setMaxOrder(jsonObjectPickUpTime.getString("iMaxOrder"));
											}

											if(jsonObjectPickUpTime.has("days"))
											{
												objectPickUp.setDays(jsonObjectPickUpTime.getString("days"));
											}
											
											pickUpTimes.add(objectPickUp);
										}
									}
								}
								product.setPickUpTimes(pickUpTimes);
							}
							
							/*
							 * Product options parsing
							 */
							coffee.getMySQLiteHelper(activity).deleteProductOptionsForProduct(product.getId());
							
							if(jObj.has("product_options"))
							{
								JSONArray jsonArrayProductOption = jObj.getJSONArray("product_options");
								List<ProductOption> productOptions = new ArrayList<ProductOption>();
								if(jsonArrayProductOption!=null && jsonArrayProductOption.length()>0)
								{
									for(int j=0;j<jsonArrayProductOption.length();j++)
									{
										JSONObject jsonProductOption = jsonArrayProductOption.getJSONObject(j);
										ProductOption objectProductOption = new ProductOption();
										if(jsonProductOption!=null)
										{
											
											// It stays "" when eStatus is absent, and that empty
											// status is what updateOptionData receives below.
											String status="";
											
											if(jsonProductOption.has("option_id"))
											{
												objectProductOption.setId(jsonProductOption.getString("option_id"));
											
											}
											if(jsonProductOption.has("option_name"))
											  objectProductOption.setName(jsonProductOption.getString("option_name"));
											if(jsonProductOption.has("price"))
											   objectProductOption.setPrice(jsonProductOption.getString("price"));
											if(jsonProductOption.has("eStatus"))
											{
												status=jsonProductOption.getString("eStatus");
												// "Disable" and "Inactive" mark the option inactive,
												// and any other status marks it active. With no
												// eStatus key, setActive is never called.
												if(jsonProductOption.getString("eStatus").equalsIgnoreCase("Disable") || jsonProductOption.getString("eStatus").equalsIgnoreCase("Inactive"))
													objectProductOption.setActive(false);
												else
													objectProductOption.setActive(true);
											}
											
											// The option is added to the in-memory list before its
											// database writes, so a later throw in this loop loses
											// the list because setProductOptions is never reached.
											productOptions.add(objectProductOption);
											
											// A second record per option carries the database
											// fields, with ids, area, status and modified date,
											// alongside the display ProductOption.
											ProductOptionDB productOptionDB = new ProductOptionDB();
											
											if(jsonProductOption.has("iProductOptionId"))
											{
												productOptionDB.setProductOptionId(jsonProductOption.getString("iProductOptionId"));
											}
											
											if(jsonProductOption.has("iAreaId"))
											{
												productOptionDB.setAreaId(jsonProductOption.getString("iAreaId"));
												// Every option carrying iAreaId overwrites the
												// product's area id, so the last such option decides
												// the area id stored with the product.
												product.setAreaId(jsonProductOption.getString("iAreaId"));
											}
											
											if(jsonProductOption.has("iOptionId"))
											{
												productOptionDB.setOptionId(jsonProductOption.getString("iOptionId"));
											}
											
											if(jsonProductOption.has("option_id"))
											{
												// When both keys are present, option_id is read
												// after iOptionId and decides the stored option id.
												productOptionDB.setOptionId(jsonProductOption.getString("option_id"));
											}
											
											if(jsonProductOption.has("vName"))
											{
												productOptionDB.setName(jsonProductOption.getString("vName"));
											}
											
											
											if(jsonProductOption.has("iProductId"))
											{
												productOptionDB.setProductId(jsonProductOption.getString("iProductId"));
											}
											
											if(jsonProductOption.has("eStatus"))
											{
												productOptionDB.setStatus(jsonProductOption.getString("eStatus"));
											}
											
											if(jsonProductOption.has("dtProductoptionsModifiedDate"))
											{
												productOptionDB.setModifiedDate(jsonProductOption.getString("dtProductoptionsModifiedDate"));
											}
											
											if(jsonProductOption.has("option_name"))
											{
												productOptionDB.setOptionName(jsonProductOption.getString("option_name"));
											}

											coffee.getMySQLiteHelper(activity).insertProductOptionDB(productOptionDB);
											// Unlike the guarded reads above, this requires
											// option_id, price and option_name. A missing one
											// throws after this option's row was inserted, and the
											// product insert and sync-time save are then skipped.
											coffee.getMySQLiteHelper(activity).updateOptionData(jsonProductOption.getString("option_id"), jsonProductOption.getString("price"), jsonProductOption.getString("option_name"),status);
										}
									}
								}
								product.setProductOptions(productOptions);
							}
							
							// insertProducts takes a list, so the single product is wrapped in a
							// one-element list.
							List<Product> products = new ArrayList<Product>();
							
							products.add(product);
							
							coffee.getMySQLiteHelper(activity).insertProducts(products);
					
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
							prefs.getString("product_listing_sync_time", "");
							
							SharedPreferences.Editor editor = prefs.edit();
							// A missing sync_time throws after the product is already inserted, so
							// the filled product is returned but the stored sync time keeps its
							// old value.
							String syncTime = jsonArrayProducts.getJSONObject(0).getString("sync_time");
							editor.putString("product_listing_sync_time", syncTime);
							// commit writes the preference synchronously before the method
							// returns.
							editor.commit();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions are only printed, never rethrown, so callers can tell failure only by a
			// null or partly filled return.
			e.printStackTrace();
		}
		
		return product;
	}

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
	/**
	 * Stateless holder of static fetch-and-parse methods; all state they touch belongs to the Coffee,
	 * Activity, SharedPreferences and LocalStorage objects passed in or reached through them.
	 */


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
	
			} else {
				// A refusal keeps success false and carries the server's reason.
				model.setMessage(objJson.getJSONObject(0).optString("message"));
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

	/*
	 * Each public method fetches a web service reply through WSUtils and reads it as a JSON array
	 * whose first element carries an integer "success" flag. It acts only when that flag is 1. The
	 * appointment and product parsers copy each key that is present onto a fresh model object, so
	 * absent keys leave the model's defaults. Where two keys feed the same setter, the one checked
	 * later wins. Every failure is swallowed after its stack trace is printed: the list methods return
	 * whatever they had built so far, often an empty list, and the release checks return false.
	 */
	/**
	 * Static parsing routines that turn web service responses into appointments and products,
	 * and that report whether stock release calls succeeded.
	 */


	/**
	 * Issues a GET to serviceUrl and turns the array into Appointments, one per element. On
	 * success it also persists the first element's sync_time in default SharedPreferences and
	 * pushes it to applctn. Only JSONException is caught here, so other runtime errors from
	 * WSUtils.get or the parse reach the caller.
	 */
	public static List<Appointments> getMyAppointmentsParsing(Coffee applctn, String serviceUrl,Activity activity) {
		List<Appointments> myApointments = new ArrayList<Appointments>();
		try {
			String res = WSUtils.get(serviceUrl);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			String syncTime = sharedPreferences.getString("my_appointments_sync_time", "");
			JSONArray allAppoinments = new JSONArray(res);
			// Element 0 is both the status holder and a data row. An empty array makes
			// getJSONObject(0) throw JSONException, which is caught, and the method returns an
			// empty list.
			if(allAppoinments.getJSONObject(0).getInt("success") == 1){
				// The loop starts at 0, so the status element itself becomes an appointment, and
				// its "success" and "message" keys land on that entry.
				for (int i = 0; i < allAppoinments.length(); i++) {
					JSONObject myAppoinment = allAppoinments.getJSONObject(i);
					Appointments appoinment = new Appointments();

					if (myAppoinment.has("location_id"))
						appoinment.locationId = myAppoinment.getString("location_id");

					if (myAppoinment.has("iRoomAppointmentId"))
						appoinment.roomAppointmentId = myAppoinment.getString("iRoomAppointmentId");

					if (myAppoinment.has("seating_type"))
						appoinment.seatingType = myAppoinment.getString("seating_type");

					if (myAppoinment.has("iRoomId"))
						appoinment.roomId = myAppoinment.getString("iRoomId");

					if (myAppoinment.has("vName"))
						appoinment.name = myAppoinment.getString("vName");

					if (myAppoinment.has("vSubject"))
						appoinment.subject = myAppoinment.getString("vSubject");

					if (myAppoinment.has("vStart"))
						appoinment.start = myAppoinment.getString("vStart");

					if (myAppoinment.has("vEnd"))
						appoinment.end = myAppoinment.getString("vEnd");

					if (myAppoinment.has("created_date"))
						appoinment.createdDate = myAppoinment.getString("created_date");

					if (myAppoinment.has("meeting_duration"))
						appoinment.meatingDuration = myAppoinment.getString("meeting_duration");

					if (myAppoinment.has("owner_id"))
						appoinment.ownerId = myAppoinment.getString("owner_id");

					if (myAppoinment.has("success"))
						appoinment.success = myAppoinment.getString("success");

					if (myAppoinment.has("message"))
						appoinment.message = myAppoinment.getString("message");

					myApointments.add(appoinment);
				}
				// optString does not throw when sync_time is absent, so a reply without it still
				// returns the parsed list rather than dropping into the catch.
				String newSyncTime=allAppoinments.getJSONObject(0).optString("sync_time");
				editor.putString("my_appointments_sync_time", newSyncTime);
				// commit writes synchronously before applctn is updated, so the stored preference
				// and the in-memory sync time agree once this method returns.
				editor.commit();
				applctn.setSyncTime(newSyncTime);
			}
		} catch (JSONException e) {
			// The sync time is written only after the loop, so a JSON error partway through
			// returns the appointments parsed so far and leaves the stored sync time unchanged.
			e.printStackTrace();
		}
		return myApointments;
	}

	/**
	 * POSTs params to url and parses each returned element into a Product marked as an online-cart
	 * item. The outcome is reported through applicationContext.setSuccess as well as through the
	 * returned list.
	 */
	public static List<Product> freezeStockParsing(Coffee applicationContext, String url, List<NameValuePair> params) {
		// The flag is reset before any network work, so an empty reply, a failure flag or an
		// exception from post all leave it false.
		applicationContext.setSuccess(false);
		List<Product> exceededProducts = new ArrayList<Product>();
		String response;
		try {
	        response = WSUtils.post(url, params);
	        
	        // An empty or null reply skips parsing and yields an empty list with success false.
	        if(!TextUtils.isEmpty(response)){
	        JSONArray jsonArray = new JSONArray(response);
	        // A reply is accepted only when the first element's "success" reads as the int 1, for
	        // example 1 or "1". Any other value leaves the list empty.
	        if(jsonArray != null && jsonArray.length() > 0 && jsonArray.getJSONObject(0).getInt("success") == 1){
	        	// Success is set before the elements are parsed. An exception while reading a
	        	// later element therefore returns a partial list while the flag stays true.
	        	applicationContext.setSuccess(true);
	        	 for (int i = 0; i < jsonArray.length();i++) {
					JSONObject jo = jsonArray.getJSONObject(i);
					Product product = new Product();
					if(jo.has("totalProductAmount"))
						product.setTotalPrice(jo.getString("totalProductAmount"));
					
					if(jo.has("product_tag"))
						product.setProductTag(jo.getString("product_tag"));
					
					// vSelectedOptions is checked further down and calls the same setter, so when
					// both keys exist the plain vSelectedOptions value overwrites the ids.
					if(jo.has("vSelectedOptions_ids"))
						product.setSelectedOptions(jo.getString("vSelectedOptions_ids"));
					
					if(jo.has("area_id"))
						product.setAreaId(jo.getString("area_id"));
					
					if(jo.has("product_id"))
						product.setId(jo.getString("product_id"));
					
					if(jo.has("dtDeliveryDate"))
						product.setDeliveryDate(jo.getString("dtDeliveryDate"));
					
					// expiredDate, checked later, also calls setExpireDateString, so it replaces
					// expire_time when both are present.
					if(jo.has("expire_time"))
						product.setExpireDateString(jo.getString("expire_time"));
					
					if(jo.has("delivery_time"))
						product.setDeliveryDateString(jo.getString("delivery_time"));
					
					if(jo.has("vSelectedOptions_names"))
						product.setSelectedOptionNames(jo.getString("vSelectedOptions_names"));
					
					if(jo.has("image_url"))
						product.setImageURL(jo.getString("image_url"));
					
					if(jo.has("Is_Branded"))
						product.setIsBranded(jo.getString("Is_Branded"));
					
					if(jo.has("vSelectedOptions_prices"))
						product.setSelectedOptionsPrices(jo.getString("vSelectedOptions_prices"));
					
					if(jo.has("product_name"))
						product.setName(jo.getString("product_name"));
					
					if(jo.has("price"))
						product.setPrice(jo.getString("price"));
					
					if(jo.has("category_id"))
						product.setCategoryId(jo.getString("category_id"));
					
					if(jo.has("category_name"))
						product.setCategoryName(jo.getString("category_name"));
					
					if(jo.has("description"))
						product.setDescription(jo.getString("description").trim());
					
					if(jo.has("product_label"))
						product.setProductLable(jo.getString("product_label"));
					
					// The match ignores case but must be exact: "yes" gives true, while "Y", "1"
					// or any other text gives false.
					if(jo.has("is_fav"))
						product.setFavorite(jo.getString("is_fav").equalsIgnoreCase("Yes")? true : false);
					
					// Only the camel-case isDeliverable key is read here; is_deliverable is
					// ignored by this parser.
					if(jo.has("isDeliverable"))
						product.setDeliverable(jo.getString("isDeliverable").equalsIgnoreCase("Yes")? true : false);
					
					if(jo.has("fDiscount"))
						product.setDiscount(jo.getString("fDiscount"));
					
					if(jo.has("issue"))
						product.setIssue(jo.getString("issue"));
					
					if(jo.has("stock"))
						product.setStock(jo.getString("stock"));
					
					if(jo.has("expiredDate"))
						product.setExpireDateString(jo.getString("expiredDate"));
					
					if(jo.has("is_expired"))
						product.setExpired(jo.getString("is_expired").equalsIgnoreCase("Yes")? true : false);
					
					if(jo.has("dtDeliveryTime"))
						product.setDeliveryTime(jo.getString("dtDeliveryTime"));
					
					if(jo.has("dtExpiryDate"))
						product.setExpireDateOnly(jo.getString("dtExpiryDate"));
					
					if(jo.has("dtExpiryTime"))
						product.setExpireTimeOnly(jo.getString("dtExpiryTime"));
					
					if(jo.has("vSelectedOptions"))
						product.setSelectedOptions(jo.getString("vSelectedOptions"));
					
					if(jo.has("fAreaVat"))
						product.setVatOnArea(jo.getString("fAreaVat"));
					
					if(jo.has("vat_on_product"))
						product.setVatPercentage(jo.getString("vat_on_product"));

					if (jo.has("area_name")){
						product.setAreaName(jo.getString("area_name"));
					}

					if (jo.has("option_not_available")){
						product.setOptionNotAvailableIds(jo.getString("option_not_available"));
					}

					if (jo.has("iMaxProductsPerDay")){
						product.setMaxProductsPerDay(jo.getString("iMaxProductsPerDay"));
					}
					if (jo.has("freezed_products_per_day")){
						product.setFreezedProductsPerDay(jo.getString("freezed_products_per_day"));
					}
					if (jo.has("user_price")){
						product.setUserPrice(jo.getString("user_price"));
					}
					
					if(jo.has("user_product_payment_eDepartmentPaymentAllow"))
						product.setDepartmentPaymentAllowed(jo.getString("user_product_payment_eDepartmentPaymentAllow"));

					if(jo.has("user_product_payment_eCreditCard"))
						product.setCreditCardPaymentAllowed(jo.getString("user_product_payment_eCreditCard"));

					// This is applied unconditionally, so every product returned by this method is
					// flagged as an online-cart item, regardless of its keys.
					product.setOnlineCart(true);

					exceededProducts.add(product);
				}
	        }
		}
		} catch (Exception e) {
			// Catching Exception covers network, JSON and runtime errors alike. The caller cannot
			// tell a failure from an empty result except through the success flag.
			e.printStackTrace();
		}
		return exceededProducts;
	}

	/**
	 * POSTs params to serviceUrl and rebuilds the ordered products from the reply. It uses much
	 * the same key set as freezeStockParsing but with different override orders and defaults, and
	 * it leaves applctn and the online-cart flag untouched.
	 */
	public static List<Product> checkForChangesInOrderedProductsParsing(
			Coffee applctn, String serviceUrl,List<NameValuePair> params) {
		List<Product> products = new ArrayList<Product>();
		String response;
		try {
	        response = WSUtils.post(serviceUrl, params);
	        if(!TextUtils.isEmpty(response)){
	        	JSONArray jresult = new JSONArray(response);
	        	// The same gate as the freeze call applies: the first element must carry a success
	        	// of 1, otherwise an empty list is returned.
	        	if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
	        		 for (int i = 0; i < jresult.length();i++) {
	 					JSONObject jo = jresult.getJSONObject(i);
	 					
	 					if(jo != null){
	 						Product product = new Product();
	 						
	 						if(jo.has("product_id"))
	 							product.setId(jo.getString("product_id"));
	 						
	 						if(jo.has("product_name"))
	 							product.setName(jo.getString("product_name"));
	 						
	 						if(jo.has("image_url"))
	 							product.setImageURL(jo.getString("image_url"));
	 						
	 						// Surrounding whitespace is trimmed from descriptions in both product
	 						// parsers, so the stored text can differ from the raw reply.
	 						if(jo.has("description"))
	 							product.setDescription(jo.getString("description").trim());
	 						
	 						if(jo.has("product_tag"))
	 							product.setProductTag(jo.getString("product_tag"));
	 						
	 						if(jo.has("price"))
	 							product.setPrice(jo.getString("price"));
	 						
	 						if(jo.has("area_id"))
	 							product.setAreaId(jo.getString("area_id"));
	 						
	 						if(jo.has("dtDeliveryDate"))
	 							product.setDeliveryDate(jo.getString("dtDeliveryDate"));
	 						
	 						if(jo.has("Is_Branded"))
	 							product.setIsBranded(jo.getString("Is_Branded"));
	 						
	 						if(jo.has("product_label"))
	 							product.setProductLable(jo.getString("product_label"));
	 						
	 						if(jo.has("category_id")) 
	 							product.setCategoryId(jo.getString("category_id"));
	 						
	 						if(jo.has("category_name")) 
	 							product.setCategoryName(jo.getString("category_name"));
	 						
	 						if(jo.has("stock")) 
	 							product.setStock(jo.getString("stock"));
	 						
	 						// expire_time is checked later and feeds the same setter, so here it
	 						// wins over expiredDate, the reverse of the freeze parser.
	 						if(jo.has("expiredDate"))
	 							product.setExpireDateString(jo.getString("expiredDate"));
	 						
	 						if(jo.has("is_expired"))
	 							product.setExpired(jo.getString("is_expired").equalsIgnoreCase("Yes")? true : false);
	 						
	 						// vSelectedOptions_ids is checked later and overwrites this value, the
	 						// opposite order from freezeStockParsing.
	 						if(jo.has("vSelectedOptions")) 
	 							product.setSelectedOptions(jo.getString("vSelectedOptions"));
	 						
	 						if(jo.has("dtDeliveryTime")) 
	 							product.setDeliveryTime(jo.getString("dtDeliveryTime"));
	 						
	 						if(jo.has("delivery_time")) 
	 							product.setDeliveryDateString(jo.getString("delivery_time"));
	 						
	 						if(jo.has("area_name")) 
	 							product.setAreaName(jo.getString("area_name"));
	 						
	 						// Both spellings are accepted. isDeliverable is checked second, so it
	 						// decides the result when both keys are sent.
	 						if(jo.has("is_deliverable")) 
	 							product.setDeliverable(jo.getString("is_deliverable").equalsIgnoreCase("Yes")? true : false);
	 						
	 						if(jo.has("isDeliverable")) 
	 							product.setDeliverable(jo.getString("isDeliverable").equalsIgnoreCase("Yes")? true : false);
	 						
	 						if(jo.has("fAreaVat")) 
	 							product.setVatOnArea(jo.getString("fAreaVat"));
	 						
	 						if(jo.has("vat_on_product")) 
	 							product.setVatPercentage(jo.getString("vat_on_product"));
	 						
	 						// The default is inverted compared with the other checks: anything
	 						// except a case-insensitive "No" counts as a favorite, so "", "yes" or
	 						// "0" all give true.
	 						if(jo.has("is_fav")) 
	 							product.setFavorite(jo.getString("is_fav").toString().equalsIgnoreCase("No")? false : true);
	 						
	 						if(jo.has("vSelectedOptions_names")) 
	 							product.setSelectedOptionNames(jo.getString("vSelectedOptions_names"));
	 						
	 						if(jo.has("vSelectedOptions_prices")) 
	 							product.setSelectedOptionsPrices(jo.getString("vSelectedOptions_prices"));
	 						
	 						if(jo.has("vSelectedOptions_ids")) 
	 							product.setSelectedOptions(jo.getString("vSelectedOptions_ids"));
	 						
	 						if(jo.has("totalProductAmount")) 
	 							product.setTotalPrice(jo.getString("totalProductAmount"));
	 						
	 						if(jo.has("expire_time"))
	 							product.setExpireDateString(jo.getString("expire_time"));
	 						
	 						// location_id is mapped to the product's location only in this parser;
	 						// the freeze parser ignores the key.
	 						if(jo.has("location_id"))
	 							product.setProductLocationId(jo.getString("location_id"));

	 						if(jo.has("fDiscount"))
								product.setDiscount(jo.getString("fDiscount"));
							
							if(jo.has("issue"))
								product.setIssue(jo.getString("issue"));
							
							if(jo.has("dtExpiryDate"))
								product.setExpireDateOnly(jo.getString("dtExpiryDate"));
							
							if(jo.has("dtExpiryTime"))
								product.setExpireTimeOnly(jo.getString("dtExpiryTime"));
							
							if (jo.has("option_not_available")){
								product.setOptionNotAvailableIds(jo.getString("option_not_available"));
							}

							if (jo.has("iMaxProductsPerDay")){
								product.setMaxProductsPerDay(jo.getString("iMaxProductsPerDay"));
							}
							if (jo.has("freezed_products_per_day")){
								product.setFreezedProductsPerDay(jo.getString("freezed_products_per_day"));
							}
							if (jo.has("user_price")){
								product.setUserPrice(jo.getString("user_price"));
							}
							
							if(jo.has("user_product_payment_eDepartmentPaymentAllow"))
								product.setDepartmentPaymentAllowed(jo.getString("user_product_payment_eDepartmentPaymentAllow"));
							
							if(jo.has("user_product_payment_eCreditCard"))
								product.setCreditCardPaymentAllowed(jo.getString("user_product_payment_eCreditCard"));

	 						products.add(product);
	 					}
	        		 }
	        	}
	        }
		} catch (Exception e) {
			// As in the freeze call, any exception returns the products already added, with no
			// indication that the list is incomplete.
			e.printStackTrace();
		}
		return products;
	}
	

	/**
	 * Sends a GET and reports true only when the first element's "success" reads as the int 1. An
	 * empty reply, an empty array, another flag value or any exception gives false.
	 */
	public static boolean releaseCurrentAreaStockParsing(String url) {
		String response1;
		boolean released = false;
		try {
			response1 = WSUtils.get(url);
			
			if(!TextUtils.isEmpty(response1)){
				JSONArray jresult = new JSONArray(response1);
				
				// Only the flag is inspected; other keys and any further elements in the reply are
				// ignored.
				if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
					released = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return released;
	}

	/**
	 * Uses the same GET-and-flag check as releaseCurrentAreaStockParsing. The two differ only in
	 * the url the caller supplies.
	 */
	public static boolean releaseAreaStockParsing(String url) {
		String response1;
		boolean released = false;
		try {
			response1 = WSUtils.get(url);
			
			if(!TextUtils.isEmpty(response1)){
				JSONArray jresult = new JSONArray(response1);
				
				if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
					released = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return released;
	}

	/**
	 * Uses the same check again: true only for a first element whose "success" is 1, otherwise
	 * false, with exceptions swallowed.
	 */
	public static boolean releaseStockParsing(String url) {
		String response1;
		boolean released = false;
		try {
			response1 = WSUtils.get(url);
			
			if(!TextUtils.isEmpty(response1)){
				JSONArray jresult = new JSONArray(response1);
				
				if(jresult != null && jresult.length() > 0 && jresult.getJSONObject(0).getInt("success") == 1){
					released = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return released;
	}

	/*
	 * Sends order requests to a web service through WSUtils and turns its JSON replies into an
	 * OrderHistory or a yes/no result. Every method expects the reply body to be a JSON array and
	 * reads only its first object, whose integer success field must equal 1 for the call to count as
	 * successful. placeOrderParsing posts form pairs and, on success, copies the order's fields and
	 * its nested product list into a new OrderHistory. The confirm and pickup methods issue a GET and
	 * reduce the reply to a boolean. The methods share no state and catch every exception, so callers
	 * see a failure only as a partly filled result or false.
	 */
	/**
	 * Static helpers that call the web service and parse its JSON replies.
	 */

    /**
     * Posts the pairs to url and builds an OrderHistory from the first object of the reply array,
     * copying the order fields and its order_products only when success is 1.
     */
    public static OrderHistory placeOrderParsing(Coffee coffee, String url,
                                                 List<NameValuePair> nameValuePairs) {
        // Created before the try so a result is returned even when the request or parsing fails;
        // in that case its fields are simply never set.
        OrderHistory orderHistory = new OrderHistory();
        try {
            String jsonData = WSUtils.post(url, nameValuePairs);
            // A null or empty body skips all parsing, so the caller gets an OrderHistory with
            // nothing set, not even success or message.
            if (!TextUtils.isEmpty(jsonData)) {
                // Throws JSONException when the body is not an array (for example a bare object
                // such as {"success":1}); the catch below turns that into an empty result.
                JSONArray jsonArrayFields = new JSONArray(jsonData);
                // An empty array [] leaves the result untouched, including success and message,
                // which are set only inside this block.
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    // Only the first element of the array is used; any later elements are ignored.
                    JSONObject jsonOrderHistory = jsonArrayFields.getJSONObject(0);
                    if (jsonOrderHistory != null) {
                        // getInt throws when success is missing or not numeric, which ends parsing
                        // with nothing copied. org.json also accepts a numeric string, so "1"
                        // counts the same as 1, while 0 skips every field copy below.
                        int successValue = jsonArrayFields.getJSONObject(0).getInt("success");
                        if (successValue == 1) {
                            // Each optional field is guarded by has() so an absent key leaves the
                            // setter uncalled instead of making getString throw. Values are kept
                            // as strings even when the reply sends numbers, so fTotalAmount 12.5
                            // is stored as "12.5".
                            if (jsonOrderHistory.has("iOrderId")) {
                                orderHistory.setOrderId(jsonOrderHistory.getString("iOrderId"));
                            }
                            if (jsonOrderHistory.has("vSubscriptionId")) {
                                orderHistory.setSubscriptionId(jsonOrderHistory.getString("vSubscriptionId"));
                            }
                            if (jsonOrderHistory.has("iUserId")) {
                                orderHistory.setUserId(jsonOrderHistory.getString("iUserId"));
                            }

                            // The reply key is iLocationIds, stored through the singular
                            // setLocationId.
                            if (jsonOrderHistory.has("iLocationIds")) {
                                orderHistory.setLocationId(jsonOrderHistory.getString("iLocationIds"));
                            }
                            if (jsonOrderHistory.has("vLocation")) {
                                orderHistory.setLocation(jsonOrderHistory.getString("vLocation"));
                            }
                            if (jsonOrderHistory.has("vOrderCode")) {
                                orderHistory.setOrderCode(jsonOrderHistory.getString("vOrderCode"));
                            }
                            if (jsonOrderHistory.has("dOrderedDate")) {
                                orderHistory.setOrderDate(jsonOrderHistory.getString("dOrderedDate"));
                            }
                            if (jsonOrderHistory.has("fTotalAmount")) {
                                orderHistory.setTotalAmount(jsonOrderHistory.getString("fTotalAmount"));
                            }
                            if (jsonOrderHistory.has("fTotalVat")) {
                                orderHistory.setTotalVat(jsonOrderHistory.getString("fTotalVat"));
                            }
                            if (jsonOrderHistory.has("vComment")) {
                                orderHistory.setComment(jsonOrderHistory.getString("vComment"));
                            }
                            // The reply key iCustomerMeetingFlag is stored through
                            // setCustomerMeetingFalg, spelled as the setter is named.
                            if (jsonOrderHistory.has("iCustomerMeetingFlag")) {
                                orderHistory.setCustomerMeetingFalg(jsonOrderHistory.getString("iCustomerMeetingFlag"));
                            }
                            if (jsonOrderHistory.has("vPaymentMethod")) {
                                orderHistory.setPaymentMethod(jsonOrderHistory.getString("vPaymentMethod"));
                            }
                            if (jsonOrderHistory.has("vTransactionID")) {
                                orderHistory.setTransactionId(jsonOrderHistory.getString("vTransactionID"));
                            }

                            if (jsonOrderHistory.has("iAreaId")) {
                                orderHistory.setAreaId(jsonOrderHistory.getString("iAreaId"));
                            }
                            if (jsonOrderHistory.has("vArea")) {
                                orderHistory.setArea(jsonOrderHistory.getString("vArea"));
                            }
                            if (jsonOrderHistory.has("eType")) {
                                orderHistory.setType(jsonOrderHistory.getString("eType"));
                            }
                            if (jsonOrderHistory.has("vGatewayOrderCode")) {
                                orderHistory.setGatewayOrderCode(jsonOrderHistory.getString("vGatewayOrderCode"));
                            }
                            if (jsonOrderHistory.has("vFee")) {
                                orderHistory.setFee(jsonOrderHistory.getString("vFee"));
                            }
                            if (jsonOrderHistory.has("time_ago")) {
                                orderHistory.setTimeAgo(jsonOrderHistory.getString("time_ago"));
                            }
                            if (jsonOrderHistory.has("sync_time")) {
                                orderHistory.setSyncTime(jsonOrderHistory.getString("sync_time"));
                            }

                            // optString returns an empty string for a missing key, so these six
                            // fields are always set, to "" when absent. The has()-guarded fields
                            // above keep their default instead.
                            orderHistory.setRoomName(jsonOrderHistory.optString("room_name"));
                            orderHistory.setNoOfAttendie(jsonOrderHistory
                                    .optString("iNoOfAttendee"));
                            orderHistory.setSeatingType(jsonOrderHistory.optString("eSeating"));
                            orderHistory.setStartTime(jsonOrderHistory.optString("vStart"));
                            orderHistory.setEndTime(jsonOrderHistory.optString("vEnd"));
                            orderHistory.setCostCenter(jsonOrderHistory.optString("cost_center"));

                            // The product list is attached only when order_products is present;
                            // without the key setOrderedProducts is never called.
                            if (jsonOrderHistory.has("order_products")) {

                                List<OrderedProduct> orderedProducts = new ArrayList<OrderedProduct>();
                                // getJSONArray throws when the value is not an array. The catch
                                // then returns an order whose fields above are already copied but
                                // with no product list and no success or message.
                                JSONArray jsonArrayProduct = jsonOrderHistory
                                        .getJSONArray("order_products");
                                // An empty array skips the loop, yet an empty list is still
                                // attached below, so callers get an empty list rather than no
                                // list.
                                if (jsonArrayProduct != null
                                        && jsonArrayProduct.length() > 0) {
                                    // One OrderedProduct is built per element, keeping the order
                                    // the reply lists them in.
                                    for (int j = 0; j < jsonArrayProduct.length(); j++) {
                                        OrderedProduct orderedProduct = new OrderedProduct();
                                        // getJSONObject throws for an element that is not an
                                        // object, which aborts the whole parse instead of skipping
                                        // that one element.
                                        JSONObject jsonOrderedProducts = jsonArrayProduct
                                                .getJSONObject(j);
                                        if (jsonOrderedProducts != null) {
                                            if (jsonOrderedProducts.has("iOrderProductId")) {
                                                orderedProduct.setOrderProductId(jsonOrderedProducts
                                                        .getString("iOrderProductId"));
                                            }
                                            if (jsonOrderedProducts.has("iOrderId")) {
                                                orderedProduct.setOrderId(jsonOrderedProducts
                                                        .getString("iOrderId"));
                                            }
                                            if (jsonOrderedProducts.has("iLocationIds")) {
                                                orderedProduct.setLocationId(jsonOrderedProducts
                                                        .getString("iLocationIds"));
                                            }
                                            if (jsonOrderedProducts.has("vSelectedOptions")) {
                                                orderedProduct
                                                        .setSelectedOptions(jsonOrderedProducts
                                                                .getString("vSelectedOptions"));
                                            }
                                            if (jsonOrderedProducts.has("iQuantity")) {
                                                orderedProduct.setQuantity(jsonOrderedProducts
                                                        .getString("iQuantity"));
                                            }
                                            if (jsonOrderedProducts.has("eOrderStatus")) {
                                                orderedProduct.setOrderStatus(jsonOrderedProducts
                                                        .getString("eOrderStatus"));
                                            }
                                            if (jsonOrderedProducts.has("iProductId")) {
                                                orderedProduct.setProductId(jsonOrderedProducts
                                                        .getString("iProductId"));
                                            }
                                            if (jsonOrderedProducts.has("iUserId")) {
                                                orderedProduct.setUserId(jsonOrderedProducts
                                                        .getString("iUserId"));
                                            }
                                            // dDeliveryTime goes to setDeliveryTime while
                                            // delivery_time further down goes to setDeliveryTime2;
                                            // both keys can appear and are kept separately.
                                            if (jsonOrderedProducts.has("dDeliveryTime")) {
                                                orderedProduct.setDeliveryTime(jsonOrderedProducts
                                                        .getString("dDeliveryTime"));
                                            }
                                            if (jsonOrderedProducts.has("fOrderPrice")) {
                                                orderedProduct.setOrderPrice(jsonOrderedProducts
                                                        .getString("fOrderPrice"));
                                            }
                                            if (jsonOrderedProducts.has("fTotal")) {
                                                orderedProduct.setTotal(jsonOrderedProducts
                                                        .getString("fTotal"));
                                            }
                                            // The key fVatOnProdcut is matched exactly as spelled
                                            // in the reply and stored as the VAT percentage, while
                                            // fVatValue below is the VAT amount.
                                            if (jsonOrderedProducts.has("fVatOnProdcut")) {
                                                orderedProduct.setVatPercentage(jsonOrderedProducts
                                                        .getString("fVatOnProdcut"));
                                            }
                                            if (jsonOrderedProducts.has("fVatValue")) {
                                                orderedProduct.setVatAmount(jsonOrderedProducts
                                                        .getString("fVatValue"));
                                            }
                                            if (jsonOrderedProducts.has("vProductName")) {
                                                orderedProduct.setName(jsonOrderedProducts
                                                        .getString("vProductName"));
                                            }
                                            if (jsonOrderedProducts
                                                    .has("vSelectedOptionsNames")) {
                                                orderedProduct
                                                        .setSelectedOptionsNames(jsonOrderedProducts
                                                                .getString("vSelectedOptionsNames"));
                                            }
                                            if (jsonOrderedProducts
                                                    .has("vSelectedOptionsPrice")) {
                                                orderedProduct
                                                        .setSelectedOptionsPrices(jsonOrderedProducts
                                                                .getString("vSelectedOptionsPrice"));
                                            }
                                            // The description is the only value altered on the way
                                            // in: surrounding whitespace is trimmed, so "  Latte
                                            // \n" is stored as "Latte".
                                            if (jsonOrderedProducts.has("vDescription")) {
                                                orderedProduct
                                                        .setDescriptipon(jsonOrderedProducts
                                                                .getString("vDescription").trim());
                                            }
                                            if (jsonOrderedProducts.has("vTag")) {
                                                orderedProduct
                                                        .setTag(jsonOrderedProducts
                                                                .getString("vTag"));
                                            }
                                            if (jsonOrderedProducts
                                                    .has("vProductBranding")) {
                                                orderedProduct
                                                        .setProductBranding(jsonOrderedProducts
                                                                .getString("vProductBranding"));
                                            }

                                            if (jsonOrderedProducts
                                                    .has("vProductLabeling")) {
                                                orderedProduct
                                                        .setProductLabelling(jsonOrderedProducts
                                                                .getString("vProductLabeling"));
                                            }

                                            if (jsonOrderedProducts
                                                    .has("vCategoryName")) {
                                                orderedProduct
                                                        .setCategoryName(jsonOrderedProducts
                                                                .getString("vCategoryName"));
                                            }


                                            if (jsonOrderedProducts
                                                    .has("iCategoryId")) {
                                                orderedProduct
                                                        .setCategoryId(jsonOrderedProducts
                                                                .getString("iCategoryId"));
                                            }



                                            if (jsonOrderedProducts
                                                    .has("delivery_time")) {
                                                orderedProduct
                                                        .setDeliveryTime2(jsonOrderedProducts
                                                                .getString("delivery_time"));
                                            }

                                            if (jsonOrderedProducts
                                                    .has("eIsFixedDeliveryTime")) {
                                                orderedProduct
                                                        .setIsFixedDeliveryDate(jsonOrderedProducts
                                                                .getString("eIsFixedDeliveryTime"));
                                            }
                                            if (jsonOrderedProducts
                                                    .has("iMaxProductsPerDay")) {
                                                orderedProduct
                                                        .setMaxProductsPerDay(jsonOrderedProducts
                                                                .getString("iMaxProductsPerDay"));
                                            }
                                            if (jsonOrderedProducts
                                                    .has("freezed_products_per_day")) {
                                                orderedProduct
                                                        .setFreezedProductsPerDay(jsonOrderedProducts
                                                                .getString("freezed_products_per_day"));
                                            }
                                            // The shift times use optString, so they are always
                                            // set, to "" when the reply omits them.
                                            orderedProduct.setDtShiftOpeningTime(jsonOrderedProducts
                                                    .optString("dtShiftOpeningTime"));
                                            orderedProduct.setDtShiftCloseTime(jsonOrderedProducts
                                                    .optString("dtShiftCloseTime"));
                                            // A product is added only after all its fields are
                                            // read, so an exception part way through drops this
                                            // product and every later one.
                                            orderedProducts.add(orderedProduct);

                                        }

                                    }

                                }
                                // Attached even when empty, as long as the order_products key was
                                // present.
                                orderHistory.setOrderedProducts(orderedProducts);
                            }
                        }
                    }
                    // Runs for any success value once the array is non-empty, so a failed order
                    // still reports its status, for example 0 stored as "0". getString throws when
                    // message is absent, leaving message unset while success is already stored.
                    orderHistory.setSuccess(jsonOrderHistory.getString("success"));
                    orderHistory.setMessage(jsonOrderHistory.getString("message"));
                }
            }
        } catch (Exception e) {
            // Any exception from the request, the JSON parsing or a missing required key ends up
            // here. The stack trace is printed and the partly filled object is still returned.
            e.getMessage();
            e.printStackTrace();
        }
        // Never null; callers tell success from failure by the success string or by which fields
        // are set.
        return orderHistory;

    }

    /**
     * Requests url with GET and returns true only when the first object of the reply array has
     * success equal to 1.
     */
    public static boolean confirmOrderParsing(Coffee coffee, String url) {
        // Stays false for an empty body, an empty array, any success value other than 1, and any
        // exception.
        boolean suucess = false;
        try {
            String jsonData = WSUtils.get(url);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONArray jsonArrayFields = new JSONArray(jsonData);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    JSONObject jsonOrderHistory = jsonArrayFields.getJSONObject(0);
                    if (jsonOrderHistory != null) {
                        // A missing or non-numeric success field throws here and the method
                        // returns false.
                        int successValue = jsonArrayFields.getJSONObject(0).getInt("success");
                        if (successValue == 1) {
                            suucess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The exception is swallowed without being logged, so a network or parse failure looks
            // the same to the caller as a reply with success 0.
            e.getMessage();
        }
        return suucess;
    }

    /**
     * Same contract as confirmOrderParsing: GET the url and return true only when the first reply
     * object has success equal to 1. The two bodies are identical, so a change to the reply format
     * has to be made in both.
     */
    public static boolean pickupOrderParsing(Coffee coffee, String url) {
        // Stays false for an empty body, an empty array, a success other than 1, or any exception.
        boolean suucess = false;
        try {
            String jsonData = WSUtils.get(url);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONArray jsonArrayFields = new JSONArray(jsonData);
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {
                    JSONObject jsonOrderHistory = jsonArrayFields.getJSONObject(0);
                    if (jsonOrderHistory != null) {
                        // Throws when success is missing or not numeric, which leads to a false
                        // result.
                        int successValue = jsonArrayFields.getJSONObject(0).getInt("success");
                        if (successValue == 1) {
                            suucess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are dropped silently here as well, so false can mean either a refused
            // pickup or a failed request.
            e.getMessage();
        }
        return suucess;
    }

	/*
	 * Turns an order-history response into OrderHistory models and saves them. The single static
	 * method takes the response text from WSUtils.get and requires it to be a JSON array whose first
	 * element carries success and sync_time. It stores that sync time in the default
	 * SharedPreferences, then maps every array element into an OrderHistory holding at most one kind
	 * of nested detail: products, subscription, automater or car charging. Each order is passed to the
	 * SQLite helper obtained from the Coffee instance before it is added to the returned list. Any
	 * exception stops the parse and is printed, and the orders gathered so far are returned.
	 */
	/**
	 * Holds no fields, so each call depends only on its arguments and on the preferences and database
	 * reached through the Activity and the Coffee instance.
	 */


    /**
     * Fetches the order history from the given URL, stores the sync time, and maps each JSON order
     * and its nested products, subscriptions, automaters or car charging records into models,
     * saving every order in the local database.
     */
    public static List<OrderHistory> getOrderHistoryParsing(Coffee coffee, Activity activity, String url) {
        // Created before the try so the method always has a list to return: empty when the
        // response is unusable, partial when an exception hits midway, and never null.
        List<OrderHistory> orderHistories = new ArrayList<OrderHistory>();
        try {
            String result = null;
            // The text returned by WSUtils.get for the url is the whole input, and any exception
            // thrown while getting it lands in the catch at the end, giving an empty result.
            result = WSUtils.get(url);
            // TextUtils.isEmpty is true for both null and an empty string, so a missing or blank
            // body skips parsing and returns the empty list without touching preferences.
            if (!TextUtils.isEmpty(result)) {

                // The body must be a top-level JSON array; a JSON object or malformed text makes
                // this constructor throw JSONException, which the outer catch swallows.
                JSONArray jsonArrayFields = new JSONArray(result);

                // An empty array such as [] yields no orders and leaves the stored sync time as it
                // was.
                if (jsonArrayFields != null && jsonArrayFields.length() > 0) {


                    // Only element 0 is checked. getInt throws if success is missing or not
                    // numeric, and any value other than 1, for example 0, ends the method with an
                    // empty list and no change to preferences.
                    if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                        // this sync time is to know from which time we want to update locally DB.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        // Uses the default preferences file for the Activity's context, so the
                        // value can be read by other code that opens the same default preferences.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Read before anything is written, so a missing sync_time makes getString
                        // throw here and nothing is stored; the same element that holds success
                        // must also carry this value.
                        String syncTime = jsonArrayFields.getJSONObject(0).getString("sync_time");
                        editor.putString("order_history_sync_time", syncTime);
                        // commit writes synchronously and its boolean result is ignored. The sync
                        // time is saved before any order is parsed, so a failure later in the loop
                        // still leaves the new time stored.
                        editor.commit();

                        // Starts at index 0, so the first element serves both as the status
                        // carrier read above and as the first order to parse, and goes through the
                        // same mapping as the rest.
                        for (int i = 0; i < jsonArrayFields.length(); i++) {

                            // getJSONObject throws if an element is not an object, for example a
                            // bare number, which aborts the loop and returns only the orders
                            // already added.
                            JSONObject jsonOrderHistory = jsonArrayFields.getJSONObject(i);

                            if (jsonOrderHistory != null) {

                                // A fresh model for each element; setters whose keys are absent
                                // below are never called, so those fields keep whatever default
                                // the model gives them.
                                OrderHistory orderHistory = new OrderHistory();


                                // Each has check guards a getString call that would throw on a
                                // missing key. getString returns numeric JSON values in their
                                // string form, so ids and amounts are kept as strings throughout.
                                if (jsonOrderHistory.has("iOrderId")) {
                                    orderHistory.setOrderId(jsonOrderHistory.getString("iOrderId"));
                                }
                                // vSubscriptionId is stored on the order itself, apart from any
                                // order_subscription array parsed below, and nothing here checks
                                // that the two agree.
                                if (jsonOrderHistory.has("vSubscriptionId")) {
                                    orderHistory.setSubscriptionId(jsonOrderHistory.getString("vSubscriptionId"));
                                }
                                if (jsonOrderHistory.has("iUserId")) {
                                    orderHistory.setUserId(jsonOrderHistory.getString("iUserId"));
                                }
                                // The plural key iLocationIds is passed to setLocationId
                                // unchanged; nothing here splits or parses the string.
                                if (jsonOrderHistory.has("iLocationIds")) {
                                    orderHistory.setLocationId(jsonOrderHistory.getString("iLocationIds"));
                                }
                                if (jsonOrderHistory.has("vLocation")) {
                                    orderHistory.setLocation(jsonOrderHistory.getString("vLocation"));
                                }
                                if (jsonOrderHistory.has("vOrderCode")) {
                                    orderHistory.setOrderCode(jsonOrderHistory.getString("vOrderCode"));
                                }
                                // Two date keys are kept apart: dOrderedDate goes to setOrderDate
                                // and dtOrderedDate to setOrderDate2, each only when present, so
                                // one can be set without the other.
                                if (jsonOrderHistory.has("dOrderedDate")) {
                                    orderHistory.setOrderDate(jsonOrderHistory.getString("dOrderedDate"));
                                }
                                if (jsonOrderHistory.has("dtOrderedDate")) {
                                    orderHistory.setOrderDate2(jsonOrderHistory.getString("dtOrderedDate"));
                                }
                                // Amounts such as fTotalAmount and fTotalVat are stored as strings
                                // without parsing, so no rounding or number-format check happens
                                // here.
                                if (jsonOrderHistory.has("fTotalAmount")) {
                                    orderHistory.setTotalAmount(jsonOrderHistory.getString("fTotalAmount"));
                                }
                                if (jsonOrderHistory.has("fTotalVat")) {
                                    orderHistory.setTotalVat(jsonOrderHistory.getString("fTotalVat"));
                                }
                                if (jsonOrderHistory.has("vComment")) {
                                    orderHistory.setComment(jsonOrderHistory.getString("vComment"));
                                }
                                if (jsonOrderHistory.has("iCustomerMeetingFlag")) {
                                    orderHistory.setCustomerMeetingFalg(jsonOrderHistory.getString("iCustomerMeetingFlag"));
                                }
                                if (jsonOrderHistory.has("vPaymentMethod")) {
                                    orderHistory.setPaymentMethod(jsonOrderHistory.getString("vPaymentMethod"));
                                }
                                if (jsonOrderHistory.has("vTransactionID")) {
                                    orderHistory.setTransactionId(jsonOrderHistory.getString("vTransactionID"));
                                }
                                if (jsonOrderHistory.has("iAreaId")) {
                                    orderHistory.setAreaId(jsonOrderHistory.getString("iAreaId"));
                                }
                                if (jsonOrderHistory.has("vArea")) {
                                    orderHistory.setArea(jsonOrderHistory.getString("vArea"));
                                }
                                // eType is copied as sent; which nested block is parsed below
                                // depends on which array key is present, not on this value.
                                if (jsonOrderHistory.has("eType")) {
                                    orderHistory.setType(jsonOrderHistory.getString("eType"));
                                }
                                if (jsonOrderHistory.has("vGatewayOrderCode")) {
                                    orderHistory.setGatewayOrderCode(jsonOrderHistory.getString("vGatewayOrderCode"));
                                }
                                if (jsonOrderHistory.has("vFee")) {
                                    orderHistory.setFee(jsonOrderHistory.getString("vFee"));
                                }

                                // time_ago is stored as the server sends it; no relative time is
                                // computed on the device.
                                if (jsonOrderHistory.has("time_ago")) {
                                    orderHistory.setTimeAgo(jsonOrderHistory.getString("time_ago"));
                                }

                                // Unlike the guarded fields above, these optString calls always
                                // call the setter and store an empty string when a key is absent,
                                // so this method never leaves these fields at the model default.
                                orderHistory.setRoomName(jsonOrderHistory.optString("room_name"));
                                orderHistory.setNoOfAttendie(jsonOrderHistory.optString("iNoOfAttendee"));
                                orderHistory.setSeatingType(jsonOrderHistory.optString("eSeating"));
                                orderHistory.setStartTime(jsonOrderHistory.optString("vStart"));
                                orderHistory.setEndTime(jsonOrderHistory.optString("vEnd"));
                                orderHistory.setCostCenter(jsonOrderHistory.optString("cost_center"));
                                // Both lists start as null and are created only inside their own
                                // branch.
                                List<OrderedProduct> orderedProducts = null;
                                List<OrderSubscription> orderedSubscriptions = null;

                                // The four detail kinds form an else-if chain in the order
                                // products, subscription, automater, car charging. An order
                                // carrying more than one of these keys gets only the first of them
                                // in that order parsed.
                                if (jsonOrderHistory.has("order_products")) {
                                    // The list exists as soon as the key is present, but it is
                                    // attached to the order only when the array has at least one
                                    // element.
                                    orderedProducts = new ArrayList<>();
                                    // getJSONArray throws if order_products is present but is not
                                    // an array, for example JSON null, which aborts the whole
                                    // parse.
                                    JSONArray jsonArrayProducts = jsonOrderHistory.getJSONArray("order_products");
                                    // For an empty array setOrderedProducts is never called, so
                                    // the order keeps the model's default product list.
                                    if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {

                                        for (int j = 0; j < jsonArrayProducts.length(); j++) {
                                            OrderedProduct orderedProduct = new OrderedProduct();
                                            // Each element must be an object. The product model is
                                            // created before the lookup, so if the lookup throws,
                                            // that model is simply dropped.
                                            JSONObject jsonOrderedProducts = jsonArrayProducts.getJSONObject(j);
                                            if (jsonOrderedProducts != null) {

                                                // Product fields follow the same has-then-getString
                                                // pattern. Keys must match the server's spelling
                                                // exactly, so changing a key string here silently
                                                // leaves that field unset.
                                                if (jsonOrderedProducts.has("iOrderProductId")) {
                                                    orderedProduct.setOrderProductId(jsonOrderedProducts.getString("iOrderProductId"));
                                                }

                                                if (jsonOrderedProducts.has("iOrderId")) {
                                                    orderedProduct.setOrderId(jsonOrderedProducts.getString("iOrderId"));
                                                }

                                                if (jsonOrderedProducts.has("iLocationIds")) {
                                                    orderedProduct.setLocationId(jsonOrderedProducts.getString("iLocationIds"));
                                                }

                                                if (jsonOrderedProducts.has("vSelectedOptions")) {
                                                    orderedProduct.setSelectedOptions(jsonOrderedProducts.getString("vSelectedOptions"));
                                                }

                                                if (jsonOrderedProducts.has("iQuantity")) {
                                                    orderedProduct.setQuantity(jsonOrderedProducts.getString("iQuantity"));
                                                }

                                                if (jsonOrderedProducts.has("eOrderStatus")) {
                                                    orderedProduct.setOrderStatus(jsonOrderedProducts.getString("eOrderStatus"));
                                                }

                                                if (jsonOrderedProducts.has("iProductId")) {
                                                    orderedProduct.setProductId(jsonOrderedProducts.getString("iProductId"));
                                                }

                                                if (jsonOrderedProducts.has("iUserId")) {
                                                    orderedProduct.setUserId(jsonOrderedProducts.getString("iUserId"));
                                                }

                                                if (jsonOrderedProducts.has("dDeliveryTime")) {
                                                    orderedProduct.setDeliveryTime(jsonOrderedProducts.getString("dDeliveryTime"));
                                                }

                                                if (jsonOrderedProducts.has("fOrderPrice")) {
                                                    orderedProduct.setOrderPrice(jsonOrderedProducts.getString("fOrderPrice"));
                                                }

                                                if (jsonOrderedProducts.has("fTotal")) {
                                                    orderedProduct.setTotal(jsonOrderedProducts.getString("fTotal"));
                                                }

                                                // fVatOnProdcut feeds setVatPercentage and fVatValue
                                                // feeds setVatAmount, so the rate and the amount
                                                // arrive as two independent strings and are never
                                                // checked against each other.
                                                if (jsonOrderedProducts.has("fVatOnProdcut")) {
                                                    orderedProduct.setVatPercentage(jsonOrderedProducts.getString("fVatOnProdcut"));
                                                }

                                                if (jsonOrderedProducts.has("fVatValue")) {
                                                    orderedProduct.setVatAmount(jsonOrderedProducts.getString("fVatValue"));
                                                }

                                                if (jsonOrderedProducts.has("vProductName")) {
                                                    orderedProduct.setName(jsonOrderedProducts.getString("vProductName"));
                                                }

                                                if (jsonOrderedProducts.has("vSelectedOptionsNames")) {
                                                    orderedProduct.setSelectedOptionsNames(jsonOrderedProducts.getString("vSelectedOptionsNames"));
                                                }

                                                if (jsonOrderedProducts.has("vSelectedOptionsPrice")) {
                                                    orderedProduct.setSelectedOptionsPrices(jsonOrderedProducts.getString("vSelectedOptionsPrice"));
                                                }

                                                if (jsonOrderedProducts.has("vDescription")) {
                                                    // Only the description is trimmed of leading and
                                                    // trailing whitespace, so "  Latte " is stored as
                                                    // "Latte"; every other product string is kept
                                                    // exactly as sent.
                                                    orderedProduct.setDescriptipon(jsonOrderedProducts.getString("vDescription").trim());
                                                }

                                                if (jsonOrderedProducts.has("vTag")) {
                                                    orderedProduct.setTag(jsonOrderedProducts.getString("vTag"));
                                                }

                                                if (jsonOrderedProducts.has("vProductBranding")) {
                                                    orderedProduct.setProductBranding(jsonOrderedProducts.getString("vProductBranding"));
                                                }

                                                if (jsonOrderedProducts.has("vProductLabeling")) {
                                                    orderedProduct.setProductLabelling(jsonOrderedProducts.getString("vProductLabeling"));
                                                }

                                                if (jsonOrderedProducts.has("vCategoryName")) {
                                                    orderedProduct.setCategoryName(jsonOrderedProducts.getString("vCategoryName"));
                                                }

                                                if (jsonOrderedProducts.has("iCategoryId")) {
                                                    orderedProduct.setCategoryId(jsonOrderedProducts.getString("iCategoryId"));
                                                }
                                                // dDeliveryTime and delivery_time are separate keys
                                                // stored through setDeliveryTime and
                                                // setDeliveryTime2, so a product can carry both.
                                                if (jsonOrderedProducts.has("delivery_time")) {
                                                    orderedProduct.setDeliveryTime2(jsonOrderedProducts.getString("delivery_time"));
                                                }
                                                if (jsonOrderedProducts.has("eIsFixedDeliveryTime")) {
                                                    orderedProduct.setIsFixedDeliveryDate(jsonOrderedProducts.getString("eIsFixedDeliveryTime"));
                                                }
                                                // iMaxProductsPerDay and freezed_products_per_day
                                                // are stored as strings, and no comparison between
                                                // them is made here.
                                                if (jsonOrderedProducts.has("iMaxProductsPerDay")) {
                                                    orderedProduct.setMaxProductsPerDay(jsonOrderedProducts.getString("iMaxProductsPerDay"));
                                                }
                                                if (jsonOrderedProducts.has("freezed_products_per_day")) {
                                                    orderedProduct.setFreezedProductsPerDay(jsonOrderedProducts.getString("freezed_products_per_day"));
                                                }
                                                // Shift opening and closing times use optString, so
                                                // they become empty strings when missing, like the
                                                // unconditional order-level fields above.
                                                orderedProduct.setDtShiftOpeningTime(jsonOrderedProducts.optString("dtShiftOpeningTime"));
                                                orderedProduct.setDtShiftCloseTime(jsonOrderedProducts.optString("dtShiftCloseTime"));
                                                // Products are added in array order, so when every
                                                // element is an object, list positions match the
                                                // server's order_products positions.
                                                orderedProducts.add(orderedProduct);

                                            }
                                        }
                                        // Attached once, after the loop has gathered every
                                        // product.
                                        orderHistory.setOrderedProducts(orderedProducts);
                                    }
                                    // for parsing order subscription.
                                } else if (jsonOrderHistory.has("order_subscription")) {
                                    // Subscriptions are gathered into this list so the first one
                                    // can be picked after the loop.
                                    orderedSubscriptions = new ArrayList<>();
                                    JSONArray jsonArraySubscriptions = jsonOrderHistory.getJSONArray("order_subscription");
                                    if (jsonArraySubscriptions != null && jsonArraySubscriptions.length() > 0) {
                                        for (int j = 0; j < jsonArraySubscriptions.length(); j++) {
                                            OrderSubscription orderSubscription = new OrderSubscription();
                                            JSONObject jsonOS = jsonArraySubscriptions.getJSONObject(j);
                                            if (jsonOS != null) {

                                                if (jsonOS.has("iUserSubscriptionId")) {
                                                    orderSubscription.setUserSubscriptionId(jsonOS.getString("iUserSubscriptionId"));
                                                }

                                                // The subscription's iOrderId is copied as sent, not
                                                // taken from the enclosing order, so the two can
                                                // differ.
                                                if (jsonOS.has("iOrderId")) {
                                                    orderSubscription.setOrderId(jsonOS.getString("iOrderId"));
                                                }

                                                if (jsonOS.has("iSubscriptionId")) {
                                                    orderSubscription.setSubscriptionId(jsonOS.getString("iSubscriptionId"));
                                                }

                                                if (jsonOS.has("iUserId")) {
                                                    orderSubscription.setUserId(jsonOS.getString("iUserId"));
                                                }

                                                if (jsonOS.has("dStartDate")) {
                                                    orderSubscription.setStartDate(jsonOS.getString("dStartDate"));
                                                }

                                                if (jsonOS.has("dEndDate")) {
                                                    orderSubscription.setEndDate(jsonOS.getString("dEndDate"));
                                                }

                                                if (jsonOS.has("dTerminatedDate")) {
                                                    orderSubscription.setTerminateDate(jsonOS.getString("dTerminatedDate"));
                                                }

                                                if (jsonOS.has("dBanFor")) {
                                                    orderSubscription.setBanFor(jsonOS.getString("dBanFor"));
                                                }

                                                if (jsonOS.has("iLocationIds")) {
                                                    orderSubscription.setLocationId(jsonOS.getString("iLocationIds"));
                                                }

                                                if (jsonOS.has("vLocation")) {
                                                    orderSubscription.setLocation(jsonOS.getString("vLocation"));
                                                }

                                                if (jsonOS.has("vSubscription")) {
                                                    orderSubscription.setSubscription(jsonOS.getString("vSubscription"));
                                                }

                                                if (jsonOS.has("vPrice")) {
                                                    orderSubscription.setPrice(jsonOS.getString("vPrice"));
                                                }

                                                // user_subscribed_status goes to setStatus as a
                                                // plain string; no status values are interpreted
                                                // here.
                                                if (jsonOS.has("user_subscribed_status")) {
                                                    orderSubscription.setStatus(jsonOS.getString("user_subscribed_status"));
                                                }
                                                if (jsonOS.has("vSubscriptionCode")) {
                                                    orderSubscription.setSubscriptionCode(jsonOS.getString("vSubscriptionCode"));
                                                }

                                                // The order's subscription is overwritten on every
                                                // iteration, so while the loop runs it holds the
                                                // latest element.
                                                orderHistory.setOrderSubscription(orderSubscription);
                                                orderedSubscriptions.add(orderSubscription);
                                            }
                                        }
                                    }
                                    // Puts the first parsed element back as the order's
                                    // subscription. With two entries A and B, the loop leaves B
                                    // set and this line restores A; with an empty array neither
                                    // line runs and the model default stays.
                                    if (orderedSubscriptions.size() > 0) {
                                        orderHistory.setOrderSubscription(orderedSubscriptions.get(0));
                                    }
                                } else if (jsonOrderHistory.has("order_automater")) {
                                    // Automater entries reuse the product-style variable names but
                                    // build OrderAutomater models, and they are not gathered into
                                    // a list.
                                    JSONArray jsonArrayProducts = jsonOrderHistory.getJSONArray("order_automater");
                                    if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {
                                        for (int j = 0; j < jsonArrayProducts.length(); j++) {
                                            OrderAutomater orderedProduct = new OrderAutomater();
                                            JSONObject jsonOrderedProducts = jsonArrayProducts.getJSONObject(j);
                                            if (jsonOrderedProducts != null) {

                                                if (jsonOrderedProducts.has("iAutomaterId")) {
                                                    orderedProduct.setAutomaterId(jsonOrderedProducts.getString("iAutomaterId"));
                                                }

                                                if (jsonOrderedProducts.has("vDeviceName")) {
                                                    orderedProduct.setDeviceName(jsonOrderedProducts.getString("vDeviceName"));
                                                }

                                                if (jsonOrderedProducts.has("vStatus")) {
                                                    orderedProduct.setStatus(jsonOrderedProducts.getString("vStatus"));
                                                }

                                                if (jsonOrderedProducts.has("vAddress")) {
                                                    orderedProduct.setAddress(jsonOrderedProducts.getString("vAddress"));
                                                }

                                                // This key is the singular iLocationId, unlike
                                                // iLocationIds used for orders, products and
                                                // subscriptions; both go through setLocationId.
                                                if (jsonOrderedProducts.has("iLocationId")) {
                                                    orderedProduct.setLocationId(jsonOrderedProducts.getString("iLocationId"));
                                                }

                                                if (jsonOrderedProducts.has("dPaymentDate")) {
                                                    orderedProduct.setPaymentDate(jsonOrderedProducts.getString("dPaymentDate"));
                                                }

                                                if (jsonOrderedProducts.has("fPrice")) {
                                                    orderedProduct.setPrice(jsonOrderedProducts.getString("fPrice"));
                                                }

                                                if (jsonOrderedProducts.has("vTitle")) {
                                                    orderedProduct.setTitle(jsonOrderedProducts.getString("vTitle"));
                                                }

                                                if (jsonOrderedProducts.has("iOrderId")) {
                                                    orderedProduct.setOrderId(jsonOrderedProducts.getString("iOrderId"));
                                                }

                                                if (jsonOrderedProducts.has("iUserId")) {
                                                    orderedProduct.setUserId(jsonOrderedProducts.getString("iUserId"));
                                                }

                                                // Each entry replaces the previous one on the order,
                                                // so only the last element survives; with three
                                                // entries, the third is the one kept.
                                                orderHistory.setOrderAutomater(orderedProduct);
                                            }
                                        }
                                    }
                                } else if (jsonOrderHistory.has("order_car_charging")) {
                                    // Car charging follows the automater pattern: one
                                    // OrderCarCharging per element, each replacing the one before
                                    // it on the order, so the last element wins.
                                    JSONArray jsonArrayProducts = jsonOrderHistory.getJSONArray("order_car_charging");
                                    if (jsonArrayProducts != null && jsonArrayProducts.length() > 0) {
                                        for (int j = 0; j < jsonArrayProducts.length(); j++) {
                                            OrderCarCharging orderedCarCharge = new OrderCarCharging();
                                            JSONObject jsonOrderedProducts = jsonArrayProducts.getJSONObject(j);
                                            if (jsonOrderedProducts != null) {

                                                if (jsonOrderedProducts.has("iCarChargingId")) {
                                                    orderedCarCharge.setCarCHargingId(jsonOrderedProducts.getString("iCarChargingId"));
                                                }

                                                if (jsonOrderedProducts.has("iOrderId")) {
                                                    orderedCarCharge.setOrderId(jsonOrderedProducts.getString("iOrderId"));
                                                }

                                                if (jsonOrderedProducts.has("iUserId")) {
                                                    orderedCarCharge.setUserId(jsonOrderedProducts.getString("iUserId"));
                                                }

                                                if (jsonOrderedProducts.has("vChargerName")) {
                                                    orderedCarCharge.setChargerName(jsonOrderedProducts.getString("vChargerName"));
                                                }

                                                if (jsonOrderedProducts.has("dtStartTime")) {
                                                    orderedCarCharge.setChargingStartTime(jsonOrderedProducts.getString("dtStartTime"));
                                                }

                                                if (jsonOrderedProducts.has("dtEndTime")) {
                                                    orderedCarCharge.setChargingEndTime(jsonOrderedProducts.getString("dtEndTime"));
                                                }

                                                // Duration, used energy, unit price and total price
                                                // are stored as separate strings, and none is
                                                // derived from the others. For example, fUsedKW 10,
                                                // fUnitPrice 0.5 and fTotalPrice 6 are stored as 10,
                                                // 0.5 and 6 with no recalculation.
                                                if (jsonOrderedProducts.has("fDuration")) {
                                                    orderedCarCharge.setChargingDuration(jsonOrderedProducts.getString("fDuration"));
                                                }

                                                if (jsonOrderedProducts.has("fUsedKW")) {
                                                    orderedCarCharge.setUsedKW(jsonOrderedProducts.getString("fUsedKW"));
                                                }

                                                if (jsonOrderedProducts.has("fUnitPrice")) {
                                                    orderedCarCharge.setUnitPrice(jsonOrderedProducts.getString("fUnitPrice"));
                                                }

                                                if (jsonOrderedProducts.has("fTotalPrice")) {
                                                    orderedCarCharge.setTotalPrice(jsonOrderedProducts.getString("fTotalPrice"));
                                                }

                                                if (jsonOrderedProducts.has("vHouse")) {
                                                    orderedCarCharge.setChargingHouse(jsonOrderedProducts.getString("vHouse"));
                                                }

                                                if (jsonOrderedProducts.has("vStreet")) {
                                                    orderedCarCharge.setChargingStreet(jsonOrderedProducts.getString("vStreet"));
                                                }

                                                if (jsonOrderedProducts.has("vPostcod")) {
                                                    orderedCarCharge.setChargingPostCod(jsonOrderedProducts.getString("vPostcod"));
                                                }

                                                // Latitude and longitude stay strings; no numeric
                                                // parsing or range check happens here.
                                                if (jsonOrderedProducts.has("vLatitude")) {
                                                    orderedCarCharge.setLatitude(jsonOrderedProducts.getString("vLatitude"));
                                                }
                                                if (jsonOrderedProducts.has("vLongitude")) {
                                                    orderedCarCharge.setLongitude(jsonOrderedProducts.getString("vLongitude"));
                                                }

                                                if (jsonOrderedProducts.has("vCity")) {
                                                    orderedCarCharge.setChargingCity(jsonOrderedProducts.getString("vCity"));
                                                }

                                                if (jsonOrderedProducts.has("vSocketCode")) {
                                                    orderedCarCharge.setSocketCode(jsonOrderedProducts.getString("vSocketCode"));
                                                }

                                                if (jsonOrderedProducts.has("iSocketNumber")) {
                                                    orderedCarCharge.setSocketNumber(jsonOrderedProducts.getString("iSocketNumber"));
                                                }

                                                if (jsonOrderedProducts.has("vVoltage")) {
                                                    orderedCarCharge.setVoltage(jsonOrderedProducts.getString("vVoltage"));
                                                }

                                                if (jsonOrderedProducts.has("vModel")) {
                                                    orderedCarCharge.setModel(jsonOrderedProducts.getString("vModel"));
                                                }

                                                if (jsonOrderedProducts.has("dtAddedDateTime")) {
                                                    orderedCarCharge.setAddedDateTime(jsonOrderedProducts.getString("dtAddedDateTime"));
                                                }

                                                if (jsonOrderedProducts.has("dModifiedDate")) {
                                                    orderedCarCharge.setModifiedDateTime(jsonOrderedProducts.getString("dModifiedDate"));
                                                }

                                                if (jsonOrderedProducts.has("vCurrent")) {
                                                    orderedCarCharge.setCurrent(jsonOrderedProducts.getString("vCurrent"));
                                                }

                                                if (jsonOrderedProducts.has("vAmperage")) {
                                                    orderedCarCharge.setAmperage(jsonOrderedProducts.getString("vAmperage"));
                                                }

                                                orderHistory.setOrderCarCharging(orderedCarCharge);
                                            }
                                        }
                                    }
                                }

                                // Each order is inserted as soon as it is complete and before it
                                // joins the returned list, so orders stored before a later
                                // exception stay in the database while the caller gets only the
                                // list gathered so far. The helper is fetched from the Coffee
                                // instance on every iteration.
                                coffee.getMySQLiteHelper(activity).insertOrder(orderHistory);
                                // The returned list keeps the response order, including element 0.
                                orderHistories.add(orderHistory);

                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            // Every failure, from the fetch through JSON errors to database inserts, ends here.
            // The stack trace is printed and nothing is rethrown, so callers see only a shorter or
            // empty list.
            e.printStackTrace();
        }
        // Never null: the list is created before the try, so an empty or partial list is returned
        // rather than null.
        return orderHistories;
    }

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

	/*
	 * Turns the responses fetched by WSUtils.get into app values: a filled OrderHistory with one
	 * nested OrderedProduct for a saved automate payment, a "1" or "" flag for its confirmation, and
	 * the raw body for a beacon scan track. Each method fetches and parses in a single synchronous
	 * call. Each catches every exception, prints the stack trace and returns whatever it had built so
	 * far, so callers never see an exception. The parsing methods expect a JSON array whose first
	 * object carries "success", "message" and the payload. The methods share no state and need no call
	 * order.
	 */


	/**
	 * Save Automate Payment Parsing
	 * 
	 * @param url
	 * 
	 */

	public static OrderHistory saveAutomateParsing(String url) {
		// Created before the try so that a failed fetch or parse still returns an object; with an
		// empty body or an empty array none of its setters are called.
		OrderHistory orderHistory = new OrderHistory();

		try {
			String result = WSUtils.get(url);
			if (!TextUtils.isEmpty(result)) {

				// The JSONArray constructor throws when the body is not a top-level array, for
				// example a bare object, and control goes straight to the catch.
				JSONArray jsonArrayresult = new JSONArray(result);
				if (jsonArrayresult != null && jsonArrayresult.length() > 0) {
					// getInt also accepts a numeric string such as "1"; only a value of 1 reads
					// the order record, otherwise control skips to the success and message lines
					// below.
					if (jsonArrayresult.getJSONObject(0).getInt("success") == 1) {

						JSONObject jsonOrderHistory = null;

						// Only the first element of "order_history" is read; an empty or missing
						// array throws here, which also skips the success and message lines below.
						jsonOrderHistory = jsonArrayresult.getJSONObject(0)
								.getJSONArray("order_history").getJSONObject(0);
						if (jsonOrderHistory != null) {

							// Each field is copied only when its key is present, so a missing key
							// leaves that setter uncalled; getString turns numbers into text, so
							// 12.5 becomes "12.5".
							if (jsonOrderHistory.has("iOrderId")) {

								orderHistory.setOrderId(jsonOrderHistory
										.getString("iOrderId"));
							}

							if (jsonOrderHistory.has("vSubscriptionId")) {

								orderHistory
										.setSubscriptionId(jsonOrderHistory
												.getString("vSubscriptionId"));
							}

							if (jsonOrderHistory.has("iUserId")) {

								orderHistory.setUserId(jsonOrderHistory
										.getString("iUserId"));
							}

							if (jsonOrderHistory.has("iLocationIds")) {

								orderHistory.setLocationId(jsonOrderHistory
										.getString("iLocationIds"));
							}

							if (jsonOrderHistory.has("vLocation")) {

								orderHistory.setLocation(jsonOrderHistory
										.getString("vLocation"));
							}

							if (jsonOrderHistory.has("vOrderCode")) {

								orderHistory.setOrderCode(jsonOrderHistory
										.getString("vOrderCode"));
							}

							if (jsonOrderHistory.has("dOrderedDate")) {

								orderHistory.setOrderDate(jsonOrderHistory
										.getString("dOrderedDate"));
							}

							if (jsonOrderHistory.has("fTotalAmount")) {

								orderHistory.setTotalAmount(jsonOrderHistory
										.getString("fTotalAmount"));
							}

							if (jsonOrderHistory.has("fTotalVat")) {

								orderHistory.setTotalVat(jsonOrderHistory
										.getString("fTotalVat"));
							}

							if (jsonOrderHistory.has("vComment")) {

								orderHistory.setComment(jsonOrderHistory
										.getString("vComment"));
							}

							if (jsonOrderHistory.has("iCustomerMeetingFlag")) {

								orderHistory.setCustomerMeetingFalg(jsonOrderHistory
										.getString("iCustomerMeetingFlag"));
							}

							if (jsonOrderHistory.has("vPaymentMethod")) {

								orderHistory.setPaymentMethod(jsonOrderHistory
										.getString("vPaymentMethod"));
							}

							if (jsonOrderHistory.has("vTransactionID")) {

								orderHistory.setTransactionId(jsonOrderHistory
										.getString("vTransactionID"));
							}

							if (jsonOrderHistory.has("iAreaId")) {
								orderHistory.setAreaId(jsonOrderHistory
										.getString("iAreaId"));
							}

							if (jsonOrderHistory.has("vArea")) {

								orderHistory.setArea(jsonOrderHistory
										.getString("vArea"));
							}

							if (jsonOrderHistory.has("eType")) {

								orderHistory.setType(jsonOrderHistory.getString("eType"));
							}

							if (jsonOrderHistory.has("vGatewayOrderCode")) {

								orderHistory.setGatewayOrderCode(jsonOrderHistory
										.getString("vGatewayOrderCode"));
							}

							if (jsonOrderHistory.has("vFee")) {

								orderHistory.setFee(jsonOrderHistory
										.getString("vFee"));
							}

							if (jsonOrderHistory.has("time_ago")) {

								orderHistory.setTimeAgo(jsonOrderHistory
										.getString("time_ago"));
							}

							// Presence is tested on the order record, but the value is read from
							// the top-level response object; if the top level lacks the key,
							// getString throws and the product, success and message steps that
							// follow never run.
							if (jsonOrderHistory.has("sync_time")) {

								orderHistory.setSyncTime(jsonArrayresult
										.getJSONObject(0)
										.getString("sync_time"));
							}

							// Only the first entry of "order_automater" is turned into an
							// OrderedProduct, and it is attached to the order only after all of
							// its fields have been copied.
							if (jsonOrderHistory.has("order_automater")) {

								OrderedProduct orderedProduct = new OrderedProduct();

								JSONObject jsonOrderedProducts = null;

								jsonOrderedProducts = jsonOrderHistory
										.getJSONArray("order_automater")
										.getJSONObject(0);

								if (jsonOrderedProducts != null) {

									if (jsonOrderedProducts
											.has("iOrderProductId")) {

										orderedProduct
												.setOrderProductId(jsonOrderedProducts
														.getString("iOrderProductId"));
									}

									if (jsonOrderedProducts.has("iOrderId")) {

										orderedProduct
												.setOrderId(jsonOrderedProducts
														.getString("iOrderId"));
									}

									if (jsonOrderedProducts
											.has("iLocationIds")) {

										orderedProduct
												.setLocationId(jsonOrderedProducts
														.getString("iLocationIds"));
									}

									if (jsonOrderedProducts
											.has("vSelectedOptions")) {

										orderedProduct
												.setSelectedOptions(jsonOrderedProducts
														.getString("vSelectedOptions"));
									}

									if (jsonOrderedProducts.has("iQuantity")) {

										orderedProduct
												.setQuantity(jsonOrderedProducts
														.getString("iQuantity"));
									}

									if (jsonOrderedProducts
											.has("eOrderStatus")) {

										orderedProduct
												.setOrderStatus(jsonOrderedProducts
														.getString("eOrderStatus"));
									}

									if (jsonOrderedProducts.has("iProductId")) {

										orderedProduct
												.setProductId(jsonOrderedProducts
														.getString("iProductId"));
									}

									if (jsonOrderedProducts.has("iUserId")) {

										orderedProduct
												.setUserId(jsonOrderedProducts
														.getString("iUserId"));
									}

									if (jsonOrderedProducts
											.has("dDeliveryTime")) {

										orderedProduct
												.setDeliveryTime(jsonOrderedProducts
														.getString("dDeliveryTime"));
									}

									if (jsonOrderedProducts
											.has("fOrderPrice")) {

										orderedProduct
												.setOrderPrice(jsonOrderedProducts
														.getString("fOrderPrice"));
									}

									if (jsonOrderedProducts.has("fTotal")) {

										orderedProduct
												.setTotal(jsonOrderedProducts
														.getString("fTotal"));
									}

									if (jsonOrderedProducts
											.has("vProductName")) {

										orderedProduct
												.setName(jsonOrderedProducts
														.getString("vProductName"));
									}

									if (jsonOrderedProducts
											.has("vSelectedOptionsNames")) {

										orderedProduct
												.setSelectedOptionsNames(jsonOrderedProducts
														.getString("vSelectedOptionsNames"));
									}

									if (jsonOrderedProducts
											.has("vSelectedOptionsPrice")) {

										orderedProduct
												.setSelectedOptionsPrices(jsonOrderedProducts
														.getString("vSelectedOptionsPrice"));
									}

									if (jsonOrderedProducts
											.has("vDescription")) {

										// Only the description is trimmed of leading and trailing
										// whitespace; every other field is stored exactly as
										// received.
										orderedProduct
												.setDescriptipon(jsonOrderedProducts
														.getString(
																"vDescription")
														.trim());
									}
									if (jsonOrderedProducts.has("vTag")) {

										orderedProduct.setTag(jsonOrderedProducts
												.getString("vTag"));
									}

									if (jsonOrderedProducts
											.has("vProductBranding")) {

										orderedProduct
												.setProductBranding(jsonOrderedProducts
														.getString("vProductBranding"));
									}

									if (jsonOrderedProducts
											.has("vProductLabeling")) {

										orderedProduct
												.setProductLabelling(jsonOrderedProducts
														.getString("vProductLabeling"));
									}

									if (jsonOrderedProducts
											.has("vCategoryName")) {

										orderedProduct
												.setCategoryName(jsonOrderedProducts
														.getString("vCategoryName"));
									}

									if (jsonOrderedProducts
											.has("iCategoryId")) {

										orderedProduct
												.setCategoryId(jsonOrderedProducts
														.getString("iCategoryId"));
									}

									// "delivery_time" goes to its own setter, separate from
									// "dDeliveryTime", so both values are kept on the product.
									if (jsonOrderedProducts
											.has("delivery_time")) {

										orderedProduct
												.setDeliveryTime2(jsonOrderedProducts
														.getString("delivery_time"));
									}

									if (jsonOrderedProducts
											.has("eIsFixedDeliveryTime")) {

										orderedProduct
												.setIsFixedDeliveryDate(jsonOrderedProducts
														.getString("eIsFixedDeliveryTime"));
									}

									orderHistory
											.setOrderAutomate(orderedProduct);
								}

							}

						}

					}
					// Runs for any non-empty array whatever the success value, as long as nothing
					// above threw; success is stored as text, so 1 becomes "1", and a missing
					// "message" throws after success has already been set.
					orderHistory.setSuccess(jsonArrayresult.getJSONObject(0)
							.getString("success"));
					orderHistory.setMessage(jsonArrayresult.getJSONObject(0)
							.getString("message"));
				}

			}

		} catch (Exception e) {
			// Network and JSON errors end here, so the caller receives an OrderHistory with only
			// the fields set before the failure.
			e.printStackTrace();
		}
		return orderHistory;
	}

	/**
	 * Save Automate Payment Confirm Parsing
	 * 
	 * @param url
	 * 
	 */

	public static String saveAutomateConfirmParsing(String url) {
		// Stays empty for every failure path: an empty body, an empty array, a success value other
		// than 1, or any exception.
		String success = "";

		try {
			String result = WSUtils.get(url);

			if (!TextUtils.isEmpty(result)) {

				JSONArray jsonArrayresult = new JSONArray(result);
				if (jsonArrayresult != null && jsonArrayresult.length() > 0) {

					// A success value that is missing or non-numeric makes getInt throw, which is
					// caught below and leaves the result empty.
					if (jsonArrayresult.getJSONObject(0).getInt("success") == 1) {

						success = "1";

					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Get Beacon Scan Track Parsing
	 * 
	 * @param url
	 * 
	 */

	public static String getBeaconScanTrackParsing(final String url) {
		// Stays null only when WSUtils.get throws; otherwise the body is returned unparsed, and it
		// may be empty.
		String result = null;

		try {
			result = WSUtils.get(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
