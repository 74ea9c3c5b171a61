/*
 * Opens a user's profile page by reading the user id from the intent and fetching that profile. It
 * then fills the container with an anchor details fragment when isAnchor is true, or with a plain
 * user details fragment otherwise. The loading view covers the page until then and switches to its
 * error state if the request fails.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.LoadingView;
import com.common.app.helper.StatusBarHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.home.details.anchor.AnchorDetailsFragment;
import com.common.app.ui.home.details.anchor.UserDetailsFragment;

import io.rong.imkit.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户详情页
 */
public class PersonalDetailsActivity extends BaseActivity {

    private String userId;
    private LoadingHolder loadingHolder;

    /**
     * The id is stored under "intent_data_key" and passed unchanged to getUserProfile.
     */
    public static Intent newIntent(Context context, String userId) {
        return new Intent(context, PersonalDetailsActivity.class)
                .putExtra("intent_data_key", userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBar(this);
        setContentView(com.mobi.ensugar.R.layout.activity_personal_details);
        // LoadingHolder finds the loading view in the layout just set, so it must follow
        // setContentView.
        loadingHolder = new LoadingHolder(this);

        userId = getIntent().getStringExtra("intent_data_key");

        loadUser();
    }

    private void loadUser() {
        ApiClient.getInstance().getApiService().getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>() {
                    @Override
                    public void onError(int errorCode, String msg, UserInfo data) {
                        super.onError(errorCode, msg, data);
                        loadingHolder.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // The container id comes from the imported io.rong.imkit.R, while the
                        // layout and loading view use com.mobi.ensugar.R by full name.
                        if (userInfo.isAnchor()) {
                            //主播
                            replaceFragment(R.id.container, AnchorDetailsFragment.newInstance(userInfo));
                        } else {
                            //普通用户
                            replaceFragment(R.id.container, UserDetailsFragment.newInstance(userInfo));
                        }
                        // The loading view is hidden only after the fragment has been placed.
                        loadingHolder.loadingView.hideAll();
                    }
                });
    }


    /**
     * Holds the loading view looked up from the activity layout.
     */
    private static class LoadingHolder extends ActivityHolder {
        private LoadingView loadingView;

        LoadingHolder(Activity act) {
            super(act);
            loadingView = (LoadingView) findViewById(com.mobi.ensugar.R.id.loading_view);
        }
    }
}
