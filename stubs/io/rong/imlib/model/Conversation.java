// Stand-in for RongCloud's IM SDK (not served here): a conversation as the client lists it.
package io.rong.imlib.model;

/**
 * A snapshot of one conversation: its latest message, unread count and pinned state.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE("private"),
        SYSTEM("system"),
        CHATROOM("chatroom");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final Message latestMessage;
    private final int unreadMessageCount;
    private final boolean top;

    public Conversation(ConversationType conversationType, String targetId, Message latestMessage,
            int unreadMessageCount, boolean top) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
        this.top = top;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Null for a conversation that was created by pinning and holds no message yet. */
    public Message getLatestMessage() {
        return latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public boolean isTop() {
        return top;
    }
}
