/*
 * Draws a countdown bar from two stacked image backgrounds whose drawable level drops from
 * maxLevel to zero over allTime milliseconds. setAllTime fills both bars and sets the duration.
 * startTimer then runs a Timer that calls onTick every tickInterval ms on a background thread.
 * onTick posts each new level to a handler on the constructing thread's looper, which applies the
 * level and calls onFinish when it reaches zero. A generation counter, bumped by startTimer and
 * setAllTime, lets the handler drop level messages sent before the latest reset.
 */
package com.common.app.ui.match.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.util.log.Logger2;

import com.mobi.ensugar.R;

import java.util.Timer;
import java.util.TimerTask;

public class ClipProgress extends FrameLayout {
    private ImageView yellowView;
    private ImageView grayView;
    private boolean running;
    private Timer timer;
    private int allTime;
    private ProgressListener progressListener;
    private int maxLevel = 10000;
    private int tickInterval = 50;
    /**
     * Each level message carries this value as arg1. It is volatile because the timer thread reads
     * it while the UI thread increments it.
     */
    private volatile int generation;
    /**
     * The handler is bound to Looper.myLooper(), so the view has to be built on a thread that has
     * a looper; levels and the listener call then run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message sent before the last setAllTime or startTimer carries an older generation
            // and is ignored, so a stale tick cannot overwrite a freshly filled bar.
            if (msg.arg1 != generation) {
                return false;
            }
            grayView.getBackground().setLevel(msg.what);
            yellowView.getBackground().setLevel(msg.what);
            // Level 0 is sent by the one tick that reaches or passes zero, and that tick also
            // stops the timer, so onFinish runs once per countdown.
            if (msg.what <= 0) {
                Logger2.log("match clip progress what:" + msg.what);
                if (progressListener != null) {
                    progressListener.onFinish();
                }
            }
            return false;
        }
    });


    public ClipProgress(@NonNull Context context) {
        this(context, null);
    }

    public ClipProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipProgress(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void onTick() {
        // Each tick subtracts a fixed step from the level currently on the yellow drawable; it
        // does not measure elapsed time.
        int currentLevel = yellowView.getBackground().getLevel();

        // A zero or negative duration would make the division below invalid, so the timer just
        // stops and onFinish is never reached.
        if (allTime <= 0) {
            stopTimer();
            return;
        } else {
            // level removed per tick, so that the bar empties in allTime ms. Example: with
            // allTime 10000 ms, 10000 * 50 / 10000 = 50 is removed per tick, so 200 ticks of 50 ms
            // empty it in 10 s; with 15000 ms, 33 per tick empties it in about 15 s.
            int middle = Math.max(1, maxLevel * tickInterval / allTime);
            int desLevel = currentLevel - middle;
            // Any tick that would reach or pass zero sends exactly 0 and stops the timer, so the
            // bar never shows a negative level.
            if (desLevel > 0) {
                handler.obtainMessage(desLevel, generation, 0).sendToTarget();
            } else {
                handler.obtainMessage(0, generation, 0).sendToTarget();
                stopTimer();
            }
        }
    }

    private void initViews() {
        yellowView = new ImageView(getContext());
        yellowView.setBackgroundResource(R.drawable.clip_progress_yellew);
        addView(yellowView);

        grayView = new ImageView(getContext());
        grayView.setBackgroundResource(R.drawable.clip_progress_gray);
        addView(grayView);
    }

    private void showGray() {
        grayView.setVisibility(VISIBLE);
    }

    public void hideGray() {
        grayView.setVisibility(GONE);
    }

    public synchronized void startTimer() {
        // A call while a timer exists is ignored; stopTimer has to run first. A restart continues
        // from the current level unless setAllTime refilled the bar.
        if (timer == null) {
            final Timer t = new Timer();
            timer = t;
            // Bumping generation here discards level messages still queued from an earlier run.
            generation++;
            running = true;
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (ClipProgress.this) {
                        // Checking both running and timer == t under the view's lock keeps a task
                        // from an already cancelled timer from ticking.
                        if (running && timer == t) {
                            onTick();
                        }
                    }
                }
            }, 0, tickInterval);
        }
    }

    public synchronized void stopTimer() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only hides: passing false leaves the gray bar as it is, and only setAllTime shows it again.
     */
    public void setGrayHidden(boolean hidden) {
        if (hidden) {
            hideGray();
        }
    }

    public void setAllTime(int time) {
        allTime = time;
        // Bumping generation drops messages from a timer that is still running, so the bars stay
        // full after this reset; the timer itself is not stopped.
        generation++;
        showGray();
        grayView.getBackground().setLevel(maxLevel);
        yellowView.getBackground().setLevel(maxLevel);
        Logger2.log("match clip progress what:" + yellowView.getBackground().getLevel() + "|" + grayView.getBackground().getLevel());
    }

    public void setOnProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onFinish();
    }
}
