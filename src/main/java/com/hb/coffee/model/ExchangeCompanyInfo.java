/*
 * Bean holding a boolean flag plus a base company id, name, two URL strings and two date strings,
 * with getters and setters only.
 */
package com.hb.coffee.model;

public class ExchangeCompanyInfo {

    /**
     * Defaults to false; its accessors are isExchangeCompany() and setExchangeCompany(), the
     * JavaBean pattern for a boolean property.
     */
    private boolean isExchangeCompany;
    private String baseCompanyId;
    private String companyName;
    /**
     * OWAUrl and EWSUrl keep their uppercase names in the accessors getOWAUrl and getEWSUrl.
     */
    private String OWAUrl;

    private String EWSUrl;
    /**
     * The two dates are kept as unparsed strings.
     */
    private String addedDate;
    private String updatedDate;

    public String getOWAUrl() {
        return OWAUrl;
    }

    public void setOWAUrl(String OWAUrl) {
        this.OWAUrl = OWAUrl;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getBaseCompanyId() {
        return baseCompanyId;
    }

    public void setBaseCompanyId(String baseCompanyId) {
        this.baseCompanyId = baseCompanyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getEWSUrl() {
        return EWSUrl;
    }

    public void setEWSUrl(String EWSUrl) {
        this.EWSUrl = EWSUrl;
    }

    public boolean isExchangeCompany() {
        return isExchangeCompany;
    }

    public void setExchangeCompany(boolean exchangeCompany) {
        isExchangeCompany = exchangeCompany;
    }
}
