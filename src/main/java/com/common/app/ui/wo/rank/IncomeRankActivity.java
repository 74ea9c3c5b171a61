/*
 * Shows a ranking in three tabs, each backed by a RankListFragment for the daily, weekly or total
 * period key. initView gives the pager its fragments and links tabs and pages both ways, so a tab
 * tap moves the pager and a swipe moves the tab indicator. It then selects the first tab.
 */
package com.common.app.ui.wo.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

public class IncomeRankActivity extends BaseActivity {

    private TabsViewHolder viewHolder;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, IncomeRankActivity.class);
    }

    private class TabsViewHolder extends ActivityToolbarHelper {
        private TabLayout tabLayout;
        private ViewPager viewPager;

        TabsViewHolder(Activity context) {
            super(context);
            addViewAtEnd(createTitleView(IncomeRankActivity.this.getString(R.string.wo_income_rank)));
            tabLayout = findView(R.id.tabLayout);
            viewPager = findView(R.id.viewpager);
        }
    }

    /**
     * No tabs are added in code, and getTabAt returns null for a missing tab, so this relies on
     * the layout declaring them.
     */
    private void selectFirstTab() {
        TabLayout.Tab tab = viewHolder.tabLayout.getTabAt(0);
        tab.select();
    }

    private void initView() {
        // Array order sets page order. It has to match the tab order in the layout, or the two-way
        // link pairs a tab with the wrong period.
        Fragment[] fragments = new Fragment[3];
        fragments[0] = RankListFragment.newInstance("daily");
        fragments[1] = RankListFragment.newInstance("weekly");
        fragments[2] = RankListFragment.newInstance("total");
        FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments);
        viewHolder.viewPager.setAdapter(pagerAdapter);

        viewHolder.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewHolder.viewPager));
        viewHolder.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(viewHolder.tabLayout));

        selectFirstTab();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_rank);
        viewHolder = new TabsViewHolder(this);
        initView();
    }
}
