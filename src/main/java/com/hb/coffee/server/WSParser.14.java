/*
 * Turns an order-history response into OrderHistory models and saves them. The single static
 * method takes the response text from WSUtils.get and requires it to be a JSON array whose first
 * element carries success and sync_time. It stores that sync time in the default
 * SharedPreferences, then maps every array element into an OrderHistory holding at most one kind
 * of nested detail: products, subscription, automater or car charging. Each order is passed to the
 * SQLite helper obtained from the Coffee instance before it is added to the returned list. Any
 * exception stops the parse and is printed, and the orders gathered so far are returned.
 */
package com.hb.coffee.server;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import com.hb.coffee.model.OrderAutomater;
import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderSubscription;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.serverutils.WSUtils;
import com.hb.lib.coffee.Coffee;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so each call depends only on its arguments and on the preferences and database
 * reached through the Activity and the Coffee instance.
 */
public class WSParser {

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


}
