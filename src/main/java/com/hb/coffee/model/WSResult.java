/*
 * Serializable status of a web service reply: a message, a success flag and a sync time.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class WSResult implements Serializable {

    private String message;
    /**
     * Primitive boolean, so a new result reads as unsuccessful until setSuccess(true) is called.
     */
    private boolean success;
    private String syncTime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
