// Stand-in for the app's OSS upload library (not served here): listener of OssUploadTask.
package com.xfht.aliyunoss;

import java.util.LinkedList;

/** Called on the main thread. */
public interface OssUploadListener {
    /** Bytes sent so far over the bytes of all files. */
    void onProgress(long currentSize, long totalSize);

    /** The URLs of the uploaded files, in the order of the given paths. */
    void onSuccess(LinkedList<String> urls);

    void onFailure();
}
