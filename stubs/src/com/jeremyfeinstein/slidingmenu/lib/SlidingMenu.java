// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, which
// no Maven registry serves: a view that holds a menu panel behind the content. While the menu
// shows, the content is moved right so that the menu is seen beside a strip of the content
// (behindOffset wide); a tap on that strip brings the content back. No slide animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    private View menu;
    private View content;
    private int behindOffset;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, 0);
        menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    public void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        addView(content);
    }

    /** Width in pixels of the content strip that stays in view while the menu shows. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void showMenu() {
        setMenuShowing(true);
    }

    public void showContent() {
        setMenuShowing(false);
    }

    public void toggle() {
        setMenuShowing(!menuShowing);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    private void setMenuShowing(boolean showing) {
        menuShowing = showing;
        if (menu != null) {
            menu.setVisibility(showing ? VISIBLE : INVISIBLE);
        }
        requestLayout();
        invalidate();
    }

    private int menuWidth(int width) {
        return Math.max(0, width - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (menu != null) {
            menu.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (menu != null) {
            menu.layout(0, 0, menuWidth(width), height);
        }
        if (content != null) {
            int left = menuShowing ? menuWidth(width) : 0;
            content.layout(left, 0, left + width, height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu shows, touches on the content strip belong to this view.
        return menuShowing && content != null && ev.getX() >= content.getLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuShowing && content != null && ev.getX() >= content.getLeft()) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
