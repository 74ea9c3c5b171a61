/*
 * A viewer-side live room screen built on a FrameLayout. setData stores a Room and joinRoom asks
 * the server to join it. After a purchase check, the view joins an Agora channel as audience,
 * joins a Rong IM chat room and renders the remote video. Room events arrive through EventBus, are
 * filtered by room number, and are dispatched by a numeric type to the message list, gift display,
 * income and online list refreshes and the state overlay. The joined flag blocks repeat joins and
 * drives the chat-room retry loop, and detaching from the window leaves everything and resets the
 * UI.
 */
package com.common.app.widget.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.RtcManager;
import com.common.app.call.CallAudioPlayer;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.XDrawerLayout;
import com.common.app.event.EventMessage;
import com.common.app.gift.GiftSendPopup;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.common.app.im.LiveChatActivity;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ActivityData;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.svga.SvgaLoader;
import com.common.app.ui.App;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.common.app.ui.live.broadcast.RankAnchorActivity;
import com.common.app.ui.live.broadcast.RankLiveActivity;
import com.common.app.live.state.RoomMessageAdapter;
import com.common.app.ui.live.widget.CDrawerLayout;
import com.common.app.ui.live.widget.CRecyclerView;
import com.common.app.ui.message.TaskQueue;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.widget.AnchorQueueManager;
import com.common.app.widget.anchor.AnchorDialog;
import com.common.app.widget.gift.GiftShowView;
import com.common.app.widget.live.CountdownTimeView;
import com.common.app.widget.live.TickTimer;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;
import com.opensource.svgaplayer.SVGAImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcChannelEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcChannel;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.VideoCanvas;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import base.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;

/**
 * Registers itself as the look-user listener of both lists, so a tap on a name opens a profile
 * card. It is also the task listener of the VIP entry animation queue.
 */
public class LivePullView extends FrameLayout implements OnLookUserListener, TaskQueue.TaskListener<Anchor> {

    /**
     * Created in initViews from the constructor, so it is non-null for the whole life of the view.
     */
    private OnlineViewHolder holder;
    private RankAdapter onlineAdapter;
    /**
     * Holds the visible chat lines. It is cleared when the chat room join succeeds and again on
     * detach, so lines never carry over between joins.
     */
    private RoomMessageAdapter messageAdapter;
    /**
     * Set only by setData. Methods that check it for null return early, while others such as
     * refreshAnchors, renewRtcToken and the click handlers use it directly and so need setData to
     * have run first.
     */
    private Room room;
    /**
     * Set from the successful join response, or from the room given by the pay-success callback.
     * Its anchor is the sender identity on every message this view broadcasts, and it is where
     * manager status changes are recorded.
     */
    private Room joinedRoom;
    // 加入房间
    private RtcChannel rtcChannel;

    /**
     * Becomes true only at the end of joinChannel. Kicks, a reconnect request (type 21), an
     * offline anchor and detaching set it back to false. joinRoom does nothing while it is true,
     * and the chat-room retry loop runs only while it is true.
     */
    private boolean joined;

    // 加入进入的动画队列
    private AnchorQueueManager vipAnimQueue;

    public LivePullView(@NonNull Context context) {
        this(context, null);
    }

    public LivePullView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so initViews runs exactly once per instance
     * whichever constructor inflation uses.
     */
    public LivePullView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The VIP animation queue calls this when it has nothing left; there is nothing to do here.
     */
    @Override
    public void onEmpty() {

    }

