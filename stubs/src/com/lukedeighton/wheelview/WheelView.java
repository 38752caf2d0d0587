// Stands in for Luke Deighton's WheelView library, com.lukedeighton.wheelview.WheelView (not served
// by any registry); written from ProductDetailFragment's calls. All items of the adapter sit on one
// ring; tapping an item selects it and reports it to the click listener.
package com.lukedeighton.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lukedeighton.wheelview.adapter.WheelArrayAdapter;

public class WheelView extends View {

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }

    private WheelArrayAdapter<?> adapter;
    private OnWheelItemClickListener onWheelItemClickListener;
    private int selectedPosition = 0;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelArrayAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public WheelArrayAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        onWheelItemClickListener = listener;
    }

    public void setPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    // Item i sits on the ring at i / count of a full turn, clockwise from the top. The ring fills
    // the view, and the items are as large as the ring leaves room for.
    private float ringRadius() {
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        return outer - itemRadius();
    }

    private float itemRadius() {
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        double sin = Math.sin(Math.PI / Math.max(adapter.getCount(), 2));
        return (float) (outer * sin / (1 + sin));
    }

    private float itemX(int position) {
        double angle = 2 * Math.PI * position / adapter.getCount();
        return getWidth() / 2f + (float) Math.sin(angle) * ringRadius();
    }

    private float itemY(int position) {
        double angle = 2 * Math.PI * position / adapter.getCount();
        return getHeight() / 2f - (float) Math.cos(angle) * ringRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null)
            return;
        int r = (int) itemRadius();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Asked for anew on every draw, so the drawables show the current selection
            Drawable drawable = adapter.getDrawable(i);
            int x = (int) itemX(i);
            int y = (int) itemY(i);
            drawable.setBounds(x - r, y - r, x + r, y + r);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float r = itemRadius();
            for (int i = 0; i < adapter.getCount(); i++) {
                float dx = event.getX() - itemX(i);
                float dy = event.getY() - itemY(i);
                if (dx * dx + dy * dy <= r * r) {
                    boolean isSelected = i == selectedPosition;
                    selectedPosition = i;
                    if (onWheelItemClickListener != null)
                        onWheelItemClickListener.onWheelItemClick(this, i, isSelected);
                    invalidate();
                    break;
                }
            }
        }
        return true;
    }
}
