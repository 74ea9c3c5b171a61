/*
 * Shows the home screen's tab strip and pager, and decides which child feeds it holds. initView
 * registers for EventBus and calls loadConfig. Its anchor flag, or false on error, goes to
 * loadNations, whose reply fills nations and then builds a RecommendFragment plus either four or
 * two other list pages through setupTabs and HomeViewHolder.initTabs. The selected nation is
 * shared state: it starts as the first entry of nations, changes through the region popup and is
 * reset by onHiddenChanged, and each change is pushed into the RecommendFragment before it
 * reloads. A login event repeats the whole config-then-nations chain, which rebuilds the tabs.
 */
package com.common.app.ui.feed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Config;
import com.common.app.network.response.Nation;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.PopupHelper;
import com.common.app.helper.StatusBarHelper;
import com.common.app.tabs.CheckedTabListener;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.common.app.ui.home.search.SearchActivity;
import com.common.app.ui.home.widget.RegionPopView;
import com.common.app.ui.leaderboard.LeaderBoardActivity;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class HomeFragment extends BaseFragment {

    /**
     * Created in bindViews; initTabs, setupTabs and every button handler reach the header views
     * through it.
     */
    private HomeViewHolder viewHolder;
    /**
     * Weak handle to the first-tab feed. Every use checks get() for null, and it is replaced each
     * time the pages are rebuilt.
     */
    private WeakReference<RecommendFragment> recommendRef;
    /**
     * Nation currently applied to the first tab; stays null until nations has at least one entry.
     */
    private Nation nation;
    /**
     * Filled only by a successful getNations reply. While it is empty, the region button does
     * nothing and onHiddenChanged skips its reset.
     */
    private List<Nation> nations = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Finds the header views, wires the search, rank and region buttons, and builds the tabs. As
     * an inner class it reads and writes the fragment's nation, nations and recommendRef directly.
     */
    private class HomeViewHolder extends BaseViewHolder {

        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;
        private ImageView searchIcon;
        private ImageView rankIcon;
        private TextView regionText;
        private View topView;

        HomeViewHolder(View root) {
            super(root);
            tabLayout = (DachshundTabLayout) findViewById(R.id.tabLayout_home);
            viewPager = (ViewPager) findViewById(R.id.viewPager_home);
            // With at most five tabs, a limit of five keeps every page created while the user
            // swipes, so off-screen lists keep their loaded rows.
            viewPager.setOffscreenPageLimit(5);
            searchIcon = (ImageView) findViewById(R.id.iv_search);
            rankIcon = (ImageView) findViewById(R.id.iv_rank);
            regionText = (TextView) findViewById(R.id.tv_region);
            topView = findViewById(R.id.rl_top_view);
            bindActions();
        }


        void bindActions() {
            StatusBarHelper.setTopPadding(activity, topView);
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), SearchActivity.createIntent(getActivity()));
                }
            });
            rankIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getActivity(), LeaderBoardActivity.newIntent(getActivity()));
                }
            });
            regionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // nations is empty until getNations succeeds, so a tap before then, or after a
                    // failed load, opens nothing.
                    if (nations.isEmpty()) {
                        return;
                    }
                    RegionPopView regionPopView = new RegionPopView(activity);
                    regionPopView.showRegions(nations, nation);
                    regionPopView.setOnSelectTagListener(new RegionPopView.OnRegionSelectListener() {
                        @Override
                        public void onRegionSelected(Nation selectNation) {
                            // Picking a region closes the popup, stores the choice and reloads the
                            // first tab from page 0 with its spinner. If the feed has been
                            // collected, only the stored nation changes.
                            PopupHelper.dismissPopup();
                            nation = selectNation;
                            if (recommendRef != null && recommendRef.get() != null) {
                                recommendRef.get().setNation(nation);
                                recommendRef.get().refreshWithLoading(true);
                            }
                        }
                    });
                    PopupHelper.showPopup(topView, regionPopView);
                }
            });
        }

        /**
         * Kept so the next initTabs call can detach it; without that, every rebuild after a login
         * would add another listener to the same tab layout.
         */
        private CheckedTabListener tabSelectListener;

        /**
         * fragments and the tab labels must line up: index 0 is Hot, then Followed, then Man,
         * Potential and Wealthy for anchors or New otherwise. The label array is sized from
         * fragments.length, so an anchor call needs five fragments and any other call at least
         * three.
         */
        void initTabs(boolean isAnchor, Fragment... fragments) {
            try {
                // Removes the tabs from any earlier call before the new set is added.
                tabLayout.clearTabs();
                final AppCompatCheckedTextView[] checkedTextViews = new AppCompatCheckedTextView[fragments.length];
                tabLayout.addTab(tabLayout.newTab().setCustomView(checkedTextViews[0] = TabItemFactory.create(getContext2(), getString2(R.string.home_hot), R.color.selector_top_tab_text, 17, true)));
                tabLayout.addTab(tabLayout.newTab().setCustomView(checkedTextViews[1] = TabItemFactory.create(getContext2(), getString2(R.string.home_followed), R.color.selector_top_tab_text, 17, true)));
                if (isAnchor) {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(checkedTextViews[2] = TabItemFactory.create(getContext2(), getString2(R.string.home_man), R.color.selector_top_tab_text, 17, true)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(checkedTextViews[3] = TabItemFactory.create(getContext2(), getString2(R.string.home_potential), R.color.selector_top_tab_text, 17, true)));
                    tabLayout.addTab(tabLayout.newTab().setCustomView(checkedTextViews[4] = TabItemFactory.create(getContext2(), getString2(R.string.home_Wealthy), R.color.selector_top_tab_text, 17, true)));
                } else {
                    tabLayout.addTab(tabLayout.newTab().setCustomView(checkedTextViews[2] = TabItemFactory.create(getContext2(), getString2(R.string.home_new), R.color.selector_top_tab_text, 17, true)));

                }


                if (tabSelectListener != null) {
                    tabLayout.removeOnTabSelectedListener(tabSelectListener);
                }
                tabLayout.bindViewPager(viewPager, checkedTextViews);
                tabLayout.addOnTabSelectedListener(tabSelectListener = new CheckedTabListener(viewPager, checkedTextViews) {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        super.onTabSelected(tab);
                        int pos = tab.getPosition();
                        // the region filter only applies to the first tab
                        regionText.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
                    }
                });
                // The child fragment manager ties the pages to this fragment's lifecycle rather
                // than the activity's.
                final FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getChildFragmentManager(), fragments);
                viewHolder.viewPager.setAdapter(adapter);

                // Returns the strip and pager to the Hot tab after every rebuild.
                TabLayout.Tab checkedTab = viewHolder.tabLayout.getTabAt(0);
                if (checkedTab != null) {
                    checkedTab.select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void bindViews(View view) {

        viewHolder = new HomeViewHolder(view);
    }

    @Override
    protected void initView() {
        // The isRegistered check keeps a repeated initView from registering twice, which EventBus
        // would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Starts loading only while attached, since the replies build pages through
        // getChildFragmentManager.
        if (isAdded()) {
            loadConfig();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // A login restarts the config-then-nations chain, so the tab set is rebuilt for the new
        // account's anchor flag.
        if ("login".equals(message.name)) {
            loadConfig();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the first tab is pointed back at the first nation.
        // Example: list [A, B] with B picked in the popup; after a hide and show, nation becomes A
        // and the feed reloads. If it is already A, nothing reloads.
        if (!hidden
                && recommendRef != null
                && recommendRef.get() != null
                && !nations.isEmpty()) {
            Nation head = nations.get(0);
            if (nation == null || !TextUtils.equals(head.nation, nation.nation)) {
                nation = head;
                recommendRef.get().setNation(nation);
                recommendRef.get().refreshWithLoading(true);
            }
        }
    }

    /**
     * Used when getNations fails. nations keeps whatever an earlier successful load left, so a
     * later rebuild can still start with the first known nation.
     */
    private void createPages(boolean isAnchor) {
        //创建子fragment
        RecommendFragment recommendFragment = new RecommendFragment();
        // Replacing the handle makes later region picks and onHiddenChanged act on this new feed.
        recommendRef = new WeakReference<>(recommendFragment);
        if (!nations.isEmpty()) {
            // Set before the feed is attached, so its first load already carries this nation.
            nation = nations.get(0);
            recommendRef.get().setNation(nation);
        }
        setupTabs(isAnchor);

    }

    private void setupTabs(boolean isAnchor) {
        // Anchor accounts get five pages and others three; the order must match the tab labels
        // added in initTabs.
        if (isAnchor) {
            viewHolder.initTabs(true, recommendRef.get(),
                    UserListFragment.newInstance(3),
                    HomeListFragment.newInstance(5),
                    HomeListFragment.newInstance(6),
                    new RichManListFragment()
            );
        } else {
            viewHolder.initTabs(false, recommendRef.get(), UserListFragment.newInstance(3), UserListFragment.newInstance(4));
        }
    }

    //请求config

    private void loadConfig() {
        ApiClient.getInstance().getApiService()
                .getLoadingConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Config>() {
                    @Override
                    public void onError(int errCode, String error, Config config) {
                        super.onError(errCode, error, config);
                        // A config failure still goes on to load nations, with the non-anchor tab
                        // set.
                        loadNations(false);
                    }

                    @Override
                    public void onSuccess(Config config) {
                        // The anchor flag from config picks which tab set is built.
                        loadNations(config.isAnchor());
                    }
                });
    }

    /**
     * Both outcomes end in building the pages: success first replaces nations, failure reuses the
     * current list.
     */
    private void loadNations(final boolean isAnchor) {
        ApiClient.getInstance().getApiService()
                .getNations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Nation>>() {
                    @Override
                    public void onError(int errCode, String error, List<Nation> nations) {
                        super.onError(errCode, error, nations);
                        createPages(isAnchor);
                    }

                    @Override
                    public void onSuccess(List<Nation> subjectInfos) {
                        // clear followed by addAll replaces the list in place, so a login reload
                        // does not append duplicate nations.
                        nations.clear();
                        nations.addAll(subjectInfos);
                        //创建子fragment
                        RecommendFragment recommendFragment = new RecommendFragment();
                        recommendRef = new WeakReference<>(recommendFragment);
                        if (!nations.isEmpty()) {
                            nation = nations.get(0);
                            recommendRef.get().setNation(nation);

                        }
                        setupTabs(isAnchor);
                    }
                });
    }


}
