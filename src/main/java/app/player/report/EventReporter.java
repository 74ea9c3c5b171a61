/*
 * Wraps an event reporter for the player. Construction builds its config with the app label and a
 * player business type, pushes any trace id, sets the submodule to "player" and forwards each
 * reported map to an optional listener. Periodic reporting runs on a main-looper Handler that
 * posts message 0 and re-arms it after every tick for as long as cyclistIntervalMs is positive.
 * updateTraceId also sends one immediate event. destroy stops the cycle and releases the reporter,
 * after which the forwarding methods do nothing.
 */
package app.player.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alivc.conan.AlivcConanBusinessType;
import com.alivc.conan.event.AlivcEventReporter;
import com.alivc.conan.event.AlivcEventReporterConfig;
import com.alivc.conan.event.AlivcEventReporterListener;
import com.aliyun.player.Player;

import java.lang.ref.WeakReference;
import java.util.Map;

public class EventReporter {

    private Context context = null;

    // 事件上报对象
    private AlivcEventReporter reporter = null;


    // traceid
    private String traceId = null;
    // SDK版本
    private String sdkVersion = null;

    /**
     * Created lazily on the first positive interval and set back to null when the interval drops
     * to zero or below.
     */
    private CyclistHandler handler;
    /**
     * 0 means periodic reporting is off; onCyclistTick re-arms only while this is positive.
     */
    private int cyclistIntervalMs = 0;

    private Player.ReportEventListener reportListener = null;

    // 构造函数
    public EventReporter(Context context, String traceId) {
        this.context = context;
        this.traceId = traceId;
        initReporter();
    }

    // 在主线程定时触发周期事件上报
    private static class CyclistHandler extends Handler {
        /**
         * Held weakly so a still-queued delayed message does not keep the EventReporter alive.
         */
        private WeakReference<EventReporter> owner;
        public CyclistHandler(EventReporter v) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(v);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                EventReporter v = owner.get();
                if(v != null)
                    v.onCyclistTick();
            }
        }
    }

    /**
     * Sends one periodic event and then re-posts message 0 after the current interval. For
     * example, interval 5000 fires at 5 s, 10 s, 15 s, and so on, until setCyclistInterval(0)
     * clears the handler.
     */
    private void onCyclistTick() {
        if (reporter != null)
            reporter.sendCyclistEvent();
        if (handler != null && cyclistIntervalMs > 0)
            handler.sendEmptyMessageDelayed(0, cyclistIntervalMs);
    }

    private void initReporter() {
        AlivcEventReporterConfig config = new AlivcEventReporterConfig();
        //获取包管理器
        PackageManager pm = context.getPackageManager();
        //获取包信息
        try {
            // If the lookup fails, the config simply gets no application name and initialization
            // continues.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            CharSequence applicationName = packageInfo.applicationInfo.loadLabel(pm);
            config.setApplicationName(applicationName.toString());

        } catch (PackageManager.NameNotFoundException e) {
            // 获取不到应用名时不设置
        }

        config.setBusinessType(AlivcConanBusinessType.AlivcConanBusinessPlayer);
        config.setUseExternalAuth(false);
        reporter = new AlivcEventReporter(config);
        if (sdkVersion != null)
            reporter.setSDKVersion(sdkVersion);

        if (traceId != null)
            reporter.updateTraceId(traceId);

        reporter.setSubModuleName("player");
        reporter.refreshSessionId();

        reporter.setEventReportListener(new AlivcEventReporterListener() {
            @Override
            public void OnStsExpired(AlivcEventReporter reporter) {

            }

            @Override
            public void onEventReport(AlivcEventReporter reporter, Map<String, String> map) {
                // The field is read at each report, so a listener set after construction still
                // receives events.
                if (reportListener != null) {
                    reportListener.onReportEvent(map);
                }
            }

            @Override
            public void onStsWillExpireSoon(AlivcEventReporter reporter, long expireTimeMs) {

            }

            @Override
            public void onEventReportErrorOccur(AlivcEventReporter reviewEventReporter, int errorCode) {

            }
        });
    }

    // 停止周期上报并释放AlivcEventReporter对象
    public void destroy() {
        // Stops the timer first; nulling reporter then makes later sendOnceEvent and setter calls
        // no-ops.
        setCyclistInterval(0);
        if (reporter != null) {
            reporter.destory();
            reporter = null;
        }
    }

    public void sendOnceEvent() {
        if (reporter != null) {
            // 立即上报一次事件
            reporter.sendOnceEvent();
        }
    }

    public void setCyclistInterval(int intervalMs) {
        if (intervalMs > 0) {
            // Passing the current interval again is a no-op, so repeated calls do not restart the
            // countdown. A new value drops the pending tick and restarts timing: changing 5000 to
            // 2000 fires 2 s after the call.
            if (intervalMs != cyclistIntervalMs) {
                cyclistIntervalMs = intervalMs;
                if (handler == null)
                    handler = new CyclistHandler(this);

                // 延时一段时间
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, intervalMs);
            }
        } else {
            // Zero or a negative value disables ticking; a later positive value creates a fresh
            // handler.
            cyclistIntervalMs = 0;
            if (handler != null)
                handler.removeMessages(0);

            handler = null;
        }
    }

    public void setSubModuleName(String submoduleName) {
        if (reporter != null) {
            reporter.setSubModuleName(submoduleName);
        }
    }

    public void setSDKVersion(String sdkVersion) {
        // Stored even when null; it is pushed only when both the value and the reporter exist.
        this.sdkVersion = sdkVersion;
        if (sdkVersion != null && reporter != null)
            reporter.setSDKVersion(sdkVersion);
    }

    public void updateTraceId(String traceId) {
        // A null trace id is stored but not forwarded; a non-null one is forwarded and triggers
        // one immediate event.
        this.traceId = traceId;
        if (traceId == null){
            return;
        }

        if (reporter != null) {
            reporter.updateTraceId(traceId);
            sendOnceEvent();
        }
    }

    public void setReportEventListener(Player.ReportEventListener callback) {
        reportListener = callback;
    }
}
