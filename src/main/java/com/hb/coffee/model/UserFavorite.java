/*
 * Serializable record tying a user to a favorite product, with favoriteId, productId,
 * selectedOptions and userId all held as Strings behind plain accessors.
 */
package com.hb.coffee.model;

import java.io.Serializable;

public class UserFavorite implements Serializable {

    private String favoriteId;
    private String productId;
    /**
     * One String for all chosen options; this class neither builds nor checks any structure inside
     * it, so callers must encode and decode it.
     */
    private String selectedOptions;
    private String userId;

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(String selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
