/*
 * Hosts the live room's chat panel: a header with title and back button, a fragment container, and
 * an input row. The container switches between the RongIM conversation list and a single
 * conversation. The host must pass a FragmentManager through setFragmentManager before either show
 * method runs, because both use it to replace the fragment in live_chat_container.
 * setFragmentManager also installs global RongIM click listeners, so tapping a list row opens that
 * conversation inside this view. Those listeners are removed on detach and installed again on
 * attach. The inner holder keeps the open conversation's target id, which the send button uses and
 * list mode clears.
 */
package com.common.app.widget.chat;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.util.log.Logger2;

import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.ActivityNavigator;
import com.common.app.im.ChatMessageFragment;
import com.common.app.im.ImHelper;
import com.common.app.account2.UserStore;
import com.mobi.ensugar.R;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * 直播间聊天视图
 */
public class LiveChatView extends FrameLayout {

    /**
     * Owns the header and input views; its targetId decides where typed text is sent.
     */
    private ChatInputHolder chatHolder;

    public LiveChatView(Context context) {
        this(context, null);
    }

    public LiveChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_chat, this, false);
        chatHolder = new ChatInputHolder(view);
        addView(view);
    }


    /**
     * Kept so onAttachedToWindow can register the RongIM listeners again after a detach cleared
     * them; null until setFragmentManager runs.
     */
    private FragmentManager fragmentManager;

    /**
     * The back button is visible only while a conversation opened with showBack is on screen. In
     * that case back returns to the list and reports the press as consumed; otherwise the caller
     * handles back itself.
     */
    public boolean handleBackPress() {
        if (chatHolder.backView.getVisibility() == View.VISIBLE) {
            showConversationList();
            return true;
        }
        return false;
    }

    private class ChatInputHolder extends BaseViewHolder {
        private ImageView backView;
        private TextView titleView;
        AppCompatEditText inputEdit;
        private TextView sendView;
        private View inputLayout;
        private View bottomView;

        /**
         * Empty while the list is shown, so the send button does nothing in list mode.
         */
        private String targetId;

        ChatInputHolder(View view) {
            super(view);
            backView = findViewById(R.id.iv_chat_back);
            titleView = findViewById(R.id.tv_chat_title);
            inputEdit = findViewById(R.id.et_chat_content);
            sendView = findViewById(R.id.tv_chat_send);
            inputLayout = findViewById(R.id.rl_chat_input_view);
            bottomView = findViewById(R.id.ll_bottom_view);
            bindListeners();
        }

        /**
         * Trimmed, so input made only of spaces counts as empty and is not sent.
         */
        String getInputText() {
            return inputEdit.getEditableText().toString().trim();
        }

        void bindListeners() {
            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent without text or without an open conversation.
                    if (TextUtils.isEmpty(getInputText()) || TextUtils.isEmpty(targetId)) {
                        return;
                    }
                    ImHelper.sendTextMessage(targetId, getInputText());
                    // The field is cleared only after the text has been handed to ImHelper, ready
                    // for the next message.
                    inputEdit.setText(null);
                }
            });
        }

        /**
         * Switches the header into conversation mode: sets the title, keeps the target id for
         * sending, shows the input row and hides the bottom view. The back button appears only
         * when showBack is true, and tapping it returns to the list.
         */
        void showChat(String name, String id, boolean showBack) {
            titleView.setText(name);
            targetId = id;
            inputLayout.setVisibility(View.VISIBLE);
            backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
            bottomView.setVisibility(View.GONE);
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConversationList();
                }
            });
        }

        /**
         * Restores list mode: a fixed title, an empty target id so sending is disabled, the input
         * row and back button hidden, and the bottom view shown.
         */
        void showTitleOnly() {
            titleView.setText(R.string.chat_message_title);
            targetId = "";
            inputLayout.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    public void showConversation(Conversation.ConversationType type, String targetId, String title, boolean showBack) {
        ChatMessageFragment fragment = new ChatMessageFragment();
        Uri uri = Uri.parse("rong://" + getContext().getApplicationInfo().packageName)
            .buildUpon()
            .appendPath("conversation")
            .appendPath(type.getName().toLowerCase())
            .appendQueryParameter("targetId", targetId)
            .build();
        fragment.setUri(uri);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.live_chat_container, fragment);
        transaction.commitAllowingStateLoss();

        // 显示聊天视图的标题和输入框
        chatHolder.showChat(title, targetId, showBack);
    }

    /**
     * Same replace pattern as showConversation, using a conversationlist URI whose query marks
     * private and system conversations as not aggregated, so each one appears as its own row.
     */
    public void showConversationList() {
        ConversationListFragment conversationListFragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + getContext().getApplicationInfo().packageName)
            .buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false") //设置系统会话非聚合显示
            .build();
        conversationListFragment.setUri(uri);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.live_chat_container, conversationListFragment);
        transaction.commitAllowingStateLoss();

        // 显示聊天列表的标题，隐藏输入框
        chatHolder.showTitleOnly();
    }

    /**
     * Besides storing the manager, registers process-wide RongIM listeners that capture this view;
     * calling it again replaces them.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;

        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationClick(Context context, View v, final UIConversation conversation) {
                // User info for the tapped target is refreshed before the conversation opens.
                ImHelper.refreshUserInfo(conversation.getConversationTargetId());
                // One fixed target id opens straight into this panel. Every other target goes
                // through ImHelper.startChat first and opens only when its success callback fires.
                if (TextUtils.equals(conversation.getConversationTargetId(), "1001010010")) {
                    showConversation(conversation.getConversationType(), conversation.getConversationTargetId(), conversation.getUIConversationTitle(), true);
                } else {
                    // 进入到具体的会话
                    ImHelper.startChat(v, conversation.getConversationTargetId(), conversation.getUIConversationTitle(), "", new ImHelper.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            showConversation(conversation.getConversationType(), conversation.getConversationTargetId(), conversation.getUIConversationTitle(), true);
                        }
                    });
                }
                // Returning true marks the tap as handled here, so the SDK does not open its own
                // conversation screen.
                return true;
            }

            @Override
            public boolean onConversationLongClick(Context context, View v, UIConversation conversation) {
                // Long presses and portrait taps on list rows are consumed without any action.
                return true;
            }

            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType type, String targetId) {
                return true;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
                return true;
            }
        });

        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo info, String mes) {
                Logger2.a("im chat onUserPortraitClick:" + info.getUserId() + "————" + mes);
                // Portrait taps on the fixed id and on the current user return false, leaving them
                // to the SDK's default handling; any other user opens the personal details screen.
                if (TextUtils.equals(info.getUserId(), "1001010010")) {
                    return false;
                }
                if (UserStore.getInstance().isCurrentUser(info.getUserId())) { // 头像是自己，走默认处理
                    return false;
                }
                ActivityNavigator.startPersonalDetailsActivity(getContext(), info.getUserId());
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                // The remaining portrait and message events are all left to the SDK by returning
                // false.
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }

        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are registered again only if a manager was set earlier, since
        // onDetachedFromWindow cleared them.
        if (fragmentManager != null) {
            setFragmentManager(fragmentManager);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // RongIM holds these listeners globally; clearing them stops taps from reaching a detached
        // view.
        RongIM.setConversationListBehaviorListener(null);
        RongIM.setConversationClickListener(null);
        super.onDetachedFromWindow();
    }
}
