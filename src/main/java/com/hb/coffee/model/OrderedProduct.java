package com.hb.coffee.model;

import java.io.Serializable;

public class OrderedProduct implements Serializable {

    private String categoryId;
    private String categoryName;
    private String deliveryTime;
    private String deliveryTime2;
    private String descriptipon;
    private String dtShiftCloseTime;
    private String dtShiftOpeningTime;
    private String endDate;
    private String freezedProductsPerDay;
    private String locationId;
    private String maxProductsPerDay;
    private String name;
    private String orderId;
    private String orderPrice;
    private String orderProductId;
    private String orderStatus;
    private String productBranding;
    private String productId;
    private String productLabelling;
    private String quantity;
    private String selectedOptions;
    private String selectedOptionsNames;
    private String selectedOptionsPrices;
    private String startDate;
    private String tag;
    private String total;
    private String userId;
    private String userPrice;
    private String vatAmount;
    private String vatPercentage;
    private String isFixedDeliveryDate;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryTime2() {
        return deliveryTime2;
    }

    public void setDeliveryTime2(String deliveryTime2) {
        this.deliveryTime2 = deliveryTime2;
    }

    public String getDescriptipon() {
        return descriptipon;
    }

    public void setDescriptipon(String descriptipon) {
        this.descriptipon = descriptipon;
    }

    public String getDtShiftCloseTime() {
        return dtShiftCloseTime;
    }

    public void setDtShiftCloseTime(String dtShiftCloseTime) {
        this.dtShiftCloseTime = dtShiftCloseTime;
    }

    public String getDtShiftOpeningTime() {
        return dtShiftOpeningTime;
    }

    public void setDtShiftOpeningTime(String dtShiftOpeningTime) {
        this.dtShiftOpeningTime = dtShiftOpeningTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getFreezedProductsPerDay() {
        return freezedProductsPerDay;
    }

    public void setFreezedProductsPerDay(String freezedProductsPerDay) {
        this.freezedProductsPerDay = freezedProductsPerDay;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getMaxProductsPerDay() {
        return maxProductsPerDay;
    }

    public void setMaxProductsPerDay(String maxProductsPerDay) {
        this.maxProductsPerDay = maxProductsPerDay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderProductId() {
        return orderProductId;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getProductBranding() {
        return productBranding;
    }

    public void setProductBranding(String productBranding) {
        this.productBranding = productBranding;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductLabelling() {
        return productLabelling;
    }

    public void setProductLabelling(String productLabelling) {
        this.productLabelling = productLabelling;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(String selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public String getSelectedOptionsNames() {
        return selectedOptionsNames;
    }

    /** The option names with their commas taken out, for one field of a comma-separated line. */
    public String getSelectedOptionsWithoutCommaText() {
        return selectedOptionsNames == null ? "" : selectedOptionsNames.replace(",", " ");
    }

    public void setSelectedOptionsNames(String selectedOptionsNames) {
        this.selectedOptionsNames = selectedOptionsNames;
    }

    public String getSelectedOptionsPrices() {
        return selectedOptionsPrices;
    }

    public void setSelectedOptionsPrices(String selectedOptionsPrices) {
        this.selectedOptionsPrices = selectedOptionsPrices;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPrice() {
        return userPrice;
    }

    public void setUserPrice(String userPrice) {
        this.userPrice = userPrice;
    }

    public String getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(String vatAmount) {
        this.vatAmount = vatAmount;
    }

    public String getVatPercentage() {
        return vatPercentage;
    }

    public void setVatPercentage(String vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    public void setIsFixedDeliveryDate(String isFixedDeliveryDate) {
        this.isFixedDeliveryDate = isFixedDeliveryDate;
    }
}
