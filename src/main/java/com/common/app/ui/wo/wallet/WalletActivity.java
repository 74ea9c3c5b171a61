/*
 * Shows the user's wallet amounts and links to the payment records, withdrawal and withdrawal
 * records screens. onCreate makes the status bar translucent before setting the layout, then
 * builds WalletView. It reads the MyInfo passed by createIntent, shows the two withdrawal buttons
 * for an anchor, and then fetches the wallet. A successful fetch fills four text views. Each of
 * the three click methods starts one screen through ActivityNavigator.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.StatusBarHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.Wallet;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WalletActivity extends BaseActivity {
    private WalletView bindView;

    private class WalletView extends ActivityToolbarHelper {
        private TextView todayText;
        private TextView totalText;
        private TextView liveText;
        private TextView giftText;
        private TextView withdrawRecordsButton;
        private TextView withdrawButton;

        WalletView(Activity activity) {
            super(activity);
            setupActionBar(getSelf(), R.drawable.btn_start_white);
            addViewAtEnd(createEllipsizedTextView(getString(R.string.my_wallet), 17, R.color.color_white));
            todayText = (TextView) findViewById(R.id.tv_today);
            totalText = (TextView) findViewById(R.id.tv_total);
            liveText = (TextView) findViewById(R.id.tv_live);
            giftText = (TextView) findViewById(R.id.tv_gift);

            withdrawRecordsButton = (TextView) findViewById(R.id.tv_withdraw_records);
            withdrawButton = (TextView) findViewById(R.id.tv_withdraw);
        }

        /**
         * Reads the activity's myInfo field, so it must run after onCreate assigns it. With a null
         * myInfo, or a user who is not an anchor, the buttons keep the visibility set in the
         * layout, because this method only ever makes them visible.
         */
        void showAnchorButtons() {
            if (myInfo == null) {
                return;
            }

            if (myInfo.isAnchor()) {
                withdrawRecordsButton.setVisibility(View.VISIBLE);
                withdrawButton.setVisibility(View.VISIBLE);
            }
        }

        void bindWallet(Wallet wallet) {
            // Today's, live and gift amounts are each followed by the rose label. The total comes
            // after the historical gains label and a full-width colon.
            todayText.setText(String.format("%s %s", wallet.today, getString(R.string.rose)));
            totalText.setText(String.format("%s：%s", getString(R.string.historical_gains), wallet.total));
            liveText.setText(String.format("%s %s", wallet.live, getString(R.string.rose)));
            giftText.setText(String.format("%s %s", wallet.gift, getString(R.string.rose)));
        }
    }

    /**
     * Taken from the "intent_data_key" extra and may be null. Only showAnchorButtons reads it.
     */
    private MyInfo myInfo;

    private void loadWallet() {
        ApiClient.getInstance().getApiService().getWallet()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Wallet>() {
                    @Override
                    public void onSuccess(Wallet data) {
                        bindView.bindWallet(data);
                    }
                });
    }

    public static Intent createIntent(Context context, MyInfo myInfo) {
        return new Intent(context, WalletActivity.class)
                .putExtra("intent_data_key", myInfo);
    }

    public void onClick2PayRecords(View view) {
        ActivityNavigator.startActivity(this, PaymentRecordsActivity.createIntent(this));
    }

    public void onClick2Withdraw(View view) {
        ActivityNavigator.startActivity(this, WithdrawRoseActivity.newIntent(this));
    }

    public void onClick2WithdrawRecords(View view) {
        ActivityNavigator.startActivity(this, WithdrawRecordsActivity.newIntent(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTranslucentStatus(this);
        setContentView(R.layout.activity_wallet);
        bindView = new WalletView(this);

        // Must be assigned before showAnchorButtons on the next call, which returns early when it
        // is null.
        myInfo = (MyInfo) getIntent().getParcelableExtra("intent_data_key");

        bindView.showAnchorButtons();

        // This observer handles only success, so the four amount views are written only when a
        // wallet actually arrives.
        loadWallet();
    }
}
