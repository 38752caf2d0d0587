package com.hb.nif.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.hb.coffee.model.Category;
import com.hb.nif.R;

import java.util.List;

/**
 * Grid cells of CategoryFragment: each category's image with its name below it. The fragment
 * keeps one adapter and hands it new lists through setListData.
 */
public class CategoryAdapter extends BaseAdapter {

    private List<Category> categories;
    private LayoutInflater mInflater;
    private AQuery listAq;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.categories = categories;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listAq = new AQuery(context);
    }

    public void setListData(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_category, parent, false);
            holder = new ViewHolder();
            holder.imgCategory = (ImageView) convertView.findViewById(R.id.imgCategory);
            holder.txtCategoryName = (TextView) convertView.findViewById(R.id.txtCategoryName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category category = categories.get(position);
        holder.txtCategoryName.setText(category.getName());
        // A recycled cell keeps its old image until the new one arrives, so the placeholder is
        // set first. AQuery keeps the placeholder when the download fails.
        holder.imgCategory.setImageResource(R.drawable.no_img_cover);
        listAq.recycle(convertView).id(holder.imgCategory).image(category.getImageURL(), true, true, 0, R.drawable.no_img_cover);
        return convertView;
    }

    private class ViewHolder {
        ImageView imgCategory;
        TextView txtCategoryName;
    }
}
