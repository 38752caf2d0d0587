/*
 * Serializable holder for one subscription and the user's standing on it, set and read field by
 * field with no checks or conversions. All sixteen fields are Strings, including price, month,
 * banDays and the start, end and modified dates, so any parsing or date handling happens in
 * callers. Each field has its own getter and setter, and no accessor touches another field.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class Subscription implements Serializable {

    private String banDays;
    private String content;
    private String endDate;
    private String id;
    private String location;
    /**
     * Stored apart from location; nothing links the two, so setting one leaves the other
     * unchanged.
     */
    private String locationId;
    private String month;
    private String name;
    private String orderCode;
    /**
     * Kept as text, so a value like "49.50" stays as sent; CommonUtil.getAmountForPercentage is
     * one helper that parses such strings and returns "" when they are not numbers.
     */
    private String price;
    private String startDate;
    private String status;
    private String subscription;
    private String subscriptionsModifiedDate;
    private String userSubscribedStatus;
    /**
     * A separate field next to userSubscribedStatus, with its own accessors, so setting one never
     * changes the other.
     */
    private String userSubscribedStatus1;

    public String getBanDays() {
        return banDays;
    }

    public void setBanDays(String banDays) {
        this.banDays = banDays;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getSubscriptionsModifiedDate() {
        return subscriptionsModifiedDate;
    }

    public void setSubscriptionsModifiedDate(String subscriptionsModifiedDate) {
        this.subscriptionsModifiedDate = subscriptionsModifiedDate;
    }

    public String getUserSubscribedStatus() {
        return userSubscribedStatus;
    }

    public void setUserSubscribedStatus(String userSubscribedStatus) {
        this.userSubscribedStatus = userSubscribedStatus;
    }

    public String getUserSubscribedStatus1() {
        return userSubscribedStatus1;
    }

    public void setUserSubscribedStatus1(String userSubscribedStatus1) {
        this.userSubscribedStatus1 = userSubscribedStatus1;
    }
}
