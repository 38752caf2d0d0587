/*
 * Holds a company record as strings: id, name, status, modification date and base company id. The
 * base company id has only a setter, so it can be stored here but not read back through this
 * class.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class Company implements Serializable {

    private String id;
    private String modifiedDate;
    private String name;
    private String status;
    /**
     * Write-only in this class; nothing here reads it.
     */
    private String baseCompanyId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBaseCompanyId(String baseCompanyId) {
        this.baseCompanyId = baseCompanyId;
    }
}
