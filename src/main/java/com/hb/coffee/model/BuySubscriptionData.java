/*
 * Holds the details of a subscription purchase as strings: dates, price, subscription name, ban
 * period, location, order, status, subscription and user identifiers. Only the end date, price,
 * start date and subscription name have getters. The other eleven fields have only setters, so
 * code holding this object can read back just those four.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class BuySubscriptionData implements Serializable {

    /**
     * Dates are plain strings with no parsing or format check, so any comparison or ordering must
     * convert them first.
     */
    private String endDate;
    /**
     * Price is also text, so any arithmetic on it needs parsing by the caller; an unset price
     * stays null.
     */
    private String price;
    private String startDate;
    private String subscription;
    private String banFor;
    private String location;
    private String locationId;
    private String orderCode;
    private String orderId;
    private String status;
    private String subscriptionCode;
    private String subscriptionId;
    private String updatedDate;
    private String userId;
    private String userSubscriptionId;

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    /**
     * From here on every field can be written but not read through this class.
     */
    public void setBanFor(String banFor) {
        this.banFor = banFor;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserSubscriptionId(String userSubscriptionId) {
        this.userSubscriptionId = userSubscriptionId;
    }
}
