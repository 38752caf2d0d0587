/*
 * Holds one product or cart entry as a set of mostly string fields, read and written through plain
 * getters and setters and marked for Gson with @Expose. Only a few members carry logic. Setting
 * the expiry string also parses it into expireDate. equals and hashCode treat two products as the
 * same entry when their ids match ignoring case and their selected option sets hold the same
 * values. A helper turns an encoded comma marker in the option names back into commas. Because
 * equals replaces a null option set with an empty one, comparing two products can change both of
 * them.
 */
package com.hb.coffee.model;

import android.view.View;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prices, stock, limits and VAT values are held as strings, so any arithmetic on them needs
 * parsing outside this class.
 */
public class Product implements Cloneable, Serializable {

    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String imageURL;
    @Expose
    private String description;
    @Expose
    private String productTag;
    @Expose
    private String price;
    @Expose
    private String totalPrice;
    @Expose
    private String userPrice;
    /**
     * selectedOptions, selectedOptionNames and selectedOptionsPrices are plain strings kept apart
     * from selectedOptionsSet; nothing in this class keeps them in step with the set that equals
     * and hashCode use.
     */
    @Expose
    private String selectedOptions;
    /**
     * May contain the #comma# marker in place of commas, which
     * getSelectedOptionNameWithoutCommaText turns back into commas.
     */
    @Expose
    private String selectedOptionNames;
    @Expose
    private String selectedOptionsPrices;
    @Expose
    private String areaId;
    @Expose
    private String deliveryDate;
    @Expose
    private String deliveryTime;
    @Expose
    private String isBranded;
    @Expose
    private String productLable;
    @Expose
    private String categoryId;
    @Expose
    private String categoryName;
    @Expose
    private String areaName;
    /**
     * Part of the identity used by equals and hashCode; a null value is treated like an empty set
     * in both, and equals replaces it with a new HashSet.
     */
    @Expose
    private Set<String> selectedOptionsSet;
    @Expose
    private String stock;
    @Expose
    private String openingSlot;
    @Expose
    private String closingSlot;
    @Expose
    private List<PickUpTime> pickUpTimes;
    @Expose
    private List<ProductOption> productOptions;
    @Expose
    private boolean isDeliverable;
    /**
     * Defaults to 1 rather than 0; only setOrderCount changes it here.
     */
    @Expose
    private int orderCount = 1;
    @Expose
    private String expireDateString;
    @Expose
    private String deliveryDateString;
    /**
     * Filled either directly by setExpireDate or as a side effect of setExpireDateString when its
     * text parses.
     */
    @Expose
    private Date expireDate;
    /**
     * A stored flag only: it is never computed from expireDate, so the two must be set separately.
     */
    @Expose
    private boolean isExpired;
    @Expose
    private boolean isFavorite;
    @Expose
    private boolean opened;

    private String processTime;
    @Expose
    private String maxOrder;
    @Expose
    private String pickUpTimeDate;
    @Expose
    private String maxProductsPerDay;
    @Expose
    private String freezedProductsPerDay;
    @Expose
    private String expireDateOnly;
    @Expose
    private String expireTimeOnly;
    @Expose
    private String seqNo;
    @Expose
    private boolean isOnlineCart;
    /**
     * Defaults to 0, unlike orderCount which starts at 1.
     */
    @Expose
    private int offlineCartCount = 0;

    private String status;
    @Expose
    private String issue;
    @Expose
    private String vatOnArea;
    @Expose
    private String vatPercentage;
    @Expose
    private String vatAmount;

    private String productId, productModifiedDate, freezeStock;
    private String favoriteId, showProduct, companyWisePrice, discount, newCompanyPrice;
    @Expose
    private String optionNotAvailableIds;
    private String productLocationId, isFeatured, fatIndex;

    /**
     * Holds an Android View reference inside the model object; clone copies the reference, not the
     * view.
     */
    @Expose
    private View view;

    @Expose
    private String isBreakfastCategoryType;

    @Expose
    private String isLunchCategoryType;

    @Expose
    private String isTakeAwayCategoryType;

    @Expose
    private List<CategoryShiftType> productCategoryShifts;

    private String locationAreaStatus;

    @Expose
    private String departmentPaymentAllowed;

