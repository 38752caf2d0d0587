package com.hb.coffee.db.bulk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.hb.coffee.model.OrderAutomater;
import com.hb.coffee.model.OrderCarCharging;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.model.OrderSubscription;
import com.hb.coffee.model.OrderedProduct;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.model.Subscription;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only queries over the local tables; every model id is filled from the row's server_id
 * column, and every field is read as a string whatever its column type.
 */
public class MyBulkSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Returns the subscriptions stored for one location, sorted by userSubscribedStatus1. Any
     * exception while reading rows is printed and whatever was gathered so far is returned, so the
     * caller gets a partial or empty list rather than an exception.
     */
    public List<Subscription> fetchSubscriptions(String locationId) {
        List<Subscription> subscriptions = new ArrayList<Subscription>();
        try {
            // userSubscribedStatus1 is read back as a string, so the sort is SQLite's ordering of
            // the stored values, not a numeric one unless the column holds integers.
            String selectQuery = "SELECT  * FROM subscriptions WHERE locationId = ?  ORDER BY userSubscribedStatus1";
            SQLiteDatabase database = this.getReadableDatabase();
            // String.valueOf on a null String gives the text "null", so a null locationId matches
            // rows whose locationId is the literal word "null", never rows where it is SQL NULL.
            Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(locationId)});
            if (c.moveToFirst()) {
                do {
                    Subscription object = new Subscription();
                    object.setId(c.getString(c.getColumnIndex("server_id")));
                    object.setName(c.getString(c.getColumnIndex("name")));
                    object.setPrice(c.getString(c.getColumnIndex("price")));
                    object.setContent(c.getString(c.getColumnIndex("content")));
                    object.setBanDays(c.getString(c.getColumnIndex("banDays")));
                    object.setMonth(c.getString(c.getColumnIndex("month")));
                    object.setMonth(c.getString(c.getColumnIndex("modifiedDate")));
                    object.setLocationId(c.getString(c.getColumnIndex("locationId")));
                    object.setSubscription(c.getString(c.getColumnIndex("subscription")));
                    object.setLocation(c.getString(c.getColumnIndex("location")));
                    object.setUserSubscribedStatus(c.getString(c.getColumnIndex("userSubscribedStatus")));
                    object.setUserSubscribedStatus1(c.getString(c.getColumnIndex("userSubscribedStatus1")));
                    object.setStartDate(c.getString(c.getColumnIndex("startDate")));
                    object.setEndDate(c.getString(c.getColumnIndex("endDate")));
                    // Active subscriptions get the order code of the order that bought them
                    if (!object.getUserSubscribedStatus().equalsIgnoreCase("Ikke aktive")) {

                        // A failed lookup must not drop the subscription, so errors are caught per
                        // row and the row is still added below with an empty order code.
                        try {
                            OrderSubscription orderSubscription = fetchOrderSubscriptionBySubId(object.getId());
                            // With no user_subscription row for this id the order code is left as
                            // the model's default, not set to the empty string.
                            if (orderSubscription != null) {
                                // If the referenced order is missing, fetchOrderById returns null
                                // and the next line throws; the catch below then sets the order
                                // code to "".
                                OrderHistory orderHistory = fetchOrderById(orderSubscription.getOrderId());
                                object.setOrderCode(orderHistory.getOrderCode());

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            object.setOrderCode("");
                        }

                    }
                    // Inactive rows ("Ikke aktive", compared case-insensitively) reach here
                    // without any order code lookup.
                    subscriptions.add(object);

                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return subscriptions;
    }

    /**
     * Looks up an order by server id and attaches its type-specific details. Returns null when no
     * row matches; if several rows match, each replaces the previous one and the last row is
     * returned.
     */
    public OrderHistory fetchOrderById(String orderId) {
        OrderHistory object = null;

        String selectQuery = "SELECT  * FROM order_history WHERE "
                + "server_id = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        // As above, a null orderId is bound as the text "null".
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {
            do {
                object = new OrderHistory();
                object.setOrderId(c.getString(c.getColumnIndex("server_id")));
                object.setLocationId(c.getString(c.getColumnIndex("locationId")));
                object.setUserId(c.getString(c.getColumnIndex("userId")));
                object.setOrderDate(c.getString(c.getColumnIndex("orderDate")));
                object.setOrderDate2(c.getString(c.getColumnIndex("orderDate2")));
                object.setTotalAmount(c.getString(c.getColumnIndex("totalAmount")));
                object.setComment(c.getString(c.getColumnIndex("comment")));
                object.setCustomerMeetingFalg(c.getString(c.getColumnIndex("customerMeetingFalg")));
                object.setPaymentMethod(c.getString(c.getColumnIndex("paymentMethod")));
                object.setTransactionId(c.getString(c.getColumnIndex("transactionId")));
                object.setAreaId(c.getString(c.getColumnIndex("areaId")));
                object.setArea(c.getString(c.getColumnIndex("Area")));
                object.setLocation(c.getString(c.getColumnIndex("Location")));
                object.setOrderCode(c.getString(c.getColumnIndex("orderCode")));
                object.setType(c.getString(c.getColumnIndex("type")));
                object.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
                object.setGatewayOrderCode(c.getString(c.getColumnIndex("gatewayOrderCode")));
                object.setFee(c.getString(c.getColumnIndex("fee")));
                object.setTimeAgo(c.getString(c.getColumnIndex("timeAgo")));
                object.setCurrentTime(c.getString(c.getColumnIndex("currentTime")));
                object.setOrderModifiedDate(c.getString(c.getColumnIndex("orderModifiedDate")));
                object.setRoomName(c.getString(c.getColumnIndex("orderMeetingRoomName")));
                object.setStartTime(c.getString(c.getColumnIndex("orderMeetingStartTime")));
                object.setEndTime(c.getString(c.getColumnIndex("orderMeetingEndTime")));
                object.setNoOfAttendie(c.getString(c.getColumnIndex("orderMeetingAttendieNumber")));
                object.setSeatingType(c.getString(c.getColumnIndex("orderMeetingSeatingType")));
                object.setCostCenter(c.getString(c.getColumnIndex("costCenter")));
                // The type column picks which detail table is read; a null type throws here and
                // the exception reaches the caller.
                if (object.getType().equalsIgnoreCase("Product")) {
                    List<OrderedProduct> orderedProducts = fetchOrderedProduct(object.getOrderId());
                    object.setOrderedProducts(orderedProducts);
                } else if (object.getType().equalsIgnoreCase("Subscription")) {
                    OrderSubscription orderSubscription = fetchOrderSubscription(object.getOrderId());
                    object.setOrderSubscription(orderSubscription);
                } else if (object.getType().equalsIgnoreCase("Ladestander")) {

                    OrderCarCharging orderCarCharger = fetchOrderCarCharger(object.getOrderId());
                    object.setOrderCarCharging(orderCarCharger);
                } else {
                    OrderAutomater orderAutomater = fetchOrderAutomater(object.getOrderId());
                    object.setOrderAutomater(orderAutomater);
                }

            } while (c.moveToNext());
        }
        c.close();

        return object;
    }



    /**
     * Returns every stored payment method, in the row order SQLite yields since there is no ORDER
     * BY; empty list when the table is empty, never null.
     */
    public List<PaymentMethod> fetchPaymentMethods() {
        List<PaymentMethod> methods = new ArrayList<PaymentMethod>();
        String selectQuery = "SELECT  * FROM payment";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                PaymentMethod object = new PaymentMethod();
                object.setId(c.getString(c.getColumnIndex("server_id")));
                object.setTitle(c.getString(c.getColumnIndex("title")));
                object.setMerchantId(c.getString(c.getColumnIndex("merchantId")));
                // The secret key is copied into the model as stored, so callers holding these
                // objects hold that value too.
                object.setSecretKey(c.getString(c.getColumnIndex("secretKey")));
                methods.add(object);

            } while (c.moveToNext());
        }
        c.close();

        return methods;
    }

    /**
     * Loads all orders with their type-specific details. There is no ORDER BY, so list order is
     * whatever SQLite returns, not date order.
     */
    public List<OrderHistory> fetchOrderHistory() {
        List<OrderHistory> orderHistories = new ArrayList<OrderHistory>();

        String selectQuery = "SELECT  * FROM order_history";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                OrderHistory object = new OrderHistory();
                object.setOrderId(c.getString(c.getColumnIndex("server_id")));
                object.setLocationId(c.getString(c.getColumnIndex("locationId")));
                object.setUserId(c.getString(c.getColumnIndex("userId")));
                object.setOrderDate(c.getString(c.getColumnIndex("orderDate")));
                object.setOrderDate2(c.getString(c.getColumnIndex("orderDate2")));
                object.setTotalAmount(c.getString(c.getColumnIndex("totalAmount")));
                object.setComment(c.getString(c.getColumnIndex("comment")));
                object.setCustomerMeetingFalg(c.getString(c.getColumnIndex("customerMeetingFalg")));
                object.setPaymentMethod(c.getString(c.getColumnIndex("paymentMethod")));
                object.setTransactionId(c.getString(c.getColumnIndex("transactionId")));
                object.setAreaId(c.getString(c.getColumnIndex("areaId")));
                object.setArea(c.getString(c.getColumnIndex("Area")));
                object.setLocation(c.getString(c.getColumnIndex("Location")));
                object.setOrderCode(c.getString(c.getColumnIndex("orderCode")));
                object.setType(c.getString(c.getColumnIndex("type")));
                object.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
                object.setGatewayOrderCode(c.getString(c.getColumnIndex("gatewayOrderCode")));
                object.setFee(c.getString(c.getColumnIndex("fee")));
                object.setTimeAgo(c.getString(c.getColumnIndex("timeAgo")));
                object.setCurrentTime(c.getString(c.getColumnIndex("currentTime")));
                object.setOrderModifiedDate(c.getString(c.getColumnIndex("orderModifiedDate")));
                object.setRoomName(c.getString(c.getColumnIndex("orderMeetingRoomName")));
                object.setStartTime(c.getString(c.getColumnIndex("orderMeetingStartTime")));
                object.setEndTime(c.getString(c.getColumnIndex("orderMeetingEndTime")));
                object.setNoOfAttendie(c.getString(c.getColumnIndex("orderMeetingAttendieNumber")));
                object.setSeatingType(c.getString(c.getColumnIndex("orderMeetingSeatingType")));
                object.setCostCenter(c.getString(c.getColumnIndex("costCenter")));
                // Same type dispatch as fetchOrderById; a null type throws and aborts the whole
                // load because nothing here catches it.
                if (object.getType().equalsIgnoreCase("Product")) {
                    List<OrderedProduct> orderedProducts = fetchOrderedProduct(object.getOrderId());
                    object.setOrderedProducts(orderedProducts);
                } else if (object.getType().equalsIgnoreCase("Subscription")) {
                    OrderSubscription orderSubscription = fetchOrderSubscription(object.getOrderId());
                    object.setOrderSubscription(orderSubscription);
                } else if (object.getType().equalsIgnoreCase("Ladestander")) {
                    OrderCarCharging orderCarCharging = fetchOrderCarCharger(object.getOrderId());
                    object.setOrderCarCharging(orderCarCharging);
                } else {
                    OrderAutomater orderAutomater = fetchOrderAutomater(object.getOrderId());
                    object.setOrderAutomater(orderAutomater);
                }
                // Product orders without any ordered products are skipped
                if (object.getType().equalsIgnoreCase("Product")) {
                    // The ordered products are read from the table again here, so the check sees
                    // the current rows rather than the list attached above.
                    List<OrderedProduct> orderedProducts = fetchOrderedProduct(object.getOrderId());
                    // Example: a Product order with 0 rows in orderproducts is left out of the
                    // result, while one with 2 rows is kept; orders of other types are kept even
                    // when their detail lookup returned null.
                    if (orderedProducts.size() > 0) {
                        orderHistories.add(object);
                    }
                } else {
                    orderHistories.add(object);
                }
            } while (c.moveToNext());
        }
        c.close();
        return orderHistories;
    }

    /**
     * Returns all ordered products of one order; the list is empty, never null, when the order has
     * none, which the size check in fetchOrderHistory relies on.
     */
    public List<OrderedProduct> fetchOrderedProduct(String orderId) {
        List<OrderedProduct> orderedProducts = new ArrayList<OrderedProduct>();

        String selectQuery = "SELECT  * FROM orderproducts WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {
            do {
                OrderedProduct orderProduct = new OrderedProduct();
                orderProduct.setOrderProductId(c.getString(c.getColumnIndex("server_id")));
                orderProduct.setOrderId(c.getString(c.getColumnIndex("orderId")));
                orderProduct.setLocationId(c.getString(c.getColumnIndex("locationId")));
                // selectedOptions, selectedOptionsNames and selectedOptionsPrices are passed
                // through as stored strings; nothing here splits or checks them against each
                // other.
                orderProduct.setSelectedOptions(c.getString(c.getColumnIndex("selectedOptions")));
                orderProduct.setQuantity(c.getString(c.getColumnIndex("quantity")));
                orderProduct.setOrderStatus(c.getString(c.getColumnIndex("orderStatus")));
                orderProduct.setProductId(c.getString(c.getColumnIndex("productId")));
                orderProduct.setUserId(c.getString(c.getColumnIndex("userId")));
                orderProduct.setDeliveryTime(c.getString(c.getColumnIndex("deliveryTime")));
                orderProduct.setOrderPrice(c.getString(c.getColumnIndex("orderPrice")));
                orderProduct.setTotal(c.getString(c.getColumnIndex("total")));
                // vatOnProduct is stored into the VAT percentage field and vatValue into the VAT
                // amount field; the column names and setters differ, so keep this mapping when
                // renaming.
                orderProduct.setVatPercentage(c.getString(c.getColumnIndex("vatOnProduct")));
                orderProduct.setVatAmount(c.getString(c.getColumnIndex("vatValue")));
                orderProduct.setName(c.getString(c.getColumnIndex("name")));
                orderProduct.setSelectedOptionsNames(c.getString(c.getColumnIndex("selectedOptionsNames")));
                orderProduct.setSelectedOptionsPrices(c.getString(c.getColumnIndex("selectedOptionsPrices")));
                orderProduct.setDescriptipon(c.getString(c.getColumnIndex("descriptipon")));
                orderProduct.setTag(c.getString(c.getColumnIndex("tag")));
                orderProduct.setProductBranding(c.getString(c.getColumnIndex("productBranding")));
                orderProduct.setProductLabelling(c.getString(c.getColumnIndex("productLabelling")));
                orderProduct.setCategoryName(c.getString(c.getColumnIndex("categoryName")));
                orderProduct.setCategoryId(c.getString(c.getColumnIndex("categoryId")));
                orderProduct.setDeliveryTime2(c.getString(c.getColumnIndex("deliveryTime2")));
                orderProduct.setStartDate(c.getString(c.getColumnIndex("startDate")));
                orderProduct.setEndDate(c.getString(c.getColumnIndex("endDate")));
                // The pro-prefixed columns map onto setters without the prefix.
                orderProduct.setMaxProductsPerDay(c.getString(c.getColumnIndex("proMaxProductPerDay")));
                orderProduct.setFreezedProductsPerDay(c.getString(c.getColumnIndex("proFreezedProductsPerDay")));
                orderProduct.setUserPrice(c.getString(c.getColumnIndex("proUserPrice")));
                orderProduct.setDtShiftOpeningTime(c.getString(c.getColumnIndex("dtShiftOpeningTime")));
                orderProduct.setDtShiftCloseTime(c.getString(c.getColumnIndex("dtShiftCloseTime")));
                orderedProducts.add(orderProduct);


            } while (c.moveToNext());
        }
        c.close();
        return orderedProducts;

    }

    /**
     * Returns the automater details for an order, or null when there is none. Only the first
     * matching row is read; with several rows, which one is first is not fixed since there is no
     * ORDER BY.
     */
    public OrderAutomater fetchOrderAutomater(String orderId) {
        OrderAutomater orderAutomater = null;

        String selectQuery = "SELECT  * FROM automater WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {

            orderAutomater = new OrderAutomater();
            orderAutomater.setAutomaterId(c.getString(c.getColumnIndex("server_id")));
            orderAutomater.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderAutomater.setLocationId(c.getString(c.getColumnIndex("locationId")));
            orderAutomater.setUserId(c.getString(c.getColumnIndex("userId")));
            orderAutomater.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
            orderAutomater.setStatus(c.getString(c.getColumnIndex("status")));
            orderAutomater.setAddress(c.getString(c.getColumnIndex("address")));
            orderAutomater.setPaymentDate(c.getString(c.getColumnIndex("paymentDate")));
            orderAutomater.setPrice(c.getString(c.getColumnIndex("price")));
            orderAutomater.setTitle(c.getString(c.getColumnIndex("title")));

        }
        c.close();
        return orderAutomater;
    }

    /**
     * Returns the car-charging details for an order, or null when there is none; like the
     * automater lookup, only the first matching row is used.
     */
    public OrderCarCharging fetchOrderCarCharger(String orderId) {
        OrderCarCharging orderCarCharging = null;

        String selectQuery = "SELECT  * FROM carcharger WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {

            orderCarCharging = new OrderCarCharging();
            orderCarCharging.setCarCHargingId(c.getString(c.getColumnIndex("server_id")));
            orderCarCharging.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderCarCharging.setUserId(c.getString(c.getColumnIndex("userId")));
            // The column is named name here but fills the charger name; startTime, endTime and
            // duration likewise map onto the charging-prefixed setters.
            orderCarCharging.setChargerName(c.getString(c.getColumnIndex("name")));
            orderCarCharging.setChargingStartTime(c.getString(c.getColumnIndex("startTime")));
            orderCarCharging.setChargingEndTime(c.getString(c.getColumnIndex("endTime")));
            orderCarCharging.setChargingDuration(c.getString(c.getColumnIndex("duration")));
            orderCarCharging.setUsedKW(c.getString(c.getColumnIndex("usedKw")));
            orderCarCharging.setUnitPrice(c.getString(c.getColumnIndex("unitPrice")));
            orderCarCharging.setTotalPrice(c.getString(c.getColumnIndex("totalPrice")));
            orderCarCharging.setChargingHouse(c.getString(c.getColumnIndex("house")));
            orderCarCharging.setChargingStreet(c.getString(c.getColumnIndex("street")));
            orderCarCharging.setChargingPostCod(c.getString(c.getColumnIndex("postcod")));
            orderCarCharging.setLatitude(c.getString(c.getColumnIndex("latitude")));
            orderCarCharging.setLongitude(c.getString(c.getColumnIndex("longitude")));
            orderCarCharging.setChargingCity(c.getString(c.getColumnIndex("city")));
            orderCarCharging.setSocketCode(c.getString(c.getColumnIndex("socketCode")));
            orderCarCharging.setSocketNumber(c.getString(c.getColumnIndex("socketNumber")));
            orderCarCharging.setVoltage(c.getString(c.getColumnIndex("voltage")));
            orderCarCharging.setModel(c.getString(c.getColumnIndex("model")));
            orderCarCharging.setAddedDateTime(c.getString(c.getColumnIndex("addedDateTime")));
            // This table's modifiedDate column feeds the modified date-time field.
            orderCarCharging.setModifiedDateTime(c.getString(c.getColumnIndex("modifiedDate")));
            orderCarCharging.setCurrent(c.getString(c.getColumnIndex("current")));
            orderCarCharging.setAmperage(c.getString(c.getColumnIndex("amperage")));

        }
        c.close();
        return orderCarCharging;
    }

    /**
     * Returns the user subscription bought by an order, or null when the order has none; only the
     * first matching row is read.
     */
    public OrderSubscription fetchOrderSubscription(String orderId) {
        OrderSubscription orderSubscription = null;

        String selectQuery = "SELECT  * FROM user_subscription WHERE "
                + "orderId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(orderId)});
        if (c.moveToFirst()) {

            orderSubscription = new OrderSubscription();
            orderSubscription.setUserSubscriptionId(c.getString(c.getColumnIndex("server_id")));
            orderSubscription.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderSubscription.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
            orderSubscription.setUserId(c.getString(c.getColumnIndex("userId")));
            orderSubscription.setStartDate(c.getString(c.getColumnIndex("startDate")));
            orderSubscription.setEndDate(c.getString(c.getColumnIndex("endDate")));
            orderSubscription.setTerminateDate(c.getString(c.getColumnIndex("terminateDate")));
            orderSubscription.setBanFor(c.getString(c.getColumnIndex("banFor")));
            orderSubscription.setLocationId(c.getString(c.getColumnIndex("locationId")));
            orderSubscription.setLocation(c.getString(c.getColumnIndex("location")));
            orderSubscription.setSubscription(c.getString(c.getColumnIndex("subscription")));
            orderSubscription.setPrice(c.getString(c.getColumnIndex("price")));
            orderSubscription.setStatus(c.getString(c.getColumnIndex("status")));

        }
        c.close();
        return orderSubscription;
    }

    /**
     * Looks a user subscription up by subscription id instead of order id. Several users or orders
     * can share a subscription id, and only the first row SQLite returns is used, so which order
     * it points to is not fixed when more than one exists.
     */
    public OrderSubscription fetchOrderSubscriptionBySubId(String subscriptionId) {
        OrderSubscription orderSubscription = null;

        String selectQuery = "SELECT  * FROM user_subscription WHERE "
                + "subscriptionId = ?";
        SQLiteDatabase database = this.getReadableDatabase();
        // A null subscriptionId is bound as the text "null", as in the other lookups.
        Cursor c = database.rawQuery(selectQuery, new String[]{String.valueOf(subscriptionId)});
        if (c.moveToFirst()) {

            orderSubscription = new OrderSubscription();
            orderSubscription.setUserSubscriptionId(c.getString(c.getColumnIndex("server_id")));
            orderSubscription.setOrderId(c.getString(c.getColumnIndex("orderId")));
            orderSubscription.setSubscriptionId(c.getString(c.getColumnIndex("subscriptionId")));
            orderSubscription.setUserId(c.getString(c.getColumnIndex("userId")));
            orderSubscription.setStartDate(c.getString(c.getColumnIndex("startDate")));
            orderSubscription.setEndDate(c.getString(c.getColumnIndex("endDate")));
            orderSubscription.setTerminateDate(c.getString(c.getColumnIndex("terminateDate")));
            orderSubscription.setBanFor(c.getString(c.getColumnIndex("banFor")));
            orderSubscription.setLocationId(c.getString(c.getColumnIndex("locationId")));
            orderSubscription.setLocation(c.getString(c.getColumnIndex("location")));
            orderSubscription.setSubscription(c.getString(c.getColumnIndex("subscription")));
            orderSubscription.setPrice(c.getString(c.getColumnIndex("price")));
            orderSubscription.setStatus(c.getString(c.getColumnIndex("status")));

        }
        c.close();
        return orderSubscription;
    }

}
