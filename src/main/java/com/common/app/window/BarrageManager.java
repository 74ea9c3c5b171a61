/*
 * Shows user event messages one at a time in a BarrageView laid over the activity window, which
 * doesn't take touches or focus. fetchBarrages() loads messages into a static queue; showNext()
 * adds the overlay and shows the head item, and each onBarrageViewHidden callback from the view
 * shows the next item. When the queue runs out, the callback removes the overlay and schedules
 * another fetch in 60 seconds. The stopped flag, set by pause() and cleared by resume(), halts
 * fetching and chaining, and release() detaches the view and drops the window references.
 */
package com.common.app.window;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.helper.DisplayUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;

import java.util.LinkedList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import base.util.log.Logger2;
import io.reactivex.schedulers.Schedulers;

public class BarrageManager implements BarrageView.OnBarrageViewChangeListener {
    private Activity activity;
    private WindowManager windowManager;
    /**
     * Static, so every instance shares one queue, and its contents outlive release().
     */
    private static LinkedList<UserInfo> queue = new LinkedList<>();
    private BarrageView view;
    private boolean stopped;
    private boolean retryScheduled;

    public BarrageManager(Activity activity) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
    }

    /**
     * Replaces the queue contents instead of appending. If the new list is empty, showNext()
     * schedules another fetch.
     */
    private void refreshQueue(List<UserInfo> data) {
        queue.clear();
        queue.addAll(data);
        if (!stopped) {
            showNext();
        }
    }

    private void addBarrageView() {
        Logger2.log("window add view start size:" + queue.size());
        // When the activity is finishing or released, nothing is added and the queue is left
        // unchanged.
        if (windowManager != null && activity != null && !activity.isFinishing()) {
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.START | Gravity.TOP;
            params.format = PixelFormat.RGBA_8888;
            // The overlay sits 70dp below the top, spans the full width and is a fixed 100 pixels
            // tall. The NOT_TOUCHABLE and NOT_FOCUSABLE flags let input pass through to the
            // activity.
            params.y = (int) DisplayUtils.dpToPx(activity, 70.0F);
            params.x = 0;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = 100;

            view = new BarrageView(activity);
            view.setOnBarrageViewChangeListenr(this);
            windowManager.addView(view, params);
            // showNext() calls this only with a non-empty queue, so getFirst() has an item to
            // return.
            view.showBarrage(queue.getFirst());
            queue.removeFirst();
        }
    }

    private void fetchBarrages() {
        if (!UserStore.getInstance().isLoggedIn()) {
            return;
        }

        // 暂停了，暂定获取
        if (stopped) {
            return;
        }

        ApiClient.getInstance().getApiService().getBarrageMessages(1, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int code, String message, ListInfo<UserInfo> data) {
                        super.onError(code, message, data);
                        // A failed fetch retries through the same 60-second timer used when the
                        // queue empties.
                        scheduleFetch();
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> result) {
                        refreshQueue(result.rows);
                    }
                });
    }

    private void removeView() {
        try {
            // Detaches the view synchronously; an exception, for example when the view is no
            // longer attached, is caught and printed so that pause or release can continue.
            if (windowManager != null && view != null) {
                windowManager.removeViewImmediate(view);
                view = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleFetch() {
        // At most one delayed fetch is pending at a time.
        if (retryScheduled) {
            return;
        }

        retryScheduled = true;
        // Waits 60 * 1000 ms, one minute, before fetching again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retryScheduled = false;
                fetchBarrages();
            }
        }, 60 * 1000);
    }

    @Override
    public void onBarrageViewHidden() {
        Logger2.log("window onHideView add view start size:" + queue.size());
        // 暂停了，不进行计时了
        if (stopped) {
            // After pause() the view is already detached, so a dismiss that finishes late stops
            // here instead of chaining.
            return;
        }

        // 队列还有数据，连播
        if (!queue.isEmpty()) {
            // Reuses the view that is already attached, so the next message follows immediately.
            view.showBarrage(queue.getFirst());
            queue.removeFirst();
        } else {
            // The queue is drained, so the overlay is removed and a new batch is requested in 60
            // seconds.
            removeView();
            scheduleFetch();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        stopped = true;
        removeView();
    }

    /**
     * 恢复
     */
    public void resume() {
        stopped = false;
        // A fetch that fired while stopped did nothing, so resume() has to restart the cycle
        // itself by showing what is queued or scheduling a fetch.
        if (UserStore.getInstance().isLoggedIn()) {
            showNext();
        }
    }

    public void showNext() {
        if (!queue.isEmpty()) {
            addBarrageView();
        } else {
            scheduleFetch();
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Does not set stopped, so a pending fetch timer can still run; addBarrageView then skips
        // because windowManager is null.
        removeView();
        activity = null;
        windowManager = null;
        view = null;
    }
}
