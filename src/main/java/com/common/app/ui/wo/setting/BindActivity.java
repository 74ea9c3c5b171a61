/*
 * Lets the signed-in user see how the account was created and link a phone number or a Facebook
 * account to it. Facebook linking runs through the SDK: onCreate registers a callback on a
 * CallbackManager, and a tap on the unbound Facebook row starts a read-permission login.
 * onActivityResult hands the result to the manager, and a successful login sends its access token
 * to the server. Replies are written into UserStore, and the header redraws from UserStore on
 * every resume, so changes saved on the phone-binding screen show up on return.
 */
package com.common.app.ui.wo.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mobi.ensugar.R;

import base.util.log.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public class BindActivity extends BaseActivity {

    /**
     * Created in onCreate and must exist before onActivityResult runs, since every result is
     * forwarded to it.
     */
    private CallbackManager callbackManager;
    private AccountHeader header;

    /**
     * Sends the token to the bind endpoint on an IO thread and handles the reply on the main
     * thread. On success the returned Facebook value is stored in UserStore and the header is
     * re-read, which switches the Facebook row to its bound state.
     */
    private void bindFacebook(String token) {
        MessageDialog progressDialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .bindFacebook(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, progressDialog) {
                    @Override
                    public void onSuccess(Login response) {
                        UserStore.getInstance().setFacebook(response.facebook);
                        header.refresh();
                    }
                });
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, BindActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the SDK can route the login result to the callback registered in onCreate;
        // without it onSuccess would never fire and nothing would be bound.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        header = new AccountHeader(this);
        callbackManager = CallbackManager.Factory.create();
        // Errors and cancellations are only logged; only a successful login reaches the server.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                Logger2.a("facebook onError:" + error.toString());
            }

            @Override
            public void onCancel() {
                Logger2.a("facebook onCancel");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger2.a("facebook onSuccess");
                // Only the access token string is sent; the rest of the login result is not used.
                bindFacebook(loginResult.getAccessToken().getToken());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Logs out of the Facebook SDK when the screen is destroyed, so the SDK's login state does
        // not carry past this screen. The binding saved in UserStore is not touched here.
        LoginManager.getInstance().logOut();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from UserStore each time the screen comes back to the front, e.g. after the
        // phone-binding screen has saved a new number.
        header.refresh();
    }

    private class AccountHeader extends ActivityToolbarHelper {

        private TextView nicknameView;
        private TextView loginTypeView;
        private TextView bindPhoneStatusView;
        private TextView bindFacebookStatusView;

        AccountHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.binding_account)));
            nicknameView = (TextView) findViewById(R.id.tv_nickname);
            loginTypeView = (TextView) findViewById(R.id.tv_login_type);
            bindPhoneStatusView = (TextView) findViewById(R.id.tv_bind_phone_status);
            bindFacebookStatusView = (TextView) findViewById(R.id.tv_bind_facebook_status);
            // Fills the rows once at construction; onResume calls refresh again.
            refresh();
        }

        /**
         * Redraws every row from UserStore. It can run many times, and each call replaces the
         * click listeners it sets on the rows it handles.
         */
        void refresh() {
            nicknameView.setText(UserStore.getInstance().getNickname());
            // Login type "0" is labelled guest only while neither phone nor Facebook is bound, and
            // account once either is. "1" and "2" map to phone and Facebook. Any other value
            // leaves the label as it was.
            switch (UserStore.getInstance().getLoginType()) {
                case "0":
                    if (TextUtils.isEmpty(UserStore.getInstance().getFacebook())
                            && TextUtils.isEmpty(UserStore.getInstance().getPhone())) {
                        loginTypeView.setText(R.string.bind_login_type_guest);
                    } else {
                        loginTypeView.setText(R.string.bind_login_type_account);
                    }
                    break;

                case "1":
                    loginTypeView.setText(R.string.bind_login_type_phone);
                    break;

                case "2":
                    loginTypeView.setText(R.string.bind_login_type_facebook);
                    break;
            }

            // With no phone bound the row offers to bind one. Otherwise it shows the masked number
            // and opens the same screen in change mode.
            if (TextUtils.isEmpty(UserStore.getInstance().getPhone())) {
                bindPhoneStatusView.setText(R.string.bind_at_once);
                bindPhoneStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startActivity(getSelf(), BindPhoneActivity.newIntent(getSelf(), BindPhoneActivity.BIND_PHONE));
                    }
                });
            } else {
                bindPhoneStatusView.setText(String.format("%s >", UserStore.getInstance().getMaskedPhone()));
                bindPhoneStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startActivity(getSelf(), BindPhoneActivity.newIntent(getSelf(), BindPhoneActivity.BIND_CHANGE_PHONE));
                    }
                });
            }

            if (TextUtils.isEmpty(UserStore.getInstance().getFacebook())) {
                bindFacebookStatusView.setText(R.string.bind_at_once);
                bindFacebookStatusView.setTextColor(ContextCompat.getColor(getSelf(), R.color.color_bd1fff));
                bindFacebookStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the SDK login asking for public profile and email; its result
                        // returns through onActivityResult to the callback registered in onCreate.
                        LoginManager.getInstance().logInWithReadPermissions(getSelf(), Arrays.asList("public_profile", "email"));
                    }
                });
            } else {
                // Once bound, the row is shown in grey and this branch sets no new listener.
                bindFacebookStatusView.setText(R.string.bound);
                bindFacebookStatusView.setTextColor(ContextCompat.getColor(getSelf(), R.color.color_AAAAAA));
            }
        }
    }
}
