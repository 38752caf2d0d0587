/*
 * ORMLite entity: every field marked @DatabaseField is stored as a column, and area links the row
 * to its Area through a foreign column. slots, notAvailableTimeSlots and iDaysAhead have no
 * annotation, so they live only in memory. getSlots hands out a fresh copy of the slot collection
 * on each call.
 */
package com.hb.coffee.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * With no table name given, ORMLite derives the table name from the class name.
 */
@DatabaseTable
public class PickUpTime implements Serializable {

	@DatabaseField
	private String  delay;
	@DatabaseField
	private String pickUpTimeId;
	@DatabaseField
	private String openingTime;
	@DatabaseField
	private String closeTime;
	@DatabaseField
	private String slot;
	@DatabaseField
	private String days;
	@DatabaseField
	private String pickupTimingsId;
	@DatabaseField
	private String maxOrder;
	@DatabaseField
	private String pickUpDateString;
	/**
	 * Only the Area's id is stored in this row; foreignAutoRefresh makes ORMLite load the full
	 * Area when a PickUpTime is read. DatabaseManager.addLocation creates each area before its
	 * pickup times.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Area area;
	/**
	 * Not persisted: these fields come back null from database queries until set in code.
	 */
	private Collection<String> slots;
	private List<TimeSlot> notAvailableTimeSlots;
	private String iDaysAhead;

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

	public String getPickupTimingsId() {
		return pickupTimingsId;
	}

	public void setPickupTimingsId(String pickupTimingsId) {
		this.pickupTimingsId = pickupTimingsId;
	}

	public String getPickUpTimeId() {
		return pickUpTimeId;
	}

	public void setPickUpTimeId(String pickUpTimeId) {
		this.pickUpTimeId = pickUpTimeId;
	}

	public String getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(String openingTime) {
		this.openingTime = openingTime;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(String closeTime) {
		this.closeTime = closeTime;
	}

	public String getSlot() {
		return slot;
	}

	public void setSlot(String slot) {
		this.slot = slot;
	}

	public String getMaxOrder() {
		return maxOrder;
	}

	public void setMaxOrder(String maxOrder) {
		this.maxOrder = maxOrder;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getPickUpDateString() {
		return pickUpDateString;
	}

	public void setPickUpDateString(String pickUpDateString) {
		this.pickUpDateString = pickUpDateString;
	}

	public List<String> getSlots() {
		// Copies slots into a new ArrayList, so callers can change the result without touching the
		// stored collection; a set of three strings gives a new three-element list in iteration
		// order. setSlots must have stored a non-null collection, since iterating a null one
		// throws NullPointerException.
		final List<String> itemList = new ArrayList<String>();
		for (String item : slots) {
			itemList.add(item);
		}
		return itemList;
	}

	public void setSlots(Collection<String> slots) {
		this.slots = slots;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	/**
	 * Returns the stored list itself, null until set.
	 */
	public List<TimeSlot> getNotAvailableTimeSlots() {
		return notAvailableTimeSlots;
	}

	public void setNotAvailableTimeSlots(List<TimeSlot> notAvailableTimeSlots) {
		this.notAvailableTimeSlots = notAvailableTimeSlots;
	}

	public String getiDaysAhead() {
		return iDaysAhead;
	}

	public void setiDaysAhead(String iDaysAhead) {
		this.iDaysAhead = iDaysAhead;
	}
}
