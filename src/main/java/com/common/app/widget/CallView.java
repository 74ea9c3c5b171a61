/*
 * Drives the screen for a one-to-one audio or video call. It has three states: waiting after
 * dialling out, an incoming invite, and in call. When a call starts, it joins the RTC channel
 * through RtcManager and the RongIM chat room under the call's call_no. It polls keepCall every 30
 * seconds to refresh the maximum duration, the countdown threshold and the balance. Hang-up,
 * camera toggling and the gift panel are handed to a CallListener. Callers set the direction
 * flags, both UserCall records, isVideo and the listener before initCall, because initCall reads
 * all of them.
 */
package com.common.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.act.ActExt;
import com.common.app.act.EventLogger;
import com.common.app.call.CallAudioPlayer;
import com.common.app.call.CallUtils;
import com.common.app.call.RoomMessageAdapter;
import com.common.app.camera.FaceRenderer;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.CommonDialog;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.event.EventMessage;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallKeeping;
import com.common.app.network.response.Gift;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.common.app.helper2.RechargeHelper;
import com.common.app.agora.RtcManager;
import com.common.app.svga.SvgaLoader;
import com.common.app.ui.App;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.NotificationUtils;
import com.common.app.helper.SpanUtils;
import com.common.app.helper.TimeUtils;
import com.common.app.permission.PermissionUtils;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.umeng.analytics.MobclickAgent;

import base.util.log.Logger2;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The root is a FrameLayout that inflates view_video_call once in initView. It keeps the call
 * state in plain fields; clicks, the Rx callbacks and the timer all read and write these fields.
 */
public class CallView extends FrameLayout {

    /**
     * Public, and created in every constructor through initView, so it is never null once the view
     * exists.
     */
    public CallViewHolder viewHolder;
    /**
     * Package-private so JoinSuccessTask can set the call user on it after the chat-room join
     * succeeds.
     */
    RoomMessageAdapter messageAdapter;

    private boolean isOnIng; // 是否在通话中
    private boolean isHangup; // 是否挂断了
    private boolean isInviting; // 是否正在邀请/等待来电
    /**
     * Picks which record is "me": true makes sentUser the local user and receiveUser the peer, and
     * false reverses this (see getMyUserCall and getUserCall).
     */
    private boolean isSent; // 是否是拨出      拨出 / 接收
    /**
     * When true, initCall skips the ringing states and joins the call immediately.
     */
    private boolean isReceive; // 是否是接收    接收 / 拨出

    private boolean isVideo = false; // 是否是视频通话 视频/语音

    private UserCall sentUser; // 拨出的用户信息
    private UserCall receiveUser; // 接收的用户信息

    /**
     * Set from each successful keepCall reply; 0 until then, which keeps the countdown hidden.
     */
    private long maxCallDuration;
    /**
     * Remaining-seconds threshold, from keepCall, at or below which the countdown becomes visible.
     */
    private long startCountDownSeconds;
    /**
     * Elapsed call seconds as last given to updateCallTime; used as the elapsed side of the
     * countdown.
     */
    private long callTimeSeconds;
    private FaceRenderer cameraRenderer; // 相机预览控件
    private CallView.CallListener callback; // 回调

    /**
     * A java.util.Timer, so its task runs on a background thread; the keepCall reply is still
     * delivered on the main thread through observeOn.
     */
    private Timer keepingTimer;

    /**
     * Passed to keepCall as they stand; they stay -1 unless setPage is called.
     */
    private int page = -1;
    private int pageSize = -1;

    public CallView(Context context) {
        super(context);
        initView();
    }

    public CallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public boolean isOnIng() {
        return isOnIng;
    }

    public boolean isReceive() {
        return isReceive;
    }

    /**
     * Reports true only when the list cannot scroll further down and is not being dragged or
     * flung, so a list still in motion does not count as at the bottom.
     */
    public boolean isScrolledToBottom() {
        int state = viewHolder.messageList.getScrollState();
        if (!viewHolder.messageList.canScrollVertically(1) && state == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        }
        return false;
    }

