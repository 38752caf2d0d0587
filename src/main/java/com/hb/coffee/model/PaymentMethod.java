/*
 * Serializable bean for one payment method: an id, a display title, and the merchant id and secret
 * key used with it. All four values are strings, stored and returned exactly as set.
 */
package com.hb.coffee.model;

import java.io.Serializable;

/**
 * Every field is a String, so the whole object can go through Java serialization as it is.
 */
public class PaymentMethod implements Serializable {

    private String id;
    private String merchantId;
    private String secretKey;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
