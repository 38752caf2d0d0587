/*
 * Serializable holder for one time slot: six String fields, each stored exactly as its setter
 * receives it, and startTime is the only one with a getter here.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class TimeSlot implements Serializable {

    private String startTime;
    private String date;
    private String endTime;
    private String orderNumber;
    private String orgDate;
    private String placeOrder;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setOrgDate(String orgDate) {
        this.orgDate = orgDate;
    }

    /**
     * Text like the rest, so whatever value it carries stays unparsed here.
     */
    public void setPlaceOrder(String placeOrder) {
        this.placeOrder = placeOrder;
    }
}
