/*
 * A floating card shows a gift with a countdown ring and a seconds label, and hides itself when
 * the countdown runs out. Callers set the gift with setData or showGift and the length in seconds
 * with setMaxProgress. show makes the card visible with a slide-in and starts the countdown, while
 * hide makes it gone and stops the timer. Progress is kept in milliseconds, that is, seconds times
 * 1000. Anchors see only the timer; other users see a close button and a send button that hands
 * the gift to the listener.
 */
package com.common.app.agora.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.account2.UserStore;
import com.common.app.common.widget.CircularProgressView;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Gift;
import com.common.app.ui.App;
import com.common.app.widget.live.TickTimer;
import com.mobi.ensugar.R;

public class WantGiftView extends FrameLayout {
    private View rootView;
    private ImageView closeView;
    private ImageView giftImage;
    private TextView msgView;
    private View sendView;
    private CircularProgressView progressView;
    private TextView timeView;
    private TickTimer countDownTimer;
    private WantGiftListener listener;
    private Gift gift;
    /**
     * Countdown length in seconds. It stays 0 until setMaxProgress is called, and with 0 the first
     * tick gives a remain of 0 or less, which hides the card at once.
     */
    private int maxProgress;

    public WantGiftView(Context context) {
        this(context, null);
    }

    public WantGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WantGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The layout is inflated with attachToRoot false and then added by hand, so its root
        // becomes a child of this frame.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_want_gift, this, false);
        addView(view);
        closeView = view.findViewById(R.id.iv_close);
        giftImage = view.findViewById(R.id.iv_gift);
        msgView = view.findViewById(R.id.tv_msg);
        sendView = view.findViewById(R.id.ll_send);
        progressView = view.findViewById(R.id.progressView);
        timeView = view.findViewById(R.id.tv_time);
        rootView = view.findViewById(R.id.rl_view);
        progressView.setNormalColor(ContextCompat.getColor(getContext(), R.color.color_purple_bd1fff));
        progressView.setSecondColor(ContextCompat.getColor(getContext(), R.color.color_white));
        progressView.setStroke(2.0F);
        countDownTimer = new TickTimer();

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSendGift(gift);
                }
            }
        });
        // The card starts hidden, and because listener is still null during construction, no
        // onHide fires here.
        hide();
    }

    public void hide() {
        setVisibility(GONE);
        if (null != listener) {
            listener.onHide();
        }
        // Stopping the timer here also ends it when hide is reached from the countdown's final
        // tick.
        stopCountdown();
    }

    public Gift getGift() {
        return gift;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left);
        rootView.setAnimation(animation);
        if (null != listener) {
            listener.onShow();
        }
        startCountdown();
    }

    public void startCountdown() {
        // Resets the label and ring to full before the first tick; for example, a maxProgress of
        // 15 shows "15s" with progress 15000.
        timeView.setText(String.format("%ss", String.valueOf(maxProgress)));
        progressView.setProcess(1000 * maxProgress);
        // Ticks every 100 ms, so the ring moves in small steps while the label changes only once
        // per whole second.
        countDownTimer.setIntervalMillis(100);
        countDownTimer.start(new TickTimer.TickListener() {
            @Override
            public void onTick(long elapsedMillis, int elapsedSeconds) {
                App.getHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        // remain uses whole elapsed seconds: with maxProgress 15 and
                        // elapsedSeconds 14, remain is 1 and the card stays; at elapsedSeconds 15
                        // it hides.
                        int remain = maxProgress - elapsedSeconds;
                        // Remaining milliseconds: with maxProgress 15 and 4000 ms elapsed, progress
                        // is 11000.
                        int progress = (int) (maxProgress * 1000 - elapsedMillis);
                        if (remain > 0) {
                            progressView.setProcess(progress);
                            timeView.setText(String.format("%ss", String.valueOf(remain)));
                        } else {
                            // Reached when remain is 0 or below: the ring and label are zeroed,
                            // then hide stops the timer and notifies the listener.
                            progressView.setProcess(0);
                            timeView.setText(String.format("%ss", "0"));
                            hide();
                        }
                    }
                });
            }
        });
    }

    public void stopCountdown() {
        countDownTimer.stop();
    }

    /**
     * showGift loads the gift and starts the countdown but changes neither visibility nor
     * animation; show does that.
     */
    public void showGift(Gift gift) {
        setData(gift);
        startCountdown();
    }

    public void setData(Gift gift) {
        this.gift = gift;
        // gift must not be null, because its image field is read immediately.
        ImageLoader.getInstance().loadImageWithContext(getContext(), gift.image, giftImage,
                ImageOptions.defaultOptions());
        if (UserStore.getInstance().isAnchor()) {
            closeView.setVisibility(GONE);
            sendView.setVisibility(GONE);
            timeView.setVisibility(VISIBLE);
        } else {
            closeView.setVisibility(VISIBLE);
            timeView.setVisibility(GONE);
            sendView.setVisibility(VISIBLE);
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // Total and current progress are both in milliseconds, so 15 seconds sets both to 15000,
        // which shows a full ring.
        progressView.setTotal(maxProgress * 1000);
        progressView.setProcess(this.maxProgress * 1000);
    }

    /**
     * Callbacks reach only a listener that is set before the event; earlier show or hide calls are
     * not replayed.
     */
    public void setOnWantGiftListener(WantGiftListener listener) {
        this.listener = listener;
    }

    public interface WantGiftListener {

        /**
         * Receives the gift from the last setData call, which is null if no gift has been set yet.
         */
        void onSendGift(Gift gift);

        void onShow();

        void onHide();
    }
}
