/*
 * Runs a java.util.Timer that either fires a caller's TimerTask or counts elapsed time for a
 * TickListener, and a non-null timer field means it is running. Both schedule and start call stop
 * first, so this object has at most one active timer, and stop cancels it, resets the count and
 * clears the field.
 */
package com.common.app.widget.live;

import java.util.Timer;
import java.util.TimerTask;

public class TickTimer {

    private Timer timer;

    private long elapsedMillis;

    private long intervalMillis = 1000;

    public boolean isRunning() {
        return timer != null;
    }


    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void schedule(final TimerTask task) {
        stop();

        timer = new Timer();
        timer.schedule(task, this.intervalMillis, this.intervalMillis);
    }

    public void stop() {
        elapsedMillis = 0;

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    // Reports the total elapsed time to the listener after every interval.
    public void start(TickListener listener) {
        stop();
        elapsedMillis = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the listener is called off the main
                // thread; with the default 1000 ms interval the third tick reports 3000 and 3.
                elapsedMillis += intervalMillis;
                if (listener != null) {
                    listener.onTick(elapsedMillis, (int) (elapsedMillis / 1000));
                }
            }
        }, intervalMillis, intervalMillis);
    }

    public interface TickListener {

        void onTick(long elapsedMillis, int elapsedSeconds);
    }

}
