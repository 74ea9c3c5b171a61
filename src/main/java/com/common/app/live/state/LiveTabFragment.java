/*
 * Shows the live tab as two top tabs over a ViewPager of two RoomListFragment pages, built with
 * the arguments 1 and 4. bindViews builds the TabHolder and its tabs, and setupPager reads that
 * holder, so bindViews must run before initView. Each time the fragment is shown again it posts
 * "live_refresh_room_list" on EventBus.
 */
package com.common.app.live.state;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.EventMessage;
import com.common.app.ui.live.broadcast.RoomListFragment;
import com.common.app.helper.StatusBarHelper;
import com.common.app.tabs.CheckedTabListener;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.mobi.ensugar.R;
import org.greenrobot.eventbus.EventBus;

public class LiveTabFragment extends BaseFragment {

    private TabHolder tabHolder;

    private void setupPager() {
        // Page order follows tab order: page 0 sits under the first tab, page 1 under the second.
        Fragment[] fragments = new Fragment[2];
        fragments[0] = RoomListFragment.newInstance(1);
        fragments[1] = RoomListFragment.newInstance(4);
        FragmentArrayPagerAdapter pagerAdapter =
                new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments);
        tabHolder.viewPager.setAdapter(pagerAdapter);
        // Selected only after the adapter is set, so the pager has a page 0 to show.
        tabHolder.selectTab(0);
    }

    @Override
    protected void bindViews(View view) {
        tabHolder = new TabHolder(view);
    }

    @Override
    protected void initView() {
        setupPager();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible asks the lists to refresh; hiding posts nothing.
        if (!hidden) {
            EventBus.getDefault()
                    .post(new EventMessage("live_refresh_room_list"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live;
    }

    private class TabHolder extends BaseViewHolder {
        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;
        private AppCompatCheckedTextView[] tabButtons;
        private View topView;

        TabHolder(View view) {
            super(view);
            tabLayout = (DachshundTabLayout) findViewById(R.id.tabLayout_broadcast);
            viewPager = (ViewPager) findViewById(R.id.viewPager_live);
            // A limit of 3 is above the two pages, so both pages stay created while the pager
            // lives.
            viewPager.setOffscreenPageLimit(3);
            topView = findViewById(R.id.rl_top_view);
            setupTabs();
        }

        void setupTabs() {
            StatusBarHelper.setStatusBarPadding(LiveTabFragment.this.getActivity(), topView);
            // Two buttons, one per tab and per page; the counts must stay equal.
            tabButtons = new AppCompatCheckedTextView[2];
            tabLayout.addTab(tabLayout.newTab()
                    .setCustomView(tabButtons[0] = TabItemFactory
                            .createTabView(LiveTabFragment.this.getActivity(), getString2(R.string.live_active),
                                    R.color.selector_top_tab_text, 17, true)));
            tabLayout.addTab(tabLayout.newTab()
                    .setCustomView(tabButtons[1] = TabItemFactory
                            .createTabView(LiveTabFragment.this.getActivity(), getString2(R.string.live_new),
                                    R.color.selector_top_tab_text, 17, true)));
            // The buttons go in with the pager so their checked state can follow the current page.
            tabLayout.bindViewPager(viewPager, tabButtons);
            tabLayout.addOnTabSelectedListener(new CheckedTabListener(viewPager, tabButtons));
        }

        void selectTab(int position) {
            // position must be 0 or 1; getTabAt gives null outside the existing tabs.
            tabLayout.getTabAt(position).select();
        }
    }
}
