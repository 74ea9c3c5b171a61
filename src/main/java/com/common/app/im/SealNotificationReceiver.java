/*
 * Turns IM push notifications into local state and navigation. On arrival, a notification with an
 * extra payload is parsed as a PushMessage, and its type increments a per-kind counter in
 * UserStore, saves the latest content and posts an EventBus event. A call notification without an
 * extra only logs, and in the foreground it also rings or stops the ringtone. On click, the
 * receiver reconnects IM, stops the ringtone, clears notifications and opens MainActivity for
 * call, push and the four numbered types.
 */
package com.common.app.im;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.app.act.ActExt;
import com.common.app.act.EventLogger;
import com.common.app.account2.UserStore;
import com.common.app.call.CallAudioPlayer;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.AppStateChecker;
import com.common.app.helper.GsonProvider;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.PushMessage;
import com.common.app.network.response.Push;
import com.common.app.ui.MainActivity;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;

import base.util.log.Logger2;

public class SealNotificationReceiver extends PushMessageReceiver {

    /**
     * 收到离线推送消息时触发
     *
     * @param context 上下文
     * @param type    {@link PushType}对象.
     * @param message {@link PushNotificationMessage}对象.
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType type, PushNotificationMessage message) {
        Logger2.a("im push：" + type.toString() + "\n" + message.getObjectName() + "\n" + message.getPushContent() + "\n" + message.getPushData() + "\n" + message.getExtra());
        String extra = message.getExtra();
        // A non-empty extra takes precedence: the object name is not examined, and the result of
        // onArrivedAppPush is returned directly.
        if (!TextUtils.isEmpty(extra)) {
            return onArrivedAppPush(context, extra);
        }
        String objectName = message.getObjectName();
        String data = message.getPushData();

        Logger2.a("im push objectName:" + objectName);
        switch (objectName) {
            case "app:call":
                // The receive event is logged for every call push, with the push service name as
                // its description, before the foreground check.
                new EventLogger().setEvent("call_video").setEventType("receive").setEventResult("push").setEventDesc(type.getName()).send();
                // Ringing is handled only in the foreground. In the background nothing more
                // happens, and the method still returns false.
                if (AppStateChecker.isAppForeground(context)) {
                    onArrivedAppCall(context, data);
                }
                break;
        }
        return false;
    }

    /**
     * Parses the push data as a CallMessage. Type 1000 logs a receive event and plays the
     * ringtone, type 1001 stops the ringtone and logs a cancel, and any other type does nothing.
     */
    private void onArrivedAppCall(Context context, String extra) {
        Logger2.a("im push onArrivedAppCall extra:" + extra);
        if (!TextUtils.isEmpty(extra)) {
            CallMessage callMessage = GsonProvider.getGson().fromJson(extra, CallMessage.class);
            int type = callMessage.type;
            switch (type) {
                case 1000:
                    // The caller id is taken from userCall.ltid and the receiver id from the
                    // signed-in user's uuid.
                    new EventLogger().setEvent("call_video").setEventType("receive").setEventResult("push").setEventExt(new ActExt.Builder().setCallUid(callMessage.userCall.ltid).setReceiveUid(UserStore.getInstance().getUuid()).build()).send();
                    Logger2.a("im push onArrivedAppCall call video");
                    CallAudioPlayer.getInstance().playRingtone(context);
                    break;
                case 1001:
                    // The ringtone is stopped before the cancel is logged.
                    CallAudioPlayer.getInstance().stop();
                    new EventLogger().setEvent("call_video").setEventType("cancel").setEventResult("push").setEventExt(new ActExt.Builder().setCallUid(callMessage.userCall.ltid).setReceiveUid(UserStore.getInstance().getUuid()).build()).send();
                    break;
            }
        }
    }

