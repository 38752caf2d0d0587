/*
 * Maps a place to an ORMLite table: the server id, address parts, coordinates, distance, contact
 * number, status and admin id, plus an in-memory list of its Areas. Every value is a string except
 * the generated row key. Getters and setters read and write the fields directly, with no copies
 * and no checks. The admin id has only a setter.
 */
package com.hb.coffee.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * ORMLite table. The areas list lives in memory only; DatabaseManager stores it row by row.
 */
@DatabaseTable
public class Location implements Serializable {
    /** Local row key; the server's own id is kept in id. */
    @DatabaseField(generatedId = true)
    private int dbId;
    /**
     * Altitude, latitude and longitude are stored as string columns, so numeric use needs parsing;
     * a null or non-numeric value is saved as it is.
     */
    @DatabaseField
    private String altitude;
    /**
     * getAreas returns this same list object, so edits through it change this Location; the list
     * stays null until setAreas is called.
     */
    private List<Area> areas;
    @DatabaseField
    private String city;
    @DatabaseField
    private String country;
    /**
     * Distance is a stored string column; sorting by it as text would put "10" before "9".
     */
    @DatabaseField
    private String distance;
    @DatabaseField
    private String fullAddress;
    /**
     * The server id is a plain column, not the key, so the table itself does not stop two rows
     * having the same id.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String location;
    @DatabaseField
    private String longitude;
    /**
     * Mobile number is kept as text exactly as given, with no format check.
     */
    @DatabaseField
    private String mobile;
    @DatabaseField
    private String postalCode;
    @DatabaseField
    private String state;
    @DatabaseField
    private String status;
    @DatabaseField
    private String streetName;
    /**
     * Stored as a column, but this class has only a setter for it.
     */
    @DatabaseField
    private String adminId;

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public List<Area> getAreas() {
        return areas;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }
}
