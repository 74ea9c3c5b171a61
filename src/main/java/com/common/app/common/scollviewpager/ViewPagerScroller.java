/*
 * Scroller whose scroll duration is set from outside: both startScroll overloads ignore the
 * duration they are given and use scrollDuration, 2000 ms by default. attachToPager swaps it into
 * a ViewPager through reflection, so the pager's page animations use it.
 */
package com.common.app.common.scollviewpager;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
    private int scrollDuration=2000;
    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void attachToPager(ViewPager pager){
        try {
            // If ViewPager has no such field or the write fails, the error is only printed and the
            // pager keeps its own scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(pager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDuration(int scrollDuration){
        this.scrollDuration=scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
