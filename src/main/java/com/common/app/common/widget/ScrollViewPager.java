/*
 * ViewPager whose swiping is off by default and turned on with setScrollable(true).
 */
package com.common.app.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//限制viewPager滑动

@SuppressLint("ClickableViewAccessibility")
public class ScrollViewPager
        extends ViewPager {

    private boolean scrollable = false;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While not scrollable, touches are never taken from children and the pager's own paging
        // logic never runs.
        return this.scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true when not scrollable consumes the gesture without paging, so it does not
        // fall through to views behind.
        return !this.scrollable || super.onTouchEvent(ev);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
