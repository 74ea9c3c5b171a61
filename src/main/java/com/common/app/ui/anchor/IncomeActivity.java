/*
 * Shows the duration and price of a finished call from the CallResult in its intent, and closes on
 * confirm. IncomeDetailHolder caches the two text views and bindDetail reads whatever callResult
 * the activity holds, so a new intent with a different call_no is stored first and then rebound;
 * one with the same call_no changes nothing.
 */
package com.common.app.ui.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.app.agora.video.Video1V1Activity;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.response.CallResult;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.StatusBarHelper;
import com.mobi.ensugar.R;

/**
 * 文件描述：收益页面
 */
public class IncomeActivity extends BaseActivity {
    private CallResult callResult;
    private IncomeDetailHolder incomeHolder;

    /**
     * Packs the result under "intent_data_key", the key onCreate and onNewIntent read.
     */
    public static Intent createIntent(Context context, CallResult callResult) {
        return new Intent(context, IncomeActivity.class).putExtra("intent_data_key", callResult);
    }

    /**
     * Confirm only closes the screen; nothing is sent.
     */
    public void onClickConfirm(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.init(this);
        ActivityStackManager.getInstance().finishActivityOfType(Video1V1Activity.class);
        setContentView(R.layout.activity_anchor_income);
        // callResult must be set before bindDetail runs, since it reads the fields directly.
        callResult = getIntent().getParcelableExtra("intent_data_key");
        incomeHolder = new IncomeDetailHolder(this);
        incomeHolder.bindDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CallResult newResult = intent.getParcelableExtra("intent_data_key");
        if (TextUtils.equals(callResult.call_no, newResult.call_no)) {
            return;
        }
        callResult = newResult;
        incomeHolder.bindDetail();
    }

    private class IncomeDetailHolder extends ActivityHolder {
        private TextView durationView;
        private TextView priceView;

        IncomeDetailHolder(Activity activity) {
            super(activity);
            durationView = (TextView) findViewById(R.id.tv_time);
            priceView = (TextView) findViewById(R.id.tv_price);
        }

        void bindDetail() {
            durationView.setText(callResult.call_duration);
            priceView.setText(String.valueOf(callResult.price));
        }
    }
}
