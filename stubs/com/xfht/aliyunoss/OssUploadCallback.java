// Stand-in for the app's OSS upload library (not served here): callback of OssUploader.
package com.xfht.aliyunoss;

import java.util.LinkedList;

/** Called on the main thread; onFinish comes last, after onSuccess or after a failure. */
public interface OssUploadCallback {
    void onSuccess(LinkedList<String> urls);

    void onFinish();

    void onProgress(long progress, long total);
}
