/*
 * Holds one category record: area and status values, meal and take-away flags, image URLs, a name,
 * id and sequence number, its products, shift types and payment flags. Getters and setters pass
 * values through unchanged, except that the three flag getters turn a missing value into text and
 * toString returns the name.
 */
package com.hb.coffee.model;

import java.util.List;

public class Category {

    /**
     * The area and status values are plain strings with no link to any Area object.
     */
    private String areaId;
    private String areaStatus;
    private String locationAreaStatus;
    /**
     * breakfast, lunch and takeAway are reached only through getIs and setIs accessors, whose
     * names differ from the fields.
     */
    private String breakfast;
    private String lunch;
    private String takeAway;
    private String coverImageURL;

    private String imageURL;
    private String name;
    private String id;
    /**
     * productCount is stored on its own and is not derived from products.size().
     */
    private String productCount;
    private String seqNo;

    /**
     * Starts null; the getter returns this same list object, not a copy.
     */
    private List<Product> products;
    private String categoryLocationId;
    private List<CategoryShiftType> categoryShiftTypes;
    private String departmentPaymentAllowed;
    private String creditCardPaymentAllowed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoverImageURL() {
        return coverImageURL;
    }

    public void setCoverImageURL(String coverImageURL) {
        this.coverImageURL = coverImageURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * String conversion of a Category yields just its name, and a category with no name returns
     * null here.
     */
    public String toString() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getCategoryLocationId() {
        return categoryLocationId;
    }

    public void setCategoryLocationId(String categoryLocationId) {
        this.categoryLocationId = categoryLocationId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaStatus() {
        return areaStatus;
    }

    public void setAreaStatus(String areaStatus) {
        this.areaStatus = areaStatus;
    }

    public String getLocationAreaStatus() {
        return locationAreaStatus;
    }

    public void setLocationAreaStatus(String locationAreaStatus) {
        this.locationAreaStatus = locationAreaStatus;
    }

    /**
     * Concatenating with "" turns a null field into the text "null", so this never returns null:
     * unset gives "null", while "1" gives "1".
     */
    public String getIsBreakfast() {
        return "" + breakfast;
    }

    public void setIsBreakfast(String isBreakfast) {
        this.breakfast = isBreakfast;
    }

    /**
     * Same conversion as getIsBreakfast: a null lunch comes back as "null".
     */
    public String getIsLunch() {
        return "" + lunch;
    }

    public void setIsLunch(String isLunch) {
        this.lunch = isLunch;
    }

    /**
     * Same conversion again: a null takeAway comes back as "null".
     */
    public String getIsTakeAway() {
        return "" + takeAway;
    }

    public void setIsTakeAway(String isTakeAway) {
        this.takeAway = isTakeAway;
    }

    /**
     * Starts null until set; the stored list is returned itself.
     */
    public List<CategoryShiftType> getCategoryShiftTypes() {
        return categoryShiftTypes;
    }

    public void setCategoryShiftTypes(List<CategoryShiftType> categoryShiftTypes) {
        this.categoryShiftTypes = categoryShiftTypes;
    }

    /**
     * Unlike the three flag getters, the payment flags come back as stored, so they can be null.
     */
    public String getDepartmentPaymentAllowed() {
        return departmentPaymentAllowed;
    }

    public void setDepartmentPaymentAllowed(String departmentPaymentAllowed) {
        this.departmentPaymentAllowed = departmentPaymentAllowed;
    }

    public String getCreditCardPaymentAllowed() {
        return creditCardPaymentAllowed;
    }

    public void setCreditCardPaymentAllowed(String creditCardPaymentAllowed) {
        this.creditCardPaymentAllowed = creditCardPaymentAllowed;
    }
}
