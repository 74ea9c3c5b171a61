package com.common.app.common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose tabs are checked text views. bindViewPager makes a page swipe select its tab;
 * CheckedTabListener does the other way and moves the check marks.
 */
public class DachshundTabLayout extends TabLayout {

    private ViewPager boundPager;
    private TabLayoutOnPageChangeListener pageListener;

    public DachshundTabLayout(Context context) {
        super(context);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindViewPager(ViewPager viewPager, AppCompatCheckedTextView[] tabViews) {
        bindViewPager(viewPager, tabViews, true);
    }

    /**
     * Follows the pager's page with the selected tab and checks the view of the current page.
     * showIndicator false hides the line under the selected tab. Binding again replaces the
     * earlier pager listener.
     */
    public void bindViewPager(ViewPager viewPager, AppCompatCheckedTextView[] tabViews, boolean showIndicator) {
        if (boundPager != null && pageListener != null) {
            boundPager.removeOnPageChangeListener(pageListener);
        }
        boundPager = viewPager;
        pageListener = new TabLayoutOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(pageListener);
        if (!showIndicator) {
            setSelectedTabIndicator(null);
        }
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                tabViews[i].setChecked(i == current);
            }
        }
    }

    public void clearTabs() {
        removeAllTabs();
    }
}
