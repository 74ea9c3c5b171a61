/*
 * First registration step, marked deprecated: the user picks a country code, enters a phone
 * number, requests an SMS code and types it in. The country list is fetched on create, and
 * CountryData.getDefaultCountry picks the initial selection. CountryCodeActivity can replace that
 * selection through onActivityResult, and both paths refresh the label through
 * RegisterForm.showCountry. RegisterForm enables the next button only while both the phone and SMS
 * fields are non-empty. A successful SMS request starts an SmsCountDownTimer on the send button,
 * which onDestroy cancels. Next opens RegisterTwoActivity, and a "login" EventMessage finishes the
 * screen.
 */
package com.common.app.ui.login;

import android.app.Activity;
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
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.SmsCountDownTimer;
import com.common.app.helper.ToastUtils;
import com.common.app.event.EventMessage;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.RegisterBody;
import com.common.app.network.response.CountryCode;
import com.common.app.network.response.CountryData;
import com.common.app.network.response.SmsCode;
import com.mobi.ensugar.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class RegisterActivity extends BaseActivity {
    /**
     * Null until the first successful SMS request; each later success assigns a new timer.
     */
    private SmsCountDownTimer countDownTimer;
    private RegisterForm form;
    /**
     * Starts as a fresh CountryCode, so showCountry has an object to read before the country list
     * arrives.
     */
    private CountryCode selectedCountry = new CountryCode();

    private void requestSmsCode() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        // Sends the selected country code and the trimmed phone. onClickGetSms has already
        // rejected an empty phone before calling this.
        ApiClient.getInstance().getApiService()
                .getSmsCode(selectedCountry.code, form.getPhone(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SmsCode>(this, dialog) {
                    @Override
                    public void onSuccess(SmsCode response) {
                        ToastUtils.show(getSelf(), R.string.api_sms_send_success);
                        // The countdown runs on the get-SMS button and starts only after the
                        // request succeeded.
                        countDownTimer = new SmsCountDownTimer(form.getSmsButton);
                        countDownTimer.start();
                        // When the response carries a code, it is filled into the SMS field. That
                        // fires the SMS watcher, which can enable the next button.
                        if (!TextUtils.isEmpty(response.code)) {
                            form.smsInput.setText(response.code);
                        }
                    }
                });
    }

    /**
     * Loads without a loading dialog. Until it succeeds, the label shows the initial CountryCode's
     * fields.
     */
    private void loadCountryList() {
        ApiClient.getInstance().getApiService()
                .getCountryCodes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CountryData>>() {
                    @Override
                    public void onSuccess(List<CountryData> response) {
                        selectedCountry = CountryData.getDefaultCountry(response);
                        form.showCountry();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4097: request code used when choosing a country
        if (resultCode == RESULT_OK && requestCode == 4097 && data != null) {
            // The chosen CountryCode comes back as a Parcelable under "result_intent_data", and
            // the label is redrawn from it.
            selectedCountry = data.getParcelableExtra("result_intent_data");
            form.showCountry();
        }
    }

    public void onClick2ChooseCountry(View view) {
        ActivityNavigator.startActivityForResult(this,
                CountryCodeActivity.createIntent(this),
                4097);
    }

    /**
     * Opens RegisterTwoActivity. The button is enabled only while both the phone and the SMS code
     * are non-empty.
     */
    public void onClick2Next(View view) {
        RegisterBody body = new RegisterBody();
        body.sms_code = form.getSmsCode();
        body.phone = form.getPhone();
        ActivityNavigator.startActivity(this, RegisterTwoActivity.getStartIntent(this));
    }

    public void onClickGetSms(View view) {
        if (TextUtils.isEmpty(form.getPhone())) {
            ToastUtils.show(this, R.string.please_input_phone_toast);
            return;
        }
        requestSmsCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        form = new RegisterForm(this);
        EventBus.getDefault().register(this);
        setTitle(R.string.register_one);
        loadCountryList();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the countdown from updating the button after the screen is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected boolean isWindowControllerEnabled() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.name) {
            case "login":
                finish();
                break;
        }
    }

    /**
     * A non-static inner class, so showCountry can read the activity's selectedCountry directly.
     */
    private class RegisterForm extends ActivityToolbarHelper {
        private ImageView clearPhoneButton;
        private AppCompatEditText phoneInput;
        private TextView countryText;
        private TextView getSmsButton;
        private TextView nextButton;
        private AppCompatEditText smsInput;

        RegisterForm(Activity activity) {
            super(activity);
            countryText = (TextView) findViewById(R.id.tv_country);
            phoneInput = (AppCompatEditText) findViewById(R.id.et_phone);
            smsInput = (AppCompatEditText) findViewById(R.id.et_sms);
            getSmsButton = (TextView) findViewById(R.id.tv_get_sms);
            clearPhoneButton = (ImageView) findViewById(R.id.iv_clear);
            nextButton = (TextView) findViewById(R.id.tv_next);
            bindListeners();
            // Shows the initial selection right away, before loadCountryList returns.
            showCountry();
        }

        String getPhone() {
            return phoneInput.getEditableText().toString().trim();
        }

        String getSmsCode() {
            return smsInput.getEditableText().toString().trim();
        }

        void bindListeners() {
            phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    String phone = s.toString();
                    // Reads the phone from the edited text and the code from the other field, and
                    // both must be non-empty. For example, phone "5551234" with an empty code
                    // keeps next disabled. The phone is not trimmed here, so a field of only
                    // spaces counts as non-empty.
                    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(getSmsCode())) {
                        updateNextButton(false);
                    } else {
                        updateNextButton(true);
                    }
                    // The clear icon is visible only while the phone field has text.
                    clearPhoneButton.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
                }
            });

            smsInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(getPhone())) {
                        updateNextButton(false);
                    } else {
                        updateNextButton(true);
                    }
                }
            });

            clearPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text reruns the phone watcher, which disables next and hides
                    // this icon.
                    phoneInput.setText(null);
                }
            });
        }

        void showCountry() {
            // Example: country "France" with code "33" renders as "France(+33)".
            countryText.setText(String.format("%s(+%s)", selectedCountry.country, selectedCountry.code));
        }

        void updateNextButton(boolean enable) {
            nextButton.setEnabled(enable);
            nextButton.setBackgroundResource(enable ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
        }
    }
}
