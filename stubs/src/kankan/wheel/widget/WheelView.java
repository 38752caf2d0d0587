// Stands in for the kankan android-wheel library's kankan.wheel.widget.WheelView (not served by any
// registry); written from the app's wheel dialogs (OrderFragment, MeetingRoomFragment,
// MeetingFixFragment, CustomWheelDateTimeDialog). A vertical column showing the current item in the
// middle with its neighbours above and below; dragging up or down moves the current item by one
// for every item height dragged, and scrolling listeners hear when a drag starts and ends.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private float lastTouchY;
    private float draggedY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        buildItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        buildItems();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        buildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
            return;
        int count = viewAdapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic)
                return;
            index = ((index % count) + count) % count;
        }
        currentItem = index;
        buildItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void buildItems() {
        removeAllViews();
        if (viewAdapter == null)
            return;
        int count = viewAdapter.getItemsCount();
        for (int offset = -(visibleItems / 2); offset <= visibleItems / 2; offset++) {
            int index = currentItem + offset;
            if (isCyclic && count > 0)
                index = ((index % count) + count) % count;
            View item;
            if (index >= 0 && index < count) {
                item = viewAdapter.getItem(index, this);
                item.setAlpha(offset == 0 ? 1f : 0.4f);
            } else {
                item = new View(getContext());
            }
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = event.getY();
            draggedY = 0;
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingStarted(this);
            break;
        case MotionEvent.ACTION_MOVE:
            draggedY += event.getY() - lastTouchY;
            lastTouchY = event.getY();
            float itemHeight = getHeight() / (float) visibleItems;
            // Dragging up brings the next items into the middle
            while (itemHeight > 0 && Math.abs(draggedY) >= itemHeight) {
                int step = draggedY < 0 ? 1 : -1;
                draggedY += step * itemHeight;
                setCurrentItem(currentItem + step);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            for (OnWheelScrollListener listener : scrollingListeners)
                listener.onScrollingFinished(this);
            break;
        }
        return true;
    }
}
