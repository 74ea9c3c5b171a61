/*
 * Keeps a row of check-marked views in step with the TabLayout, while the superclass moves the
 * ViewPager to the selected tab. Selecting or reselecting a tab checks the view at its index, and
 * unselecting unchecks it.
 */
package com.common.app.tabs;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class CheckedTabListener extends TabLayout.ViewPagerOnTabSelectedListener {

    /**
     * Indexed by tab position, so it needs an entry for every tab or a tab event throws
     * ArrayIndexOutOfBoundsException.
     */
    private AppCompatCheckedTextView[] checkedViews;

    public CheckedTabListener(ViewPager viewPager, AppCompatCheckedTextView[] checkedViews) {
        super(viewPager);
        this.checkedViews = checkedViews;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        checkedViews[tab.getPosition()].setChecked(true);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);
        checkedViews[tab.getPosition()].setChecked(true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        super.onTabUnselected(tab);
        checkedViews[tab.getPosition()].setChecked(false);
    }
}
