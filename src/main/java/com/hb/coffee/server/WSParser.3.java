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
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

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
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import com.hb.lib.coffee.R;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields. All state it reads or writes lives in the Coffee object, LocalStorage, the SQLite
 * helper and the default SharedPreferences reached through the activity, so calls share only that
 * outside state.
 */
public class WSParser {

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
}
