/*
 * Reports to the server which push channels were set up, judged from a push log file, and stores a
 * flag once a report is accepted. checkPushLog returns at once after a stored success. Otherwise
 * it reads the log on a background executor, looks for the FCM and RONG success lines, uploads
 * both results, and deletes the log only when FCM succeeded.
 */
package com.common.app.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.ui.App;

import base.util.log.Logger2;
import lib.storage.core.io.file.FileUtils2;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class PushConfig2 {
    private volatile static PushConfig2 instance = null;
    private String pushPreferenceKey = "push_fcm";
    @SuppressLint("SdCardPath")
    private String logFilePath = "/sdcard/Android/data/" + App.getInstance().getPackageName() + "/files/RLog/r.log";
    private String fcmSuccessLog = "Success to config push: FCM";
    private String rongSuccessLog = "Success to config push: RONG";

    public static PushConfig2 getInstance() {
        if (instance == null) {
            synchronized (PushConfig2.class) {
                if (instance == null) {
                    instance = new PushConfig2();
                }
            }
        }
        return instance;
    }

    private PushConfig2() {
    }

    private SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("data_push", Context.MODE_PRIVATE);
    }

    public void checkPushLog() {
        // Nothing in this class writes false, so once an upload is accepted the log is never read
        // again.
        if (isPushEnabled()) {
            return;
        }
        App.getHelper().execute(new Runnable() {
            @Override
            public void run() {
                // 从文件中读取推送日志判断推送通道配置
                String content = FileUtils2.readFile(logFilePath);
                Logger2.a("im log file read:" + content);
                // Plain substring checks, so a match anywhere in the file counts; both flags are
                // uploaded even when both are false.
                boolean isFCMSuccess = content.contains(fcmSuccessLog);
                Logger2.a("im log file read fcm:" + isFCMSuccess);
                boolean isRONGSuccess = content.contains(rongSuccessLog);
                Logger2.a("im log file read rong:" + isRONGSuccess);
                uploadPushStatus(isFCMSuccess, isRONGSuccess);

                // Without an FCM success the file stays in place for a later check.
                if (isFCMSuccess) {
                    FileUtils2.deleteFile(logFilePath);
                }
            }
        });
    }

    private void uploadPushStatus(final boolean fcm, final boolean rong) {
        ApiClient.getInstance().getApiService()
                .setFcmSettings(fcm ? 1 : 0, rong ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // Only an accepted upload stores true. On failure the preference keeps its
                        // false default, and the next checkPushLog reads the file again.
                        savePushState(true);
                    }
                });
    }

    private void savePushState(boolean pushState) {
        getPreferences().edit()
                .putBoolean(pushPreferenceKey, pushState)
                .apply();
    }

    public boolean isPushEnabled() {
        return getPreferences().getBoolean(pushPreferenceKey, false);
    }
}
