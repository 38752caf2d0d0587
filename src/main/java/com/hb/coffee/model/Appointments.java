/*
 * Data holder whose fields are all public Strings except the boolean isSelected, with no methods
 * or logic.
 */
package com.hb.coffee.model;

import java.io.Serializable;

/**
 * Class representing Appointments object.
 */
public class Appointments implements Serializable {
	
	public String name;
	public String roomId;
	public String meatingDuration;
	public boolean isSelected;
	public String message;
	public String success;
	public String start;
	public String end;
	public String ownerId;
	public String subject;
	public String locationId;
	public String seatingType;
	public String createdDate;
	public String roomAppointmentId;

}
