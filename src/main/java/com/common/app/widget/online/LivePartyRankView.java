/*
 * Builds the live room's ranking screen from three main tabs over a six-page pager, with a second
 * row of sub-tabs that picks a page within each group. Pages 0 and 1 are the gold ranking daily
 * and weekly, pages 2 and 3 are the popular ranking daily and weekly, and pages 4 and 5 are the
 * online ranking with types "1" and "0". Three tab listeners and one page listener keep
 * rankTabLayout, listTabOne, listTabTwo and the pager in step, and the checked state of each
 * custom main tab view follows the TabLayout selection. The back button only posts an EventBus
 * message, so closing the screen is left to its receiver.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.XViewPager;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.EventMessage;
import com.common.app.ui.App;
import com.common.app.tabs.ViewListPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;

/**
 * 排行版
 */

public class LivePartyRankView extends FrameLayout {

    /**
     * Looks up the views and builds the main tabs in its constructor; only rankTabLayout gets tabs
     * here, while listTabOne and listTabTwo are used as they are.
     */
    private class RankHolder extends BaseViewHolder {

        private ImageView backButton;

        private TabLayout rankTabLayout;

        private XViewPager rankPager;

        private TabLayout listTabOne;

        private TabLayout listTabTwo;


        RankHolder(View view) {
            super(view);

            backButton = (ImageView) findView(R.id.iv_back);
            rankTabLayout = (TabLayout) findView(R.id.tabLayout_rank);
            rankPager = (XViewPager) findView(R.id.viewPager_rank);
            listTabOne = (TabLayout) findView(R.id.tabLayout_list_one);
            listTabTwo = (TabLayout) findView(R.id.tabLayout_list_two);
            initTabs();
        }

        /**
         * One custom view per main tab, indexed by tab position; the listeners toggle its checked
         * state, so only positions 0 to 2 are valid.
         */
        private AppCompatCheckedTextView[] rankTabs;

