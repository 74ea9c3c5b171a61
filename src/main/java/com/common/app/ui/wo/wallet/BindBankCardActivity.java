/*
 * Collects bank account details in five text fields and, after the user confirms in a dialog,
 * posts them to the server as an Account form. One shared TextWatcher is attached to all five
 * fields. After any edit, it checks that every trimmed field is non-empty and switches the confirm
 * button between an enabled gradient background and a disabled grey one. onClickSaveAccount shows
 * a confirmation dialog whose confirm action runs saveAccount. saveAccount shows a loading dialog,
 * sends the request off the main thread and, on success, shows a toast and finishes.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Account;
import com.common.app.network.response.Withdraw;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BindBankCardActivity extends BaseActivity {
    private BindBankCardView bindView;

    private class BindBankCardView extends ActivityToolbarHelper {
        private AppCompatEditText accountNameEdit;
        private AppCompatEditText accountNumberEdit;
        private AppCompatEditText bankNameEdit;
        private AppCompatEditText bankAddressEdit;
        private AppCompatEditText swiftEdit;

        private TextView confirmButton;

        BindBankCardView(Activity activity) {
            super(activity);

            addViewAtEnd(createTitleView(getString(R.string.bind_bank_card)));

            accountNameEdit = (AppCompatEditText) findViewById(R.id.et_account_name);
            accountNumberEdit = (AppCompatEditText) findViewById(R.id.et_account_number);
            bankNameEdit = (AppCompatEditText) findViewById(R.id.et_account_bank_name);
            bankAddressEdit = (AppCompatEditText) findViewById(R.id.et_account_bank_address);
            swiftEdit = (AppCompatEditText) findViewById(R.id.et_account_swift);

            confirmButton = (TextView) findViewById(R.id.tv_confirm_account);
        }

        /**
         * Every getter trims its field, so input made only of spaces counts as empty in
         * isFormFilled and is not sent with surrounding spaces.
         */
        String getBankAddress() {
            return bankAddressEdit.getEditableText().toString().trim();
        }

        String getBankName() {
            return bankNameEdit.getEditableText().toString().trim();
        }

        String getAccountName() {
            return accountNameEdit.getEditableText().toString().trim();
        }

        String getAccountNumber() {
            return accountNumberEdit.getEditableText().toString().trim();
        }

        String getSwiftCode() {
            return swiftEdit.getEditableText().toString().trim();
        }

        /**
         * A single watcher instance on all five fields means an edit to any one of them re-checks
         * the whole form.
         */
        void addWatchers(TextWatcher watcher) {
            accountNameEdit.addTextChangedListener(watcher);
            accountNumberEdit.addTextChangedListener(watcher);
            bankNameEdit.addTextChangedListener(watcher);
            bankAddressEdit.addTextChangedListener(watcher);
            swiftEdit.addTextChangedListener(watcher);
        }

        /**
         * Example: four fields filled and the swift field holding "  " gives "" from getSwiftCode,
         * so this returns false and the button stays disabled.
         */
        boolean isFormFilled() {
            return !TextUtils.isEmpty(getAccountName()) && !TextUtils.isEmpty(getAccountNumber())
                    && !TextUtils.isEmpty(getBankName()) && !TextUtils.isEmpty(getBankAddress())
                    && !TextUtils.isEmpty(getSwiftCode());
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, BindBankCardActivity.class);
    }

    /**
     * Values are read when the user confirms the dialog, not when the dialog was opened, so edits
     * made in between are included.
     */
    private void saveAccount() {
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(this);
        Account account = new Account();
        account.name = bindView.getAccountName();
        account.account = bindView.getAccountNumber();
        account.bank = bindView.getBankName();
        // The bank address is sent in the region field of the form.
        account.region = bindView.getBankAddress();
        account.swift_code = bindView.getSwiftCode();

        ApiClient.getInstance().getApiService().updateAccount(account.getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Withdraw data) {
                        ToastUtils.show(getSelf(), R.string.api_bind_bank_card_success);
                        finish();
                    }
                });
    }

    /**
     * Created along with the activity but attached only in onCreate, because afterTextChanged uses
     * bindView, which exists only after onCreate assigns it. The watcher runs only on text
     * changes, so before the first edit the button keeps whatever state the layout gives it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The confirm button is only active once every field has been filled in
            if (bindView.isFormFilled()) {
                bindView.confirmButton.setEnabled(true);
                bindView.confirmButton.setBackgroundResource(R.drawable.shape_ff814c_ff2067_grad_23);
            } else {
                bindView.confirmButton.setEnabled(false);
                bindView.confirmButton.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
            }
        }
    };

    /**
     * The request is sent only from the dialog's confirm listener. Dismissing the dialog sends
     * nothing.
     */
    public void onClickSaveAccount(View view) {
        final CommonDialog dialog = new CommonDialog.CommonDialogBuilder(this)
                .setMessage(getString(R.string.bind_bank_confirm_info))
                .setConfirmListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        saveAccount();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        bindView = new BindBankCardView(this);
        // Attached after bindView is assigned, which the watcher needs.
        bindView.addWatchers(inputWatcher);
    }
}
