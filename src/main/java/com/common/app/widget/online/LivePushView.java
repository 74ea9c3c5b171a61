/*
 * Builds the overlay for an online live room and keeps it in step with an Agora RTC channel
 * (through RtcManager) and a RongIM chat room. It updates the message list, rank strip, viewer
 * count, week rank, activity entries, network banner and online-state view. startLive is the
 * anchor path: it stores the room, registers rtcListener, joins the channel and sets up the camera
 * preview; joining the channel then joins chat, loads the rank and binds the follow button.
 * setData only binds a viewer's room and shows the loading state. Chat traffic arrives as EventBus
 * "live_chat_message" events, which are filtered by room number and dispatched by message type.
 * The volatile detached flag is set when the view leaves the window; it stops pending async
 * callbacks and the chat-join retry loop from touching the view after detach.
 */
package com.common.app.widget.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.agora.RtcEventListener;
import com.common.app.agora.RtcManager;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.camera.BeautyCamera;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.MessageDialog;
import com.common.app.common.widget.XDrawerLayout;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.ToastUtils;
import com.common.app.event.EventMessage;
import com.common.app.gift.GiftSendPopup;
import com.common.app.im.LiveChatActivity;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ActivityData;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.svga.SvgaLoader;
import com.common.app.ui.App;
import com.common.app.ui.live.broadcast.LiveOnlineUserActivity;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.common.app.ui.live.broadcast.RankAnchorActivity;
import com.common.app.ui.live.broadcast.RankLiveActivity;
import com.common.app.live.state.RoomMessageAdapter;
import com.common.app.ui.live.widget.CRecyclerView;
import com.common.app.ui.message.TaskQueue;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.widget.AnchorQueueManager;
import com.common.app.widget.anchor.AnchorDialog;
import com.common.app.widget.gift.GiftShowView;
import com.common.app.widget.live.TickTimer;
import com.mobi.ensugar.R;
import com.opensource.svgaplayer.SVGAImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * Implements OnLookUserListener so that taps on a user in either adapter open a profile card
 * through showAnchorCard. It implements TaskListener<Anchor> so that animQueue can hand back VIP
 * entries whose join animation should play.
 */
public class LivePushView extends FrameLayout implements OnLookUserListener, TaskQueue.TaskListener<Anchor> {

    private RoomMessageAdapter messageAdapter;
    private RankAdapter anchorAdapter;
    private Room room;
    private boolean isAnchor;
    private BeautyCamera beautyCamera;
    private LiveChangeListener liveChangeListener;
    /**
     * Stays -1 until the RTC engine reports the local link quality, and is sent as-is to
     * getRoomEarning on every income refresh.
     */
    private int txQuality = -1;
    private int rxQuality = -1;
    /**
     * Set only when the remote side goes offline for a reason other than 1; once true, it stops
     * the periodic income and rank refresh in onRtcStats.
     */
    private boolean isRemoteOffline;
    /**
     * Queues VIP joiners from type-2 room messages; onTaskReady plays their animation and later
     * clears the queue.
     */
    private AnchorQueueManager animQueue;
    /**
     * Volatile because it is written on the UI thread during detach and read inside RongIM
     * callbacks that may run on another thread.
     */
    private volatile boolean detached;

    private LiveViewHolder holder;

    public LivePushView(Context context) {
        this(context, null);
    }

