/*
 * Launch screen that stops any call sound, asks for READ_PHONE_STATE, and on a grant opens
 * MainActivity for a logged-in user or LoginActivity otherwise. It always finishes itself once the
 * permission result arrives, so it never stays on the back stack.
 */
package com.common.app.ui;

import android.Manifest;
import android.os.Bundle;

import com.common.app.call.CallAudioPlayer;
import com.common.app.common.base.BaseActivity;
import com.common.app.account2.UserStore;
import com.common.app.ui.login.LoginActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.StatusBarHelper;
import com.common.app.permission.PermissionUtils;

/**
 * Has no layout of its own; all its work happens in onCreate through the permission callback.
 */
public class LoadingActivity extends BaseActivity {
    /**
     * 根据登录状态 启动对应的 首页 activity
     */
    private void checkLoginAndNavigate() {
        //加载时 关闭声音播放
        CallAudioPlayer.getInstance().stop();


        // Navigation waits for this callback; if the result never arrives, the activity stays
        // open.
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String name) {
                        if (UserStore.getInstance().isLoggedIn()) {
                            // Login state is read only after the grant, so it reflects UserStore
                            // at that moment.
                            ActivityNavigator.startActivity(getSelf(), MainActivity.getStartIntent(getSelf()));//已登录  启动首页
                        } else {
                            ActivityNavigator.startActivity(getSelf(), LoginActivity.getStartIntent(getSelf()));//未登录  启动登录页
                        }
                        // Finishing after startActivity means Back from the next screen does not
                        // return here.
                        finish();//结束当前页面
                    }

                    @Override
                    public void onPermissionDenied(String name, boolean never) {
                        // On denial, whether or not never is set, no screen is started and the
                        // activity just closes.
                        finish();
                    }
                });

    }

    @Override
    protected boolean isWindowControllerEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar setup runs before the permission request, so it is done before any dialog
        // shows.
        StatusBarHelper.setup(this);//导航栏
        checkLoginAndNavigate();//开启登录或首页
    }

}
