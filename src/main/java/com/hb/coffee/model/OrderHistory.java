package com.hb.coffee.model;

import java.util.List;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderHistory implements Serializable {

    private String area;
    private String areaId;
    private String comment;
    private String costCenter;
    private String currentTime;
    private String customerMeetingFalg;
    private String endTime;
    private String fee;
    private String gatewayOrderCode;
    private String location;
    private String locationId;
    private String noOfAttendie;
    private OrderAutomater orderAutomater;
    private OrderCarCharging orderCarCharging;
    private String orderCode;
    private String orderDate;
    private String orderDate2;
    private String orderId;
    private String orderModifiedDate;
    private OrderSubscription orderSubscription;
    private List<OrderedProduct> orderedProducts;
    private String paymentMethod;
    private String roomName;
    private String seatingType;
    private String startTime;
    private String subscriptionId;
    private String success;
    private String timeAgo;
    private String totalAmount;
    private String totalVat;
    private String transactionId;
    private String type;
    private String userId;
    private String message;
    private OrderedProduct orderAutomate;
    private String syncTime;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getCustomerMeetingFalg() {
        return customerMeetingFalg;
    }

    public void setCustomerMeetingFalg(String customerMeetingFalg) {
        this.customerMeetingFalg = customerMeetingFalg;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getGatewayOrderCode() {
        return gatewayOrderCode;
    }

    public void setGatewayOrderCode(String gatewayOrderCode) {
        this.gatewayOrderCode = gatewayOrderCode;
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

    public String getNoOfAttendie() {
        return noOfAttendie;
    }

    public void setNoOfAttendie(String noOfAttendie) {
        this.noOfAttendie = noOfAttendie;
    }

    public OrderAutomater getOrderAutomater() {
        return orderAutomater;
    }

    public void setOrderAutomater(OrderAutomater orderAutomater) {
        this.orderAutomater = orderAutomater;
    }

    public OrderCarCharging getOrderCarCharging() {
        return orderCarCharging;
    }

    public void setOrderCarCharging(OrderCarCharging orderCarCharging) {
        this.orderCarCharging = orderCarCharging;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderDate2() {
        return orderDate2;
    }

    public void setOrderDate2(String orderDate2) {
        this.orderDate2 = orderDate2;
    }

    /**
     * The order date as a Date, for sorting; orderDate reads "<time>|dd-MM-yy" and its date part
     * is parsed. An unreadable date sorts as the oldest.
     */
    public Date getOrderDateObject() {
        try {
            String[] parts = orderDate.split("\\|");
            return new SimpleDateFormat("dd-MM-yy").parse(parts[parts.length - 1].trim());
        } catch (Exception e) {
            return new Date(0);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderModifiedDate() {
        return orderModifiedDate;
    }

    public void setOrderModifiedDate(String orderModifiedDate) {
        this.orderModifiedDate = orderModifiedDate;
    }

    public OrderSubscription getOrderSubscription() {
        return orderSubscription;
    }

    public void setOrderSubscription(OrderSubscription orderSubscription) {
        this.orderSubscription = orderSubscription;
    }

    public List<OrderedProduct> getOrderedProducts() {
        return orderedProducts;
    }

    public void setOrderedProducts(List<OrderedProduct> orderedProducts) {
        this.orderedProducts = orderedProducts;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getSeatingType() {
        return seatingType;
    }

    public void setSeatingType(String seatingType) {
        this.seatingType = seatingType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalVat() {
        return totalVat;
    }

    public void setTotalVat(String totalVat) {
        this.totalVat = totalVat;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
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

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOrderAutomate(OrderedProduct orderAutomate) {
        this.orderAutomate = orderAutomate;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
