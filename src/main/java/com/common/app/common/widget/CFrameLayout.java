/*
 * Abstract FrameLayout base that inflates the subclass's layout during construction, adds it as
 * the only child and passes the inflated root to initView. getLayoutId and initView run from the
 * superclass constructor, before the subclass's own field initializers, so they must not depend on
 * those fields.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public abstract class CFrameLayout extends FrameLayout {

    public CFrameLayout(Context context) {
        this(context, null);
    }

    public CFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        addView(view);
        initView(view);
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutId();
}
