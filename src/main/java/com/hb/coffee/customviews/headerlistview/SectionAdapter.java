package com.hb.coffee.customviews.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections, each holding rows. Subclasses give the number of sections, the
 * rows of each section and the row views; a list position is mapped to its section and row by
 * counting the rows of the sections before it. getItemId is left to the subclass.
 */
public abstract class SectionAdapter extends BaseAdapter {

    public abstract int numberOfSections();

    public abstract int numberOfRows(int section);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract Object getRowItem(int section, int row);

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            count += numberOfRows(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] sectionRow = getSectionAndRow(position);
        return getRowItem(sectionRow[0], sectionRow[1]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] sectionRow = getSectionAndRow(position);
        return getRowView(sectionRow[0], sectionRow[1], convertView, parent);
    }

    /**
     * Example: with sections of 3 and 2 rows, position 4 is section 1, row 1.
     */
    private int[] getSectionAndRow(int position) {
        int section = 0;
        int row = position;
        while (section < numberOfSections() && row >= numberOfRows(section)) {
            row -= numberOfRows(section);
            section++;
        }
        return new int[] { section, row };
    }
}
