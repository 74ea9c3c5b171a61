package com.common.app.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.common.app.ui.App;

public class NotificationUtils {

    /**
     * An empty or null id cancels all of the app's notifications; otherwise the id must parse as
     * an int, so "5" cancels notification 5 and non-numeric text throws NumberFormatException.
     */
    public static void cancelNotification(String notificationId) {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (TextUtils.isEmpty(notificationId)) {
            manager.cancelAll();
        } else {
            manager.cancel(Integer.parseInt(notificationId));
        }
    }
}
