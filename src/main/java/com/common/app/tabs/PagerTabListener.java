/*
 * Drives a FragmentStatePagerAdapter directly instead of a ViewPager. Selecting a tab adds the
 * fragment at that index to container and makes it primary, and unselecting removes it. Each
 * handler ends with finishUpdate, which commits the adapter's pending fragment transaction.
 */
package com.common.app.tabs;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps the tab check marks and a FragmentStatePagerAdapter in step with tab events, without a
 * ViewPager. checkedViews may be null; if set, it needs an entry for every index tab.getPosition() can
 * return.
 */
public class PagerTabListener implements TabLayout.OnTabSelectedListener {

    private ViewGroup container;
    private FragmentStatePagerAdapter pagerAdapter;
    private AppCompatCheckedTextView[] checkedViews;

    public PagerTabListener(ViewGroup container, AppCompatCheckedTextView[] checkedViews, FragmentStatePagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
        this.container = container;
        this.checkedViews = checkedViews;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (checkedViews != null) checkedViews[tab.getPosition()].setChecked(true);
        final int index = tab.getPosition();
        // instantiateItem returns the fragment the adapter already holds for this index, or
        // creates and adds one; setPrimaryItem marks it as the current page.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(container, index);
        pagerAdapter.setPrimaryItem(container, index, fragment);
        pagerAdapter.finishUpdate(container);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        final int index = tab.getPosition();
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(container, index);
        pagerAdapter.setPrimaryItem(container, index, fragment);
        pagerAdapter.finishUpdate(container);
        if (checkedViews != null) checkedViews[tab.getPosition()].setChecked(true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (checkedViews != null) checkedViews[tab.getPosition()].setChecked(false);
        final int index = tab.getPosition();
        // instantiateItem is called here only to get the fragment object for this index so that
        // destroyItem can remove it. destroyItem keeps its saved state for the next
        // instantiateItem at the same index.
        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(container, index);
        pagerAdapter.destroyItem(container, index, fragment);
        pagerAdapter.finishUpdate(container);
    }
}
