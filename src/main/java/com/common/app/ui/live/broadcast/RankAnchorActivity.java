/*
 * Shows anchor rankings in three pages, one AnchorRankFragment each for the daily, weekly and
 * total periods, with a tab bar linked both ways to the pager. onCreate builds the holder first,
 * which finds the views and wires the listeners, and setupPager then attaches the adapter.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.response.Room;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

/**
 * 主播排行列表
 */
public class RankAnchorActivity extends BaseActivity {

    private RankAnchorPageHolder pageHolder;

    /**
     * The array order sets the page order, index 0 daily, 1 weekly, 2 total, and tabs are matched
     * to pages by position.
     */
    private void setupPager() {
        FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(
                getSupportFragmentManager(), new Fragment[]{
                AnchorRankFragment.newInstance("daily"),
                AnchorRankFragment.newInstance("weekly"),
                AnchorRankFragment.newInstance("total")
        });
        pageHolder.viewPager.setAdapter(pagerAdapter);
    }

    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, RankAnchorActivity.class)
                .putExtra("intent_data_key", room);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_rank_live);

        // The holder must exist before setupPager, which reads its viewPager.
        pageHolder = new RankAnchorPageHolder(this);

        setupPager();
    }

    private class RankAnchorPageHolder extends ActivityToolbarHelper {

        private ViewPager viewPager;
        private TabLayout tabLayout;

        RankAnchorPageHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(RankAnchorActivity.this.getString(R.string.anchor_rank)));
            tabLayout = (TabLayout) findViewById(R.id.tabLayout_list);
            viewPager = (ViewPager) findViewById(R.id.viewPager_list);

            // Selecting a tab moves the pager, and swiping the pager moves the tab indicator.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        }
    }
}
