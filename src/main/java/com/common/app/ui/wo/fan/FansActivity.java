/*
 * Hosts two pages, followed users and followers, under tabs placed in the toolbar. The caller
 * chooses which page opens first. The holder builds the tabs in its constructor. After that,
 * onCreate reads the starting tab from the intent, and setupPager attaches the fragments and
 * selects that tab.
 */
package com.common.app.ui.wo.fan;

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
import com.mobi.ensugar.R;

public class FansActivity extends BaseActivity {

    private FansTabHolder holder;
    private int initialTab;

    public static Intent createIntent(Context context, int initialTab) {
        // initialTab is 0 for followed users and 1 for followers. This follows the order of the
        // fragments in setupPager.
        return new Intent(context, FansActivity.class).putExtra("intent_data_key", initialTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        holder = new FansTabHolder(this);
        // With no extra, the followed page opens.
        initialTab = getIntent().getIntExtra("intent_data_key", 0);
        setupPager();
    }

    private void setupPager() {
        // The array order must match the tab order in setupTabs, so that position 0 is followed
        // and position 1 is followers.
        Fragment[] fragments = new Fragment[]{new FollowedFragment(), new FollowersFragment()};
        FragmentArrayPagerAdapter adapter = new FragmentArrayPagerAdapter(getSupportFragmentManager(), fragments);
        holder.viewPager.setAdapter(adapter);
        // Runs after setAdapter. initialTab must be 0 or 1, since getTabAt returns null for other
        // positions.
        holder.selectTab(initialTab);
    }

    private class FansTabHolder extends ActivityToolbarHelper {
        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;
        private AppCompatCheckedTextView[] tabs;

        FansTabHolder(Activity activity) {
            super(activity);
            // The toolbar is passed only so the inflated view gets the right layout params. It is
            // not attached until addViewAtEnd.
            View v = LayoutInflater.from(activity).inflate(R.layout.view_top_tab, toolbar, false);
            tabLayout = v.findViewById(R.id.tabLayout_top);
            addViewAtEnd(v);
            viewPager = (ViewPager) findViewById(R.id.viewPager);
            // Called in the constructor, so the tabs exist before setupPager selects one.
            setupTabs();
        }

        void setupTabs() {
            tabs = new AppCompatCheckedTextView[2];
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[0] = TabItemFactory.createTopTab(getSelf(), getString(R.string.wo_followed), 17)));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabs[1] = TabItemFactory.createTopTab(getSelf(), getString(R.string.wo_followers), 17)));
            tabLayout.bindViewPager(viewPager, tabs, false);
            tabLayout.addOnTabSelectedListener(new CheckedTabListener(viewPager, tabs));
        }

        void selectTab(int pos) {
            tabLayout.getTabAt(pos).select();
        }
    }

}
