/*
 * Shows the post-call rating form for one call by handing the intent's CallResult to a
 * UserEvaluateView that does the display. createIntent packs the result under the key onCreate and
 * onNewIntent read back, and a new intent replaces the view's data only when its call_no differs
 * from the current one.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.app.agora.video.Video1V1Activity;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.response.CallResult;
import com.common.app.ui.home.widget.UserEvaluateView;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.StatusBarHelper;
import com.mobi.ensugar.R;

public class EvaluateUserActivity extends BaseActivity {
    private UserEvaluateView evaluateView;
    private CallResult callResult;

    public static Intent createIntent(Context context, CallResult callResult){
        return new Intent(context, EvaluateUserActivity.class).putExtra("intent_data_key",callResult);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.init(this);
        setContentView(R.layout.activity_evaluate_user);
        evaluateView=findViewById(R.id.userEvaluateView);
        // Asks ActivityStackManager to finish Video1V1Activity as this screen opens.
        ActivityStackManager.getInstance().finishActivityOfType(Video1V1Activity.class);
        callResult =getIntent().getParcelableExtra("intent_data_key");
        evaluateView.setData(callResult);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CallResult newResult=intent.getParcelableExtra("intent_data_key");
        // TextUtils.equals treats two null call numbers as equal, so such an intent is also
        // ignored.
        if(TextUtils.equals(newResult.call_no, callResult.call_no)){
            return;
        }
        callResult =newResult;
        evaluateView.setData(newResult);
    }
}
