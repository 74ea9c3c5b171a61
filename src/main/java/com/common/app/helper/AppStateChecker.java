/*
 * Answers whether this process is in the foreground and whether notifications are allowed, and
 * opens the app's notification settings screen. The notification methods use the App instance, not
 * a passed Context.
 */
package com.common.app.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.common.app.ui.App;

/**
 * Whether the app is in front of the user, and whether it may post notifications.
 */
public class AppStateChecker {

    public static boolean isAppForeground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills info with the state of the calling process itself, so no list of running processes
        // is needed.
        ActivityManager.getMyMemoryState(info);
        // Only IMPORTANCE_FOREGROUND counts; a process that is merely visible or runs a foreground
        // service gives false.
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isBackground(Context context) {
        return !isAppForeground(context);
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(App.getInstance()).areNotificationsEnabled();
    }

    /** Opens the system screen of this app's notification settings. */
    public static void openNotificationSettings() {
        App app = App.getInstance();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
