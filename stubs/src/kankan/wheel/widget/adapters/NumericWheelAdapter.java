// Stands in for the kankan android-wheel library's kankan.wheel.widget.adapters.NumericWheelAdapter
// (not served by any registry): the whole numbers from minValue to maxValue, unpadded.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        return Integer.toString(minValue + index);
    }
}