    /**
     * Parses the raw chat-room text into a RoomMessage and acts on its type. Types with no case
     * here are dropped silently, so a new server message type shows nothing until a case is added.
     */
    private void dispatchRoomMessage(String message) {
        RoomMessage rMessage = RoomMessage.getRoomMessage(message);
        switch (rMessage.type) {
            // Type 2 is a user entering: the line is shown, the counters and online list are
            // refreshed, and a user with a non-empty vip_anim gets an entry animation queued.
            case 2:
                appendMessage(rMessage);
                refreshIncome();
                refreshAnchors();

                if (!TextUtils.isEmpty(rMessage.anchor.vip_anim)) {
                    // 加入动画队列
                    vipAnimQueue.enqueue(rMessage.anchor);
                }
                break;
            case 4:
                appendMessage(rMessage);
                break;
            // Type 3 is a gift. Its text is rebuilt from the recipients' nicknames joined by "、",
            // so recipients A and B give "A、B". The sender's own local copy is built differently
            // in the gift popup callback.
            case 3:
                List<String> anchors = new ArrayList<>();
                for (Anchor anchor : rMessage.anchors) {
                    anchors.add(anchor.nickname);
                }
                rMessage.message = TextUtils.join("、", anchors);
                appendMessage(rMessage);
                // The extra sound plays only for gifts flagged is_egg_support == 1; every gift
                // still goes to the gift display and triggers both refreshes.
                if (rMessage.gift.is_egg_support == 1) {
                    CallAudioPlayer.getInstance().playRawResource(getContext(), R.raw.egg_gift_ding, false);
                }
                holder.giftShowView.addGift(rMessage);
                refreshAnchors();
                refreshIncome();
                break;
            case 18:
                // When the manager grant targets the viewer's own ltid, the shared anchor object
                // is updated in place. Messages sent later with joinedRoom.anchor then carry the
                // new flag. The null check covers grants that arrive before the join response.
                if (joinedRoom != null && TextUtils.equals(joinedRoom.anchor.ltid, rMessage.ltid)) {
                    joinedRoom.anchor.is_manager = 1;
                }
                appendMessage(rMessage);
                break;
            case 19:
                // Mirror of type 18: clears the viewer's manager flag when the revocation names
                // them.
                if (joinedRoom != null && TextUtils.equals(joinedRoom.anchor.ltid, rMessage.ltid)) {
                    joinedRoom.anchor.is_manager = 0;
                }
                appendMessage(rMessage);
                break;
            case 16:
                // A positive price means the room became paid: the overlay is hidden and
                // refreshed, and the income is reloaded once payment succeeds. A price of zero or
                // less only stops the countdown.
                if (rMessage.price > 0) {
                    holder.onlineStateView.hideAndRefresh();
                    holder.onlineStateView.setOnPaySuccessListener(new LiveOnlineStateView.OnPaySuccessListener() {
                        @Override
                        public void onPaySuccess(Room room) {
                            refreshIncome();
                        }
                    });
                } else {
                    holder.countdownView.stopCountdown();
                }
                appendMessage(rMessage);
                break;
            case 22:
                // Type 22 ends the session on the viewer's side: closed overlay, no countdown, and
                // the leave is reported. joined is not reset here.
                holder.onlineStateView.showClosed();
                holder.countdownView.stopCountdown();
                reportLeave();
                break;
            case 17:
            case 20:
                appendMessage(rMessage);
                break;
            case 24:
                // A kick addressed to the current user ends their session and reports the leave. A
                // kick of anyone else is just shown as a chat line.
                if (UserStore.getInstance().isCurrentUser(rMessage.ltid)) {
                    ToastUtils.showToast(getContext(), R.string.live_kick_room_msg);
                    joined = false;
                    holder.onlineStateView.showKicked();
                    holder.countdownView.stopCountdown();
                    reportLeave();
                } else {
                    appendMessage(rMessage);
                }
                break;
            case 21:
                // Clearing joined first is required, because joinRoom returns at once while it is
                // true.
                joined = false;
                joinRoom();
                break;
            case 11:
                refreshIncome();
                break;
        }
    }

    /**
     * Inflates with attachToRoot false and then adds the child itself, so the holder can be built
     * before the child is attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // 观众
        View childView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_pull_online, this, false);
        holder = new OnlineViewHolder(childView);
        addView(childView);

        onlineAdapter = new RankAdapter(getContext());
        onlineAdapter.setOnClickLookUserListener(this);
        holder.rankRecycler.setAdapter(onlineAdapter);

        messageAdapter = new RoomMessageAdapter(getContext());
        messageAdapter.setOnClickLookUserListener(this);
        holder.messageRecycler.setAdapter(messageAdapter);
        holder.messageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll of the message list hides the new-message badge that appendMessage
                // shows when the user is scrolled up.
                holder.newMessageView.setVisibility(GONE);
            }
        });

        // 加入动画
        vipAnimQueue = new AnchorQueueManager();
        vipAnimQueue.setOnQueueTaskListener(this);

        Logger2.log("view init");
    }

    private void joinChatRoom() {
        // Joins the Rong chat room named by room_no. The retry and the success handling both
        // depend on joined and joinedRoom already being set by joinChannel.
        RongIM.getInstance().joinChatRoom(room.room_no, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger2.log("Rong join chat room onError:" + errorCode.getMessage());
                // On failure it retries after 1000 ms, and keeps retrying only while joined is
                // true. The first retry is delayed, so joined has already been set at the end of
                // joinChannel by the time it is checked. Leaving or being kicked stops the loop.
                App.getHelper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (joined) {
                            joinChatRoom();
                        }
                    }
                }, 1000);

            }

            @Override
            public void onSuccess() {
                Logger2.log("Rong join chat room success");
                // Each successful join starts a fresh message list bound to this room and to the
                // viewer's own anchor.
                messageAdapter.clear();
                messageAdapter.setRoomNo(room.room_no);
                messageAdapter.setAnchor(joinedRoom.anchor);

                App.getHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        // A local system line comes first, then the viewer's own type 2 entry
                        // message, which is broadcast to the room and also appended locally.
                        appendMessage(RoomMessage.getSystemRoomMessage(getContext()));

                        // 加入房间
                        RoomMessage rMessage = new RoomMessage();
                        rMessage.type = 2;
                        rMessage.anchor = joinedRoom.anchor;

                        LiveRoomManager.sendRoomMessageTo(room.room_no, rMessage);
                        appendMessage(rMessage);
                        // A checked toggle means sound on; the click handler mutes remote audio
                        // when it is unchecked.
                        holder.soundToggle.setChecked(true);

                        if (!TextUtils.isEmpty(rMessage.anchor.vip_anim)) {
                            vipAnimQueue.enqueue(rMessage.anchor);
                        }
                    }
                });
            }
        });
    }

    private void joinChannel(Room room) {
        // Applies the room's engine config and the audience role before any channel is created, so
        // the new channel starts with them.
        RtcManager.initEngine();
        RtcManager.applyConfig(room.config, true);
        RtcManager.engine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);

        // 加入频道
        if (rtcChannel != null) {
            rtcChannel.leaveChannel();
            rtcChannel.destroy();
        }
        rtcChannel = RtcManager.engine.createRtcChannel(room.room_no);
        rtcChannel.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        rtcChannel.setRtcChannelEventHandler(rtcEventHandler);

        ChannelMediaOptions mediaOptions = new ChannelMediaOptions();
        // The uid comes from the stored user uuid via Integer.parseInt, which throws if the uuid
        // is not a decimal number that fits in an int. The result code is only logged; Agora uses
        // zero for success.
        int result = rtcChannel.joinChannel(room.room_token, "live Data",
                Integer.parseInt(UserStore.getInstance().getUuid()), mediaOptions);
        Logger2.log("room join result code:" + result);
        refreshIncome();
        joinChatRoom();
        refreshAnchors();
        holder.bindFollow(room);

        // Set last. The chat-room join started above checks it only in its delayed retry, so it is
        // already true when that retry runs.
        joined = true;
    }

    /**
     * Loads the room's counters and status with the two -1 arguments, then updates the weekly gold
     * rank, audience count, countdown and activity strip. Calls before setData do nothing.
     */
    private void refreshIncome() {
        if (room == null) return;
        ApiClient.getInstance().getApiService().getRoomEarning(room.room_no, -1, -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveIncome>() {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onSuccess(LiveIncome income) {
                        holder.setGoldRank(income.weekly);
                        holder.roomNumView.setText(String.format(LivePullView.this.getContext().getString(R.string.live_room_number_s), String.valueOf(income.count)));
                        holder.countdownView.setData(income);

                        updateActivities(income);

                        // A banned viewer gets the banned overlay, the countdown stops, the leave
                        // is reported and the chat room is left, but joined stays unchanged.
                        if (income.is_banned == 1) {
                            holder.onlineStateView.showBanned();
                            holder.countdownView.stopCountdown();
                            // 上报用户离开房间
                            reportLeave();

                            quitChatRoom();
                        }

                        // Any value other than 1 counts as offline. This branch also clears
                        // joined, so a later joinRoom can run again, and it can run in the same
                        // response as the banned branch.
                        if (income.is_anchor_online != 1) {
                            joined = false;
                            holder.onlineStateView.showAnchorOffline();
                            holder.countdownView.stopCountdown();
                            // 上报用户离开房间
                            reportLeave();

                            quitChatRoom();
                        }
                    }
                });
    }

