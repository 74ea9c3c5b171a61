/*
 * Shows the signed-in user's profile header and links out to related screens. loadUserInfo fetches
 * MyInfo off the main thread, hands it to UserStore, keeps it in userInfo and binds it through
 * HeaderHolder. A load starts on every onResume, whenever the fragment is unhidden, and on
 * swipe-to-refresh. Click handlers that need userInfo do nothing until a load has succeeded, and
 * the data_page argument decides whether the two recharge entries respond. Pending requests are
 * held in disposables and cancelled in onDestroyView.
 */
package com.common.app.ui.profile;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.LoadingView;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper2.LevelIcons;
import com.common.app.helper2.RechargeHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.permission.PermissionUtils;
import com.common.app.ui.wo.beauty.BeautySettingActivity;
import com.common.app.ui.wo.fan.FansActivity;
import com.common.app.ui.wo.lv.LvUpgradeActivity;
import com.common.app.ui.wo.personal.PersonalActivity;
import com.common.app.ui.wo.setting.SettingActivity;
import com.common.app.ui.wo.task.TaskActivity;
import com.common.app.ui.wo.wallet.WalletActivity;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class UserProfileFragment extends BaseFragment {

    /**
     * Defaults to true, then is replaced in initView by the argument that newInstance stores; when
     * false, the recharge and VIP taps are ignored.
     */
    private boolean dataPage = true;
    /**
     * Stays null until the first successful load, and the null checks in the click handlers depend
     * on that.
     */
    private MyInfo userInfo;

    private HeaderHolder header;

    /**
     * Collects each request's Disposable so that onDestroyView can cancel requests still in
     * flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private void loadUserInfo() {
        // Each call starts a new request and earlier ones are not cancelled, so onResume followed
        // by onHiddenChanged(false) can run two at once; the last to succeed is the one bound.
        ApiClient.getInstance().getApiService().getMyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposables::add)
                .subscribe(new BaseObserver<MyInfo>() {
                    @Override
                    public void onSuccess(MyInfo data) {
                        // Order matters: the shared store is updated before the view is bound, and
                        // userInfo is set before bindData so click handlers see the same object
                        // the header shows.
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
                        // Clears the loading or refresh indicator in the BaseObserver finish hook.
                        header.loadingView.hideAll();
                    }
                });
    }

    /**
     * The flag is stored under "data_page" and read back in initView; a fragment made any other
     * way has no arguments, and getArguments() would then return null there.
     */
    public static Fragment newInstance(boolean largeLabel) {
        Fragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("data_page", largeLabel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        // header must exist before initView, which reaches header.loadingView.
        header = new HeaderHolder(view);
    }

    @Override
    protected void initView() {
        // Falls back to true only when the bundle lacks the key.
        dataPage = getArguments().getBoolean("data_page", true);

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
    public void onDestroyView() {
        // Cleared before super so pending callbacks cannot touch header views after the view is
        // gone.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wo;
    }

    /**
     * Field initializers run after super(view) returns, so every findViewById below sees the root
     * view, and they have all run before the constructor body calls bindListeners.
     */
    private class HeaderHolder extends BaseViewHolder {

        private CircleImageView avatar = findViewById(R.id.iv_face);
        private TextView nameView = findViewById(R.id.tv_name);
        private TextView uidView = findViewById(R.id.tv_uid);
        private TextView followNumView = findViewById(R.id.tv_follow_num);
        private TextView fansNumView = findViewById(R.id.tv_fans_num);
        private TextView roseTotalView = findViewById(R.id.tv_rose_total);
        private TextView settingView = findViewById(R.id.tv_setting);
        private View topUserView = findViewById(R.id.rl_top_user_view);
        private View rechargeView = findViewById(R.id.rl_recharge_view);
        private View walletView = findViewById(R.id.rl_wallet);

        private View followLayout = findViewById(R.id.ll_follow);
        private View fansLayout = findViewById(R.id.ll_fans);
        private LoadingView loadingView = findViewById(R.id.loading_view);

        private TextView beautySettingView = findViewById(R.id.tv_beauty_setting);

        private UserInfoView userInfoView = findViewById(R.id.user_info_view);

        private View lvLayout = findViewById(R.id.ll_lv);

        private TextView vipView = findViewById(R.id.tv_vip);

        private TextView taskView = findViewById(R.id.tv_task);

        private ImageView userLvView = findViewById(R.id.iv_user_lv);

        HeaderHolder(View view) {
            super(view);
            bindListeners();
        }

        void bindListeners() {
            // Settings, wallet and level screens need the loaded MyInfo, so taps before the first
            // successful load are ignored.
            settingView.setOnClickListener(v -> {
                if (null == userInfo) {
                    return;
                }
                ActivityNavigator.startActivity(getContext2(), SettingActivity.createIntent(getContext2(), userInfo));
            });

            topUserView.setOnClickListener(v -> ActivityNavigator.startActivity(getActivity(), PersonalActivity.getStartIntent(getActivity())));

            // With dataPage false the tap is accepted but nothing opens.
            rechargeView.setOnClickListener(v -> {
                if (dataPage) {
                    RechargeHelper.openRechargeFrom(v, "", 1);
                }
            });

            walletView.setOnClickListener(v -> {
                if (null == userInfo) {
                    return;
                }
                ActivityNavigator.startActivity(getActivity(), WalletActivity.createIntent(getActivity(), userInfo));
            });

            // The follow list opens FansActivity with 0 and the fan list with 1.
            followLayout.setOnClickListener(v -> ActivityNavigator.startActivity(getActivity(), FansActivity.createIntent(getActivity(), 0)));

            fansLayout.setOnClickListener(v -> ActivityNavigator.startActivity(getActivity(), FansActivity.createIntent(getActivity(), 1)));

            beautySettingView.setOnClickListener(v -> {
                // The beauty screen opens only after CAMERA is granted; on denial nothing happens.
                PermissionUtils.requestPermission(getActivity(), Manifest.permission.CAMERA, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String permission) {
                        ActivityNavigator.startActivity(getActivity(), BeautySettingActivity.createIntent(getActivity()));
                    }

                    @Override
                    public void onPermissionDenied(String permission, boolean isPermanent) {

                    }
                });
            });

            lvLayout.setOnClickListener(v -> {
                if (null == userInfo) {
                    return;
                }
                ActivityNavigator.startActivity(getActivity(), LvUpgradeActivity.createIntent(getActivity(), userInfo));
            });

            vipView.setOnClickListener(v -> {
                if (dataPage) {
                    RechargeHelper.openRechargePage(v, 1, "", 1);
                }
            });

            taskView.setOnClickListener(v -> {
                ActivityNavigator.startActivity(getActivity(), TaskActivity.createIntent(getActivity()));
            });
        }

        /**
         * Called only from a successful load, with a non-null MyInfo.
         */
        void bindData(MyInfo info) {
            ImageLoader.getInstance().loadImageWithFragment(UserProfileFragment.this, info.photo, avatar, ImageOptions.avatarOptions());

            nameView.setText(info.nickname);
            // The ID and rose total are placed into localized format strings rather than shown
            // raw.
            uidView.setText(String.format(getString2(R.string.id_s), info.ltid));
            followNumView.setText(info.follows);
            fansNumView.setText(info.fans);
            roseTotalView.setText(String.format(getString2(R.string.rose_s), info.total_gold));

            userInfoView.setSex(info.gender);
            userInfoView.setAge(info.age);

            userInfoView.setVip(info.is_vip);

            // LevelIcons turns the numeric level into a drawable resource for the badge.
            userLvView.setImageResource(LevelIcons.getLevelIcon(info.user_level));
        }

    }
}
