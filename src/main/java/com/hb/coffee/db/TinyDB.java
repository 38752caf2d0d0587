/*
 * Keeps one shared pair of lists in memory for the whole process: getInstance builds the holder on
 * first use, and callers read or replace the category and product lists through it.
 */
package com.hb.coffee.db;

import android.content.Context;

import com.hb.coffee.model.Category;
import com.hb.coffee.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory holder for the category and product lists
 */
public class TinyDB {

    /**
     * Built lazily by the synchronized getInstance, so only the first Context passed is kept.
     */
    private static TinyDB instance = null;
    private List<Category> mList = new ArrayList<Category>();
    private List<Product> mProductList = new ArrayList<Product>();
    private Context mContext;

    public TinyDB(Context appContext) {
        mContext = appContext;
    }

    public static synchronized TinyDB getInstance(Context mContext) {
        if (instance == null) {
            instance = new TinyDB(mContext);
        }
        return instance;
    }

    /**
     * Returns the held list itself, not a copy, so a change made by one caller is seen by every
     * other user of the instance.
     */
    public List<Category> getList() {
        return mList;
    }

    public void setList(List<Category> mList) {
        this.mList = mList;
    }

    public List<Product> getProductTinyDBList() {
        return mProductList;
    }

    public void setProductTinyDBList(List<Product> mProductList) {
        this.mProductList = mProductList;
    }
}
