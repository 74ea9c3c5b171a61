/*
 * A viewer's live-room screen that shows the room background, an overlay state view, a gift
 * display and, once joined, a LivePartyVideoView in its container. joinRoom asks the server to
 * join the room given to setData. If the anchor is online, it copies the session fields into the
 * stored room, publishes that room to LiveRoomManager and attaches the video view; otherwise the
 * overlay shows offline, closed or banned. While attached to a window, the view listens on
 * EventBus for chat messages, gifts, incoming video calls, call cancels and rejoin requests. Room
 * messages that close the room or kick this user are handled here, and every other room message
 * goes to the video view.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.ToastUtils;
import com.common.app.event.EventMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.UserCall;
import com.common.app.ui.App;
import com.common.app.ui.live.widget.CRecyclerView;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.widget.gift.GiftShowView;
import com.google.gson.Gson;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.util.log.Logger2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LivePartyView extends FrameLayout {

    private PartyHolder holder;
    /**
     * Set by setData and filled in by a successful join; joinRoom reads its room number and
     * nickname, so setData must come first.
     */
    private Room room;
    /**
     * True only after a join that found the anchor online; cleared on a kick and on detach, and it
     * lets joinRoom(false) skip a repeat join.
     */
    private boolean joined;
    private LivePartyVideoView videoView;
    /**
     * Last incoming call taken from the bus; accept, refuse and cancel all use its call_no.
     */
    private UserCall userCall;
    /**
     * At most one call dialog is tracked; a new invite dismisses the current one before building
     * its own.
     */
    private CommonDialog callDialog;

    public LivePartyView(Context context) {
        this(context, null);
    }

    public LivePartyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePartyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Accepts the pending call. On success, if the anchor-on-seat flag is set, it first sends a
     * type 5 room message naming the anchor and the caller and clears the flag. It then stores the
     * received gold as the user's balance and opens the one-to-one video screen with the received
     * and sent call records.
     */
    private void startVideoCall() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(getContext());
        ApiClient.getInstance()
                .getApiService()
                .acceptCall(userCall.call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallData>(getContext(), dialog) {
                    @Override
                    public void onSuccess(CallData callData) {
                        if (LiveRoomManager.anchorOnSeat) {
                            RoomMessage message = new RoomMessage();
                            message.type = 5;
                            message.anchor = LiveRoomManager.room.anchor;
                            message.call_username = userCall.nickname;
                            LiveRoomManager.sendRoomMessage(message);
                            LiveRoomManager.anchorOnSeat = false;
                        }
                        UserStore.getInstance().setBalance(callData.received.gold);
                        ActivityNavigator.startActivity(getContext(),
                                Video1V1Activity.newIntentWithExtras
                                        (getContext(), callData.received, callData.sent, false, true));
                    }
                });
    }

    /**
     * Hangs up the pending call; the success callback is empty, so nothing further happens here
     * after the request.
     */
    private void refuseCall() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(getContext());
        ApiClient.getInstance()
                .getApiService()
                .hangupCall(userCall.call_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<CallResult>(getContext(), dialog) {
                    @Override
                    public void onSuccess(CallResult callData) {
                    }
                });
    }


    /**
     * Only inflates and adds the layout; the room data arrives later through setData.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_party, this, false);
        holder = new PartyHolder(view);
        addView(view);
    }


    /**
     * Returns null until attachVideoView has created a video view.
     */
    public CRecyclerView getCRecyclerView() {
        if (videoView != null) {
            return videoView.getCRecyclerView();
        }
        return null;
    }

    /**
     * Type 25 shows the closed state, which also destroys the live session. Type 24 is a kick: if
     * it names the current user, that user sees a toast, is marked not joined, gets the rejoin
     * panel and has the live session destroyed. Otherwise the type 24 message goes to the video
     * view like every other type, and forwarding is skipped while no video view exists.
     */
    public void handleRoomMessage(String data) {
        RoomMessage message = RoomMessage.getRoomMessage(data);
        switch (message.type) {
            case 25:
                holder.onlineStateView.showClosed();
                break;
            case 24:
                if (UserStore.getInstance().isCurrentUser(message.ltid)) {
                    ToastUtils.showToast(getContext(), R.string.live_kick_room_msg);
                    joined = false;
                    holder.onlineStateView.showKicked();
                    LiveRoomManager.destroyLive("live by kicked");
                } else {
                    if (videoView != null) {
                        videoView.onRoomMessage(data);
                    }
                }
                break;
            default:
                if (videoView != null) {
                    videoView.onRoomMessage(data);
                }
                break;

        }
    }


    /**
     * With force true it joins even when already joined; with force false a joined view does
     * nothing. The overlay shows loading and the old live session is torn down through
     * App.getHelper().execute, while the join request goes out on an IO thread.
     */
    public void joinRoom(boolean force) {
        Logger2.a("join room  444:" + joined + "|" + force + "|" + room.nickname);
        if (force || !joined) {
            Logger2.a("join room  555:" + joined + "|" + force + "|" + room.nickname);
            holder.onlineStateView.showLoading();
            App.getHelper().execute(new Runnable() {
                @Override
                public void run() {
                    LiveRoomManager.destroyLive("live join live");
                }
            });
            ApiClient.getInstance().getApiService()
                    .joinRoom(room.room_no)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Room>(getContext()) {
                        @Override
                        public void onError(int code, String message, Room data) {
                            super.onError(code, message, data);
                            // Error code 11 shows the kicked panel with its rejoin button; other
                            // codes get only the base handling.
                            if (code == 11) {
                                holder.onlineStateView.showKicked();
                            }
                        }

                        @Override
                        public void onSuccess(Room room) {
                            Logger2.a("join room 666 state:" + room.state + "|" + room.nickname + "|" + room.is_anchor_online);
                            // State 0 with the anchor online joins, and state 0 with the anchor
                            // offline shows offline. State 1 shows closed and state 2 banned,
                            // while any other state leaves the loading panel showing.
                            switch (room.state) {
                                case 0:
                                    if (room.is_anchor_online == 1) {
                                        LivePartyView.this.room.room_token = room.room_token;
                                        LivePartyView.this.room.is_my = room.is_my;
                                        LivePartyView.this.room.anchor = Anchor.createAnchor(room);
                                        LivePartyView.this.room.bitrate = room.bitrate;
                                        // The stored room becomes the shared room that the chat
                                        // filter in onEvent and LiveRoomManager compare against.
                                        LiveRoomManager.room = LivePartyView.this.room;
                                        LiveRoomManager.enabled = true;
                                        LiveRoomManager.linkActive = false;
                                        LiveRoomManager.setServiceAnchors(room.onseat);
                                        // Set before the video view is attached, so a later
                                        // joinRoom(false), such as one from a rejoin event, is
                                        // skipped.
                                        joined = true;
                                        attachVideoView(true);
                                    } else {
                                        holder.onlineStateView.showAnchorOffline();
                                    }
                                    break;
                                case 1:
                                    holder.onlineStateView.showClosed();
                                    break;
                                case 2:
                                    holder.onlineStateView.showBanned();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Builds a new video view on every call and replaces whatever the container held, then hides
     * the overlay so the video shows through.
     */
    public void attachVideoView(boolean needPadding) {
        Logger2.a("join room 777 :" + room.nickname);
        videoView = new LivePartyVideoView(getContext());
        if (needPadding) {
            videoView.adjustTopPadding();
        }
        holder.container.removeAllViews();
        holder.container.addView(videoView);
        holder.onlineStateView.hideAll();
        Logger2.a("join room 888 :" + room.nickname);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus refuses to register the same subscriber twice, so registration is checked first
        // in case the view is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (callDialog != null && callDialog.isShowing()) {
            callDialog.dismiss();
        }
        // Clearing joined and showing loading means that after reattaching, the room appears again
        // only after a fresh joinRoom.
        joined = false;
        holder.onlineStateView.showLoading();
        holder.giftView.clearAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.name) {
            case "live_chat_message":
                if (!TextUtils.isEmpty(message.data)) {
                    Gson gson = GsonProvider.getGson();
                    LiveMessage liveMessage = gson
                            .fromJson(message.data, LiveMessage.class);
                    // Drops chat messages for other rooms by comparing with LiveRoomManager.room,
                    // which a successful join sets.
                    if (TextUtils.equals(liveMessage.getRoom_no(), LiveRoomManager.room.room_no)) {
                        handleRoomMessage(liveMessage.getMessage());
                    }

                }
                break;
            case "live_show_gift":
                if (!TextUtils.isEmpty(message.data)) {
                    Gson gson = GsonProvider.getGson();
                    RoomMessage roomMessage = gson
                            .fromJson(message.data, RoomMessage.class);
                    holder.giftView.addGift(roomMessage);
                }
                break;
            case "live_receive_video_call":
                if (callDialog != null && callDialog.isShowing()) {
                    callDialog.dismiss();
                }
                // The new call replaces userCall even if an older dialog was showing, so later
                // accept, refuse or cancel act on the newest call only.
                userCall = GsonProvider.getGson()
                        .fromJson(message.data, UserCall.class);
                callDialog = new CommonDialog
                        .CommonDialogBuilder(getContext())
                        .setMessage(userCall.nickname + " " + getContext().getString(R.string.live_invite_video_call))
                        .setConfirmText(getContext().getString(R.string.answer))
                        .setCancelText(getContext().getString(R.string.refuse))
                        .setConfirmListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View v) {
                                startVideoCall();
                            }
                        }).setCancelListener(new CommonDialog.CommonDialogListener() {
                            @Override
                            public void onClick(CommonDialog dialog, View v) {
                                refuseCall();
                            }
                        }).create();
                // Neither outside taps nor the back key close the dialog, so the user must answer
                // or refuse.
                callDialog.setCanceledOnTouchOutside(false);
                callDialog.setCancelable(false);
                callDialog.show();
                break;
            case "live_reset_join_room":
                // Passes false, so a view that is still joined ignores the event, while one
                // cleared by a kick joins again.
                joinRoom(false);
                break;
            case "call_cancel_video":
                // Only a cancel whose data matches the current call number closes the dialog, and
                // the toast text comes from the event's tag.
                if (userCall != null && TextUtils.equals(message.data, userCall.call_no)) {
                    if (callDialog != null && callDialog.isShowing()) {
                        ToastUtils.show(getContext(), message.tag);
                        callDialog.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run before joinRoom; it stores the room, passes it to the overlay and leaves the
     * overlay on its loading panel until the join answers.
     */
    public void setData(Room room) {
        this.room = room;
        ImageLoader.getInstance().loadImageWithContext(getContext(), room.background,
                holder.roomBg, ImageOptions.optionsWithPlaceholder(R.drawable.live_background));
        holder.onlineStateView.setData(room);
        holder.onlineStateView.showLoading();
    }

    private static class PartyHolder extends BaseViewHolder {

        private ImageView roomBg;
        private GiftShowView giftView;
        private LiveOnlineStateView onlineStateView;
        private FrameLayout container;

        PartyHolder(View itemView) {
            super(itemView);
            roomBg = (ImageView) findViewById(R.id.iv_room_bg);
            giftView = (GiftShowView) findViewById(R.id.gift_show_view);
            onlineStateView = (LiveOnlineStateView) findViewById(R.id.live_online_state_view);
            // The container is looked up with an id from io.rong.imkit's R class rather than the
            // app's own R.
            container = (FrameLayout) findViewById(io.rong.imkit.R.id.container);
        }
    }
}
