/*
 * Serializable holder for one meeting room, with plain accessors and no logic. The booking start
 * and end times are Strings. calendarDetail nests one String-to-String map inside another map
 * keyed by String. Both map levels are HashMap, which is Serializable, so a room serializes whole
 * when its keys and values are Strings.
 */
package com.hb.coffee.model;

import java.io.Serializable;
import java.util.HashMap;

public class Room implements Serializable {

    private String bookMeetingEndTime;
    private String bookMeetingStartTime;
    /**
     * Typed as HashMap rather than Map, so setCalendarDetail accepts only HashMap instances.
     */
    private HashMap<String, HashMap<String, String>> calendarDetail;
    private String email;
    private String id;
    private String name;
    private String roomAvaibility;
    private String roomStatus;
    private String locationId;
    private String mailboxType;
    private String routingType;

    public String getBookMeetingEndTime() {
        return bookMeetingEndTime;
    }

    public void setBookMeetingEndTime(String bookMeetingEndTime) {
        this.bookMeetingEndTime = bookMeetingEndTime;
    }

    public String getBookMeetingStartTime() {
        return bookMeetingStartTime;
    }

    public void setBookMeetingStartTime(String bookMeetingStartTime) {
        this.bookMeetingStartTime = bookMeetingStartTime;
    }

    /**
     * Returns the stored map itself, so a caller's edits to it change this room's data.
     */
    public HashMap<String, HashMap<String, String>> getCalendarDetail() {
        return calendarDetail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomAvaibility() {
        return roomAvaibility;
    }

    public void setRoomAvaibility(String roomAvaibility) {
        this.roomAvaibility = roomAvaibility;
    }

    public String getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(String roomStatus) {
        this.roomStatus = roomStatus;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setMailboxType(String mailboxType) {
        this.mailboxType = mailboxType;
    }

    public void setRoutingType(String routingType) {
        this.routingType = routingType;
    }

    /**
     * Keeps the given map reference; null is stored as is and later returned by getCalendarDetail.
     */
    public void setCalendarDetail(HashMap<String, HashMap<String, String>> calendarDetail) {
        this.calendarDetail = calendarDetail;
    }
}
