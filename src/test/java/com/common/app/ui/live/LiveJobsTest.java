/*
 * Drives the live-room screens under Robolectric as a user would, by tapping visible text, and
 * checks what they show and what the backend, RtcEngine and RongIMClient report afterwards. setUp
 * registers the RTC users of the rooms the tests watch and starts recording every created activity
 * in opened. tearDown, and the tests that check cleanup, end those screens through closeAll, so
 * room state a screen holds goes with it. Cleanup is measured by RTC sessions and by Timer
 * threads, which are snapshotted before a room opens and must shrink back into that snapshot. The
 * package-level static helpers are shared with LiveRoomPartsTest.
 */
package com.common.app.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account.ApiService;
import com.common.app.account2.UserStore;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.response.Login;
import com.common.app.network.response.Room;
import com.common.app.network.response.RoomMessage;
import com.common.app.ui.MainActivity;
import com.common.app.ui.live.broadcast.AnchorLiveActivity;
import com.common.app.ui.live.broadcast.AnchorOpenLiveActivity;
import com.common.app.ui.live.broadcast.RankAnchorActivity;
import com.common.app.ui.live.broadcast.RankLiveActivity;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.ui.live.party.LiveVideoActivity;
import com.common.app.ui.live.party.OpenPartyLiveActivity;
import com.common.app.ui.lottery.LotteryPoundEggActivity;
import com.common.app.ui.wo.MineHost;
import com.mobi.ensugar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The live area as a person uses it: the room lists, watching a solo or party room, tickets,
 * gifts, ranks, the lottery and going live, against the backend and IM / RTC stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /**
     * Taken after AppHost.backend() has run; tests use it both to act as the logged-in user and to
     * read backend state for assertions.
     */
    private ApiService api;
    /**
     * Every activity created since setUp, in creation order, including ones already destroyed.
     */
    private List<Activity> opened;

    @Before
    public void setUp() {
        AppHost.backend();
        opened = trackOpened();
        api = ApiClient.getInstance().getApiService();
        // With these permissions granted up front, a screen that checks camera, audio or storage
        // access finds it already held.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The seeded hosts are broadcasting.
        RtcEngine.remoteUserJoined("L100002", 100002);
        RtcEngine.remoteUserJoined("L100003", 100003);
        RtcEngine.remoteUserJoined("P100001", 100001);
    }

    @Test
    public void liveTabListsOpenRoomsWithTheirTicketPrice() {
        login(null);
        Activity main = openLiveTab();
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Bella") && texts.contains("Alice") && texts.contains("Chloe"));
        assertTrue(texts.contains("Ticket 20 roses"));
    }

    @Test
    public void watchingARoomJoinsItAndShowsChatSentThere() {
        Login me = login(null);
        // Snapshot taken before the room opens, so any Timer thread the room starts falls outside
        // it.
        Set<Thread> timers = timerThreads();
        Activity look = watch("Bella");
        // The join itself: the backend lists the watcher in the room.
        AppHost.await(() -> {
            List<String> online = new ArrayList<>();
            api.getOnlineUsers("L100002", new java.util.HashMap<>()).blockingFirst().data.rows.forEach(u -> online.add(u.ltid));
            return online.contains(me.ltid);
        });
        // The page may join twice as the room list loads; each join starts the chat afresh.
        AppHost.settle(1500);

        // The message names its sender in anchor; the line the screen must show joins that
        // nickname and the text with a colon and no space.
        chat("L100002", "{\"type\":4,\"message\":\"Hi there\",\"anchor\":{\"ltid\":\"200001\",\"nickname\":\"Mark\"}}");
        AppHost.await(() -> texts(look).contains("Mark:Hi there"));

        // The host's app asks the room to join afresh; leaving then leaves every channel and timer.
        chat("L100002", "{\"type\":21,\"anchor\":{\"ltid\":\"100002\",\"nickname\":\"Bella\"}}");
        // Settling after the rejoin request lets a second join finish before the close, so the
        // cleanup checks below cover it too.
        AppHost.settle(1500);
        AppHost.tap(look.findViewById(R.id.iv_close));
        closeAll(opened);
        // Zero sessions means every RTC join the page made, the rejoin included, was left.
        assertEquals(0, RtcEngine.sessionsJoined("L100002"));
        // Passes once every Timer thread still alive was already alive before watching, that is,
        // once the room's timers have all ended.
        AppHost.await(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void aPaidRoomAsksForItsTicketAndSellsItOnlyWithEnoughRoses() {
        Login me = login(null);
        Activity look = watch("Chloe");
        // The ticket prompt is the sign that the room is paid and entry is held back.
        AppHost.await(() -> AppHost.visibleTexts(look).contains("Ticket: 20 roses"));

        // The first attempt runs before any roses are credited and must be refused with a toast
        // while the prompt stays.
        press(look.getWindow().getDecorView(), "Pay and enter");
        AppHost.await(() -> "Not enough roses, please recharge".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppHost.visibleTexts(look).contains("Ticket: 20 roses"));

        AppHost.backend().credit(me.ltid, 30);
        press(look.getWindow().getDecorView(), "Pay and enter");
        AppHost.await(() -> !AppHost.visibleTexts(look).contains("Ticket: 20 roses"));
        // 30 credited minus the 20-rose ticket leaves 10, so the ticket was charged exactly once.
        assertEquals(10, AppHost.backend().balance(me.ltid));
        AppHost.await(() -> texts(look).contains("Welcome"));
    }

    @Test
    public void aGiftInTheRoomMovesRosesAndShowsButNotBeyondTheBalance() throws Exception {
        Login me = login(null);
        AppHost.backend().credit(me.ltid, 100);
        Activity look = watch("Bella");
        AppHost.await(() -> texts(look).contains("Welcome"));

        look.findViewById(R.id.iv_gift).performClick();
        // The gift panel is a separate window, not part of the activity's views, so it is found
        // among all windows by its Send label.
        View popup = await(() -> lastWindowWith("Send"));
        // Gift items load after the panel opens; pressing before they show would make press fail.
        AppHost.await(() -> find(popup, "Heart") != null);
        press(popup, "Heart");
        press(popup, "Send");
        AppHost.await(() -> texts(look).contains("gave Bella a Heart"));
        // 100 credited minus the heart leaves 90, so this gift cost 10 roses and was charged once.
        assertEquals(90, AppHost.backend().balance(me.ltid));
        assertTrue(AppHost.visibleTexts(look).contains("Gift to Bella"));

        // The same popup is reused, so it must stay open after a send. The castle must cost more
        // than the 90 left, and the refusal must leave the balance unchanged.
        press(popup, "Castle");
        press(popup, "Send");
        assertEquals("Your balance is not enough", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.common_dialog_tv_message)).getText().toString());
        assertEquals(90, AppHost.backend().balance(me.ltid));
    }

    @Test
    public void partySeatIsAppliedForTakenOnTheHostsYesAndLeft() {
        Login me = login(null);
        Activity look = watch("Alice");
        AppHost.await(() -> texts(look).contains("Welcome"));
        AppHost.settle(300);

        press(look.getWindow().getDecorView(), "Tap to apply");
        // Checked at once after the tap, with no await, so the waiting label must appear
        // synchronously.
        assertTrue(AppHost.visibleTexts(look).contains("Applied, waiting"));
        // The host's app says yes to the request in the room.
        chat("P100001", "{\"type\":30,\"ltid\":\"" + me.ltid + "\",\"anchor\":{\"ltid\":\"100001\",\"nickname\":\"Alice\"}}");
        // Polls until a hang-up button is shown, the on-screen sign that the seat was taken.
        View hangUp = await(() -> {
            for (View v : all(look.getWindow().getDecorView())) {
                if (v.getId() == R.id.iv_hang_up && v.isShown()) return v;
            }
            return null;
        });
        // The backend must also list the viewer among the room's hosts.
        assertTrue(hostIn("P100001").contains(me.ltid));
        hangUp.performClick();
        AppHost.await(() -> !hostIn("P100001").contains(me.ltid));

        // Leaving tells the room, before the app quits its chat.
        int left = Collections.frequency(sentTypes("P100001"), 11);
        look.findViewById(R.id.iv_back).performClick();
        AppHost.await(() -> Collections.frequency(sentTypes("P100001"), 11) > left);
    }

    @Test
    public void roomAndAnchorRanksListWhoGaveAndWhoEarnedAndTheirTabsSwitchPages() {
        login("639170000001");
        // A gift sent through the API before the room opens gives the rank pages a giver and an
        // earner to list.
        api.sendLiveGift("1", "100002", "L100002").blockingFirst();
        Activity look = watch("Bella");

        look.findViewById(R.id.tv_week_rank).performClick();
        Activity rank = AppHost.followTo(RankLiveActivity.class);
        AppHost.await(() -> AppHost.visibleTexts(rank).contains("Mark"));
        switchPagesByTabs(rank);

        press(look.getWindow().getDecorView(), "Ranking");
        Activity earners = AppHost.followTo(RankAnchorActivity.class);
        AppHost.await(() -> AppHost.visibleTexts(earners).contains("Bella"));
        switchPagesByTabs(earners);
    }

    /** Taps the Weekly, Total and Daily tabs: each shows its page. */
    private static void switchPagesByTabs(Activity rank) {
        androidx.viewpager.widget.ViewPager pages = rank.findViewById(R.id.viewPager_list);
        String[] tabs = {"Weekly", "Total", "Daily"};
        for (int i = 0; i < tabs.length; i++) {
            press(rank.getWindow().getDecorView(), tabs[i]);
            // Expected pages follow (i + 1) % 3, so Weekly is page 1, Total is 2 and Daily is 0;
            // the tab name is the failure message.
            assertEquals(tabs[i], (i + 1) % 3, pages.getCurrentItem());
        }
    }

    @Test
    public void poundingTheEggShowsThePrizeOrTheMissingRoses() {
        Login me = login(null);
        // The lottery screen opens straight from its start intent, for a new guest with no roses
        // credited.
        Activity egg = AppHost.launch(LotteryPoundEggActivity.getStartIntent(AppHost.app()));
        AppHost.await(() -> AppHost.visibleTexts(egg).contains("1"));
        // The first pound, before any credit, must end in the recharge toast and leave the egg
        // enabled for another press.
        egg.findViewById(R.id.iv_lottery_egg).performClick();
        AppHost.await(() -> "Not enough roses, please recharge".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(egg.findViewById(R.id.iv_lottery_egg).isEnabled());

        AppHost.backend().credit(me.ltid, 10);
        egg.findViewById(R.id.iv_lottery_egg).performClick();
        // 10 credited and 0 left means one pound costs exactly 10 roses.
        AppHost.await(() -> AppHost.backend().balance(me.ltid) == 0);
        AppHost.settle(300);
        // Moving the main looper's clock two seconds runs work the screen posts with delays up to
        // that, before the prize text is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        List<String> texts = AppHost.visibleTexts(egg);
        assertTrue(texts.toString(), texts.contains("Congratulations, you won:"));
        assertTrue(texts.contains("Rose") || texts.contains("Heart") || texts.contains("Car"));
    }

    @Test
    public void goingLiveOpensTheAnchorScreenAndClosingEndsTheRoom() {
        MineHost.publish(MineHost.phoneLogin("639170000101"), "Go live");
        Activity open = AppHost.followTo(AnchorOpenLiveActivity.class);
        ((TextView) open.findViewById(R.id.et_room_title)).setText("Evening live");
        ((TextView) open.findViewById(R.id.et_room_notice)).setText("Songs at nine");
        // Snapshot taken before Start live, so timers the anchor screen starts fall outside it.
        Set<Thread> timers = timerThreads();
        press(open.getWindow().getDecorView(), "Start live");
        // The network probe answers after two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AnchorLiveActivity live = AppHost.followTo(AnchorLiveActivity.class);
        assertTrue(AppHost.visibleTexts(live).contains("Alice"));
        // The backend's own record of the anchor's room supplies the notice and room number
        // checked below.
        Room mine = api.getMyRoom(0).blockingFirst().data;
        assertEquals("Songs at nine", mine.notice);
        assertTrue(openRooms().contains(mine.room_no));

        // Back on the anchor screen first shows a dialog. Pressing Not now in it must be followed
        // by the screen finishing and the room leaving the open list.
        live.onBackPressed();
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Not now");
        AppHost.await(live::isFinishing);
        assertFalse(openRooms().contains(mine.room_no));
        closeAll(opened);
        // As in the watch test, every Timer thread alive now must have been alive before going
        // live.
        AppHost.await(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void goingLiveWithAPartyOpensTheHostScreenAndBackClosesIt() {
        MineHost.publish(MineHost.phoneLogin("15550000102"), "Start a party");
        Activity open = AppHost.followTo(OpenPartyLiveActivity.class);
        ((TextView) open.findViewById(R.id.et_room_title)).setText("Friday party");
        ((TextView) open.findViewById(R.id.et_room_notice)).setText("Seats are open");
        press(open.getWindow().getDecorView(), "Start party");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LiveVideoActivity live = AppHost.followTo(LiveVideoActivity.class);
        Room mine = api.getMyRoom(-1).blockingFirst().data;
        assertEquals("Seats are open", mine.notice);
        String room = mine.room_no;
        assertTrue(openRooms().contains(room));

        // Unlike the solo anchor screen, back here is pressed with no dialog step, and only the
        // room leaving the open list is awaited.
        live.onBackPressed();
        AppHost.await(() -> !openRooms().contains(room));
    }

    @After
    public void tearDown() {
        closeAll(opened);
    }

    // ---- helpers ----

    /** The activities the app creates from now on. */
    static List<Activity> trackOpened() {
        List<Activity> opened = new ArrayList<>();
        AppHost.app().registerActivityLifecycleCallbacks(new ActivityLifecycle() {
            @Override
            public void onActivityCreated(Activity activity, android.os.Bundle state) {
                opened.add(activity);
            }
        });
        return opened;
    }

    /** Ends the screens a test left open, as leaving the app would, so the room state they hold goes too. */
    static void closeAll(List<Activity> opened) {
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity activity : opened) {
            // Already destroyed activities are skipped, so calling closeAll twice ends each screen
            // only once.
            if (activity.isDestroyed()) continue;
            // Runs the activity's onDestroy through instrumentation rather than through finish.
            host.callActivityOnDestroy(activity);
            // The system takes the window away, so its views detach.
            if (activity.getWindow().getDecorView().isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            }
        }
        // Lets work posted during the teardown run before the caller checks sessions or timers.
        AppHost.idle();
    }

    /**
     * Empty callbacks for every event except onActivityCreated, which a subclass must supply, so
     * trackOpened overrides only that one.
     */
    abstract static class ActivityLifecycle implements android.app.Application.ActivityLifecycleCallbacks {
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }

    /** Logs in as the login screen does: a new guest (null) or a seeded phone account. */
    private Login login(String phone) {
        return login(api, phone);
    }

    /**
     * A null phone makes a new guest; any other phone logs into that seeded account with the fixed
     * password. The first response is waited for, and its data is saved to UserStore before it is
     * returned.
     */
    static Login login(ApiService api, String phone) {
        Login login = (phone == null ? api.login() : api.loginWithPhone(phone, "123456")).blockingFirst().data;
        UserStore.getInstance().saveLogin(login);
        return login;
    }

    /**
     * Opens the main screen, switches to the live tab and waits until a seeded room's name shows,
     * so the list has loaded.
     */
    private static Activity openLiveTab() {
        Activity main = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        main.findViewById(R.id.tab_live).performClick();
        AppHost.await(() -> AppHost.visibleTexts(main).contains("Bella"));
        return main;
    }

    static Activity watch(String host) {
        Activity main = openLiveTab();
        // The host's name text is found and press climbs to its nearest clickable ancestor, so the
        // tap lands on the room's entry.
        press(main.getWindow().getDecorView(), host);
        return AppHost.followTo(UserLookLiveActivity.class);
    }

    /** Another user's message in the room's chat, as the IM server hands it on. */
    static void chat(String roomNo, String json) {
        // Sender id 200001 and the app:live_message type are fixed; the room number is both the
        // conversation target and part of the encoded LiveMessage.
        RongIMClient.deliverIncomingMessage("200001", Conversation.ConversationType.CHATROOM, roomNo,
                "app:live_message", new LiveMessage(roomNo, json).encode());
    }

    /** The types of the messages the app got into the room's chat. */
    private static List<Integer> sentTypes(String roomNo) {
        List<Integer> types = new ArrayList<>();
        // Each sent message's content is cast to LiveMessage and its JSON parsed with
        // RoomMessage.getRoomMessage; only the type is kept, in send order.
        for (Message message : RongIMClient.sentToChatRoom(roomNo)) {
            types.add(RoomMessage.getRoomMessage(((LiveMessage) message.getContent()).getMessage()).type);
        }
        return types;
    }

    /** The live java.util.Timer threads: each running TickTimer holds one. */
    private static Set<Thread> timerThreads() {
        // Copied into a new set, then cut down to threads whose names start with Timer-, the
        // default name java.util.Timer gives its thread.
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> !t.getName().startsWith("Timer-"));
        return timers;
    }

    private List<String> hostIn(String roomNo) {
        List<String> ids = new ArrayList<>();
        api.getHostIn(roomNo).blockingFirst().data.forEach(a -> ids.add(a.ltid));
        return ids;
    }

    private List<String> openRooms() {
        List<String> ids = new ArrayList<>();
        // Room numbers from the backend's channel list; a room counts as open here only while it
        // appears there.
        api.getChannels(1, new java.util.HashMap<>()).blockingFirst().data.rows.forEach(r -> ids.add(r.room_no));
        return ids;
    }

    static String texts(Activity activity) {
        // Joined into one string, so contains matches part of a line, unlike contains on the
        // visibleTexts list, which needs the whole text.
        return String.join("\n", AppHost.visibleTexts(activity));
    }

    /** Taps the text's nearest clickable view, as a finger on it would. */
    static void press(View root, String text) {
        View view = find(root, text);
        // Missing text fails the test by name. Otherwise the loop below climbs to the first
        // clickable ancestor, stopping at the topmost View if none is clickable, and that view is
        // tapped.
        if (view == null) throw new AssertionError("no \"" + text + "\"");
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        AppHost.tap(view);
    }

    static View find(View root, String text) {
        for (View v : all(root)) {
            // Pre-order search, so the first shown TextView with exactly equal text wins;
            // contentEquals compares characters, so styled text still matches.
            if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    static List<View> all(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The topmost window (a popup, a dialog) that shows the text, or null. */
    @SuppressWarnings("unchecked")
    private static View lastWindowWith(String text) {
        try {
            // WindowManagerGlobal's mViews holds the root view of every window added in the
            // process, oldest first.
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field field = global.getClass().getDeclaredField("mViews");
            field.setAccessible(true);
            // Copied before searching, so a window added or removed meanwhile does not disturb the
            // loop.
            List<View> views = new ArrayList<>((List<View>) field.get(global));
            // Searched from newest to oldest, so the topmost window showing the text is returned.
            for (int i = views.size() - 1; i >= 0; i--) {
                if (find(views.get(i), text) != null) return views.get(i);
            }
            return null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T> T await(java.util.function.Supplier<T> supplier) {
        Object[] found = new Object[1];
        // The lambda cannot assign a local, so the value is kept in a one-slot array.
        // AppHost.await stops at the first non-null result, and that result is returned.
        AppHost.await(() -> (found[0] = supplier.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) found[0];
        return t;
    }
}
