/*
 * Serializable holder for one push notification, filled and read through plain accessors with no
 * logic or checks of its own. Every field is a String except products, a list of
 * PushNotificationProduct entries; those entries are Serializable too, so the whole notification
 * serializes as long as the list implementation does.
 */
package com.hb.coffee.model;

import java.util.List;
import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and copies serialized earlier then fail to deserialize.
 */
public class PushNotification implements Serializable {

    private String data;
    private String dateTime;
    private String details;
    private String id;
    private String locationId;
    private String message;
    private String orderCode;
    private List<PushNotificationProduct> products;
    /**
     * Kept as text like the other fields, so any check on it is a string comparison; nothing here
     * converts it.
     */
    private String read;
    private String timeAgo;
    private String type;
    private String userId;
    private String orderProductId;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public List<PushNotificationProduct> getProducts() {
        return products;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getProducts;
     * null is stored and returned as is.
     */
    public void setProducts(List<PushNotificationProduct> products) {
        this.products = products;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }
}