    public LivePushView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and holder exists before any setter
     * or lifecycle callback can run.
     */
    public LivePushView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The RTC engine calls these methods off the UI thread, so every view change below is posted
     * through App.getHelper().runOnUiThread.
     */
    private RtcEventListener rtcListener = new RtcEventListener() {
        @Override
        public void onRequestToken() {
            // Both the token request and the expiry warning fetch a new token from the server and
            // hand it to the engine through renewRoomToken.
            renewRoomToken();
        }

        @Override
        public void onTokenPrivilegeWillExpire(String s) {
            renewRoomToken();
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            // Quality reports can arrive before a room or its config is set; this guard ignores
            // those reports.
            if (room == null || room.config == null) {
                return;
            }
            // Keeps only the report for uid 0, and only when the room config asks for network
            // upload; the stored pair rides along on the next refreshIncome call.
            if (room.config.isUploadNetwork() && uid == 0) {
                LivePushView.this.txQuality = txQuality;
                LivePushView.this.rxQuality = rxQuality;
            }
        }

        @Override
        public void onUserOffline(int uid, final int reason) {
            base.util.log.Logger2.a("room onUserOffline:" + uid + "-reason->" + reason);
            App.getHelper().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (reason == 1) {
                        LivePushView.this.holder.onlineStateView.showAnchorOffline();
                    } else {
                        isRemoteOffline = true;
                        LivePushView.this.holder.onlineStateView.showClosed();
                    }
                }
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            base.util.log.Logger2.a("room onUserJoined:" + uid);
        }

        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {
            super.onRtcStats(stats);
            base.util.log.Logger2.a("room onRtcStats users:" + stats.users + "|" + isRemoteOffline);
            // For a viewer only: a channel user count of exactly one, while no offline event has
            // been seen, shows the anchor-offline state.
            if (!isAnchor && stats.users == 1 && !isRemoteOffline) {
                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.onlineStateView.showAnchorOffline();
                    }
                });
            }
            if (isRemoteOffline) {
                return;
            }
            // The refresh fires when totalDuration is a multiple of 30 or one past a multiple of
            // 30. For example, 30 and 60 match on the even branch, 31 and 61 match on the odd
            // branch because 30 and 60 divide by 30, and 32 or 62 match neither.
            boolean flag;
            if (stats.totalDuration % 2 == 0) {
                flag = (stats.totalDuration % 30 == 0);
            } else {
                flag = ((stats.totalDuration - 1) % 30 == 0);
            }
            if (flag) {
                refreshIncome();
                loadRankList();
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // State 4 with reason 2 shows the network banner; if it is still visible sixty seconds
            // later, its text changes to the re-open prompt.
            if (state == 4 && reason == 2) {
                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.networkText.setVisibility(View.VISIBLE);
                        holder.networkText.setText(R.string.room_anchor_network_state);
                        App.getHelper().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.networkText.getVisibility() == View.VISIBLE) {
                                    holder.networkText.setText(R.string.room_anchor_re_open);
                                }
                            }
                        }, 60 * 1000L);
                    }
                });
            } else if (state == 3 && reason == 1) {
                // State 3 with reason 1 hides the network banner that the branch above shows.
                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.networkText.setVisibility(View.GONE);
                    }
                });
            } else if (state == 5 && reason == 3) {
                // 被踢出房间
                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getContext(), R.string.live_kick_room_msg);
                        holder.onlineStateView.showKicked();
                    }
                });
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 8;
                roomMessage.anchor = room.anchor;
                LiveRoomManager.sendRoomMessageTo(room.room_no, roomMessage);
            } else if (state == 5 && reason == 9) {
                // State 5 with reason 9 takes the same token-renewal path as the expiry callbacks.
                renewRoomToken();
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            base.util.log.Logger2.a("room onRejoinChannelSuccess:" + uid);
            RoomMessage roomMessage = new RoomMessage();
            roomMessage.type = 21;
            roomMessage.anchor = room.anchor;
            LiveRoomManager.sendRoomMessageTo(room.room_no, roomMessage);
        }
    };

    /**
     * Sets client role 1 before joining, and passes the room token, the room number and the room's
     * ltid parsed as an int as the uid. The join result code is only logged. Chat join, rank load
     * and follow binding happen only when the call does not throw. Any exception, including a
     * non-numeric ltid, finishes the host Activity.
     */
    private void joinLiveChannel(Room room) {
        try {
            RtcManager.setClientRole(1);
            // The channel name comes from this.room rather than the parameter; startLive assigns
            // this.room first, so both refer to the same room on that path.
            int code = RtcManager.engine.joinChannel(room.room_token, this.room.room_no, "live user Data", Integer.parseInt(room.ltid));
            base.util.log.Logger2.a("room join result:" + code);
            joinChatRoom();
            loadRankList();
            holder.bindFollow(room);
        } catch (Exception e) {
            e.printStackTrace();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Joins the RongIM chat room named by the room number. On success it configures the message
     * adapter, shows the system message, announces the join with a type 21 room message, enables
     * local audio and refreshes income.
     */
    private void joinChatRoom() {
        RongIM.getInstance().joinChatRoom(room.room_no, -1, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                base.util.log.Logger2.a("Rong join chat room success");
                // Checked here because the join can complete after the view has detached; in that
                // case the room is left again instead of being wired up.
                if (detached) {
                    quitChatRoom();
                    return;
                }
                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the posted runnable, because detach can happen
                        // between the callback and the moment the UI thread runs it.
                        if (detached) {
                            return;
                        }
                        messageAdapter.setRoomNo(room.room_no);
                        messageAdapter.setAnchor(room.anchor);
                        appendMessage(RoomMessage.getSystemRoomMessage(getContext()));
                        RoomMessage roomMessage = new RoomMessage();
                        roomMessage.type = 21;
                        roomMessage.anchor = room.anchor;
                        LiveRoomManager.sendRoomMessageTo(room.room_no, roomMessage);
                        RtcManager.setLocalAudioEnabled(true);
                    }
                });
                // Called from the RongIM callback thread; refreshIncome observes its result on the
                // main thread, so the view updates still happen there.
                refreshIncome();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                base.util.log.Logger2.a("Rong join chat room onError:" + errorCode.getMessage());
                // Retries one second after each failure, with no limit on attempts, until a join
                // succeeds or the view is detached.
                App.getHelper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!detached) {
                            joinChatRoom();
                        }
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Asks the server for room earnings, passing the latest stored tx and rx quality (-1 before
     * any report). On success it sets the week rank, the viewer count and the activity entries,
     * and shows the banned state when is_banned is 1.
     */
    private void refreshIncome() {
        if (room == null) {
            return;
        }
        ApiClient.getInstance().getApiService().getRoomEarning(room.room_no, txQuality, rxQuality)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveIncome>() {
                    @Override
                    public void onSuccess(LiveIncome income) {
                        holder.showWeekRank(income.weekly);
                        holder.roomNum.setText(String.format(getContext().getString(R.string.live_room_number_s), String.valueOf(income.count)));
                        updateActivities(income);
                        if (income.is_banned == 1) {
                            holder.onlineStateView.showBanned();
                        }
                    }
                });
    }

    /**
     * Leaves the RongIM chat room for the current room number; both outcomes are only logged.
     */
    private void quitChatRoom() {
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

    /**
     * Reports the departure to the server on leaving; the response is ignored.
     */
    private void reportLeave() {
        ApiClient.getInstance().getApiService().goOut(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }
                });
    }

    /**
     * Fetches the room's rank list and hands it to showRankAnchors on the main thread. It is
     * called on channel join, on periodic stats refreshes and on gift or type-2 messages.
     */
    private void loadRankList() {
        ApiClient.getInstance().getApiService().getHostIn(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Anchor>>() {
                    @Override
                    public void onSuccess(List<Anchor> result) {
                        showRankAnchors(result);
                    }
                });
    }

    /**
     * Counts unread messages in private conversations only. A null count leaves the badge
     * unchanged, and an error hides it by passing 0.
     */
    private void refreshUnreadCount() {
        RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                if (count != null) {
                    showUnreadBadge(count);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                showUnreadBadge(0);
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    /**
     * Fetches a fresh token for the room and hands it to the engine's renewToken; it is shared by
     * every token-related RTC callback.
     */
    private void renewRoomToken() {
        ApiClient.getInstance().getApiService().refreshLiveToken(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveRoom>() {
                    @Override
                    public void onSuccess(LiveRoom liveRoom) {
                        RtcManager.engine.renewToken(liveRoom.room_token);
                    }
                });
    }

    //显示未读消息数量的角标
    private void showUnreadBadge(int count) {
        // Counts above 99 are capped in the text: 150 shows "99+", 42 shows "42", and 0 or a
        // negative count hides the badge.
        if (count > 0) {
            holder.redBadge.setVisibility(VISIBLE);
            holder.redBadge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            holder.redBadge.setVisibility(GONE);
        }
    }

    /**
     * The server toggles the follow state and returns the new value. The icon follows that value,
     * and only a change to followed ("1") broadcasts a type 17 room message.
     */
    private void toggleFollow() {
        ApiClient.getInstance().getApiService().followUser(room.ltid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>() {
                    @Override
                    public void onSuccess(ResultData result) {
                        ToastUtils.show(getContext(), R.string.api_success);
                        holder.followButton.setImageResource(TextUtils.equals(result.follow, "1") ? R.drawable.attention : R.drawable.not_attention);
                        if (TextUtils.equals(result.follow, "1")) {
                            RoomMessage roomMessage = new RoomMessage();
                            roomMessage.type = 17;
                            roomMessage.anchor = room.anchor;
                            LiveRoomManager.sendRoomMessageTo(room.room_no, roomMessage);
                        }
                    }
                });
    }

    /**
     * The lottery entry is placed first, and only when lottery_egg is 0; the server's in_page list
     * always follows it.
     */
    private void updateActivities(LiveIncome income) {
        List<ActivityData> activities = new ArrayList<>();
        if (income.lottery_egg == 0) {
            activities.add(new ActivityData(1, R.drawable.live_lottery));
        }
        activities.addAll(income.in_page);
        holder.activityView.setActivities(activities);
    }

    /**
     * Parses a raw room message and dispatches it by type; types not listed here are ignored.
     */
    private void handleChatMessage(String message) {
        RoomMessage roomMessage = RoomMessage.getRoomMessage(message);
        switch (roomMessage.type) {
            case 2:
                appendMessage(roomMessage);
                refreshIncome();
                loadRankList();
                // A type 2 message whose anchor has a VIP animation URL is queued; onTaskReady
                // later plays the animation.
                if (!TextUtils.isEmpty(roomMessage.anchor.vip_anim)) {
                    animQueue.enqueue(roomMessage.anchor);
                }
                break;
            case 3:
                // Gift messages list their recipients by nickname, for example two recipients A
                // and B become the message text "A、B".
                List<String> names = new ArrayList<>();
                for (Anchor target: roomMessage.anchors) {
                    names.add(target.nickname);
                }
                roomMessage.message = TextUtils.join("、", names);
                appendMessage(roomMessage);
                holder.giftShowView.addGift(roomMessage);
                loadRankList();
                refreshIncome();
                break;
            case 11:
                refreshIncome();
                break;
            case 4:
            case 17:
            case 20:
            case 24:
                appendMessage(roomMessage);
                break;
            case 16:
                // A type 16 message with a positive price hides and refreshes the online-state
                // view before it is appended.
                if (roomMessage.price > 0) {
                    holder.onlineStateView.hideAndRefresh();
                }
                appendMessage(roomMessage);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Inflated with attachToRoot false and then added explicitly, so the inflated root becomes
        // this FrameLayout's only child.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_push_online, this, false);
        holder = new LiveViewHolder(rootView);
        addView(rootView);

        anchorAdapter = new RankAdapter(getContext());
        anchorAdapter.setOnClickLookUserListener(this);
        holder.rankList.setAdapter(anchorAdapter);
        messageAdapter = new RoomMessageAdapter(getContext());
        messageAdapter.setOnClickLookUserListener(this);
        holder.messageList.setAdapter(messageAdapter);
        // Any scroll of the message list hides the new-message hint that appendMessage shows while
        // the user is reading older messages.
        holder.messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                holder.newMessageText.setVisibility(GONE);
            }
        });
        animQueue = new AnchorQueueManager();
        animQueue.setOnQueueTaskListener(this);
        // The unread badge is filled once at construction; later updates come from the
        // unread-count events.
        refreshUnreadCount();
    }

    public void setBeautyCamera(BeautyCamera beautyCamera) {
        this.beautyCamera = beautyCamera;
    }

    /**
     * Anchor entry point. isAnchor is set before bindRoom because bindRoom reads it to hide the
     * follow button. The listener is registered before the join so that early engine events are
     * handled. setBeautyCamera must have been called first, because setupVideo dereferences
     * beautyCamera.
     */
    public void startLive(Room room) {
        this.room = room;
        // Cleared here so that a view started again after a detach lets its chat join and retries
        // proceed.
        detached = false;
        isAnchor = true;
        holder.bindRoom(room);
        rtcListener.setChannelName(room.room_no);
        RtcManager.registerListener(rtcListener);
        joinLiveChannel(room);
        holder.onlineStateView.setData(room);
        setupVideo();
    }

    /**
     * Viewer entry point: binds the room and shows loading, but registers no RTC listener and
     * joins no channel or chat room here.
     */
    public void setData(Room room) {
        this.room = room;
        isAnchor = false;
        holder.bindRoom(room);
        holder.onlineStateView.setData(room);
        holder.onlineStateView.showLoading();
    }

    public void setOnLiveChangeListener(LiveChangeListener liveChangeListener) {
        this.liveChangeListener = liveChangeListener;
    }

    /**
     * The bottom check is taken before the item is added, so the new message does not change the
     * answer. A reader at the bottom follows the new message; anyone scrolled up gets the hint,
     * and tapping it jumps to the latest message.
     */
    public void appendMessage(RoomMessage message) {
        if (messageAdapter != null) {
            boolean isBottom = isListAtBottom();
            messageAdapter.add(message);
            if (isBottom) {
                scrollToLatest();
            } else {
                holder.newMessageText.setVisibility(VISIBLE);
                holder.newMessageText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToLatest();
                    }
                });
            }
        }
    }

    /**
     * True only when the list cannot scroll further down and is not moving, so a fling in progress
     * counts as not at bottom.
     */
    public boolean isListAtBottom() {
        int state = holder.messageList.getScrollState();
        return !holder.messageList.canScrollVertically(1) && state == RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Skips the current user's own card. Otherwise it loads the user's live profile with a loading
     * dialog that BaseObserver receives, marks the result as the room owner when its ltid equals
     * room.ltid, and opens an AnchorDialog with manager mode set to true.
     */
    public void showAnchorCard(Context context, Anchor anchor) {
        if (UserStore.getInstance().isCurrentUser(anchor.ltid)) {
            //不显示自己的资料
            return;
        }
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().getLiveProfile(anchor.ltid, room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Anchor>(context, loadingDialog) {
                    @Override
                    public void onSuccess(Anchor result) {
                        //show user info dialog
                        result.is_anchor = TextUtils.equals(result.ltid, room.ltid) ? 1 : 0;
                        new AnchorDialog.Builder(context)
                                .setAnchor(result)
                                .setMyAnchor(room.anchor)
                                .setManager(true)
                                .setRoomId(room.room_no)
                                .build().show();
                    }
                });
    }

    @Override
    public void onLookUser(Anchor anchor) {
        showAnchorCard(getContext(), anchor);
    }

    /**
     * Only a list of exactly four is trimmed to its first three. A list of five or two is shown
     * whole, and an empty list just empties the strip.
     */
    public void showRankAnchors(List<Anchor> list) {
        anchorAdapter.clear();
        //show three
        if (list.size() == 4) {
            anchorAdapter.addAll(list.subList(0, 3));
        } else {
            anchorAdapter.addAll(list);
        }
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onTaskReady(final Anchor anchor) {
        App.getHelper().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SvgaLoader.loadFromUrl(holder.joinAnim, anchor.vip_anim);
            }
        });
        App.getHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                animQueue.clear();
            }
        }, 3000L);
    }

    /**
     * The engine's video source is set from the camera before the camera is initialised. The
     * container is emptied first so a repeated call does not stack previews, and the camera opens
     * only when a renderer exists.
     */
    public void setupVideo() {
        RtcManager.engine.setVideoSource(beautyCamera.getVideoSource());
        beautyCamera.init();
        holder.liveContainer.removeAllViews();
        holder.liveContainer.addView(beautyCamera.getPreviewView());
        if (beautyCamera.getCameraRenderer() != null) {
            beautyCamera.getCameraRenderer().openCamera();
        }
    }

    public void scrollToLatest() {
        // Scrolls to the index of the last adapter item, which is count minus one.
        holder.messageList.scrollToPosition(messageAdapter.getCount() - 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        base.util.log.Logger2.a("live onAttachedToWindow");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        holder.startShareAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        base.util.log.Logger2.a("live onDetachedFromWindow");
        detached = true;
        holder.shareTimer.stop();
        RtcManager.unregisterListener(rtcListener);
        EventBus.getDefault().unregister(this);
        quitChatRoom();
        reportLeave();
        messageAdapter.clear();
        holder.onlineStateView.showLoading();
        holder.giftShowView.clearAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        switch (eventMessage.name) {
            case "live_chat_message":
                if (!TextUtils.isEmpty(eventMessage.data)) {
                    LiveMessage liveMessage = GsonProvider.getGson().fromJson(eventMessage.data, LiveMessage.class);
                    if (TextUtils.equals(liveMessage.getRoom_no(), room.room_no)) {
                        handleChatMessage(liveMessage.getMessage());
                    }
                }
                break;
            case "live_send_gift":
                // A gift request from elsewhere reuses the gift button's own click handler, so the
                // same popup opens.
                holder.giftButton.performClick();
                break;
            case "live_open_send_at_message_view":
                // Re-posts the request as a "live_open_send_message_view" event carrying the room
                // number, the room's anchor, an empty string and the incoming data.
                SendMessage sendMessage2 = new SendMessage(
                        room.room_no, room.anchor, "", eventMessage.data);
                EventBus.getDefault().post(new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage2)));
                break;
            case "live_chat_un_message_num":
                // The event data must be a decimal integer string; it feeds the same badge logic
                // as the RongIM count.
                showUnreadBadge(Integer.parseInt(eventMessage.data));
                break;
            case "live_chat_refresh_un_message_num":
                refreshUnreadCount();
                break;
            case "live_kick_user":
                RoomMessage roomMessage = GsonProvider.getGson().fromJson(eventMessage.data, RoomMessage.class);
                if (roomMessage != null) {
                    appendMessage(roomMessage);
                }
                break;
            case "live_buy_ticket":
                base.util.log.Logger2.a("im send ticket");
                // Sends a type 20 room message with the current user as anchor, targeted at the
                // room owner's ltid within this room.
                RoomMessage roomMessage1 = new RoomMessage();
                roomMessage1.type = 20;
                roomMessage1.anchor = Anchor.createUserAnchor();
                LiveRoomManager.sendRoomMessageToTarget(room.ltid, room.room_no, roomMessage1);
                break;
            case "live_add_manage":
            case "live_cancel_manage":
            case "live_send_message":
                if (!TextUtils.isEmpty(eventMessage.data)) {
                    RoomMessage roomMessage2 = GsonProvider.getGson().fromJson(eventMessage.data, RoomMessage.class);
                    appendMessage(roomMessage2);
                }
                break;
        }
    }

    /**
     * Called only by the close button, and only when this view is in anchor mode.
     */
    public interface LiveChangeListener {
        void onClose();
    }

    /**
     * Kept as an inner class so that its click handlers and bind methods read the outer room,
     * isAnchor, beautyCamera and liveChangeListener directly.
     */
    private class LiveViewHolder extends BaseViewHolder {
        private ImageView closeButton;
        private FrameLayout liveContainer;
        private CircleImageView roomIcon;
        private TextView roomName;
        private TextView roomNum;
        private RecyclerView rankList;
        private TextView moreButton;
        private AppCompatCheckedTextView voiceToggle;
        private ImageView giftButton;
        private ImageView switchCameraButton;
        private GiftShowView giftShowView;
        private TextView newMessageText;
        private SVGAImageView joinAnim;
        private CRecyclerView messageList;
        private ImageView sendMessageButton;
        private LiveOnlineStateView onlineStateView;
        private TextView rankingText;
        private TextView noticeText;
        private TextView weekRankText;
        private ImageView followButton;
        private View anchorView;
        private XDrawerLayout drawerLayout;
        private View rightView;
        private ImageView shareButton;
        private View chatEntry;
        private LiveActivityView activityView;
        private TextView networkText;
        private TextView systemNoticeText;
        private TextView redBadge;
        /**
         * Started on attach and stopped on detach through the outer view's lifecycle methods.
         */
        private final TickTimer shareTimer = new TickTimer();

        LiveViewHolder(View itemView) {
            super(itemView);
            this.closeButton = (ImageView) findViewById(R.id.iv_close);
            this.roomIcon = (CircleImageView) findViewById(R.id.iv_room_icon);
            this.roomName = (TextView) findViewById(R.id.tv_room_name);
            this.roomNum = (TextView) findViewById(R.id.tv_room_num);
            this.liveContainer = (FrameLayout) findViewById(R.id.container_live);
            this.rightView = findViewById(R.id.ll_right_view);
            this.drawerLayout = (XDrawerLayout) findViewById(R.id.drawerLayout);

            // The scrim is transparent so the live content stays fully visible, and the right
            // panel starts open.
            drawerLayout.setScrimColor(Color.TRANSPARENT);
            drawerLayout.openDrawer(rightView);

            this.rankList = (RecyclerView) findViewById(R.id.recyclerView_rank);
            // The rank strip scrolls horizontally; the message list below uses the default
            // vertical layout.
            this.rankList.setLayoutManager(new LinearLayoutManager(getContext2(), RecyclerView.HORIZONTAL, false));
            this.moreButton = (TextView) findViewById(R.id.tv_more);
            this.moreButton.setVisibility(View.VISIBLE);

            this.voiceToggle = (AppCompatCheckedTextView) findViewById(R.id.iv_voice);
            this.giftButton = (ImageView) findViewById(R.id.iv_gift);
            this.sendMessageButton = (ImageView) findViewById(R.id.iv_send_message);
            this.switchCameraButton = (ImageView) findViewById(R.id.iv_switch_camera);
            this.giftShowView = (GiftShowView) findViewById(R.id.gift_show_view);
            this.joinAnim = (SVGAImageView) findViewById(R.id.anim_imageView_join);
            this.newMessageText = (TextView) findViewById(R.id.tv_new_message);
            this.messageList = (CRecyclerView) findViewById(R.id.recyclerView_message);
            this.messageList.setLayoutManager(new LinearLayoutManager(getContext2()));
            // Adds a transparent 4-unit gap between messages rather than a visible line.
            this.messageList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext2(), R.color.transparent), 4));
            this.onlineStateView = (LiveOnlineStateView) findViewById(R.id.live_online_state_view);
            this.rankingText = (TextView) findViewById(R.id.tv_room_ranking);
            this.noticeText = (TextView) findViewById(R.id.tv_room_notice);
            this.weekRankText = (TextView) findViewById(R.id.tv_week_rank);
            this.followButton = (ImageView) findViewById(R.id.iv_follow);
            this.anchorView = findViewById(R.id.ll_anchor_view);
            this.networkText = (TextView) findViewById(R.id.tv_room_network);
            this.systemNoticeText = (TextView) findViewById(R.id.tv_system_notice);
            this.redBadge = (TextView) findViewById(R.id.tv_red);
            this.chatEntry = findViewById(R.id.fl_live_chat);
            this.shareButton = (ImageView) findViewById(R.id.iv_share);
            this.activityView = (LiveActivityView) findViewById(R.id.live_activity_view);
            bindClicks();
            setupDrawer();
        }

        /**
         * Reads the outer isAnchor, so the caller must set it before calling this method. Each
         * notice bar is hidden when its text is empty, and is selected so that a marquee TextView
         * can scroll.
         */
        void bindRoom(Room room) {
            roomName.setText(room.nickname);
            ImageLoader.getInstance().loadImageWithContext(getContext2(), room.photo, roomIcon, ImageOptions.avatarOptions());
            this.followButton.setVisibility(isAnchor ? GONE : VISIBLE);

            this.noticeText.setSelected(true);
            this.noticeText.setVisibility(TextUtils.isEmpty(room.notice) ? GONE : VISIBLE);
            this.noticeText.setText(room.notice);
            this.systemNoticeText.setSelected(true);
            this.systemNoticeText.setText(room.system_notice);
            this.systemNoticeText.setVisibility(TextUtils.isEmpty(room.system_notice) ? GONE : VISIBLE);
        }

        /**
         * The icon shows followed only when is_follow equals "1". Each tap goes to toggleFollow,
         * which updates the icon from the server's reply.
         */
        void bindFollow(Room room) {
            followButton.setImageResource(TextUtils.equals(room.is_follow, "1") ? R.drawable.attention : R.drawable.not_attention);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });
        }

        /**
         * Formatting errors are caught and printed, so a failure leaves the previous text in
         * place.
         */
        void showWeekRank(int weekRank) {
            try {
                weekRankText.setText(String.format(getContext2().getString(R.string.week_rank_gold_s), String.valueOf(weekRank)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void bindClicks() {
            // The anchor hands closing to the listener, which does nothing if none is set. A
            // viewer finishes the host Activity directly.
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAnchor) {
                        if (liveChangeListener != null) {
                            liveChangeListener.onClose();
                        }
                    } else if (getContext2() instanceof Activity) {
                        ((Activity) getContext2()).finish();
                    }
                }
            });
            giftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GiftSendPopup giftSendDialog = new GiftSendPopup(getContext2());
                    giftSendDialog.show2(room.ltid, room.room_no);
                    giftSendDialog.showAt(v);
                }
            });
            anchorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The anchor card is built from the room itself, so it is skipped until a room
                    // has been bound.
                    if (room == null) {
                        return;
                    }
                    getOuter().showAnchorCard(getContext2(), Anchor.createAnchor(room));
                }
            });
            voiceToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Audio is set from the state before the flip. A tap while unchecked enables
                    // local audio and checks the toggle; a tap while checked disables audio and
                    // unchecks it.
                    RtcManager.setLocalAudioEnabled(!voiceToggle.isChecked());
                    voiceToggle.setChecked(!voiceToggle.isChecked());
                }
            });
            switchCameraButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching needs both the camera and its renderer; without them a tap does
                    // nothing.
                    if (beautyCamera != null && beautyCamera.getCameraRenderer() != null) {
                        beautyCamera.getCameraRenderer().switchCamera();
                    }
                }
            });
            sendMessageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the send view through EventBus rather than directly, using the same
                    // event name as the at-message path in onEvent.
                    SendMessage sendMessage2 = new SendMessage(
                            room.room_no, room.anchor);
                    EventBus.getDefault().post(new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage2)));
                }
            });
            rankingText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) {
                        return;
                    }
                    ActivityNavigator.startActivity(getContext2(), RankAnchorActivity.newIntent(getContext2(), room));
                }
            });
            weekRankText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room == null) {
                        return;
                    }
                    ActivityNavigator.startActivity(getContext2(), RankLiveActivity.newIntent(getContext2(), room));
                }
            });
            chatEntry.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getContext2(), LiveChatActivity.newIntent(getContext2()));
                }
            });
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (room != null) {
                        ActivityNavigator.startActivity(getContext2(), LiveOnlineUserActivity.newIntent(getContext2(), room.room_no));
                    }
                }
            });
        }

        /**
         * 定时抖动分享按钮
         */
        void startShareAnimation() {
            // Every three seconds the timer task posts the share animation to the UI thread,
            // because TimerTask runs on a background thread.
            shareTimer.setIntervalMillis(3000L);
            shareTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    App.getHelper().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Animation anim = AnimationUtils.loadAnimation(getContext2(), R.anim.share_anim);
                            shareButton.startAnimation(anim);
                        }
                    });
                }
            });
        }

        void setupDrawer() {
            // While the drawer slides, it is brought to the front and the layout is requested
            // again, so it draws above the other children.
            drawerLayout.setDrawerListener(new XDrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    drawerLayout.bringChildToFront(drawerView);
                    drawerLayout.requestLayout();
                }
            });
        }

        /**
         * Gives the holder's click handlers an explicit reference to the enclosing view for
         * calling its public methods.
         */
        final LivePushView getOuter() {
            return LivePushView.this;
        }
    }
}
