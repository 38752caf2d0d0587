/*
 * Turns JSON text fetched through WSUtils.get into model objects and stores them on the shared
 * Coffee instance. The menu parser reads one response whose first element holds areas with their
 * pickup windows, documents and a packed subscription string, and it hands all three lists to
 * Coffee only after every one has parsed. The favorites parser treats every element of its
 * response as a product. It first clears stored favorites through Coffee's SQLite helper, then
 * records each product as a favorite there and returns the built list. Both parsers set Coffee's
 * message from the first element before they check its success flag.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.text.TextUtils;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.CategoryShiftType;
import com.hb.coffee.model.Document;
import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.ProductOption;
import com.hb.coffee.model.Subscription;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so any state lives in the Coffee object passed in.
 */
public class WSParser {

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

}
