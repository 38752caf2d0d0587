package com.hb.coffee.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A pair of products placed together as an order. The pair counts as
 * complete once it holds two products or contains a branded one.
 */
public class ProductDuo {

    private boolean containsBranded = false;
    private boolean isComplete = false;

    public boolean isContainsBranded() {
        return containsBranded;
    }

    public void setContainsBranded(boolean containsBranded) {
        this.containsBranded = containsBranded;
    }

    /**
     * Recomputed on every call from the list size and the branded flag, so a value set through
     * setComplete is overwritten here.
     */
    public boolean isComplete() {
        if(products.size() == 2 || containsBranded) {
            isComplete = true;
        } else {
            isComplete = false;
        }
        return isComplete;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * The initial capacity of 2 is only a sizing hint; nothing here stops more products from being
     * added.
     */
    private List<Product> products = new ArrayList<Product>(2);

}
