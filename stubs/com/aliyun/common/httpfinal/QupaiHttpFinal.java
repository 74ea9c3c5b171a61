// Stand-in for the Aliyun short-video SDK's HTTP setup (not served here). The SDK's own requests
// are not made here, so setting it up only builds the shared OkHttp client.
package com.aliyun.common.httpfinal;

import okhttp3.OkHttpClient;

public class QupaiHttpFinal {
    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();
    private OkHttpClient client;

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void initOkHttpFinal() {
        if (client == null) {
            client = new OkHttpClient();
        }
    }
}
