/*
 * Entry screen offering guest, Facebook and phone sign-in, plus links to registration and the two
 * policy pages. The phone login, register, Facebook and guest actions each require the agreement
 * checkbox to be ticked; the policy links do not. Guest and Facebook sign-in show a loading
 * dialog, call the API on an IO thread and handle the Login response on the main thread. A
 * complete account is saved to UserStore, MainActivity is opened and an EventMessage named "login"
 * is posted, which this and the other login screens subscribe to so they all finish together. The
 * Facebook SDK result reaches loginByFacebook through the CallbackManager created in onCreate and
 * fed from onActivityResult.
 */
package com.common.app.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mobi.ensugar.R;

import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    /**
     * Time of the last back press that showed the exit hint. It is 0 until the first press, so the
     * first press always shows the hint.
     */
    private long lastBackPressTime;
    private AppCompatCheckBox agreeCheckBox;
    /**
     * Created in onCreate. It receives Facebook SDK results forwarded from onActivityResult and
     * routes them to the callback registered there.
     */
    private CallbackManager callbackManager;

    /**
     * Shows a toast and returns false while the agreement box is unticked. Each of the four login
     * and register click handlers calls this first.
     */
    private boolean checkAgreement() {
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.show(this, R.string.please_read_user_agreement);
            return false;
        }
        return true;
    }

    /**
     * Guest login sends no credentials, and every success is treated as a complete account. Only
     * onSuccess is overridden, so error handling comes from BaseObserver, which also receives the
     * loading dialog.
     */
    private void loginAsGuest() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog) {
                    @Override
                    public void onSuccess(Login response) {
                        UserStore.getInstance().saveLogin(response);
                        ActivityNavigator.startActivity(getSelf(), MainActivity.getStartIntent(getSelf()));
                        // Other login screens still on the stack subscribe to this event and
                        // finish themselves.
                        EventBus.getDefault().post(new EventMessage("login"));
                        finish();
                    }
                });
    }

    private void loginByFacebook(String accessToken) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .loginWithFacebook(accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog) {
                    @Override
                    public void onSuccess(Login response) {
                        // An is_completed of 0 routes to a completion screen instead of
                        // MainActivity, and only the token is stored, not the full login. An empty
                        // nickname picks CompleteInfoActivity and a present one picks
                        // CompleteInfoTwoActivity. This screen stays open in that branch.
                        if (0 == response.is_completed) {
                            UserStore.getInstance().setToken(response.token);
                            if (TextUtils.isEmpty(response.nickname)) {
                                ActivityNavigator.startActivity(getSelf(), CompleteInfoActivity.createIntent(getSelf(), response));
                            } else {
                                ActivityNavigator.startActivity(getSelf(), CompleteInfoTwoActivity.createIntent(getSelf(), response));
                            }
                        } else {
                            UserStore.getInstance().saveLogin(response);
                            ActivityNavigator.startActivity(getSelf(), MainActivity.getStartIntent(getSelf()));
                            EventBus.getDefault().post(new EventMessage("login"));
                            finish();
                        }
                    }
                });
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to callbackManager is what triggers the FacebookCallback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Double press to exit: a press more than 2000 ms after the recorded one only records its
        // time and shows a hint. For example, presses at t=10000 and t=11500 exit the app, while
        // t=10000 and t=12500 show the hint twice. The time is updated only in this branch.
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtils.show(this, getString(R.string.try_again_exit));
        } else {
            // Exits the whole app rather than returning to an earlier screen.
            ActivityStackManager.getInstance().exitApp(this);
        }
    }

    public void onClick2LoginPhone(View view) {
        if (checkAgreement()) {
            ActivityNavigator.startActivity(this, PhoneLoginActivity.getStartIntent(this));
        }
    }

    public void onClick2PrivacyPolicy(View view) {
        ActivityNavigator.startActivity(getSelf(), WebViewActivity.createIntent(getSelf(),
                new WebViewActivity.WebData(getString(R.string.privacy_policy),
                        BaseUrlConfig.PRIVACY_POLICY)));
    }

    public void onClick2Register(View view) {
        if (checkAgreement()) {
            ActivityNavigator.startActivity(this, RegisterTwoActivity.getStartIntent(this));
        }
    }

    public void onClick2UserAgreement(View view) {
        ActivityNavigator.startActivity(getSelf(), WebViewActivity.createIntent(getSelf(),
                new WebViewActivity.WebData(getString(R.string.h5_user_agreement),
                        BaseUrlConfig.User_Agreement)));
    }

    public void onClickLoginFacebook(View view) {
        if (checkAgreement()) {
            // Starts the SDK login flow. The outcome comes back through onActivityResult and the
            // callback registered in onCreate.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    public void onClickLoginGuest(View view) {
        if (checkAgreement()) {
            loginAsGuest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_login);
        // Registered so that onEvent receives the "login" event.
        EventBus.getDefault().register(this);

        // Must exist before the callback is registered and before any Facebook login starts, since
        // onActivityResult dereferences it.
        callbackManager = CallbackManager.Factory.create();
        agreeCheckBox = findViewById(R.id.cb_choose);
        // Cancel and error only call Logger2.a and leave the screen as it is. Success goes on to
        // loginByFacebook.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                base.util.log.Logger2.a("facebook onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                base.util.log.Logger2.a("facebook onError:" + error.toString());
            }

            @Override
            public void onSuccess(LoginResult result) {
                base.util.log.Logger2.a("facebook info");
                // Exchanges the Facebook access token for an app login.
                loginByFacebook(result.getAccessToken().getToken());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the Facebook session, so the next visit starts a fresh Facebook login.
        LoginManager.getInstance().logOut();
        super.onDestroy();
    }

    @Override
    protected boolean isWindowControllerEnabled() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Finishes on the "login" event posted by any login path, including this screen's own.
        // Other names are ignored.
        if ("login".equals(message.name)) {
            finish();
        }
    }
}
