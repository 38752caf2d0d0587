// Stands in for the kankan android-wheel library's kankan.wheel.widget.OnWheelScrollListener (not
// served by any registry); written from the app's wheel dialogs.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
