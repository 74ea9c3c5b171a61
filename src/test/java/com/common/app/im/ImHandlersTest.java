/*
 * Feeds fake IM messages and push broadcasts into the app and checks what its handlers do in
 * response. These include opening the call screen, posting a notification, bumping the push
 * counters, posting EventBus events and reconnecting with a fresh token. Each test first logs in a
 * guest through the stub backend and waits until the IM client reports that user. The test object
 * is registered on EventBus so the names of posted events collect in a list. Foreground or
 * background is set by handing the ActivityManager shadow a process list with a chosen importance.
 */
package com.common.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppCompatCallbacks;
import android.app.PendingIntent;
import android.compat.Compatibility;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.event.EventMessage;
import com.common.app.network.response.Login;
import com.common.app.ui.MainActivity;
import com.common.app.ui.message.SystemMessageActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.push.notification.PushMessageReceiver;

/**
 * What the app does with what the IM and push services hand it: ImMessageReceiver (set in App),
 * SealNotificationReceiver (in the manifest), CallManager and ImHelper's connect.
 */
@RunWith(RobolectricTestRunner.class)
public class ImHandlersTest {

    /**
     * Id used as the sender of the faked incoming calls and messages.
     */
    private static final String ALICE = "100001";

    private Login me;
    /**
     * Names of every EventMessage posted while the test runs, in arrival order. It is filled by
     * onEvent.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.backend();
        me = ApiClient.getInstance().getApiService().login().blockingFirst().data;
        UserStore.getInstance().saveLogin(me);
        // Setup waits until the IM client's current user equals the saved login's ltid, so
        // messages delivered later reach a connected client.
        AppHost.await(() -> me.ltid.equals(RongIMClient.getInstance().getCurrentUserId()));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clears any call parked while the app was in the background, so it cannot open in a later
        // test.
        CallManager.clearPendingCall();
    }

    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.name);
    }

    @Test
    public void incomingCallInTheForegroundOpensTheCallScreen() {
        deliver(ALICE, "app:call", call(1000, ALICE));
        AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Video1V1Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void callFromMyOwnIdStartsNothing() {
        // The call names the logged-in user as caller. Nothing can be awaited for a non-event, so
        // the test lets 200 units settle and then checks that nothing started.
        deliver(ALICE, "app:call", call(1000, me.ltid));
        AppHost.settle(200);
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
    }

    @Test
    public void callInTheBackgroundRingsAsNotificationAndOpensWhenTheAppResumes() throws Exception {
        // With CACHED importance the app counts as in the background, so the call becomes a
        // notification instead of an activity.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        deliver(ALICE, "app:call", call(1000, ALICE));
        AppHost.await(() -> notifications().getActiveNotifications().length == 1);
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
        PendingIntent ring = notifications().getActiveNotifications()[0].getNotification().fullScreenIntent;
        // Runs the platform's own PendingIntent flag check on the notification's full-screen
        // intent before sending it. A refusal fails the test.
        androidAccepts(ring);
        ring.send();
        assertEquals(Video1V1Activity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(AppHost.app()).clearNextStartedActivities();

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // Once the importance is FOREGROUND again, resuming any activity, here the system-message
        // screen, opens the parked call within the one second the looper is idled.
        AppHost.launch(SystemMessageActivity.newIntent(AppHost.app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Video1V1Activity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledCallIsDroppedWithItsNotification() {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        deliver(ALICE, "app:call", call(1000, ALICE));
        AppHost.await(() -> notifications().getActiveNotifications().length == 1);
        // A type-1001 message from the same caller cancels the type-1000 call. The notification is
        // removed and a call_cancel_video event is posted.
        deliver(ALICE, "app:call", call(1001, ALICE));
        AppHost.await(() -> events.contains("call_cancel_video"));
        assertEquals(0, notifications().getActiveNotifications().length);

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        AppHost.launch(SystemMessageActivity.newIntent(AppHost.app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The cancel also dropped the parked call, so resuming opens nothing.
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
    }

    @Test
    public void eachPushTypeCountsInItsOwnCounter() {
        // Five pushes give counts per type of 2000:1, 2001:2, 2002:1 and 2003:1. The expected list
        // below reads them from the system, dynamic, look and call counters in that order.
        for (String type : new String[]{"2000", "2001", "2001", "2002", "2003"}) {
            deliver("1001010010", "app:push", "{\"type\":\"" + type + "\",\"content\":\"News\"}");
        }
        AppHost.await(() -> events.size() == 5);
        UserStore store = UserStore.getInstance();
        assertEquals(List.of(1, 2, 1, 1), List.of(store.getPushSystemMessage(), store.getPushDynamicMessage(),
                store.getPushLookMessage(), store.getPushCallMessage()));
    }

    @Test
    public void callGiftLiveMessageAndTipsAreHandedOnAsEvents() {
        deliver(ALICE, "app:call_gift", "{}");
        deliver(ALICE, "app:live_message", "{}");
        deliver(ALICE, "app:call_tips", "{\"tips\":\"1 minute left\"}");
        AppHost.await(() -> events.size() == 3);
        assertEquals(List.of("call_gift", "live_chat_message", "call_tips"), events);
    }

    @Test
    public void pushReceiverCountsArrivedPushesAndOpensHomeOnClick() {
        // An arrived broadcast with type 2002 in its extra adds to the look counter and posts
        // push_look_message, the same counter the in-app type-2002 push uses above.
        AppHost.app().sendBroadcast(push(PushMessageReceiver.ACTION_ARRIVED, "RC:TxtMsg", "{\"type\":\"2002\"}"));
        AppHost.idle();
        assertEquals(1, UserStore.getInstance().getPushLookMessage());
        assertTrue(events.contains("push_look_message"));

        // A click on an app:push broadcast opens MainActivity even with a null extra.
        AppHost.app().sendBroadcast(push(PushMessageReceiver.ACTION_CLICKED, "app:push", null));
        AppHost.idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        // A click on any other push without an app type opens nothing.
        AppHost.app().sendBroadcast(push(PushMessageReceiver.ACTION_CLICKED, "RC:TxtMsg", "{\"type\":\"\"}"));
        AppHost.idle();
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
    }

    @Test
    public void rejectedTokenIsRefreshedAndTheConnectRetried() {
        boolean[] connected = {false};
        // The stub rejects the token "expired". The helper then fetches a new token, saves it and
        // retries, and it calls back only once the connect succeeds.
        ImHelper.connectWithCallback("expired", () -> connected[0] = true);
        AppHost.await(() -> connected[0]);
        assertEquals(me.ltid, RongIMClient.getInstance().getCurrentUserId());
        String token = UserStore.getInstance().getImToken();
        // The saved token has the stub's "im:<ltid>:" form and differs from the login's
        // rong_token, which shows a refreshed token was stored. The token is also the assertion
        // message.
        assertTrue(token, token.startsWith("im:" + me.ltid + ":") && !token.equals(me.rong_token));
    }

    @Test
    public void appOffersNoFilePluginInConversations() {
        List<IExtensionModule> modules = RongExtensionManager.getInstance().getExtensionModules();
        // The app's module must be first in the extension manager's list, and its private-chat
        // plugins must contain no FilePlugin.
        assertTrue(modules.get(0) instanceof NoFileExtensionModule);
        for (IPluginModule plugin : ((NoFileExtensionModule) modules.get(0))
                .getPluginModules(Conversation.ConversationType.PRIVATE)) {
            assertFalse(plugin instanceof FilePlugin);
        }
    }

    /**
     * Builds a call message body, where type selects the action and userCall.ltid is the caller.
     * For example, call(1000, "100001") gives a call from 100001 with call_no C1.
     */
    private static String call(int type, String from) {
        return "{\"type\":" + type + ",\"userCall\":{\"ltid\":\"" + from + "\",\"nickname\":\"Alice\","
                + "\"call_no\":\"C1\"}}";
    }

