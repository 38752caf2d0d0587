/*
 * Describes one form field: its name, placeholder text, current value, and two flags for whether
 * it must be filled and whether it is shown.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class Field implements Serializable {

    private String name;
    private String placeHolder;
    private String value;
    /**
     * Both flags default to false, so a Field that has not been set up is optional and hidden.
     */
    private boolean mandatory;
    private boolean visible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
