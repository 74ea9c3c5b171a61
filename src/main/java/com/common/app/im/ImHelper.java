/*
 * Static helpers tie the app's login, HTTP API and RongIM client together. connectWithCallback
 * opens the IM connection. On a rejected token it fetches a new one through ApiClient, stores it
 * in UserStore and reconnects with the same callback. The send methods wrap gift, call, chatroom,
 * live and text content in Message objects for a private or chatroom target, and only
 * sendCallMessage acts on the send result beyond logging. startChat seeds the Rong user cache,
 * then loadUserAndStartChat requests getChat, and ChatObserver decides whether to open the
 * conversation, run the caller's callback or offer a recharge dialog.
 */
package com.common.app.im;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.act.ActExt;
import com.common.app.act.EventLogger;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.call.CallUtils;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.GiftMessage;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallData;
import com.common.app.network.response.Chat;
import com.common.app.network.response.Gift;
import com.common.app.network.response.Login;
import com.common.app.network.response.UserInfo;
import com.common.app.helper2.RechargeHelper;
import com.common.app.ui.App;
import com.common.app.ui.match.MatchAnchorActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;

import base.util.log.Logger2;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SendMessageOption;
import io.rong.message.TextMessage;
import org.greenrobot.eventbus.EventBus;

public class ImHelper {

  /**
   * Connects without a follow-up action; the token retry and logout handling in
   * connectWithCallback still apply.
   */
  public static void connect(String rongToken) {
    connectWithCallback(rongToken, null);
  }

