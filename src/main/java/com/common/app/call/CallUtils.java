/*
 * Starts video calls and ends them through the API, turning the server replies into dialogs,
 * screen changes and analytics events. Both send methods ask the server to start a call and, on
 * success, store the returned gold balance and hand the call data to ImHelper; they differ only in
 * how error code 5 is handled. hangUp blocks repeat taps with the static hangingUp flag and closes
 * the live screens. After the server confirms, it opens an evaluation or income screen, or, on the
 * third refusal for a non-anchor, a do-not-disturb prompt whose confirm path reloads the user's
 * info and opens settings.
 */
package com.common.app.call;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import base.util.log.Logger2;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.act.ActExt;
import com.common.app.act.EventLogger;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.UserListDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper2.RechargeHelper;
import com.common.app.im.ImHelper;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.UserCall;
import com.common.app.ui.App;
import com.common.app.ui.anchor.EvaluateUserActivity;
import com.common.app.ui.anchor.IncomeActivity;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.ui.wo.setting.SettingActivity;

import io.rong.imkit.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CallUtils {
    /**
     * Set just before the hangup request is subscribed and cleared only in that observer's
     * onFinish, so hangUp calls in between return at once.
     */
    private static boolean hangingUp = false;

    /**
     * Used by sendWithRoseCheck. It mirrors sendMessage's inline observer, but on code 5 it shows
     * a recharge dialog itself instead of calling back.
     */
    static class SendMessageObserver extends BaseObserver<CallData> {
        final Context context;
        final String uid;
        final View view;

        /**
         * The first context goes to BaseObserver along with the loading dialog, and context1 is
         * the one kept for dialogs and ImHelper; sendWithRoseCheck passes the same context for
         * both.
         */
        SendMessageObserver(Context context, MessageDialog dialog, Context context1, String uid, View view) {
            super(context, dialog);
            this.context = context1;
            this.uid = uid;
            this.view = view;
        }

        @Override
        public void onSuccess(CallData callData) {
            // The server's gold value replaces the stored balance before the call message goes
            // out; 1000 and true are passed on to ImHelper unchanged.
            UserStore.getInstance().setBalance(callData.sent.gold);
            ImHelper.sendCallMessage(context, uid, callData, 1000, callData.msg, true);
        }

        @Override
        public void onError(int errorCode, String msg, CallData data) {
            // On code 5 the no-rose dialog opens, and confirming it opens recharge from the stored
            // view for this uid with the value 7.
            if (errorCode == 5) {
                new CommonDialog.CommonDialogBuilder(context)
                        .setMessage(context.getString(com.mobi.ensugar.R.string.no_rose_to_recharge))
                        .setConfirmListener(
                                new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onClick(CommonDialog dialog, View v) {
                                        RechargeHelper.openRechargeFrom(view, uid, 7);
                                    }
                                }
                        )
                        .create()
                        .show();
            }
            else if ((errorCode == 10) && (data.rec != null && !data.rec.isEmpty())) {
                new UserListDialog.UserListDialogBuilder(context)
                        .setMessage(msg)
                        .setUsers(data.rec)
                        .create()
                        .show();
            }
            else {
                super.onError(errorCode, msg, data);
            }
        }
    }

    /**
     * Lets sendMessage callers decide what a code-5 error leads to.
     */
    public interface CallCallback {
        void onNoRose();
    }

    /**
     * Shows a loading dialog, runs the request on an IO thread and handles the reply on the main
     * thread.
     */
    public static void sendMessage(final Context context, final String uid, final CallCallback callback) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance()
                .getApiService()
                .startVideoCall(uid, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>(context, dialog) {
                    @Override
                    public void onSuccess(CallData callData) {
                        UserStore.getInstance().setBalance(callData.sent.gold);
                        ImHelper.sendCallMessage(context, uid, callData, 1000, callData.msg, true);
                    }

                    @Override
                    public void onError(int errorCode, String msg, CallData data) {
                        if (errorCode == 5) {
                            // With a null callback, code 5 does nothing at all: neither the
                            // callback nor the default error handling runs.
                            if (callback != null) {
                                callback.onNoRose();
                            }
                        }
                        else if ((errorCode == 10) && (data.rec != null && !data.rec.isEmpty())) {
                            new UserListDialog.UserListDialogBuilder(context)
                                    .setMessage(msg)
                                    .setUsers(data.rec)
                                    .create()
                                    .show();
                        }
                        else {
                            super.onError(errorCode, msg, data);
                        }
                    }
                });
    }

    /**
     * Sends the same request as sendMessage, but SendMessageObserver handles code 5 with a
     * recharge dialog tied to view.
     */
    public static void sendWithRoseCheck(final Context context, final View view, final String uid) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance()
                .getApiService()
                .startVideoCall(uid, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SendMessageObserver(context, dialog, context, uid, view));
    }

    /**
     * userCall must be non-null because call_no is read before any request. context may be null,
     * in which case no loading dialog, result screen or disturb prompt appears. A result screen
     * opens only when both fromCaller and isConnected are true, and msg is used only in logs and
     * events.
     */
    public static void hangUp(final Context context, final UserCall userCall, final boolean fromCaller,
                              final boolean isConnected, final String msg) {
        // 防止重复点击事件
        if (hangingUp) {
            return;
        }

        // Cleared before the request is sent, so it stays false even when the server hangup fails.
        App.callInProgress = false;
        new EventLogger()
                .setEvent("call_video")
                .setEventType("hang up")
                .setEventResult("start")
                .setEventExt(new ActExt.Builder().setRoomNo(userCall.call_no).build())
                .setEventDesc(msg)
                .send();
        // Local live screens close right away instead of waiting for the server reply.
        ActivityStackManager.getInstance().finishActivityOfType(UserLookLiveActivity.class);
        Logger2.a("hang up msg->" + msg);
        LiveRoomManager.finishLiveActivity();
        MessageDialog dialog = null;
        if (context != null) {
            dialog = DialogFactory.showLoadingDialog(context);
        }
        hangingUp = true;
        ApiClient.getInstance().getApiService().hangupCall(userCall.call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallResult>(context, dialog) {
                    @Override
                    public void onSuccess(CallResult callResult) {
                        new EventLogger()
                                .setEvent("call_video")
                                .setEventType("hang up")
                                .setEventResult("success")
                                .setEventExt(new ActExt.Builder().setRoomNo(userCall.call_no).build())
                                .setEventDesc(msg)
                                .send();
                        // For a connected call ended on the caller side, EvaluateUserActivity
                        // opens when isMyPay() is true and IncomeActivity opens otherwise; both
                        // get the CallResult.
                        if (fromCaller && isConnected) {
                            if (callResult.isMyPay()) {
                                if (context != null) {
                                    Logger2.a("hang up to evaluate msg->" + msg);
                                    ActivityNavigator.startActivity(context, EvaluateUserActivity.createIntent(context, callResult));
                                }
                            }
                            else if (context != null) {
                                Logger2.a("hang up to income msg->" + msg);
                                ActivityNavigator.startActivity(context, IncomeActivity.createIntent(context, callResult));
                            }
                        }

                        // 呼叫被拒绝次数为3且当前不是主播
                        if (UserStore.getInstance().getCallRefuseTimes() == 3 && (!UserStore.getInstance().isAnchor())) {
                            new EventLogger()
                                    .setEvent("call_video")
                                    .setEventType("refuse")
                                    .setEventResult("end")
                                    .setEventDesc("times=" + UserStore.getInstance().getCallRefuseTimes())
                                    .send();
                            if (context != null) {
                                showDisturbDialog(context);
                            }
                        }
                        else {
                            // The activity finishes only in this branch; in the disturb branch it
                            // stays open so the prompt's buttons can close it.
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, CallResult callResult) {
                        // The default error handling runs first and a fail event is logged after
                        // it; the activity is not finished on error.
                        super.onError(errorCode, msg, callResult);
                        new EventLogger()
                                .setEvent("call_video")
                                .setEventType("hang up")
                                .setEventResult("fail")
                                .setEventExt(new ActExt.Builder().setRoomNo(userCall.call_no).build())
                                .setEventDesc(msg)
                                .send();
                    }

                    @Override
                    public void onLoginLose() {
                        super.onLoginLose();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The only place the guard is cleared, which lets a later hangUp go ahead
                        // once this request has ended either way.
                        hangingUp = false;
                    }
                });
    }

    /**
     * Read from the imported imkit R resources through App.getInstance() when CallUtils is first
     * initialized, so the App instance must already exist by then.
     */
    public final static String agoraAppKey = App.getInstance().getString(R.string.agora_app_key);

    /**
     * Fetches fresh info with getMyInfoSince(1), stores it in UserStore, opens SettingActivity
     * with it and then finishes the current activity. On error only the default handling runs and
     * the activity stays open.
     */
    private static void goToSetting(final Context context) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().getMyInfoSince(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MyInfo>(context, dialog) {
                    @Override
                    public void onSuccess(MyInfo myInfo) {
                        UserStore.getInstance().updateInfo(myInfo);
                        ActivityNavigator.startActivity(context, SettingActivity.createIntent(context, myInfo));
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
    }

    private static void showDisturbDialog(final Context context) {
        // Any ringing stops before the prompt appears.
        CallAudioPlayer.getInstance().stop();
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(context)
                .setMessage(App.getInstance().getString(com.mobi.ensugar.R.string.call_setting_wu_rao_msg))
                .setConfirmText(App.getInstance().getString(com.mobi.ensugar.R.string.setting))
                .setConfirmListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View v) {
                        goToSetting(context);
                    }
                })
                .setCancelListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View v) {
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .create();
        // Neither an outside touch nor back can dismiss the dialog, so the user has to choose
        // settings or cancel. Cancel finishes the activity at once; settings finishes it only
        // after the info request succeeds.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // The refuse count goes up as soon as the prompt is shown, not when the user answers it.
        UserStore.getInstance().increaseCallRefuseTimes();
    }
}
