/*
 * Turns a linear list into a one-item-at-a-time pager: a PagerSnapHelper snaps scrolling to whole
 * items, and each time scrolling comes to rest the snapped item's view goes to an optional
 * OnViewPagerListener.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class MyLinearLayoutManger extends LinearLayoutManager {
    private PagerSnapHelper snapHelper=new PagerSnapHelper();
    private OnViewPagerListener listener;
    public MyLinearLayoutManger(Context context) {
        super(context);
    }
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // The snap helper is attached whenever the manager is attached to a RecyclerView's window.
        snapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }
    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state){
            case RecyclerView.SCROLL_STATE_IDLE:
                View view = snapHelper.findSnapView(this);
                // No snapped view or no listener means no callback; other scroll states pass
                // straight to super.
                if (view != null&&listener!=null){
                    listener.onPageSelected(view);
                }
                break;
        }
        super.onScrollStateChanged(state);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }
}
