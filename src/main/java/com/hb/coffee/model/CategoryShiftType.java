/*
 * Holds a shift's open time, close time and type as three strings with no parsing. Comparing or
 * ordering the times is left to the caller, and any unset field stays null.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class CategoryShiftType implements Serializable {

    private String shiftClose;
    private String shiftOpen;
    private String shiftType;

    public String getShiftClose() {
        return shiftClose;
    }

    public void setShiftClose(String shiftClose) {
        this.shiftClose = shiftClose;
    }

    public String getShiftOpen() {
        return shiftOpen;
    }

    public void setShiftOpen(String shiftOpen) {
        this.shiftOpen = shiftOpen;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }
}
