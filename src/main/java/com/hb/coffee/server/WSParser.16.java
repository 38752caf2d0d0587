/*
 * Turns the responses fetched by WSUtils.get into app values: a filled OrderHistory with one
 * nested OrderedProduct for a saved automate payment, a "1" or "" flag for its confirmation, and
 * the raw body for a beacon scan track. Each method fetches and parses in a single synchronous
 * call. Each catches every exception, prints the stack trace and returns whatever it had built so
 * far, so callers never see an exception. The parsing methods expect a JSON array whose first
 * object carries "success", "message" and the payload. The methods share no state and need no call
 * order.
 */
package com.hb.coffee.server;

import android.text.TextUtils;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.serverutils.WSUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WSParser {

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
