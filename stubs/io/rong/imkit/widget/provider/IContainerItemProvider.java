// Stand-in for RongCloud's IM kit (not served here): templates that draw list rows.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public interface IContainerItemProvider {

    /** Builds the row's content view; the kit keeps it for rows drawn by the same template. */
    View newView(Context context, ViewGroup group);

    /**
     * Draws one message content type, named by the subclass's @ProviderTag, in the conversation
     * screen, and gives its one-line summary for the conversation list.
     */
    abstract class MessageProvider<T extends MessageContent> implements IContainerItemProvider {

        public abstract void bindView(View view, int position, T content, UIMessage message);

        public abstract Spannable getContentSummary(T data);

        /** Called on a click of the content that no ConversationClickListener took. */
        public void onItemClick(View view, int position, T content, UIMessage message) {
        }
    }
}
