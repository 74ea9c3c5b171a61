/*
 * Sends one text message to each queued user, one at a time, over RongIM private conversations.
 * The TaskQueue hands over a user through onTaskReady, and sendTo starts an asynchronous send.
 * Each send callback records the uid as sent or failed and calls processNext, so the next send
 * waits for the previous result. When the queue runs dry, onEmpty shows a toast, reports the sent
 * uids with the message text to the server, and dismisses the loading dialog opened by the
 * constructor.
 */
package com.common.app.ui.message;

import android.content.Context;
import android.text.TextUtils;

import com.common.app.account.ApiClient;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import base.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class BatchMessageSender implements TaskQueue.TaskListener<UserInfo> {

    private Context context;
    private TextMessage textMessage;
    private TaskQueue<UserInfo> taskQueue;
    private MessageDialog loadingDialog;
    /**
     * Both lists are filled only from the send callbacks. sentUids decides which toast onEmpty
     * shows and is what reportSent uploads.
     */
    private List<String> sentUids = new ArrayList<>();
    private List<String> failedUids = new ArrayList<>();

    BatchMessageSender(Context context, String text) {
        this.context = context;
        textMessage = TextMessage.obtain(text);

        taskQueue = new TaskQueue<>();
        taskQueue.setOnQueueTaskListener(this);

        // The dialog opens as soon as the sender is built and is dismissed only in onEmpty, so at
        // least one user must be enqueued for it to close.
        loadingDialog = DialogFactory.showLoadingDialog(context);
    }

    /**
     * The first add finds the queue idle and dispatches that user at once, and the rest wait their
     * turn. An empty list adds nothing, so no send starts and onEmpty is not reached from here.
     */
    void enqueue(List<UserInfo> users) {
        for (UserInfo userInfo : users) {
            taskQueue.add(userInfo);
        }
    }

    @Override
    public void onTaskReady(UserInfo task) {
        sendTo(task.ltid);
    }

    /**
     * Reached when a callback's processNext finds nothing left. For example, with three users and
     * one success, sentUids holds one uid and the success toast is shown.
     */
    @Override
    public void onEmpty() {
        if (sentUids.isEmpty()) {
            ToastUtils.show(context, "发送失败");
        } else {
            ToastUtils.show(context, "发送成功");
        }

        reportSent();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void reportSent() {
        ApiClient.getInstance()
                .getApiService()
                .reportGroup(textMessage.getContent(), TextUtils.join(",", sentUids))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }
                });
    }

    private void sendTo(final String uid) {
        Logger2.a("im send uid message start:" + uid);
        RongIM.getInstance().sendMessage(Message.obtain(uid, Conversation.ConversationType.PRIVATE, textMessage),
                null,
                null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        Logger2.a("im sendChatMessage onAttached:" + textMessage.toString());
                    }

                    @Override
                    public void onSuccess(Message message) {
                        Logger2.a("im sendChatMessage onSuccess:" + message.toString());

                        // Both the success and error branches must call processNext. Without it
                        // the queue would keep its current task and stop.
                        sentUids.add(uid);
                        taskQueue.processNext();
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode code) {
                        Logger2.a("im sendChatMessage onError:" + code);

                        failedUids.add(uid);
                        taskQueue.processNext();
                    }
                });
    }
}
