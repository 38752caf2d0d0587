/*
 * Serializable holder for an order result: id, sync time, success and message strings plus a
 * nested BuySubscriptionData and OrderHistory, all reached through plain getters and setters.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class OrderReceipt implements Serializable {

	private String orderId;
	private String syncTime;
	/**
	 * success is a String, so callers compare text rather than test a boolean.
	 */
	private String success;
	private String message;
	/**
	 * Both nested objects start null until their setters are called.
	 */
	private BuySubscriptionData buySubscriptionData;
	private OrderHistory orderHistory;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(String syncTime) {
		this.syncTime = syncTime;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public BuySubscriptionData getBuySubscriptionData() {
		return buySubscriptionData;
	}

	public void setBuySubscriptionData(BuySubscriptionData buySubscriptionData) {
		this.buySubscriptionData = buySubscriptionData;
	}

	public OrderHistory getOrderHistory() {
		return orderHistory;
	}

	public void setOrderHistory(OrderHistory orderHistory) {
		this.orderHistory = orderHistory;
	}
}