    /**
     * Maps each numbered type to a counter, a last-content field and an EventBus name: 2000
     * system, 2001 dynamic, 2002 look, 2003 call. Type 2003 stores no content. Each case returns
     * true only when the app is not in the foreground.
     */
    private boolean onArrivedAppPush(Context context, String extra) {
        if (!TextUtils.isEmpty(extra)) {
            PushMessage pushMessage = GsonProvider.getGson().fromJson(extra, PushMessage.class);
            if (pushMessage != null && !TextUtils.isEmpty(pushMessage.type)) {
                switch (pushMessage.type) {
                    case "2000":
                        // The stored count is read and then written back plus one. For example,
                        // with 3 unread system pushes the stored value becomes 4, and the content
                        // field holds this push's text.
                        int pushSystemMessageNum = UserStore.getInstance().getPushSystemMessage();
                        UserStore.getInstance().setPushSystemMessage(pushSystemMessageNum + 1);
                        UserStore.getInstance().setPushSystemMessageLastContent(pushMessage.content);
                        // MessageListFragment listens for the system, look and call event names to
                        // refresh its red markers.
                        EventBus.getDefault().post(new EventMessage("push_system_message"));
                        return !AppStateChecker.isAppForeground(context);
                    case "2001":
                        int pushDynamicNum = UserStore.getInstance().getPushDynamicMessage();
                        UserStore.getInstance().setPushDynamicMessage(pushDynamicNum + 1);
                        UserStore.getInstance().setPushDynamicMessageLastContent(pushMessage.content);
                        EventBus.getDefault().post(new EventMessage("push_dynamic_message"));
                        return !AppStateChecker.isAppForeground(context);
                    case "2002":
                        int pushLookNum = UserStore.getInstance().getPushLookMessage();
                        UserStore.getInstance().setPushLookMessage(pushLookNum + 1);
                        UserStore.getInstance().setPushLookMessageLastContent(pushMessage.content);
                        EventBus.getDefault().post(new EventMessage("push_look_message"));
                        return !AppStateChecker.isAppForeground(context);
                    case "2003":
                        int pushCallNum = UserStore.getInstance().getPushCallMessage();
                        UserStore.getInstance().setPushCallMessage(pushCallNum + 1);
                        EventBus.getDefault().post(new EventMessage("push_call_message"));
                        return !AppStateChecker.isAppForeground(context);
                }
            }
        }
        // Reached for an empty extra, a null parse result, an empty type, or any type outside 2000
        // to 2003.
        return false;
    }

    /**
     * 当通知被点击时触发。
     *
     * @param context 上下文
     * @param type    {@link PushType}对象.
     * @param message {@link PushNotificationMessage}对象.
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushType type, PushNotificationMessage message) {
        // Before looking at the message kind, a click always reconnects IM with the stored token,
        // stops any ringtone and clears all shown push notifications.
        ImHelper.connect(UserStore.getInstance().getImToken());
        CallAudioPlayer.getInstance().stop();
        RongPushClient.clearAllPushNotifications(context);

        String objectName = message.getObjectName();
        // app:call and app:push break out to the common MainActivity launch below. Other object
        // names are examined through their extra.
        switch (objectName) {
            case "app:call":
            case "app:push":
                break;
            default:
                String extra = message.getExtra();
                if (!TextUtils.isEmpty(extra)) {
                    // Here the extra is parsed as Push rather than PushMessage, but the same four
                    // type codes lead to MainActivity.
                    Push push = GsonProvider.getGson().fromJson(extra, Push.class);
                    if (TextUtils.isEmpty(push.type)) {
                        return false;
                    }
                    switch (push.type) {
                        case "2000":
                        case "2002":
                        case "2003":
                        case "2001":
                            Intent intent = MainActivity.getStartIntent(context);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ActivityNavigator.startActivity(context, intent);
                            return true;
                    }
                }
                // Other object names with no extra, or with a type outside the four codes, return
                // false without opening anything.
                return false;
        }
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = MainActivity.getStartIntent(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityNavigator.startActivity(context, intent);
        return true;
    }

    /**
     * 第三方 Push 服务通知状态回调
     *
     * @param type       Push 服务类型
     * @param resultCode 结果码
     */
    @Override
    public void onThirdPartyPushState(PushType type, String deviceId, long resultCode) {
        // After the base handling this only logs the service type, device id and result code.
        super.onThirdPartyPushState(type, deviceId, resultCode);
        Logger2.a("im push third:"+type.getName()+"-action->" + deviceId+"-resultCode->"+resultCode);
    }
}
