/*
 * Private chat screen whose toolbar title shows the peer's typing state and whose gift button
 * sends gifts into the conversation. The title and target id come from query parameters of the
 * launch intent's data URI. The typing listener compares each event with that target id and posts
 * code 100, 200 or 300 to a handler, which switches the title between typing, talking and the
 * original text. Listeners are installed in onCreate and removed, along with queued handler
 * messages, in onDestroy.
 */
package com.common.app.im;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.gift.AnchorGiftPopup;
import com.common.app.helper.ActivityNavigator;
import com.common.app.account2.UserStore;
import com.common.app.network.response.Gift;
import com.mobi.ensugar.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.imlib.typingmessage.TypingStatus;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Collection;
import java.util.Iterator;

import base.util.log.Logger2;

public class ChatActivity extends BaseActivity {

    private ChatTitleBar titleBar;
    private AnchorGiftPopup giftPopup;
    private String title;
    private String targetId;

    /**
     * Built with the activity, so its callback runs on the main thread. Code 100 selects the
     * typing text, 200 the talking text, and any other code, such as 300, restores the title read
     * in onCreate.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 100:
                    titleBar.setTitleText(ChatActivity.this.getString(R.string.im_chat_other_typing));
                    break;
                case 200:
                    titleBar.setTitleText(ChatActivity.this.getString(R.string.im_chat_other_talking));
                    break;
                default:
                    titleBar.setTitleText(title);
                    break;
            }
            // With false the callback does not consume the message, and a plain Handler's own
            // handleMessage does nothing with it.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        titleBar = new ChatTitleBar(this);

        // Without a data URI, title and targetId stay null. The typing listener then drops every
        // event, because targetId.equals(null) is false, and the gift button passes a null target.
        if (getIntent().getData() != null) {
            title = getIntent().getData().getQueryParameter("title");
            targetId = getIntent().getData().getQueryParameter("targetId");
            titleBar.setTitleText(title);
        }
        // Listeners are set after targetId is read, so the typing callback compares against the
        // parsed value.
        initRongListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (giftPopup != null && giftPopup.isShowing()) {
            giftPopup.refreshGiftCount();
        }
    }

    @Override
    protected void onDestroy() {
        // Both listeners are set through static SDK calls, so they are cleared here. Removing
        // queued handler messages as well keeps late callbacks from reaching titleBar after the
        // activity is gone.
        RongIMClient.setTypingStatusListener(null);
        RongIM.setConversationClickListener(null);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initRongListeners() {
        RongIMClient.setTypingStatusListener(new RongIMClient.TypingStatusListener() {
            @Override
            public void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet) {
                // Only private conversations whose target matches this screen's targetId change
                // the title.
                if (!type.equals(Conversation.ConversationType.PRIVATE)) {
                    return;
                }
                if (!targetId.equals(ChatActivity.this.targetId)) {
                    return;
                }
                // An empty status set sends code 300 and restores the title. Otherwise only the
                // first status in the set is inspected.
                int count = typingStatusSet.size();
                if (count > 0) {
                    Iterator iterator = typingStatusSet.iterator();
                    TypingStatus status = (TypingStatus) iterator.next();
                    String objectName = status.getTypingContentType();
                    // The typing content type is matched against the MessageTag value declared on
                    // the SDK's text and voice message classes. A status of any other type posts
                    // nothing and leaves the title as it is.
                    MessageTag textTag = TextMessage.class.getAnnotation(MessageTag.class);
                    MessageTag voiceTag = VoiceMessage.class.getAnnotation(MessageTag.class);
                    if (textTag != null && objectName.equals(textTag.value())) {
                        handler.sendEmptyMessage(100);
                    } else if (voiceTag != null && objectName.equals(voiceTag.value())) {
                        handler.sendEmptyMessage(200);
                    }
                } else {
                    handler.sendEmptyMessage(300);
                }
            }
        });

        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo, String targetId) {
                Logger2.a("im chat onUserPortraitClick:" + userInfo.getUserId() + "————" + targetId);
                // A click on this fixed id or on the current user returns false and falls to
                // default handling. Any other user opens that user's profile, and the click is
                // reported as handled.
                if (TextUtils.equals(userInfo.getUserId(), "1001010010")) {
                    return false;
                }
                if (UserStore.getInstance().isCurrentUser(userInfo.getUserId())) {
                    return false;
                }
                ActivityNavigator.startPersonalDetailsActivity(getSelf(), userInfo.getUserId());
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo, String targetId) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String link, io.rong.imlib.model.Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
                return false;
            }
        });
    }

    /**
     * Toolbar helper built in onCreate after setContentView. It adds a title view at the end of
     * the bar and wires the gift button with id iv_gift.
     */
    private class ChatTitleBar extends ActivityToolbarHelper {
        private TextView titleView;
        private ImageView giftButton;

        ChatTitleBar(Activity activity) {
            super(activity);
            titleView = createTitleView("");
            addViewAtEnd(titleView);
            giftButton = (ImageView) findViewById(R.id.iv_gift);
            bindGiftButton();
        }

        void bindGiftButton() {
            giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is created on each click and stored in giftPopup, so onResume
                    // can refresh its gift count while it is showing.
                    giftPopup = new AnchorGiftPopup(getSelf());
                    giftPopup.show3(targetId, "");
                    // After a successful reward the popup closes and the gift is sent as a message
                    // to the same targetId the popup was opened for.
                    giftPopup.setOnRewardSuccessListener(new AnchorGiftPopup.OnRewardSuccessListener() {
                        @Override
                        public void onRewardSuccess(Gift gift) {
                            giftPopup.dismiss();
                            ImHelper.sendGiftMessage(targetId, gift);
                        }
                    });
                    giftPopup.showAt(v);
                }
            });
        }

        void setTitleText(String title) {
            titleView.setText(title);
        }
    }
}
