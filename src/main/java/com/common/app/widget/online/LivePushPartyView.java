/*
 * A live-room screen for the side that pushes the stream. It reuses LivePartyView's layout but
 * does no joining, call handling or kick handling. The caller passes the room to setData, which
 * fills the background and leaves the overlay on loading, and later calls attachVideoView to place
 * a LivePartyVideoView in the container and hide the overlay. While attached to a window, the view
 * listens on EventBus: chat messages for the current LiveRoomManager room go to the video view,
 * and gift messages go to the gift display.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.event.EventMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.widget.gift.GiftShowView;
import com.google.gson.Gson;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePushPartyView extends FrameLayout {

    private PushPartyHolder holder;
    /**
     * Null until attachVideoView runs; forwarding messages and release do nothing before then.
     */
    private LivePartyVideoView videoView;

    public LivePushPartyView(Context context) {
        this(context, null);
    }

    public LivePushPartyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePushPartyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_party, this, false);
        holder = new PushPartyHolder(view);
        addView(view);
    }

    public void handleRoomMessage(String data) {
        if (videoView != null) {
            videoView.onRoomMessage(data);
        }
    }

    /**
     * Calls showOwnSeat on the video view and does nothing if no view is attached.
     */
    public void release() {
        if (videoView != null) {
            videoView.showOwnSeat();
        }
    }


    /**
     * Each call replaces the container's contents with a new video view and hides the overlay so
     * the stream shows through.
     */
    public void attachVideoView(boolean needPadding) {
        videoView = new LivePartyVideoView(getContext());
        if (needPadding) {
            videoView.adjustTopPadding();
        }
        holder.container.removeAllViews();
        holder.container.addView(videoView);
        holder.onlineStateView.hideAll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checked first so a detach without an earlier registration does not call unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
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
                    // Reads LiveRoomManager.room, so the shared room must be set before chat
                    // events arrive; messages for other rooms are dropped.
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
            default:
                break;
        }
    }

    /**
     * Unlike LivePartyView, the room is not stored here; it only feeds the background image and
     * the overlay, which stays on loading until the video view is attached.
     */
    public void setData(Room room) {
        ImageLoader.getInstance().loadImageWithContext(getContext(), room.background,
                holder.roomBg, ImageOptions.optionsWithPlaceholder(R.drawable.live_background));
        holder.onlineStateView.setData(room);
        holder.onlineStateView.showLoading();
    }

    private static class PushPartyHolder extends BaseViewHolder {

        private ImageView roomBg;
        private GiftShowView giftView;
        private LiveOnlineStateView onlineStateView;
        private FrameLayout container;

        PushPartyHolder(View itemView) {
            super(itemView);
            roomBg = (ImageView) findViewById(R.id.iv_room_bg);
            giftView = (GiftShowView) findViewById(R.id.gift_show_view);
            onlineStateView = (LiveOnlineStateView) findViewById(R.id.live_online_state_view);
            container = (FrameLayout) findViewById(io.rong.imkit.R.id.container);
        }
    }
}
