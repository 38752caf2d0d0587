/*
 * Holds a ticket's code and time strings plus its list of charging posts, all behind plain getters
 * and setters that check nothing.
 */
package com.hb.coffee.model;

import java.util.List;

public class CarCharging {

    private String ticketCode;
    /**
     * The date and time values are kept as raw strings; nothing here parses or checks their
     * format.
     */
    private String ticketFromDateTimeString;
    private String ticketStartTime;
    private String ticketTillTime;
    /**
     * Null until setChargingPostsList is called; the getter returns the stored list itself, so
     * callers share it and may change it.
     */
    private List<CarChargingPosts> chargingPostsList;

    public String getTicketCode() {
        return ticketCode;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    public String getTicketFromDateTimeString() {
        return ticketFromDateTimeString;
    }

    public void setTicketFromDateTimeString(String ticketFromDateTimeString) {
        this.ticketFromDateTimeString = ticketFromDateTimeString;
    }

    public String getTicketStartTime() {
        return ticketStartTime;
    }

    public void setTicketStartTime(String ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    public String getTicketTillTime() {
        return ticketTillTime;
    }

    public void setTicketTillTime(String ticketTillTime) {
        this.ticketTillTime = ticketTillTime;
    }

    public List<CarChargingPosts> getChargingPostsList() {
        return chargingPostsList;
    }

    public void setChargingPostsList(List<CarChargingPosts> chargingPostsList) {
        this.chargingPostsList = chargingPostsList;
    }
}
