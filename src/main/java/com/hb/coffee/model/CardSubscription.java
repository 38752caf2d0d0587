/*
 * Holds a card entry for a subscription as four strings: card number, id, name and payment type.
 * Each has a plain getter and setter.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class CardSubscription implements Serializable {

    /**
     * The card number is kept exactly as given; this class does no masking, formatting or
     * validation.
     */
    private String cardNo;
    private String id;
    private String name;
    private String paymentType;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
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

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
