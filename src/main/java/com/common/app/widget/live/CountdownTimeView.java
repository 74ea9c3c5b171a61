/*
 * Shows a live-session bill line (price, elapsed time, amount due) and, near the end of a maximum
 * duration, a mm:ss countdown row with a recharge button. setData decides from the income's mode
 * and billing_state whether to start the ticker, stop it, or report an end. Each tick of the
 * TimerTask adds one to elapsedSeconds and posts updateCountdown through App.getHelper(), which
 * redraws the bill and countdown. The listener is told when the remaining time reaches zero, or
 * when billing ends while the view is shown.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.common.app.helper.TimeUtils;
import com.common.app.helper2.RechargeHelper;
import com.common.app.network.response.LiveIncome;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

import java.util.TimerTask;

public class CountdownTimeView extends FrameLayout implements View.OnClickListener {
    public interface CountdownListener {
        void onCountdownFinished();
    }

    private TextView countdownTimeView;
    private TextView rechargeView;
    private View countdownLayout;
    private TextView liveBillView;

    private TickTimer countdownTimer;
    /**
     * Seconds since startCountdown reset it to zero; the timer task increments it and
     * updateCountdown reads it.
     */
    private long elapsedSeconds;
    /**
     * Allowed session length in seconds, taken from the income; zero or below keeps the countdown
     * row hidden.
     */
    private long maxDuration;
    /**
     * How many seconds before maxDuration the countdown row starts to show.
     */
    private long startCountdownSeconds;
    private int price;
    private int freeMinutes;
    private CountdownListener countdownListener;

    public CountdownTimeView(Context context) {
        this(context, null);
    }

    public CountdownTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownTimeView(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_countdown, this, false);
        countdownTimeView = contentView.findViewById(R.id.tv_countdown_time);
        rechargeView = contentView.findViewById(R.id.tv_recharge);
        rechargeView.setOnClickListener(this);
        countdownLayout = contentView.findViewById(R.id.ll_countdown_view);
        liveBillView = contentView.findViewById(R.id.tv_live_bill);
        addView(contentView);
        // Stays hidden until startCountdown runs; stopCountdown hides it again.
        setVisibility(GONE);
        countdownTimer = new TickTimer();
    }

    private void updateCountdown() {
        // Every started minute beyond the free minutes is billed at the given price
        int duration = (int) ((elapsedSeconds / 60) + 1);
        // Example: elapsedSeconds 125 gives duration 125/60+1 = 3; with freeMinutes 1 and price 10
        // the amount is (3-1)*10 = 20. At elapsedSeconds 0 the duration is already 1.
        int value = duration > freeMinutes ? (duration - freeMinutes) * price : 0;
        liveBillView.setText(String.format(getContext().getString(R.string.live_countdown_time_s), String.valueOf(price),
                TimeUtils.formatDuration(elapsedSeconds * 1000), String.valueOf(value)));
        // On the first call from startCountdown elapsedSeconds is 0, so the row starts hidden even
        // when the other values are set.
        if (maxDuration <= 0 || elapsedSeconds <= 0 || startCountdownSeconds <= 0) {
            countdownLayout.setVisibility(View.GONE);
            return;
        }
        long timeLeft = maxDuration - elapsedSeconds;
        // Example: maxDuration 600 and startCountdownSeconds 60; at elapsedSeconds 545 timeLeft is
        // 55, which is at most 60, so the row shows 00:55.
        if (timeLeft <= startCountdownSeconds) {
            setTime(timeLeft);
            countdownLayout.setVisibility(View.VISIBLE);
        } else {
            countdownLayout.setVisibility(View.GONE);
        }
        // The timer is not stopped here, so the listener is called again on each later tick while
        // timeLeft stays at or below zero.
        if (timeLeft <= 0 && countdownListener != null) {
            countdownListener.onCountdownFinished();
        }
    }

    private void startCountdown() {
        // A running timer keeps its elapsed time, so repeated setData calls in mode 2 do not reset
        // the bill.
        if (countdownTimer.isRunning()) {
            return;
        }
        setVisibility(VISIBLE);
        elapsedSeconds = 0;
        // Draws the bill for second zero right away instead of waiting for the first tick.
        updateCountdown();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Only the counter changes inside the task; all view updates go through the posted
                // runnable.
                elapsedSeconds += 1;
                App.getHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        updateCountdown();
                    }
                });

            }
        });
    }

    private void setTime(long time) {
        // Seconds are turned into milliseconds for TimeUtils.formatTime.
        String formattedTime = TimeUtils.formatTime(time * 1000, "mm:ss");
        countdownTimeView.setText(formattedTime);
    }

    public boolean isCountdownVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void stopCountdown() {
        countdownTimer.stop();
        // Hiding the view makes isCountdownVisible return false, which setData uses to decide
        // whether to notify the listener.
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        RechargeHelper.openRecharge(v);
    }

    public void setData(LiveIncome income) {
        // The pricing fields are refreshed on every mode 2 call, even when the timer is already
        // running; any other mode stops and hides the view.
        if (income.mode == 2) {
            maxDuration = income.max_live_duration;
            startCountdownSeconds = income.start_count_down_seconds;
            price = income.price;
            freeMinutes = income.free_minutes;
            // With billing_state 1 the listener is notified only if the view was still visible, so
            // a second billing_state 1 after stopping does not notify again.
            if (income.billing_state == 1) {
                if (isCountdownVisible()) {
                    stopCountdown();
                    if (countdownListener != null) {
                        countdownListener.onCountdownFinished();
                    }
                }
            } else {
                startCountdown();
            }
        } else {
            stopCountdown();
        }
    }

    public void setOnCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }
}