    private static void deliver(String from, String objectName, String json) {
        // The sender id also serves as the private conversation's target id, as it would for a
        // message in a one-to-one chat.
        RongIMClient.deliverIncomingMessage(from, Conversation.ConversationType.PRIVATE, from, objectName,
                json.getBytes(StandardCharsets.UTF_8));
    }

    private static Intent push(String action, String objectName, String extra) {
        // setPackage limits the broadcast to this app's receivers. The extra key carries the JSON
        // whose type field the receiver reads.
        return new Intent(action).setPackage(AppHost.app().getPackageName()).putExtra("objectName", objectName).putExtra("pushContent", "News")
                .putExtra("extra", extra);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Android's own check of a new PendingIntent's flags, with its change "explicit mutability
     * required" (PendingIntent.PENDING_INTENT_EXPLICIT_MUTABILITY_REQUIRED) set for the manifest's
     * target as the system sets it: on from S.
     */
    private static void androidAccepts(PendingIntent intent) throws Exception {
        // Mirrors what the system applies by target SDK. Targeting S or later leaves no change
        // disabled, and a lower target disables the listed change.
        boolean targetsS = AppHost.app().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
        AppCompatCallbacks.install(targetsS ? new long[0] : new long[]{160794467L}, new long[0]);
        // checkPendingIntent is private static, so it is reached by reflection and invoked with a
        // null receiver.
        Method check = PendingIntent.class.getDeclaredMethod("checkPendingIntent", int.class, Intent.class, Context.class, boolean.class);
        check.setAccessible(true);
        try {
            check.invoke(null, shadowOf(intent).getFlags(), shadowOf(intent).getSavedIntent(), AppHost.app(), false);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the failure shows the platform's own exception.
            throw new AssertionError(e.getCause());
        } finally {
            // Clears the compatibility delegate even on failure, so later tests do not run under
            // these change settings.
            Compatibility.clearBehaviorChangeDelegate();
        }
    }

    /** What the system says of the app's process: in front of the user or not. */
    private static void setImportance(int importance) {
        // A single entry with the app's package name and this pid is enough for the app to find
        // its own process importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = AppHost.app().getPackageName();
        process.pid = android.os.Process.myPid();
        process.importance = importance;
        ActivityManager manager = (ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(List.of(process));
    }
}
