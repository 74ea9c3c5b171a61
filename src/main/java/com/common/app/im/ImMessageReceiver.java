/*
 * Receives every RongIM message through onReceived and routes it by object name in
 * dispatchMessage. Call signals start, cancel or time out calls through CallManager,
 * CallAudioPlayer, the video activity and EventBus. Gift, live and tip messages are forwarded as
 * JSON on EventBus, and push messages update unread counters in UserStore. Both notification
 * builders share one channel id, build their tap action with createPendingIntent and take ids from
 * notificationId. Messages that leave the switch through break end in topCustomerConversation.
 */
package com.common.app.im;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.common.app.account2.UserStore;
import com.common.app.act.ActExt;
import com.common.app.act.EventLogger;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.call.CallAudioPlayer;
import com.common.app.event.EventMessage;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.CallTipsMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.im.message.PushMessage;
import com.common.app.network.response.UserCall;
import com.common.app.ui.MainActivity;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.AppStateChecker;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.NotificationUtils;
import com.mobi.ensugar.R;

import base.util.log.Logger2;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import org.greenrobot.eventbus.EventBus;

/**
 * 消息接收：把融云收到的消息分发为应用内事件和通知。
 */
public class ImMessageReceiver implements RongIMClient.OnReceiveMessageListener {

  /**
   * Used for system services, strings, intents and notifications for as long as the receiver
   * lives.
   */
  private Context context;

  public ImMessageReceiver(Context context) {
    this.context = context;
  }

