/*
 * Serializable holder for one product line in a PushNotification's products list, so it must stay
 * Serializable for the notification to serialize. All seven fields are Strings, quantity included,
 * and nothing here parses them.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class PushNotificationProduct implements Serializable {

    private String name;
    /**
     * Held as text, so a caller that needs a count must parse it; this class accepts any string or
     * null.
     */
    private String quantity;
    private String area;
    private String areaId;
    private String id;
    private String orderCode;
    private String orderStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
