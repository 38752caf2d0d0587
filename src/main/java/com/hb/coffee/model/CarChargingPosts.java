/*
 * Describes one car charging post: its address parts, coordinates, distance and title, the list of
 * its sockets, its creation time and its meter readings. Nine fields have getters. The two
 * creation times, the two meter values and the zip have only setters.
 */
package com.hb.coffee.model;

import java.util.List;
import java.io.Serializable;

public class CarChargingPosts implements Serializable {

    private String postCity;
    private String postCode;
    /**
     * Distance is text, so sorting posts by it as strings would put "10" before "9"; parse it
     * before comparing.
     */
    private String postDistance;
    private String postHouse;
    /**
     * Latitude and longitude are strings as well and need parsing before any numeric use.
     */
    private String postLatitude;
    private String postLongitude;
    private String postStreet;
    private String postTitle;
    /**
     * The setter keeps the caller's list and the getter returns that same list, so changes made
     * through either reference show up here. It stays null until it is set.
     */
    private List<CarChargingPostSocket> socketList;
    /**
     * The creation time is held twice, as date-time text and as millisecond text, and nothing here
     * keeps the two in step.
     */
    private String postCreatedDateTime;
    private String postCreatedMilliTime;
    /**
     * The two meter readings are separate strings with no conversion or check between them.
     */
    private String postKWMeter;
    private String postKhMeterTotal;
    private String postZip;

    public String getPostCity() {
        return postCity;
    }

    public void setPostCity(String postCity) {
        this.postCity = postCity;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getPostDistance() {
        return postDistance;
    }

    public void setPostDistance(String postDistance) {
        this.postDistance = postDistance;
    }

    public String getPostHouse() {
        return postHouse;
    }

    public void setPostHouse(String postHouse) {
        this.postHouse = postHouse;
    }

    public String getPostLatitude() {
        return postLatitude;
    }

    public void setPostLatitude(String postLatitude) {
        this.postLatitude = postLatitude;
    }

    public String getPostLongitude() {
        return postLongitude;
    }

    public void setPostLongitude(String postLongitude) {
        this.postLongitude = postLongitude;
    }

    public String getPostStreet() {
        return postStreet;
    }

    public void setPostStreet(String postStreet) {
        this.postStreet = postStreet;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public List<CarChargingPostSocket> getSocketList() {
        return socketList;
    }

    public void setSocketList(List<CarChargingPostSocket> socketList) {
        this.socketList = socketList;
    }

    public void setPostCreatedDateTime(String postCreatedDateTime) {
        this.postCreatedDateTime = postCreatedDateTime;
    }

    public void setPostCreatedMilliTime(String postCreatedMilliTime) {
        this.postCreatedMilliTime = postCreatedMilliTime;
    }

    public void setPostKWMeter(String postKWMeter) {
        this.postKWMeter = postKWMeter;
    }

    public void setPostKhMeterTotal(String postKhMeterTotal) {
        this.postKhMeterTotal = postKhMeterTotal;
    }

    public void setPostZip(String postZip) {
        this.postZip = postZip;
    }
}
