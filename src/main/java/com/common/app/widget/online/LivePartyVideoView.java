/*
 * Runs the screen of a multi-seat live party room: it shows seat video, mic states, gift totals, a
 * chat list and an apply-for-seat control, and keeps them in step with the real-time audio/video
 * engine, the Rong chat room and the server. Setup is a chain: the constructor inflates the views,
 * asks for camera permissions, and only on grant creates the engine, joins the channel as audience
 * and joins the chat room, whose success then loads room info and seat anchors. Inputs come from
 * three sources: engine callbacks in audioListener, room messages passed to onRoomMessage, and
 * EventBus events handled in onEvent while the view is attached. All of them read and write the
 * static state in LiveRoomManager (room, mySeat, anchorOnSeat, linkActive and the id and anchor
 * lists). Each seat is reached through LiveVideoView.getSeat(anchor.seat).
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.RtcEventListener;
import com.common.app.agora.RtcManager;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.gift.LiveGiftDialog;
import com.common.app.gift.PartySetPopup;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.live.state.RoomMessageAdapter;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ActivityData;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.LiveRoomInfo;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.permission.PermissionUtils;
import com.common.app.svga.SvgaLoader;
import com.common.app.ui.App;
import com.common.app.ui.live.broadcast.LiveOnlineUserActivity;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.common.app.ui.live.widget.CRecyclerView;
import com.common.app.ui.message.TaskQueue;
import com.common.app.widget.AnchorQueueManager;
import com.common.app.widget.live.LiveVideoView;
import com.common.app.widget.live.LiveView;
import com.mobi.ensugar.R;
import com.opensource.svgaplayer.SVGAImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import base.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * Engine, chat, seat-apply and popup callbacks all land on this one view, so it registers itself
 * as the listener for the gift/join queue, the online-user list, the apply popup and the seat
 * grid.
 */
public class LivePartyVideoView extends FrameLayout implements TaskQueue.TaskListener<Anchor>, OnLookUserListener, PartySetPopup.OnPartySetListener, LiveVideoView.SeatApplyListener {

    /**
     * Holds every child view; several public methods return early when it is null.
     */
    private PartyViewHolder viewHolder;

    private RankAdapter userAdapter;
    private RoomMessageAdapter messageAdapter;
    /**
     * Despite its name, it only ever receives anchors whose vip_anim is non-empty, either our own
     * on joining or others announced by room messages, and onTaskReady plays that animation.
     */
    private AnchorQueueManager giftQueue;
    //申请列表弹窗
    private PartySetPopup partySetDialog;

    public LivePartyVideoView(Context context) {
        this(context, null);
    }

