/*
 * Second step of a password reset: the user enters a new password, and the button is enabled only
 * when the trimmed password has at least 6 characters. The password is added to the RegisterBody
 * carrying the phone and SMS code from ForgetPasswordActivity. The body's form is then sent
 * through forgotPassword. On success a "forget_pwd" event is posted so step one closes too, and
 * this screen finishes.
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
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.helper.DialogFactory;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.RegisterBody;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class ForgetPasswordTwoActivity extends BaseActivity {

    private class PasswordView extends ActivityToolbarHelper {

        private AppCompatEditText passwordInput;
        private TextView registerButton;

        PasswordView(Activity activity) {
            super(activity);
            passwordInput = (AppCompatEditText) findChildView(R.id.et_password);
            registerButton = (TextView) findChildView(R.id.tv_register);
            bindTextWatcher();
        }

        String getPassword(){
            return passwordInput.getEditableText().toString().trim();
        }

        void bindTextWatcher() {
            passwordInput.addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    // Validity is rechecked on every edit, so the button follows the current text.
                    updateRegisterButton(isPasswordValid());
                }
            });
        }

        // 密码不少于6位才有效
        boolean isPasswordValid(){
            // Trimmed text is used, so spaces neither count toward length nor make an empty input
            // valid.
            if(TextUtils.isEmpty(getPassword())) return false;

            // Length must be at least 6: "abc12" (5 characters) is rejected, and "abc123" is
            // accepted.
            return !(getPassword().length() < 6);
        }

        void updateRegisterButton(boolean isEnable){
            registerButton.setEnabled(isEnable);
            registerButton.setBackgroundResource(isEnable ? R.drawable.shape_red_ff_grad_radius_22 : R.drawable.shape_gray_cc_radius_22 );
        }
    }

    private ForgetPasswordTwoActivity.PasswordView formView;
    /**
     * Carries the phone and sms_code set in step one; onClickRegister adds the password.
     */
    private RegisterBody registerBody;

    private void submitRegister(){
        MessageDialog dialog = DialogFactory.showLoadingDialog(ForgetPasswordTwoActivity.this);
        ApiClient.getInstance().getApiService().forgotPassword(registerBody.getForm())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(ForgetPasswordTwoActivity.this,dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // Posted before finishing; ForgetPasswordActivity handles it on the main
                        // thread and finishes itself.
                        EventBus.getDefault().post(new EventMessage("forget_pwd"));
                        finish();
                    }
                });
    }



    public static Intent createIntent(Context context, RegisterBody registerBody){
        return new Intent(context,ForgetPasswordTwoActivity.class).putExtra("intent_data_key",registerBody);
    }

    public void onClickRegister(View view){
        // The password is written into the body right before submission, so getForm includes all
        // three fields.
        registerBody.password = formView.getPassword();
        submitRegister();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_two);
        // Same extra key as createIntent; the body must come from ForgetPasswordActivity.
        registerBody = getIntent().getParcelableExtra("intent_data_key");
        formView = new ForgetPasswordTwoActivity.PasswordView(this);
        setTitle(R.string.forget_password_two);
    }

}
