package com.common.app.tabs;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Unlike PagerTabListener, there is no null check. checkedViews must be non-null and cover every
 * tab index.
 */
public class CheckedTabListener extends TabLayout.ViewPagerOnTabSelectedListener {

    private AppCompatCheckedTextView[] checkedViews;

    public CheckedTabListener(ViewPager viewPager, AppCompatCheckedTextView[] checkedViews) {
        super(viewPager);
        this.checkedViews = checkedViews;
    }

    @Override
    public void b(TabLayout.Tab tab) {
        // The base method runs first, then the check mark is updated.
        super.b(tab);
        checkedViews[tab.f()].setChecked(true);
    }

    @Override
    public void a(TabLayout.Tab tab) {
        super.a(tab);
        checkedViews[tab.f()].setChecked(true);
    }

    @Override
    public void c(TabLayout.Tab tab) {
        super.c(tab);
        checkedViews[tab.f()].setChecked(false);
    }
}
