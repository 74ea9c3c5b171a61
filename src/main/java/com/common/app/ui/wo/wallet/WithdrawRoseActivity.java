/*
 * Lets the user withdraw roses and manage the linked bank card. Withdrawal info is fetched in
 * onResume and on pull-to-refresh, stored in withdrawInfo and shown by RoseView; the withdraw and
 * withdraw-all handlers do nothing until that field is loaded. A request is checked against the
 * loaded minimum and available total. Then team members confirm it in a dialog, users without a
 * card are sent to bank-card binding, and everyone else submits directly. A successful submit or
 * card unbind reloads the info, so the displayed totals and bank row follow the server.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Withdraw;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WithdrawRoseActivity extends BaseActivity {
    private RoseView roseView;
    /**
     * Last successful server reply; null until the first load finishes and kept unchanged when a
     * later load fails. Read by bindWithdrawInfo, validateInput and the click handlers.
     */
    private Withdraw withdrawInfo;

    public static Intent newIntent(Context context) {
        return new Intent(context, WithdrawRoseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_rose);

        roseView = new RoseView(this);
        roseView.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWithdrawInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches again each time the screen returns to the
        // foreground, for example after BindBankCardActivity, so a newly bound card appears.
        loadWithdrawInfo();
    }

    private void loadWithdrawInfo() {
        ApiClient.getInstance().getApiService().getWithdrawInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>() {
                    @Override
                    public void onError(int code, String msg, Withdraw data) {
                        super.onError(code, msg, data);
                        roseView.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(Withdraw data) {
                        // Stored before binding because bindWithdrawInfo reads the field, not this
                        // argument.
                        withdrawInfo = data;
                        roseView.bindWithdrawInfo();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        roseView.loadingView.hideAll();
                    }
                });
    }

    private class RoseView extends ActivityToolbarHelper {
        private LoadingView loadingView;
        private AppCompatEditText roseInput;
        private TextView minRoseView, maxRoseView, bankCardView;
        private View bankInfoLayout;

        RoseView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(WithdrawRoseActivity.this.getString(R.string.withdraw)));
            roseInput = (AppCompatEditText) findViewById(R.id.et_withdraw_rose);
            maxRoseView = (TextView) findViewById(R.id.tv_max_rose);
            minRoseView = (TextView) findViewById(R.id.tv_min_rose);
            bankInfoLayout = findViewById(R.id.ll_bank_info);
            bankCardView = (TextView) findViewById(R.id.tv_bank_card);
            loadingView = (LoadingView) findViewById(R.id.loading_view);
        }

        String getInputText() {
            // Trimming lets input with surrounding spaces still parse, and makes whitespace-only
            // input count as empty.
            return roseInput.getEditableText().toString().trim();
        }


        void bindWithdrawInfo() {
            if (withdrawInfo == null) {
                return;
            }
            // min_rose is inserted into the withdraw_min_rose format string; the available total
            // is shown as a bare number.
            minRoseView.setText(String.format(WithdrawRoseActivity.this.getString(R.string.withdraw_min_rose), String.valueOf(withdrawInfo.min_rose)));
            maxRoseView.setText(String.valueOf(withdrawInfo.avl_rose_total));

            // Team members never see the bank row; other users see it only when a card number is
            // present.
            if (withdrawInfo.is_team_member == 1) {
                bankInfoLayout.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(withdrawInfo.bank_card_no)) {
                    bankInfoLayout.setVisibility(View.GONE);
                } else {
                    bankInfoLayout.setVisibility(View.VISIBLE);
                    bankCardView.setText(withdrawInfo.bank_card_no);
                }
            }
        }

        /**
         * Returns true only when the text parses as an int within [min_rose, avl_rose_total]. For
         * example, with min 100 and available 500, "50" gets the minimum message, "600" the
         * maximum message, "abc" the input prompt, and "300" passes. It is called only after
         * onClickWithdraw has checked that withdrawInfo is not null.
         */
        boolean validateInput() {
            if (TextUtils.isEmpty(getInputText())) {
                ToastUtils.showToast(WithdrawRoseActivity.this.getSelf(), R.string.please_input_withdraw_rose);
                return false;
            }
            try {
                int rose = Integer.parseInt(getInputText());
                if (rose < withdrawInfo.min_rose) {
                    ToastUtils.show(WithdrawRoseActivity.this.getSelf(), String.format(WithdrawRoseActivity.this.getString(R.string.withdraw_min_rose_msg), String.valueOf(withdrawInfo.min_rose)));
                    return false;
                }
                if (rose > withdrawInfo.avl_rose_total) {
                    ToastUtils.showToast(WithdrawRoseActivity.this.getSelf(), R.string.withdraw_max_rose_msg);
                    return false;
                }
            } catch (Exception ex) {
                // Catches parse failures such as non-digits or values beyond int range like
                // "99999999999", and treats them like empty input.
                ex.printStackTrace();
                ToastUtils.showToast(WithdrawRoseActivity.this.getSelf(), R.string.please_input_withdraw_rose);
                return false;
            }
            return true;
        }
    }

    private void submitWithdraw() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        // Sends the trimmed text that validateInput checked, not a parsed number.
        ApiClient.getInstance().getApiService().withdraw(roseView.getInputText())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Withdraw>(this, dialog) {
                    @Override
                    public void onSuccess(Withdraw data) {
                        // Clears the field and reloads so the available total shown reflects the
                        // new request.
                        roseView.roseInput.setText(null);
                        ToastUtils.showToast(WithdrawRoseActivity.this.getSelf(), R.string.api_withdraw_apply_success);
                        loadWithdrawInfo();
                    }
                });
    }

    private void deleteBankCard() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService().unbindBank()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object data) {
                        // The reload lets bindWithdrawInfo hide the bank row once the server no
                        // longer returns a card number.
                        loadWithdrawInfo();
                    }
                });
    }

    public void onClickWithdrawAll(View v) {
        if (withdrawInfo == null) {
            return;
        }
        // Fills in the whole available amount; the value still goes through validateInput when
        // withdraw is pressed.
        roseView.roseInput.setText(String.valueOf(withdrawInfo.avl_rose_total));
    }

    public void onClickWithdraw(View v) {
        if (withdrawInfo == null) {
            return;
        }

        if (roseView.validateInput()) {
            // Team members skip the bank-card check and only confirm in a dialog before
            // submitting.
            if (withdrawInfo.is_team_member == 1) {
                new CommonDialog.CommonDialogBuilder(this)
                        .setMessage(getString(R.string.withdraw_msg1))
                        .setConfirmListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View view) {
                                submitWithdraw();
                            }
                        })
                        .create()
                        .show();
            } else {
                if (!withdrawInfo.isBankCard()) {
                    // Users without a card are offered the binding screen instead of a submit;
                    // nothing is sent from this branch.
                    new CommonDialog.CommonDialogBuilder(this)
                            .setMessage(getString(R.string.withdraw_bind_bank_card_msg))
                            .setConfirmText(getString(R.string.go_to_bind_bank))
                            .setConfirmListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    ActivityNavigator.startActivity(WithdrawRoseActivity.this.getSelf(), BindBankCardActivity.createIntent(WithdrawRoseActivity.this.getSelf()));
                                }
                            })
                            .create()
                            .show();
                } else {
                    submitWithdraw();
                }
            }
        }
    }

    public void onClickDeleteBank(View v) {
        // Unbinds right away; on success the reload updates the bank row.
        deleteBankCard();
    }

    public void onClick2ChangeBank(View v) {
        // On return from the binding screen, onResume reloads the info and shows the new card.
        ActivityNavigator.startActivity(getSelf(), BindBankCardActivity.createIntent(getSelf()));
    }

}
