/*
 * Shows two message pages, comments first and likes second, in a ViewPager switched by a custom
 * tab strip. onCreate builds the inner toolbar, which finds the pager and tab layout and creates
 * one checked-text tab per page. initViewPager then attaches the fragment adapter and selects the
 * first tab. Tabs, fragments and tab views share indexes 0 and 1, so their order must match.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.tabs.CheckedTabListener;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.common.app.common.widget.tab.TabItemFactory;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

public class DynamicMessageActivity extends BaseActivity {

    private DynamicMessageToolbar toolbar;

    public static Intent createIntent(Context context) {
        return new Intent(context, DynamicMessageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_message);
        toolbar = new DynamicMessageToolbar(this);
        initViewPager();
    }

    private void initViewPager() {
        // Fragment order must match the tab order in setupTabs: index 0 pairs with the comment tab
        // and index 1 with the like tab.
        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), new Fragment[]{
                new MessageListFragment(), new LikeListFragment()});
        toolbar.viewPager.setAdapter(adapter);
        // Selects the first tab once the pager has its adapter; getTabAt returns null when no tab
        // exists at that index, hence the check.
        TabLayout.Tab tab = toolbar.tabLayout.getTabAt(0);
        if (tab != null) {
            tab.select();
        }
    }

    private class DynamicMessageToolbar extends ActivityToolbarHelper {
        private ViewPager viewPager;
        private DachshundTabLayout tabLayout;
        private AppCompatCheckedTextView[] tabViews;

        DynamicMessageToolbar(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(activity.getString(R.string.dynamic_message)));
            viewPager = (ViewPager) findView(R.id.viewPager);
            tabLayout = (DachshundTabLayout) findView(R.id.tabLayout);
            setupTabs();
        }

        void setupTabs() {
            // The array size equals the number of tabs and fragments. The same indexes are shared
            // with bindViewPager and CheckedTabListener.
            tabViews = new AppCompatCheckedTextView[2];
            TabLayout.Tab tab0 = tabLayout.newTab();
            tab0.setCustomView(tabViews[0] = TabItemFactory.createTab(DynamicMessageActivity.this.getActivity(),
                    getString(R.string.comment)));
            tabLayout.addTab(tab0);
            TabLayout.Tab tab1 = tabLayout.newTab();
            tab1.setCustomView(tabViews[1] = TabItemFactory.createTab(DynamicMessageActivity.this.getActivity(),
                    getString(R.string.like)));
            tabLayout.addTab(tab1);

            // The same pager and tab-view array go to both bindViewPager and CheckedTabListener,
            // so each sees the tabs at the same indexes.
            tabLayout.bindViewPager(viewPager, tabViews);
            tabLayout.addOnTabSelectedListener(new CheckedTabListener(viewPager, tabViews));
        }
    }
}
