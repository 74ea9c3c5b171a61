// Stand-in for RongCloud's IM kit (not served here): the list of conversations.
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations of the types named as query keys of the uri
 * (rong://pkg/conversationlist?private=false&amp;system=false; private and system when none is
 * named), pinned ones first, under the views of onAddHeaderView. Each row shows the target's name,
 * the latest message's summary from its template and the unread count. A tap goes to the
 * ConversationListBehaviorListener, and opens the conversation when the listener leaves it.
 */
public class ConversationListFragment extends UriFragment {

    private ConversationAdapter adapter;
    private final Runnable dataObserver = this::onRestoreUI;

    /** Header views above the list; subclasses add to the list they get from super. */
    protected List<View> onAddHeaderView() {
        return new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        for (View header : onAddHeaderView()) {
            listView.addHeaderView(header);
        }
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof UIConversation) {
                UIConversation conversation = (UIConversation) item;
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(view.getContext(), view, conversation)) {
                    RongIM.getInstance().startConversation(view.getContext(), conversation.getConversationType(),
                            conversation.getConversationTargetId(), conversation.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            return item instanceof UIConversation && listener != null
                    && listener.onConversationLongClick(view.getContext(), view, (UIConversation) item);
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addDataObserver(dataObserver);
        onRestoreUI();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeDataObserver(dataObserver);
        super.onPause();
    }

    /** Reloads the list from the client. */
    public void onRestoreUI() {
        if (adapter == null) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                List<UIConversation> rows = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
                    rows.add(new UIConversation(conversation,
                            info != null && info.getName() != null ? info.getName() : conversation.getTargetId()));
                }
                adapter.setConversations(rows);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                adapter.setConversations(new ArrayList<>());
            }
        }, shownTypes());
    }

    private Conversation.ConversationType[] shownTypes() {
        List<Conversation.ConversationType> types = new ArrayList<>();
        Uri uri = getUri();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                Conversation.ConversationType type = typeOf(name);
                if (type != null) {
                    types.add(type);
                }
            }
        }
        if (types.isEmpty()) {
            types.add(Conversation.ConversationType.PRIVATE);
            types.add(Conversation.ConversationType.SYSTEM);
        }
        return types.toArray(new Conversation.ConversationType[0]);
    }

    private static CharSequence summaryOf(Message message) {
        if (message == null) {
            return "";
        }
        MessageContent content = message.getContent();
        IContainerItemProvider.MessageProvider<MessageContent> provider =
                RongIM.getInstance().getMessageTemplate(content.getClass());
        return provider == null ? "" : provider.getContentSummary(content);
    }

    private class ConversationAdapter extends BaseAdapter {
        private final List<UIConversation> conversations = new ArrayList<>();

        void setConversations(List<UIConversation> list) {
            conversations.clear();
            conversations.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public UIConversation getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder = convertView != null ? (RowHolder) convertView.getTag() : new RowHolder(parent.getContext());
            holder.bind(getItem(position));
            return holder.row;
        }
    }

    private static class RowHolder {
        final LinearLayout row;
        final TextView portraitView;
        final TextView titleView;
        final TextView summaryView;
        final TextView unreadView;

        RowHolder(Context context) {
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            portraitView = new TextView(context);
            portraitView.setPadding(padding, padding, padding, padding);
            portraitView.setBackgroundColor(0xFF9E9E9E);
            portraitView.setTextColor(Color.WHITE);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            titleView = new TextView(context);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            summaryView = new TextView(context);
            summaryView.setSingleLine(true);
            texts.addView(titleView);
            texts.addView(summaryView);
            unreadView = new TextView(context);
            unreadView.setTextColor(Color.WHITE);
            unreadView.setBackgroundColor(0xFFE53935);
            row.addView(portraitView);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(unreadView);
            row.setTag(this);
        }

        void bind(final UIConversation conversation) {
            Conversation data = conversation.getConversation();
            String title = conversation.getUIConversationTitle();
            // The portrait is the title's first character on a grey square in this stub, whereas
            // RongCloud's kit shows the target's portrait image here.
            portraitView.setText(title == null || title.isEmpty() ? "?" : title.substring(0, 1));
            titleView.setText(title);
            // Each row shows only the title, summary and unread count in this stub; RongCloud's
            // kit also shows the latest message's time.
            summaryView.setText(summaryOf(data.getLatestMessage()));
            int unread = data.getUnreadMessageCount();
            unreadView.setText(String.valueOf(unread));
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            row.setBackgroundColor(data.isTop() ? 0xFFF2F2F2 : Color.TRANSPARENT);
            portraitView.setOnClickListener(v -> {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                if (listener != null) {
                    listener.onConversationPortraitClick(v.getContext(), data.getConversationType(), data.getTargetId());
                }
            });
            portraitView.setOnLongClickListener(v -> {
                RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                return listener != null && listener.onConversationPortraitLongClick(v.getContext(),
                        data.getConversationType(), data.getTargetId());
            });
        }
    }
}
