/*
 * Tests the message tab and the screens it opens, acting through the UI and through the IM client.
 * Setup on the server side is done with plain API calls, made under another user's token with
 * as(). Tests sign in in one of two ways: through the login screens with signInAsGuest, or by
 * storing an API login with signInAsGuestByApi. Both wait until the IM client reports a current
 * user. Incoming messages are injected with RongIMClient.deliverIncomingMessage, and results are
 * read back from IM history or the conversation list by waiting on their callbacks. Helpers walk
 * the view tree depth-first to find texts, rows and buttons.
 */
package com.common.app.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.im.ChatActivity;
import com.common.app.im.LiveChatActivity;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.wo.recharge.RechargeVipActivity;
import com.common.app.window.BarrageView;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.network.base.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import io.rong.push.notification.PushMessageReceiver;

/**
 * The message tab and the screens it leads to, as a user of the app sees them, against the backend
 * and IM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Both ids serve as IM target ids and as backend user ids; Mark is also the account behind
     * phone 639170000001, and Alice the one behind 639170000101.
     */
    private static final String MARK = "200001";
    private static final String ALICE = "100001";

    /**
     * The backend is fetched before every test, and READ_PHONE_STATE is granted so the screens
     * that check it can run.
     */
    @Before
    public void setUp() {
        AppHost.backend();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void incomingTextShowsInTheListWithAnUnreadBadgeAndOpensTheChat() {
        MainActivity main = messagesTab(signInAsGuest());
        deliverText(MARK, "Hello from Mark");
        AppHost.await(() -> AppHost.visibleTexts(main).contains("Mark"));
        List<String> row = rowTexts(main, "Hello from Mark");
        // The badge appears as a separate "1" in the same row as the sender's name.
        assertTrue(row.toString(), row.contains("Mark") && row.contains("1"));

        tapRow(main, "Hello from Mark", false);
        ChatActivity chat = AppHost.followTo(ChatActivity.class);
        AppHost.await(() -> AppHost.visibleTexts(chat).contains("Hello from Mark"));
        // The chat title is the first visible text on the chat screen.
        assertEquals("Mark", AppHost.visibleTexts(chat).get(0));
        // Opening the conversation must reset its unread count to zero.
        assertEquals(0, unread(MARK));
    }

    @Test
    public void textSentInTheChatReachesTheImAndShows() {
        signInAsGuest();
        ChatActivity chat = openChat(MARK, "Mark");
        find(chat, EditText.class).setText("Hi Mark");
        AppHost.tap(chat, "Send");
        AppHost.await(() -> AppHost.visibleTexts(chat).contains("Hi Mark"));
        // Index 0 of the history is taken as the newest message, which here is the text just sent.
        Message sent = history(MARK).get(0);
        assertEquals("Hi Mark", ((TextMessage) sent.getContent()).getContent());
        assertEquals(Message.MessageDirection.SEND, sent.getMessageDirection());
    }

    @Test
    public void chatStartIsRefusedWithoutRosesWithTheServerMessageAndOpensRecharge() {
        MainActivity main = messagesTab(signInAsGuest());
        deliverText(ALICE, "Call me");
        AppHost.await(() -> AppHost.visibleTexts(main).contains("Call me"));
        tapRow(main, "Call me", false);
        // The dialog text comes from the server's refusal and names the anchor, Alice.
        AppHost.await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Recharge roses to chat with Alice"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapIn(dialog.getWindow().getDecorView(), "OK");
        // startedActivities empties the queue, so this proves exactly one screen was started: the
        // recharge screen.
        assertEquals(List.of(RechargeVipActivity.class.getName()), startedActivities());

        // With roses the same tap opens the chat.
        AppHost.backend().credit(UserStore.getInstance().getUuid(), 100);
        tapRow(main, "Call me", false);
        AppHost.followTo(ChatActivity.class);
    }

    @Test
    public void typingOfThePeerShowsInTheTitleUntilItStops() {
        signInAsGuest();
        ChatActivity chat = openChat(MARK, "Mark");
        // The typed content type picks the title: a text type shows "typing", a voice type shows
        // "talking", and an empty type brings back the peer's name.
        typing(MARK, "RC:TxtMsg");
        AppHost.await(() -> AppHost.visibleTexts(chat).contains(chat.getString(R.string.im_chat_other_typing)));
        typing(MARK, "RC:VcMsg");
        AppHost.await(() -> AppHost.visibleTexts(chat).contains(chat.getString(R.string.im_chat_other_talking)));
        typing(MARK, "");
        AppHost.await(() -> "Mark".equals(AppHost.visibleTexts(chat).get(0)));
    }

    @Test
    public void receivedTextsAreTranslatedOnceUntilTheToggleTurnsTranslationOff() {
        // Rx errors that reach no subscriber are collected here instead of being thrown, so a
        // failed translation request would show up as an entry in this list.
        List<Throwable> unhandled = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(unhandled::add);
        signInAsGuest();
        deliverText(MARK, "Bonjour");
        deliverText(MARK, "Salut");
        // The chat is opened and closed once, then opened again, so the same two messages pass
        // through translation twice.
        openChat(MARK, "Mark").finish();
        ChatActivity chat = openChat(MARK, "Mark");
        AppHost.await(() -> AppHost.visibleTexts(chat).containsAll(List.of("[en] Bonjour", "[en] Salut")));
        // This extra settling gives late or repeated translation calls time to fail before the
        // handler is removed.
        AppHost.settle(300);
        // The default handler is restored before the assertion, so a failing assertion doesn't
        // leave the collecting handler installed.
        RxJavaPlugins.reset();
        assertEquals(List.of(), unhandled);
        AppHost.tap(chat, chat.getString(R.string.click_to_translate));
        // Tapping the translate toggle switches the stored setting off, after which the chat shows
        // the original texts.
        assertFalse(UserStore.getInstance().isTranslationMessage());
        AppHost.await(() -> !AppHost.visibleTexts(chat).contains("[en] Bonjour"));
        assertTrue(AppHost.visibleTexts(chat).contains("Bonjour"));
    }

    @Test
    public void giftFromTheChatIsPaidAndArrivesAsAGiftMessage() {
        signInAsGuest();
        String me = UserStore.getInstance().getUuid();
        AppHost.backend().credit(me, 100);
        ChatActivity chat = openChat(MARK, "Mark");
        chat.findViewById(R.id.iv_gift).performClick();
        View popup = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        AppHost.await(() -> texts(popup).contains("Rose"));
        tapIn(popup, "Send");
        // The gift message is the localized give_one_gift text followed by the gift's name.
        String sentRose = chat.getString(R.string.give_one_gift) + " Rose";
        AppHost.await(() -> AppHost.visibleTexts(chat).contains(sentRose));
        // The balance drops from 100 to 99, so one Rose costs one rose.
        assertEquals(99, AppHost.backend().balance(me));
    }

    @Test
    public void longPressDeletesAConversationButNotThePinnedOne() {
        MainActivity main = messagesTab(signInAsGuest());
        deliverText(MARK, "Delete me");
        AppHost.await(() -> AppHost.visibleTexts(main).contains("Delete me"));
        // Kept so the test can prove that long-pressing the pinned row opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        tapRow(main, "Customer service", true);
        assertSame(before, ShadowDialog.getLatestDialog());

        tapRow(main, "Delete me", true);
        tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        AppHost.await(() -> !AppHost.visibleTexts(main).contains("Delete me"));
        // Deleting the conversation also clears its message history in the IM client.
        assertTrue(history(MARK).isEmpty());
    }

    @Test
    public void systemPushRaisesTheBadgeAndTheListLoadsFromTheServer() {
        MainActivity main = messagesTab(signInAsGuest());
        // A system push carries JSON content; the badge next to "System messages" reads "1" after
        // it arrives.
        RongIMClient.deliverIncomingMessage("1001010010", Conversation.ConversationType.SYSTEM, "1001010010",
                "app:push", "{\"type\":\"2000\",\"content\":\"News\"}".getBytes(StandardCharsets.UTF_8));
        AppHost.await(() -> next(AppHost.visibleTexts(main), "System messages").equals("1"));
        // One more, as the push service's broadcast.
        AppHost.app().sendBroadcast(new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(AppHost.app().getPackageName())
                .putExtra("objectName", "RC:TxtMsg").putExtra("extra", "{\"type\":\"2000\",\"content\":\"News\"}"));
        // The broadcast is counted on top of the IM message, which raises the badge to "2".
        AppHost.await(() -> next(AppHost.visibleTexts(main), "System messages").equals("2"));

        tapItem(main, "System messages");
        Activity list = AppHost.followTo(SystemMessageActivity.class);
        AppHost.await(() -> AppHost.visibleTexts(list).contains("Welcome to the app!"));
        assertTrue(AppHost.visibleTexts(list).contains("Welcome"));
        // Opening the list resets the stored push count to zero.
        assertEquals(0, UserStore.getInstance().getPushSystemMessage());
    }

    @Test
    public void whoViewedMeListsTheVisitorAndOpensTheirProfile() {
        Login me = signInAsGuestByApi();
        // A second user is signed in only through the API; the token held in UserStore stays the
        // guest's.
        Login mark = login(ApiClient.getInstance().getApiService().loginWithPhone("639170000001", "123456"));
        // Mark asks for the guest's profile under his own token; the visitor list is then expected
        // to show Mark.
        as(mark, () -> ApiClient.getInstance().getApiService().getUserProfile(me.ltid));

        Activity looks = AppHost.launch(LookMeActivity.newIntent(AppHost.app()));
        AppHost.await(() -> AppHost.visibleTexts(looks).contains("Mark"));
        tapItem(looks, "Mark");
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(PersonalDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void answeredCallShowsInCallRecordsAndItsRowCallsBack() {
        Login me = signInAsGuestByApi();
        AppHost.backend().credit(me.ltid, 500);
        Login alice = login(ApiClient.getInstance().getApiService().loginWithPhone("639170000101", "123456"));
        // The guest places the call, Alice accepts it under her token, and the guest hangs up,
        // giving an answered call in the records.
        String callNo = as(me, () -> ApiClient.getInstance().getApiService().startVideoCall(ALICE, "1"))
                .sent.call_no;
        as(alice, () -> ApiClient.getInstance().getApiService().acceptCall(callNo));
        as(me, () -> ApiClient.getInstance().getApiService().hangupCall(callNo));

        Activity records = AppHost.launch(CallRecordActivity.newIntent(AppHost.app()));
        AppHost.await(() -> AppHost.visibleTexts(records).contains("Alice"));
        tapItem(records, "Alice");
        // The call-back starts asynchronously, so the test waits until an intent is queued before
        // taking it.
        AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        assertEquals(Video1V1Activity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestsGiftShowsInTheBarrageWithTheirNicknameTheGiftAndItsRoses() {
        Login me = signInAsGuestByApi();
        AppHost.backend().credit(me.ltid, 100);
        // Gift "2" sent by this guest is expected to show as ten roses of Heart in the barrage.
        as(me, () -> ApiClient.getInstance().getApiService().sendGift(ALICE, "2", ""));
        Activity screen = AppHost.launch(CallRecordActivity.newIntent(AppHost.app()));
        // the barrages are fetched a minute after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppHost.await(() -> barrages(screen).contains("Guest" + me.ltid + " sent 10 roses of Heart to Alice"));
    }

    @Test
    public void anchorSendsOneTextToEachTickedUser() {
        // Six Facebook logins with random ids create fresh users for Alice's send list.
        for (int i = 0; i < 6; i++) {
            login(ApiClient.getInstance().getApiService().loginWithFacebook("fan-" + UUID.randomUUID()));
        }
        Login alice = login(ApiClient.getInstance().getApiService().loginWithPhone("639170000101", "123456"));
        // Storing Alice's login makes the app act as Alice without using the login screens.
        UserStore.getInstance().saveLogin(alice);
        MainActivity main = messagesTab((MainActivity) AppHost.launch(MainActivity.getStartIntent(AppHost.app())));
        // massButton can be null until the toolbar is built, so it is null-checked before isShown.
        AppHost.await(() -> massButton(main) != null && massButton(main).isShown());
        massButton(main).performClick();
        GroupSendActivity send = AppHost.followTo(GroupSendActivity.class);
        RecyclerView users = ((EasyRecyclerView) send.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        AppHost.await(() -> users.getChildCount() >= 2);
        EditText content = send.findViewById(R.id.et_content);

        // Both refusals are checked before any user is ticked: first the empty text, then a text
        // with no user chosen.
        content.setText("");
        AppHost.tap(send, "Send");
        assertEquals(send.getString(R.string.please_input_message), ShadowToast.getTextOfLatestToast());
        content.setText("Hello everyone");
        AppHost.tap(send, "Send");
        assertEquals(send.getString(R.string.please_choose_user), ShadowToast.getTextOfLatestToast());

        users.getChildAt(0).performClick();
        users.getChildAt(1).performClick();
        AppHost.tap(send, "Send");
        // The result comes back asynchronously, so the test waits for the toast that confirms the
        // send.
        AppHost.await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        int reached = 0;
        // Counts the private conversations whose latest message is this text; ticking two rows
        // must reach exactly two users.
        for (Conversation conversation : conversations()) {
            Message latest = conversation.getLatestMessage();
            if (latest != null && latest.getContent() instanceof TextMessage
                    && "Hello everyone".equals(((TextMessage) latest.getContent()).getContent())) {
                reached++;
            }
        }
        assertEquals(2, reached);
        // The server keeps the text as the next default.
        Activity again = AppHost.launch(GroupSendActivity.newIntent(AppHost.app()));
        AppHost.await(() -> AppHost.visibleTexts(again).contains("Hello everyone"));
        // "Change" shows other users
        AppHost.await(() -> AppHost.visibleTexts(again).contains("Mark"));
        AppHost.tap(again, "Change");
        // After "Change" the list is replaced, so Mark is no longer shown.
        AppHost.await(() -> !AppHost.visibleTexts(again).contains("Mark"));
    }

    @Test
    public void postMessagesListTheCommentsAndLikesOnMyPosts() {
        Login me = signInAsGuestByApi();
        as(me, () -> ApiClient.getInstance().getApiService().publishDynamic(Map.of("content", "My day", "type", "1")));
        String postId = null;
        // Scans every stored post for one owned by the guest; if there are several, the last match
        // wins.
        for (JsonObject post : AppHost.backend().posts()) {
            if (me.ltid.equals(post.get("owner").getAsString())) {
                postId = post.get("id").getAsString();
            }
        }
        // Copied into a variable that is never reassigned, so the lambdas below can capture it.
        String id = postId;
        Login mark = login(ApiClient.getInstance().getApiService().loginWithPhone("639170000001", "123456"));
        as(mark, () -> ApiClient.getInstance().getApiService().addComment(id, "", "Nice day"));
        as(mark, () -> ApiClient.getInstance().getApiService().likeDynamic(id, "1"));

        Activity screen = AppHost.launch(DynamicMessageActivity.createIntent(AppHost.app()));
        AppHost.await(() -> AppHost.visibleTexts(screen).contains("Nice day"));
        // The like tab lists the liked post by its own text, "My day".
        AppHost.tap(screen, screen.getString(R.string.like));
        AppHost.await(() -> AppHost.visibleTexts(screen).contains("My day"));
    }

    @Test
    public void liveChatOpensThePrivateChatWithTheGivenUser() {
        signInAsGuest();
        // The extras hold the target user's id and the name that the chat title shows.
        Intent intent = LiveChatActivity.newIntent(AppHost.app())
                .putExtra("intent_data_key", MARK).putExtra("intent_data_key_two", "Mark");
        Activity chat = AppHost.launch(intent);
        assertTrue(AppHost.visibleTexts(chat).contains("Mark"));
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("Seen your live");
        chat.findViewById(R.id.tv_chat_send).performClick();
        AppHost.await(() -> !history(MARK).isEmpty());
        assertEquals("Seen your live", ((TextMessage) history(MARK).get(0).getContent()).getContent());
    }

    // ---- helpers ----

    /** The guest login of the login screen; ends on the home screen with the IM connected. */
    private static MainActivity signInAsGuest() {
        // Ticks the agreement box first, because the guest button refuses to work while it is
        // unticked.
        Activity login = AppHost.launch(LoginActivity.getStartIntent(AppHost.app()));
        login.findViewById(R.id.cb_choose).performClick();
        AppHost.tap(login, "Continue as guest");
        MainActivity main = AppHost.followTo(MainActivity.class);
        // Sign-in is only complete once the IM client has a current user, since the tests then
        // send or receive messages.
        AppHost.await(() -> RongIMClient.getInstance().getCurrentUserId() != null);
        return main;
    }

    /** The same guest login without the screens: what LoginActivity stores, for screens opened by intent. */
    private static Login signInAsGuestByApi() {
        // Calls the guest login API directly and stores the result the same way the login screen
        // would.
        Login me = login(ApiClient.getInstance().getApiService().login());
        UserStore.getInstance().saveLogin(me);
        // Waits until the IM client's current user is this guest's id.
        AppHost.await(() -> me.ltid.equals(RongIMClient.getInstance().getCurrentUserId()));
        return me;
    }

    private static Login login(Observable<BaseResponse<Login>> call) {
        return call.blockingFirst().data;
    }

    /** Makes one request as the given signed-in user (their API token), then restores the token. */
    private static <T> T as(Login user, Supplier<Observable<BaseResponse<T>>> call) {
        // The token is swapped for this one request, and the finally block restores it even when
        // the call or the status check fails.
        String token = UserStore.getInstance().getToken();
        UserStore.getInstance().setToken(user.token);
        try {
            BaseResponse<T> response = call.get().blockingFirst();
            // A status of 0 counts as success; any other status fails the test and reports the
            // server's msg.
            assertEquals(response.msg, 0, response.status);
            return response.data;
        } finally {
            UserStore.getInstance().setToken(token);
        }
    }

    /** The activities the app asked to start since the last look, by class name. */
    private static List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        // Takes intents until the queue is empty; an intent without a component is recorded by its
        // toString.
        for (Intent next; (next = shadowOf(AppHost.app()).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() != null ? next.getComponent().getClassName() : next.toString());
        }
        return names;
    }

    /**
     * Returns the text that follows the given label; for ["System messages", "2"] it returns "2",
     * and it returns "" when the label is missing or is the last text.
     */
    private static String next(List<String> texts, String text) {
        int i = texts.indexOf(text);
        return i >= 0 && i + 1 < texts.size() ? texts.get(i + 1) : "";
    }

    private static MainActivity messagesTab(MainActivity main) {
        // The tab has finished loading once its "System messages" entry is visible.
        AppHost.tap(main, "Messages");
        AppHost.await(() -> AppHost.visibleTexts(main).contains("System messages"));
        return main;
    }

    private static ChatActivity openChat(String targetId, String title) {
        // Opens the private chat through the IM kit, the same way the app starts a conversation.
        RongIM.getInstance().startConversation(AppHost.app(), Conversation.ConversationType.PRIVATE, targetId, title);
        return AppHost.followTo(ChatActivity.class);
    }

    /**
     * The text is placed in a JSON content field without escaping, so it must not contain quotes
     * or backslashes.
     */
    private static void deliverText(String from, String text) {
        RongIMClient.deliverIncomingMessage(from, Conversation.ConversationType.PRIVATE, from, "RC:TxtMsg",
                ("{\"content\":\"" + text + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An empty type ends the typing state.
     */
    private static void typing(String from, String type) {
        RongIMClient.deliverIncomingMessage(from, Conversation.ConversationType.PRIVATE, from,
                RongIMClient.TYPING_STATUS_OBJECT_NAME,
                ("{\"typingContentType\":\"" + type + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static List<Message> history(String targetId) {
        AtomicReference<List<Message>> result = new AtomicReference<>();
        // Asks for up to 100 messages of the private conversation; an error fails the test through
        // the callback.
        RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, targetId, -1, 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        result.set(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        throw new AssertionError(errorCode.getMessage());
                    }
                });
        // The callback may run later, so the method waits until it has set the list.
        AppHost.await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Fails the test if there is no private conversation with the target.
     */
    private static int unread(String targetId) {
        for (Conversation conversation : conversations()) {
            if (conversation.getTargetId().equals(targetId)) {
                return conversation.getUnreadMessageCount();
            }
        }
        throw new AssertionError("no conversation with " + targetId);
    }

    private static List<Conversation> conversations() {
        AtomicReference<List<Conversation>> result = new AtomicReference<>();
        // Only private conversations are listed, so the pinned or system entries of the tab are
        // not included.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                result.set(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                throw new AssertionError(errorCode.getMessage());
            }
        }, Conversation.ConversationType.PRIVATE);
        AppHost.await(() -> result.get() != null);
        return result.get();
    }

    /** Taps the shown text where a finger would: the nearest view around it that takes clicks. */
    private static void tapItem(Activity activity, String text) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        for (TextView view : views) {
            // Matches only visible views whose full text equals the given text.
            if (view.isShown() && text.contentEquals(view.getText())) {
                View target = view;
                // Climbs from the text to the first ancestor with a click listener, since a row's
                // listener often sits on its container rather than on the label.
                while (!target.hasOnClickListeners()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                // Idles after the click so that the effects of the tap have been processed before
                // the test goes on.
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no item showing " + text);
    }

    /** The toolbar action at the end of the message tab: the only text view there without text. */
    private static View massButton(MainActivity main) {
        ViewGroup toolbar = main.findViewById(R.id.toolbar);
        List<TextView> views = new ArrayList<>();
        collect(toolbar, TextView.class, views);
        for (TextView view : views) {
            // The first text view with empty text is taken as the action; null means the toolbar
            // doesn't have it yet.
            if (view.getText().length() == 0) {
                return view;
            }
        }
        return null;
    }

    /** Taps (or long-presses) the conversation row showing the text. */
    private static void tapRow(Activity activity, String text, boolean longPress) {
        List<ListView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), ListView.class, lists);
        for (ListView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // isShown keeps hidden lists, such as those on other tabs, from matching.
                if (list.isShown() && texts(row).contains(text)) {
                    // Child indexes count from the first visible row, so with first visible
                    // position 3, child 2 is adapter position 5.
                    int position = list.getFirstVisiblePosition() + i;
                    if (longPress) {
                        // A long press is delivered by calling the list's long-click listener
                        // directly.
                        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                    } else {
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    }
                    AppHost.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    private static List<String> rowTexts(Activity activity, String text) {
        List<ListView> lists = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), ListView.class, lists);
        for (ListView list : lists) {
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = texts(list.getChildAt(i));
                if (texts.contains(text)) {
                    return texts;
                }
            }
        }
        // An empty list makes the caller's assertion fail, with the message showing the empty
        // list.
        return new ArrayList<>();
    }

    /**
     * Unlike tapItem, this clicks the matching text view itself, whether or not it is visible, and
     * fails with the texts that are present.
     */
    private static void tapIn(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (TextView view : views) {
            if (text.contentEquals(view.getText())) {
                view.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + texts(root));
    }

    private static List<String> barrages(Activity screen) {
        List<String> out = new ArrayList<>();
        // Barrages are views added straight to the window manager, so they are read from its
        // shadow rather than from the activity's view tree.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (view instanceof BarrageView) {
                out.addAll(texts(view));
            }
        }
        return out;
    }

    private static List<String> texts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            // Only the view's own visibility is checked, so a visible text inside a hidden parent
            // is still included.
            if (view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        // Returns the first match in depth-first order, which is the outermost and earliest view;
        // it throws when there is none.
        return found.get(0);
    }

    /**
     * Walks the tree in pre-order, adding a view before its children, and keeps every match of the
     * given type.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
