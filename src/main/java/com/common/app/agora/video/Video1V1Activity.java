/*
 * Runs one side of a one-to-one video call. It chooses an anchor or user layout, asks for camera
 * and audio permissions, and then starts the RTC engine. It feeds the BeautyCamera preview to the
 * engine as the local video source and renders the peer's stream once the peer joins the channel.
 * A single RtcEventListener drives the call state: it records when the peer joined, sends elapsed
 * time to CallView, and hangs up when the peer leaves, when the channel empties after connecting,
 * or after 50 seconds with no peer. EventBus messages bring timeouts, gifts, tips and room chat
 * into CallView and the gift-request banner, and onDestroy hangs up if needed, releases the camera
 * and leaves the channel.
 */
package com.common.app.agora.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.app.act.ActExt;
import com.common.app.act.EventLogger;
import com.common.app.agora.widget.WantGiftView;
import com.common.app.call.CallAudioPlayer;
import com.common.app.call.CallUtils;
import com.common.app.camera.BeautyCamera;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.XDrawerLayout;
import com.common.app.event.EventMessage;
import com.common.app.gift.AnchorGiftPopup;
import com.common.app.gift.GiftDialog;
import com.common.app.im.CallManager;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.im.message.CallTipsMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.CallKeeping;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.common.app.agora.RtcEventListener;
import com.common.app.agora.RtcManager;
import com.common.app.ui.App;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.common.app.permission.PermissionUtils;
import com.common.app.widget.CallView;
import com.common.app.widget.online.SendMessageView;
import com.mobi.ensugar.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements three sets of view callbacks: CallView for hang-up, gift, keeping-timer and camera
 * events, WantGiftView for the requested-gift banner, and SendMessageView for translation changes.
 */
public class Video1V1Activity extends BaseActivity implements CallView.CallListener, WantGiftView.WantGiftListener, SendMessageView.TranslationListener {

    /**
     * Holds the BeautyCamera preview view, which setupLocalPreview replaces. Its layout params
     * trade places with remoteVideoView in swapVideoViews.
     */
    private FrameLayout localVideoContainer;
    /**
     * Registered with the engine as the renderer for the peer's uid in setupRemoteVideo, and
     * tagged with that uid.
     */
    private AgoraTextureView remoteVideoView;

    private XDrawerLayout drawerLayout;
    private CallView callView;
    private WantGiftView wantGiftView;
    private SendMessageView sendMessageView;

    /**
     * Placeholder in the small corner slot, shown when the video that belongs there is hidden: the
     * muted remote video while the local view is large, or the local view when CallView reports
     * the camera checked while the remote view is large.
     */
    private View smallView;

    /**
     * callDuration is the latest totalDuration from the engine's RTC stats, in seconds.
     * connectedDuration is the value callDuration had when the peer joined, and the caller's
     * display subtracts it.
     */
    private int callDuration, connectedDuration;
    /**
     * isConnected is set in onUserJoined and cleared in onUserOffline. timeoutWarned makes sure
     * the 40-second warning toast appears only once.
     */
    private boolean remoteVideoMuted, isConnected, timeoutWarned;

    /**
     * When false, the remote video fills the screen and the local video sits in the corner slot;
     * swapVideoViews and updateViewVisibility both read it this way.
     */
    private boolean isLocalLarge;
    /**
     * Pixel size of the corner slot, set in onCreate from 105 x 140 dp.
     */
    private int smallViewWidth, smallViewHeight;

    private GiftDialog giftDialog;
    private AnchorGiftPopup giftPopup;
    /**
     * Cleared while the want-gift banner is showing and restored when it hides. Passed to
     * GiftDialog.setSendEnabled.
     */
    private boolean canShowGiftDialog = true;
    private TextView giftRoseText;
    /**
     * The camera pipeline. It supplies the engine's video source and the EGL context that the
     * remote renderer shares.
     */
    private BeautyCamera localMediaManager;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        base.util.log.Logger2.a("call show 1v1  onCreate time:" + System.currentTimeMillis());
        new EventLogger().setEvent("call_video")
                .setEventType("show page")
                .setEventResult("start")
                .setEventDesc("video 1v1 onCreate")
                .send();

        // Anchors get the anchor layout. Other users also have screenshots disabled before their
        // layout is set.
        if (UserStore.getInstance().isAnchor()) {
            setContentView(R.layout.activity_video_anchor_1v1);
        } else {
            disableScreenshots();
            setContentView(R.layout.activity_video_1v1);
        }

        // Destroys any running live room and finishes VideoFalseActivity instances before the call
        // UI is built.
        LiveRoomManager.destroyLive("1v1");
        ActivityStackManager.getInstance().finishActivityOfType(VideoFalseActivity.class);

