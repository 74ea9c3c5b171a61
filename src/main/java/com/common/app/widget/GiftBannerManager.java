/*
 * Shows one incoming call gift at a time as a banner inside the given container and removes it
 * after a quiet period. showGift either bumps the counter on the current banner, when the new gift
 * has the same name, or inflates a fresh banner that replaces whatever the container held. Each
 * call restarts a Timer. When it fires, the timer posts dismissGift to the container's thread,
 * which slides the container out and then removes the banner view. currentGift and timer are the
 * shared state that links these steps, and both are reset once the current banner is dismissed.
 */
package com.common.app.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.account2.UserStore;
import com.common.app.im.message.CallGiftMessage;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import base.util.log.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class GiftBannerManager {

    private LinearLayout container;
    private Context context;

    /**
     * Holder whose view the container currently shows, or null after dismissal; repeats of the
     * same gift are merged into it.
     */
    private GiftViewHolder currentGift;
    /**
     * At most one pending dismissal timer; scheduleDismiss replaces it and cancelTimer sets it
     * back to null.
     */
    private Timer timer;

    public GiftBannerManager(LinearLayout container) {
        this.container = container;
        this.context = container.getContext();
    }

    /**
     * The slide-out animation runs on the whole container, and only the holder's view is removed
     * when it ends.
     */
    private void dismissGift(GiftViewHolder holder) {
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_right);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the view removal until the animation callback has returned
                // instead of changing the view tree inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(holder.rootView);
                        // State is reset only if no newer gift replaced this holder while the
                        // animation ran, so a newer banner keeps its countdown.
                        if (currentGift == holder) {
                            currentGift = null;
                            cancelTimer();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(slideOut);
    }

    // Slides the banner out three seconds after the most recent gift
    private void scheduleDismiss() {
        // Cancelling first makes each gift restart the countdown, e.g. gifts at 0 s and 2 s give a
        // dismissal at 5 s, not 3 s.
        cancelTimer();
        timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so the UI work is posted to the
                // container's thread.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads currentGift when the timer fires, not when it was scheduled.
                        dismissGift(currentGift);
                    }
                });
            }
        }, 3_000, 3_000);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void addGift(CallGiftMessage giftMessage) {
        showGift(giftMessage, true);
    }

    public void showGift(CallGiftMessage giftMessage, boolean anim) {
        try {
            Logger2.log("gift add");
            // Repeats are matched by gift name only, whoever sent them; TextUtils.equals treats
            // two null names as equal.
            if (currentGift != null && TextUtils.equals(currentGift.giftMessage.getGiftName(), giftMessage.getGiftName())) {
                currentGift.increaseCount();
                Logger2.log("gift add num:" + currentGift.count);
            } else {
                Logger2.log("gift add new");
                View v = LayoutInflater.from(context).inflate(R.layout.view_call_gift, container, false);
                GiftViewHolder holder = new GiftViewHolder(v);
                holder.bind(giftMessage, anim);
                currentGift = holder;
                // Clearing the container first keeps the new gift as the only banner shown.
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
                container.addView(v);
            }
            // Both branches restart the dismissal countdown.
            scheduleDismiss();
        } catch (Exception e) {
            // Failures from inflation or binding are printed and swallowed, so callers never see
            // them.
            e.printStackTrace();
        }
    }

    private class GiftViewHolder extends BaseViewHolder {
        private CallGiftMessage giftMessage;

        /**
         * The first gift counts as 1, so the first repeat shows "X2".
         */
        private int count = 1;

        private TextView tvGiftName;
        private ImageView ivLogo;
        private CircleImageView ivFace;
        private TextView tvName;
        private TextView tvNum;

        public GiftViewHolder(View rootView) {
            super(rootView);
            tvGiftName = (TextView) findViewById(R.id.tv_gift_name);
            ivLogo = (ImageView) findViewById(R.id.iv_logo);
            ivFace = (CircleImageView) findViewById(R.id.iv_face);
            tvName = (TextView) findViewById(R.id.tv_name);
            tvNum = (TextView) findViewById(R.id.tv_num);
        }

        void bind(CallGiftMessage giftMessage, boolean anim) {
            this.giftMessage = giftMessage;

            tvName.setText(giftMessage.getSentName());
            // Uses the "give" label when the message's uid is the signed-in user, and "receive"
            // otherwise.
            if (UserStore.getInstance().isCurrentUser(giftMessage.getUid())) {
                tvGiftName.setText(String.format("%s %s", context.getString(R.string.give), giftMessage.getGiftName()));
            } else {
                tvGiftName.setText(String.format("%s %s", context.getString(R.string.receive), giftMessage.getGiftName()));
            }


            Glide.with(getContext()).load(giftMessage.getSentPhoto()).into(ivFace);
            Glide.with(getContext()).load(giftMessage.getGiftLogo()).into(ivLogo);

            // Only the gift logo is scaled; addGift always passes true.
            if (anim) {
                Animation anim2 = AnimationUtils.loadAnimation(getContext(), R.anim.gift_scale_anim);
                ivLogo.startAnimation(anim2);
            }
        }

        void increaseCount() {
            // Pre-increment shows the new total rather than the old one.
            tvNum.setText(String.format("X%s", ++count));
        }
    }
}
