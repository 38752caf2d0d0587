// Stands in for the kankan android-wheel library's kankan.wheel.widget.adapters.AbstractWheelTextAdapter
// (not served by any registry); the common part of the adapters the app uses: the item layout and
// the text view in it that shows an item's text.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected Context context;
    private int itemResourceId = 0;
    private int itemTextResourceId = 0;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /**
     * Without an item layout the item is a plain centred text.
     */
    public View getItem(int index, ViewGroup parent) {
        View view;
        TextView textView;
        if (itemResourceId != 0) {
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            textView = (TextView) (itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : view);
        } else {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);
            view = textView;
        }
        textView.setText(getItemText(index));
        return view;
    }
}
