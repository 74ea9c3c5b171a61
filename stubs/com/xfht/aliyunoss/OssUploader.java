// Stand-in for the app's OSS upload library (not served here): the OssUploadCallback surface over
// OssUploadTask, which sends the files to the backend stand-in (see there).
package com.xfht.aliyunoss;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class OssUploader {
    private final OssUploadTask task;
    private boolean imageMode;
    private OssUploadCallback callback;

    public OssUploader(Context context, List<String> files) {
        task = new OssUploadTask(context, files);
    }

    public void setUserId(String userId) {
        task.setUuid(userId);
    }

    /** Marks the files as images; they are uploaded as they are. */
    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }

    public void setCallback(OssUploadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        task.setListener(new OssUploadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (callback != null) callback.onProgress(currentSize, totalSize);
            }

            @Override
            public void onSuccess(LinkedList<String> urls) {
                if (callback != null) {
                    callback.onSuccess(urls);
                    callback.onFinish();
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) callback.onFinish();
            }
        });
        task.start();
    }
}
