// Stands in for the kankan android-wheel library's kankan.wheel.widget.adapters.ArrayWheelAdapter
// (not served by any registry): one wheel item per array element, shown with toString().
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        return items[index].toString();
    }
}
