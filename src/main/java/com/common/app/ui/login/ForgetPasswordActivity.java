/*
 * First step of a password reset: the user enters a phone number and an SMS code under a selected
 * country code. The default country is fetched from getCountryCodes. Another country can be picked
 * through CountryCodeActivity with request code 0x1001. Requesting an SMS starts a countdown on
 * the send button and autofills the code when the response carries one. Next is enabled only while
 * both fields are non-empty. Next hands a RegisterBody with the phone and code to
 * ForgetPasswordTwoActivity. This screen closes when the "forget_pwd" event arrives, which step
 * two posts after a successful reset.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.SmsCountDownTimer;
import com.common.app.helper.ToastUtils;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.RegisterBody;
import com.common.app.network.response.CountryCode;
import com.common.app.network.response.CountryData;
import com.common.app.network.response.SmsCode;
import com.mobi.ensugar.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class ForgetPasswordActivity extends BaseActivity {

    private ForgetPasswordView formView;
    /**
     * Created on each successful SMS send and stopped in onDestroy; it stays null until a send
     * succeeds.
     */
    private SmsCountDownTimer countdown;
    /**
     * Used until loadDefaultCountry or a picked result replaces it. The constructor's
     * updateCountryText shows whatever fields this empty instance holds.
     */
    private CountryCode selectedCountry = new CountryCode();

    private class ForgetPasswordView extends ActivityToolbarHelper {

        private AppCompatEditText phoneInput;
        private ImageView clearButton;
        private TextView countryText;
        private TextView nextButton;
        private TextView getSmsButton;
        private AppCompatEditText smsInput;

        ForgetPasswordView(Activity activity) {
            super(activity);
            countryText = (TextView) findChildView(R.id.tv_country);
            phoneInput = (AppCompatEditText) findChildView(R.id.et_phone);
            smsInput = (AppCompatEditText) findChildView(R.id.et_sms);
            getSmsButton = (TextView) findChildView(R.id.tv_get_sms);
            clearButton = (ImageView) findChildView(R.id.iv_clear);
            nextButton = (TextView) findChildView(R.id.tv_next);

            bindListeners();
            updateCountryText();
        }

        String getPhone(){
            return phoneInput.getEditableText().toString().trim();
        }

        String getSmsCode(){
            return smsInput.getEditableText().toString().trim();
        }

        // 绑定输入监听与点击事件
        void bindListeners() {
            phoneInput.addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String phone = s.toString();
                    // Next needs both fields. Each watcher checks its own text plus the other
                    // field, so editing either one updates the button. Here the phone text is
                    // checked untrimmed, while getSmsCode is trimmed.
                    if(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(getSmsCode())){
                        updateNextButton(true);
                    }else{
                        updateNextButton(false);
                    }
                    // The clear icon is shown only while the phone field has text.
                    clearButton.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
                }
            });

            smsInput.addTextChangedListener(new SimpleTextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    if(!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(getPhone())){
                        updateNextButton(true);
                    }else{
                        updateNextButton(false);
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Emptying the field fires the phone watcher, which hides this icon and
                    // disables next.
                    phoneInput.setText(null);
                }
            });

        }

        void updateCountryText() {
            // A country "Chad" with code "235" shows as "Chad(+235)".
            countryText.setText(String.format("%s(+%s)", selectedCountry.country, selectedCountry.code));
        }

        void updateNextButton(boolean enable) {
            nextButton.setEnabled(enable);
            nextButton.setBackgroundResource(enable ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
        }

    }

    private void requestSmsCode() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(ForgetPasswordActivity.this);
        // Sends the selected country's code together with the trimmed phone; the dialog is shown
        // until the observer ends.
        ApiClient.getInstance().getApiService().getSmsCode(selectedCountry.code, formView.getPhone(), 2)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SmsCode>(this, dialog) {

                    @Override
                    public void onSuccess(SmsCode smsCode) {
                        ToastUtils.showToast(getSelf(), R.string.api_sms_send_success);
                        countdown = new SmsCountDownTimer(formView.getSmsButton);
                        countdown.startCountDown();
                        // If the response carries the code, it is filled into the field, which
                        // fires the SMS watcher and can enable next.
                        if (!TextUtils.isEmpty(smsCode.code)) {
                            formView.smsInput.setText(smsCode.code);
                        }
                    }
                });
    }

    private void loadDefaultCountry(){
        ApiClient.getInstance().getApiService().getCountryCodes()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CountryData>>() {
                    @Override
                    public void onSuccess(List<CountryData> countryData) {
                        selectedCountry = CountryData.getDefaultCountry(countryData);
                        // The label is refreshed after the default country replaces the selection.
                        formView.updateCountryText();
                    }
                });
    }


    public static Intent createIntent(Context context){
        return new Intent(context, ForgetPasswordActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 0x1001 with data replaces the selection; a
        // cancelled pick keeps the current country.
        if(resultCode == RESULT_OK && requestCode == 0x1001 && data != null){
            // The key matches the one CountryCodeActivity's CityHolder puts in its result.
            selectedCountry = data.getParcelableExtra("result_intent_data");
            formView.updateCountryText();
        }
    }

    public void onClick2ChooseCountry(View view){
        ActivityNavigator.startActivityForResult(this, CountryCodeActivity.createIntent(this),0x1001);
    }

    public void onClick2Next(View view){
        // Only the trimmed SMS code and phone go into the body here; ForgetPasswordTwoActivity
        // adds the password before submitting.
        RegisterBody body = new RegisterBody();
        body.sms_code = formView.getSmsCode();
        body.phone = formView.getPhone();
        ActivityNavigator.startActivity(this,ForgetPasswordTwoActivity.createIntent(this,body));
    }

    public void onClickGetSms(View view){
        // Refuses to request a code while the trimmed phone is empty, showing a toast instead of
        // calling the API.
        if(TextUtils.isEmpty(formView.getPhone())){
            ToastUtils.showToast(this, R.string.please_input_phone_toast);
            return;
        }
        requestSmsCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout of the registration screen is used for this form.
        setContentView(R.layout.activity_register);
        formView = new ForgetPasswordView(this);
        // Registered so onEvent receives the "forget_pwd" broadcast from step two.
        EventBus.getDefault().register(this);
        setTitle(R.string.forget_password_one);
        loadDefaultCountry();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage msg) {
        switch (msg.name){
            // Only "forget_pwd" closes this screen; other event names, including "login", are
            // ignored.
            case "forget_pwd":
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no SMS send has succeeded, so nothing needs stopping.
        if (countdown != null) {
            countdown.stopCountDown();
        }
    }

    @Override
    protected boolean isWindowControllerEnabled() {
        return false;
    }
}