  /**
   * Shows an incoming-call notification at maximum priority. On API 26+ the channel is created
   * first, since notifications there need a channel, and the call intent becomes a full-screen
   * intent. Older versions attach it as the tap action instead. Notifications for the same uid
   * share an id, so a new one replaces the old.
   */
  private void showCallNotification(Intent intent, String message, String uid, long when,
      String content) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    int sdk = Build.VERSION.SDK_INT;
    Logger2.a("Service chat sdk:" + sdk);
    NotificationCompat.Builder b = new NotificationCompat.Builder(context, "call_channel_id")
        .setContentTitle(message)
        .setContentText(content)
        .setTicker(content)
        .setWhen(when)
        .setPriority(NotificationCompat.PRIORITY_MAX)
        .setAutoCancel(true)
        .setOngoing(false)
        .setDefaults(3)
        .setSmallIcon(R.mipmap.ic_launcher);
    if (sdk >= 26) {
      NotificationChannel notificationChannel =
          new NotificationChannel("call_channel_id", "call_channel_name", NotificationManager.IMPORTANCE_HIGH);
      Logger2.a("Service chat set channel notification");
      manager.createNotificationChannel(notificationChannel);

      b.setFullScreenIntent(createPendingIntent(intent), false);
    } else {
      b.setContentIntent(createPendingIntent(intent));
    }
    Logger2.a("Service chat show notification");
    manager.notify(notificationId(uid), b.build());
  }

  /**
   * Uses the uid itself when it parses as an int, otherwise its hash code, and 0 for null.
   * Example: "12345" gives id 12345, while a non-numeric uid always maps to the same hash.
   */
  private static int notificationId(String uid) {
    try {
      return Integer.parseInt(uid);
    } catch (NumberFormatException e) {
      return uid == null ? 0 : uid.hashCode();
    }
  }

  /**
   * Shows a default-priority notification that opens MainActivity when tapped. The channel is
   * created on every call on API 26+; creating an existing channel id again does not add a second
   * channel.
   */
  private void showNotification(String title, String uid, long when, String content) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Logger2.a("Service chat sdk:" + Build.VERSION.SDK_INT);
    if (Build.VERSION.SDK_INT >= 26) {
      manager.createNotificationChannel(new NotificationChannel("call_channel_id",
          "call_channel_name", NotificationManager.IMPORTANCE_HIGH));
    }
    NotificationCompat.Builder b = new NotificationCompat.Builder(context, "call_channel_id");
    b.setContentTitle(title)
        .setContentText(content)
        .setTicker(content)
        .setContentIntent(createPendingIntent(null))
        .setWhen(when)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setAutoCancel(true)
        .setOngoing(false)
        .setDefaults(3)
        .setSmallIcon(R.mipmap.ic_launcher);
    Logger2.a("Service chat show notification");
    manager.notify(notificationId(uid), b.build());
  }

  /**
   * Returns true only when a call, gift, live or call-tips message is handled here; push messages
   * return handlePush's result, which is false. Messages that break out of the switch return false
   * after passing through topCustomerConversation. These include unknown object names, call
   * messages arriving with left above 0, and gift, live or push content of an unexpected class.
   */
  private boolean dispatchMessage(Message message, int left) {
    switch (message.getObjectName()) {
      case "app:call":
        // left counts messages still pending in this batch. A call signal is acted on only when
        // left is 0, so signals delivered while others are still pending are not acted on.
        if (left == 0) {
          MessageContent content = message.getContent();
          if (content instanceof CallMessage) {
            CallMessage callMessage = (CallMessage) content;
            UserCall userCall = callMessage.userCall;
            // 过滤掉自己的消息
            if (TextUtils.equals(userCall.ltid, UserStore.getInstance().getUuid())) {
              return true;
            }
            // Types other than 1000, 1001 and 1004 do nothing but still return true.
            switch (callMessage.type) {
              case 1000:
                new EventLogger().setEvent("call_video")
                    .setEventType("receive")
                    .setEventResult("im link")
                    .setEventExt(new ActExt.Builder().setCallUid(userCall.ltid)
                        .setReceiveUid(UserStore.getInstance().getUuid())
                        .build())
                    .send();

                // 纠正userCall的状态
                Intent intent =
                    Video1V1Activity.newIntent(this.context, null, userCall, false);
                // NEW_TASK is needed because the stored context need not be an Activity when this
                // intent is started or wrapped in a PendingIntent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                userCall.type = 1000;
                // In the background, the call is kept in CallManager and announced by a
                // notification and a ringtone. With the anchor on seat, the live room gets the
                // call as JSON on EventBus rather than the app navigating away. Otherwise the
                // video screen opens directly.
                if (AppStateChecker.isBackground(this.context)) {
                  CallManager.setPendingCall(callMessage);
                  showCallNotification(intent, userCall.nickname, userCall.ltid,
                      System.currentTimeMillis(), this.context.getString(R.string.call_invite_video));
                  CallAudioPlayer.getInstance().playRingtone(this.context);
                } else if (LiveRoomManager.anchorOnSeat) {
                  EventBus.getDefault()
                      .post(new EventMessage("live_receive_video_call",
                          GsonProvider.getGson().toJson(userCall)));
                } else {
                  ActivityNavigator.startActivity(this.context, intent);
                }
                break;
              case 1001:
                new EventLogger().setEvent("call_video")
                    .setEventType("cancel")
                    .setEventResult("im link")
                    .setEventExt(new ActExt.Builder().setCallUid(userCall.ltid)
                        .setReceiveUid(UserStore.getInstance().getUuid())
                        .build())
                    .send();

                // 取消响铃
                CallAudioPlayer.getInstance().stop();
                // The pending call kept for background delivery is dropped, and this caller's
                // notification is cancelled, before the cancel is posted with the call number and
                // message.
                CallManager.clearPendingCall();
                userCall.type = 1001;
                NotificationUtils.cancelNotification(userCall.ltid);
                EventBus.getDefault()
                    .post(new EventMessage("call_cancel_video", userCall.call_no,
                        callMessage.msg));
                break;
              case 1004:
                new EventLogger().setEvent("call_video")
                    .setEventType("timeout")
                    .setEventResult("im link")
                    .setEventExt(new ActExt.Builder().setCallUid(userCall.ltid)
                        .setReceiveUid(UserStore.getInstance().getUuid())
                        .build())
                    .send();

                // Timeout drops the pending call and posts only the call number.
                CallManager.clearPendingCall();
                EventBus.getDefault()
                    .post(new EventMessage("call_time_out", userCall.call_no));
                break;
            }
            return true;
          }
          return false;
        }
        break;
      case "app:push":
        MessageContent content = message.getContent();
        if (content instanceof PushMessage) {
          PushMessage pushMessage = (PushMessage) content;
          // Push messages return handlePush's result directly, so they never reach
          // topCustomerConversation.
          return handlePush(this.context, pushMessage);
        }
        break;
      case "app:call_gift":
        MessageContent giftContent = message.getContent();
        if (giftContent instanceof CallGiftMessage) {
          CallGiftMessage callGiftMessage = (CallGiftMessage) giftContent;
          // Gift and live messages are forwarded whatever the value of left.
          EventBus.getDefault()
              .post(
                  new EventMessage("call_gift",
                      GsonProvider.getGson().toJson(callGiftMessage)));
          return true;
        }
        break;
      case "app:live_message":
        MessageContent liveContent = message.getContent();
        if (liveContent instanceof LiveMessage) {
          LiveMessage liveMessage = (LiveMessage) liveContent;
          EventBus.getDefault()
              .post(
                  new EventMessage("live_chat_message",
                      GsonProvider.getGson().toJson(liveMessage)));
          return true;
        }
        break;
      case "app:call_tips":
        // Like call signals, tips are handled only when left is 0. With messages still pending
        // they return false without reaching topCustomerConversation.
        if (left == 0) {
          MessageContent callTipsContent = message.getContent();
          if (callTipsContent instanceof CallTipsMessage) {
            CallTipsMessage callTipsMessage = (CallTipsMessage) callTipsContent;
            EventBus.getDefault()
                .post(
                    new EventMessage("call_tips",
                        GsonProvider.getGson().toJson(callTipsMessage)));
            return true;
          }
          break;
        }
        return false;
    }

    // 置顶客服
    topCustomerConversation(message.getTargetId());

    return false;
  }

  /**
   * Builds the tap action: MainActivity alone, or MainActivity followed by the given intent, so
   * going back from the call screen lands on the main screen. Request code 1 with
   * FLAG_CANCEL_CURRENT cancels a previous matching PendingIntent and replaces it.
   */
  private PendingIntent createPendingIntent(Intent intent) {
    Intent mainIntent = new Intent(context, MainActivity.class);
    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    if (intent == null) {
      return PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    return PendingIntent.getActivities(context, 1, new Intent[]{mainIntent, intent},
        PendingIntent.FLAG_CANCEL_CURRENT);
  }

  /**
   * Counts unread pushes per type in UserStore and posts an EventBus refresh. Types 2000, 2001 and
   * 2002 also save the latest text and, while the app is in the background, show a notification.
   * Type 2003 only counts, and other types do nothing. Returns false in every path.
   */
  private boolean handlePush(Context context, PushMessage pushMessage) {
    if (pushMessage == null) {
      return false;
    }
    int count = 0;
    switch (pushMessage.type) {
      case "2000":
        // 系统通知消息
        count = UserStore.getInstance().getPushSystemMessage();
        UserStore.getInstance().setPushSystemMessage(count + 1);
        UserStore.getInstance().setPushSystemMessageLastContent(pushMessage.content);
        EventBus.getDefault()
            .post(new EventMessage("push_system_message"));
        if (AppStateChecker.isBackground(context)) {
          showNotification(context.getString(io.agora.rtc.R.string.app_name),
              String.valueOf(System.currentTimeMillis()).substring(5),
              System.currentTimeMillis(), pushMessage.content);
        }
        break;

      case "2001":
        count = UserStore.getInstance().getPushDynamicMessage();
        UserStore.getInstance().setPushDynamicMessage(count + 1);
        UserStore.getInstance().setPushDynamicMessageLastContent(pushMessage.content);
        EventBus.getDefault()
            .post(new EventMessage("push_dynamic_message"));
        if (AppStateChecker.isBackground(context)) {
          showNotification(context.getString(io.agora.rtc.R.string.app_name),
              String.valueOf(System.currentTimeMillis()).substring(5),
              System.currentTimeMillis(), pushMessage.content);
        }
        break;

      case "2002":
        count = UserStore.getInstance().getPushLookMessage();
        UserStore.getInstance().setPushLookMessage(count + 1);
        UserStore.getInstance().setPushLookMessageLastContent(pushMessage.content);
        EventBus.getDefault()
            .post(new EventMessage("push_look_message"));
        if (AppStateChecker.isBackground(context)) {
          showNotification(context.getString(io.agora.rtc.R.string.app_name),
              String.valueOf(System.currentTimeMillis()).substring(5),
              System.currentTimeMillis(), pushMessage.content);
        }
        break;

      case "2003":
        count = UserStore.getInstance().getPushCallMessage();
        UserStore.getInstance().setPushCallMessage(count + 1);
        EventBus.getDefault()
            .post(new EventMessage("push_call_message"));
        break;
    }
    return false;
  }

  /**
   * Pins the private conversation with this one fixed target id; any other id is ignored, and the
   * outcome is only logged.
   */
  private void topCustomerConversation(String targetId) {
    if (TextUtils.equals(targetId, "1001010010")) { // 客服置顶
      RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE, targetId,
          true, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
              Logger2.a("im customer to success");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
              Logger2.a("im customer to onError:" + errorCode.getMessage());
            }
          });
    }
  }

  /**
   * Entry point from the Rong client for each received message; the pending count left is logged
   * before dispatching.
   */
  @Override
  public boolean onReceived(Message message, int left) {
    Logger2.a("im onReceived:" + message.toString() + "->num:" + left);
    return dispatchMessage(message, left);
  }
}