    public void notifyMessageChanged() {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing when no peer record is set; otherwise leaves the Rong chat room named by the
     * peer's call_no.
     */
    public void leaveChatRoom() {
        if (getUserCall() == null) return;
        quitChatRoom2(getUserCall().call_no);
    }

    /**
     * Refreshes only during a call, so no keepCall request goes out while waiting or ringing.
     */
    public void refreshKeepingCall() {
        if (isOnIng) {
            getKeepingCall();
        }
    }

    /**
     * Shows the given second at once, then posts a second update one second later for seconds + 1.
     * For example, 65 shows 01:05 and then 01:06. Each update also stores the elapsed time and
     * re-runs updateCountdown.
     */
    public void updateCallTime(final int seconds) {
        callTimeSeconds = seconds;
        final String time = TimeUtils.formatTime(seconds * 1000, "mm:ss");
        Logger2.log("room format time:" + time);
        // Posted to the text view so the UI change runs on the main thread, whichever thread calls
        // this.
        viewHolder.timeText.post(new Runnable() {
            @Override
            public void run() {
                viewHolder.timeText.setText(time);
                updateCountdown();
            }
        });
        final int newSeconds = seconds + 1;
        viewHolder.timeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                callTimeSeconds = newSeconds;
                String time = TimeUtils.formatTime(newSeconds * 1000, "mm:ss");
                Logger2.log("room format time:" + time);
                viewHolder.timeText.setText(time);
                updateCountdown();
            }
        }, 1000); // 延迟1秒
    }

    public void scrollToBottom() {
        viewHolder.messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    /**
     * Shows the gift locally first, then sends a type 3 RoomMessage to the room and appends it to
     * the list. Finally it refreshes the keep-alive data, so the balance and countdown reflect the
     * gift. It requires gift.egg to be non-null, because its fields are read directly.
     */
    public void sendGift(Gift gift) {
        if (getUserCall() == null) return;
        CallGiftMessage message = new CallGiftMessage(gift.name, gift.image, UserStore.getInstance().getUuid(), UserStore.getInstance().getPhoto(), UserStore.getInstance().getNickname(), gift.id, gift.anim, gift.is_egg_support, gift.egg.vibrate, gift.egg.duration);
        showGiftMessage(message, true);

        RoomMessage msg = new RoomMessage();
        msg.type = 3;
        msg.gift = gift;
        msg.anchor = Anchor.createAnchor(getMyUserCall());
        // The message text carries the peer's nickname, and the anchor is built from the local
        // user's record.
        msg.message = getUserCall().nickname;

        //直播间发送自定义的消息送礼物
        LiveRoomManager.sendRoomMessageTo(getUserCall().call_no, msg);
        addMessage(msg);

        getKeepingCall();
    }

    /**
     * Only stores the values; they take effect on the next keepCall request.
     */
    public void setPage(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * Outgoing-call state. Because isInviting is false, tapping cancel here does not count a
     * refusal.
     */
    public void showWaitingView() {
        isOnIng = false;
        isInviting = false;
        viewHolder.callLayout.setVisibility(VISIBLE);
        viewHolder.priceText.setVisibility(VISIBLE);
        viewHolder.bgView.setVisibility(VISIBLE);
        viewHolder.msgText.setText(R.string.call_waiting);
        viewHolder.cancelText.setText(R.string.cancel);
        viewHolder.cancelText.setVisibility(VISIBLE);
        viewHolder.receiveVideoText.setVisibility(GONE);
        viewHolder.receiveVoiceText.setVisibility(GONE);
        viewHolder.giftImage.setVisibility(GONE);
        viewHolder.refuseImage.setVisibility(GONE);
        viewHolder.videoMenuView.setVisibility(GONE);
    }

    /**
     * Chooses the layout from the local user's own record (sentUser when sending, receiveUser when
     * receiving). Either branch marks the call as ongoing and fires onCallStarted. Any exception,
     * such as a missing user record, is printed and leaves the view unchanged.
     */
    public void showCallingView() {
        try {
            if (isSent) {
                if (sentUser.isMyPay()) { // MyPay
                    showVideoCallingView();
                } else {
                    showVoiceCallingView();
                }
            } else {
                if (receiveUser.isMyPay()) {
                    showVideoCallingView();
                } else {
                    showVoiceCallingView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Incoming-invite state: the cancel button turns into refuse, and answering is offered.
     */
    public void showInviteView() {
        isOnIng = false;
        isInviting = true;
        viewHolder.callLayout.setVisibility(VISIBLE);
        viewHolder.priceText.setVisibility(VISIBLE);
        viewHolder.bgView.setVisibility(VISIBLE);
        viewHolder.msgText.setText(R.string.call_invite_video);
        viewHolder.cancelText.setText(R.string.refuse);
        viewHolder.cancelText.setVisibility(VISIBLE);
        viewHolder.receiveVideoText.setVisibility(VISIBLE);
        // isInviting was set true two lines above, so this always hides the voice answer button.
        viewHolder.receiveVoiceText.setVisibility(isInviting ? GONE : VISIBLE);
        viewHolder.giftImage.setVisibility(GONE);
        viewHolder.refuseImage.setVisibility(GONE);
        viewHolder.videoMenuView.setVisibility(GONE);
    }

    /**
     * The confirm action opens recharge for the peer's ltid, passing 8 as the source value; it
     * does nothing if no peer record is set.
     */
    public void showRechargeDialog() {
        new CommonDialog.CommonDialogBuilder(getContext())
                .setMessage(getContext().getString(R.string.no_rose_to_recharge))
                .setConfirmText(getContext().getString(R.string.confirm_pay))
                .setConfirmListener(new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        if (getUserCall() == null) return;
                        RechargeHelper.openRechargeFrom(view, getUserCall().ltid, 8);
                    }
                })
                .create().show();
    }

    /**
     * Shows the elapsed time for three seconds. new Handler() binds to the calling thread's
     * looper, so this must be called from a looper thread such as the main thread.
     */
    public void showTimeTemporarily() {
        viewHolder.timeText.setVisibility(VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHolder.timeText.setVisibility(GONE);
            }
        }, 3000);
    }

    /**
     * In-call layout whose visibilities depend on isVideo. Video hides the call layout and
     * background and shows the video menu and text input; voice does the reverse.
     */
    public void showVideoCallingView() {
        isOnIng = true;
        isInviting = false;
        viewHolder.callLayout.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        viewHolder.msgText.setText(R.string.call_on);
        viewHolder.priceText.setVisibility(View.GONE);
        viewHolder.freeTimeText.setVisibility(View.GONE);
        viewHolder.cancelText.setText(R.string.call_hang_up);
        viewHolder.cancelText.setVisibility(View.GONE);
        viewHolder.bgView.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        viewHolder.receiveVideoText.setVisibility(View.GONE);
        viewHolder.receiveVoiceText.setVisibility(View.GONE);
        viewHolder.giftImage.setVisibility(View.VISIBLE);
        viewHolder.refuseImage.setVisibility(View.VISIBLE);
        viewHolder.videoMenuView.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
        viewHolder.messageList.setVisibility(View.VISIBLE);
        viewHolder.sendMessageImage.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
        viewHolder.sendMessageVoiceImage.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        if (callback != null) {
            callback.onCallStarted();
        }
    }

    /**
     * Same as showVideoCallingView, except that the mic and camera toggles are made invisible.
     */
    public void showVoiceCallingView() {
        isOnIng = true;
        isInviting = false;
        viewHolder.callLayout.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        viewHolder.msgText.setText(R.string.call_on);
        viewHolder.priceText.setVisibility(View.GONE);
        viewHolder.freeTimeText.setVisibility(View.GONE);
        viewHolder.cancelText.setText(R.string.call_hang_up);
        viewHolder.cancelText.setVisibility(View.GONE);
        viewHolder.bgView.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        viewHolder.receiveVideoText.setVisibility(View.GONE);
        viewHolder.receiveVoiceText.setVisibility(View.GONE);
        viewHolder.giftImage.setVisibility(View.VISIBLE);
        viewHolder.refuseImage.setVisibility(View.VISIBLE);
        viewHolder.videoMenuView.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
        viewHolder.voiceCheck.setVisibility(View.INVISIBLE);
        viewHolder.cameraCheck.setVisibility(View.INVISIBLE);
        viewHolder.messageList.setVisibility(View.VISIBLE);
        viewHolder.sendMessageImage.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
        viewHolder.sendMessageVoiceImage.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        if (callback != null) {
            callback.onCallStarted();
        }
    }

    /**
     * Stops any earlier timer first, so only one poller exists at a time. It then polls once right
     * away and again every 30 seconds after a 30-second delay. Because stopKeepingTimer also stops
     * CallAudioPlayer, starting the poller silences the ringtone.
     */
    public void startKeepingTimer() {
        stopKeepingTimer();
        getKeepingCall();
        keepingTimer = new Timer();
        keepingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getKeepingCall();
            }
        }, 30 * 1000, 30 * 1000);
    }

    /**
     * Safe to call repeatedly: the timer is cleared to null after it is cancelled.
     */
    public void stopKeepingTimer() {
        if (keepingTimer != null) {
            keepingTimer.cancel();
            keepingTimer.purge();
            keepingTimer = null;
        }
        CallAudioPlayer.getInstance().stop();
    }

    /**
     * Returns the local user's record: sentUser when this side dialled, receiveUser otherwise.
     */
    public UserCall getMyUserCall() {
        return isSent ? getSentUser() : getReceiveUser();
    }

    public UserCall getReceiveUser() {
        return receiveUser;
    }

    public UserCall getSentUser() {
        return sentUser;
    }

    /**
     * Returns the peer's record, the opposite of getMyUserCall. Most actions use it for call_no
     * and ltid, and return early when it is null.
     */
    public UserCall getUserCall() {
        return isSent ? getReceiveUser() : getSentUser();
    }

    public void setCallBack(CallListener callback) {
        this.callback = callback;
    }

    public void setCameraRenderer(FaceRenderer cameraRenderer) {
        this.cameraRenderer = cameraRenderer;
    }

    /**
     * Only records the flag; the actual hang-up is left to the listener or to CallUtils.
     */
    public void setHangup(boolean hangup) {
        isHangup = hangup;
    }

    public void setOnIng(boolean onIng) {
        isOnIng = onIng;
    }

    public void setReceive(boolean receive) {
        isReceive = receive;
    }

    public void setReceiveUser(UserCall user) {
        this.receiveUser = user;

        if (user != null) Logger2.log("init callview setReceiveUser:" + user.toString());
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    public void setSentUser(UserCall user) {
        this.sentUser = user;
        if (user != null) Logger2.log("init callview setSentUser:" + sentUser.toString());
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * The playAnimation argument does not affect the result. A gift without an animation URL goes
     * to the banner queue through addGift. Otherwise the banner shows it directly and the SVGA
     * animation is loaded from the URL.
     */
    public void showGiftMessage(CallGiftMessage message, boolean playAnimation) {
        if (TextUtils.isEmpty(message.getGiftAnim())) {
            viewHolder.giftView.addGift(message);
        } else {
            // 说明gift自带动画
            viewHolder.giftView.showGift(message, false);
            playGiftAnimation(message.getGiftAnim());
        }
    }
    /**
     * 显示一条消息
     *
     * @param message 消息
     */
    public void addMessage(RoomMessage message) {
        if (messageAdapter != null) {
            // Read before adding. After the add, the new row sits below the viewport and the check
            // would fail. This way the list only follows new messages when the user was already at
            // the bottom.
            boolean atTheEnd = isScrolledToBottom();
            messageAdapter.add(message);
            if (atTheEnd) {
                scrollToBottom();
            }
        }
    }

    /**
     * Type 4 is appended as is. Type 3, the type sendGift builds, is appended and also triggers a
     * keep-alive refresh, so balance and countdown pick up the gift. Other types are ignored.
     */
    public void onRoomMessage(RoomMessage message) {
        switch (message.type) {
            case 4:
                addMessage(message);
                break;
            case 3:
                addMessage(message);
                getKeepingCall();
                break;
        }
    }

    /**
     * An answered call joins right away as the receiver. Otherwise the peer is bound to the
     * header, and sentUser.type selects the outgoing flow, the incoming invite, or an
     * account-error dialog. This path requires sentUser to be set, since its type is read
     * unconditionally.
     */
    public void initCall(){
        if (isReceive) {
            joinRoom(receiveUser);
            showCallingView();
            startKeepingTimer();
        } else {
            Logger2.log("im initView isSent:" + isSent);
            if (isSent) {
                viewHolder.bindUserCall(receiveUser);
            } else {
                viewHolder.bindUserCall(sentUser);
            }
            Logger2.log("im initView isSent type:" + sentUser.type);
            switch (sentUser.type) {
                // Dialling side: shows the waiting state, rings, and joins the caller's channel
                // right away, while it waits for the peer.
                case 100001:
                    new EventLogger()
                            .setEvent("call_video")
                            .setEventType("show page")
                            .setEventResult("success")
                            .setEventDesc("call")
                            .setEventExt(new ActExt.Builder()
                                    .setRoomNo(getUserCall() != null ? getUserCall().call_no : "")
                                    .build())
                            .send();

                    showWaitingView();
                    CallAudioPlayer.getInstance().playRingtone(getContext());
                    joinRoom(sentUser);
                    App.callInProgress = true;
                    break;
                // Ringing side: clears the notification keyed by the caller's ltid and shows the
                // invite. The channel is joined only after answerCall succeeds.
                case 1000:
                    new EventLogger()
                            .setEvent("call_video")
                            .setEventType("show page")
                            .setEventResult("success")
                            .setEventDesc("receive")
                            .setEventExt(new ActExt.Builder()
                                    .setRoomNo(getUserCall() != null ? getUserCall().call_no : "")
                                    .build())
                            .send();
                    NotificationUtils.cancelNotification(sentUser.ltid);
                    showInviteView();
                    CallAudioPlayer.getInstance().playRingtone(getContext());
                    App.callInProgress = true;
                    break;

                // Any other type is reported to analytics and the event log. The dialog that
                // follows has no cancel button, and its confirm exits the app.
                default:
                    MobclickAgent.onEvent(getContext(), "call_type", sentUser.call_no + "_" + sentUser.type);
                    new EventLogger()
                            .setEvent("call_video")
                            .setEventType("show page")
                            .setEventResult("fail")
                            .setEventDesc("type=" + sentUser.type)
                            .setEventExt(new ActExt.Builder()
                                    .setRoomNo(getUserCall() != null ? getUserCall().call_no : "")
                                    .build())
                            .send();

                    new CommonDialog.CommonDialogBuilder(getContext())
                            .setMessage(getContext().getString(R.string.call_account_abnormal))
                            .setCancelHidden(true)
                            .setConfirmListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    ActivityStackManager.getInstance().exitApp(getContext());
                                }
                            })
                            .create().show();
                    break;
            }
        }
    }

    public boolean isHangup() {
        return isHangup;
    }

    public boolean isCameraChecked() {
        return viewHolder.cameraCheck.isChecked();
    }

    /**
     * The passed record must hold the call_token and call_no. When it is a MyPay user, the camera
     * starts off unless camera use is enabled in UserStore and permission is granted. The mic
     * starts muted without the audio permission. A checked toggle means the device is off.
     */
    private void joinRoom(UserCall user) {
        Logger2.log("room join:" + user.toString());

        if (user.isMyPay()) {
            if (!UserStore.getInstance().isOpenCamera()) {
                setCameraEnabled(true);
                viewHolder.cameraCheck.setChecked(true);
            } else {
                if(!PermissionUtils.hasPermission(getContext(), android.Manifest.permission.CAMERA)){
                    setCameraEnabled(true);
                    viewHolder.cameraCheck.setChecked(true);
                }
            }

            if(!PermissionUtils.hasPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)){
                viewHolder.voiceCheck.setChecked(true);
                setMicEnabled(true);
            }
        }

        // An existing engine first leaves any earlier channel; otherwise the engine is created, so
        // the calls below never use a null engine.
        if (RtcManager.engine != null) {
            RtcManager.engine.leaveChannel();
        } else {
            RtcManager.initEngine();
        }

        RtcManager.engine.setClientRole(1);
        // The channel name is call_no, and the uid is the local uuid parsed as an int. A uuid that
        // is not numeric makes parseInt throw NumberFormatException.
        int code = RtcManager.engine.joinChannel(user.call_token, user.call_no, "Extra Optional Data", Integer.parseInt(UserStore.getInstance().getUuid()));
        Logger2.log("room join result code:" + code);
        // The text chat uses the same call_no as the RTC channel.
        joinChatRoom2(user.call_no);
    }

    /**
     * Package-private and final so JoinRetryTask can call it. Each call creates a new
     * RoomJoinCallback, which on error schedules another call to this method after one second.
     */
    final void joinChatRoom2(String roomId) {
        RongIM.getInstance().joinChatRoom(roomId, -1, new RoomJoinCallback(this, roomId));
    }

    private void quitChatRoom2(String roomId) {
        RongIM.getInstance().quitChatRoom(roomId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                Logger2.log("Rong leave room success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger2.log("Rong leave room error:" + errorCode.getMessage());
            }
        });
    }

    private void playGiftAnimation(String giftAnim) {
        SvgaLoader.loadFromUrl(viewHolder.animView, giftAnim);
    }

    /**
     * Accepts the call by the caller's call_no on the io scheduler and handles the reply on the
     * main thread. Both buttons lead here, video and voice alike.
     */
    private void answerCall() {
        new EventLogger()
                .setEvent("call_video")
                .setEventType("answer")
                .setEventResult("start")
                .setEventExt(new ActExt.Builder()
                        .setRoomNo(getUserCall() != null ? getUserCall().call_no : "")
                        .build())
                .send();
        ApiClient.getInstance()
                .getApiService()
                .acceptCall(sentUser.call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>() {
                    @Override
                    public void onError(int code, String msg, CallData referent) {    // 调用失败
                        super.onError(code, msg, referent);
                        new EventLogger()
                                .setEvent("call_video")
                                .setEventType("answer")
                                .setEventResult("fail")
                                .setEventExt(new ActExt.Builder()
                                        .setRoomNo(getUserCall() != null ? getUserCall().call_no : "")
                                        .build())
                                .setEventDesc("error=" + code + "||msg=" + msg)
                                .send();
                        // Code 5 keeps the invite on screen and offers recharge. Any other error
                        // asks the listener to hang up with isCharged false.
                        if (code == 5) { // 余额不足 无法进入通话, 请充值   去充值
                            showRechargeDialog();
                        } else {
                            setHangup(true);
                            if (callback != null) {
                                callback.onHangupRequest(getUserCall(), isOnIng, false, "receiveCall :error");
                            }
                        }
                    }

                    @Override
                    public void onSuccess(CallData callData) { // 调用成功
                        new EventLogger()
                                .setEvent("call_video")
                                .setEventType("answer")
                                .setEventResult("success")
                                .setEventExt(new ActExt.Builder()
                                        .setRoomNo(getUserCall() != null ? getUserCall().call_no : "")
                                        .build())
                                .send();
                        // The server reply replaces both user records, so the join below uses the
                        // tokens it returns rather than those from the invite.
                        UserStore.getInstance().setBalance(callData.received.gold);
                        receiveUser = callData.received;
                        sentUser = callData.sent;

                        joinRoom(receiveUser);

                        showCallingView();
                        // Starting the poller also stops the ringtone, through stopKeepingTimer.
                        startKeepingTimer();
                    }
                });
    }

    /**
     * Runs only when a peer record exists, all three timing values are positive, and the peer is
     * not a MyPay user. Remaining time is maxCallDuration minus callTimeSeconds. For example, with
     * max 600, elapsed 550 and threshold 60, remaining is 50, which is at most 60, so 00:50 is
     * shown. At elapsed 600, remaining is 0 and a charged hang-up is requested.
     */
    private void updateCountdown() {
        if (getUserCall() == null) return;
        if ((maxCallDuration > 0L)
                && (callTimeSeconds > 0L)
                && (startCountDownSeconds > 0L)
                && !getUserCall().isMyPay()){
            long seconds = maxCallDuration - callTimeSeconds;
            // 更新倒计时
            if (seconds <= startCountDownSeconds) {
                viewHolder.setCountdownVisible(true);
                viewHolder.resetCountdownText(seconds);
            } else {
                viewHolder.setCountdownVisible(false);
            }

            // This check runs on every tick and keepCall reply, so the hang-up request can repeat
            // until the call actually ends.
            if (seconds <= 0) {
                setHangup(true);
                if (callback != null) {
                    callback.onHangupRequest(getUserCall(), isOnIng, true, "resetCountdownTime");
                }
            }
        } else {
            viewHolder.setCountdownVisible(false);
        }
    }

    /**
     * 开/关 摄像头
     *
     * @param disabled 摄像头禁用状态
     */
    private void setCameraEnabled(boolean disabled) {
        if (RtcManager.engine == null) {
            return;
        }

        if(!PermissionUtils.hasPermission(getContext(), android.Manifest.permission.CAMERA)){
            return;
        }

        RtcManager.engine.enableLocalVideo(!disabled);
        RtcManager.engine.muteLocalVideoStream(disabled);
        if (!disabled && cameraRenderer != null) {
            cameraRenderer.restartPreview();
        }
    }

    /**
     * 开/关 麦克
     *
     * @param disabled 麦克禁用状态
     */
    private void setMicEnabled(boolean disabled) {
        if (RtcManager.engine == null) {
            return;
        }

        RtcManager.engine.enableLocalAudio(!disabled);
        RtcManager.engine.muteLocalAudioStream(disabled);
    }

    /**
     * The server's keep-alive reply decides whether the call continues. An error asks for an
     * uncharged hang-up, and type 1 asks for a charged one. Any other reply updates the duration
     * limit, the countdown threshold and the balance, then notifies the listener and re-evaluates
     * the countdown. It can be called from the timer thread, but the reply is handled on the main
     * thread.
     */
    private void getKeepingCall() {
        if (getUserCall() == null) return;
        ApiClient.getInstance()
                .getApiService()
                .keepCall(getUserCall().call_no, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallKeeping>() {
                    @Override
                    public void onError(int code, String msg, CallKeeping referent) {
                        super.onError(code, msg, referent);
                        setHangup(true);
                        if (callback != null) {
                            callback.onHangupRequest(getUserCall(), isOnIng, false, "getKeepingCall:onError");
                        }

                    }

                    @Override
                    public void onSuccess(CallKeeping callKeeping) {
                        if (callKeeping.type == 1) {
                            setHangup(true);
                            if (callback != null) {
                                callback.onHangupRequest(getUserCall(), isOnIng, true, "getKeepingCall :type=1");
                            }
                        } else {
                            maxCallDuration = callKeeping.max_call_duration;
                            startCountDownSeconds = callKeeping.start_count_down_seconds;
                            UserStore.getInstance().setBalance(callKeeping.gold);

                            if (callback != null) {
                                callback.onKeepingUpdate(callKeeping);
                            }
                            updateCountdown();
                        }
                    }
                });
    }

    private void initView() {
        // The view is inflated without attaching it and then added explicitly, so it becomes the
        // only child of this FrameLayout.
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_video_call, this, false);
        viewHolder = new CallViewHolder(contentView);
        addView(contentView);

        messageAdapter = new RoomMessageAdapter(getContext());
        viewHolder.messageList.setAdapter(messageAdapter);

        viewHolder.receiveVideoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });
        viewHolder.receiveVoiceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answerCall();
            }
        });

        viewHolder.switchCameraImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PermissionUtils.hasPermission(getContext(), android.Manifest.permission.CAMERA)){
                    if (cameraRenderer != null) {
                        cameraRenderer.switchCamera();
                    }
                }

            }
        });

        viewHolder.cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the call as hung up before notifying, so the isHangup flag is already set
                // when the listener reads it.
                setHangup(true);
                // Only a refused incoming invite counts toward the refuse counter and its log
                // event; cancelling an outgoing call or an ongoing call does not.
                if (isInviting) {
                    UserStore.getInstance().increaseCallRefuseTimes();
                    new EventLogger()
                            .setEvent("call_video")
                            .setEventType("cancel")
                            .setEventResult("start")
                            .setEventExt(new ActExt.Builder()
                                    .setRoomNo(getUserCall() != null ? getUserCall().call_no : "")
                                    .build())
                            .setEventDesc("times=" + UserStore.getInstance().getCallRefuseTimes())
                            .send();
                }
                if (callback != null) {
                    callback.onHangupRequest(getUserCall(), isOnIng, true, "tvCancel click");
                }
            }
        });

        viewHolder.refuseImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the cancel button, this asks for confirmation and then hangs up through
                // CallUtils instead of the listener.
                new CommonDialog.CommonDialogBuilder(getContext())
                        .setMessage(getContext().getString(R.string.call_hungup_phone))
                        .setConfirmListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View view) {
                                setHangup(true);
                                CallUtils.hangUp(getContext(), getUserCall(), isOnIng, true, "ivCallRefuse:onClick");
                            }
                        })
                        .create()
                        .show();
            }
        });

        viewHolder.giftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onOpenGiftView(v);
                }
            }
        });

        viewHolder.voiceCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the audio permission the tap is ignored and the toggle stays unchanged.
                if(PermissionUtils.hasPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)){
                    viewHolder.voiceCheck.setChecked(!viewHolder.voiceCheck.isChecked());
                    setMicEnabled(viewHolder.voiceCheck.isChecked());
                }
            }
        });

        viewHolder.cameraCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PermissionUtils.hasPermission(getContext(), android.Manifest.permission.CAMERA)){
                    viewHolder.cameraCheck.setChecked(!viewHolder.cameraCheck.isChecked());
                    setCameraEnabled(viewHolder.cameraCheck.isChecked());
                    if (callback != null) {
                        // Passes the checked state, which setCameraEnabled treats as the camera
                        // being off.
                        callback.onCameraToggle(viewHolder.cameraCheck.isChecked());
                    }
                }
            }
        });

        viewHolder.bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only voice calls show the elapsed time when the background is tapped; in video
                // calls this background is hidden anyway.
                if (!isVideo) {
                    showTimeTemporarily();
                }
            }
        });

        viewHolder.countdownLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserCall() == null) return;
                // Opens recharge for the peer's ltid, passing 4 as the source value.
                RechargeHelper.openRechargeFrom(v, getUserCall().ltid, 4);
            }
        });

        // Both send buttons post the same EventBus event, carrying a JSON SendMessage with the
        // room number and the local user's anchor; a subscriber of that event opens the input.
        viewHolder.sendMessageImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserCall() == null) return;
                SendMessage sendMessage = new SendMessage(getUserCall().call_no, Anchor.createAnchor(getMyUserCall()));
                EventBus.getDefault().post(new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
            }
        });

        viewHolder.sendMessageVoiceImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getUserCall() == null) return;
                SendMessage sendMessage = new SendMessage(getUserCall().call_no, Anchor.createAnchor(getMyUserCall()));
                EventBus.getDefault().post(new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage)));
            }
        });
    }

    /**
     * Looks up every child view of view_video_call once and binds a UserCall to the header, price
     * and free-time labels.
     */
    private static class CallViewHolder extends BaseViewHolder {

        private View bgView; // 背景图
        private View bgColorView; // 背景颜色
        private ImageView imageView; // 头像
        private ImageView faceView; // 用户头像
        private TextView nameText; // 用户昵称
        private TextView msgText;
        private TextView msgText2; // 拨打语
        private TextView cancelText; // 取消/拒绝
        private TextView receiveVideoText; // 接听
        private TextView receiveVoiceText; // 接听
        private ImageView giftImage; // 礼物
        private View callLayout; // 通话布局
        private LinearLayout giftLayout;
        private GiftBannerManager giftView; // 礼物展示

        private ImageView refuseImage; // 拒绝
        private View videoMenuView;
        private ImageView switchCameraImage; // 切换前置/后置  相机
        private AppCompatCheckedTextView voiceCheck; // 麦克风开关
        private AppCompatCheckedTextView cameraCheck; // 摄像头开关
        private TextView timeText; // 通话时间

        private TextView priceText; // 通话费用
        private TextView freeTimeText; // 免费时长

        private View countdownLayout; // 通话倒计时布局
        private TextView countdownText; // 通话倒计时时间

        private SVGAImageView animView; // 动画View

        private ImageView sendMessageImage;
        private ImageView sendMessageVoiceImage;

        private RecyclerView messageList;

        CallViewHolder(View itemView) {
            super(itemView);
            bgView = findViewById(R.id.fl_bg_view);
            bgColorView = findViewById(R.id.fl_bg_color);
            imageView = (ImageView) findViewById(R.id.iv_image);
            faceView = (ImageView) findViewById(R.id.iv_face);
            nameText = (TextView) findViewById(R.id.tv_name);
            msgText = (TextView) findViewById(R.id.tv_msg);
            cancelText = (TextView) findViewById(R.id.tv_cancel);
            receiveVideoText = (TextView) findViewById(R.id.tv_receive_video);
            receiveVoiceText = (TextView) findViewById(R.id.tv_receive_voice);
            giftImage = (ImageView) findViewById(R.id.iv_gift);
            callLayout = findViewById(R.id.ll_call_view);
            giftLayout = (LinearLayout) findViewById(R.id.ll_gift_view);
            giftView = new GiftBannerManager(giftLayout);

            refuseImage = (ImageView) findViewById(R.id.iv_call_refuse);
            videoMenuView = findViewById(R.id.ll_video_menu_view);
            switchCameraImage = (ImageView) findViewById(R.id.iv_switch_camera);
            voiceCheck = (AppCompatCheckedTextView) findViewById(R.id.tv_voice);
            cameraCheck = (AppCompatCheckedTextView) findViewById(R.id.tv_camera);
            timeText = (TextView) findViewById(R.id.tv_time);

            priceText = (TextView) findViewById(R.id.tv_price);
            freeTimeText = (TextView) findViewById(R.id.tv_free_time);

            countdownLayout = findViewById(R.id.ll_countdown_view);
            countdownText = (TextView) findViewById(R.id.tv_countdown_time);
            animView = (SVGAImageView) findViewById(R.id.anim_imageView);

            msgText2 = (TextView) findViewById(R.id.tv_msg2);
            sendMessageImage = (ImageView) findViewById(R.id.iv_send_message);
            sendMessageVoiceImage = (ImageView) findViewById(R.id.iv_send_message_voice);
            messageList = (RecyclerView) findViewById(R.id.recyclerView_message);
            messageList.setLayoutManager(new LinearLayoutManager(getContext()));
            // A transparent divider of size 4 only adds spacing between messages.
            messageList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext(), R.color.transparent), 4));
        }

        @SuppressLint("StringFormatInvalid")
        void bindUserCall(UserCall userCall) {
            Logger2.log("im init user:" + userCall);
            nameText.setText(userCall.nickname);
            ImageLoader.getInstance().loadImageWithContext(getContext(), userCall.photo,
                    faceView,
                    ImageOptions.avatarOptions());

            // 更新余额
            if (UserStore.getInstance().isCurrentUser(userCall.ltid)) {
                UserStore.getInstance().setBalance(userCall.gold);
            }

            // %s价格
            String price = !userCall.isMyPay() ?
                    getContext().getString(R.string.call_pay)
                    : getContext().getString(R.string.call_income_min);

            priceText.setText(String.format(getContext().getString(R.string.call_price_s),
                    price,
                    String.valueOf(userCall.minutely_price)));
            SpanUtils.applyColorSpan(priceText, price, ContextCompat.getColor(getContext(), R.color.color_ffe400));


            // The free-time line appears only for a positive free_minutes value; at zero or below
            // it is hidden.
            if (userCall.free_minutes > 0) {
                freeTimeText.setVisibility(View.VISIBLE);
                String free = getContext().getString(R.string.call_free);
                freeTimeText.setText(String.format(getContext().getString(R.string.call_free_s),
                        String.valueOf(userCall.free_minutes)
                ));
                SpanUtils.applyColorSpan(freeTimeText, free, ContextCompat.getColor(getContext(), R.color.color_ffe400));
            } else {
                freeTimeText.setVisibility(View.GONE);
            }

            // A MyPay record uses the static video-call image and hides the call message.
            // Otherwise the photo is shown over the color background, along with the call_msg
            // text.
            if (userCall.isMyPay()) {
                bgColorView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.sugar_video_call);
                msgText2.setVisibility(View.GONE);
            } else {
                bgColorView.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().loadImageWithContext(getContext(),
                        userCall.photo, imageView,
                        ImageOptions.optionsWithPlaceholder(R.drawable.sugar_video_call));
                msgText2.setVisibility(View.VISIBLE);
                msgText2.setText(userCall.call_msg);
            }
        }

        /**
         * Takes remaining seconds, not milliseconds; the value is multiplied by 1000 before
         * formatting as mm:ss.
         */
        void resetCountdownText(long seconds) {
            final String time = TimeUtils.formatTime(seconds * 1000, "mm:ss");
            Logger2.log("room resetCountdownTime time:" + time);
            countdownText.setText(time);
        }

        void setCountdownVisible(boolean visible) {
            countdownLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Implemented by the host screen. isCharged is true for user cancels, for countdown expiry and
     * for a keep-alive type 1. It is false when the accept or keep-alive request fails.
     */
    public interface CallListener {
        /**
         * 通话开始
         */
        void onCallStarted();
        void onKeepingUpdate(CallKeeping callKeeping);
        void onCameraToggle(boolean enable);
        void onHangupRequest(UserCall userCall, boolean onIng, boolean isCharged, String msg);
        void onOpenGiftView(View view);
    }
}
