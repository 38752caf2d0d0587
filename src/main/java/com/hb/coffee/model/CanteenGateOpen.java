/*
 * Holds eight public String fields describing an order and its status, with no methods or logic.
 */
package com.hb.coffee.model;

public class CanteenGateOpen {
    public String message;
    public String orderProductId;
    public String orderStatus;
    public String orderStatusFlag;
    public String orderId;
    public String productName;
    public String syncTyme;
    public String success;
}