    public LivePartyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initView runs exactly once per instance, whichever
     * constructor inflation uses.
     */
    public LivePartyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    /**
     * The order matters: viewHolder must exist before the adapters and listeners are attached to
     * its lists. requestPermissions starts the engine and chat join chain. The queue is created
     * last.
     */
    private void initView() {
        // Inflating with attachToRoot false and then calling addView puts the layout under this
        // FrameLayout, with layout params taken from this parent.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_live_video, this, false);
        addView(view);

        viewHolder = new PartyViewHolder(view);
        userAdapter = new RankAdapter(getContext());
        userAdapter.setOnClickLookUserListener(this);
        viewHolder.rankList.setAdapter(userAdapter);
        messageAdapter = new RoomMessageAdapter(getContext());
        viewHolder.messageList.setAdapter(messageAdapter);
        partySetDialog = new PartySetPopup(getContext());
        partySetDialog.setOnPartySetListener(this);
        viewHolder.videoView.setOnSeatApplyListener(this);

        requestPermissions();

        // Any scroll callback hides the new-message tip, even one caused by scrollToLatest.
        // appendMessage shows it again only when a message arrives while the list is away from the
        // bottom.
        viewHolder.messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                viewHolder.newMessageTip.setVisibility(GONE);
            }
        });
        giftQueue = new AnchorQueueManager();
        giftQueue.setOnQueueTaskListener(this);
    }

    /**
     * On grant, the four steps run in a fixed order. The engine must be created and the listener
     * registered before the bitrate is set and the channel is joined, and the chat join follows.
     * On denial the code only logs, so no engine, channel or chat room is joined and no retry is
     * made.
     */
    private void requestPermissions() {
        PermissionUtils.requestPermissions(getContext(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                Logger2.log("init requestPermission showPermissionGranted:"+permission);
                initAgoraEngine();
                setAudioBitrate();
                joinAgoraChannel();
                joinRongChatRoom();
            }

            @Override
            public void onPermissionDenied(String permission, boolean showRationale) {
                Logger2.log("init requestPermission showPermissionDenied:"+permission+"-showPermissionDenied->"+showRationale);
            }
        }, PermissionUtils.cameraPermissions);
    }

    /**
     * Registered in initAgoraEngine and unregistered in onDetachedFromWindow. Most UI changes in
     * these callbacks go through App.getHelper().post rather than touching views directly, while
     * the LiveRoomManager id lists are changed right inside the callback.
     */
    private RtcEventListener audioListener = new RtcEventListener() {
        //房间内的人声大小变化回调
        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // volume
            for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                Logger2.log("room user voice uid:" + info.uid + "-volume->" + info.volume);
                String uid = String.valueOf(info.uid);
                // In the engine's volume report, uid 0 stands for the local user, so it is swapped
                // for our own uuid so that seat lookups by ltid can find our seat.
                if (info.uid == 0) {
                    uid = UserStore.getInstance().getUuid();
                }
                // Only speakers with a volume of 20 or more on the engine's 0–255 scale get the
                // speaking animation and a mic-open render. Quieter entries are ignored, with no
                // reset.
                if (info.volume >= 20) {
                    final String speaker = uid;
                    App.getHelper().post(new Runnable() {
                        @Override
                        public void run() {
                            // stopRemoteVideo starts the seat's voice animation; it does not touch
                            // the video.
                            stopRemoteVideo(speaker);
                        }
                    });
                    // Integer.parseInt here, and in joinAgoraChannel, assumes uuids are numeric; a
                    // non-numeric id throws out of the callback.
                    showRemoteVideo(Integer.parseInt(uid));
                }
            }
        }

        //已加入房间回调
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            Logger2.log("room onRejoinChannelSuccess:"+uid+"|channel:"+channel);
            // 重连之后告知房间用户mic状态
            if (LiveRoomManager.anchorOnSeat && LiveRoomManager.mySeat != null) {
                RoomMessage message = new RoomMessage();
                message.type = 1;
                message.anchor = LiveRoomManager.mySeat;
                LiveRoomManager.sendRoomMessage(message);
            }
        }

        //视频质量回调(每2秒触发一次)
        @Override
        public void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {
            // totalDuration is in seconds. An even value refreshes when divisible by 30, and an
            // odd value refreshes when one less is divisible by 30. So 30 or 31, 60 or 61 and so
            // on trigger a refresh, and so do 0 and 1 at the start (0 % 30 == 0). Other values
            // such as 32 or 45 do nothing.
            int time = rtcStats.totalDuration;
            if (time % 2 == 0) {
                // 每半分钟获取一次房间人员
                if (time % 30 == 0) {
                    refreshRoomInfo();
                }
            } else {
                // 每半分钟获取一次房间人员
                if ((time - 1) % 30 == 0) {
                    refreshRoomInfo();
                }
            }
        }

        //远端用户加入回调
        @Override
        public void onUserJoined(int uid, int elapsed) {
            Logger2.log("room onUserJoined:"+uid);
            // The new uid is recorded as on the mic before the server refresh, so seat data from
            // refreshRoomInfo can be matched against it.
            LiveRoomManager.addOnMikeId(String.valueOf(uid));
            refreshRoomInfo();
        }

        //远端用户静音状态回调
        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            Logger2.log("live onUserMuteAudio:" + uid + "->" + muted);
            // The muted set is updated at once, while the mic icon is posted. updateMuteState
            // takes true for an open mic, so it gets !muted.
            if (muted) {
                LiveRoomManager.addMutedId(String.valueOf(uid));
            } else {
                LiveRoomManager.mutedIds.remove(String.valueOf(uid));
            }
            App.getHelper().post(new Runnable() {
                @Override
                public void run() {
                    updateMuteState(String.valueOf(uid), !muted);
                }
            });
        }

        //远端用户离开回调
        @Override
        public void onUserOffline(final int uid, final int reason) {
            Logger2.log("room onUserOffline:"+uid+ "-reason->"+reason);
            // The blocked id is dropped for every reason, but the on-mic and muted ids and the
            // seat are kept when the reason is 2. For any other reason, the posted block clears
            // them and resets the seat.
            LiveRoomManager.blockedIds.remove(String.valueOf(uid));
            App.getHelper().post(new Runnable() {
                @Override
                public void run() {
                    if (reason == 2) {
                        return;
                    }
                    // 清理所有uid相关的内容
                    LiveRoomManager.onMikeIds.remove(String.valueOf(uid));
                    LiveRoomManager.mutedIds.remove(String.valueOf(uid));
                    removeSeatUser(uid);
                }
            });
        }

        //连接失败回调
        @Override
        public void onConnectionLost() {
            // A lost connection triggers the same token refresh as an expiring token; the server
            // issues a new token that is handed to the engine.
            renewRoomToken();
        }

        //通话连接状态改变回调
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Only state 5 is handled. With reason 3, a kick toast is shown, a leave message
            // carrying our own anchor is broadcast, and the room is destroyed. With reason 9, the
            // token is renewed. Other states and reasons are ignored.
            if (state == 5) {
                switch (reason) {
                    case 3:
                        App.getHelper().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getContext(), R.string.live_kick_room_msg);
                            }
                        });
                        // The message is built from LiveRoomManager.room and sent before
                        // destroyLive, so it is read while the room data is still in place.
                        RoomMessage message = new RoomMessage();
                        message.type = 8;
                        message.anchor = LiveRoomManager.room.anchor;
                        LiveRoomManager.sendRoomMessage(message);
                        LiveRoomManager.destroyLive("live kicked");
                        break;
                    case 9:
                        renewRoomToken();
                        break;
                }
            }
        }

        //token即将过期回调,收到后renewToken
        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            renewRoomToken();
        }

        //第一帧视频解码后回调
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            Logger2.log("room onFirstRemoteVideoDecoded:"+uid);
            // Marking the uid as blocked makes renderRemoteVideo force isShowVieo to true for this
            // anchor on every later render, not only on this first frame.
            LiveRoomManager.addBlockedId(String.valueOf(uid));
            App.getHelper().post(new Runnable() {
                @Override
                public void run() {
                    renderRemoteVideo(uid, true);
                }
            });
        }
    };

    //加载可用主播
    private void loadSeatAnchors() {
        // This server list fills only the horizontal rank list at the top, through showAnchors. It
        // does not change the seat grid. The request is made on an io thread and the result is
        // delivered on the main thread.
        ApiClient.getInstance().getApiService().getHostIn(LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Anchor>>() {
                    @Override
                    public void onSuccess(List<Anchor> list) {
                        showAnchors(list);
                    }
                });
    }

    /**
     * 成功加入 聊天室 之后需要 查询 服务端数据
     */
    private void refreshRoomInfo() {
        // Runs after the chat join, on each new engine user, and about every 30 seconds from
        // onRtcStats. It replaces the server anchor list, pushes each seat's gift total into its
        // seat view, shows the online total and rebuilds the activity tiles.
        ApiClient.getInstance().getApiService().refreshRoomInfo(LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveRoomInfo>() {
                    @Override
                    public void onSuccess(LiveRoomInfo liveRoom) {
                        LiveRoomManager.setServiceAnchors(liveRoom.onseat);
                        updateSeatAnchors(liveRoom.onseat);
                        // The same TextView first shows the room number, set in initListeners, and
                        // is overwritten here with the total online count once a refresh succeeds.
                        viewHolder.roomNum.setText(String.format(getContext().getString(R.string.live_room_number_s), String.valueOf(liveRoom.total)));
                        updateActivities(liveRoom);
                    }
                });
    }

    /**
     * Each anchor goes through updateGiftTotal, which skips ids that LiveRoomManager cannot
     * resolve to a seated anchor.
     */
    private void updateSeatAnchors(List<Anchor> anchors) {
        for (Anchor anchor : anchors) {
            updateGiftTotal(anchor.ltid, anchor.gift_total);
        }
    }

    /**
     * The lottery tile is added first and only when lottery_egg is 0, and the server's in_page
     * entries follow in their own order. Example: lottery_egg 0 with two in_page items gives three
     * tiles, lottery first; lottery_egg 1 gives just the two.
     */
    private void updateActivities(LiveRoomInfo liveRoom) {
        List<ActivityData> activities = new ArrayList<>();
        if (liveRoom.lottery_egg == 0) {
            activities.add(new ActivityData(1, R.drawable.live_lottery));
        }
        activities.addAll(liveRoom.in_page);
        viewHolder.activityView.setActivities(activities);
    }

    private void renewRoomToken() {
        ApiClient.getInstance().getApiService().refreshLiveToken(LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveRoom>() {
                    @Override
                    public void onSuccess(LiveRoom room) {
                        // The chained assignment stores the new token on the shared room first, so
                        // a later rejoin reads the fresh token, and then passes the same value to
                        // the engine.
                        String token = LiveRoomManager.room.room_token = room.room_token;
                        RtcManager.engine.renewToken(token);
                    }
                });
    }

    private void joinRongChatRoom() {
        RongIM.getInstance().joinChatRoom(LiveRoomManager.room.room_no, -1,
                new RongIMClient.OperationCallback() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger2.log("Rong join chat room onError:" + errorCode.getMessage());
                        // A failed join retries every 1000 ms for as long as the view is still
                        // attached. Once it is detached, the pending retry does nothing and the
                        // loop stops.
                        App.getHelper().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAttachedToWindow()) {
                                    joinRongChatRoom();
                                }
                            }
                        },1000);
                    }

                    @Override
                    public void onSuccess() {
                        Logger2.log("Rong join chat room success");
                        App.getHelper().post(new Runnable() {
                            @Override
                            public void run() {
                                // The system notice is appended before any entry message, so it is
                                // the first line in the chat list.
                                appendMessage(RoomMessage.getSystemRoomMessage(getContext()));
                            }
                        });

                        // Only when LiveRoomManager.enabled is set and linkActive is not does this
                        // client announce its own entry. The message is sent to the room, shown
                        // locally because our own broadcast is not echoed here, and queued for the
                        // join animation if our anchor has one.
                        if (LiveRoomManager.enabled && !LiveRoomManager.linkActive) {
                            // 消息提示其他人
                            RoomMessage message = new RoomMessage();
                            message.type = 2;
                            message.anchor = LiveRoomManager.room.anchor;
                            LiveRoomManager.sendRoomMessage(message);
                            App.getHelper().post(new Runnable() {
                                @Override
                                public void run() {
                                    appendMessage(message);
                                }
                            });
                            if (!TextUtils.isEmpty(message.anchor.vip_anim)) {
                                giftQueue.enqueue(message.anchor);
                            }
                        }

                        // Both loads run after the chat join regardless of the branch above,
                        // because server state is only queried once the chat room is joined.
                        refreshRoomInfo();

                        loadSeatAnchors();
                    }
                });
    }


    /**
     * Builds a fresh dialog on each call. The reward callback broadcasts a gift message for the
     * chosen anchors, posts live_show_gift for the effect, updates each receiver's seat total,
     * appends a chat line and reloads the rank list. Case 3 of onRoomMessage does the same for
     * gifts sent by others.
     */
    private void showGiftDialog(List<Anchor> anchors) {
        LiveGiftDialog giftDialog = new LiveGiftDialog(getContext());
        giftDialog.setAnchors(anchors);
        giftDialog.setOnRewardSuccessListener(new LiveGiftDialog.LiveRewardCallback() {
            @Override
            public void onReward(List<Anchor> anchors, Gift gift) {
                // 发送消息，刷新属性，显示礼物特效，显示打赏人名，调用刷新主播的接口
                RoomMessage message = new RoomMessage();
                message.type = 3;
                message.gift = gift;
                message.anchor = LiveRoomManager.room.anchor;
                message.anchors = anchors;
                LiveRoomManager.sendRoomMessage(message);
                //  显示礼物
                EventMessage showGiftMessage = new EventMessage("live_show_gift", GsonProvider.getGson().toJson(message));
                EventBus.getDefault().post(showGiftMessage);
                // 显示用户财富值多少等
                List<String> usernames = new ArrayList<>();
                for (Anchor anchor : message.anchors) {
                    usernames.add(anchor.nickname);
                    updateGiftTotal(anchor.ltid, anchor.gift_total);
                }
                // The receivers' nicknames become the message text joined with "、". For example,
                // ["A","B"] gives "A、B", and the chat line is appended with that text.
                message.message = TextUtils.join("、", usernames);
                appendMessage(message);
                loadSeatAnchors();
            }
        });
        giftDialog.showAt(viewHolder.giftButton);
    }

    /**
     * The list is cleared and refilled on each call. When link mode is active and exactly four
     * anchors arrive, only the first three are shown, so with 4 anchors it shows 3, while 3 or 5
     * show all of them.
     */
    public void showAnchors(List<Anchor> anchors) {
        userAdapter.clear();
        // 开启连麦不显示第四位
        if (LiveRoomManager.linkActive && anchors.size() == 4) {
            userAdapter.addAll(anchors.subList(0, 3));
        } else {
            userAdapter.addAll(anchors);
        }
    }

    public void adjustTopPadding() {
        // Padding equal to the status bar height is added only when hosted in an Activity that
        // StatusBarHelper says needs it; otherwise the layout is left unchanged.
        if (getContext() instanceof Activity && StatusBarHelper.needsTopPadding((Activity) getContext())) {
            viewHolder.viewLayout.setPadding(0, StatusBarHelper.getStatusBarHeight(getContext()), 0, 0);
        }
    }

    public void scrollToLatest() {
        // Jumps, without animation, to the last adapter item, which is the newest message because
        // appendMessage always adds at the end.
        viewHolder.messageList.scrollToPosition(messageAdapter.getCount() - 1);
    }

    /**
     * 房主自己上麦了，刷新麦位
     */
    public void showOwnSeat() {
        // The owner always takes seat 1, the same seat whose anchor the room-info tap shows. The
        // follow button is hidden and the online-users button is shown.
        LiveRoomManager.requestMike(getContext(), 1, viewHolder.videoView.getSeat(1));
        viewHolder.followButton.setVisibility(GONE);
        viewHolder.moreButton.setVisibility(View.VISIBLE);
    }

    //设置本地单视频
    private void initAgoraEngine() {
        Logger2.log("init video initializeAgoraEngine");
        RtcManager.initEngine();
        // The channel name is set on the listener before it is registered, so the first callbacks
        // already carry the room number.
        audioListener.setChannelName(LiveRoomManager.room.room_no);
        RtcManager.registerListener(audioListener);
    }

    //设置视频采样率
    private void setAudioBitrate() {
        // Uses the bitrate the server gave for this room; it runs after initEngine and before
        // joinAgoraChannel.
        RtcManager.initLiveMode(LiveRoomManager.room.bitrate);
    }

    //以观众身份加入频道
    private void joinAgoraChannel() {
        // The role is set before joinChannel, so every client joins as audience and takes the
        // broadcaster role only through LiveRoomManager when it takes a seat. Only the join's
        // return code is logged.
        RtcManager.engine.setClientRole(2);
        RtcEngine engine = RtcManager.engine;
        Room room = LiveRoomManager.room;
        Logger2.log("room join result code:" + engine.joinChannel(room.room_token, room.room_no, "live Data",
                Integer.parseInt(UserStore.getInstance().getUuid())));
    }

    /**
     * 渲染远程麦位用户视频
     */
    public void renderRemoteVideo(int uid, boolean isShowVideo) {
        if (viewHolder == null) {
            return;
        }
        Anchor anchor = LiveRoomManager.getAnchorByUid(String.valueOf(uid));
        if (anchor == null) {
            return;
        }
        if (!anchor.isShowVieo) {
            // 防止刷新数据的时候 丢失状态
            anchor.isShowVieo = isShowVideo;
        }
        if (LiveRoomManager.blockedIds.contains(anchor.ltid)) {
            anchor.isShowVieo = true;
        }
        viewHolder.videoView.getSeat(anchor.seat).setupRemoteVideo(anchor);
    }

    /**
     * 更新礼物信息
     */
    public void updateGiftTotal(final String ltid, final int gift_total) {
        Anchor anchor = LiveRoomManager.getAnchorByUid(ltid);
        if (anchor == null) {
            return;
        }

        if (viewHolder == null) {
            return;
        }

        if (UserStore.getInstance().isCurrentUser(ltid) && LiveRoomManager.mySeat != null) {
            LiveRoomManager.mySeat.gift_total = gift_total;
        }
        anchor.gift_total = gift_total;
        // The count is written to the seat's rose label as a string, for example 120 becomes
        // "120".
        viewHolder.videoView.getSeat(anchor.seat).setRoseCount(String.valueOf(gift_total));
    }

    /**
     * The seat view is cleared and the anchor is dropped from both anchor lists. Removal by a
     * fresh Anchor(uid) only finds entries if Anchor equality compares that id. If the uid is
     * ours, anchorOnSeat is cleared so that refreshApplyState shows the apply control again.
     */
    public void removeSeatUser(final int uid) {
        if (viewHolder == null) {
            return;
        }
        Anchor anchor = LiveRoomManager.getAnchorByUid(String.valueOf(uid));
        if (anchor == null) {
            return;
        }
        if (UserStore.getInstance().isCurrentUser(anchor.ltid)) {
            LiveRoomManager.anchorOnSeat = false;
        }
        viewHolder.videoView.getSeat(anchor.seat).resetSeat();
        LiveRoomManager.onMikeAnchors.remove(new Anchor(String.valueOf(uid)));
        LiveRoomManager.serviceAnchors.remove(new Anchor(String.valueOf(uid)));
    }

    /**
     * 显示远程视频
     */
    private void showRemoteVideo(int uid) {
        // Both steps are posted together, so the seat shows video and an open-mic icon in the same
        // main-thread pass. The call happens for every speaker at or above the volume threshold.
        App.getHelper().post(new Runnable() {
            @Override
            public void run() {
                renderRemoteVideo(uid, true);
                updateMuteState(String.valueOf(uid), true);
            }
        });
    }

    /**
     * 停止远程视频
     */
    public void stopRemoteVideo(String uid) {
        // Has no viewHolder null check, unlike the render and gift methods, so it relies on
        // initView having run.
        Anchor anchor = LiveRoomManager.getAnchorByUid(uid);
        if (anchor == null) {
            return;
        }
        //设置动画
        viewHolder.videoView.getSeat(anchor.seat).startVoiceAnimation();
    }

    //设置静音状态
    public void updateMuteState(String uid, boolean mute) {
        Anchor anchor = LiveRoomManager.getAnchorByUid(uid);
        if (anchor == null) {
            return;
        }
        Logger2.log("get anchor uid:" + anchor.ltid+"-->"+anchor.seat);
        viewHolder.videoView.getSeat(anchor.seat).setMicIcon(mute);
    }
    @Override
    public void onLookUser(Anchor anchor) {
        //显示信息列表
        LiveRoomManager.showAnchorInfoDialog(getContext(), anchor);
    }
    //申请上麦
    @Override
    public void onSeatApply(final int seat) {
        // Asks for camera permissions again before every seat application. On grant, it sends an
        // apply message with the chosen seat unless LiveRoomManager.hasSingleAudience() is already
        // true. The seat is written onto the shared LiveRoomManager.room.anchor, which is also
        // added to audienceAnchors. The apply label is refreshed on every grant.
        PermissionUtils.requestPermissions(getContext(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionGranted(String permission) {
                Logger2.log("init requestPermission showPermissionGranted:"+permission);
                // 申请上麦
                if (!LiveRoomManager.hasSingleAudience()) {
                    RoomMessage message = new RoomMessage();
                    message.type = 29;
                    Anchor anchor = LiveRoomManager.room.anchor;
                    anchor.seat = seat;
                    message.anchor = anchor;
                    LiveRoomManager.audienceAnchors.add(LiveRoomManager.room.anchor);
                    LiveRoomManager.sendRoomMessage(message);
                }
                viewHolder.refreshApplyState();
            }

            @Override
            public void onPermissionDenied(String permission, boolean showRational) {
                Logger2.log("init requestPermission showPermissionDenied:"+permission+"-showPermissionDenied->"+showRational);
            }
        }, PermissionUtils.cameraPermissions);
    }

    private void closeRoom() {
        // The loading dialog is handed to BaseObserver with the context. On success, a message is
        // sent to the room number, the live session is torn down and the hosting Activity is
        // finished. Nothing happens here on failure.
        MessageDialog messageDialog = DialogFactory.showLoadingDialog(getContext());
        ApiClient.getInstance().getApiService().closeRoom("", LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(getContext(), messageDialog) {
                    @Override
                    public void onSuccess(Object success) {
                        RoomMessage message = new RoomMessage();
                        message.type = 25;
                        LiveRoomManager.sendRoomMessageTo(LiveRoomManager.room.room_no, message);
                        LiveRoomManager.destroyLive("live party close");
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).finish();
                        }
                    }
                });
    }

    public CRecyclerView getCRecyclerView() {
        return viewHolder.messageList;
    }

    /**
     * Nothing is needed when the queue empties; the next enqueue triggers onTaskReady again.
     */
    @Override
    public void onEmpty() {

    }

    @Override
    public void onTaskReady(final Anchor anchor) {
        App.getHelper().post(new Runnable() {
            @Override
            public void run() {
                SvgaLoader.loadFromUrl(viewHolder.joinAnimView, anchor.vip_anim);
            }
        });
        App.getHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                giftQueue.clear();
            }
        },3000);

    }

    @Override
    public void onApplyRequested(Anchor anchor) {
        LiveRoomManager.removeAnchor(anchor);
        RoomMessage message = new RoomMessage();
        message.type = 30;
        message.anchor = LiveRoomManager.room.anchor;
        message.ltid = anchor.ltid;
        LiveRoomManager.sendRoomMessage(message);
    }

    @Override
    public void onSeatAccepted(Anchor anchor) {
        LiveRoomManager.removeAnchor(anchor);
        if (UserStore.getInstance().isCurrentUser(anchor.ltid)) {
            RoomMessage message = new RoomMessage();
            message.type = 31;
            message.anchor = LiveRoomManager.room.anchor;
            LiveRoomManager.sendRoomMessage(message);
        }
        viewHolder.refreshApplyState();
    }

    /**
     * Looks up every child view once by id and wires all click handlers in its constructor, so the
     * outer view's methods can reach the views without further lookups.
     */
    private class PartyViewHolder extends BaseViewHolder {
        private View viewLayout;
        private ImageView backButton;
        private CircleImageView roomIcon;
        private TextView roomName;
        private TextView roomNum;
        private AppCompatCheckedTextView soundButton;
        private AppCompatCheckedTextView voiceButton;
        private ImageView giftButton;
        private ImageView sendMessageButton;
        private TextView redDot;
        private TextView newMessageTip;
        private View roomInfoLayout;
        private ImageView followButton;
        private TextView moreButton;
        private RecyclerView rankList;
        private CRecyclerView messageList;
        private SVGAImageView joinAnimView;
        private LiveVideoView videoView;
        private TextView applyStatus;
        private LiveActivityView activityView;

        PartyViewHolder(View view) {
            super(view);

            messageList = (CRecyclerView) findViewById(R.id.recyclerView_message);
            messageList.setLayoutManager(new LinearLayoutManager(getContext2()));
            // The divider color is transparent, so it only adds a gap of 4 between chat rows.
            messageList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext2(), R.color.transparent), 4));

            backButton = (ImageView) findViewById(R.id.iv_back);
            roomIcon = (CircleImageView) findViewById(R.id.iv_room_icon);
            roomName = (TextView) findViewById(R.id.tv_room_name);
            roomNum = (TextView) findViewById(R.id.tv_room_num);
            soundButton = (AppCompatCheckedTextView) findViewById(R.id.iv_sound);
            voiceButton = (AppCompatCheckedTextView) findViewById(R.id.iv_voice);
            giftButton = (ImageView) findViewById(R.id.iv_gift);
            sendMessageButton = (ImageView) findViewById(R.id.iv_send_message);
            applyStatus = (TextView) findViewById(R.id.tv_apply_status);
            redDot = (TextView) findViewById(R.id.tv_red);
            newMessageTip = (TextView) findViewById(R.id.tv_new_message);
            activityView = (LiveActivityView) findViewById(R.id.live_activity_view);
            videoView = (LiveVideoView) findViewById(R.id.live_video_view);
            joinAnimView = (SVGAImageView) findViewById(R.id.anim_imageView_join);
            rankList = (RecyclerView) findViewById(R.id.recyclerView_rank);
            rankList.setLayoutManager(new LinearLayoutManager(getContext2(), LinearLayoutManager.HORIZONTAL, false));
            followButton = (ImageView) findViewById(R.id.iv_follow);
            moreButton = (TextView) findViewById(R.id.tv_more);
            roomInfoLayout = findViewById(R.id.ll_room_info);
            viewLayout = findViewById(R.id.ll_view);
            initListeners();
        }
        void initListeners() {
            // Header data needs the room; when it is absent, the header keeps its layout defaults,
            // but the apply state and listeners are still set up.
            if (LiveRoomManager.room != null) {
                ImageLoader.getInstance().loadImageWithContext(getContext2(), LiveRoomManager.room.photo, roomIcon, ImageOptions.optionsWithPlaceholder(R.drawable.live_background));
                refreshFollowState(LiveRoomManager.room);
                roomName.setText(LiveRoomManager.room.nickname);
                roomNum.setText(String.format(getContext2().getString(R.string.id_s), LiveRoomManager.room.room_no));
            }
            refreshApplyState();

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With link mode active, back closes the room on the server through closeRoom
                    // and waits for success before finishing. Otherwise the session is destroyed
                    // locally and the Activity finishes at once.
                    if (LiveRoomManager.linkActive) {
                        //主动关闭live
                        closeRoom();
                    } else {
                        LiveRoomManager.destroyLive("live click back");
                        if (getContext2() != null && getContext2() instanceof Activity) {
                            ((Activity) getContext2()).finish();
                        }
                    }
                }
            });
            soundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RtcManager.engine == null) {
                        return;
                    }
                    // Checked means remote sound is playing, so the current checked value is
                    // passed as "mute" and then flipped. Example: checked true mutes all remote
                    // audio and leaves the button unchecked.
                    RtcManager.engine.muteAllRemoteAudioStreams(soundButton.isChecked());
                    soundButton.setChecked(!soundButton.isChecked());
                }
            });
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The engine gets the state the button is about to flip to, and then the
                    // button flips, so afterwards checked equals mic enabled. The mute list, icon
                    // and broadcast below all read that new state.
                    RtcManager.setLocalAudioEnabled(!voiceButton.isChecked());
                    voiceButton.setChecked(!voiceButton.isChecked());
                    // 修改房间内人员状态
                    if (LiveRoomManager.mySeat != null) {
                        LiveRoomManager.mySeat.setIsOpenMike(voiceButton.isChecked());
                    }
                    if (voiceButton.isChecked()) {
                        LiveRoomManager.mutedIds.remove(UserStore.getInstance().getUuid());
                    } else {
                        LiveRoomManager.addMutedId(UserStore.getInstance().getUuid());
                    }
                    updateMuteState(UserStore.getInstance().getUuid(), voiceButton.isChecked());

                    // The new mic state is broadcast for case 9 on others' clients. Without a
                    // seat, the shared room anchor is modified and sent in its place.
                    RoomMessage message = new RoomMessage();
                    message.type = 9;
                    if (LiveRoomManager.mySeat != null) {
                        message.anchor = LiveRoomManager.mySeat;
                    } else {
                        Anchor anchor = LiveRoomManager.room.anchor;
                        anchor.setIsOpenMike(voiceButton.isChecked());
                        message.anchor = anchor;
                    }
                    LiveRoomManager.sendRoomMessage(message);
                }
            });
            giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gift targets are the anchors shown on the seats minus ourselves. The
                    // removal matches by a new Anchor built from our uuid, just as removeSeatUser
                    // matches by id.
                    List<Anchor> anchors = videoView.getLiveAnchor();
                    Anchor anchor = new Anchor(UserStore.getInstance().getUuid());
                    // remove当前用户
                    anchors.remove(anchor);
                    showGiftDialog(anchors);
                }
            });
            sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The input panel is opened by another component through the
                    // live_open_send_message_view event; this view only supplies the room number
                    // and our anchor as JSON.
                    SendMessage sendMessage = new SendMessage(LiveRoomManager.room.room_no, LiveRoomManager.room.anchor);
                    EventMessage message = new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage));
                    EventBus.getDefault().post(message);
                }
            });
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LiveRoomManager.room != null) {
                        ActivityNavigator.startActivity(getContext2(), LiveOnlineUserActivity.newIntent(getContext2(), LiveRoomManager.room.room_no));
                    }
                }
            });
            roomInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LiveRoomManager.room != null) {
                        // The header always shows seat 1's anchor, the seat the owner takes in
                        // showOwnSeat.
                        LiveRoomManager.showAnchorInfoDialog(
                            getContext2(),
                            videoView.getSeat(1).getAnchor()
                    );
                    }
                }
            });
            applyStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果是房主，显示申请列表
                    if (LiveRoomManager.linkActive) {
                        LiveRoomManager.audienceAnchors.addAll(LiveRoomManager.requestAnchors);
                        LiveRoomManager.requestAnchors.clear();
                        partySetDialog.setAnchors(LiveRoomManager.audienceAnchors);
                        partySetDialog.showAt(v);
                        refreshApplyState();
                    } else {
                        if (!LiveRoomManager.hasSingleAudience()) {
                            // 申请上麦
                            onSeatApply(2);
                        } else {
                            // 显示申请列表
                            partySetDialog.setAnchors(LiveRoomManager.audienceAnchors);
                            partySetDialog.showAt(v);
                        }
                        refreshApplyState();
                    }
                }
            });
        }
        /**
         * In link mode, the label always shows the applicant text, with a red dot counting pending
         * requests capped at 99+, for example 5 shows "5" and 120 shows "99+". Otherwise there is
         * no dot, and the label is hidden while seated or shows either "applied" or "click to
         * apply". The seat grid is redrawn in every case.
         */
        void refreshApplyState() {
            if (LiveRoomManager.linkActive) {
                // 显示有小红点
                applyStatus.setVisibility(VISIBLE);
                applyStatus.setText(R.string.apply_applicant);
                int applyCount = LiveRoomManager.requestAnchors.size();
                if (LiveRoomManager.requestAnchors.size() > 0) {
                    redDot.setVisibility(VISIBLE);
                    redDot.setText(applyCount > 99 ? "99+" : String.valueOf(applyCount));
                } else {
                    redDot.setVisibility(GONE);
                }
            } else {
                redDot.setVisibility(GONE);
                if (LiveRoomManager.anchorOnSeat) {
                    applyStatus.setVisibility(GONE);
                } else {
                    applyStatus.setVisibility(VISIBLE);
                    if (LiveRoomManager.hasSingleAudience()) {
                        applyStatus.setText(R.string.apply_applied);
                    } else {
                        applyStatus.setText(R.string.apply_click_apply);
                    }
                }

            }
            videoView.refreshSeats();
        }
        void refreshFollowState(Room room) {
            // Only the string "1" counts as followed; any other value, including null, shows the
            // not-followed icon.
            followButton.setImageResource(TextUtils.equals(room.is_follow, "1") ? R.drawable.attention : R.drawable.not_attention);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAnchor();
                }
            });
        }
    }

    private void followAnchor() {
        // The icon is set from the server's reply, not toggled locally. A follow message is
        // broadcast to the room only when the reply says "1", and unfollowing just updates the
        // icon.
        ApiClient.getInstance().getApiService().followUser(LiveRoomManager.room.ltid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<ResultData>() {
            @Override
            public void onSuccess(ResultData result) {
                ToastUtils.show(getContext(), R.string.api_success);
                viewHolder.followButton.setImageResource(TextUtils.equals(result.follow, "1") ? R.drawable.attention : R.drawable.not_attention);
                if (TextUtils.equals(result.follow, "1")) {
                    RoomMessage message = new RoomMessage();
                    message.type = 17;
                    message.anchor = LiveRoomManager.room.anchor;
                    LiveRoomManager.sendRoomMessageTo(LiveRoomManager.room.room_no, message);
                }
            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The room may already be null here, so it is checked before logging its nickname.
        if (LiveRoomManager.room != null) {
            Logger2.log("live window onAttachedToWindow:" + LiveRoomManager.room.nickname);
        } else {
            Logger2.log("live window onAttachedToWindow: null");
        }
        // The isRegistered guard stops an exception from a second register when the view is
        // attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (LiveRoomManager.room != null) {
            Logger2.log("live window onDetachedFromWindow:" + LiveRoomManager.room.nickname);
        } else {
            Logger2.log("live window onDetachedFromWindow: null");
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Removing the listener here stops engine callbacks from reaching this detached view. The
        // chat retry loop also checks attachment and stops.
        RtcManager.unregisterListener(audioListener);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        switch (event.name) {
            case "live_open_send_at_message_view":
                // The event data is passed as the last SendMessage argument, and the request is
                // re-posted under the plain send-view event name.
                SendMessage sendMessage = new SendMessage(LiveRoomManager.room.room_no, LiveRoomManager.room.anchor, "", event.data);
                EventMessage message = new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(sendMessage));
                EventBus.getDefault().post(message);
                break;
            case "live_anchor_seat":
                // On taking a seat, the voice button appears checked, and the apply label stays
                // visible only in link mode. Our id is also added to the muted set.
                viewHolder.voiceButton.setVisibility(VISIBLE);
                viewHolder.voiceButton.setChecked(true);
                if (LiveRoomManager.linkActive) {
                    viewHolder.applyStatus.setVisibility(VISIBLE);
                } else {
                    viewHolder.applyStatus.setVisibility(GONE);
                }
                // 默认是关闭声音的
                LiveRoomManager.addMutedId(UserStore.getInstance().getUuid());
                break;
            case "live_anchor_out_seat":
                // Hiding the mic button and refreshing the apply state brings back the apply
                // label, because removeSeatUser has cleared anchorOnSeat by the time this event is
                // posted.
                viewHolder.voiceButton.setVisibility(GONE);
                // 重置麦位
                viewHolder.refreshApplyState();
                break;
            case "live_send_message":
                if (!TextUtils.isEmpty(event.data)) {
                    RoomMessage sendMessage1 = GsonProvider.getGson().fromJson(event.data, RoomMessage.class);
                    appendMessage(sendMessage1);
                }
                break;
            case "live_kick_user":
            case "live_add_manage":
            case "live_cancel_manage":
            case "live_add_host":
            case "live_cancel_host":
                if (!TextUtils.isEmpty(event.data)) {
                    RoomMessage message1 = GsonProvider.getGson().fromJson(event.data, RoomMessage.class);
                    if (message1 != null) {
                        appendMessage(message1);
                    }
                }
                break;
            case "live_send_gift":
                if (!TextUtils.isEmpty(event.data)) {
                    Anchor anchor = GsonProvider.getGson().fromJson(event.data, Anchor.class);
                    // The single anchor from the event is marked selected and becomes the dialog's
                    // only gift target.
                    anchor.isSelected = true;
                    List<Anchor> list = new ArrayList<>();
                    list.add(anchor);
                    showGiftDialog(list);
                }
                break;
            case "live_refresh_hostin":
                loadSeatAnchors();
                break;
        }
    }

    /**
     * isAtBottom is read before the add, because after adding, the list could scroll down again
     * and the check would always fail. At the bottom, the list follows the new message; otherwise
     * the tip is shown and a tap on it scrolls down.
     */
    public void appendMessage(RoomMessage message) {
        if (messageAdapter != null) {
            boolean needScrollToBottom = isAtBottom();
            messageAdapter.add(message);
            if (needScrollToBottom) {
                // 说明已经在底部了
                scrollToLatest();
            } else {
                // 显示新消息提示
                viewHolder.newMessageTip.setVisibility(VISIBLE);
                viewHolder.newMessageTip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToLatest();
                    }
                });
            }
        }
    }

    /**
     * 是否处于聊天列表底部
     */
    public boolean isAtBottom () {
        // It counts as at the bottom only when the list cannot scroll further down and is idle, so
        // a message that arrives during a fling shows the tip instead of jumping.
        int state = viewHolder.messageList.getScrollState();
        return !viewHolder.messageList.canScrollVertically(1) && state == RecyclerView.SCROLL_STATE_IDLE;
    }

    public void onRoomMessage(String message) {
        // The raw string is parsed once, and each case below acts on the message type. Types
        // without a case do nothing.
        final RoomMessage rm = RoomMessage.getRoomMessage(message);
        switch (rm.type) {
            case 1:
                // The try covers Integer.parseInt on the ltid and possible null anchors; any
                // failure is only printed, and the rest of the seat update is skipped.
                try {
                    Logger2.log("room onReceived RtmChannelListener video:"+message);
                    LiveRoomManager.addToSeatList(rm.getAnchor());
                    LiveRoomManager.addOnMikeId(rm.anchor.ltid);
                    // 更新
                    if (rm.anchor.isOpenMike()) {
                        LiveRoomManager.mutedIds.remove(rm.anchor.ltid);
                    } else {
                        LiveRoomManager.addMutedId(rm.anchor.ltid);
                    }

                    // Passing false keeps any video state the anchor already had; see
                    // renderRemoteVideo.
                    renderRemoteVideo(Integer.parseInt(rm.anchor.ltid), false);

                    updateGiftTotal(rm.anchor.ltid, rm.anchor.gift_total);
                    updateMuteState(rm.anchor.ltid, rm.anchor.isOpenMike());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Entry messages with no anchor are dropped before any state change.
                if (rm.anchor == null) {
                    return;
                }
                // When someone new enters, a seated client rebroadcasts its own seat, so the
                // newcomer learns who sits where. The entry is then animated if it has a VIP
                // animation, shown in chat, and the rank list is reloaded.
                if (LiveRoomManager.anchorOnSeat) {
                    // 在麦上时重新广播自己的麦位状态
                    RoomMessage m = new RoomMessage();
                    m.type = 1;
                    m.anchor = LiveRoomManager.mySeat;
                    LiveRoomManager.sendRoomMessage(m);
                }
                if (!TextUtils.isEmpty(rm.anchor.vip_anim)) {
                    giftQueue.enqueue(rm.anchor);
                }
                appendMessage(rm);
                loadSeatAnchors();
                break;
            case 3:
                // The live_refresh_hostin event reaches onEvent and reloads the rank list only
                // while this view is registered.
                EventBus.getDefault().post(new EventMessage("live_refresh_hostin"));
                //  显示礼物
                EventMessage message1 = new EventMessage("live_show_gift", GsonProvider.getGson().toJson(rm));
                EventBus.getDefault().post(message1);
                // 显示用户财富值多少等
                List<String> usernames = new ArrayList<>();
                for (Anchor anchor : rm.anchors) {
                    usernames.add(anchor.nickname);
                    updateGiftTotal(anchor.ltid, anchor.gift_total);
                }
                // Works like the local reward path: receiver names are joined with "、", and each
                // receiver's seat total is updated before the line is appended.
                rm.message = TextUtils.join("、", usernames);
                appendMessage(rm);
                break;
            case 4:
            case 5:
            case 17:
                appendMessage(rm);
                break;
            case 8:
                appendMessage(rm);
                loadSeatAnchors();
                break;
            // Another user's mic toggle updates the muted set and that seat's icon, with
            // isOpenMike giving the open state.
            case 9: {
                Anchor anchor = rm.getAnchor();
                if (anchor.isOpenMike()) {
                    LiveRoomManager.mutedIds.remove(anchor.ltid);
                } else {
                    LiveRoomManager.addMutedId(anchor.ltid);
                }
                updateMuteState(anchor.ltid, anchor.isOpenMike());
                break;
            }
            case 10:
                // 退出麦位
                LiveRoomManager.onMikeIds.remove(rm.getAnchor().ltid);
                removeSeatUser(Integer.parseInt(rm.getAnchor().ltid));
                break;
            case 11:
                LiveRoomManager.onMikeIds.remove(rm.getAnchor().ltid);
                LiveRoomManager.deprecatedIds.remove(rm.anchor.ltid);
                removeSeatUser(Integer.parseInt(rm.getAnchor().ltid));
                loadSeatAnchors();
                break;
            case 15:
                // 自己被关闭麦克风
                if (TextUtils.equals(rm.ltid, UserStore.getInstance().getUuid())) {
                    RtcManager.setLocalAudioEnabled(false);
                    if (LiveRoomManager.mySeat != null) {
                        if (LiveRoomManager.mySeat.isOpenMike()) {
                            appendMessage(rm);
                        }
                        LiveRoomManager.mySeat.setIsOpenMike(false);
                    }
                    viewHolder.voiceButton.setChecked(false);
                    LiveRoomManager.addMutedId(UserStore.getInstance().getUuid());
                    updateMuteState(UserStore.getInstance().getUuid(), false);
                    RoomMessage m = new RoomMessage();
                    m.type = 9;
                    if (LiveRoomManager.mySeat != null) {
                        m.anchor = LiveRoomManager.mySeat;
                    } else {
                        Anchor anchor = LiveRoomManager.room.anchor;
                        anchor.setIsOpenMike(false);
                        m.anchor = anchor;
                    }
                    LiveRoomManager.sendRoomMessage(m);
                }
                break;
            case 18:
                // Manager status is stored on our own anchor only when the message names us; the
                // notice is shown to everyone. Case 19 clears it the same way.
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, rm.ltid)) {
                    LiveRoomManager.room.anchor.is_manager = 1;
                }
                appendMessage(rm);
                break;
            case 19:
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, rm.ltid)) {
                    LiveRoomManager.room.anchor.is_manager = 0;
                }
                appendMessage(rm);
                break;
            case 24:
                // Messages about ourselves are not shown in our own chat.
                if (!UserStore.getInstance().isCurrentUser(rm.ltid)) {
                    appendMessage(rm);
                }
                break;
            case 29:
                // Apply messages count only on the hosting client in link mode, which adds them to
                // the request list and updates the red dot.
                if (LiveRoomManager.linkActive) {
                    LiveRoomManager.addToRequestList(rm.anchor);
                    viewHolder.refreshApplyState();
                }
                break;
            case 30:
                // When the host has accepted us, the seat comes from our first pending
                // application. getAvailableSeat may return a different seat or null, in which case
                // no mike request is made. The pending list is cleared either way.
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, rm.ltid)) {
                    if (LiveRoomManager.hasSingleAudience()) {
                        int seat = LiveRoomManager.audienceAnchors.get(0).seat;
                        LiveView v = viewHolder.videoView.getAvailableSeat(seat);
                        if (v != null) {
                            // 分配的麦位有可能不可用
                            LiveRoomManager.requestMike(getContext(), v.getSeatNumber(), v);
                        }
                    }
                    LiveRoomManager.audienceAnchors.clear();
                    viewHolder.refreshApplyState();
                }
                break;
            case 31:
                // Only the host drops the accepted applicant from its lists; other clients ignore
                // this message.
                if (LiveRoomManager.linkActive) {
                    LiveRoomManager.removeAnchor(rm.anchor);
                }
                break;
            case 32:
                // This happens only when the message names us and we are seated. The steps run in
                // order: the mike is left, the role goes back to audience, the seat state is
                // cleared, other views are told, the leave message is broadcast while mySeat is
                // still set, and the capture engine is paused.
                if (TextUtils.equals(LiveRoomManager.room.anchor.ltid, rm.ltid) && LiveRoomManager.anchorOnSeat) {
                    // 自己下麦
                    LiveRoomManager.leaveMike();
                    LiveRoomManager.setClientRole(2);
                    LiveRoomManager.onMikeIds.remove(UserStore.getInstance().getUuid());
                    LiveRoomManager.mySeat.setIsOnMike(false);
                    LiveRoomManager.anchorOnSeat = false;
                    removeSeatUser(Integer.parseInt(UserStore.getInstance().getUuid()));
                    EventBus.getDefault().post(new EventMessage("live_anchor_out_seat"));
                    // 告诉观众
                    RoomMessage m = new RoomMessage();
                    m.type = 10;
                    m.anchor = LiveRoomManager.mySeat;
                    LiveRoomManager.sendRoomMessage(m);
                    // Cleared only after the leave message has taken mySeat as its anchor.
                    LiveRoomManager.mySeat = null;
                    LiveRoomManager.pauseCaptureEngine();
                }
                break;
            default:
                break;
        }
    }
}
