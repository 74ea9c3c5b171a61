/*
 * Shows one gift banner: the sender's avatar and name, the gift image, the recipients and a
 * running count, sliding in from the left and out to the right. show binds a message and either
 * starts a hide timer at once or first counts up through a multi-gift message in 300 ms steps.
 * onRepeatGift adds one to the count and restarts the timer. When the timer fires, reset clears
 * the message and slides the banner out. The end of that slide reports to the listener with the
 * flag given to show, which is how GiftShowView moves its queue on. currentMessage and timer are
 * compared by identity, so stale delayed tasks do nothing.
 */
package com.common.app.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.RoomMessage;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 礼物显示列表的 item view
 */
public class GiftUserView extends FrameLayout {

    private GiftViewHolder viewHolder;
    private Timer timer;
    private RoomMessage currentMessage;
    /**
     * Flag from show, returned unchanged to the listener after the slide-out; GiftShowView passes
     * true for normal gifts.
     */
    private boolean isAnimated;
    private OnAnimationFinishedListener callBack;

    public interface OnAnimationFinishedListener {
        void onAnimationFinished(boolean isNormal);
    }

    public GiftUserView(Context context) {
        this(context, null);
    }

    public GiftUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Counts a message with giftNum above 1 down one step every 300 ms, raising the shown count
     * each step, until giftNum is 1 and the hide timer starts. Example: giftNum 3 shows x1, then
     * giftNum 2 shows x2, then giftNum 1 shows x3 and the timer is armed. Expects giftNum above 1
     * on entry, which show ensures.
     */
    private void decrementGiftNum() {
        if (currentMessage == null) {
            return;
        }
        final RoomMessage message = currentMessage;
        App.getHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the chain if reset or a newer show replaced the message while the step was
                // waiting.
                if (currentMessage != message) {
                    return;
                }
                currentMessage.giftNum--;
                viewHolder.incrementNum();

                if (currentMessage.giftNum == 1) {
                    startHideTimer();
                } else {
                    decrementGiftNum();
                }
            }
        }, 300);
    }

    private void initView() {
        View viewRoot = LayoutInflater.from(getContext()).inflate(R.layout.view_live_gift, this, false);
        viewHolder = new GiftViewHolder(viewRoot);
        addView(viewRoot);
        // Hidden until the first show, so isShowing starts out false.
        setVisibility(GONE);
    }

    private void slideOutToRight() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden before the callback runs, so isShowing is already false when the listener
                // shows the next gift in this same view.
                setVisibility(GONE);
                if (callBack != null) {
                    callBack.onAnimationFinished(isAnimated);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    private void slideInFromLeft() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    /**
     * Any earlier timer is cancelled first, so a repeat gift pushes the hide back by a full 3 s.
     * The task is scheduled every 3 s, but reset cancels the timer on its first run.
     */
    private void startHideTimer() {
        cancelTimer();
        final Timer hideTimer = new Timer();
        timer = hideTimer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                App.getHelper().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A timer that was replaced or cancelled since scheduling no longer
                        // matches, so its late run does nothing.
                        if (timer == hideTimer) {
                            reset();
                        }
                    }
                });
            }
        }, 3000, 3000);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Clearing currentMessage first makes isShowing false during the slide-out, so a matching gift
     * arriving then is queued rather than merged. The UI hop keeps the slide-out on the UI thread
     * for callers on other threads.
     */
    public void reset() {
        currentMessage = null;
        cancelTimer();
        App.getHelper().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideOutToRight();
            }
        });
    }

    /**
     * True only while a banner is showing and the message has the same sender, the same gift and
     * the same recipients.
     */
    public boolean isSameGift(RoomMessage message) {
        if (!isShowing()) {
            return false;
        }
        // 同一个礼物，同一个赠送者，同一个被赠送人
        return currentMessage.anchor.equals(message.anchor) && currentMessage.gift.equals(message.gift)
            && currentMessage.isSendGiftSameAnchors(message);
    }

    public boolean isShowing() {
        return currentMessage != null && getVisibility() != GONE;
    }

    /**
     * Binds and slides in; the count starts at 1, and giftNum decides whether to wait 3 s or count
     * up first.
     */
    public void show(RoomMessage message, boolean isAnimation) {
        currentMessage = message;
        isAnimated = isAnimation;
        viewHolder.bind(message, isAnimation);
        setVisibility(VISIBLE);
        slideInFromLeft();
        if (message.giftNum == 1) {
            startHideTimer();
        } else { // 事先赠送了多个同样的礼物
            decrementGiftNum();
        }
    }

    /**
     * Called for a matching gift while the banner is showing: the count goes up by one and the 3 s
     * before hiding start again.
     */
    public void onRepeatGift() {
        startHideTimer();
        viewHolder.incrementNum();
    }

    public void setCallBack(OnAnimationFinishedListener listener) {
        this.callBack = listener;
    }

    private class GiftViewHolder extends BaseViewHolder {
        private TextView giftNameView;
        private ImageView giftLogoView;
        private CircleImageView faceView;
        private TextView nameView;
        private TextView numView;
        private FrameLayout userLayout;

        /**
         * Shown count, reset to 1 on each bind.
         */
        private int giftCount = 1;

        GiftViewHolder(View view) {
            super(view);
            giftNameView = findViewById(R.id.tv_gift_name);
            giftLogoView = findViewById(R.id.iv_logo);
            faceView = findViewById(R.id.iv_face);
            nameView = findViewById(R.id.tv_name);
            numView = findViewById(R.id.tv_num);
            userLayout = findViewById(R.id.fl_user);
        }

        /**
         * Raises the shown count and plays a scale animation on it.
         */
        void incrementNum() {
            giftCount++;
            String numStr = String.format(getContext2().getString(R.string.live_gift_num_s), String.valueOf(giftCount));
            numView.setText(numStr);
            Animation animation = AnimationUtils.loadAnimation(getContext2(), R.anim.gift_num_scale_anim);
            numView.startAnimation(animation);
        }

        void addAvatar(Anchor anchor, int index) {
            CircleImageView avatarView = new CircleImageView(getContext2());
            ImageLoader.getInstance().loadImageWithContext(getContext2(), anchor.photo, avatarView, ImageOptions.defaultOptions());
            // Avatars are 30 dp squares placed 23 dp apart, so each overlaps the previous one by 7
            // dp; the third starts at 46 dp.
            int size = (int) DisplayUtils.dpToPx(getContext2(), 30);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.leftMargin = (int) (index * DisplayUtils.dpToPx(getContext2(), 23));
            userLayout.addView(avatarView, params);
        }

        void bind(RoomMessage message, boolean isAnimation) {
            giftCount = 1;
            nameView.setText(message.anchor.nickname);
            Glide.with(getContext2()).load(message.anchor.photo).into(faceView);
            Glide.with(getContext2()).load(message.gift.image)
                .into(giftLogoView);
            if (isAnimation) {
                Animation animation = AnimationUtils.loadAnimation(getContext2(), R.anim.gift_scale_anim);
                giftLogoView.startAnimation(animation);
            }
            // A single recipient is named in the text; several recipients get a generic text plus
            // an avatar row.
            if (message.anchors.size() == 1) {
                String showNameAndGift = String.format(getContext2().getString(R.string.give_s), message.anchors.get(0).nickname);
                giftNameView.setText(showNameAndGift);
            } else {
                giftNameView.setText(R.string.gice_ta_all);
            }
            String numStr = String.format(getContext2().getString(R.string.live_gift_num_s), String.valueOf(giftCount));
            numView.setText(numStr);
            // Removes the previous message's avatars before rebinding, since the view is reused.
            userLayout.removeAllViews();
            // The avatar row is built only when there is more than one recipient.
            if (message.anchors != null && !message.anchors.isEmpty() && message.anchors.size() > 1) {
                bindAnchors(message.anchors);
            }
        }

        void bindAnchors(List<Anchor> anchors) {
            if (anchors.isEmpty()) {
                userLayout.setVisibility(INVISIBLE);
                return;
            }
            userLayout.setVisibility(VISIBLE);
            int size = anchors.size();
            for (int i = 0; i < size; i++) {
                addAvatar(anchors.get(i), i);
            }
        }
    }
}
