package com.hb.coffee.model;

import java.io.Serializable;

public class ProductOptionDB implements Serializable {

    private String areaId;
    /**
     * Date kept as text; no format is checked.
     */
    private String modifiedDate;
    /**
     * name and optionName are independent fields; setting one leaves the other unchanged.
     */
    private String name;
    /**
     * optionId and productOptionId are separate values; nothing here links or checks them against
     * each other.
     */
    private String optionId;
    private String optionName;
    private String productId;
    private String productOptionId;
    /**
     * Status is free text; no set of allowed values is enforced.
     */
    private String status;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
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

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductOptionId() {
        return productOptionId;
    }

    public void setProductOptionId(String productOptionId) {
        this.productOptionId = productOptionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
