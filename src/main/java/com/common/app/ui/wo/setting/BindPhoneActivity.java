/*
 * Binds a phone number to the account, or replaces the bound one, using an SMS code. The caller
 * picks the mode through the intent extra: BIND_PHONE hides the current-number line and
 * BIND_CHANGE_PHONE shows it. The country starts as a freshly constructed CountryCode, is replaced
 * by the default from the server's country list, and can be overridden by the country picker. The
 * user requests a code, which starts a countdown on the send button, then submits phone and code.
 * Next is enabled only while both fields hold text, and a successful bind stores the returned
 * phone in UserStore and closes the screen.
 */
package com.common.app.ui.wo.setting;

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
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CountryCode;
import com.common.app.network.response.CountryData;
import com.common.app.network.response.Login;
import com.common.app.network.response.SmsCode;
import com.common.app.ui.login.CountryCodeActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.SmsCountDownTimer;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BindPhoneActivity extends BaseActivity {

    /**
     * Values for the "intent_data_key" extra; onCreate switches on them to decide whether the
     * current number is shown.
     */
    static final String BIND_PHONE = "bind_phone";
    static final String BIND_CHANGE_PHONE = "bind_change_phone";

    private PhoneHeader header;
    /**
     * Kept so onDestroy can stop a countdown that is still running; stays null until the first
     * code is sent successfully.
     */
    private SmsCountDownTimer countDownTimer;
    private String source;
    /**
     * Initialised at declaration so the header constructor's updateCountryText has an object to
     * read before any country data arrives.
     */
    private CountryCode selectedCountry = new CountryCode();

    /**
     * Sends the trimmed phone and code to the bind endpoint. On success the phone the server
     * returns, not the typed text, is saved to UserStore. Finishing returns to the account screen,
     * whose onResume redraws from UserStore.
     */
    private void submitBind() {
        MessageDialog progressDialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .bindPhone(header.getPhone(), header.getSms())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>(this, progressDialog) {
                    @Override
                    public void onSuccess(Login response) {
                        UserStore.getInstance().setPhone(response.phone);
                        finish();
                    }
                });
    }

    /**
     * Requests a code for the selected country's dial code and the typed phone. The countdown
     * starts only after the server confirms, so a failed request does not start it.
     */
    private void sendSms() {
        MessageDialog progressDialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .getSmsCode(selectedCountry.code, header.getPhone(), 7)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SmsCode>(this, progressDialog) {
                    @Override
                    public void onSuccess(SmsCode response) {
                        ToastUtils.show(getSelf(), R.string.api_sms_send_success);
                        countDownTimer = new SmsCountDownTimer(header.sendSmsButton);
                        countDownTimer.startCountDown();
                        // Fill in the code when the server returns it
                        if (!TextUtils.isEmpty(response.code)) {
                            header.smsInput.setText(response.code);
                        }
                    }
                });
    }

    /**
     * Loads the country list without a loading dialog. On success the default from that list
     * becomes the selection and the label is redrawn.
     */
    private void loadCountries() {
        ApiClient.getInstance().getApiService()
                .getCountryCodes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CountryData>>() {
                    @Override
                    public void onSuccess(List<CountryData> response) {
                        selectedCountry = CountryData.getDefaultCountry(response);
                        header.updateCountryText();
                    }
                });
    }

    public static Intent newIntent(Context context, String source) {
        return new Intent(context, BindPhoneActivity.class)
                .putExtra("intent_data_key", source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with non-null data and this request code is taken; the code must match
        // the one passed in onClick2ChooseCountry.
        if (resultCode == RESULT_OK && requestCode == 0x1001 && data != null) {
            selectedCountry = data.getParcelableExtra("result_intent_data");
            header.updateCountryText();
        }
    }

    public void onClick2ChooseCountry(View view) {
        // Uses the same request code that onActivityResult checks for.
        ActivityNavigator.startActivityForResult(this, CountryCodeActivity.createIntent(this), 0x1001);
    }

    public void onClick2Next(View view) {
        // Rejects a number equal to the one already stored. For example, a stored "5551234" and a
        // typed " 5551234 " trim to the same string, so the pick-another-number toast is shown
        // instead of calling the server.
        if (TextUtils.equals(header.getPhone(), UserStore.getInstance().getPhone())) {
            ToastUtils.show(getSelf(), R.string.bind_phone_other_please);
        } else {
            submitBind();
        }
    }

    public void onClickGetSms(View view) {
        // Only emptiness is checked; no format check is done before sending.
        if (TextUtils.isEmpty(header.getPhone())) {
            ToastUtils.show(this, R.string.please_input_phone_toast);
        } else {
            sendSms();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        header = new PhoneHeader(this);
        // The mode must be read before the switch below. A value matching neither case leaves the
        // current-number line as the layout defines it.
        source = getIntent().getStringExtra("intent_data_key");
        loadCountries();
        switch (source) {
            case BIND_PHONE:
                header.phoneView.setVisibility(View.GONE);
                break;

            case BIND_CHANGE_PHONE:
                header.phoneView.setVisibility(View.VISIBLE);
                // The string resource is used as a format whose placeholder receives the stored
                // phone.
                header.phoneView.setText(String.format(getString(R.string.bind_phone_now_s), UserStore.getInstance().getPhone()));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent successfully.
        if (countDownTimer != null) {
            countDownTimer.stopCountDown();
        }
    }

    private class PhoneHeader extends ActivityToolbarHelper {

        private TextView countryView;
        private AppCompatEditText phoneInput;
        private AppCompatEditText smsInput;
        private TextView sendSmsButton;
        private ImageView clearButton;
        private TextView nextButton;
        private TextView phoneView;

        PhoneHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.bind_phone)));
            countryView = (TextView) findViewById(R.id.tv_country);
            phoneInput = (AppCompatEditText) findViewById(R.id.et_phone);
            smsInput = (AppCompatEditText) findViewById(R.id.et_sms);
            sendSmsButton = (TextView) findViewById(R.id.tv_get_sms);
            clearButton = (ImageView) findViewById(R.id.iv_clear);
            nextButton = (TextView) findViewById(R.id.tv_next);
            phoneView = (TextView) findViewById(R.id.tv_phone);
            bindListeners();
            updateCountryText();
        }


        /**
         * Trimmed text, so leading or trailing spaces never reach the server or the equality check
         * in onClick2Next.
         */
        String getPhone() {
            return phoneInput.getEditableText().toString().trim();
        }

        String getSms() {
            return smsInput.getEditableText().toString().trim();
        }

        void bindListeners() {

            phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    String phoneNumber = editable.toString();
                    // Next needs both fields non-empty. This watcher checks its own new text plus
                    // the code field, and the code watcher below does the mirror check, so typing
                    // in either field keeps the button in step.
                    if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(getSms())) {
                        setNextEnabled(false);
                    } else {
                        setNextEnabled(true);
                    }
                    // The clear icon appears only while the phone field has text.
                    clearButton.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
                }
            });

            smsInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    if (TextUtils.isEmpty(editable.toString()) || TextUtils.isEmpty(getPhone())) {
                        setNextEnabled(false);
                    } else {
                        setNextEnabled(true);
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the phone watcher, which hides this icon and
                    // disables Next.
                    phoneInput.setText(null);
                }
            });
        }

        void updateCountryText() {
            // The label shows the country name, then the dial code in brackets, e.g. country
            // "Spain" with code "34" reads "Spain(+34)".
            countryView.setText(String.format("%s(+%s)", selectedCountry.country, selectedCountry.code));
        }

        void setNextEnabled(boolean enabled) {
            nextButton.setEnabled(enabled);
            // The background swaps between the gradient and grey shapes so the button's look
            // follows its enabled state.
            nextButton.setBackgroundResource(enabled ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
        }
    }
}
