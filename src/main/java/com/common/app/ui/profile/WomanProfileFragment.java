/*
 * Shows the profile page in a second variant with extra sections for anchors. loadUserInfo fetches
 * MyInfo through getMyInfoSince(1), stores it in UserStore and userInfo, then binds it through
 * WomanHeaderHolder, which fills a grid menu and shows or hides the anchor sections according to
 * UserStore.isAnchor(). A load starts on every onResume, when the fragment is unhidden, and on
 * swipe-to-refresh. The 1v1 switch sends the opposite of its current state to the server, and the
 * call_switch value the server returns is written back to the switch and to UserStore. Menu items
 * and the income details link act only after userInfo has loaded.
 */
package com.common.app.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.SpanUtils;
import com.common.app.helper2.MineMenuItem;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.ResultData;
import com.common.app.ui.wo.anchor.AnchorApplyActivity;
import com.common.app.ui.wo.fan.FansActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.common.app.ui.wo.wallet.WalletActivity;
import com.common.app.ui.wo.wallet.WithdrawRecordsActivity;
import com.common.app.ui.wo.wallet.WithdrawRoseActivity;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WomanProfileFragment extends BaseFragment {

    private boolean dataPage = true;
    private WomanHeaderHolder header;
    /**
     * Created in initView and refilled by WomanHeaderHolder.bindData after each successful load.
     */
    private MenuAdapter menuAdapter;
    private MyInfo userInfo;

    private void loadUserInfo() {
        // Each call starts an independent request; overlapping loads are not merged, and whichever
        // succeeds last is shown.
        ApiClient.getInstance().getApiService().getMyInfoSince(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MyInfo>() {
                    @Override
                    public void onSuccess(MyInfo data) {
                        // The store is updated before bindData runs, so anything bindData reads
                        // from UserStore comes after this update.
                        UserStore.getInstance().updateInfo(data);
                        userInfo = data;
                        header.bindData(userInfo);
                    }

                    @Override
                    public void onError(int code, String msg, MyInfo data) {
                        super.onError(code, msg, data);
                        header.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        header.loadingView.hideAll();
                    }
                });
    }

    /**
     * Shows a loading dialog and passes it with the activity into BaseObserver; the switch is
     * changed only in onSuccess, so a failed request leaves it as it was.
     */
    private void updateCallSwitch(int newStatus) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(getActivity());
        ApiClient.getInstance().getApiService().set1v1Switch(newStatus).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>(getActivity(), dialog) {
                    @Override
                    public void onSuccess(ResultData data) {
                        // Uses the server's returned value, not the requested one: a request for 1
                        // that comes back as 0 still shows offline. Any value other than 1 counts
                        // as offline.
                        header.setAnchorOnline(data.call_switch == 1);
                        UserStore.getInstance().setAnchor1v1(data.call_switch);
                    }
                });
    }

    public static Fragment newInstance(boolean largeLabel) {
        Fragment fragment = new WomanProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("data_page", largeLabel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        header = new WomanHeaderHolder(view);
    }

    @Override
    protected void initView() {
        // Falls back to true when the key is absent; getArguments() is only non-null for instances
        // built by newInstance.
        dataPage = getArguments().getBoolean("data_page", true);
        menuAdapter = new MenuAdapter(getActivity());
        // The adapter must be attached here, before any load, because bindData fills it.
        header.menuList.setAdapter(menuAdapter);

        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUserInfo();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wo_woman;
    }

    /**
     * Renders one MineMenuItem as a text label with an icon above it.
     */
    private class MenuItemHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<MineMenuItem> {

        private TextView menuText;

        MenuItemHolder(ViewGroup viewGroup) {
            super(viewGroup, R.layout.item_wo_menu);

            menuText = $(R.id.tv_menu);
        }

        @Override
        public void setData(MineMenuItem item) {
            super.setData(item);

            menuText.setText(getString(item.titleRes));
            // The drawable slots are left, top, right and bottom, and 0 leaves a slot empty, so
            // the icon sits above the text.
            menuText.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);

            // Set again on every bind so a recycled holder always carries its current item;
            // userInfo is read at tap time, so a tap before loading does nothing.
            itemView.setOnClickListener(v -> {
                if (null != userInfo) {
                    MineMenuItem.navigate(v, item, userInfo);
                }
            });
        }
    }

    private class MenuAdapter extends RecyclerArrayAdapter<MineMenuItem> {

        MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new MenuItemHolder(parent);
        }
    }

    /**
     * Field initializers run after super(view), so those lookups are done before the constructor
     * body, which performs the remaining lookups and then bindListeners.
     */
    private class WomanHeaderHolder extends BaseViewHolder {

        private CircleImageView avatar = findViewById(R.id.iv_face);
        private TextView uidView = findViewById(R.id.tv_uid);
        private TextView followNumView = findViewById(R.id.tv_follow_num);
        private TextView fansNumView = findViewById(R.id.tv_fans_num);
        private LoadingView loadingView = findViewById(R.id.loading_view);
        private UserInfoView userInfoView = findViewById(R.id.user_info_view);

        private RecyclerView menuList = findViewById(R.id.recyclerView_menu);

        private TextView applyAnchorView;

        private View anchor1v1Layout;
        private AppCompatCheckedTextView anchor1v1Switch;
        private TextView anchor1v1StatusView;

        private View incomeLayout;
        private TextView todayIncomeView;
        private TextView todayIncomeMoneyView;
        private TextView incomeDetailsView;
        private TextView withdrawIncomeView;
        private TextView withdrawIncomeMoneyView;
        private TextView withdrawMinView;
        private TextView withdrawRecordsView;
        private TextView withdrawView;

        //我的主页 1v1数据
        private View dataLayout;
        private TextView data1v1TimeView;
        private TextView dataCallRateView;

        WomanHeaderHolder(View view) {
            super(view);
            // Three columns; the 10dp spacing is converted to pixels and truncated by the int
            // cast, for example 27.5 becomes 27.
            menuList.setLayoutManager(new GridLayoutManager(getContext2(), 3));
            menuList.addItemDecoration(new SpaceDecoration((int) DisplayUtils.dpToPx(getContext2(), 10.0F)));

            applyAnchorView = findViewById(R.id.tv_apply_anchor);
            anchor1v1Layout = findViewById(R.id.rl_anchor_1v1);
            anchor1v1Switch = findViewById(R.id.tv_1v1_switch);
            anchor1v1StatusView = findViewById(R.id.tv_1v1_status);

            incomeLayout = findViewById(R.id.ll_anchor_income);
            todayIncomeView = findViewById(R.id.tv_today_income);
            todayIncomeMoneyView = findViewById(R.id.tv_today_income_money);
            incomeDetailsView = findViewById(R.id.tv_income_details);
            withdrawIncomeView = findViewById(R.id.tv_withdraw_income);
            withdrawIncomeMoneyView = findViewById(R.id.tv_withdraw_income_money);
            withdrawMinView = findViewById(R.id.tv_withdraw_min);
            withdrawRecordsView = findViewById(R.id.tv_withdraw_records);
            withdrawView = findViewById(R.id.tv_withdraw);

            //我的主页 1v1数据
            dataLayout = findViewById(R.id.ll_anchor_data);
            data1v1TimeView = findViewById(R.id.tv_data_1v1_time);
            dataCallRateView = findViewById(R.id.tv_data_call_rate);

            bindListeners();
        }

        void bindListeners() {
            followNumView.setOnClickListener(v -> {
                ActivityNavigator.startActivity(getActivity(), FansActivity.createIntent(getActivity(), 0));
            });
            fansNumView.setOnClickListener(v -> {
                ActivityNavigator.startActivity(getActivity(), FansActivity.createIntent(getActivity(), 1));
            });

            avatar.setOnClickListener(v -> {
                ActivityNavigator.startActivity(getActivity(), PersonalActivity.getStartIntent(getActivity()));
            });

            applyAnchorView.setOnClickListener(v -> {
                ActivityNavigator.startActivity(getActivity(), AnchorApplyActivity.getStartIntent(getActivity()));
            });

            anchor1v1Switch.setOnClickListener(v -> {
                // isChecked holds the state last set by setAnchorOnline, so a checked switch
                // requests 0 and an unchecked one requests 1; the visible state changes only when
                // the server replies.
                int newStatus = anchor1v1Switch.isChecked() ? 0 : 1;
                updateCallSwitch(newStatus);
            });

            incomeDetailsView.setOnClickListener(v -> {
                // Wallet details need the loaded MyInfo; earlier taps are ignored.
                if (null != userInfo) {
                    ActivityNavigator.startActivity(getActivity(), WalletActivity.createIntent(getActivity(), userInfo));
                }
            });

            withdrawRecordsView.setOnClickListener(v -> {
                ActivityNavigator.startActivity(getActivity(), WithdrawRecordsActivity.newIntent(getActivity()));
            });

            withdrawView.setOnClickListener(v -> {
                ActivityNavigator.startActivity(getActivity(), WithdrawRoseActivity.newIntent(getActivity()));
            });
        }

        void bindData(MyInfo info) {
            ImageLoader.getInstance().loadImageWithFragment(WomanProfileFragment.this, info.photo, avatar, ImageOptions.avatarOptions());

            // Unlike the other header, the ID prefix here is a fixed literal rather than a string
            // resource.
            uidView.setText(String.format("ID:%s", info.ltid));

            // Each count comes first, followed by its localized label.
            followNumView.setText(String.format("%s %s", info.follows, getString2(R.string.wo_followed)));
            fansNumView.setText(String.format("%s %s", info.fans, getString2(R.string.fans)));

            userInfoView.applyNicknameStyle(info.nickname, 17, R.color.color_white, true);
            userInfoView.setVip(info.is_vip);
            userInfoView.updateLevelIcon(info.user_level, true, true);
            userInfoView.setNicknameMaxWidth(300);

            // Cleared before refilling so repeated loads replace the menu instead of appending
            // duplicates.
            menuAdapter.clear();

            // Anchor status comes from UserStore, not from info, and decides the menu set, the 1v1
            // switch row, the data and income blocks, and the apply entry, which appears only for
            // non-anchors.
            if (UserStore.getInstance().isAnchor()) {
                menuAdapter.addAll(MineMenuItem.getMenuItems(true));

                anchor1v1Layout.setVisibility(View.VISIBLE);
                applyAnchorView.setVisibility(View.GONE);

                dataLayout.setVisibility(View.VISIBLE);

                incomeLayout.setVisibility(View.VISIBLE);
                // Rose amounts go through the rose_s format string, and their money values are
                // wrapped in parentheses after them.
                todayIncomeView.setText(String.format(getString2(R.string.rose_s), info.today_earning_rose));
                todayIncomeMoneyView.setText(String.format("(%s)", info.today_earning_dollar));
                withdrawIncomeView.setText(String.format(getString2(R.string.rose_s), info.avl_withdraw_rose));
                withdrawIncomeMoneyView.setText(String.format("(%s)", info.avl_withdraw_dollar));
                withdrawMinView.setText(String.format(getString2(R.string.wo_withdraw_min_rose_s), info.min_withdraw_rose));

                //1v1数据
                data1v1TimeView.setText(info.call_accepted_duration);
                dataCallRateView.setText(info.month_call_connect_rate);

            } else {
                menuAdapter.addAll(MineMenuItem.getCompactMenuItems());


                anchor1v1Layout.setVisibility(View.GONE);
                applyAnchorView.setVisibility(View.VISIBLE);

                dataLayout.setVisibility(View.GONE);

                incomeLayout.setVisibility(View.GONE);
            }

            // Runs in both branches, so the switch state stays current even while its row is
            // hidden.
            setAnchorOnline(info.call_switch == 1);
        }

        /**
         * The status line is the title followed by its description, whose string starts a new line.
         * Only the title text is passed to SpanUtils.applySpan.
         */
        void setAnchorOnline(boolean online) {
            anchor1v1Switch.setChecked(online);
            anchor1v1Switch.setText(online ? R.string.opened : R.string.not_opened);
            // Both strings are chosen by the same flag, so online pairs the online title with the
            // online message, and offline pairs the offline title with the offline message.
            String onlineText = getString2(online ? R.string.anchor_online : R.string.wo_anchor_offline);
            String onlineTextDesc = getString2(online ? R.string.anchor_online_msg : R.string.wo_anchor_offline_msg);
            anchor1v1StatusView.setText(String.format("%s%s", onlineText, onlineTextDesc));
            SpanUtils.applySpan(anchor1v1StatusView, onlineText, 15);
        }

    }
}
