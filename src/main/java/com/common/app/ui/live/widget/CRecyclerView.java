package com.common.app.ui.live.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Inner list linked to an MRecyclerView or CDrawerLayout, which decide from its scroll position
 * whether they take a drag away from it.
 */
public class CRecyclerView extends RecyclerView {

    public CRecyclerView(Context context) {
        super(context);
    }

    public CRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
