/*
 * A right-to-left aware view pager that can stop its parents from taking over touch gestures.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.booking.rtlviewpager.RtlViewPager;

public class XViewPager extends RtlViewPager {

    private boolean canEvent;

    public XViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While canEvent is false, the default, every event asks the parent chain not to
        // intercept, so the pager keeps swipes that a scrolling parent would otherwise take.
        if (!canEvent) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCanEvent(boolean canEvent){
        this.canEvent = canEvent;
    }
}
