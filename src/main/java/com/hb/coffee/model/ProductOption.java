package com.hb.coffee.model;

import java.io.Serializable;

public class ProductOption implements Serializable {

    private String id;
    private String name;
    /**
     * The price is text, so a caller adding prices must parse it.
     */
    private String price;
    /**
     * False until setActive(true) is called.
     */
    private boolean active;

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

    /** The name with its commas changed to points, so that names can be joined with commas. */
    public String getNameWithCommaChange() {
        // For example "Milk, oat" gives "Milk. oat"; a null name stays null instead of throwing.
        return name == null ? null : name.replace(",", ".");
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
