/*
 * Runs the host's party live screen for the room already held in LiveRoomManager.room, and closes
 * it again. onCreate binds that room to the party view, starts the room event handler and
 * subscribes to EventBus. onEvent then reacts to incoming 1-to-1 video call offers, their
 * cancellation, and requests to prefill the message box. Answering or refusing a call goes through
 * the API client, and a successful answer may post a room message before opening Video1V1Activity.
 * The back button does not finish directly: closeLiveRoom asks the server to close the room,
 * notifies the room, tears down the live session and only then finishes.
 */
package com.common.app.ui.live.party;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.common.app.widget.online.LivePushPartyView;
import com.common.app.widget.online.SendMessageView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiveVideoActivity extends BaseActivity {

    /**
     * Carries no extras; the room is read from LiveRoomManager.room, which must be set before this
     * intent is started.
     */
    public static Intent getLiveVideoIntent(Context context){
        return new Intent(context, LiveVideoActivity.class);
    }
    /**
     * Last call offer parsed from a live_receive_video_call event; answer, refuse and cancel
     * matching all read its call_no at the moment they run, so a newer offer replaces the one they
     * act on.
     */
    private UserCall incomingCall;

    /**
     * Looks up the party view and the message input in the inflated layout, so it is built only
     * after setContentView.
     */
    private static class PartyViewHolder extends ActivityHolder {
        private LivePushPartyView livePartyView;
        private SendMessageView sendMessageView;

        PartyViewHolder(Activity activity) {
            super(activity);
            livePartyView = (LivePushPartyView) findViewById(R.id.live_party_view);
            sendMessageView = (SendMessageView) findViewById(R.id.send_message_view);
        }
    }
    private PartyViewHolder partyViews;

    /**
     * Replaces the default finish: finish runs only from the success callback of the server close
     * request in closeLiveRoom.
     */
    @Override
    public void onBackPressed() {
        closeLiveRoom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        setContentView(R.layout.activity_live_video);
        partyViews = new PartyViewHolder(this);

        // Without a room there is nothing to show, so the screen closes before any flag, view or
        // subscription is set up.
        Room room = LiveRoomManager.room;
        if (room == null) {
            finish();
            return;
        }
        LiveRoomManager.linkActive = true;

        partyViews.livePartyView.setData(room);
        partyViews.livePartyView.attachVideoView(false);
        partyViews.livePartyView.release();

        // Registered after the views are filled, so events delivered on the main thread can use
        // partyViews and the room.
        EventBus.getDefault().register(this);
        LiveRoomManager.initEventHandler();

        initKeyboardHeightListener();
    }

    /**
     * Dialog for the current call offer, kept so that a matching cancel event can dismiss it.
     */
    private CommonDialog callDialog;

    /**
     * Dispatches on message.name and ignores unknown names. Example: call_cancel_video whose data
     * equals incomingCall.call_no while the dialog is showing toasts message.tag and dismisses the
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message){
        switch (message.name){
            case "call_cancel_video":
                // A cancel for another call number, or one that arrives before any offer, is
                // ignored.
                if (incomingCall != null && TextUtils.equals(message.data, incomingCall.call_no)){
                    if (callDialog != null && callDialog.isShowing()){
                        ToastUtils.show(getSelf(), message.tag);
                        callDialog.dismiss();
                    }
                }
                break;
            case "live_receive_video_call":
                // message.data holds the call as JSON; each new offer replaces both incomingCall
                // and callDialog.
                incomingCall = GsonProvider.getGson().fromJson(message.data, UserCall.class);
                callDialog = new CommonDialog.CommonDialogBuilder(getSelf())
                        .setMessage(incomingCall.nickname + getString(R.string.live_invite_video_call))
                        .setConfirmText(getString(R.string.answer))
                        .setCancelText(getString(R.string.refuse))
                        .setConfirmListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View view) {
                                answerVideoCall();
                            }
                        })
                        .setCancelListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View view) {
                                refuseVideoCall();
                            }
                        })
                        .create();
                // Back and outside touches cannot dismiss the offer, so the host must pick answer
                // or refuse.
                callDialog.setCanceledOnTouchOutside(false);
                callDialog.setCancelable(false);
                callDialog.show();
                break;
            case "live_open_send_message_view":
                // Empty data leaves the message input unchanged.
                if (!TextUtils.isEmpty(message.data)){
                    SendMessage sendMessage = GsonProvider.getGson().fromJson(message.data, SendMessage.class);
                    partyViews.sendMessageView.setMessage(sendMessage);
                }
                break;
        }
    }

    /**
     * Sends a hang-up for the offered call number; the success callback does nothing further.
     */
    private void refuseVideoCall() {
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(getSelf());
        ApiClient.getInstance().getApiService().hangupCall(incomingCall.call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallResult>(getSelf(), loadingDialog) {
                    @Override
                    public void onSuccess(CallResult callResult) {
                    }
                });
    }

    /**
     * Accepts the offered call. On success it may announce the call to the room, then updates the
     * balance and opens the 1-to-1 video screen.
     */
    private void answerVideoCall(){
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(getSelf());
        ApiClient.getInstance().getApiService().acceptCall(incomingCall.call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>(getSelf(), loadingDialog) {
                    @Override
                    public void onSuccess(CallData callData) {

                        // The announcement carries the anchor and the caller's nickname, and is
                        // sent at most once per seated state because anchorOnSeat is cleared right
                        // after.
                        if (LiveRoomManager.anchorOnSeat){
                            RoomMessage message = new RoomMessage();
                            message.type = 5;
                            message.anchor = LiveRoomManager.room.anchor;
                            message.call_username = incomingCall.nickname;
                            LiveRoomManager.sendRoomMessage(message);
                            LiveRoomManager.anchorOnSeat = false;
                        }

                        // The balance is taken from callData.received.gold before the video screen
                        // opens.
                        UserStore.getInstance().setBalance(callData.received.gold);
                        Intent intent = Video1V1Activity.newIntentWithExtras(getSelf(),
                                callData.received, callData.sent, false, true);
                        ActivityNavigator.startActivity(getSelf(), intent);
                    }
                });
    }

    /**
     * Capture is paused while the screen is in the background and resumed in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LiveRoomManager.pauseCapture();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveRoomManager.resumeCapture();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        partyViews.sendMessageView.hideMessageInput();
    }

    /**
     * Only after the server confirms the close does it send a type 25 message to the room number,
     * call destroyLive and finish, in that order.
     */
    private void closeLiveRoom(){
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(this);
        // Reads LiveRoomManager.room.room_no directly, so the room must still be set when back is
        // pressed.
        ApiClient.getInstance().getApiService()
                .closeRoom("", LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        RoomMessage message = new RoomMessage();
                        message.type = 25;
                        LiveRoomManager.sendRoomMessageTo(LiveRoomManager.room.room_no, message);

                        LiveRoomManager.destroyLive("anchor close live");
                        finish();
                    }
                });
    }
}
