/*
 * Wraps an OkHttp response body so that every read from its stream reports progress to a listener.
 * Length and type come straight from the wrapped body, and the stream is wrapped once and then
 * cached.
 */
package com.common.app.account;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        // Cached so repeated calls share one buffer and one running count; wrapping again would
        // restart the count at zero.
        if (bufferedSource == null)
            bufferedSource = Okio.buffer(source(responseBody.source()));
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytes = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks the end of the stream and adds nothing, yet the listener is
                // still called with the final total.
                totalBytes += (bytesRead != -1) ? bytesRead : 0;
                progressListener.onProgress(responseBody.contentLength(), totalBytes);
                return bytesRead;
            }
        };
    }

}
