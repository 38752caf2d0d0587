/*
 * Describes one product option: its id, area and category ids, name, image address, price, product
 * number, status, stock and modification date. All ten fields are strings with plain getters and
 * setters.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class OptionDB implements Serializable {

    private String areaId;
    private String categoryId;
    private String id;
    private String imgURL;
    private String modifiedDate;
    private String name;
    /**
     * Price and stock are strings, so a caller that adds up prices or lowers stock has to parse
     * them first; an unset value stays null.
     */
    private String price;
    /**
     * The product number is kept as text, so any leading zeros are preserved.
     */
    private String productNumber;
    private String status;
    private String stock;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
