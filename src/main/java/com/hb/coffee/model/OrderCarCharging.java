package com.hb.coffee.model;

import java.io.Serializable;

public class OrderCarCharging implements Serializable {

    private String addedDateTime;
    private String amperage;
    private String carCHargingId;
    private String chargerName;
    private String chargingCity;
    private String chargingDuration;
    private String chargingEndTime;
    private String chargingHouse;
    private String chargingPostCod;
    private String chargingStartTime;
    private String chargingStreet;
    private String current;
    private String latitude;
    private String longitude;
    private String model;
    private String modifiedDateTime;
    private String orderId;
    private String socketCode;
    private String socketNumber;
    private String totalPrice;
    private String unitPrice;
    private String usedKW;
    private String userId;
    private String voltage;

    public String getAddedDateTime() {
        return addedDateTime;
    }

    public void setAddedDateTime(String addedDateTime) {
        this.addedDateTime = addedDateTime;
    }

    public String getAmperage() {
        return amperage;
    }

    public void setAmperage(String amperage) {
        this.amperage = amperage;
    }

    public String getCarCHargingId() {
        return carCHargingId;
    }

    public void setCarCHargingId(String carCHargingId) {
        this.carCHargingId = carCHargingId;
    }

    public String getChargerName() {
        return chargerName;
    }

    public void setChargerName(String chargerName) {
        this.chargerName = chargerName;
    }

    public String getChargingCity() {
        return chargingCity;
    }

    public void setChargingCity(String chargingCity) {
        this.chargingCity = chargingCity;
    }

    public String getChargingDuration() {
        return chargingDuration;
    }

    public void setChargingDuration(String chargingDuration) {
        this.chargingDuration = chargingDuration;
    }

    public String getChargingEndTime() {
        return chargingEndTime;
    }

    public void setChargingEndTime(String chargingEndTime) {
        this.chargingEndTime = chargingEndTime;
    }

    public String getChargingHouse() {
        return chargingHouse;
    }

    public void setChargingHouse(String chargingHouse) {
        this.chargingHouse = chargingHouse;
    }

    public String getChargingPostCod() {
        return chargingPostCod;
    }

    public void setChargingPostCod(String chargingPostCod) {
        this.chargingPostCod = chargingPostCod;
    }

    public String getChargingStartTime() {
        return chargingStartTime;
    }

    public void setChargingStartTime(String chargingStartTime) {
        this.chargingStartTime = chargingStartTime;
    }

    public String getChargingStreet() {
        return chargingStreet;
    }

    public void setChargingStreet(String chargingStreet) {
        this.chargingStreet = chargingStreet;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModifiedDateTime() {
        return modifiedDateTime;
    }

    public void setModifiedDateTime(String modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSocketCode() {
        return socketCode;
    }

    public void setSocketCode(String socketCode) {
        this.socketCode = socketCode;
    }

    public String getSocketNumber() {
        return socketNumber;
    }

    public void setSocketNumber(String socketNumber) {
        this.socketNumber = socketNumber;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getUsedKW() {
        return usedKW;
    }

    public void setUsedKW(String usedKW) {
        this.usedKW = usedKW;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }
}
