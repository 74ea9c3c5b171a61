// Stand-in for RongCloud's push SDK (not served here): the app's receiver of push events.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

/**
 * Turns push broadcasts into calls: ACTION_ARRIVED and ACTION_CLICKED carry the extras
 * pushType (a PushType name), objectName, pushContent, pushData and extra; ACTION_PUSH_STATE
 * carries pushType, deviceId and resultCode (long).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    /** Returns true when the app shows the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType type,
            PushNotificationMessage message);

    /** Returns true when the app handles the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType type,
            PushNotificationMessage message);

    public void onThirdPartyPushState(PushType type, String deviceId, long resultCode) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String typeName = intent.getStringExtra("pushType");
        PushType type = typeName == null ? PushType.RONG : PushType.valueOf(typeName);
        PushNotificationMessage message = new PushNotificationMessage(
                intent.getStringExtra("objectName"), intent.getStringExtra("pushContent"),
                intent.getStringExtra("pushData"), intent.getStringExtra("extra"));
        if (ACTION_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, type, message);
        } else if (ACTION_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, type, message);
        } else if (ACTION_PUSH_STATE.equals(intent.getAction())) {
            onThirdPartyPushState(type, intent.getStringExtra("deviceId"),
                    intent.getLongExtra("resultCode", 0));
        }
    }
}
