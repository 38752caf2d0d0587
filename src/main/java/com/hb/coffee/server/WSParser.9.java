/*
 * Downloads a JSON array of products from a URL and turns each element into a Product with its
 * pick-up times and options. For each product it clears that product's stored options in the
 * SQLite helper from the Coffee object and inserts the freshly parsed ones. After the loop it
 * inserts all products in one batch and saves the server's sync time in the default
 * SharedPreferences. Element 0 carries the response header (message, success, location area
 * status, sync time) and is also parsed as a product. The returned string is the location area
 * status, or empty when the call fails or returns nothing.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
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

/**
 * Holds only static parsing methods, so callers use it without creating an instance.
 */
public class WSParser {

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

}
