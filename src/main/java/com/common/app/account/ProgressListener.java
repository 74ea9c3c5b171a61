/*
 * Callback for download progress, given the content length and the bytes read so far.
 */
package com.common.app.account;

public interface ProgressListener {
    void onProgress(long totalBytes, long remainingBytes);
}