        initKeyboardHeightListener();
        CallManager.clearPendingCall();

        // Converted once. For example, at display density 3 the slot is 315 x 420 px.
        smallViewHeight = dpToPx(140);
        smallViewWidth = dpToPx(105);
        // BeautyCamera must exist before setVideoSource, which reads its video source. If the
        // engine is still null here, that call does nothing; the source is set again in
        // setupLocalVideo and onResume.
        localMediaManager = new BeautyCamera(this);

        setVideoSource();
        // Extras are the receiving call, the caller's own call, the sent flag and the receive
        // flag. A boolean that the launching intent did not put defaults to false.
        UserCall mUserCall = getIntent().getParcelableExtra("intent_data_key");
        UserCall myCall = getIntent().getParcelableExtra("intent_data_key_two");
        boolean mSent = getIntent().getBooleanExtra("intent_data_key_three", false);
        boolean mReceive = getIntent().getBooleanExtra("intent_data_key_four", false);


        // CallView is configured first because later steps read getUserCall(): wait_time for the
        // banner, and call_no for logs and the channel name.
        callView = findViewById(R.id.callView);
        callView.setReceiveUser(mUserCall);
        callView.setSentUser(myCall);
        callView.setSent(mSent);
        callView.setReceive(mReceive);
        callView.setVideo(true);
        callView.setCallBack(this);
        StatusBarHelper.applyStatusBar(Video1V1Activity.this);

        localVideoContainer = findViewById(R.id.local_video_view_container);
        remoteVideoView = findViewById(R.id.remote_video_view_container);

        View mBgView = findViewById(R.id.bg_view);
        sendMessageView = findViewById(R.id.send_message_view);
        sendMessageView.showTranslation();
        sendMessageView.setOnClickTranslationListener(this);
        smallView = findViewById(R.id.fl_small_view);
        // Depends on smallViewWidth and smallViewHeight, so it must run after they are computed
        // above.
        layoutSmallView();

        drawerLayout = findViewById(R.id.drawerLayout);
        // One of the two layouts may lack a drawer, hence the null check. The drawer is held with
        // lock mode 2 until onCallStarted sets mode 0.
        if (drawerLayout != null) {
            drawerLayout.setScrimColor(Color.TRANSPARENT);
            drawerLayout.setDrawerLockMode(2, callView);
        }

        wantGiftView = findViewById(R.id.wantGiftView);
        // Without a call, the banner keeps its default maximum progress.
        if (callView.getUserCall() != null) {
            wantGiftView.setMaxProgress(callView.getUserCall().wait_time);
        }
        wantGiftView.setOnWantGiftListener(this);

        giftRoseText = findViewById(R.id.tv_gift_rose);

        // Registers onEvent. checkPermissions then continues engine and preview setup from its
        // permission callbacks, not inline.
        EventBus.getDefault().register(this);
        checkPermissions();


        // Tapping the placeholder swaps the views, just like tapping the small video.
        smallView.setOnClickListener(v -> swapVideoViews());

        // The background, the remote view and the local view each route touches to their own
        // detector. Each detector returns true from onDown so that it receives the rest of the
        // gesture.
        mBgView.setOnTouchListener((v, event) -> fullScreenGestureDetector.onTouchEvent(event));

        remoteVideoView.setOnTouchListener((v, event) -> remoteGestureDetector.onTouchEvent(event));

