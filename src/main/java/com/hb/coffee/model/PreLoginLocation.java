package com.hb.coffee.model;

import java.io.Serializable;

public class PreLoginLocation implements Serializable {

    private String adminId;
    /**
     * Altitude, latitude and longitude are text, so a caller needing numbers must parse them and
     * handle null or malformed values itself.
     */
    private String altitude;
    private String cityId;
    private String countryId;
    /**
     * Distance is plain text as well; this class never computes it from the coordinates.
     */
    private String distance;
    private String latitude;
    private String location;
    /**
     * Named in the plural but held as one String; any list format inside it is up to whoever sets
     * it.
     */
    private String locationIds;
    /**
     * A date kept as text, with no format enforced here.
     */
    private String locationModifiedDate;
    private String longitude;
    private String phoneNo;
    private String postalCode;
    private String stateId;
    private String status;
    private String streetName;

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationIds(String locationIds) {
        this.locationIds = locationIds;
    }

    public void setLocationModifiedDate(String locationModifiedDate) {
        this.locationModifiedDate = locationModifiedDate;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }
}
