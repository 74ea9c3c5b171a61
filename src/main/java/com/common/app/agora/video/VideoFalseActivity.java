/*
 * Shows an incoming video call screen for the UserCall passed in the intent, with the caller's
 * photo, name, per-minute price and message, and plays a ringtone. Answering does not connect; it
 * only opens a recharge prompt. Confirming that prompt reports action 2, opens recharge and closes
 * the screen, while cancelling reports action 3. Refusing reports action 1 and closes, and with no
 * input the screen closes itself after 25 seconds. onDestroy stops the ringtone and removes the
 * pending auto-close.
 */
package com.common.app.agora.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.common.app.act.CallActionApi;
import com.common.app.call.CallAudioPlayer;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.SpanUtils;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper2.RechargeHelper;
import com.common.app.network.response.UserCall;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

public class VideoFalseActivity extends BaseActivity {

    private UserCall call;
    private CallInfoHolder callView;
    private Runnable autoHangUp;

    /**
     * The call travels as a Parcelable extra under intent_data_key, and onCreate reads it back
     * with the same key, so both places must change together.
     */
    public static Intent createIntent(Context context, UserCall call) {
        return new Intent(context, VideoFalseActivity.class)
                .putExtra("intent_data_key", call);
    }

    public void showRechargeDialog() {
        new CommonDialog.CommonDialogBuilder(this)
                .setMessage(getString(R.string.no_rose_to_recharge))
                .setConfirmText(getString(R.string.confirm_pay))
                .setConfirmListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        CallActionApi.sendAction(2);
                        // call.ltid and the value 6 are passed to RechargeHelper unchanged, after
                        // action 2 has been reported.
                        RechargeHelper.openRechargeFrom(view, call.ltid, 6);
                        // Finishing leads to onDestroy, which stops the ringtone and cancels the
                        // auto-close.
                        finish();
                    }
                }).setCancelListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onClick(CommonDialog dialog, View view) {
                // Cancel reports action 3 but leaves the screen open, so the ringtone keeps
                // playing until refuse or the 25-second timeout.
                CallActionApi.sendAction(3);
            }
        }).create().show();
    }

    // 点击接通
    public void onClickAnswer(View view) {
        showRechargeDialog();
    }

    // 点击拒接
    public void onClickRefuse(View view) {
        CallActionApi.sendAction(1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTransparent(this);
        setContentView(R.layout.activity_video_false);
        // bind below reads the call's fields directly, so the intent must carry this extra.
        call = getIntent().getParcelableExtra("intent_data_key");

        callView = new CallInfoHolder(this);
        callView.bind(call);

        CallAudioPlayer.getInstance().playRingtone(this);

        // 自动挂断
        autoHangUp = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // The auto-close is posted on App.getHelper() rather than on a view, so onDestroy must
        // remove it using this same Runnable reference; 25000 ms is 25 seconds.
        App.getHelper().postDelayed(autoHangUp, 25000L);
    }

    @Override
    protected void onDestroy() {
        CallAudioPlayer.getInstance().stop();
        // autoHangUp is null only if onCreate did not reach its assignment.
        if (autoHangUp != null) {
            App.getHelper().removeCallbacks(autoHangUp);
        }
        super.onDestroy();
    }

    /**
     * Looks up its views by id in activity_video_false, so it must be created after
     * setContentView.
     */
    private class CallInfoHolder extends ActivityHolder {

        private ImageView imageView;
        private ImageView faceView;
        private TextView nameView;
        private TextView priceView;
        private TextView msgView;

        CallInfoHolder(Activity activity) {
            super(activity);
            imageView = (ImageView) findView(R.id.iv_image);
            faceView = (ImageView) findView(R.id.iv_face);
            nameView = (TextView) findView(R.id.tv_name);
            priceView = (TextView) findView(R.id.tv_price);
            msgView = (TextView) findView(R.id.tv_msg);
        }

        void bind(UserCall call) {
            nameView.setText(call.nickname);
            Glide.with(VideoFalseActivity.this.getSelf())
                    .load(call.photo)
                    .apply(ImageOptions.avatarOptions())
                    .into(faceView);
            // The price line fills call_price_s with the call_pay label and minutely_price, then
            // recolors that label's text within the line through SpanUtils.
            String pay = VideoFalseActivity.this.getSelf().getString(R.string.call_pay);
            priceView.setText(String.format(VideoFalseActivity.this.getSelf().getString(R.string.call_price_s), pay, String.valueOf(call.minutely_price)));
            SpanUtils.highlightText(priceView, pay, ContextCompat.getColor(VideoFalseActivity.this.getSelf(), R.color.color_ffe400));
            // The same photo also fills the large image, with sugar_video_call shown as the
            // placeholder.
            Glide.with(VideoFalseActivity.this.getSelf())
                    .load(call.photo)
                    .apply(ImageOptions.optionsWithPlaceholder(R.drawable.sugar_video_call))
                    .into(imageView);
            msgView.setText(call.call_msg);
        }
    }
}
