/*
 * Controls the lifecycle of one EventReporter. The constructor initializes the reporting SDK
 * context. start replaces any existing reporter with a new one built from the stored trace id and
 * SDK version. Other calls are forwarded only while a reporter exists, so before start or after
 * stop they are dropped, except that updateTraceId and setSDKVersion still remember their values
 * for the next start.
 */
package app.player.report;

import android.content.Context;

import com.alivc.conan.AlivcConan;
import com.aliyun.player.Player;
import com.cicada.player.utils.Logger;

// 上报管理类，提供事件上报能力
public class ReportController {

    private Context context = null;

    // traceid
    private String traceId = null;
    // SDK版本
    private String sdkVersion = null;

    // 事件上报类
    private EventReporter eventReporter = null;

    public ReportController(Context context, String traceId) {
        this.context = context;
        this.traceId = traceId;
        // 初始化上下文
        AlivcConan.initSDKContext(context);
    }

    public void stop() {
        if (eventReporter != null) {
            eventReporter.setCyclistInterval(0);
            eventReporter.destroy();
            eventReporter = null;
        }
    }

    public void sendOnceEvent() {
        if (eventReporter != null) {
            eventReporter.sendOnceEvent();
        }
    }

    public void setCyclistInterval(int interval) {
        if (eventReporter != null) {
            eventReporter.setCyclistInterval(interval);
        }
    }

    public void setSubModuleName(String submoduleName) {
        if (eventReporter != null) {
            eventReporter.setSubModuleName(submoduleName);
        }
    }

    public void updateTraceId(String traceId) {
        this.traceId = traceId;
        if (traceId == null){
            return;
        }

        if (eventReporter != null) {
            eventReporter.updateTraceId(traceId);
        }
        // The logger receives the new trace id even when no reporter is running.
        Logger.getInstance(context).setTraceId(this.traceId);
    }

    public void setSDKVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        if (eventReporter != null) {
            eventReporter.setSDKVersion(sdkVersion);
        }
    }

    public void start() {
        // Releasing the previous reporter first prevents two reporters with live timers from
        // coexisting after a restart.
        stop();
        // 初始化EventReporter对象
        eventReporter = new EventReporter(context, traceId);
        eventReporter.setSDKVersion(this.sdkVersion);
        Logger.getInstance(context).setTraceId(this.traceId);
    }

    public void setReportEventListener(Player.ReportEventListener callback) {
        // The listener is not kept here, so it reaches only the current reporter and is not
        // carried over when start builds a new one.
        if (eventReporter != null) {
            eventReporter.setReportEventListener(callback);
        }
    }
}
