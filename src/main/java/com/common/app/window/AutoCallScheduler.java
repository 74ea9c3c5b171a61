/*
 * Polls the server for a pending call at intervals and, when one arrives, opens VideoFalseActivity
 * from the given activity. start() arms a one-shot Handler timer; when it fires,
 * requestCallCheck() queries getMachineView, and its onFinish re-arms the timer with the default
 * delay, so the checks form a loop. The scheduled flag keeps at most one timer pending, paused
 * stops new timers from being armed, and running lets resume() restart the loop only once start()
 * has been called.
 */
package com.common.app.window;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.agora.video.VideoFalseActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ActivityStackManager;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Show1V1View;
import com.common.app.network.response.UserCall;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AutoCallScheduler {
    private boolean scheduled;
    private boolean running;
    private boolean paused;
    /**
     * Delay in milliseconds, as passed to postDelayed: 35 * 1000 gives 35 seconds between checks.
     */
    private long defaultDelay = 35 * 1000;
    private Activity activity;

    public AutoCallScheduler(Activity activity) {
        this.activity = activity;
    }

    private void requestCallCheck() {
        ApiClient.getInstance().getApiService().getMachineView()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Show1V1View>() {
                    @Override
                    public void onSuccess(Show1V1View result) {
                        UserCall call = result.call;
                        // A response without a call, or whose call has an empty ltid, opens
                        // nothing.
                        if (call != null && !TextUtils.isEmpty(call.ltid)) {
                            // No second call screen is opened while either video activity is still
                            // alive.
                            if (ActivityStackManager.getInstance().isActivityAlive(Video1V1Activity.class)) {
                                return;
                            }

                            if (ActivityStackManager.getInstance().isActivityAlive(VideoFalseActivity.class)) {
                                return;
                            }

                            // A call whose ltid equals the current user's own uuid is ignored.
                            if (TextUtils.equals(result.call.ltid, UserStore.getInstance().getUuid())) {
                                return;
                            }

                            ActivityNavigator.startActivity(activity,
                                    VideoFalseActivity.createIntent(activity, result.call));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The next check is armed from onFinish, so whether another check is
                        // scheduled depends on the observer reaching onFinish.
                        scheduleCheck(defaultDelay);
                    }
                });
    }

    private void scheduleCheck(long time) {
        // 暂停了，暂定计时check
        if (paused) {
            return;
        }

        // A timer is already pending, so a second one would only double the polling.
        if (scheduled) {
            return;
        }
        scheduled = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the request, so the scheduleCheck call in onFinish
                // can arm the next timer.
                scheduled = false;
                requestCallCheck();
            }
        }, time);
    }

    /**
     * 开始计时
     * @param timeoutSeconds 延迟时间，单位秒，0 时使用默认值
     */
    public void start(long timeoutSeconds) {
        paused = false;
        running = true;
        // The argument is converted to milliseconds: start(10) waits 10000 ms, while start(0)
        // falls back to defaultDelay, 35000 ms.
        scheduleCheck(timeoutSeconds == 0 ? defaultDelay : timeoutSeconds * 1000);
    }

    public void pause() {
        // Only sets the flag; a timer that is already posted still fires one request, and after
        // that the scheduleCheck in onFinish returns early, ending the loop.
        paused = true;
    }

    public void resume() {
        paused = false;
        // Restarts only if start() ran before, and always uses defaultDelay rather than the
        // timeout given to start().
        if (running) {
            scheduleCheck(defaultDelay);
        }
    }
}
