/*
 * Shows one message row at a time. showBarrage() inflates a fresh row, fills the avatar and text
 * from the UserInfo, and after three seconds plays a slide-out animation. When the animation ends,
 * the row is removed and the listener's onBarrageViewHidden() is called, which BarrageManager uses
 * to show the next item. The constructors do no setup: avatarView and contentView are assigned
 * only in showBarrage(), before bindUserInfo runs.
 */
package com.common.app.window;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.SpanUtils;
import com.common.app.network.response.UserInfo;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import base.util.log.Logger2;

public class BarrageView extends FrameLayout {
    private OnBarrageViewChangeListener listener;
    private CircleImageView avatarView;
    private TextView contentView;

    public BarrageView(Context context) {
        super(context);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Glide loads the photo into the avatar, and info.type selects the text format. Types 1, 2 and
     * 3 fill the text and highlight the nickname in color_ffe400; any other type leaves the
     * inflated text unchanged.
     */
    private void bindUserInfo(UserInfo info) {
        Glide.with(getContext())
                .load(info.photo)
                .apply(ImageOptions.defaultOptions())
                .into(avatarView);

        switch (info.type) {
            // 充值玫瑰
            case 1:
                contentView.setText(String.format(getContext().getString(R.string.barrage_recharge_rose_s),
                        info.nickname, info.gold));

                SpanUtils.highlight(contentView, info.nickname,
                        ContextCompat.getColor(getContext(), R.color.color_ffe400));
                break;

            // 赠送礼物
            case 2:
                // The arguments are nickname, gold, gift_name and buser_nickname, and they must
                // match the order of the placeholders in send_gift_msg.
                contentView.setText(String.format(getContext().getString(R.string.send_gift_msg),
                        info.nickname, info.gold, info.gift_name, info.buser_nickname));

                SpanUtils.highlight(contentView, info.nickname,
                        ContextCompat.getColor(getContext(), R.color.color_ffe400));
                break;

            // 中奖消息
            case 3:
                contentView.setText(String.format(getContext().getString(R.string.lottery_win_good_msg),
                        info.nickname, info.gold));

                SpanUtils.highlight(contentView, info.nickname,
                        ContextCompat.getColor(getContext(), R.color.color_ffe400));
                break;
            default:
                break;
        }
    }

    public void showBarrage(UserInfo info) {
        try {
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.view_barrage_recharge_rose,
                    this, false);

            avatarView = view.findViewById(R.id.iv_face);
            // The content is looked up by the tv_content id from the io.rong.imkit resources, so
            // the row layout must use that same id or contentView stays null.
            contentView = view.findViewById(io.rong.imkit.R.id.tv_content);

            // Clears any previous row so that only the new one is visible; the earlier row's
            // pending dismiss still runs against its own detached view.
            removeAllViews();
            addView(view);

            bindUserInfo(info);

            // Each call posts its own dismiss for its own row, 3 * 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissWithAnimation(view);
                }
            }, 3 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissWithAnimation(final View view) {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_out_to_left_barrage);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the row and notifying the listener are both wrapped, so an exception in
                // the listener's chaining is printed rather than thrown out of the animation
                // callback.
                try {
                    removeView(view);
                    Logger2.log("window onAnimationEnd");
                    if (listener != null) {
                        listener.onBarrageViewHidden();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnBarrageViewChangeListenr(OnBarrageViewChangeListener listenr) {
        this.listener = listenr;
    }

    /**
     * Called once for each row, after its slide-out animation ends and the row is removed.
     */
    public interface OnBarrageViewChangeListener {
        void onBarrageViewHidden();
    }
}
