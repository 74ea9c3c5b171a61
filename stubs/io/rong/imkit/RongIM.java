// Stand-in for RongCloud's IM kit (not served here): the kit's entry point over RongIMClient.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SendMessageOption;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The kit: what RongIMClient does plus the user-info provider and cache, the message templates
 * that draw each message type, the click listeners of the kit's screens, and startConversation,
 * which opens rong://&lt;package&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=.. with ACTION_VIEW
 * inside the app (the conversation activity declares that data in its intent filter).
 */
public class RongIM {

    private static final RongIM INSTANCE = new RongIM();

    private static String naviServer;
    private static String fileServer;
    private static String statisticDomain;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    /** Ids handed to the provider that gave nothing yet; asked once, then left to refreshUserInfoCache. */
    private static final Set<String> requestedUserInfo = new HashSet<>();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    private static ConversationClickListener conversationClickListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Only stored: nothing in this stub reads naviServer or fileServer, whereas the SDK's client
     * uses them to reach its navigation and file servers.
     */
    public static void setServerInfo(String naviServer, String fileServer) {
        RongIM.naviServer = naviServer;
        RongIM.fileServer = fileServer;
    }

    /**
     * Only stored and never read here; the SDK sends its usage statistics to this domain.
     */
    public static void setStatisticDomain(String domain) {
        statisticDomain = domain;
    }

    /** Starts a fresh client and kit: built-in text and voice types, the text template, the default extension module. */
    public static void init(Context context) {
        RongIMClient.init(context);
        userInfoProvider = null;
        userInfoCache.clear();
        requestedUserInfo.clear();
        templates.clear();
        conversationClickListener = null;
        conversationListBehaviorListener = null;
        RongIMClient.registerMessageType(TextMessage.class);
        RongIMClient.registerMessageType(VoiceMessage.class);
        registerMessageTemplate(new TextMessageItemProvider());
        RongExtensionManager.init(context);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    /** isCacheUserInfo: whether what the provider returns is kept in the kit's cache. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The template draws the MessageContent class named by its @ProviderTag, replacing any earlier one. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        templates.put(tag.messageContent(), provider);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    /** The template registered for this content class, or null when none draws it. */
    @SuppressWarnings("unchecked")
    public IContainerItemProvider.MessageProvider<MessageContent> getMessageTemplate(
            Class<? extends MessageContent> type) {
        return (IContainerItemProvider.MessageProvider<MessageContent>) templates.get(type);
    }

    /** From the cache; otherwise the provider is asked (once per id while it gives nothing). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info != null || userInfoProvider == null || userId == null
                || requestedUserInfo.contains(userId)) {
            return info;
        }
        info = userInfoProvider.getUserInfo(userId);
        if (info == null) {
            requestedUserInfo.add(userId);
        } else if (cacheUserInfo) {
            userInfoCache.put(userId, info);
        }
        return info;
    }

    /** Replaces the cached profile of info's user; the kit's screens redraw. */
    public void refreshUserInfoCache(UserInfo info) {
        if (info == null || info.getUserId() == null) {
            return;
        }
        userInfoCache.put(info.getUserId(), info);
        requestedUserInfo.remove(info.getUserId());
        RongIMClient.getInstance().notifyDataChanged();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void sendMessage(Message message, String pushContent, String pushData,
            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
            SendMessageOption option, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, option, callback);
    }

    /** Opens the conversation screen for type/targetId; title may be null. */
    public void startConversation(Context context, Conversation.ConversationType type,
            String targetId, String title) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversation")
                .appendPath(type.getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId,
            boolean isTop, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, false, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId,
            boolean isTop, boolean needCreate, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, needCreate, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
            RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId,
            int oldestMessageId, int count, RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
    }

    public void deleteRemoteMessages(Conversation.ConversationType type, String targetId,
            Message[] messages, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().deleteRemoteMessages(type, targetId, messages, callback);
    }

    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback,
            Conversation.ConversationType... types) {
        RongIMClient.getInstance().getUnreadCount(callback, types);
    }

    public void joinChatRoom(String roomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().joinChatRoom(roomId, defMessageCount, callback);
    }

    public void quitChatRoom(String roomId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    public interface UserInfoProvider {
        /** May return null and supply the profile later through refreshUserInfoCache. */
        UserInfo getUserInfo(String userId);
    }

    /** Clicks in a conversation screen; returning true skips the kit's own handling. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type,
                UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type,
                UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** Clicks in the conversation list; returning true skips the kit's own handling. */
    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType type,
                String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType type,
                String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }
}
