/*
 * Host screen for LiveChatView. It opens a private conversation when a target id is passed in the
 * intent and otherwise shows the conversation list. Back presses go to the view first, and closing
 * the screen posts a refresh event for the unread count over EventBus.
 */
package com.common.app.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.common.app.common.base.BaseActivity;
import com.common.app.event.EventMessage;
import com.common.app.widget.chat.LiveChatView;
import com.mobi.ensugar.R;

import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;

public class LiveChatActivity extends BaseActivity {

    private LiveChatView chatView;

    public static Intent newIntent(Context context) {
        return new Intent(context, LiveChatActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat);
        chatView = (LiveChatView) findViewById(R.id.live_chat_view);
        chatView.setFragmentManager(getSupportFragmentManager());
        // newIntent adds no extras, so an intent built by it takes the conversation-list branch.
        // To open a conversation, a caller must add these two string extras.
        String targetId = getIntent().getStringExtra("intent_data_key");
        String title = getIntent().getStringExtra("intent_data_key_two");
        if (TextUtils.isEmpty(targetId)) {
            chatView.showConversationList();
        } else {
            chatView.showConversation(Conversation.ConversationType.PRIVATE, targetId, title, false);
        }
        // A click on the chat view itself finishes the activity.
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the view consumes the back press, the activity stays open.
        if (chatView.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Posted before super.onDestroy on every close, whether it comes from back or from a
        // click, so subscribers to this name can update the unread count.
        EventBus.getDefault().post(new EventMessage("live_chat_refresh_un_message_num"));
        super.onDestroy();
    }

}
