/*
 * Phone-and-password login screen. PhoneLoginForm holds the inputs and enables the login button
 * only while the phone is non-empty and the trimmed password has at least 6 characters. Tapping
 * login sends the trimmed values to the API on an IO thread and handles the Login response on the
 * main thread. A response with is_completed of 0 stores only the token and opens
 * CompleteInfoActivity. Otherwise the full login is saved, MainActivity is opened and a "login"
 * EventMessage is posted, which finishes this screen and the other subscribed login screens.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.event.EventMessage;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhoneLoginActivity extends BaseActivity {
    /**
     * Created in onCreate after setContentView, because its constructor looks up views in the
     * inflated layout.
     */
    private PhoneLoginForm form;

    private void submitLogin() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .loginWithPhone(form.getPhone(), form.getPassword())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, dialog) {
                    @Override
                    public void onSuccess(Login response) {
                        // Incomplete account: only the token is kept, and this screen stays open
                        // beneath CompleteInfoActivity. Unlike Facebook login, there is no
                        // nickname check to pick a different completion screen.
                        if (0 == response.is_completed) {
                            UserStore.getInstance().setToken(response.token);
                            ActivityNavigator.startActivity(getSelf(),
                                    CompleteInfoActivity.createIntent(getSelf(), response));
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
        return new Intent(context, PhoneLoginActivity.class);
    }

    public void onClick2ForgetPwd(View view) {
        ActivityNavigator.startActivity(this, ForgetPasswordActivity.createIntent(this));
    }

    public void onClick2Register(View view) {
        ActivityNavigator.startActivity(this, RegisterTwoActivity.getStartIntent(this));
    }

    /**
     * The input rules are enforced only by whether the button is enabled; the click itself submits
     * whatever the fields hold.
     */
    public void onClickLogin(View view) {
        submitLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // The isRegistered guard avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        form = new PhoneLoginForm(this);
        setTitle(R.string.login);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // message.name must be non-null, because a switch on a null String throws
        // NullPointerException. Only "login" has an effect.
        switch (message.name) {
            case "login":
                finish();
                break;
        }
    }

    /**
     * Wraps the form views, looked up through the inherited findViewById, and keeps the login
     * button in step with the inputs.
     */
    private static class PhoneLoginForm extends ActivityToolbarHelper {
        private AppCompatEditText phoneInput;
        private AppCompatEditText passwordInput;
        private TextView loginButton;

        PhoneLoginForm(Activity activity) {
            super(activity);
            phoneInput = (AppCompatEditText) findViewById(R.id.et_phone);
            passwordInput = (AppCompatEditText) findViewById(R.id.et_password);
            loginButton = (TextView) findViewById(R.id.tv_login);
            bindListeners();
        }

        /**
         * Trimmed, so spaces at either end are neither sent nor counted toward the 6-character
         * minimum.
         */
        String getPassword() {
            return passwordInput.getEditableText().toString().trim();
        }

        String getPhone() {
            return phoneInput.getEditableText().toString().trim();
        }

        /**
         * Both fields rerun the same check after every edit. Until the first edit, the button
         * keeps whatever state the layout declares.
         */
        void bindListeners() {
            phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateLoginButton(isInputValid());
                }
            });
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateLoginButton(isInputValid());
                }
            });
        }

        /**
         * Example: phone "555" with password " abc12 " trims to "abc12", which is 5 characters, so
         * this returns false; "abc123" passes.
         */
        boolean isInputValid() {
            if (TextUtils.isEmpty(getPhone())) {
                return false;
            }
            if (TextUtils.isEmpty(getPassword())) {
                return false;
            }
            if (getPassword().length() < 6) {
                return false;
            }
            return true;
        }

        /**
         * Swaps the background between the active and inactive drawables together with the enabled
         * flag, so the look matches the state.
         */
        void updateLoginButton(boolean valid) {
            loginButton.setEnabled(valid);
            loginButton.setBackgroundResource(valid ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22);
        }
    }
}
