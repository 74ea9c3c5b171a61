// Stand-in for RongCloud's IM client SDK (not served here): a small in-memory IM for this process.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.typingmessage.TypingStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The IM client. State lives in memory for this process: the connected user, each user's
 * conversations (messages, unread count, pinned flag), the joined chat rooms and the typing states.
 * Every operation runs on the main Looper and reports there, so callers (and Robolectric tests that
 * idle the main looper) see callbacks in the order the calls were made.
 *
 * <p>Tokens have the form {@code im:<userId>:<random>}; connect takes the user id from it. Messages
 * from other users come in through {@link #deliverIncomingMessage}.
 */
public class RongIMClient {

    /** Object name of the typing-status signal that {@link #deliverIncomingMessage} accepts. */
    public static final String TYPING_STATUS_OBJECT_NAME = "RC:TypSts";
    private static final long TYPING_TIMEOUT_MS = 6000;

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Map<String, Class<? extends MessageContent>> messageTypes =
            new ConcurrentHashMap<>();

    private Handler handler;
    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status =
            ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;
    private TypingStatusListener typingStatusListener;
    private int logLevel;
    private int nextMessageId = 1;
    /** Conversations by user id, then by conversation key. */
    private final Map<String, Map<String, ConversationRecord>> stores = new HashMap<>();
    private final Set<String> joinedChatRooms = new HashSet<>();
    /** Messages that reached a joined chat room from this client: what its other members get. */
    private final List<Message> chatRoomMessages = new ArrayList<>();
    /** Messages delivered while no user was connected; handed on after the next connect. */
    private final List<Message> offlineMessages = new ArrayList<>();
    /** Delivered messages not yet handed to the listener: the "left" of onReceived. */
    private final AtomicInteger pendingMessages = new AtomicInteger();
    private final Map<String, Map<String, TypingStatus>> typingStatuses = new HashMap<>();
    private final List<Runnable> dataObservers = new ArrayList<>();

    private static class ConversationRecord {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;
        boolean top;
        boolean listed;
        long operationTime;

        ConversationRecord(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        long latestTime() {
            return messages.isEmpty() ? operationTime
                    : Math.max(operationTime, messages.get(messages.size() - 1).getSentTime());
        }

        Conversation snapshot() {
            return new Conversation(type, targetId,
                    messages.isEmpty() ? null : messages.get(messages.size() - 1), unread, top);
        }
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Starts a fresh client for this process: no user, no conversations, no rooms, no listeners. */
    public static void init(Context context) {
        INSTANCE.handler = new Handler(Looper.getMainLooper());
        INSTANCE.currentUserId = null;
        INSTANCE.status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
        INSTANCE.connectionStatusListener = null;
        INSTANCE.receiveMessageListener = null;
        INSTANCE.typingStatusListener = null;
        INSTANCE.stores.clear();
        INSTANCE.joinedChatRooms.clear();
        INSTANCE.chatRoomMessages.clear();
        INSTANCE.offlineMessages.clear();
        INSTANCE.pendingMessages.set(0);
        INSTANCE.typingStatuses.clear();
        INSTANCE.dataObservers.clear();
    }

    private void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    // ---- registration and listeners ----

    /**
     * Registers a message type by its MessageTag value. The class needs a constructor taking the
     * encoded bytes, through which received and stored messages are decoded.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        try {
            type.getDeclaredConstructor(byte[].class);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor(byte[])", e);
        }
        messageTypes.put(tag.value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.connectionStatusListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
        INSTANCE.typingStatusListener = listener;
    }

    public void setRLogLevel(int level) {
        logLevel = level;
    }

    /** Called on the main thread after any change to conversations, messages or user data. */
    public void addDataObserver(Runnable observer) {
        dataObservers.add(observer);
    }

    public void removeDataObserver(Runnable observer) {
        dataObservers.remove(observer);
    }

    /** Tells the data observers, on the main thread, that what they show may have changed. */
    public void notifyDataChanged() {
        post(this::runDataObservers);
    }

    private void runDataObservers() {
        for (Runnable observer : new ArrayList<>(dataObservers)) {
            observer.run();
        }
    }

    // ---- connection ----

    public static void connect(final String token, final ConnectCallback callback) {
        INSTANCE.post(() -> INSTANCE.doConnect(token, callback));
    }

    /** The user id of a token "im:&lt;userId&gt;:&lt;random&gt;", or null for any other form. */
    private static String userIdOf(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split(":", -1);
        if (parts.length != 3 || !parts[0].equals("im") || parts[1].isEmpty() || parts[2].isEmpty()) {
            return null;
        }
        return parts[1];
    }

    private void doConnect(String token, ConnectCallback callback) {
        String userId = userIdOf(token);
        if (userId != null && userId.equals(currentUserId)) {
            if (callback != null) {
                callback.onSuccess(userId);
            }
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        if (userId == null) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) {
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            }
            return;
        }
        joinedChatRooms.clear();
        typingStatuses.clear();
        currentUserId = userId;
        if (!stores.containsKey(userId)) {
            stores.put(userId, new LinkedHashMap<>());
        }
        if (callback != null) {
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(userId);
        }
        runDataObservers();
        List<Message> waiting = new ArrayList<>(offlineMessages);
        offlineMessages.clear();
        for (Message message : waiting) {
            dispatch(message, pendingMessages.decrementAndGet());
        }
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }

    /** Disconnects the current user, who leaves every chat room. Stored conversations stay. */
    public void logout() {
        post(() -> {
            if (currentUserId == null) {
                return;
            }
            currentUserId = null;
            joinedChatRooms.clear();
            typingStatuses.clear();
            setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
            runDataObservers();
        });
    }

    /** Null while no user is connected. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    // ---- messages ----

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static int flagOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }

    /** Decodes through the registered type's byte[] constructor. */
    private static MessageContent decode(String objectName, byte[] data) {
        Class<? extends MessageContent> type = objectName == null ? null : messageTypes.get(objectName);
        if (type == null) {
            throw new IllegalArgumentException("message type not registered: " + objectName);
        }
        try {
            Constructor<? extends MessageContent> constructor = type.getDeclaredConstructor(byte[].class);
            constructor.setAccessible(true);
            return constructor.newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot decode " + objectName, e);
        }
    }

    private ConversationRecord record(Conversation.ConversationType type, String targetId,
            boolean create) {
        Map<String, ConversationRecord> store = stores.get(currentUserId);
        ConversationRecord record = store.get(key(type, targetId));
        if (record == null && create) {
            record = new ConversationRecord(type, targetId);
            store.put(key(type, targetId), record);
        }
        return record;
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
            final IRongCallback.ISendMessageCallback callback) {
        sendMessage(message, pushContent, pushData, null, callback);
    }

    /**
     * Sends to a user (PRIVATE / SYSTEM: stored in the conversation with that target) or to a
     * joined chat room (CHATROOM: not stored). The push content and data are for offline
     * recipients' notifications, which this in-process IM does not show.
     */
    public void sendMessage(final Message message, String pushContent, String pushData,
            SendMessageOption option, final IRongCallback.ISendMessageCallback callback) {
        post(() -> {
            if (currentUserId == null) {
                sendError(callback, message, ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            MessageContent content = message.getContent();
            MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
            byte[] data = tag == null || !messageTypes.containsKey(tag.value()) ? null : content.encode();
            if (data == null || message.getTargetId() == null || message.getConversationType() == null) {
                sendError(callback, message, ErrorCode.PARAMETER_ERROR);
                return;
            }
            message.setMessageId(nextMessageId++);
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentTime(System.currentTimeMillis());
            message.setObjectName(tag.value());
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                if (callback != null) {
                    callback.onAttached(message);
                }
                if (!joinedChatRooms.contains(message.getTargetId())) {
                    sendError(callback, message, ErrorCode.NOT_IN_CHATROOM);
                } else {
                    chatRoomMessages.add(message);
                    if (callback != null) {
                        callback.onSuccess(message);
                    }
                }
                return;
            }
            if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                // Stored as it would come back from storage: decoded from what was sent.
                Message stored = copy(message, decode(tag.value(), data));
                ConversationRecord record = record(message.getConversationType(), message.getTargetId(), true);
                record.messages.add(stored);
                record.listed = true;
                runDataObservers();
            }
            if (callback != null) {
                callback.onAttached(message);
                callback.onSuccess(message);
            }
        });
    }

    private static void sendError(IRongCallback.ISendMessageCallback callback, Message message,
            ErrorCode code) {
        if (callback != null) {
            callback.onError(message, code);
        }
    }

    private static Message copy(Message from, MessageContent content) {
        Message message = Message.obtain(from.getTargetId(), from.getConversationType(), content);
        message.setMessageId(from.getMessageId());
        message.setSenderUserId(from.getSenderUserId());
        message.setMessageDirection(from.getMessageDirection());
        message.setObjectName(from.getObjectName());
        message.setSentTime(from.getSentTime());
        return message;
    }

    /**
     * The host side's way in: delivers one message to this client as the IM server would, from
     * any thread. The message reaches the registered {@link OnReceiveMessageListener} on the main
     * Looper, with "left" counting the delivered messages still waiting behind it. A PRIVATE or
     * SYSTEM message is stored in the conversation targetId (for PRIVATE, the sender's id) when
     * its type is persisted, and raises the unread count when counted. A CHATROOM message reaches
     * the client only while it has joined room targetId and is not stored. Messages delivered
     * while no user is connected wait and are handed on after the next successful connect.
     *
     * <p>The content is given encoded and is decoded through the registered type for objectName
     * (its constructor taking byte[]); an unregistered objectName throws IllegalArgumentException.
     * The one exception is {@link #TYPING_STATUS_OBJECT_NAME}, whose content is the JSON
     * {"typingContentType": objectName of what the sender is typing, or "" when they stopped}; it
     * goes to the TypingStatusListener of a PRIVATE conversation and lapses after 6 seconds.
     */
    public static void deliverIncomingMessage(String senderUserId, Conversation.ConversationType type,
            String targetId, String objectName, byte[] content) {
        if (TYPING_STATUS_OBJECT_NAME.equals(objectName)) {
            String typing;
            try {
                typing = new JSONObject(new String(content, StandardCharsets.UTF_8))
                        .optString("typingContentType");
            } catch (JSONException e) {
                throw new IllegalArgumentException("bad typing status", e);
            }
            INSTANCE.post(() -> INSTANCE.onTypingStatus(type, targetId, senderUserId, typing));
            return;
        }
        Message message = Message.obtain(targetId, type, decode(objectName, content));
        message.setObjectName(objectName);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentTime(System.currentTimeMillis());
        INSTANCE.pendingMessages.incrementAndGet();
        INSTANCE.post(() -> INSTANCE.receive(message));
    }

    /** The host side's way out: the messages this client got into chat room roomId, oldest first. */
    public static List<Message> sentToChatRoom(String roomId) {
        List<Message> sent = new ArrayList<>();
        for (Message message : INSTANCE.chatRoomMessages) {
            if (roomId.equals(message.getTargetId())) {
                sent.add(message);
            }
        }
        return sent;
    }

    private void receive(Message message) {
        if (currentUserId == null) {
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                pendingMessages.decrementAndGet();
            } else {
                offlineMessages.add(message);
            }
            return;
        }
        dispatch(message, pendingMessages.decrementAndGet());
    }

    private void dispatch(Message message, int left) {
        Conversation.ConversationType type = message.getConversationType();
        if (type == Conversation.ConversationType.CHATROOM) {
            if (!joinedChatRooms.contains(message.getTargetId())) {
                return;
            }
        } else {
            int flag = flagOf(message.getContent().getClass());
            if ((flag & MessageTag.ISPERSISTED) != 0) {
                message.setMessageId(nextMessageId++);
                ConversationRecord record = record(type, message.getTargetId(), true);
                record.messages.add(message);
                record.listed = true;
                if ((flag & 2) != 0) {
                    record.unread++;
                }
            }
            clearTyping(type, message.getTargetId(), message.getSenderUserId());
            runDataObservers();
        }
        if (receiveMessageListener != null) {
            receiveMessageListener.onReceived(message, left);
        }
    }

    // ---- typing status ----

    private void onTypingStatus(Conversation.ConversationType type, String targetId, String userId,
            String typingContentType) {
        if (currentUserId == null || type != Conversation.ConversationType.PRIVATE) {
            return;
        }
        if (typingContentType == null || typingContentType.isEmpty()) {
            clearTyping(type, targetId, userId);
            return;
        }
        String key = key(type, targetId);
        Map<String, TypingStatus> statuses = typingStatuses.get(key);
        if (statuses == null) {
            statuses = new LinkedHashMap<>();
            typingStatuses.put(key, statuses);
        }
        final TypingStatus status = new TypingStatus(userId, typingContentType, System.currentTimeMillis());
        statuses.put(userId, status);
        notifyTyping(type, targetId);
        handler.postDelayed(() -> {
            Map<String, TypingStatus> current = typingStatuses.get(key);
            if (current != null && current.get(userId) == status) {
                clearTyping(type, targetId, userId);
            }
        }, TYPING_TIMEOUT_MS);
    }

    private void clearTyping(Conversation.ConversationType type, String targetId, String userId) {
        Map<String, TypingStatus> statuses = typingStatuses.get(key(type, targetId));
        if (statuses != null && statuses.remove(userId) != null) {
            notifyTyping(type, targetId);
        }
    }

    private void notifyTyping(Conversation.ConversationType type, String targetId) {
        if (typingStatusListener != null) {
            Map<String, TypingStatus> statuses = typingStatuses.get(key(type, targetId));
            typingStatusListener.onTypingStatusChanged(type, targetId,
                    statuses == null ? Collections.emptyList() : new ArrayList<>(statuses.values()));
        }
    }

    // ---- conversations ----

    /** Listed conversations of the given types (all types when none given), pinned ones first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback,
            final Conversation.ConversationType... types) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            List<ConversationRecord> records = listed(types);
            Collections.sort(records, (a, b) -> a.top != b.top ? (a.top ? -1 : 1)
                    : Long.compare(b.latestTime(), a.latestTime()));
            List<Conversation> result = new ArrayList<>();
            for (ConversationRecord record : records) {
                result.add(record.snapshot());
            }
            callback.onSuccess(result);
        });
    }

    private List<ConversationRecord> listed(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = Arrays.asList(types);
        List<ConversationRecord> result = new ArrayList<>();
        for (ConversationRecord record : stores.get(currentUserId).values()) {
            if (record.listed && (wanted.isEmpty() || wanted.contains(record.type))) {
                result.add(record);
            }
        }
        return result;
    }

    /** Sum of the unread counts of the listed conversations of the given types. */
    public void getUnreadCount(final ResultCallback<Integer> callback,
            final Conversation.ConversationType... types) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            int count = 0;
            for (ConversationRecord record : listed(types)) {
                count += record.unread;
            }
            callback.onSuccess(count);
        });
    }

    public void clearMessagesUnreadStatus(final Conversation.ConversationType type,
            final String targetId, final ResultCallback<Boolean> callback) {
        post(() -> {
            if (currentUserId == null) {
                if (callback != null) {
                    callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                }
                return;
            }
            ConversationRecord record = record(type, targetId, false);
            boolean changed = record != null && record.unread != 0;
            if (changed) {
                record.unread = 0;
                runDataObservers();
            }
            if (callback != null) {
                callback.onSuccess(changed);
            }
        });
    }

    /**
     * Up to count messages older than oldestMessageId (-1: from the newest), newest first. A
     * removed conversation still has its messages.
     */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId,
            final int oldestMessageId, final int count, final ResultCallback<List<Message>> callback) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            List<Message> result = new ArrayList<>();
            ConversationRecord record = record(type, targetId, false);
            if (record != null) {
                for (int i = record.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message message = record.messages.get(i);
                    if (oldestMessageId <= 0 || message.getMessageId() < oldestMessageId) {
                        result.add(message);
                    }
                }
            }
            callback.onSuccess(result);
        });
    }

    /** Deletes the given messages (matched by id) from the conversation. */
    public void deleteRemoteMessages(final Conversation.ConversationType type, final String targetId,
            final Message[] messages, final OperationCallback callback) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            if (messages == null) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
                return;
            }
            ConversationRecord record = record(type, targetId, false);
            if (record != null) {
                Set<Integer> ids = new HashSet<>();
                for (Message message : messages) {
                    ids.add(message.getMessageId());
                }
                record.messages.removeIf(message -> ids.contains(message.getMessageId()));
                runDataObservers();
            }
            callback.onSuccess();
        });
    }

    /**
     * Takes the conversation off the list (unread and pinned state cleared); its messages stay.
     * Reports whether it was listed.
     */
    public void removeConversation(final Conversation.ConversationType type, final String targetId,
            final ResultCallback<Boolean> callback) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            ConversationRecord record = record(type, targetId, false);
            boolean removed = record != null && record.listed;
            if (record != null) {
                record.listed = false;
                record.unread = 0;
                record.top = false;
                runDataObservers();
            }
            callback.onSuccess(removed);
        });
    }

    /**
     * Pins or unpins a conversation. A conversation not on the list is created only when
     * needCreate is set; otherwise the result is false.
     */
    public void setConversationToTop(final Conversation.ConversationType type, final String targetId,
            final boolean isTop, final boolean needCreate, final ResultCallback<Boolean> callback) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            ConversationRecord record = record(type, targetId, needCreate);
            if (record == null || (!record.listed && !needCreate)) {
                callback.onSuccess(false);
                return;
            }
            record.listed = true;
            record.top = isTop;
            record.operationTime = System.currentTimeMillis();
            runDataObservers();
            callback.onSuccess(true);
        });
    }

    // ---- chat rooms ----

    /** Joins a chat room; while joined, the client receives what is sent there. */
    public void joinChatRoom(final String roomId, final int defMessageCount,
            final OperationCallback callback) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
            } else if (roomId == null || roomId.isEmpty()) {
                callback.onError(ErrorCode.PARAMETER_ERROR);
            } else {
                joinedChatRooms.add(roomId);
                callback.onSuccess();
            }
        });
    }

    public void quitChatRoom(final String roomId, final OperationCallback callback) {
        post(() -> {
            if (currentUserId == null) {
                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                return;
            }
            joinedChatRooms.remove(roomId);
            callback.onSuccess();
        });
    }

    // ---- callback and listener types ----

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus code);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many delivered messages are still waiting behind this one. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            CONNECTING,
            UNCONNECTED,
            NETWORK_UNAVAILABLE,
            KICKED_OFFLINE_BY_OTHER_CLIENT,
            TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface TypingStatusListener {
        /** An empty collection means nobody is typing in that conversation any more. */
        void onTypingStatusChanged(Conversation.ConversationType type, String targetId,
                java.util.Collection<TypingStatus> typingStatusSet);
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS,
        DATABASE_OPEN_ERROR
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT(31004),
        RC_DISCONN_KICK(31010),
        RC_CONN_OTHER_DEVICE_LOGIN(31023),
        RC_CONN_USER_BLOCKED(31009);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ErrorCode {
        RC_NET_UNAVAILABLE(30002, "Not connected."),
        NOT_IN_CHATROOM(23406, "Not in the chat room."),
        PARAMETER_ERROR(33003, "Invalid parameter or unregistered message type.");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
