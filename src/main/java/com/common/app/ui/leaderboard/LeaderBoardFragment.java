/*
 * Builds the leaderboard page: two check views choose the woman or man side, and a TabLayout with
 * a ViewPager moves between a daily and a weekly list for that side. initView creates all four
 * list fragments once and opens the woman side. Each switch builds a new pager adapter over the
 * chosen pair, swaps the listeners that keep the tabs and pager in step, and returns to the first
 * tab. The check-state guard in the click handlers stops a repeat tap on the active side from
 * rebuilding the pager.
 */
package com.common.app.ui.leaderboard;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

public class LeaderBoardFragment extends BaseFragment {

    /**
     * switchTab dereferences this, so bindViews must have set it before initView calls switchTab.
     */
    private HeaderHolder headerHolder;

    /**
     * The four list fragments are created once in initView, and the same instances are handed to
     * each new adapter when sides switch.
     */
    private WomanListFragment womenDailyFragment;
    private WomanListFragment womenWeeklyFragment;
    private ManListFragment manDailyFragment;
    private ManListFragment manWeeklyFragment;

    /**
     * Both listeners are kept so the next switch can detach them. Otherwise every switch would add
     * one more listener pair to the same tab layout and pager.
     */
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    /**
     * id 1 selects the woman pair and any other value the man pair. In both cases the daily
     * fragment comes first, matching tab 0.
     */
    private void switchTab(int id) {
        Fragment[] fragments;
        if (id == 1) {
            fragments = new Fragment[] { womenDailyFragment, womenWeeklyFragment };
        } else {
            fragments = new Fragment[] { manDailyFragment, manWeeklyFragment };
        }
        // Drops the page views left by the previous adapter before the new adapter is attached.
        headerHolder.viewPager.removeAllViews();
        // With id 1 the pages get item ids 10 and 11, and with id 2 they get 20 and 21, so the two
        // sides never share an id.
        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments) {
            @Override
            public long getItemId(int position) {
                // Each side gets its own ids, so the pager does not find the other side's
                // fragments again under the same tag.
                return id * 10L + position;
            }
        };
        headerHolder.viewPager.setAdapter(adapter);

        // Both listeners are null only before the first switch. After that they are always set
        // together, so one check covers both.
        if (tabSelectedListener != null) {
            headerHolder.tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            headerHolder.viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        // The new listeners tie tab clicks to pager pages and page swipes back to tab selection.
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(headerHolder.viewPager);
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(headerHolder.tabLayout);
        headerHolder.tabLayout.addOnTabSelectedListener(tabSelectedListener);
        headerHolder.viewPager.addOnPageChangeListener(pageChangeListener);

        // A switch always starts on the first tab, so the daily list is shown.
        selectFirstTab();
    }

    /**
     * Assumes the tab layout already holds at least one tab, because getTabAt returns null for an
     * index that does not exist.
     */
    private void selectFirstTab() {
        headerHolder.tabLayout.getTabAt(0).select();
    }

   @Override
    protected void bindViews(View view) {
        headerHolder = new HeaderHolder(view);
    }

    @Override
    protected void initView() {
        // The strings are passed as the data page argument, which each list forwards to its
        // ranking request.
        womenDailyFragment = WomanListFragment.newInstance("daily");
        womenWeeklyFragment = WomanListFragment.newInstance("weekly");
        manDailyFragment = ManListFragment.newInstance("daily");
        manWeeklyFragment = ManListFragment.newInstance("weekly");
        // The page opens on the woman side.
        switchTab(1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_leaderboard;
    }

    /**
     * Looks up the side switches, tab layout and pager, then attaches the click handlers in the
     * constructor, so the views are ready before initView runs.
     */
    private class HeaderHolder extends BaseViewHolder {

        private AppCompatCheckedTextView womanCheck;
        private AppCompatCheckedTextView manCheck;
        private TabLayout tabLayout;
        private ViewPager viewPager;

        HeaderHolder(View itemView) {
            super(itemView);
            womanCheck = findViewById(R.id.tv_woman);
            manCheck = findViewById(R.id.tv_man);
            tabLayout = findViewById(R.id.tabLayout_leader_board);
            viewPager = findViewById(R.id.viewPager_leader_board);

            bindListeners();
        }

        void bindListeners() {
            womanCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the side already checked does nothing, so the pager is not rebuilt
                    // for no change.
                    if (!womanCheck.isChecked()) {
                        womanCheck.setChecked(true);
                        manCheck.setChecked(false);

                        switchTab(1);
                    }
                }
            });

            manCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!manCheck.isChecked()) {
                        womanCheck.setChecked(false);
                        manCheck.setChecked(true);

                        // 2 selects the man pair. Any id other than 1 would do the same.
                        switchTab(2);
                    }
                }
            });
        }
    }
}
