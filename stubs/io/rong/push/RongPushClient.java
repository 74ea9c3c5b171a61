// Stand-in for RongCloud's push SDK (not served here). No push service is reached from here:
// push notifications come in as broadcasts to the app's PushMessageReceiver.
package io.rong.push;

import android.app.NotificationManager;
import android.content.Context;

import io.rong.push.pushconfig.PushConfig;

public class RongPushClient {

    private static PushConfig pushConfig;

    public static void setPushConfig(PushConfig config) {
        pushConfig = config;
    }

    /** Removes the app's notifications from the status bar. */
    public static void clearAllPushNotifications(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
