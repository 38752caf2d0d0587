// Stands in for Luke Deighton's WheelView library, com.lukedeighton.wheelview.adapter.WheelArrayAdapter
// (not served by any registry); written from ProductDetailFragment's MaterialAdapter: one wheel item
// per list entry, drawn by the subclass's getDrawable.
package com.lukedeighton.wheelview.adapter;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class WheelArrayAdapter<T> {

    private List<T> mItems;

    public WheelArrayAdapter(List<T> items) {
        mItems = items;
    }

    public abstract Drawable getDrawable(int position);

    public int getCount() {
        return mItems.size();
    }
}
