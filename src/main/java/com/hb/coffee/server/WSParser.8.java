/*
 * Downloads a JSON array of products from the given URL and turns each element into a Product,
 * filling in its pickup times, shift data and options. Along the way it replaces each product's
 * stored options in the application's SQLite helper, then stores the products and saves the
 * response's sync_time in the default SharedPreferences. The first array element does two jobs: it
 * carries the response header fields (message, success, location_area_status, sync_time,
 * shift_time) and it is also parsed as the first product. The Activity passed in supplies the
 * context for both the database helper and the preferences.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.ProductOptionDB;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class WSParser {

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
}
