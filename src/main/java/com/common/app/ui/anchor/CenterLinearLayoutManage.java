/*
 * Lays out items like a plain LinearLayoutManager, but a smooth scroll to a position stops with
 * the target item centred in the list instead of just brought into view. Only
 * smoothScrollToPosition is changed; instant scrollToPosition keeps the default behaviour.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLinearLayoutManage extends LinearLayoutManager {
    public CenterLinearLayoutManage(Context context) {
        super(context);
    }

    public CenterLinearLayoutManage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenteringSmoothScroller scroller = new CenteringSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private static class CenteringSmoothScroller extends LinearSmoothScroller {

        CenteringSmoothScroller(Context context) {
            super(context);
        }


        // 让目标视图的中心与容器的中心对齐
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // The distance is box centre minus view centre, and snapPreference is ignored: for a
            // box 0..1000 (centre 500) and a view at 700..900 (centre 800) it returns -300, which
            // moves the view 300 px towards the start.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
