/*
 * Shows a room's contribution ranking: three RoomRankFragment pages for the daily, weekly and
 * total periods, plus a header with the room's income for the same periods. onCreate builds the
 * holder, reads the Room from the intent, sets up the pager and then requests the earnings. When
 * that request succeeds, showIncome fills the three header views. The tabs and pager are linked
 * both ways, so either one can drive the selection.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.Room;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 排行榜列表
 */
public class RankLiveActivity extends BaseActivity {

    private RankLivePageHolder pageHolder;
    /**
     * Only room_no is used, for the earnings request.
     */
    private Room room;

    /**
     * Uses the same three period keys as the anchor ranking; the page position decides which tab
     * shows which period.
     */
    private void setupPager() {
        FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(
                getSupportFragmentManager(), new Fragment[]{
                RoomRankFragment.newInstance("daily"),
                RoomRankFragment.newInstance("weekly"),
                RoomRankFragment.newInstance("total")
        });
        pageHolder.viewPager.setAdapter(pagerAdapter);
    }

    private class RankLivePageHolder extends ActivityToolbarHelper {
        private ViewPager viewPager;
        private TabLayout tabLayout;

        private TextView todayIncomeView;
        private TextView weekIncomeView;
        private TextView historyIncomeView;

        RankLivePageHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(RankLiveActivity.this.getString(R.string.contribution_rank)));
            tabLayout = (TabLayout) findViewById(R.id.tabLayout_list);
            viewPager = (ViewPager) findViewById(R.id.viewPager_list);

            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            todayIncomeView = (TextView) findViewById(R.id.tv_today_income);
            historyIncomeView = (TextView) findViewById(R.id.tv_history_income);
            weekIncomeView = (TextView) findViewById(R.id.tv_week_income);
        }

        /**
         * Every period uses the same rose_s format string. Views are filled by field name, so
         * today gets daily, week gets weekly and history gets total.
         */
        void showIncome(LiveIncome income) {
            todayIncomeView.setText(String.format(getString(R.string.rose_s), String.valueOf(income.daily)));
            historyIncomeView.setText(String.format(getString(R.string.rose_s), String.valueOf(income.total)));
            weekIncomeView.setText(String.format(getString(R.string.rose_s), String.valueOf(income.weekly)));
        }
    }

    /**
     * Fetches earnings for room.room_no, with the two -1 arguments passed as they are. Only a
     * successful response updates the header.
     */
    private void loadIncome() {
        //请求收益数据
        ApiClient.getInstance().getApiService()
                .getRoomEarning(room.room_no, -1, -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveIncome>() {
                    @Override
                    public void onSuccess(LiveIncome income) {
                        pageHolder.showIncome(income);
                    }
                });
    }

    public static Intent newIntent(Context context, Room room) {
        return new Intent(context, RankLiveActivity.class)
                .putExtra("intent_data_key", room);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_live);
        pageHolder = new RankLivePageHolder(this);
        // The Room is read before loadIncome, which needs room.room_no; setupPager does not use
        // it.
        room = (Room) getIntent().getParcelableExtra("intent_data_key");
        setupPager();
        loadIncome();
    }
}
