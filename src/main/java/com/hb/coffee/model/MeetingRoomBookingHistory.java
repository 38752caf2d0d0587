/*
 * Holds one entry of a meeting room booking history: the attendee, owner, room, appointment and
 * location ids, the meeting name and subject, its start and end, its duration, and its created and
 * join dates. All twelve fields are strings, each with a plain getter and setter and no parsing.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class MeetingRoomBookingHistory implements Serializable {

    private String attendeeId;
    private String createdDate;
    /**
     * Start and end are text, so any ordering or overlap test has to parse them first.
     */
    private String end;
    private String joinDate;
    private String locationId;
    /**
     * Duration is stored apart from start and end, and nothing here keeps it consistent with them.
     */
    private String meetingDuration;
    private String name;
    private String ownerId;
    /**
     * The appointment id and the room id are separate strings; setting one does not change the
     * other.
     */
    private String roomAppointmentId;
    private String roomId;
    private String start;
    private String subject;

    public String getAttendeeId() {
        return attendeeId;
    }

    public void setAttendeeId(String attendeeId) {
        this.attendeeId = attendeeId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getMeetingDuration() {
        return meetingDuration;
    }

    public void setMeetingDuration(String meetingDuration) {
        this.meetingDuration = meetingDuration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getRoomAppointmentId() {
        return roomAppointmentId;
    }

    public void setRoomAppointmentId(String roomAppointmentId) {
        this.roomAppointmentId = roomAppointmentId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
