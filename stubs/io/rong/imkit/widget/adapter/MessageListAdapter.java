// Stand-in for RongCloud's IM kit (not served here): the rows of a conversation screen.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per message: the sender's name (the portrait, clickable) beside the content, which the
 * template registered for the content's class draws. Each row is a FrameLayout holding
 * ViewHolder.layout, aligned to the end for sent messages and to the start for received ones.
 */
public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIMessage> messages = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public class ViewHolder {
        /** The row's content block; its layout params are FrameLayout.LayoutParams. */
        public LinearLayout layout;
        public TextView portraitView;
        public FrameLayout contentView;
    }

    /** Oldest first. */
    public void setMessages(List<UIMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessage().getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        FrameLayout row = new FrameLayout(context);
        row.setPadding(padding, padding, padding, padding);
        ViewHolder holder = new ViewHolder();
        holder.layout = new LinearLayout(context);
        holder.layout.setOrientation(LinearLayout.HORIZONTAL);
        holder.layout.setGravity(Gravity.CENTER_VERTICAL);
        holder.portraitView = new TextView(context);
        holder.portraitView.setPadding(padding, padding, padding, padding);
        holder.contentView = new FrameLayout(context);
        holder.layout.addView(holder.portraitView);
        holder.layout.addView(holder.contentView);
        row.addView(holder.layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setTag(holder);
        return row;
    }

    protected void bindView(View v, final int position, final UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        final Message message = data.getMessage();
        boolean sent = data.getMessageDirection() == Message.MessageDirection.SEND;
        setGravity(holder.layout, sent ? Gravity.END : Gravity.START);
        // The portrait sits on the outer side: after the content for sent rows.
        holder.layout.removeView(holder.portraitView);
        holder.layout.addView(holder.portraitView, sent ? 1 : 0);

        final String senderId = message.getSenderUserId();
        UserInfo known = RongIM.getInstance().getUserInfo(senderId);
        final UserInfo sender = known != null ? known : new UserInfo(senderId, null, null);
        // The sender's name is drawn as text in the portrait slot in this stub, whereas
        // RongCloud's kit shows the sender's portrait image there.
        holder.portraitView.setText(sender.getName() != null ? sender.getName() : senderId);
        holder.portraitView.setOnClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener != null) {
                listener.onUserPortraitClick(view.getContext(), message.getConversationType(), sender,
                        message.getTargetId());
            }
        });
        holder.portraitView.setOnLongClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            return listener != null && listener.onUserPortraitLongClick(view.getContext(),
                    message.getConversationType(), sender, message.getTargetId());
        });

        final MessageContent content = data.getContent();
        final IContainerItemProvider.MessageProvider<MessageContent> provider =
                RongIM.getInstance().getMessageTemplate(content.getClass());
        if (holder.contentView.getTag() != provider) {
            holder.contentView.removeAllViews();
            if (provider != null) {
                holder.contentView.addView(provider.newView(context, holder.contentView));
            }
            holder.contentView.setTag(provider);
        }
        if (provider == null) {
            return;
        }
        final View itemView = holder.contentView.getChildAt(0);
        provider.bindView(itemView, position, content, data);
        holder.contentView.setOnClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener == null || !listener.onMessageClick(view.getContext(), view, message)) {
                provider.onItemClick(itemView, position, content, data);
            }
        });
        holder.contentView.setOnLongClickListener(view -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            return listener != null && listener.onMessageLongClick(view.getContext(), view, message);
        });
    }

    protected void setGravity(View view, int gravity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            view.setLayoutParams(params);
        }
    }
}
