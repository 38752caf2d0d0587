package com.hb.coffee.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * ORMLite table. The pickUpTimes list lives in memory only; DatabaseManager stores it row by row.
 */
@DatabaseTable
public class Area implements Serializable {
    /** Local row key; the server's own id is kept in id. */
    @DatabaseField(generatedId = true)
    private int dbId;
    @DatabaseField
    private String id;
    @DatabaseField
    private String imageURL;
    @DatabaseField
    private String name;
    private List<PickUpTime> pickUpTimes;
    @DatabaseField
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public List<PickUpTime> getPickUpTimes() {
        return pickUpTimes;
    }

    public void setPickUpTimes(List<PickUpTime> pickUpTimes) {
        this.pickUpTimes = pickUpTimes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
