/*
 * Stand-in for com.adjust.sdk.Adjust (Adjust attribution SDK, not served here): takes the calls of
 * the app and sends nothing anywhere; with LogLevel.VERBOSE it writes each call to the log.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        log("onCreate environment=" + adjustConfig.environment);
    }

    public static void onResume() {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        log("trackEvent " + event);
    }

    private static void log(String message) {
        if (config != null && config.logLevel == LogLevel.VERBOSE) {
            Log.v(TAG, message);
        }
    }
}
