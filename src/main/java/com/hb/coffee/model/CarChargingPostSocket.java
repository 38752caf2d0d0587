/*
 * Bean describing one charging socket: its code, electrical readings, mode, number, status fields
 * and the running charge session's start time, id, cost and starting value. Every value is a
 * String set and read through plain getters and setters, with no conversion, validation or derived
 * values. An instance is only as complete as the setters that were called on it; any field never
 * set stays null.
 */
package com.hb.coffee.model;

import java.io.Serializable;

/**
 * Serializable needs no extra handling here, because every field is a String and String is itself
 * Serializable.
 */
public class CarChargingPostSocket implements Serializable {

    /**
     * Readings such as amperage, voltage and current are held as text, so any arithmetic on them
     * needs a parse by the caller first.
     */
    private String socketCode;
    private String socketAmperage;
    private String socketVoltage;
    private String socketCurrent;
    private String socketMode;
    private String socketNumber;
    private String socketKW;
    /**
     * socketKWTotal is stored on its own and is not computed from socketKW or any other field.
     */
    private String socketKWTotal;
    /**
     * socketStatus, socketStatusLevel and socketStatusMessage are three independent strings;
     * setting one does not change the others.
     */
    private String socketStatus;
    private String socketStatusLevel;
    /**
     * The carCharging fields describe the session on this socket and are null until set.
     */
    private String carChargingStartTime;
    private String carChargingId;
    private String carChargingCost;
    private String socketStatusMessage;
    private String carChargingStartingWatt;

    public String getSocketCode() {
        return socketCode;
    }

    public void setSocketCode(String socketCode) {
        this.socketCode = socketCode;
    }

    public String getSocketAmperage() {
        return socketAmperage;
    }

    public void setSocketAmperage(String socketAmperage) {
        this.socketAmperage = socketAmperage;
    }

    public String getSocketVoltage() {
        return socketVoltage;
    }

    public void setSocketVoltage(String socketVoltage) {
        this.socketVoltage = socketVoltage;
    }

    public String getSocketCurrent() {
        return socketCurrent;
    }

    public void setSocketCurrent(String socketCurrent) {
        this.socketCurrent = socketCurrent;
    }

    public String getSocketMode() {
        return socketMode;
    }

    public void setSocketMode(String socketMode) {
        this.socketMode = socketMode;
    }

    public String getSocketNumber() {
        return socketNumber;
    }

    public void setSocketNumber(String socketNumber) {
        this.socketNumber = socketNumber;
    }

    public String getSocketKW() {
        return socketKW;
    }

    public void setSocketKW(String socketKW) {
        this.socketKW = socketKW;
    }

    public String getSocketKWTotal() {
        return socketKWTotal;
    }

    public void setSocketKWTotal(String socketKWTotal) {
        this.socketKWTotal = socketKWTotal;
    }

    public String getSocketStatus() {
        return socketStatus;
    }

    public void setSocketStatus(String socketStatus) {
        this.socketStatus = socketStatus;
    }

    public String getSocketStatusLevel() {
        return socketStatusLevel;
    }

    public void setSocketStatusLevel(String socketStatusLevel) {
        this.socketStatusLevel = socketStatusLevel;
    }

    public String getCarChargingStartTime() {
        return carChargingStartTime;
    }

    public void setCarChargingStartTime(String carChargingStartTime) {
        this.carChargingStartTime = carChargingStartTime;
    }

    public String getCarChargingId() {
        return carChargingId;
    }

    public void setCarChargingId(String carChargingId) {
        this.carChargingId = carChargingId;
    }

    public String getCarChargingCost() {
        return carChargingCost;
    }

    public void setCarChargingCost(String carChargingCost) {
        this.carChargingCost = carChargingCost;
    }

    public String getSocketStatusMessage() {
        return socketStatusMessage;
    }

    public void setSocketStatusMessage(String socketStatusMessage) {
        this.socketStatusMessage = socketStatusMessage;
    }

    public String getCarChargingStartingWatt() {
        return carChargingStartingWatt;
    }

    public void setCarChargingStartingWatt(String carChargingStartingWatt) {
        this.carChargingStartingWatt = carChargingStartingWatt;
    }
}
