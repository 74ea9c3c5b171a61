// Stand-in for RongCloud's IM kit (not served here): the screen of one conversation.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the conversation named by the uri (rong://pkg/conversation/&lt;type&gt;?targetId=..),
 * oldest at the top, drawn by the adapter from onResolveAdapter, with a text input below (inside the
 * app's layout rc_fr_conversation, when the app overrides it). Messages
 * that no template draws are left out. While shown, the list follows every change and the
 * conversation's unread count is cleared.
 */
public class ConversationFragment extends UriFragment {

    private MessageListAdapter messageAdapter;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private EditText inputView;
    private final Runnable dataObserver = this::loadMessages;

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public MessageListAdapter getMessageAdapter() {
        return messageAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Uri uri = getUri();
        if (uri != null) {
            conversationType = typeOf(uri.getLastPathSegment());
            targetId = uri.getQueryParameter("targetId");
        }
        messageAdapter = onResolveAdapter(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setDivider(null);
        listView.setAdapter(messageAdapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // A bare text field with a send button: unlike the kit's input, it shows no plugins from
        // the extension modules registered with RongExtensionManager.
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputView = new EditText(context);
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setOnClickListener(v -> sendText());
        inputBar.addView(sendButton);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // As with the kit, the app may override the screen's layout rc_fr_conversation: the list
        // and the input then go into its view rc_content, beside the app's own views.
        String pkg = context.getPackageName();
        int layout = getResources().getIdentifier("rc_fr_conversation", "layout", pkg);
        if (layout == 0) {
            return root;
        }
        View frame = inflater.inflate(layout, container, false);
        ViewGroup content = frame.findViewById(getResources().getIdentifier("rc_content", "id", pkg));
        content.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frame;
    }

    private void sendText() {
        String text = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(text) || conversationType == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)),
                null, null, (IRongCallback.ISendMessageCallback) null);
        inputView.setText(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addDataObserver(dataObserver);
        loadMessages();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeDataObserver(dataObserver);
        super.onPause();
    }

    private void loadMessages() {
        if (conversationType == null || TextUtils.isEmpty(targetId)) {
            return;
        }
        // The whole history in one call, oldest message id -1 and count Integer.MAX_VALUE, where
        // the kit's screen loads older messages page by page as the user scrolls up.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (!isAdded()) {
                            return;
                        }
                        List<UIMessage> rows = new ArrayList<>();
                        for (int i = messages.size() - 1; i >= 0; i--) {
                            Message message = messages.get(i);
                            if (RongIM.getInstance().getMessageTemplate(message.getContent().getClass()) != null) {
                                rows.add(UIMessage.obtain(message));
                            }
                        }
                        messageAdapter.setMessages(rows);
                        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
