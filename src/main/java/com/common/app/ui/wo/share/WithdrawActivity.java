/*
 * Shows the user's available balance and saved payout account, and lets them withdraw money,
 * exchange an amount for roses, or save account details. onCreate sets the layout, builds the
 * WithdrawFormHolder, which finds every view and attaches the tab and input watchers, and then
 * starts the first load. The activity and its holder share withdrawInfo: the load, save and submit
 * replies write to it, and the amount watchers read balances and the rate from it to decide
 * whether the action buttons are enabled. Each request runs on the io scheduler and delivers its
 * result on the main thread, because the callbacks write to views. Every user action first shows a
 * confirmation dialog.
 */
package com.common.app.ui.wo.share;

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

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Account;
import com.common.app.network.response.Withdraw;
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WithdrawActivity extends BaseActivity {

    /**
     * Created in onCreate before any request starts, so every network callback can write into its
     * views.
     */
    private WithdrawFormHolder     header;
    /**
     * Stays null until a load or save succeeds. While it is null, the amount watchers throw inside
     * their try blocks and so leave their buttons disabled.
     */
    private Withdraw               withdrawInfo;
    /**
     * One instance is attached to all six account inputs. It enables the save button only while
     * every field holds non-blank trimmed text.
     */
    private TextWatcher            amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // For example, if five fields are filled and the email holds only spaces, the email
            // trims to empty, so the button is disabled and gets the grey background.
            if (header.isAccountComplete()) {
                header.confirmAccountButton.setEnabled(true);
                header.confirmAccountButton.setBackgroundResource(R.drawable.shape_ff814c_ff2067_grad_23);
            } else {
                header.confirmAccountButton.setEnabled(false);
                header.confirmAccountButton.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
            }
        }
    };


    /**
     * Carries no extras; the screen takes everything it shows from the API.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, WithdrawActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the holder looks up its views by id.
        setContentView(R.layout.activity_withdraw);
        // Must come before loadWithdrawInfo, because the load callback writes into the holder's
        // views.
        header = new WithdrawFormHolder(this);
        loadWithdrawInfo();
    }


    /**
     * Unlike the save and submit requests, this observer is built without the activity or a
     * loading dialog, so the first load shows no progress dialog.
     */
    private void loadWithdrawInfo() {
        ApiClient.getInstance().getApiService().getWithdrawInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>() {
                    @Override
                    public void onSuccess(Withdraw withdraw) {
                        withdrawInfo = withdraw;
                        // avl_total is a String, shown exactly as received; the withdraw watcher
                        // later parses it as a float.
                        header.totalAmountText.setText(withdraw.avl_total);
                        // If the reply has an account with a name, the inputs are locked and
                        // filled; otherwise the save button stays visible.
                        header.fillAccountFields();

                    }
                });
    }

    /**
     * Builds an Account from the six trimmed inputs and sends account.getForm(). The loading
     * dialog is passed to the observer together with the activity.
     */
    private void saveAccount() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(WithdrawActivity.this);
        Account       account = new Account();
        account.name = header.getAccountName();
        account.account = header.getAccountNumber();
        account.bank = header.getBankName();
        account.region = header.getBankAddress();
        account.swift_code = header.getSwiftCode();
        account.email = header.getEmail();
        ApiClient.getInstance().getApiService().updateAccount(account.getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>(this, dialog) {
                    @Override
                    public void onSuccess(Withdraw withdraw) {
                        // Once a load has succeeded, only the account is taken from the reply;
                        // the balances in withdrawInfo are left as they were.
                        if (withdrawInfo == null) {
                            withdrawInfo = withdraw;
                        } else {
                            withdrawInfo.account = withdraw.account;
                        }
                        // When the reply's account has a name, this makes the inputs read-only and
                        // hides the save button.
                        header.fillAccountFields();
                    }
                });
    }


    // type "0" withdraws money, "1" exchanges roses
    private void submitWithdraw(final String type, String value) {
        final MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService().applyWithdraw(type, value)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>(this, dialog) {
                    @Override
                    public void onSuccess(Withdraw withdraw) {
                        // Both balances are replaced, so later input is checked against the new
                        // totals. The button states themselves are only recomputed on the next
                        // text change in the amount fields.
                        withdrawInfo.avl_rose_total = withdraw.avl_rose_total;
                        withdrawInfo.avl_total = withdraw.avl_total;
                        header.totalAmountText.setText(withdraw.avl_total);
                        // The request type selects the success toast; a type other than "0" or "1"
                        // would show no toast.
                        switch (type) {
                            case "0":
                                WithdrawActivity.this.getActivity();
                                ToastUtils.show(WithdrawActivity.this, R.string.api_withdraw_apply_success);
                                break;
                            case "1":
                                WithdrawActivity.this.getActivity();
                                ToastUtils.show(WithdrawActivity.this, R.string.api_withdraw_rose_apply_success);
                                break;
                        }
                    }
                });
    }


    /**
     * The amount is read when confirm is tapped, not when the dialog opens, so edits made while
     * the dialog is open are included.
     */
    public void onClickWithdraw(View view) {
        CommonDialog.CommonDialogBuilder dialogBuilder = new CommonDialog.CommonDialogBuilder(this);
        dialogBuilder.setMessage(getString(R.string.confirm_withdraw_msg));
        dialogBuilder.setConfirmListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onClick(CommonDialog dialog, View view) {
                submitWithdraw("0", header.getWithdrawAmount());
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Same flow as a withdrawal, but it sends type "1" with the exchange field's text.
     */
    public void onClickExchangeRose(View view) {

        CommonDialog.CommonDialogBuilder dialogBuilder = new CommonDialog.CommonDialogBuilder(this);
        dialogBuilder.setMessage(getString(R.string.confirm_exchange_rose_msg));
        dialogBuilder.setConfirmListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onClick(CommonDialog dialog, View view) {
                submitWithdraw("1", header.getExchangeAmount());
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * saveAccount reads the inputs only after confirm is tapped.
     */
    public void onClickSaveAccount(View view) {
        CommonDialog.CommonDialogBuilder dialogBuilder = new CommonDialog.CommonDialogBuilder(this);
        dialogBuilder.setMessage(getString(R.string.confirm_save_account_msg));
        dialogBuilder.setConfirmListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onClick(CommonDialog dialog, View view) {
                saveAccount();
            }
        });
        dialogBuilder.create().show();
    }


    /**
     * An inner class, so it reads and writes the activity's withdrawInfo directly. It extends the
     * toolbar helper so that the title and the records action are placed in the toolbar.
     */
    private class WithdrawFormHolder extends ActivityToolbarHelper {

        private TextView             withdrawButton;
        private TextView             exchangeButton;
        private TabLayout            tabLayout;
        private View                 withdrawPanel;
        private View                 exchangePanel;
        private TextView             totalAmountText;
        private AppCompatEditText    accountNameInput;
        private AppCompatEditText    accountNumberInput;
        private AppCompatEditText    bankNameInput;
        private AppCompatEditText    bankAddressInput;
        private AppCompatEditText    swiftInput;
        private AppCompatEditText    emailInput;
        private AppCompatEditText    withdrawAmountInput;
        private AppCompatEditText    exchangeAmountInput;
        private TextView             confirmAccountButton;
        private TextView             exchangeNumText;
        private View                 exchangeNumPanel;

        WithdrawFormHolder(Activity activity) {
            super(activity);
            // Puts the title in the toolbar and adds an end action that opens the withdraw records
            // screen.
            addViewAtEnd(createTitleView(WithdrawActivity.this.getString(R.string.withdraw)));
            addEndAction(createColoredTextView(WithdrawActivity.this.getString(R.string.withdraw_record), R.color.color_282828), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WithdrawActivity.this.getActivity();
                    WithdrawActivity.this.getActivity();
                    ActivityNavigator.startActivity((Context) WithdrawActivity.this, WithdrawRecordsActivity.newIntent(WithdrawActivity.this));
                }
            });
            totalAmountText = (TextView) findView(R.id.tv_all_amount);
            tabLayout = (TabLayout) findView(R.id.tabLayout);
            withdrawPanel = findView(R.id.ll_withdraw);
            exchangePanel = findView(R.id.ll_exchange_rose);
            withdrawAmountInput = (AppCompatEditText) findView(R.id.et_withdraw_amount);
            exchangeAmountInput = (AppCompatEditText) findView(R.id.et_exchange_amount);
            withdrawButton = (TextView) findView(R.id.tv_withdraw_confirm);
            exchangeButton = (TextView) findView(R.id.tv_exchange_confirm);
            exchangeNumPanel = findView(R.id.ll_exchange_num);
            exchangeNumText = (TextView) findView(R.id.tv_exchange_num);

            accountNameInput = (AppCompatEditText) findView(R.id.et_account_name);
            accountNumberInput = (AppCompatEditText) findView(R.id.et_account_number);
            bankNameInput = (AppCompatEditText) findView(R.id.et_account_bank_name);
            bankAddressInput = (AppCompatEditText) findView(R.id.et_account_bank_address);
            swiftInput = (AppCompatEditText) findView(R.id.et_account_swift);
            emailInput = (AppCompatEditText) findView(R.id.et_account_email);
            confirmAccountButton = (TextView) findView(R.id.tv_confirm_account);
            setupListeners();
            // The save button only reacts to text changes, so it keeps its layout state until one
            // of the account fields is edited.
            watchAccountFields(amountWatcher);
        }

        /**
         * Connects tab switching to the two panels and attaches the two amount watchers that
         * enable the action buttons.
         */
        void setupListeners() {
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 shows the withdraw panel and any other position shows the
                    // exchange panel, so exactly one panel is visible at a time.
                    if (tab.getPosition() == 0) {
                        withdrawPanel.setVisibility(View.VISIBLE);
                        exchangePanel.setVisibility(View.GONE);
                    } else {
                        withdrawPanel.setVisibility(View.GONE);
                        exchangePanel.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });

            exchangeAmountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    // Empty text hides the preview and disables the button. Parsing then still
                    // runs, and parseInt on "" lands in the catch block, which applies the same
                    // disabled state.
                    String text = editable.toString().trim();
                    exchangeNumPanel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                    if (TextUtils.isEmpty(text)) {
                        exchangeNumPanel.setVisibility(View.GONE);
                        exchangeButton.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                        exchangeButton.setEnabled(false);
                    }
                    try {
                        // The rate comes from the server as a string. The product is computed as a
                        // long so a large amount cannot wrap in int before the comparison. For
                        // example, amount 3 with rate 10 gives 30 roses, and the button is enabled
                        // only if 30 does not exceed avl_rose_total; the preview then shows 30
                        // through the rose_s format.
                        int amount = Integer.parseInt(text);
                        int rate   = Integer.parseInt(withdrawInfo.rate);
                        exchangeButton.setEnabled(amount > 0 && ((long) amount * rate) <= withdrawInfo.avl_rose_total);
                        exchangeButton.setBackgroundResource(amount > 0 && (((long) amount * rate) <= withdrawInfo.avl_rose_total) ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
                        exchangeNumText.setText(String.format(WithdrawActivity.this.getString(R.string.rose_s), String.valueOf((long) amount * rate)));
                    } catch (Exception e) {
                        exchangeButton.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                        exchangeButton.setEnabled(false);
                        exchangeNumPanel.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
            });

            withdrawAmountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    // Withdrawals are parsed as floats, so decimals are allowed. With avl_total
                    // "20", an input of "12.5" enables the button, while "0" or "25" disables it.
                    String amount = editable.toString().trim();
                    if (TextUtils.isEmpty(amount)) {
                        withdrawButton.setEnabled(false);
                        withdrawButton.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                    } else {
                        try {
                            float value = Float.parseFloat(amount);
                            float avl   = Float.parseFloat(withdrawInfo.avl_total);
                            withdrawButton.setEnabled(value > 0 && value <= avl);
                            withdrawButton.setBackgroundResource(value > 0 && value <= avl ? R.drawable.shape_ff814c_ff2067_grad_23 : R.drawable.shape_cccccc_radius_23);
                        } catch (Exception e) {
                            e.printStackTrace();
                            withdrawButton.setEnabled(false);
                            withdrawButton.setBackgroundResource(R.drawable.shape_cccccc_radius_23);
                        }
                    }
                }
            });
        }

        /**
         * Chooses between edit mode and read-only mode. With no loaded info, no account, or an
         * empty account name, the save button is shown and the inputs are left untouched;
         * otherwise the inputs are locked and then filled.
         */
        void fillAccountFields() {
            if (withdrawInfo == null || withdrawInfo.account == null || TextUtils.isEmpty(withdrawInfo.account.name)) {
                confirmAccountButton.setVisibility(View.VISIBLE);
                return;
            } else {
                confirmAccountButton.setVisibility(View.INVISIBLE);
            }
            // The save button is hidden before the setText calls. Those calls still fire the
            // shared watcher, but it only changes the hidden button's enabled state and
            // background.
            lockAccountFields();
            Account account = withdrawInfo.account;
            try {
                accountNameInput.setText(account.name);
                accountNumberInput.setText(account.account);
                bankNameInput.setText(account.bank);
                bankAddressInput.setText(account.region);
                swiftInput.setText(account.swift_code);
                emailInput.setText(account.email);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean isAccountComplete() {
            return !TextUtils.isEmpty(getAccountName())
                    && !TextUtils.isEmpty(getAccountNumber())
                    && !TextUtils.isEmpty(getBankName())
                    && !TextUtils.isEmpty(getBankAddress())
                    && !TextUtils.isEmpty(getSwiftCode())
                    && !TextUtils.isEmpty(getEmail());
        }

        /**
         * Disables all six account inputs and removes touch focus, so a saved account cannot be
         * edited; nothing in this class enables them again.
         */
        void lockAccountFields() {
            accountNameInput.setEnabled(false);
            accountNameInput.setFocusableInTouchMode(false);

            accountNumberInput.setEnabled(false);
            accountNumberInput.setFocusableInTouchMode(false);


            bankNameInput.setEnabled(false);
            bankNameInput.setFocusableInTouchMode(false);

            bankAddressInput.setEnabled(false);
            bankAddressInput.setFocusableInTouchMode(false);


            swiftInput.setEnabled(false);
            swiftInput.setFocusableInTouchMode(false);

            emailInput.setEnabled(false);
            emailInput.setFocusableInTouchMode(false);
        }

        /**
         * A single watcher on all six inputs means an edit to any one of them re-checks the whole
         * form.
         */
        void watchAccountFields(TextWatcher watcher) {
            accountNameInput.addTextChangedListener(watcher);
            accountNumberInput.addTextChangedListener(watcher);
            bankNameInput.addTextChangedListener(watcher);
            bankAddressInput.addTextChangedListener(watcher);
            swiftInput.addTextChangedListener(watcher);
            emailInput.addTextChangedListener(watcher);
        }

        /**
         * All the getters trim, so isAccountComplete treats whitespace-only input as empty, and
         * saveAccount never sends leading or trailing spaces.
         */
        String getAccountName() {
            return accountNameInput.getEditableText().toString().trim();
        }

        String getAccountNumber() {
            return accountNumberInput.getEditableText().toString().trim();
        }

        String getBankName() {
            return bankNameInput.getEditableText().toString().trim();
        }

        String getBankAddress() {
            return bankAddressInput.getEditableText().toString().trim();
        }

        String getSwiftCode() {
            return swiftInput.getEditableText().toString().trim();
        }

        String getEmail() {
            return emailInput.getEditableText().toString().trim();
        }

        /**
         * The result goes unparsed to submitWithdraw as the request value.
         */
        String getWithdrawAmount() {
            return withdrawAmountInput.getEditableText().toString().trim();
        }

        String getExchangeAmount() {
            return exchangeAmountInput.getEditableText().toString().trim();
        }
    }
}