        localVideoContainer.setOnTouchListener((v, event) -> localGestureDetector.onTouchEvent(event));
    }

    /**
     * Opens the camera only when CAMERA is granted and the renderer is non-null. This lets
     * onResume call it safely before setup has finished.
     */
    private void startPreviewIfPermitted() {
        if (PermissionUtils.hasPermission(getSelf(), Manifest.permission.CAMERA)) {
            if (localMediaManager.getCameraRenderer() != null) {
                localMediaManager.getCameraRenderer().openCamera();
            }
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }


    /**
     * Returns an empty string when there is no call. Used only as the room number in event logs.
     */
    private String getCallNo() {
        if (callView != null && callView.getUserCall() != null) {
            return callView.getUserCall().call_no;
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in a single try block, so an exception skips the remaining steps but still
        // reaches finishActivityOfType below. A call not yet hung up is ended here without
        // notifying the peer.
        super.onDestroy();
        CallAudioPlayer.getInstance().stop();
        try {
            if (callView != null) {
                if (!callView.isHangup()) {
                    hangUp(false, "onDestroy");
                }
            }


            if (localMediaManager != null) {
                localMediaManager.release();
            }
            if (callView != null) {
                callView.stopKeepingTimer();
                callView.leaveChatRoom();
            }

            // The listener is removed before leaving the channel, so no further engine callbacks
            // reach this destroyed activity.
            RtcManager.unregisterListener(callStateListener);

            leaveChannel();

            // Clears the shared static engine reference. leaveChannel, setVideoSource and
            // setupRemoteVideo all null-check it.
            RtcManager.engine = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


        ActivityStackManager.getInstance().finishActivityOfType(UserLookLiveActivity.class);

    }

    /**
     * Sets the hang-up flag first so the repeated triggers in onRtcStats, onDestroy and
     * onBackPressed see isHangup and skip. It passes the current onIng value before clearing it,
     * and notifyPeer becomes onHangupRequest's isCancelCall argument.
     */
    private void hangUp(boolean notifyPeer, String reason) {
        callView.setHangup(true);
        onHangupRequest(callView.getUserCall(), callView.isOnIng(), notifyPeer, reason);
        callView.setOnIng(false);

    }

    /**
     * Defaults to true when there is no call data, so a permission denial without a call ends the
     * screen.
     */
    private boolean isMyPayCall() {
        if (callView != null && callView.getUserCall() != null) {
            return callView.getUserCall().isMyPay();
        }
        return true;
    }

    private void leaveChannel() {
        if (RtcManager.engine != null) {
            RtcManager.engine.leaveChannel();
        }
    }

    /**
     * Swaps the layout params of the two views. For example, with isLocalLarge false, the remote
     * view shrinks to the corner slot (10 dp from the right, 30 dp from the top) and is brought to
     * the front, while the local view grows to match_parent. The top-right rules are removed from
     * whichever view grows so it is no longer pinned.
     */
    private void swapVideoViews() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) remoteVideoView.getLayoutParams();

        if (isLocalLarge) {
            lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.rightMargin = 0;
            lp.topMargin = 0;
            remoteVideoView.setLayoutParams(lp);
            remoteVideoView.getParent().requestLayout();

            RelativeLayout.LayoutParams smallLp = (RelativeLayout.LayoutParams) localVideoContainer.getLayoutParams();
            smallLp.height = smallViewHeight;
            smallLp.width = smallViewWidth;
            smallLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            smallLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            smallLp.rightMargin = dpToPx(10);
            smallLp.topMargin = dpToPx(30);
            localVideoContainer.setLayoutParams(smallLp);
            localVideoContainer.bringToFront();

        } else {
            lp.height = smallViewHeight;
            lp.width = smallViewWidth;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.rightMargin = dpToPx(10);
            lp.topMargin = dpToPx(30);
            remoteVideoView.setLayoutParams(lp);
            remoteVideoView.bringToFront();

            RelativeLayout.LayoutParams largeLp = (RelativeLayout.LayoutParams) localVideoContainer.getLayoutParams();
            largeLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            largeLp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            largeLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            largeLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            largeLp.rightMargin = 0;
            largeLp.topMargin = 0;
            localVideoContainer.setLayoutParams(largeLp);
            localVideoContainer.getParent().requestLayout();
        }

        // The flag flips only after both views are relaid out. Visibility is then recomputed for
        // the new arrangement.
        isLocalLarge = !isLocalLarge;
        updateViewVisibility();
    }

    /**
     * Case by case: with the local view large, a muted remote hides the remote view and shows the
     * placeholder. With the remote view large, a checked camera hides the local view and shows the
     * placeholder. In every other case the videos are visible and the placeholder is INVISIBLE, so
     * it keeps its place in the layout.
     */
    private void updateViewVisibility() {
        if (isLocalLarge) {
            if (remoteVideoMuted) {
                smallView.setVisibility(View.VISIBLE);
                remoteVideoView.setVisibility(View.GONE);

            } else {
                smallView.setVisibility(View.INVISIBLE);
                remoteVideoView.setVisibility(View.VISIBLE);
            }

            if (callView.isCameraChecked()) {
                localVideoContainer.setVisibility(View.GONE);
            } else {
                localVideoContainer.setVisibility(View.VISIBLE);
            }

        } else {
            if (remoteVideoMuted) {
                remoteVideoView.setVisibility(View.GONE);
            } else {
                remoteVideoView.setVisibility(View.VISIBLE);
            }

            if (callView.isCameraChecked()) {
                smallView.setVisibility(View.VISIBLE);
                localVideoContainer.setVisibility(View.GONE);
            } else {
                smallView.setVisibility(View.INVISIBLE);
                localVideoContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Places the placeholder in exactly the slot and margins that swapVideoViews gives the small
     * video, so it covers that video when shown.
     */
    private void layoutSmallView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) smallView.getLayoutParams();
        lp.height = smallViewHeight;
        lp.width = smallViewWidth;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.rightMargin = dpToPx(10);
        lp.topMargin = dpToPx(30);
        smallView.setLayoutParams(lp);
    }


    /**
     * UI work from these callbacks is posted with runOnUiThread. Field writes such as isConnected
     * and callDuration happen directly in the callback.
     */
    private RtcEventListener callStateListener = new RtcEventListener() {

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            base.util.log.Logger2.a("call network :" + uid + "|" + txQuality + "|" + rxQuality);
            // Only anchors whose call config enables network upload pass on quality, and only for
            // uid 0, the local user in the engine's convention.
            if (callView.getUserCall() != null) {
                if (callView.getUserCall().config != null && callView.getUserCall().config.isUploadNetwork()) {
                    if (UserStore.getInstance().isAnchor() && uid == 0) {
                        callView.setPage(txQuality, rxQuality);
                    }
                }
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            // state 0 with reason 5: the other side muted its video; state 2 with reason 6: unmuted again
            if (state != 0) {
                if (state == 2 && reason == 6) {
                    remoteVideoMuted = false;
                    // videoOn ignores its argument and recomputes visibility from
                    // remoteVideoMuted.
                    runOnUiThread(() -> videoOn(remoteVideoMuted));
                }
            } else if (reason == 5) {
                remoteVideoMuted = true;
                runOnUiThread(() -> videoOn(remoteVideoMuted));
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Resumes the camera pipeline once this side is in the channel.
            if (localMediaManager != null) {
                localMediaManager.resume();
            }
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            // Example: the caller's peer joined when callDuration was 12, so at a stats total of
            // 30 the caller sees 18 while the receiver sees the full 30. Once connected, a user
            // count of 1 or fewer means the peer is gone and the call is hung up with the peer
            // notified.
            callDuration = stats.totalDuration;
            if (isConnected) {
                if (stats.users > 1) {
                    if (callView.isReceive()) {
                        callView.updateCallTime(callDuration);
                    } else {
                        callView.updateCallTime(callDuration - connectedDuration);
                    }
                } else if (!callView.isHangup()) {
                    runOnUiThread(() -> {
                        // isHangup is checked again on the UI thread because several stats
                        // callbacks can be queued before the first hang-up runs.
                        if (!callView.isHangup()) {
                            hangUp(true, "onRtcStats isStartCountTime");
                        }
                    });
                }
            }
            // not connected yet: warn once after 40 s, give up after 50 s
            if (!isConnected && callDuration >= 40 && !timeoutWarned && !callView.isHangup()) {
                timeoutWarned = true;
                runOnUiThread(() -> ToastUtils.showToast(getSelf(), R.string.timeout_call));
            }
            // Ends the call without notifying the peer, since no peer ever joined.
            if (!isConnected && callDuration >= 50 && !callView.isHangup()) {
                runOnUiThread(() -> {
                    ToastUtils.showToast(getSelf(), R.string.call_time_out);
                    hangUp(false, "onRtcStats  call_time_out");
                });
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            // The flag is cleared at once, so any later stats callback takes the not-connected
            // branches.
            isConnected = false;
            runOnUiThread(() -> {
                ToastUtils.showToast(getSelf(), R.string.call_other_hangup);
                hangUp(true, ":onUserOffline");
            });
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            // Marks the call connected before the UI work below, so the next onRtcStats starts
            // reporting call time.
            isConnected = true;
            // keep this time, will assume as connected time
            connectedDuration = callDuration;
            // Resumes the camera, attaches the peer's renderer, recomputes visibility, switches
            // CallView to the in-call view and starts its keeping timer, in that order.
            runOnUiThread(() -> {
                if (localMediaManager != null) {
                    localMediaManager.resume();
                }

                // Configures the remote video display
                setupRemoteVideo(uid);
                updateViewVisibility();
                // The other side is in the channel: the call is on, for the caller too.
                callView.showCallingView();
                callView.startKeepingTimer();
            });
        }
    };


    /**
     * Reached from either permission callback once the engine has been initialised. The preview is
     * built first so the engine gets BeautyCamera's source, and then CallView.initCall runs.
     */
    private void setupLocalVideo() {
        base.util.log.Logger2.a("im setupLocalVideo");
        new EventLogger().setEvent("call_video")
                .setEventType("show page")
                .setEventResult("success")
                .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                .setEventDesc("video 1v1 setupLocalVideo")
                .send();
        setupLocalPreview();
        if (RtcManager.engine != null) {
            RtcManager.engine.setVideoSource(localMediaManager.getVideoSource());
        }

        callView.initCall();
    }

    private void setVideoSource() {
        if (RtcManager.engine != null) {
            RtcManager.engine.setVideoSource(localMediaManager.getVideoSource());
        }
    }

    /**
     * init runs before getCameraRenderer is read. Any previous preview is removed so repeated
     * setup keeps a single child, and the -1, -1 arguments are MATCH_PARENT for both sides.
     */
    private void setupLocalPreview() {
        localMediaManager.init();
        callView.setCameraRenderer(localMediaManager.getCameraRenderer());

        if (localVideoContainer.getChildCount() > 0)
            localVideoContainer.removeAllViews();
        localVideoContainer.addView(localMediaManager.getPreviewView(), -1, -1);

        startPreviewIfPermitted();
    }

    /**
     * Handles the background area: a tap briefly shows the call time, and a fling toggles the
     * drawer.
     */
    private GestureDetector fullScreenGestureDetector = new GestureDetector(App.getInstance(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            base.util.log.Logger2.a("gesture remote onDown");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            base.util.log.Logger2.a("gesture remote onSingleTapUp");
            callView.showTimeTemporarily();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            base.util.log.Logger2.a("gesture remote onFling");
            toggleDrawer();
            return true;
        }
    });

    /**
     * A tap on the remote view while it is the small one (isLocalLarge) swaps it back to full
     * screen. Otherwise the tap briefly shows the call time, and a fling toggles the drawer.
     */
    private GestureDetector remoteGestureDetector = new GestureDetector(App.getInstance(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            base.util.log.Logger2.a("gesture remote onDown");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            base.util.log.Logger2.a("gesture remote onSingleTapUp");
            if (isLocalLarge) {
                swapVideoViews();
            } else {
                callView.showTimeTemporarily();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            base.util.log.Logger2.a("gesture remote onFling");
            toggleDrawer();
            return true;
        }
    });

    /**
     * Mirrors the remote detector: a tap on the local view while it is small swaps it to full
     * screen, and otherwise shows the call time.
     */
    private GestureDetector localGestureDetector = new GestureDetector(App.getInstance(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            base.util.log.Logger2.a("gesture local onDown");
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            base.util.log.Logger2.a("gesture local onSingleTapUp");
            if (!isLocalLarge) {
                swapVideoViews();
            } else {
                callView.showTimeTemporarily();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            base.util.log.Logger2.a("gesture local onFling");
            toggleDrawer();
            return true;
        }
    });

    /**
     * 切换
     */
    private void toggleDrawer() {
        // Does nothing in a layout without a drawer. It otherwise opens or closes the CallView
        // drawer according to its current state.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(callView)) {
                drawerLayout.closeDrawer(callView);
            } else {
                drawerLayout.openDrawer(callView);
            }
        }
    }



    /**
     * The remote renderer shares the EGL context of the local camera source and takes I420 frames
     * in byte arrays. It is attached only when the engine exists; start, success and fail are
     * logged, and the view is tagged with the peer uid either way.
     */
    private void setupRemoteVideo(int uid) {
        remoteVideoView.init(localMediaManager.getVideoSource().getEglContext());

        remoteVideoView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        remoteVideoView.setPixelFormat(MediaIO.PixelFormat.I420);
        new EventLogger().setEvent("call_video")
                .setEventType("show remote video")
                .setEventResult("start")
                .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                .send();
        if (RtcManager.engine != null) {
            RtcManager.engine.setRemoteVideoRenderer(uid, remoteVideoView);
            new EventLogger().setEvent("call_video")
                    .setEventType("show remote video")
                    .setEventResult("success")
                    .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                    .send();
        } else {
            new EventLogger().setEvent("call_video")
                    .setEventType("show remote video")
                    .setEventResult("fail")
                    .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                    .setEventDesc("mRtcEngine is null")
                    .send();
        }

        remoteVideoView.setTag(uid);
    }

    /**
     * Requests the camera permission set. Either callback can go on to engine setup, so
     * setupLocalVideo may run with some permissions missing.
     */
    private void checkPermissions() {
        new EventLogger().setEvent("call_video")
                .setEventType("get permission")
                .setEventResult("start")
                .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                .setEventDesc("video 1v1 get permission")
                .send();
        PermissionUtils.requestPermissions(getSelf(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                base.util.log.Logger2.a("init requestPermission showPermissionGranted:" + permission);

                new EventLogger().setEvent("call_video")
                        .setEventType("get permission")
                        .setEventResult("success")
                        .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                        .setEventDesc("video 1v1 get permission:" + permission)
                        .send();

                // The engine and listener must exist before applyConfig and before setupLocalVideo
                // hands the camera source to the engine. A missing call applies a null config.
                initAgoraEngine();

                if (callView != null && callView.getUserCall() != null) {
                    RtcManager.applyConfig(callView.getUserCall().config, false);
                } else {
                    RtcManager.applyConfig(null, false);
                }
                setupLocalVideo();

            }

            @Override
            public void onPermissionDenied(String permission, boolean showAgain) {
                base.util.log.Logger2.a("init requestPermission showPermissionDenied:" + permission + "-showPermissionDenied->" + showAgain);

                new EventLogger().setEvent("call_video")
                        .setEventType("get permission")
                        .setEventResult("fail")
                        .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                        .setEventDesc("video 1v1 get permission:" + permission)
                        .send();
                // When the call is paid by this user, any denial hangs up without notifying the
                // peer and closes the screen.
                if (isMyPayCall()) {//anchor
                    hangUp(false, "isOpenCameraPermissions anchor");
                    finish();
                } else {
                    if (!TextUtils.isEmpty(permission)) {
                        // For the other party, only a denied RECORD_AUDIO ends the call. A
                        // different denied permission, such as the camera, lets setup continue.
                        if (permission.contains(Manifest.permission.RECORD_AUDIO)) {
                            hangUp(false, "isOpenCameraPermissions record_audio user");
                            finish();
                            return;
                        }
                    }


                    initAgoraEngine();

                    if (callView != null && callView.getUserCall() != null) {
                        RtcManager.applyConfig(callView.getUserCall().config, false);
                    } else {
                        RtcManager.applyConfig(null, false);
                    }

                    setupLocalVideo();
                }
            }
        }, PermissionUtils.cameraPermissions);
    }


    /**
     * The channel name is set on the listener before it is registered. Any exception is logged and
     * swallowed, leaving RtcManager.engine possibly null; later engine calls null-check it.
     */
    private void initAgoraEngine() {
        base.util.log.Logger2.a("init video initializeAgoraEngine");
        new EventLogger().setEvent("call_video")
                .setEventType("init live")
                .setEventResult("start")
                .setEventDesc("video 1v1 initializeAgoraEngine")
                .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                .send();
        try {
            RtcManager.initEngine();

            if (callView.getUserCall() != null) {
                callStateListener.setChannelName(callView.getUserCall().call_no);
            }

            RtcManager.registerListener(callStateListener);

            new EventLogger().setEvent("call_video")
                    .setEventType("init live")
                    .setEventResult("success")
                    .setEventDesc("video 1v1 initializeAgoraEngine")
                    .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                    .send();
        } catch (Exception e) {
            e.printStackTrace();
            new EventLogger().setEvent("call_video")
                    .setEventType("init live")
                    .setEventResult("error")
                    .setEventDesc("video 1v1 initializeAgoraEngine error:" + e.getMessage())
                    .setEventExt(new ActExt.Builder().setRoomNo(getCallNo()).build())
                    .send();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Most cases act only when the message's call number matches this call's call_no.
        // call_gift, login_status_other_device, live_send_message and live_open_send_message_view
        // do not check it.
        switch (message.name) {
            case "call_time_out":

                if (callView.getUserCall() != null && TextUtils.equals(message.data, callView.getUserCall().call_no)) {
                    base.util.log.Logger2.a("im time out");
                    ToastUtils.showToast(getSelf(), R.string.call_time_out);
                    finish();
                }
                break;
            case "call_gift":
                // Applies the balance carried by the gift message before CallView shows the gift.
                CallGiftMessage giftMessage = GsonProvider.getGson().fromJson(message.data, CallGiftMessage.class);
                if (giftMessage != null) {
                    UserStore.getInstance().setBalance(giftMessage.getReceiveGold());
                    callView.showGiftMessage(giftMessage, false);
                }
                break;
            case "login_status_other_device":
                ToastUtils.showToast(getSelf(), R.string.login_other_device);
                finish();
                break;
            case "call_tips":
                CallTipsMessage tipsMessage = GsonProvider.getGson().fromJson(message.data, CallTipsMessage.class);
                if (tipsMessage != null && callView.getUserCall() != null && TextUtils.equals(tipsMessage.call_no, callView.getUserCall().call_no)) {
                    // Tip type "1008" opens the recharge dialog, and every other type shows its
                    // text as a toast.
                    if (TextUtils.equals(tipsMessage.type, "1008")) {
                        callView.showRechargeDialog();
                    } else {
                        ToastUtils.showToast(getSelf(), tipsMessage.tips);
                    }
                }
                break;
            case "call_cancel_video":
                if (callView.getUserCall() != null && TextUtils.equals(message.data, callView.getUserCall().call_no)) {
                    ToastUtils.showToast(getSelf(), message.tag);
                    // Leaves the channel first, then hangs up without notifying the peer, since
                    // this message is the cancellation.
                    leaveChannel();
                    hangUp(false, "CALL_CANCEL_VIDEO");

                }
                break;
            case "live_send_message":
                if (!TextUtils.isEmpty(message.data)) {
                    RoomMessage receiveMessage = GsonProvider.getGson().fromJson(message.data, RoomMessage.class);
                    callView.addMessage(receiveMessage);
                }
                break;
            case "live_chat_message":
                if (!TextUtils.isEmpty(message.data)) {
                    LiveMessage liveMessage = GsonProvider.getGson().fromJson(message.data, LiveMessage.class);
                    if (callView.getUserCall() != null) {
                        if (TextUtils.equals(liveMessage.getRoom_no(), callView.getUserCall().call_no)) {
                            RoomMessage roomMessage = RoomMessage.getRoomMessage(liveMessage.getMessage());
                            switch (roomMessage.type) {
                                // Type 28 is the gift request that showGiftDialog sends. If the
                                // banner is already visible, it shows the new gift; otherwise the
                                // banner is filled and shown.
                                case 28:
                                    if (roomMessage.gift != null) {
                                        if (wantGiftView.isShowing()) {
                                            wantGiftView.showGift(roomMessage.gift);
                                        } else {
                                            wantGiftView.setData(roomMessage.gift);
                                            wantGiftView.show();
                                        }
                                    }
                                    break;
                                case 3:
                                    callView.onRoomMessage(roomMessage);
                                    Gift lastGift = wantGiftView.getGift();
                                    // A sent gift closes the banner when its rose value is at
                                    // least the requested one. For example, a 60-rose gift clears
                                    // a 50-rose request, but a 40-rose gift leaves it showing.
                                    if (lastGift != null && wantGiftView.isShowing() && roomMessage.gift.getGiftRose() >= lastGift.getGiftRose()) {
                                        wantGiftView.hide();
                                    }
                                    break;
                                default:
                                    callView.onRoomMessage(roomMessage);
                                    break;
                            }

                        }
                    }
                }
                break;
            case "live_open_send_message_view":
                if (!TextUtils.isEmpty(message.data)) {
                    SendMessage sendMessage = GsonProvider.getGson().fromJson(message.data, SendMessage.class);
                    sendMessageView.setMessage(sendMessage);
                }
                break;
        }
    }

    private void videoOn(boolean muted) {
        updateViewVisibility();
    }

    /**
     * Puts only the receiving call, the own call and the sent flag. The receive flag is absent, so
     * onCreate reads it as false.
     */
    public static Intent newIntent(Context context, UserCall receiveCall, UserCall sendCall, boolean startCall) {
        return new Intent(context, Video1V1Activity.class)
                .putExtra("intent_data_key", receiveCall)
                .putExtra("intent_data_key_two", sendCall)
                .putExtra("intent_data_key_three", startCall);
    }


    /**
     * Puts the receive flag but not the sent flag, so onCreate reads the sent flag as false
     * whatever startCall is.
     */
    public static Intent newIntentWithExtras(Context context, UserCall receiveCall, UserCall sendCall, boolean startCall, boolean isReceive) {
        return new Intent(context, Video1V1Activity.class)
                .putExtra("intent_data_key", receiveCall)
                .putExtra("intent_data_key_two", sendCall)
                .putExtra("intent_data_key_four", isReceive);
    }

    @Override
    protected void onPause() {
        // Pauses the camera pipeline while the screen is in the background.
        super.onPause();
        if (localMediaManager != null) {
            localMediaManager.pause();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the keeping call and any open gift UI. It then sets the video source again,
        // since the engine may have been created after onCreate, resumes the pipeline and reopens
        // the camera if permitted.
        super.onResume();
        if (callView != null) {
            callView.refreshKeepingCall();
        }

        if (giftPopup != null && giftPopup.isShowing()) {
            giftPopup.refreshGiftCount();
        }

        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.refreshGold();
        }

        if (localMediaManager != null) {
            setVideoSource();
            localMediaManager.resume();
            startPreviewIfPermitted();
        }
        base.util.log.Logger2.a("call show 1v1 onResume time:" + System.currentTimeMillis());
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onKeepingUpdate(CallKeeping callKeeping) {
        // Each keeping update refreshes the counts in any open gift UI. Anchors also see their
        // rose income from in_gift.
        if (giftPopup != null && giftPopup.isShowing()) {
            giftPopup.refreshGiftCount();
        }

        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.refreshGold();
        }

        if (UserStore.getInstance().isAnchor()) {
            if (giftRoseText != null) {
                giftRoseText.setText(String.format(getString(R.string.income_rose_s), callKeeping.in_gift));
            }
        }
    }

    @Override
    public void onHangupRequest(UserCall myCall, boolean onIng, boolean isCancelCall, String from) {
        CallUtils.hangUp(this, myCall, onIng, isCancelCall, from);
    }

    @Override
    public void onOpenGiftView(View giftView) {
        // Anchors get GiftDialog to request a gift from the other user. Everyone else gets the
        // popup to send one.
        if (UserStore.getInstance().isAnchor()) {
            showGiftDialog(giftView);
        } else {
            showGiftPanel(giftView);
        }
    }

    @Override
    public void onHide() {
        // The banner has closed, so sending from an open GiftDialog is allowed again.
        canShowGiftDialog = true;
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.setSendEnabled(true);
        }
    }

    @Override
    public void onShow() {
        canShowGiftDialog = false;
    }

    @Override
    public void onCameraToggle(boolean isChecked) {
        updateViewVisibility();
    }

    @Override
    public void onBackPressed() {
        // During an active call, back asks for confirmation. Confirming hangs up and notifies the
        // peer; closing the screen is left to the hang-up flow.
        if (callView != null && callView.isOnIng()) {
            new CommonDialog.CommonDialogBuilder(this)
                    .setMessage(getString(R.string.call_hungup_phone))
                    .setConfirmListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onClick(CommonDialog dialog, View view) {
                            hangUp(true, "onBackPressed");
                        }
                    })
                    .create()
                    .show();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCallStarted() {
        // Unlocks the drawer that onCreate locked with mode 2.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(0);
        }
    }

    /**
     * Sends the gift on the call's ltid and call_no through the API, with a loading dialog passed
     * to BaseObserver. On success it updates the balance, hides the banner and has CallView show
     * the sent gift.
     */
    private void sendGift(Gift gift) {
        if (callView.getUserCall() == null) {
            return;
        }

        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService()
                .sendGift(callView.getUserCall().ltid, gift.id, callView.getUserCall().call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveGiftData>(this, dialog) {

                    @Override
                    public void onSuccess(LiveGiftData data) {
                        UserStore.getInstance().setBalance(data.gold);
                        wantGiftView.hide();
                        callView.sendGift(gift);
                    }
                });
    }

    private void showGiftDialog(View view) {
        if (callView.getUserCall() == null) {
            return;
        }

        // A new dialog is built on each open. Sending is enabled only while no banner is up, as
        // tracked by canShowGiftDialog.
        giftDialog = new GiftDialog(this);
        giftDialog.loadGifts(callView.getUserCall().call_no);
        giftDialog.setSendEnabled(canShowGiftDialog);
        giftDialog.setOnRewardSuccessListener(gift -> {
            // Sends a type-28 request carrying this user's anchor data to the call room, which the
            // other side handles in onEvent. The banner is also shown locally.
            RoomMessage msg = new RoomMessage();
            msg.type = 28;
            msg.gift = gift;
            msg.anchor = Anchor.createAnchor(callView.getMyUserCall());
            LiveRoomManager.sendRoomMessageTo(callView.getUserCall().call_no, msg);
            wantGiftView.setData(gift);
            wantGiftView.show();
        });
        giftDialog.showAt(view);
    }

    private void showGiftPanel(View view) {
        if (callView.getUserCall() == null) {
            return;
        }

        // A new popup is built on each open. After a successful send it applies the same rose
        // comparison as onEvent before hiding the banner, then has CallView show the gift.
        giftPopup = new AnchorGiftPopup(this);
        giftPopup.show3(callView.getUserCall().ltid, callView.getUserCall().call_no);
        giftPopup.setOnRewardSuccessListener(gift -> {
            Gift lastGift = wantGiftView.getGift();
            if (lastGift != null && wantGiftView.isShowing() && gift.getGiftRose() >= lastGift.getGiftRose()) {
                wantGiftView.hide();
            }
            callView.sendGift(gift);

        });
        giftPopup.showAt(view);
    }

    @Override
    public void onSendGift(Gift gift) {
        // Sends the gift the banner offers through the same path as other gift sends.
        sendGift(gift);
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        sendMessageView.hideMessageInput();
    }

    @Override
    public void onTranslationChanged(boolean isConnected) {
        // The parameter is unrelated to the isConnected field. It only triggers a redraw of the
        // message list.
        callView.notifyMessageChanged();
    }
}
