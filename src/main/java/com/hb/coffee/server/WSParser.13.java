/*
 * Sends order requests to a web service through WSUtils and turns its JSON replies into an
 * OrderHistory or a yes/no result. Every method expects the reply body to be a JSON array and
 * reads only its first object, whose integer success field must equal 1 for the call to count as
 * successful. placeOrderParsing posts form pairs and, on success, copies the order's fields and
 * its nested product list into a new OrderHistory. The confirm and pickup methods issue a GET and
 * reduce the reply to a boolean. The methods share no state and catch every exception, so callers
 * see a failure only as a partly filled result or false.
 */
package com.hb.coffee.server;

import android.text.TextUtils;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that call the web service and parse its JSON replies.
 */
public class WSParser {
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



}