    /**
     * Leaves the Rong chat room for the current room; both outcomes are only logged.
     */
    private void quitChatRoom() {
        if (room == null) return;
        RongIM.getInstance().quitChatRoom(room.room_no, new RongIMClient.OperationCallback() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger2.log("Rong leave room error:" + errorCode.getMessage());
            }

            @Override
            public void onSuccess() {
                Logger2.log("Rong leave room success");
            }
        });
    }

    /**
     * Tells the server the viewer left and calls onLeaveDone only when the server reports success.
     */
    private void reportLeave() {
        if (room == null) return;
        ApiClient.getInstance().getApiService().goOut(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        onLeaveDone();
                    }
                });
    }

    /**
     * Public hook run after each successful leave report; it does nothing in this class.
     */
    public void onLeaveDone() {

    }

    private void refreshAnchors() {
        // Reloads the list of users in the room and replaces the top list with it.
        ApiClient.getInstance().getApiService().getHostIn(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Anchor>>() {
                    @Override
                    public void onSuccess(List<Anchor> anchor) {
                        updateOnlineList(anchor);
                    }
                });
    }

    // 刷新未读数量
    private void refreshUnreadCount() {
        // Counts unread private conversations only. A null result leaves the badge as it is, and
        // an error hides it.
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                if (integer != null) {
                    int count = integer;
                    setUnreadBadge(count);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                setUnreadBadge(0);
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    /**
     * Fetches a fresh channel token for room_no and applies it to the current channel. The update
     * is skipped if no channel exists.
     */
    private void renewRtcToken() {
        ApiClient.getInstance().getApiService().refreshLiveToken(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveRoom>() {
                    @Override
                    public void onSuccess(LiveRoom liveRoom) {
                        if (rtcChannel != null) {
                            rtcChannel.renewToken(liveRoom.room_token);
                        }
                    }
                });
    }

    /**
     * Caps the badge text: 150 shows "99+", 42 shows "42", and zero or a negative count hides the
     * badge.
     */
    private void setUnreadBadge(int count) {
        if (count > 0) {
            holder.redDotView.setVisibility(VISIBLE);
            holder.redDotView.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            holder.redDotView.setVisibility(GONE);
        }
    }

    /**
     * True after the remote user leaves for any reason other than a dropped connection, and false
     * again once their video starts. While it is true, the stats callback neither shows the
     * offline overlay nor polls the server.
     */
    private boolean remoteOffline;

    /**
     * Agora delivers these callbacks on its own thread, so every view change is posted through
     * App.getHelper() rather than made directly.
     */
    private IRtcChannelEventHandler rtcEventHandler = new IRtcChannelEventHandler() {
        @Override
        public void onRtcStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
            super.onRtcStats(rtcChannel, stats);
            Logger2.log("room onRtcStats users:" + stats.users + "|" + remoteOffline);
            // A channel count of 1 means the viewer is alone, so the anchor is shown as offline
            // unless the remote side has already been marked as having left.
            if (stats.users == 1 && !remoteOffline) {
                App.getHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        holder.onlineStateView.showAnchorOffline();
                    }
                });
            }

            // Polls income and the online list about every 30 seconds, using totalDuration in
            // seconds, which arrives every two seconds. Even counts fire when divisible by 30 (30,
            // 60); odd counts fire one second later (31, 61). Either way, one tick per window
            // triggers the refresh.
            if (!remoteOffline) {
                if (stats.totalDuration % 2 == 0) {
                    if (stats.totalDuration % 30 == 0) {
                        refreshIncome();
                        refreshAnchors();
                    }
                } else {
                    if ((stats.totalDuration - 1) % 30 == 0) {
                        refreshIncome();
                        refreshAnchors();
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChanged(RtcChannel rtcChannel, int state, int reason) {
            super.onConnectionStateChanged(rtcChannel, state, reason);
            // CONNECTION_STATE_FAILED
            if (state == Constants.CONNECTION_STATE_FAILED) {
                switch (reason) {
                    case Constants.CONNECTION_CHANGED_TOKEN_EXPIRED:
                        // An expired token is renewed rather than rejoining the channel.
                        renewRtcToken();
                        break;
                    case Constants.CONNECTION_CHANGED_BANNED_BY_SERVER:
                        // A server ban shows the same kicked state as a kick message and clears
                        // joined. The UI work is posted, and the type 8 notice below is sent
                        // straight from the callback thread.
                        App.getHelper().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getContext(), R.string.live_kick_room_msg);
                                joined = false;
                                holder.onlineStateView.showKicked();
                            }
                        });

                        RoomMessage rMessage = new RoomMessage();
                        rMessage.type = 8;
                        // This notice uses room.anchor from setData's Room, not the viewer's
                        // joinedRoom.anchor.
                        rMessage.anchor = room.anchor;

                        LiveRoomManager.sendRoomMessageTo(room.room_no, rMessage);
                        break;
                }
            }
        }

        @Override
        public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {
            super.onTokenPrivilegeWillExpire(rtcChannel, token);
            // Renews before expiry so the channel does not drop.
            renewRtcToken();
        }

        @Override
        public void onRequestToken(RtcChannel rtcChannel) {
            super.onRequestToken(rtcChannel);
            // Same renewal path as the expiry warning.
            renewRtcToken();
        }

        @Override
        public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {
            super.onUserOffline(rtcChannel, uid, reason);
            App.getHelper().post(new Runnable() {
                @Override
                public void run() {
                    if (reason == Constants.USER_OFFLINE_DROPPED) {
                        holder.onlineStateView.showAnchorOffline();
                    } else {
                        remoteOffline = true;
                        holder.onlineStateView.showClosed();
                    }
                }
            });

        }

        @Override
        public void onRemoteVideoStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(rtcChannel, uid, state, reason, elapsed);
            // STARTING creates the renderer and clears remoteOffline. DECODING means frames are
            // arriving, so every overlay is hidden. Other video states change nothing.
            switch (state) {
                case Constants.REMOTE_VIDEO_STATE_STARTING:
                    App.getHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            remoteOffline = false;
                            setupRemoteVideo(uid);
                        }
                    });
                    break;
                case Constants.REMOTE_VIDEO_STATE_DECODING:
                    App.getHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            holder.onlineStateView.hideAll();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Public and safe to call more than once: the container is emptied first, so only one renderer
     * surface exists. It does nothing until RtcManager has created the engine.
     */
    public void setupRemoteVideo(int uid) {
        if (RtcManager.engine == null) {
            return;
        }
        // Populate the SurfaceView and set it to render the remote video track.
        holder.liveContainer.removeAllViews();
        SurfaceView surface = RtcEngine.CreateRendererView(getContext());

        surface.setZOrderMediaOverlay(false);
        holder.liveContainer.addView(surface);

        // RENDER_MODE_HIDDEN fills the surface and crops any overflow. Passing room_no binds the
        // canvas to this channel rather than to the engine's default channel.
        RtcManager.engine.setupRemoteVideo(
                new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, room.room_no, uid));
    }

    /**
     * Non-static inner class, so its listeners can read room and joinedRoom and call the outer
     * view's methods. The constructor finds every child view, sets up both lists, opens the side
     * drawer, pads for an immersive status bar and wires the listeners.
     */
    private class OnlineViewHolder extends BaseViewHolder {
        private LinearLayout liveLayout;

        private CircleImageView roomIcon;
        private TextView roomNameView;
        private ImageView moreButton;
        private TextView roomNumView;
        private View rightView;
        private View anchorView;
        private RecyclerView rankRecycler;
        private AppCompatCheckedTextView soundToggle;
        private ImageView followButton;
        private ImageView shareButton;
        private ImageView closeButton;
        // 聊天
        private ImageView sendMessageButton;
        private ImageView giftButton;
        private SVGAImageView joinAnimView;

        private GiftShowView giftShowView;
        private CRecyclerView messageRecycler;
        private TextView newMessageView;
        private CDrawerLayout drawerLayout;
        private LiveOnlineStateView onlineStateView;
        private TextView rankingView, roomNoticeView, weekRankView, systemNoticeView;
        private TextView redDotView;
        private View chatView;
        private CountdownTimeView countdownView;
        private LiveActivityView activityView;
        FrameLayout liveContainer;
        /**
         * Started from onAttachedToWindow and stopped in onDetachedFromWindow, so the share button
         * only animates while the view is on screen.
         */
        private final TickTimer shareTimer = new TickTimer();

        OnlineViewHolder(@NonNull View itemView) {
            super(itemView);
            liveLayout = (LinearLayout) findViewById(R.id.ll_view);
            roomIcon = (CircleImageView) findViewById(R.id.iv_room_icon);
            roomNameView = (TextView) findViewById(R.id.tv_room_name);
            moreButton = (ImageView) findViewById(R.id.iv_more_live);
            roomNumView = (TextView) findViewById(R.id.tv_room_num);
            rightView = findViewById(R.id.ll_right_view);

            anchorView = findViewById(R.id.ll_anchor_view);
            rankRecycler = (RecyclerView) findViewById(R.id.recyclerView_rank);
            rankRecycler.setLayoutManager(new LinearLayoutManager(getViewContext(),
                    LinearLayoutManager.HORIZONTAL, false));

            soundToggle = (AppCompatCheckedTextView) findViewById(R.id.iv_sound);
            followButton = (ImageView) findViewById(R.id.iv_follow);
            closeButton = (ImageView) findViewById(R.id.iv_close);
            shareButton = (ImageView) findViewById(R.id.iv_share);

            sendMessageButton = (ImageView) findViewById(R.id.iv_send_message);
            giftButton = (ImageView) findViewById(R.id.iv_gift);
            giftShowView = (GiftShowView) findViewById(R.id.gift_show_view);
            joinAnimView = (SVGAImageView) findViewById(R.id.anim_imageView_join);

            drawerLayout = (CDrawerLayout) findViewById(R.id.drawerLayout);
            drawerLayout.setScrimColor(Color.TRANSPARENT);
            // The right panel starts open, and the transparent scrim keeps the video behind it
            // undimmed.
            drawerLayout.openDrawer(rightView);

            newMessageView = (TextView) findViewById(R.id.tv_new_message);
            messageRecycler = (CRecyclerView) findViewById(R.id.recyclerView_message);
            messageRecycler.setLayoutManager(new LinearLayoutManager(getViewContext()));
            // A transparent divider of height 4 serves only as spacing between chat lines.
            messageRecycler.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(getViewContext(), R.color.transparent), 4));
            onlineStateView = (LiveOnlineStateView) findViewById(R.id.live_online_state_view);
            liveContainer = (FrameLayout) findViewById(R.id.container_live);

            rankingView = (TextView) findViewById(R.id.tv_room_ranking);
            roomNoticeView = (TextView) findViewById(R.id.tv_room_notice);
            weekRankView = (TextView) findViewById(R.id.tv_week_rank);

            systemNoticeView = (TextView) findViewById(R.id.tv_system_notice);

            redDotView = (TextView) findViewById(R.id.tv_red);
            chatView = findViewById(R.id.fl_live_chat);

            countdownView = (CountdownTimeView) findViewById(R.id.countdown_time_view);

            activityView = (LiveActivityView) findViewById(R.id.live_activity_view);

            moreButton.setVisibility(VISIBLE);

            // In immersive mode the content sits under the status bar, so the top padding keeps
            // the header visible.
            if (getViewContext() instanceof Activity && StatusBarHelper.isImmersive((Activity) getViewContext())) {
                liveLayout.setPadding(0, StatusBarHelper.getStatusBarHeight(getViewContext()), 0, 0);
            }

            bindListeners();
            setupDrawer();
        }

        /**
         * Every 3000 ms the timer posts the share animation, because TimerTask runs off the UI
         * thread.
         */
        void startShareAnim() {
            shareTimer.setIntervalMillis(3000);
            shareTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    App.getHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            Animation animation = AnimationUtils.loadAnimation(getViewContext(), R.anim.share_anim);
                            shareButton.startAnimation(animation);
                        }
                    });
                }
            });
        }

        void bindListeners() {
            // Closing finishes the host activity only when the context is one; otherwise the tap
            // does nothing.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewContext() instanceof Activity) {
                        ((Activity) getViewContext()).finish();
                    }
                }
            });
            anchorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    showUserCard(getViewContext(), Anchor.createAnchor(room));
                }
            });
            soundToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is flipped by hand, and remote audio is muted exactly when it
                    // ends up unchecked.
                    soundToggle.setChecked(!soundToggle.isChecked());
                    rtcChannel.muteAllRemoteAudioStreams(!soundToggle.isChecked());
                }
            });
            sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the input is delegated over EventBus, with the room number and the
                    // viewer's anchor serialised to JSON.
                    SendMessage sendMessage = new SendMessage(room.room_no, joinedRoom.anchor);
                    EventBus.getDefault().post(new EventMessage("live_open_send_message_view",
                            GsonProvider.getGson().toJson(sendMessage)));
                }
            });

            giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gift popup targets the room owner's ltid in this room. The success
                    // callback does nothing if the join never completed.
                    GiftSendPopup popup = new GiftSendPopup(getViewContext());
                    popup.show2(room.ltid, room.room_no);
                    popup.setOnRewardSuccessListener(new GiftSendPopup.OnRewardSuccessListener() {
                        @Override
                        public void onRewardSuccess(LiveGiftData data, Gift gift) {
                            if (joinedRoom == null) return;
                            // The new user level is copied to both the room and its anchor, so
                            // later outgoing messages show the updated level.
                            joinedRoom.user_level = data.user_level;
                            // 同步身份等级
                            joinedRoom.anchor.user_level = data.user_level;
                            RoomMessage message = new RoomMessage();
                            message.type = 3;
                            message.gift = gift;
                            message.anchor = joinedRoom.anchor;
                            // The server's earnings list becomes the recipient list. Other viewers
                            // rebuild the text from it in dispatchRoomMessage.
                            message.anchors = data.earnings;
                            LiveRoomManager.sendRoomMessageTo(room.room_no, message);

                            // The text is set only after broadcasting, so the local copy shows the
                            // room nickname instead of the recipient list.
                            message.message = room.nickname;
                            appendMessage(message);

                            holder.giftShowView.addGift(message);
                            refreshAnchors();
                            refreshIncome();
                        }
                    });
                    popup.showAt(v);
                }
            });
            rankingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    ActivityNavigator.startActivity(getViewContext(), RankAnchorActivity.newIntent(getViewContext(), room));
                }
            });
            weekRankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) return;
                    ActivityNavigator.startActivity(getViewContext(), RankLiveActivity.newIntent(getViewContext(), room));
                }
            });
            chatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getViewContext(), LiveChatActivity.newIntent(getViewContext()));
                }
            });

            // When the countdown reaches zero, the host activity is finished if the context is
            // one.
            countdownView.setOnCountdownListener(new CountdownTimeView.CountdownListener() {
                @Override
                public void onCountdownFinished() {
                    if (getViewContext() instanceof Activity) {
                        ((Activity) getViewContext()).finish();
                    }
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the more list is left to whoever listens on EventBus.
                    EventBus.getDefault().post(new EventMessage("live_more_list_open"));
                }
            });
        }

        void setupDrawer() {
            // Each slide brings the drawer above its siblings and asks for a new layout, so it
            // stays drawn on top while moving.
            drawerLayout.setDrawerListener(new XDrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();
                }
            });
            // The drawer is given the message list, presumably so it can tell list scrolls apart
            // from drawer swipes.
            drawerLayout.setCRecyclerView(messageRecycler);
        }

        void bindRoom(Room room) {
            roomNameView.setText(room.nickname);
            ImageLoader.getInstance().loadImageWithContext(getViewContext(),
                    room.photo, roomIcon, ImageOptions.avatarOptions());

            followButton.setVisibility(VISIBLE);

            // Selecting the text view lets it scroll as a marquee when its layout asks for one. An
            // empty notice hides the view completely.
            roomNoticeView.setSelected(true);
            roomNoticeView.setVisibility(TextUtils.isEmpty(room.notice) ? GONE : VISIBLE);
            roomNoticeView.setText(room.notice);

            systemNoticeView.setSelected(true);
            systemNoticeView.setText(room.system_notice);
            systemNoticeView.setVisibility(TextUtils.isEmpty(room.system_notice) ? GONE : VISIBLE);
        }

        void bindFollow(Room room) {
            // Only the string "1" shows the followed icon; any other value, including null, shows
            // not followed.
            this.followButton.setImageResource(TextUtils.equals(room.is_follow, "1") ?
                    R.drawable.attention
                    : R.drawable.not_attention);
            this.followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAnchor();
                }
            });
        }

        @SuppressLint("StringFormatInvalid")
        void setGoldRank(int integer) {
            try {
                weekRankView.setText(String.format(
                        getViewContext().getString(R.string.week_rank_gold_s),
                        String.valueOf(integer)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void followAnchor() {
        // Sends the follow request for the room owner and updates the icon from the server's
        // follow value. A success toast is shown whatever that value is.
        ApiClient.getInstance().getApiService().followUser(room.ltid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>() {
                    @Override
                    public void onSuccess(ResultData resultData) {
                        ToastUtils.showToast(LivePullView.this.getContext(), R.string.api_success);
                        holder.followButton.setImageResource(TextUtils.equals(resultData.follow, "1") ?
                                R.drawable.attention : R.drawable.not_attention);

                        // A type 17 message is broadcast only when the result is followed;
                        // unfollowing is silent.
                        if (TextUtils.equals(resultData.follow, "1")) {
                            // 发送到房间
                            RoomMessage message = new RoomMessage();
                            message.type = 17;
                            message.anchor = joinedRoom.anchor;
                            LiveRoomManager.sendRoomMessageTo(room.room_no, message);
                        }
                    }
                });
    }

    private void updateActivities(LiveIncome item) {
        // Builds the activity strip. When lottery_egg is 0, the lottery entry with id 1 comes
        // first. For example, lottery_egg 0 with two in_page items gives three entries, and
        // lottery_egg 1 gives just the two.
        List<ActivityData> activities = new ArrayList<>();
        // 是否有参与金蛋活动
        if (item.lottery_egg == 0) {
            activities.add(new ActivityData(1, R.drawable.live_lottery));
        }
        activities.addAll(item.in_page);
        holder.activityView.setActivities(activities);
    }

    public boolean isListAtBottom() {
        int scrollEvent = holder.messageRecycler.getScrollState();
        // Counts as at bottom only when the list cannot scroll further down and is idle. During a
        // fling it returns false, so new lines show the badge instead of jumping.
        if (!holder.messageRecycler.canScrollVertically(1) &&
                scrollEvent == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        }
        return false;
    }

    /**
     * Public entry point, also reached through the live_reset_join_room event and type 21. It is
     * ignored while joined is true; otherwise it requests the join and refreshes the unread badge.
     */
    public void joinRoom() {
        Logger2.log("join room view joinRoom:" + joined);
        if (joined) return;
        getJoinRoomInfo();
        refreshUnreadCount();
    }

    /**
     * Does nothing for the current user's own entry. The loading dialog is handed to the observer,
     * and the dialog is always built as a manager card.
     */
    public void showUserCard(Context context, Anchor anchor) {
        // 展示卡片
        if (UserStore.getInstance().isCurrentUser(anchor.ltid)) {
            return;
        }
        MessageDialog dialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().getLiveProfile(anchor.ltid, room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Anchor>(context, dialog) {
                    @Override
                    public void onSuccess(Anchor oAnchor) {
                        // 局部覆盖公共的
                        oAnchor.is_anchor = TextUtils.equals(oAnchor.ltid, room.ltid) ? 1 : 0;
                        new AnchorDialog.Builder(context)
                                .setAnchor(oAnchor)
                                .setMyAnchor(joinedRoom.anchor)
                                .setManager(true)
                                .setRoomId(room.room_no)
                                .build()
                                .show();
                    }
                });
    }

    /**
     * Asks the server to join room_no. Only state 0 with the seat paid, or paid afterwards,
     * reaches joinChannel; all other outcomes just pick an overlay.
     */
    private void getJoinRoomInfo() {
        if (room == null) return;
        ApiClient.getInstance().getApiService().joinLive(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(getContext()) {
                    @Override
                    public void onError(int code, String message, Room room) {
                        switch (code) {
                            // Code 11 shows the kicked overlay and then the default error
                            // handling. Code 12 shows the server's text on the overlay instead of
                            // the default handling.
                            case 11:
                                holder.onlineStateView.showKicked();
                                super.onError(code, message, room);
                                break;
                            case 12:
                                holder.onlineStateView.showMessage(message);
                                break;
                            default:
                                super.onError(code, message, room);
                                break;
                        }
                    }

                    @Override
                    public void onSuccess(Room joinRoom) {
                        switch (joinRoom.state) {
                            case 0:
                                // A paid seat records the join and enters the channel only if the
                                // anchor is online; otherwise it shows the offline overlay without
                                // joining.
                                if (joinRoom.is_buy == 1) {
                                    joinRoom.anchor = Anchor.createAnchor(joinRoom);
                                    // 加入频道
                                    joinedRoom = joinRoom;
                                    if (joinRoom.is_anchor_online == 1) {
                                        joinChannel(joinRoom);
                                    } else {
                                        holder.onlineStateView.showAnchorOffline();
                                    }
                                } else {
                                    // An unpaid seat shows the purchase prompt. Once the payment
                                    // succeeds, the room passed back by the listener follows the
                                    // same path as a paid seat.
                                    holder.onlineStateView.showRoomState(joinRoom);
                                    holder.onlineStateView.setOnPaySuccessListener(new LiveOnlineStateView.OnPaySuccessListener() {
                                        @Override
                                        public void onPaySuccess(Room room) {
                                            room.anchor = Anchor.createAnchor(room);
                                            joinedRoom = room;
                                            if (room.is_anchor_online == 1) {
                                                joinChannel(room);
                                            } else {
                                                holder.onlineStateView.showAnchorOffline();
                                            }
                                        }
                                    });
                                }
                                break;
                            case 1:
                                // State 1 is closed and state 2 is banned; any other state leaves
                                // the overlay unchanged.
                                holder.onlineStateView.showClosed();
                                break;
                            case 2:
                                holder.onlineStateView.showBanned();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onLookUser(Anchor anchor) {
        showUserCard(getContext(), anchor);
    }

    public CDrawerLayout getCDrawerLayout() {
        return holder.drawerLayout;
    }

    public CRecyclerView getCRecyclerView() {
        return holder.messageRecycler;
    }

    public void scrollToBottom() {
        // Jumps to the last line. Every caller runs it after at least one add, so the count is at
        // least 1.
        holder.messageRecycler.scrollToPosition(messageAdapter.getCount() - 1);
    }

    public void updateOnlineList(List<Anchor> anchors) {
        // Replaces the whole top list instead of merging with the old entries.
        onlineAdapter.clear();
        onlineAdapter.addAll(anchors);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger2.log("view onAttachedToWindow");
        if (room != null) {
            Logger2.log("live window onAttachedToWindow:" + room.nickname);
        } else {
            Logger2.log("live window onAttachedToWindow: null");
        }
        // The check avoids registering twice when the view is attached again, which EventBus would
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        holder.startShareAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.log("view onDetachedFromWindow");
        // Stops event delivery and the share timer first, so no handler runs against a view that
        // is being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        holder.shareTimer.stop();

        // The teardown runs only if setData was called. It leaves the chat room, reports the
        // leave, resets the list, sound, overlay, gifts and countdown, then leaves and destroys
        // the channel.
        if (room != null) {
            Logger2.log("live window onDetachedFromWindow:" + room.nickname);
            quitChatRoom();
            reportLeave();
            messageAdapter.clear();
            holder.soundToggle.setChecked(true);

            holder.onlineStateView.showLoading();
            // Clearing joined lets joinRoom run a fresh join when the view is attached again.
            joined = false;
            holder.giftShowView.clearAll();
            holder.countdownView.stopCountdown();
            if (rtcChannel != null) {
                rtcChannel.leaveChannel();
                rtcChannel.destroy();
                joined = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.name) {
            case "live_send_message":
            case "live_add_manage":
            case "live_cancel_manage":
                // 发送消息
                if (!TextUtils.isEmpty(message.data)) {
                    appendMessage(GsonProvider.getGson().fromJson(message.data, RoomMessage.class));
                }
                break;
            case "live_reset_join_room":
                joinRoom();
                break;
            case "live_chat_message":
                if (!TextUtils.isEmpty(message.data)) {
                    // 消息
                    LiveMessage liveMessage = GsonProvider.getGson().fromJson(message.data, LiveMessage.class);
                    // Chat messages for other rooms are dropped, as is every message before
                    // setData.
                    if (room != null && TextUtils.equals(liveMessage.getRoom_no(), room.room_no)) {
                        dispatchRoomMessage(liveMessage.getMessage());
                    }
                }
                break;
            case "live_chat_un_message_num":
                // Integer.parseInt throws if the payload is not a plain integer.
                int unreadCount = Integer.parseInt(message.data);
                setUnreadBadge(unreadCount);
                break;
            case "live_chat_refresh_un_message_num":
                refreshUnreadCount();
                break;
            case "live_buy_ticket":
                Logger2.log("im send ticket");
                // 发送购买次数
                RoomMessage buyRoomMessage = new RoomMessage();
                // The ticket notice is sent directly to the room owner's ltid, with an anchor
                // built for the current user.
                buyRoomMessage.type = 20;
                buyRoomMessage.anchor = Anchor.createUserAnchor();
                LiveRoomManager.sendRoomMessageToTarget(room.ltid, room.room_no, buyRoomMessage);
                break;
            case "live_send_gift":
                // Opening the gift panel reuses the gift button's click path, including its
                // success handling.
                holder.giftButton.performClick();
                break;
            case "live_kick_user":
                RoomMessage kickMessage = GsonProvider.getGson().
                        fromJson(message.data, RoomMessage.class);
                if (kickMessage != null) {
                    appendMessage(kickMessage);
                }
                break;
            case "live_open_send_at_message_view":
                // Same event as the send button, but it also carries the event data as the
                // @-mention target and an empty third argument.
                SendMessage sendMessage = new SendMessage(room.room_no, joinedRoom.anchor, "", message.data);
                EventBus.getDefault().post(new EventMessage("live_open_send_message_view",
                        GsonProvider.getGson().toJson(sendMessage)));
                break;
        }
    }

    /**
     * Must run before joinRoom, because room is the input to every network call. It fills the
     * header and state overlay and shows loading until the join resolves.
     */
    public void setData(Room room) {
        this.room = room;
        Logger2.log("view setData");
        holder.bindRoom(room);

        holder.onlineStateView.setData(room);
        holder.onlineStateView.showLoading();
    }

    public void appendMessage(RoomMessage message) {
        if (messageAdapter != null) {
            // The position is checked before the add. Otherwise the new item would make the list
            // look not at bottom. At bottom, the list follows the new line; scrolled up, the badge
            // appears and tapping it jumps to the end.
            boolean atBottom = isListAtBottom();
            messageAdapter.add(message);
            if (atBottom) {
                scrollToBottom();
            } else {
                holder.newMessageView.setVisibility(VISIBLE);
                holder.newMessageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToBottom();
                    }
                });
            }
        }
    }

    @Override
    public void onTaskReady(Anchor object) {
        App.getHelper().post(new Runnable() {
            @Override
            public void run() {
                SvgaLoader.loadFromUrl(holder.joinAnimView, object.vip_anim);
            }
        });
        App.getHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                vipAnimQueue.clear();
            }
        }, 3000);
    }
}
