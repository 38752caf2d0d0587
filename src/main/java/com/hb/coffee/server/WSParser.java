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
}