        void initTabs() {
            rankTabs = new AppCompatCheckedTextView[3];

            TabLayout tabLayout__rank = rankTabLayout;

            TabLayout.Tab tab = tabLayout__rank.newTab();
            // The order of these three addTab calls fixes positions 0 gold, 1 popular and 2
            // online, which every switch in setupPagers relies on.
            rankTabs[0] = TabItemFactory.createCheckedTab(getContext(), App.getInstance().getString(R.string.live_gold_rank), R.drawable.selector_top_left_bg);
            tab.setCustomView(rankTabs[0]);
            tabLayout__rank.addTab(tab);
            tabLayout__rank = rankTabLayout;
            tab = tabLayout__rank.newTab();
            rankTabs[1] = TabItemFactory.createCheckedTab(getContext(), App.getInstance().getString(R.string.live_popular_rank), R.drawable.selector_top_middle_bg);
            tab.setCustomView(rankTabs[1]);
            tabLayout__rank.addTab(tab);
            tabLayout__rank = rankTabLayout;
            tab = tabLayout__rank.newTab();
            rankTabs[2] = TabItemFactory.createCheckedTab(getContext(), App.getInstance().getString(R.string.live_online), R.drawable.selector_top_right_bg);
            tab.setCustomView(rankTabs[2]);
            tabLayout__rank.addTab(tab);


            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the "live_close_rank" message; this view does not hide itself.
                    EventBus.getDefault().post(new EventMessage("live_close_rank"));
                }
            });
        }
    }

    public LivePartyRankView(Context context) {
        this(context, null);
    }

    public LivePartyRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private RankHolder holder;

    /**
     * The order of views in this list is the page numbering that all the switch statements below
     * map to, so reordering it breaks tab navigation.
     */
    private void setupPagers() {
        List<View> views = new ArrayList<>();
        LivePartyRankGoldView w = new LivePartyRankGoldView(getContext());
        // Gold daily becomes page 0 and gold weekly page 1.
        w.setType("daily");
        views.add(w);
        w = new LivePartyRankGoldView(getContext());
        w.setType("weekly");
        views.add(w);

        LivePartyRankPopularView w2 = new LivePartyRankPopularView(getContext());
        w2.setType("daily");
        views.add(w2);
        w2 = new LivePartyRankPopularView(getContext());
        w2.setType("weekly");
        views.add(w2);

        LivePartyRankOnlineView w3 = new LivePartyRankOnlineView(getContext());
        // The online views use the type strings "1" for page 4 and "0" for page 5.
        w3.setType("1");
        views.add(w3);
        w3 = new LivePartyRankOnlineView(getContext());
        w3.setType("0");
        views.add(w3);

        ViewListPagerAdapter<View> adapter = new ViewListPagerAdapter<>(views);
        holder.rankPager.setAdapter(adapter);
        // The tab listener is added only later, so selecting tab 0 here does not run it, and
        // rankTabs[0] has to be checked by hand on the next line.
        selectTab(holder.rankTabLayout, 0);
        holder.rankTabs[0].setChecked(true);
        holder.rankPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps a page to main tab position/2 and sub-tab position%2; for example, page 3
                // gives main tab 1 and sub-tab 1. listTabOne shows for pages 0 to 3, and
                // listTabTwo for pages 4 and 5.
                switch (position) {
                    default:
                        break;
                    case 0:
                        holder.listTabOne.setVisibility(VISIBLE);
                        holder.listTabTwo.setVisibility(GONE);
                        selectTab(holder.rankTabLayout, 0);
                        selectTab(holder.listTabOne, 0);
                        break;
                    case 1:
                        holder.listTabOne.setVisibility(VISIBLE);
                        holder.listTabTwo.setVisibility(GONE);
                        selectTab(holder.rankTabLayout, 0);
                        selectTab(holder.listTabOne, 1);
                        break;
                    case 2:
                        holder.listTabOne.setVisibility(VISIBLE);
                        holder.listTabTwo.setVisibility(GONE);
                        selectTab(holder.rankTabLayout, 1);
                        selectTab(holder.listTabOne, 0);
                        break;
                    case 3:
                        holder.listTabOne.setVisibility(VISIBLE);
                        holder.listTabTwo.setVisibility(GONE);
                        selectTab(holder.rankTabLayout, 1);
                        selectTab(holder.listTabOne, 1);
                        break;
                    case 4:
                        holder.listTabOne.setVisibility(GONE);
                        holder.listTabTwo.setVisibility(VISIBLE);
                        selectTab(holder.rankTabLayout, 2);
                        selectTab(holder.listTabTwo, 0);
                        break;
                    case 5:
                        holder.listTabOne.setVisibility(GONE);
                        holder.listTabTwo.setVisibility(VISIBLE);
                        selectTab(holder.rankTabLayout, 2);
                        selectTab(holder.listTabTwo, 1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        holder.rankTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting keeps the tab checked, so its look does not drift from the
                // selection.
                holder.rankTabs[tab.getPosition()].setChecked(true);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Checks the new tab, then jumps to the first page of its group: tab 0 goes to
                // page 0, tab 1 to page 2 and tab 2 to page 4.
                holder.rankTabs[tab.getPosition()].setChecked(true);
                switch (position) {
                    default:
                        break;
                    case 0:
                        holder.rankPager.setCurrentItem(0);
                        holder.listTabOne.setVisibility(VISIBLE);
                        holder.listTabTwo.setVisibility(GONE);
                        selectTab(holder.listTabOne, 0);
                        break;
                    case 1:
                        holder.rankPager.setCurrentItem(2);
                        holder.listTabOne.setVisibility(VISIBLE);
                        holder.listTabTwo.setVisibility(GONE);
                        selectTab(holder.listTabOne, 0);
                        break;
                    case 2:
                        holder.rankPager.setCurrentItem(4);
                        holder.listTabOne.setVisibility(GONE);
                        holder.listTabTwo.setVisibility(VISIBLE);
                        selectTab(holder.listTabTwo, 0);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unchecks the previous tab so that exactly the selected tab shows as checked.
                holder.rankTabs[tab.getPosition()].setChecked(false);
            }
        });
        holder.listTabOne.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // listTabOne serves both the gold and popular groups, so the main tab decides the
                // page; main tab 1 with sub-tab 1 gives page 3.
                int mainTabPosition = holder.rankTabLayout.getSelectedTabPosition();
                int position = tab.getPosition();
                switch (position) {
                    default:
                        break;
                    case 0:
                        holder.rankPager.setCurrentItem(mainTabPosition == 0 ? 0 : 2);
                        break;
                    case 1:
                        holder.rankPager.setCurrentItem(mainTabPosition == 0 ? 1 : 3);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        holder.listTabTwo.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    default:
                        break;
                    case 0:
                        // listTabTwo only serves the online group, so its two positions map
                        // straight to pages 4 and 5.
                        holder.rankPager.setCurrentItem(4);
                        break;
                    case 1:
                        holder.rankPager.setCurrentItem(5);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    public LivePartyRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_ranking_live, this, false);
        addView(view);
        holder = new RankHolder(view);
        // Must run after holder is assigned, because setupPagers reads the holder's views and
        // rankTabs.
        setupPagers();
    }

    private void selectTab(TabLayout tabLayout, int index) {
        // getTabAt gives null for an index the layout lacks, and that case is skipped instead of
        // crashing.
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

}
