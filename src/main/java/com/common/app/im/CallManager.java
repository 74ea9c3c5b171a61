/*
 * Holds one pending call message in a static slot and, when asked, opens the video call screen for
 * it. The slot is set from within this package and read by launchPendingCall. It is emptied only
 * by clearPendingCall, so launching does not consume it and a second launch sees the same message.
 */
package com.common.app.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.app.account2.UserStore;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ActivityStackManager;
import com.common.app.im.message.CallMessage;
import com.common.app.network.response.UserCall;

public class CallManager {

    private static CallMessage pendingCall;

    static void setPendingCall(CallMessage pendingCall) {
        CallManager.pendingCall = pendingCall;
    }

    public static void launchPendingCall(Context context) {
        CallMessage callMessage = pendingCall;
        if (callMessage != null) {
            UserCall userCall = callMessage.userCall;
            // Only type 1000 is launched, and only when the call's ltid differs from the signed-in
            // user's uuid.
            if (callMessage.type == 1000
                    && !TextUtils.equals(UserStore.getInstance().getUuid(), userCall.ltid)) {
                // While a video call screen is already alive this returns without launching and
                // leaves the pending call in place.
                if (ActivityStackManager.getInstance().isActivityAlive(Video1V1Activity.class)) {
                    return;
                }
                Intent intent = Video1V1Activity.newIntent(context, null, userCall, false);
                // A plain Context may not be an activity, so the intent needs
                // FLAG_ACTIVITY_NEW_TASK to start.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                userCall.type = 1000;
                ActivityNavigator.startActivity(context, intent);
            }
        }
    }

    public static void clearPendingCall() {
        pendingCall = null;
    }
}
