/*
 * Abstract FrameLayout base whose constructors all lead to the three-argument one, which calls
 * initAttrs. attrs is null when the one-argument constructor is used, and initAttrs runs before
 * any subclass field initializers.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseCustomView extends FrameLayout {

    public BaseCustomView(Context context) {
        this(context, null);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    public abstract void initAttrs(AttributeSet attrs);
}
