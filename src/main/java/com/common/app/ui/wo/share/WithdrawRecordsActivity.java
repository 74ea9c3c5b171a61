/*
 * Shows the withdraw history and the rose exchange history as two tabs over a ViewPager, one
 * fragment per page. The RecordsTabHolder inflates a top tab bar into the toolbar, finds the
 * pager, builds the two custom tabs and binds them to the pager; the activity then sets the
 * adapter and selects the first tab. The fragment order must match the tab order.
 */
package com.common.app.ui.wo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.tabs.CheckedTabListener;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

public class WithdrawRecordsActivity extends BaseActivity {

    private RecordsTabHolder pagerHeader;

    public static Intent newIntent(Context context) {
        return new Intent(context, WithdrawRecordsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_withdraw_record);
        // Must be built first, because setupPager uses the holder's pager and tab layout.
        pagerHeader = new RecordsTabHolder(this);
        setupPager();
    }

    private void setupPager() {
        // Index 0 is the withdraw records page and index 1 the exchange records page, matching the
        // order in which setupTabs adds the tabs.
        Fragment[] tabFragments = new Fragment[]{new WithdrawRecordsFragment(), new ExchangeRecordsFragment()};
        FragmentArrayPagerAdapter adapter  = new FragmentArrayPagerAdapter(getSupportFragmentManager(), tabFragments);
        pagerHeader.viewPager.setAdapter(adapter);
        // Called after the adapter is set, so the pager already has its pages when tab 0 is
        // selected.
        pagerHeader.selectTab(0);
    }

    private class RecordsTabHolder extends ActivityToolbarHelper {

        private ViewPager                      viewPager;
        private DachshundTabLayout             tabLayout;
        private AppCompatCheckedTextView[]     tabViews;


        RecordsTabHolder(Activity activity) {
            super(activity);
            // Inflated without attaching to the toolbar, so the addViewAtEnd below adds it exactly
            // once.
            View tab = LayoutInflater.from(activity).inflate(R.layout.view_top_tab, toolbar, false);
            tabLayout = tab.findViewById(R.id.tabLayout_top);
            addViewAtEnd(tab);
            viewPager = (ViewPager) findView(R.id.viewPager);
            setupTabs();
        }

        void selectTab(int position) {
            tabLayout.getTabAt(position).select();
        }

        void setupTabs() {
            // The array holds the two custom tab views, indexed by tab position.
            tabViews = new AppCompatCheckedTextView[2];
            TabLayout.Tab withdrawsTab = tabLayout.newTab();
            WithdrawRecordsActivity.this.getActivity();
            withdrawsTab.setCustomView(tabViews[0] = TabItemFactory.createTopTab(WithdrawRecordsActivity.this, WithdrawRecordsActivity.this.getString(R.string.withdraw), 17));
            tabLayout.addTab(withdrawsTab);
            TabLayout.Tab reedemTab = tabLayout.newTab();
            WithdrawRecordsActivity.this.getActivity();
            reedemTab.setCustomView(tabViews[1] = TabItemFactory.createTopTab(WithdrawRecordsActivity.this, WithdrawRecordsActivity.this.getString(R.string.exchange_rose), 17));
            tabLayout.addTab(reedemTab);
            // The same pager and view array go both to the layout's binding and to the selection
            // listener, so both work on the same two tabs in the same order.
            tabLayout.bindViewPager(viewPager, tabViews, false);
            tabLayout.addOnTabSelectedListener(new CheckedTabListener(viewPager, tabViews));
        }


    }
}