  /**
   * The callback may be null. It runs on success and on any error not listed below, so callers
   * carry on either way. For the kicked, other-device and blocked errors it never runs, because
   * the session is ended instead.
   */
  public static void connectWithCallback(String rongToken, ConnectCallback callback) {
    RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
      // The database-open status is ignored; only the final success or error drives the callback.
      @Override
      public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {
      }

      @Override
      public void onSuccess(String uid) {
        Logger2.b("im onSuccess", "--uid:" + uid);
        if (callback != null) {
          callback.onSuccess();
        }
      }

      @Override
      public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
        switch (connectionErrorCode) {
          // A rejected token triggers a token refresh and a recursive connect with the new token.
          // The callback is carried along, so it fires only from the retried attempt, not from
          // this one.
          case RC_CONN_TOKEN_INCORRECT:
            // 重新获取token后再连接
            ApiClient.getInstance().getApiService().refreshToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Login>() {
                  @Override
                  public void onSuccess(Login login) {
                    // The fresh token is saved in UserStore before reconnecting, so the stored
                    // token matches the one actually in use.
                    UserStore.getInstance().setImToken(login.rong_token);
                    connectWithCallback(login.rong_token, callback);
                  }
                });
            break;
          // These three codes end the session: an event is posted for the UI and the user is
          // logged out, without calling the callback.
          case RC_DISCONN_KICK:
          case RC_CONN_OTHER_DEVICE_LOGIN:
          case RC_CONN_USER_BLOCKED:
            // 下线通知
            EventBus.getDefault().post(new EventMessage("login_status_other_device"));
            UserStore.getInstance().logout2();
            break;
          // Every other error code still reports success to the caller, so a failed connect does
          // not block the caller's next step.
          default:
            if (callback != null) {
              callback.onSuccess();
            }
            break;
        }
      }
    });
  }

  /**
   * Shows a loading dialog on the view's context and requests getChat for uid on an IO thread. The
   * result is delivered on the main thread to a ChatObserver that carries everything needed to
   * open the conversation afterwards.
   */
  private static void loadUserAndStartChat(View view, String uid, String name,
      SuccessCallback callback, boolean startFirst) {
    MessageDialog waitingDialog = DialogFactory.showLoadingDialog(view.getContext());
    ApiClient.getInstance()
        .getApiService()
        .getChat(uid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ChatObserver(view.getContext(), waitingDialog, callback, startFirst, view,
            uid, name));
  }

  /**
   * Fetches the user's profile and replaces the RongIM cache entry keyed by ltid, so conversation
   * screens show the current nickname and photo.
   */
  public static void refreshUserInfo(String uid) {
    ApiClient.getInstance()
        .getApiService()
        .getSimpleUserInfo(uid)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new BaseObserver<UserInfo>() {
          @Override
          public void onSuccess(UserInfo userInfo) {
            RongIM.getInstance().refreshUserInfoCache(
                new io.rong.imlib.model.UserInfo(userInfo.ltid, userInfo.nickname,
                    Uri.parse(userInfo.photo)));
          }
        });
  }

  /**
   * Sends a gift into a private conversation. The gift's name and image plus the sender's photo
   * and nickname from UserStore go into the GiftMessage. The same localized text serves as push
   * content and push data, and the results are only logged.
   */
  public static void sendGiftMessage(String targetId, Gift gift) {
    GiftMessage message = new GiftMessage(gift.name, gift.image, UserStore.getInstance().getPhoto(),
        UserStore.getInstance().getNickname());
    RongIM.getInstance().sendMessage(
        Message.obtain(targetId, Conversation.ConversationType.PRIVATE, message),
        App.getInstance().getString(R.string.im_message_gift),
        App.getInstance().getString(R.string.im_message_gift),
        new IRongCallback.ISendMessageCallback() {
          @Override
          public void onAttached(Message message) {
            Logger2.a("im send gift message onAttached");
          }

          @Override
          public void onSuccess(Message message) {
            Logger2.a("im send gift message onSuccess");
          }

          @Override
          public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            Logger2.a("im send gift message onError:" + errorCode);
          }
        });
  }

  /**
   * Sends a call signal to targetId and, for the caller, opens the video screen once the IM send
   * succeeds. type is copied into CallMessage.type, which ImMessageReceiver switches on. content
   * becomes the push text, and the JSON of the CallMessage becomes the push data. callData.sent
   * must be non-null, because its call_no is read before sending.
   */
  public static void sendCallMessage(Context context, String targetId, CallData callData,
      int type, String content, boolean isCaller) {
    Logger2.a("im sendChatMessage start:" + callData.toString());
    CallMessage callMessage = new CallMessage();
    callMessage.userCall = callData.sent;
    callMessage.type = type;
    // setVoIPPush(true) marks this send for VoIP push delivery, unlike the other send methods
    // here.
    SendMessageOption option = new SendMessageOption();
    option.setVoIPPush(true);
    Logger2.a("im sendChatMessage CallMessage start:" + callMessage.toString());

    // A start event is logged before sending, and a success or fail event follows in the callback,
    // all tagged with the same call number.
    new EventLogger().setEvent("call_video")
        .setEventType("call")
        .setEventResult("start")
        .setEventExt(new ActExt.Builder().setCallUid(UserStore.getInstance().getUuid())
            .setReceiveUid(targetId)
            .setRoomNo(callData.sent.call_no)
            .build())
        .send();
    RongIM.getInstance()
        .sendMessage(Message.obtain(targetId, Conversation.ConversationType.PRIVATE, callMessage),
            content, GsonProvider.getGson().toJson(callMessage), option,
            new IRongCallback.ISendMessageCallback() {
              @Override
              public void onAttached(Message message) {
                Logger2.a("im sendChatMessage onAttached:" + callMessage.toString());
              }

              @Override
              public void onSuccess(Message message) {
                Logger2.a("im sendChatMessage onSuccess:" + message.toString());

                new EventLogger().setEvent("call_video")
                    .setEventType("call")
                    .setEventResult("success")
                    .setEventExt(new ActExt.Builder().setCallUid(UserStore.getInstance().getUuid())
                        .setReceiveUid(message.getTargetId())
                        .setRoomNo(callData.sent.call_no)
                        .build())
                    .send();

                // Only the caller navigates here; the callee side is driven by ImMessageReceiver.
                // The matching screen is finished first so it is not left beneath the video
                // activity.
                if (isCaller) {
                  // sent.type is overwritten before sent is passed to Video1V1Activity.newIntent,
                  // so the video screen receives the updated value.
                  callData.sent.type = 100001;
                  ActivityStackManager.getInstance().finishActivityOfType(MatchAnchorActivity.class);
                  Logger2.a("call start time:" + System.currentTimeMillis());
                  ActivityNavigator.startActivity(context,
                      Video1V1Activity.newIntent(context, callData.received, callData.sent, true));
                }
              }

              @Override
              public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Logger2.a("im sendChatMessage onError:" + errorCode);

                new EventLogger().setEvent("call_video")
                    .setEventType("call")
                    .setEventResult("fail")
                    .setEventDesc(errorCode.getMessage())
                    .setEventExt(new ActExt.Builder().setCallUid(UserStore.getInstance().getUuid())
                        .setReceiveUid(message.getTargetId())
                        .setRoomNo(callData.sent.call_no)
                        .build())
                    .send();
                // A failed send hangs the call up using callData.sent and shows an error toast, so
                // the caller does not wait on a call the peer never received.
                CallUtils.hangUp(context, callData.sent, false, false, "sendChatMessage error");
                ToastUtils.show(context, R.string.api_error_405);
              }
            });
  }

  /**
   * Sends to the chatroom whose id is the message's room number, with no push content or data;
   * results are only logged.
   */
  public static void sendChatroomMessage(LiveMessage message) {
    RongIM.getInstance()
        .sendMessage(
            Message.obtain(message.getRoom_no(), Conversation.ConversationType.CHATROOM, message),
            null, null, new IRongCallback.ISendMessageCallback() {
              // The callback parameters are named message1 because the outer LiveMessage is
              // captured as message; onAttached logs that outer object.
              @Override
              public void onAttached(Message message1) {
                Logger2.a("im sendChatMessage onAttached:" + message.toString());
              }

              @Override
              public void onSuccess(Message message1) {
                Logger2.a("im sendChatMessage onSuccess:" + message1.toString());
              }

              @Override
              public void onError(Message message1, RongIMClient.ErrorCode errorCode) {
                Logger2.a("im sendChatMessage onError:" + errorCode);
              }
            });
  }

  /**
   * Sends the same LiveMessage type to one user's private conversation instead of a chatroom. No
   * push text is attached, and results are only logged.
   */
  public static void sendLiveMessage(String otherUid, LiveMessage message) {
    Logger2.a("im send uid message start:" + otherUid);
    RongIM.getInstance()
        .sendMessage(Message.obtain(otherUid, Conversation.ConversationType.PRIVATE, message), null,
            null, new IRongCallback.ISendMessageCallback() {
              @Override
              public void onAttached(Message msg) {
                Logger2.a("im sendChatMessage onAttached:" + message.toString());
              }

              @Override
              public void onSuccess(Message msg) {
                Logger2.a("im sendChatMessage onSuccess:" + msg.toString());
              }

              @Override
              public void onError(Message msg, RongIMClient.ErrorCode errorCode) {
                Logger2.a("im sendChatMessage onError:" + errorCode);
              }
            });
  }

  /**
   * Wraps plain text in a TextMessage for a private conversation. Like sendLiveMessage, it sends
   * no push text and only logs the outcome.
   */
  public static void sendTextMessage(String otherUid, String msg) {
    Logger2.a("im send uid message start:" + otherUid);
    TextMessage textMessage = TextMessage.obtain(msg);
    RongIM.getInstance()
        .sendMessage(
            Message.obtain(otherUid, Conversation.ConversationType.PRIVATE, textMessage), null, null,
            new IRongCallback.ISendMessageCallback() {
              @Override
              public void onAttached(Message message) {
                Logger2.a("im sendChatMessage onAttached:" + textMessage.toString());
              }

              @Override
              public void onSuccess(Message message) {
                Logger2.a("im sendChatMessage onSuccess:" + message.toString());
              }

              @Override
              public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                Logger2.a("im sendChatMessage onError:" + errorCode);
              }
            });
  }

  /**
   * Lets a startChat caller take over after the chat request succeeds; ChatObserver.onSuccess
   * decides whether the conversation is also opened.
   */
  public interface SuccessCallback {
    void onSuccess();
  }

  /**
   * Defaults to no callback, which makes ChatObserver open the conversation itself.
   */
  public static void startChat(View view, String uid, String name, String avatar) {
    startChat(view, uid, name, avatar, null);
  }

  /**
   * Defaults startFirst to false, so with a non-null callback the conversation is not opened and
   * only the callback runs.
   */
  public static void startChat(View view, String uid, String name, String avatar,
      SuccessCallback successCallback) {
    startChat(view, uid, name, avatar, successCallback, false);
  }

  public static void startChat(View view, String uid, String name, String avatar,
      SuccessCallback successCallback, boolean startFirst) {
    // Starting a chat with oneself is ignored before any dialog or request is made.
    if (TextUtils.equals(uid, UserStore.getInstance().getUuid())) {
      return;
    }
    // A non-empty avatar seeds the RongIM user cache, so the conversation shows the name and
    // picture right away. An empty avatar leaves the cache untouched.
    if (!TextUtils.isEmpty(avatar)) {
      RongIM.getInstance()
          .refreshUserInfoCache(
              new io.rong.imlib.model.UserInfo(uid, name, Uri.parse(avatar)));
    }
    loadUserAndStartChat(view, uid, name, successCallback, startFirst);
  }

  /**
   * Carries the view, user and callback options from loadUserAndStartChat into the asynchronous
   * getChat response; the context and waiting dialog go to BaseObserver.
   */
  static class ChatObserver extends BaseObserver<Chat> {

    final SuccessCallback successCallback;
    final boolean startFirst;
    final View view;
    final String uid;
    final String name;

    ChatObserver(Context context, MessageDialog waitingDialog, SuccessCallback successCallback,
        boolean startFirst, View view, String uid, String name) {
      super(context, waitingDialog);
      this.successCallback = successCallback;
      this.startFirst = startFirst;
      this.view = view;
      this.uid = uid;
      this.name = name;
    }

    @Override
    public void onError(int code, String message, Chat model) {
      // Error code 6 gets a dialog with the server's message, and its confirm button opens the
      // recharge page for this uid. Every other code falls back to BaseObserver's handling.
      if (code == 6) {
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(view.getContext()).setMessage(
                message)
            .setConfirmText(App.getInstance().getString(R.string.ok))
            .setConfirmListener(new CommonDialog.CommonDialogListener() {
              @Override
              public void onClick(CommonDialog dialog1, View v) {
                RechargeHelper.openRechargePage(view, 1, uid, 2);
              }
            })
            .create();
        dialog.show();
      } else {
        super.onError(code, message, model);
      }
    }

    @Override
    public void onSuccess(Chat chat) {
      if (successCallback != null) {
        if (startFirst) {
          RongIM.getInstance().startConversation(view.getContext(),
              Conversation.ConversationType.PRIVATE, uid, name);
        }
        successCallback.onSuccess();
      } else {
        RongIM.getInstance().startConversation(view.getContext(),
            Conversation.ConversationType.PRIVATE, uid, name);
      }
    }
  }
}
