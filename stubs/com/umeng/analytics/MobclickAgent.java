/*
 * Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent). The served Umeng jar is
 * built for Android's runtime only and fails the JVM's bytecode verifier under Robolectric, and an
 * analytics service is not rebuilt here: this accepts the calls and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", "event " + eventId + ": " + label);
    }
}
