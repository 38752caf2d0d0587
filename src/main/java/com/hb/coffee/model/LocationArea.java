/*
 * Links an area to a location and carries the area's own details as strings: ids, admin ids,
 * statuses, whether credit card and department payment are allowed, coordinates, phone, post code,
 * town and update date. Seven fields have getters: the admin, area, location-area and location
 * ids, the two payment flags and the status. The other eleven can only be set.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class LocationArea implements Serializable {

    private String adminId;
    private String areaId;
    /**
     * The payment flags are strings, not booleans, so a check must compare text; a flag that was
     * never set is null.
     */
    private String creditCardPaymentAllowed;
    private String departmentPaymentAllowed;
    private String locationAreaId;
    private String locationId;
    /**
     * status and areaStatus are separate fields, and only status has a getter.
     */
    private String status;
    private String altitude;
    private String area;
    /**
     * adminId and areaAdminId are likewise separate; only adminId can be read back.
     */
    private String areaAdminId;
    private String areaStatus;
    private String country;
    private String latitude;
    private String longitude;
    private String phone;
    private String postCode;
    private String town;
    /**
     * The update date is plain text with no parsing and has only a setter.
     */
    private String updatedDate;

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getCreditCardPaymentAllowed() {
        return creditCardPaymentAllowed;
    }

    public void setCreditCardPaymentAllowed(String creditCardPaymentAllowed) {
        this.creditCardPaymentAllowed = creditCardPaymentAllowed;
    }

    public String getDepartmentPaymentAllowed() {
        return departmentPaymentAllowed;
    }

    public void setDepartmentPaymentAllowed(String departmentPaymentAllowed) {
        this.departmentPaymentAllowed = departmentPaymentAllowed;
    }

    public String getLocationAreaId() {
        return locationAreaId;
    }

    public void setLocationAreaId(String locationAreaId) {
        this.locationAreaId = locationAreaId;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaAdminId(String areaAdminId) {
        this.areaAdminId = areaAdminId;
    }

    public void setAreaStatus(String areaStatus) {
        this.areaStatus = areaStatus;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
