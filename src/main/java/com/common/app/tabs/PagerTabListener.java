package com.common.app.tabs;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps the tab check marks and a StatefulFragmentAdapter in step with tab events, without a
 * ViewPager. checkedViews may be null; if set, it needs an entry for every index tab.f() can
 * return.
 */
public class PagerTabListener implements TabLayout.OnTabSelectedListener {

    private ViewGroup container;
    private StatefulFragmentAdapter pagerAdapter;
    private AppCompatCheckedTextView[] checkedViews;

    public PagerTabListener(ViewGroup container, AppCompatCheckedTextView[] checkedViews, StatefulFragmentAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        this.container = container;
        this.checkedViews = checkedViews;
    }

    @Override
    public void a(TabLayout.Tab tab) {
        if (checkedViews != null) checkedViews[tab.f()].setChecked(true);
        final int index = tab.f();
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(container, index);
        pagerAdapter.setPrimaryItem(container, index, fragment);
        pagerAdapter.finishUpdate(container);
    }

    @Override
    public void b(TabLayout.Tab tab) {
        final int index = tab.f();
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(container, index);
        pagerAdapter.setPrimaryItem(container, index, fragment);
        pagerAdapter.finishUpdate(container);
        if (checkedViews != null) checkedViews[tab.f()].setChecked(true);
    }

    @Override
    public void c(TabLayout.Tab tab) {
        if (checkedViews != null) checkedViews[tab.f()].setChecked(false);
        final int index = tab.f();
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(container, index);
        pagerAdapter.destroyItem(container, index, fragment);
        pagerAdapter.finishUpdate(container);
    }
}
