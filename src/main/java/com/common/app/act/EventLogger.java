/*
 * Builds one analytics event as a string-keyed map and posts it to the API's trace request. The
 * constructor fills the common fields: user id, device, OS version, package version and a
 * timestamp. The fluent setters add event-specific fields and return the same logger, so calls can
 * chain before send. send posts the map on the IO scheduler and ignores the reply.
 */
package com.common.app.act;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.helper.AppUtils;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.LanguageUtils;
import com.common.app.network.base.BaseObserver;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class EventLogger {
    private Map<String, Object> params = new HashMap<>();

    public EventLogger() {
        // The timestamp below is taken at construction, so it marks when the logger was built, not
        // when send runs; a logger sent twice reports the same time both times.
        params.clear();
        // uid
        params.put("uid", UserStore.getInstance().getUuid());
        // 客户端信息
        params.put("device", LanguageUtils.getDevice());
        // 系统版本
        params.put("os_version", LanguageUtils.getOsVersion());
        // 包版本
        params.put("pkg_version", AppUtils.getVersionName());
        // 时间戳
        params.put("timestamp", System.currentTimeMillis());
    }

    public void send() {
        // When isUserAct is false the event is dropped without any request and is not kept for
        // later.
        if (!UserStore.getInstance().isUserAct()) return;
        ApiClient.getInstance().getApiService().trace(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }
                });
    }

    /**
     * 设置当前事件描述信息
     */
    public EventLogger setEventDesc(String eventDesc) {
        // params is a HashMap, so setting the same field twice keeps only the last value.
        params.put("event_desc", eventDesc);
        return this;
    }

    /**
     * 设置当前事件的拓展信息
     *
     * @param ext {@link com.common.app.act.ActExt}
     */
    public EventLogger setEventExt(ActExt ext) {
        // The extension is stored as a JSON string produced by Gson, not as a nested map.
        params.put("event_ext", GsonProvider.getGson().toJson(ext));
        return this;
    }

    /**
     * 设置当前事件的具体内容
     */
    public EventLogger setEvent(String event) {
        params.put("event", event);
        return this;
    }

    /**
     * 设置当前事件的结果
     */
    public EventLogger setEventResult(String eventResult) {
        params.put("event_result", eventResult);
        return this;
    }


    /**
     * 设置当前事件类型
     */
    public EventLogger setEventType(String eventType) {
        // The value is stored under the key event_typ, spelled exactly as here.
        params.put("event_typ", eventType);
        return this;
    }
}
