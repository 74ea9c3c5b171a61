/*
 * FrameLayout that reuses its width spec as the height spec, so an exact width of 300 px makes it
 * 300 px tall too.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HVSameLayout extends FrameLayout {

    public HVSameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
