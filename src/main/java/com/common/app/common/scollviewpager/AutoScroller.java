/*
 * Moves a ViewPager forward one page every 5000 ms through a Handler loop, and installs a
 * ViewPagerScroller so each step animates over 2000 ms. start() queues the first step. Each step
 * reposts itself until stop() removes it, or until the adapter is missing or empty.
 */
package com.common.app.common.scollviewpager;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

public class AutoScroller {

    private int pageCount;
    private Handler handler=new Handler();
    private ViewPager viewPager;
    private Runnable autoRunnable = new Runnable() {
        @Override
        public void run() {
            if(viewPager.getAdapter()==null){
                return;
            }
            pageCount = viewPager.getAdapter().getCount();
            if(pageCount>0){
                // With 3 pages at item 2, (2+1)%3 gives 0. The zero duration makes the wrap back
                // to the first page a jump instead of a slide across every page.
                int nextIndex=(viewPager.getCurrentItem()+1)%pageCount;
                if (nextIndex == 0) {
                    scroller.setScrollDuration(0);
                } else {
                    scroller.setScrollDuration(2000);
                }
                viewPager.setCurrentItem(nextIndex, true);
                handler.postDelayed(autoRunnable, 5000);
            }
        }
    };
    private final ViewPagerScroller scroller;

    public AutoScroller(ViewPager viewPager) {
        this.viewPager = viewPager;
        scroller = new ViewPagerScroller(viewPager.getContext());
        scroller.attachToPager(viewPager);
    }
    public void stop() {
        if (handler != null){
            handler.removeCallbacks(autoRunnable);
        }

    }
    /**
     * 开始轮播
     */
    public void start() {
        handler.postDelayed(autoRunnable,5000);
    }
}