    @Expose
    private String creditCardPaymentAllowed;

    public String getVatPercentage() {
        return vatPercentage;
    }

    public void setVatPercentage(String vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    public String getVatAmount() {
        return vatAmount;
    }

    public void setVatAmount(String vatAmount) {
        this.vatAmount = vatAmount;
    }

    public String getNewCompanyPrice() {
        return newCompanyPrice;
    }

    public void setNewCompanyPrice(String newCompanyPrice) {
        this.newCompanyPrice = newCompanyPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getFatIndex() {
        return fatIndex;
    }

    public void setFatIndex(String fatIndex) {
        this.fatIndex = fatIndex;
    }

    public String getIsFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    public String getProcessTime() {
        return processTime;
    }

    public void setProcessTime(String processTime) {
        this.processTime = processTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductModifiedDate() {
        return productModifiedDate;
    }

    public void setProductModifiedDate(String productModifiedDate) {
        this.productModifiedDate = productModifiedDate;
    }

    public String getFreezeStock() {
        return freezeStock;
    }

    public void setFreezeStock(String freezeStock) {
        this.freezeStock = freezeStock;
    }

    public String getProductLocationId() {
        return productLocationId;
    }

    public void setProductLocationId(String productLocationId) {
        this.productLocationId = productLocationId;
    }

    public String getShowProduct() {
        return showProduct;
    }

    public void setShowProduct(String showProduct) {
        this.showProduct = showProduct;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getCompanyWisePrice() {
        return companyWisePrice;
    }

    public void setCompanyWisePrice(String companyWisePrice) {
        this.companyWisePrice = companyWisePrice;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getMaxOrder() {
        return maxOrder;
    }

    public void setMaxOrder(String maxOrder) {
        this.maxOrder = maxOrder;
    }

    public String getPickUpTimeDate() {
        return pickUpTimeDate;
    }

    public void setPickUpTimeDate(String pickUpTimeDate) {
        this.pickUpTimeDate = pickUpTimeDate;
    }

    public String getOpeningSlot() {
        return openingSlot;
    }

    public void setOpeningSlot(String openingSlot) {
        this.openingSlot = openingSlot;
    }

    public String getClosingSlot() {
        return closingSlot;
    }

    public void setClosingSlot(String closingSlot) {
        this.closingSlot = closingSlot;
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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductTag() {
        return productTag;
    }

    public void setProductTag(String productTag) {
        this.productTag = productTag;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(String selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getIsBranded() {
        return isBranded;
    }

    public void setIsBranded(String isBranded) {
        this.isBranded = isBranded;
    }

    public String getProductLable() {
        return productLable;
    }

    public void setProductLable(String productLable) {
        this.productLable = productLable;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public List<PickUpTime> getPickUpTimes() {
        return pickUpTimes;
    }

    public void setPickUpTimes(List<PickUpTime> pickUpTimes) {
        this.pickUpTimes = pickUpTimes;
    }

    public List<ProductOption> getProductOptions() {
        return productOptions;
    }

    public void setProductOptions(List<ProductOption> productOptions) {
        this.productOptions = productOptions;
    }

    /**
     * Returns the stored flag; it does not compare expireDate with the current time.
     */
    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

    public String getExpireDateString() {
        return expireDateString;
    }

    /**
     * Stores the raw text and then tries to parse it into expireDate. The argument must be
     * non-null, since the emptiness check runs before the try block. An empty string skips parsing
     * and leaves expireDate unchanged.
     */
    public void setExpireDateString(String expireDateString) {
        this.expireDateString = expireDateString;

        if (!expireDateString.equalsIgnoreCase("")) {

            try {
                // Splits on single spaces, so two adjacent spaces produce an empty token and
                // change the token count that picks the format below.
                String[] temp = expireDateString.split(" ");

                // One token is read as a date alone in dd-MM-yy form, giving midnight of that day
                // in the default time zone. Two tokens, or more than three, match neither branch
                // and leave expireDate untouched.
                if (temp.length == 1) {

                    String dateString = temp[0];

                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");

                    try {
                        Date dateOnly = sdf.parse(dateString);
                        expireDate = dateOnly;

                    } catch (ParseException e) {
                        // A parse failure only prints the stack trace; expireDate keeps whatever
                        // value it held before this call.
                        e.printStackTrace();
                    }

                } else if (temp.length == 3) {

                    // With three tokens the second is the time and the third the date, and the
                    // first is ignored. They are rejoined as date then time so that the dd-MM-yy
                    // HH:mm pattern matches. For example, tokens X, 14:30 and a dd-MM-yy date
                    // become that date followed by a space and 14:30.
                    String timeString = temp[1];
                    String dateString = temp[2];
                    String finalString = dateString + " " + timeString;

                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "dd-MM-yy HH:mm");

                    try {

                        Date fullDateWithTime = sdf.parse(finalString);
                        expireDate = fullDateWithTime;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                // Catches anything else thrown inside the try block, so errors there only print a
                // trace and the raw string stays stored.
                e.printStackTrace();
            }
        }

    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Returns the name alone, which may be null; any display or string concatenation that relies
     * on toString shows just the name.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public boolean isDeliverable() {
        return isDeliverable;
    }

    public void setDeliverable(boolean isDeliverable) {
        this.isDeliverable = isDeliverable;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * Returns the stored set itself, so adding to or removing from it changes this product's
     * equals and hashCode. A product held in a hash-based collection keeps its place only while
     * that set is left alone.
     */
    public Set<String> getSelectedOptionsSet() {
        return selectedOptionsSet;
    }

    public void setSelectedOptionsSet(Set<String> selectedOptionsSet) {
        this.selectedOptionsSet = selectedOptionsSet;
    }

    @Override
    public boolean equals(Object other) {

        // Starts false so that every branch that does not find a match falls through to the single
        // return.
        boolean result = false;

        if (other == null)
            result = false;
        else if (other == this)
            result = true;
        else if (!(other instanceof Product))
            result = false;
        else {
            Product otherProduct = (Product) other;
            // Ids are compared ignoring case. This product's id must be set, while a null id on
            // the other product simply fails the match because equalsIgnoreCase returns false for
            // null.
            if (this.id.equalsIgnoreCase(otherProduct.getId())) {

                // Replaces a null option set on either product with an empty set, so equals can
                // change the state of both.
                if (this.selectedOptionsSet == null) {
                    this.selectedOptionsSet = new HashSet<String>();
                }
                if (otherProduct.getSelectedOptionsSet() == null) {
                    otherProduct.setSelectedOptionsSet(new HashSet<String>());
                }

                // Size plus containment both ways gives set equality regardless of the set
                // implementation.
                if (this.selectedOptionsSet.size() == otherProduct
                        .getSelectedOptionsSet().size()
                        && this.selectedOptionsSet
                                .containsAll(otherProduct.getSelectedOptionsSet())
                        && otherProduct.getSelectedOptionsSet()
                                .containsAll(this.selectedOptionsSet)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Hashes the id ignoring case and the selected option set, matching equals; a null set hashes
     * like an empty one.
     */
    @Override
    public int hashCode() {
        // Folding each character through upper case and then lower case matches the per-character
        // test equalsIgnoreCase uses, so ids that differ only in case hash alike. For example,
        // both ab and AB give 31 * 97 + 98 = 3105, and with an empty set the result is 31 * 3105 =
        // 96255.
        int h = 0;
        if (this.id != null) {
            for (int i = 0; i < this.id.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.id.charAt(i)));
            }
        }
        // A null set adds 0, the same as an empty set's hashCode under the Set contract. A product
        // therefore hashes the same before and after equals swaps its null set for an empty
        // HashSet.
        return 31 * h + (this.selectedOptionsSet == null ? 0 : this.selectedOptionsSet.hashCode());
    }

    /**
     * Object.clone makes a shallow copy. The lists, the option set, expireDate and view are shared
     * between the copy and the source, so changing one of them through either object is seen by
     * both.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns selectedOptionNames with each #comma# marker turned back into a comma; for example,
     * Milk#comma# Sugar becomes Milk, Sugar. Text without the marker is returned as it is.
     * selectedOptionNames must be set first, because contains is called on it directly.
     */
    public String getSelectedOptionNameWithoutCommaText() {

        String innerTextWithoutComma = "";
        if (this.selectedOptionNames.contains("#comma#")) {

            // replaceAll takes a regular expression, but #comma# holds no special regex
            // characters, so it matches as literal text.
            innerTextWithoutComma = this.selectedOptionNames.replaceAll(
                    "#comma#", ",");

            return innerTextWithoutComma;

        } else {

            return this.selectedOptionNames;
        }

    }

    public String getSelectedOptionNames() {
        return selectedOptionNames;
    }

    public void setSelectedOptionNames(String selectedOptionNames) {
        this.selectedOptionNames = selectedOptionNames;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getSelectedOptionsPrices() {
        return selectedOptionsPrices;
    }

    public void setSelectedOptionsPrices(String selectedOptionsPrices) {
        this.selectedOptionsPrices = selectedOptionsPrices;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getExpireDateOnly() {
        return expireDateOnly;
    }

    public void setExpireDateOnly(String expireDateOnly) {
        this.expireDateOnly = expireDateOnly;
    }

    public String getExpireTimeOnly() {
        return expireTimeOnly;
    }

    public void setExpireTimeOnly(String expireTimeOnly) {
        this.expireTimeOnly = expireTimeOnly;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getDeliveryDateString() {
        return deliveryDateString;
    }

    public void setDeliveryDateString(String deliveryDateString) {
        this.deliveryDateString = deliveryDateString;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getLocationAreaStatus() {
        return locationAreaStatus;
    }

    public void setLocationAreaStatus(String locationAreaStatus) {
        this.locationAreaStatus = locationAreaStatus;
    }

    public String getVatOnArea() {
        return vatOnArea;
    }

    public void setVatOnArea(String areaVat) {
        this.vatOnArea = areaVat;
    }

    public String getOptionNotAvailableIds() {
        return optionNotAvailableIds;
    }

    public void setOptionNotAvailableIds(String optionNotAvailableIds) {
        this.optionNotAvailableIds = optionNotAvailableIds;
    }

    public String getMaxProductsPerDay() {
        return maxProductsPerDay;
    }

    public void setMaxProductsPerDay(String maxProductsPerDay) {
        this.maxProductsPerDay = maxProductsPerDay;
    }

    public String getFreezedProductsPerDay() {
        return freezedProductsPerDay;
    }

    public void setFreezedProductsPerDay(String freezedProductsPerDay) {
        this.freezedProductsPerDay = freezedProductsPerDay;
    }

    public boolean isOnlineCart() {
        return isOnlineCart;
    }

    public void setOnlineCart(boolean isOnlineCart) {
        this.isOnlineCart = isOnlineCart;
    }

    public int getOfflineCartCount() {
        return offlineCartCount;
    }

    public void setOfflineCartCount(int offlineCartCount) {
        this.offlineCartCount = offlineCartCount;
    }

    public String getUserPrice() {
        return userPrice;
    }

    public void setUserPrice(String userPrice) {
        this.userPrice = userPrice;
    }

    /**
     * Concatenating with an empty string turns a null field into the four-letter text null, so
     * this getter never returns null. Callers testing the result have to allow for that text as
     * well as real values.
     */
    public String getIsBreakfastCategoryType() {
        return (isBreakfastCategoryType + "");
    }

    public void setIsBreakfastCategoryType(String isBreakfastCategoryType) {
        this.isBreakfastCategoryType = isBreakfastCategoryType;
    }

    /**
     * Same null-to-text conversion as the breakfast getter: an unset field comes back as the
     * string null.
     */
    public String getIsLunchCategoryType() {
        return (isLunchCategoryType + "");
    }

    public void setIsLunchCategoryType(String isLunchCategoryType) {
        this.isLunchCategoryType = isLunchCategoryType;
    }

    /**
     * Same null-to-text conversion as the breakfast and lunch getters.
     */
    public String getIsTakeAwayCategoryType() {
        return (isTakeAwayCategoryType + "");
    }

    public void setIsTakeAwayCategoryType(String isTakeAwayCategoryType) {
        this.isTakeAwayCategoryType = isTakeAwayCategoryType;
    }

    public List<CategoryShiftType> getProductCategoryShifts() {
        return productCategoryShifts;
    }

    public void setProductCategoryShifts(
            List<CategoryShiftType> productCategoryShifts) {
        this.productCategoryShifts = productCategoryShifts;
    }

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
