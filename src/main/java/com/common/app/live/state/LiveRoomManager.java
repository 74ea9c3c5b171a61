/*
 * Holds, in static fields, the state of the live party room the user is in, plus the helpers that
 * change it. That state covers the room, the local user's seat, the seated, service, audience and
 * requesting users, the muted and blocked IDs, the RTC client role and the camera capturer. Seat
 * and request lists avoid duplicates by removing before adding, and the ID lists by a contains
 * check. Taking a seat runs through requestMike: camera permission first, then the server call,
 * then a chat-room broadcast and LiveView updates. destroyLive tells the room and server of the
 * exit, leaves the RTC channel and chat room, releases the capturer and clears the per-user lists.
 */
package com.common.app.live.state;

import android.app.Activity;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.AnimRes;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.RtcManager;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.agora.RtcEventDispatcher;
import com.common.app.im.ImHelper;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.ui.live.party.LiveVideoActivity;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ToastUtils;
import com.common.app.permission.PermissionUtils;
import com.common.app.video.capture.VideoCapturer;
import com.common.app.widget.anchor.AnchorDialog;
import com.common.app.widget.live.LiveView;
import com.faceunity.FURenderer;
import com.mobi.ensugar.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class LiveRoomManager {
    public static boolean enabled = true;
    /**
     * Weak, so the capturer lives only while a caller holds the object obtainCaptureView returned;
     * each use checks get() for null first.
     */
    public static WeakReference<VideoCapturer> captureRef;
    /**
     * Set true when takeSeat succeeds in requestMike, back to false in destroyLive.
     */
    public static boolean anchorOnSeat;
    public static boolean linkActive;
    /**
     * leaveMike, requestMike and sendRoomMessage read room.room_no unchecked, so it must be set
     * first; destroyLive does not clear it.
     */
    public static Room room;
    /**
     * The local user's seat from takeSeat; getAnchorByUid answers with it before searching the
     * lists.
     */
    public static Anchor mySeat;
    /**
     * hasFreeSeats treats three entries as full.
     */
    public static List<Anchor> onMikeAnchors = new ArrayList<>();
    /**
     * Replaced as a whole by setServiceAnchors, searched last by getAnchorByUid, and kept by
     * destroyLive.
     */
    public static List<Anchor> serviceAnchors = new ArrayList<>();
    /**
     * showAnchorInfoDialog uses these ltids to mark a fetched profile as on the mike.
     */
    public static List<String> onMikeIds = new ArrayList<>();
    public static List<String> mutedIds = new ArrayList<>();
    public static List<String> blockedIds = new ArrayList<>();
    public static List<Anchor> audienceAnchors = new ArrayList<>();
    public static List<Anchor> requestAnchors = new ArrayList<>();
    public static RtcEventDispatcher eventHandler;
    /**
     * Last role handed to the engine; destroyLive resets it to 0, so the next setClientRole with
     * another role reaches the engine again.
     */
    public static int clientRole;

    // 废弃
    @Deprecated
    public static List<Anchor> deprecatedAnchors = new ArrayList<>();
    @Deprecated
    public static List<Anchor> deprecatedAnchorQueue = new ArrayList<>();
    @Deprecated
    public static ArrayList<String> deprecatedIds = new ArrayList<>();

    public static Animation startAnimation(ImageView iconView, @AnimRes int animResId) {
        return startLinearAnimation(iconView, animResId, false);
    }

    /**
     * With shouldLinear true the resource's own interpolator is replaced, so the animation runs at
     * a constant rate.
     */
    public static Animation startLinearAnimation(ImageView iconView, @AnimRes int animResId, boolean shouldLinear) {
        Animation animation = AnimationUtils.loadAnimation(iconView.getContext(), animResId);
        if (shouldLinear) {
            animation.setInterpolator(new LinearInterpolator());
        }
        iconView.startAnimation(animation);
        return animation;
    }

    /**
     * 动态切换主播和用户身份
     */
    public static void setClientRole(int role) {
        // Before the engine exists nothing is sent and clientRole keeps its old value, so the same
        // role can still be applied once the engine is created.
        if (clientRole != role && RtcManager.engine != null) {
            RtcManager.engine.setClientRole(role);
            clientRole = role;
        }
    }

    /**
     * Search order: mySeat for the current user when it is set, then onMikeAnchors, then
     * serviceAnchors; null when nothing matches.
     */
    public static Anchor getAnchorByUid(String uid) {
        base.util.log.Logger2.a("get anchor uid :" + uid);
        if (UserStore.getInstance().isCurrentUser(uid) && mySeat != null) {
            base.util.log.Logger2.a("get anchor my :" + uid + "-seat->" + mySeat.seat);
            return mySeat;
        }
        // A fresh Anchor holding only the uid finds an entry only if Anchor's equals compares by
        // that uid.
        int index = onMikeAnchors.indexOf(new Anchor(uid));
        base.util.log.Logger2.a("get anchor int :" + index);
        if (index >= 0) {
            return onMikeAnchors.get(index);
        }
        index = serviceAnchors.indexOf(new Anchor(uid));
        base.util.log.Logger2.a("get anchor service int :" + index);
        if (index >= 0) {
            return serviceAnchors.get(index);
        }
        return null;
    }

    /**
     * A capturer still reachable is restarted and returned; this call's context and processor are
     * then ignored, as its listener stays bound to those of the call that built it.
     */
    public static VideoCapturer obtainCaptureView(Context context, FURenderer processor) {
        if (captureRef != null && captureRef.get() != null) {
            captureRef.get().startCapture();
            return captureRef.get();
        }
        VideoCapturer captureView = new VideoCapturer(context, 1280, 720);
        captureView.setOnCaptureListener(new VideoCapturer.OnCaptureListener() {
            @Override
            public void onCapturerStarted() {
                base.util.log.Logger2.a("onCapturerStarted() called");
                processor.onSurfaceCreated();
            }

            @Override
            public void onCapturerError() {
                ToastUtils.show(context, R.string.camera_open_error);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public int onFrameAvailable(int index, byte[] output, int width, int height) {
                // Each raw frame goes through the renderer, and the renderer's return value is
                // handed back to the capturer.
                return processor.onDrawFrame(output, index, width, height);
            }

            @Override
            public void onCapturerStopped() {
                base.util.log.Logger2.a("onCapturerStopped() called");
                processor.onSurfaceDestroyed();
            }
        });
        // Only a weak reference is kept here; the returned object is the caller's hold on the
        // capturer.
        captureRef = new WeakReference<>(captureView);
        return captureRef.get();
    }

    public static void initEventHandler() {
        eventHandler = new RtcEventDispatcher();
    }

    public static boolean hasSingleAudience() {
        // True for exactly one audience entry; zero or two give false.
        return audienceAnchors.size() == 1;
    }

    public static boolean hasFreeSeats() {
        base.util.log.Logger2.a("live on size:" + onMikeAnchors.size());
        // Two seated users give true, three give false.
        return onMikeAnchors.size() < 3;
    }

    private static void leaveRongRoom() {
        // Does nothing outside a room; the quit's result is only logged.
        if (room == null) return;
        RongIM.getInstance().quitChatRoom(room.room_no, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                base.util.log.Logger2.a("Rong leave room success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                base.util.log.Logger2.a("Rong leave room error:" + errorCode.getMessage());
            }
        });
    }

    public static void finishLiveActivity() {
        ActivityStackManager.getInstance().finishActivity(ActivityStackManager.getInstance().findActivity(LiveVideoActivity.class));
    }

    public static void notifyRoomEnded() {
        if (room == null) return;
        // Without a room nothing is sent. The type 11 message goes out at once, while the chat
        // room that destroyLive quits next is still joined; then the server is told of the exit.
        RoomMessage roomMessage = new RoomMessage();
        roomMessage.type = 11;
        roomMessage.anchor = room.anchor;
        sendRoomMessage(roomMessage);
        // Runs on the io scheduler, delivers on the main thread, and ignores the success body.
        ApiClient.getInstance().getApiService().goOut(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object body) {
                    }
                });
    }

    public static void showAnchorInfoDialog(Context context, final Anchor selected) {
        // A null selection, the user's own entry or no room returns before the loading dialog
        // appears.
        if (selected == null) return;

        if (UserStore.getInstance().isCurrentUser(selected.ltid)) return;

        if (room == null) return;

        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().getLiveProfile(selected.ltid, room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Anchor>(context, loadingDialog) {
                    @Override
                    public void onSuccess(Anchor anchor) {
                        // The mike flags come from the tapped entry, not the fetched profile;
                        // onMikeIds can turn on-mike on but never off.
                        anchor.is_open_mike = selected.is_open_mike;
                        anchor.is_on_mike = selected.is_on_mike;
                        if (onMikeIds.contains(anchor.ltid)) {
                            anchor.setIsOnMike(true);
                        }
                        new AnchorDialog.Builder(context)
                                .setAnchor(anchor)
                                .setMyAnchor(room.anchor)
                                .setRoomId(room.room_no)
                                .build()
                                .show();
                    }
                });
    }

    /**
     * msg is only logged; capture is stopped before the capturer is released.
     */
    public static void destroyLive(String msg) {
        base.util.log.Logger2.a("live destroy msg:" + msg);

        notifyRoomEnded();
        RtcManager.leaveChannel();

        leaveRongRoom();
        pauseCaptureEngine();

        // Nulling the reference after release makes the next obtainCaptureView build a new
        // capturer.
        if (captureRef != null && captureRef.get() != null) {
            captureRef.get().release();
            captureRef = null;
        }

        eventHandler = null;

        // Per-user lists and flags are cleared; room and serviceAnchors stay as they are.
        anchorOnSeat = false;
        clientRole = 0;
        blockedIds.clear();
        mySeat = null;
        onMikeAnchors.clear();
        mutedIds.clear();
        onMikeIds.clear();
        audienceAnchors.clear();
        requestAnchors.clear();
    }

    public static void pauseCapture() {
        if (captureRef != null && captureRef.get() != null) {
            captureRef.get().stopCapture();
        }
    }

    public static void resumeCapture() {
        if (captureRef != null && captureRef.get() != null) {
            captureRef.get().startCapture();
        }
    }

    public static void leaveMike() {
        // Local video goes off before the server is told; no local seat list changes here.
        RtcManager.setLocalVideoEnabled(false);
        ApiClient.getInstance().getApiService().outSeat(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object body) {
                    }
                });
    }

    public static void addToRequestList(Anchor inviter) {
        // Removing first moves an equal entry to the end instead of adding a second copy, so the
        // latest request sits last.
        requestAnchors.remove(inviter);
        requestAnchors.add(inviter);
    }

    public static void addToSeatList(Anchor inviter) {
        onMikeAnchors.remove(inviter);
        onMikeAnchors.add(inviter);
    }

    public static void addMutedId(String openUid) {
        // Each ID is kept once, in first-added order; addOnMikeId and addBlockedId work the same
        // way.
        if (!mutedIds.contains(openUid)) {
            mutedIds.add(openUid);
        }
    }

    public static void addOnMikeId(String uid) {
        if (!onMikeIds.contains(uid)) {
            onMikeIds.add(uid);
        }
    }

    public static void addBlockedId(String uid) {
        if (!blockedIds.contains(uid)) {
            blockedIds.add(uid);
        }
    }

    public static void setServiceAnchors(List<Anchor> anchors) {
        // Refills the same list object, so holders of serviceAnchors see the new entries; a null
        // argument makes addAll throw.
        serviceAnchors.clear();
        serviceAnchors.addAll(anchors);
    }

    public static void pauseCaptureEngine() {
        // Stops capture but keeps the capturer, with the same effect as pauseCapture.
        if (captureRef != null && captureRef.get() != null) {
            captureRef.get().stopCapture();
        }
    }

    public static void removeAnchor(Anchor anchor) {
        // Only the request and audience lists lose the user; seat lists are untouched.
        requestAnchors.remove(anchor);
        audienceAnchors.remove(anchor);
    }

    /**
     * Only a permission grant leads to the takeSeat call; a denial is only logged.
     */
    public static void requestMike(Context context, int seat, LiveView view) {
        PermissionUtils.requestPermissions(context, new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                base.util.log.Logger2.a("init requestPermission showPermissionGranted:" + permission);

                MessageDialog loadingDialog = DialogFactory.showLoadingDialog(context);
                ApiClient.getInstance().getApiService().takeSeat(room.room_no, seat)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Anchor>(context, loadingDialog) {
                            @Override
                            public void onSuccess(Anchor anchor) {
                                // The seat is recorded and marked open and on mike before the type
                                // 1 message carries it to the room, with local audio already on.
                                anchorOnSeat = true;

                                RoomMessage roomMessage = new RoomMessage();
                                roomMessage.type = 1;
                                anchor.setIsOpenMike(true);
                                anchor.setIsOnMike(true);
                                mySeat = anchor;
                                roomMessage.anchor = anchor;

                                RtcManager.setLocalAudioEnabled(true);

                                sendRoomMessage(roomMessage);

                                EventBus.getDefault().post(
                                        new EventMessage("live_anchor_seat")
                                );

                                // Records the seat's ID, then starts local video and fills the
                                // view with gift total, name and mike state.
                                addOnMikeId(mySeat.ltid);
                                view.startLocalVideo(mySeat);
                                view.setRoseCount(String.valueOf(anchor.gift_total));
                                view.setAnchorName(anchor.nickname);
                                view.setMicIcon(anchor.isOpenMike());
                            }
                        });
            }

            @Override
            public void onPermissionDenied(String permission, boolean showPermissionDenied) {
                base.util.log.Logger2.a("init requestPermission showPermissionDenied:" + permission +
                        "-showPermissionDenied->" + showPermissionDenied);
            }
        }, PermissionUtils.cameraPermissions);
    }

    /**
     * Serialises with Gson and sends to the current room's chat room.
     */
    public static void sendRoomMessage(RoomMessage roomMessage) {
        ImHelper.sendChatroomMessage(
                new LiveMessage(
                        room.room_no,
                        GsonProvider.getGson().toJson(roomMessage)));
    }

    public static void sendRoomMessageTo(String roomId, RoomMessage roomMessage) {
        ImHelper.sendChatroomMessage(
                new LiveMessage(
                        roomId,
                        GsonProvider.getGson().toJson(roomMessage)));
    }

    public static void sendRoomMessageToTarget(String roomId, String targetId, RoomMessage roomMessage) {
        // roomId goes to ImHelper.sendLiveMessage and targetId into the LiveMessage, where the
        // other two send methods put the room number.
        ImHelper.sendLiveMessage(roomId,
                new LiveMessage(
                        targetId,
                        GsonProvider.getGson().toJson(roomMessage)));
    }
}
