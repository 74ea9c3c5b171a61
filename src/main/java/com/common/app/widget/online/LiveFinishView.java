/*
 * Shows the end-of-broadcast screen for a room: background and avatar from the room photo, fan
 * count, next opening time, finished or banned status, and buttons to go back, follow, chat, open
 * more options or open the anchor's profile. initViews inflates the layout and wires the buttons
 * once. setData stores the Room and binds it through FinishHolder, and the click handlers, the
 * follow request and the event handler all read or update that stored Room. While attached to a
 * window the view is registered on the default EventBus, so a "black" event updates is_black for
 * the more popup.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.StatusBarHelper;
import com.common.app.event.EventMessage;
import com.common.app.gift.MorePopup;
import com.common.app.im.ImHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.util.log.Logger2;

public class LiveFinishView extends FrameLayout {

    private FinishHolder holder;
    private Room room;

    public LiveFinishView(Context context) {
        this(context, null);
    }

    public LiveFinishView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveFinishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without attaching, then added as the only child before the holder looks up its
        // views.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_finish, this, false);
        addView(view);
        holder = new FinishHolder(view);
        holder.followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                followAnchor();
            }
        });
        holder.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the host screen only when the context is an Activity; otherwise the
                // click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });

        holder.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers read the stored room when clicked, so they use the Room from the
                // latest setData and the is_black value last set by onEvent.
                MorePopup.show(getContext(), v, room.ltid, room.is_black);
            }
        });
        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startPersonalDetailsActivity(getContext(), room.ltid);
            }
        });
        holder.chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImHelper.startChat(v, room.ltid, room.nickname, room.photo);
            }
        });
    }

    private void followAnchor() {
        // Sends the follow request on the io scheduler and handles the result on the main thread.
        // On success it copies the server's follow value into the stored room and repaints the
        // follow icon from it.
        ApiClient.getInstance().getApiService().followUser(room.ltid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResultData>() {
            @Override
            public void onSuccess(ResultData response) {
                if (room != null) {
                    room.is_follow = response.follow;
                }
                holder.refreshFollowState();
            }
        });
    }

    private class FinishHolder extends BaseViewHolder {
        private ImageView backgroundImage = (ImageView) findViewById(R.id.iv_image);
        private ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        private CircleImageView avatar = (CircleImageView) findViewById(R.id.iv_face);
        private TextView chatButton = (TextView) findViewById(R.id.tv_chat);
        private ImageView moreButton = (ImageView) findViewById(R.id.iv_more);
        private ImageView followButton = (ImageView) findViewById(R.id.iv_follow);
        private UserInfoView userInfoView = (UserInfoView) findViewById(R.id.user_info_view);
        private TextView fansNumText = (TextView) findViewById(R.id.tv_fans_num);
        private TextView nextOpenTimeText = (TextView) findViewById(R.id.tv_next_open_time);
        private TextView liveStatusText = (TextView) findViewById(R.id.tv_live_status);
        private RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_view);

        FinishHolder(View view) {
            super(view);
            // When the Activity draws under a translucent status bar, the root layout is padded
            // down by the status bar height so the status bar does not cover the top of the
            // content.
            if (getContext2() instanceof Activity && StatusBarHelper.isStatusBarTranslucent((Activity) getContext2())) {
                int statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext2());
                rootLayout.setPadding(0, statusBarHeight, 0, 0);
            }
        }

        void refreshFollowState() {
            if (userInfoView != null) {
                // The followed icon shows only when is_follow is exactly "1"; any other value,
                // null included, shows the not-followed icon.
                if (TextUtils.equals(room.is_follow, "1")) {
                    followButton.setImageResource(R.drawable.detail_attention);
                } else {
                    followButton.setImageResource(R.drawable.detail_not_attention);
                }
            }
        }

        void bind(Room room) {
            // The same room photo is loaded twice: as the full background, and with avatar options
            // into the round avatar.
            ImageLoader.getInstance().loadImageWithContext(getContext2(), room.photo, backgroundImage, ImageOptions.defaultOptions());
            ImageLoader.getInstance().loadImageWithContext(getContext2(), room.photo, avatar, ImageOptions.avatarOptions());
            fansNumText.setText(room.fans);
            // With no next_time, shows the stay-tuned text at 10 sp, regular weight, with 10 dp
            // bottom padding. With a value, shows that time at 17 sp bold with 5 dp padding.
            if (TextUtils.isEmpty(room.next_time)) {
                nextOpenTimeText.setText(R.string.live_stay_tuned);
                nextOpenTimeText.setTextSize(10);
                nextOpenTimeText.setPadding(0, 0, 0, (int) DisplayUtils.dpToPx(getContext2(), 10));
                nextOpenTimeText.setTypeface(Typeface.DEFAULT);
            } else {
                nextOpenTimeText.setText(room.next_time);
                nextOpenTimeText.setTextSize(17);
                nextOpenTimeText.setPadding(0, 0, 0, (int) DisplayUtils.dpToPx(getContext2(), 5));
                nextOpenTimeText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // INVISIBLE rather than GONE keeps the chat button's space in the layout when chat is
            // not 1.
            chatButton.setVisibility(room.chat == 1 ? VISIBLE : INVISIBLE);
            userInfoView.applyNicknameStyle(room.nickname, 21, R.color.color_white, true);
            userInfoView.setAge(String.valueOf(room.age));
            userInfoView.setLevelIcon(room.user_level, true);
            // State 2 shows the banned text; every other state shows the finished text.
            liveStatusText.setText(room.state == 2 ? R.string.live_banned : R.string.live_finish);

            refreshFollowState();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (room != null) {
            Logger2.a("live window onAttachedToWindow:" + room.nickname);
        } else {
            Logger2.a("live window onAttachedToWindow: null");
        }
        // The check stops a second register call after the view is attached again, which EventBus
        // would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (room != null) {
            Logger2.a("live window onDetachedFromWindow:" + room.nickname);
        } else {
            Logger2.a("live window onDetachedFromWindow: null");
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Only the "black" event is handled; other names fall through and are ignored.
        switch (message.name) {
            case "black":
                if (room != null) {
                    room.is_black = message.data;
                }
                break;
        }
    }

    public void setData(Room data) {
        // Must be called before the follow, more, avatar or chat buttons are used, since their
        // handlers read the stored room.
        room = data;
        holder.bind(data);
    }
}
