package com.common.app.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.common.app.AppHost;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.im.message.LiveMessage;
import com.common.app.network.response.UserCall;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;
import com.google.gson.JsonObject;
import com.mobi.ensugar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import stub.server.BackendServer;

/**
 * What happens inside a connected call with Bella: the chat with translation, gifts and her
 * gift request, the mic / camera toggles and swapping the videos, and the low-balance countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {
    /**
     * Bella's ltid. It is the IM sender id and, parsed to an int, her uid in the RTC channel.
     */
    private static final String BELLA = "100002";

    private BackendServer server;
    /**
     * Set by `connectedCall`. While it is null, `hangUpLeftOvers` does nothing, so a test that
     * ends the call itself clears it.
     */
    private String callNo;
    /**
     * Bella's login reply; its token field signs the other phone's requests.
     */
    private JsonObject bella;

    @Before
    public void setUp() {
        // Permissions are granted before any activity starts, so the call screen finds camera and
        // microphone allowed.
        server = AppHost.backend();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void hangUpLeftOvers() {
        if (callNo != null) {
            VideoCallTest.hostGet("call/hangup?call_no=" + callNo, bella);
            RtcEngine.remoteUserLeft(callNo, Integer.parseInt(BELLA));
        }
    }

    @Test
    public void chatShowsSentMessagesAndTranslatesReceivedOnes() {
        Activity call = connectedCall(500);
        call.findViewById(R.id.iv_send_message).performClick();
        // Runs the work the click posted, so the input view is shown before it is filled in.
        AppHost.idle();
        View input = call.findViewById(R.id.send_message_view);
        assertTrue(input.isShown());
        ((EditText) input.findViewById(R.id.et_message)).setText("Hello Bella");
        input.findViewById(R.id.tv_send).performClick();
        // The sent text shows up asynchronously, so the check is retried until the chat holds it.
        AppHost.await(() -> contains(call, "Hello Bella"));
        assertFalse(input.isShown());

        // A type 4 room message is a chat line, with the sender taken from `anchor.ltid` and
        // `anchor.nickname`.
        deliverRoomMessage("{\"type\":4,\"message\":\"Hola\",\"anchor\":{\"ltid\":\"" + BELLA + "\",\"nickname\":\"Bella\"}}");
        // Received lines are shown as nickname, colon, message.
        AppHost.await(() -> contains(call, "Bella:Hola"));
        // The translation is a separate, exact text, and it appears after the original line.
        AppHost.await(() -> AppHost.visibleTexts(call).contains("[en] Hola"));
    }

    @Test
    public void giftsFromThePanelAndFromBellasRequestMoveRosesAndShow() {
        String me = VideoCallTest.loginGuest();
        Activity call = connectedCall(me, 500);
        // Read after `connectedCall` has credited 500, so it is the balance the two gifts are
        // taken from.
        int before = server.balance(me);

        // The gift panel: pick the Car (100 roses) and send it.
        call.findViewById(R.id.iv_gift).performClick();
        // The gift panel is a `PopupWindow`, so it is reached through the latest popup rather than
        // the activity's views.
        View panel = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        // `tapText` returns false until the gift list holds "Car", which makes `await` retry it.
        AppHost.await(() -> tapText(panel, "Car"));
        panel.findViewById(R.id.tv_send).performClick();
        // Car costs 100, so the balance must drop by exactly that.
        AppHost.await(() -> server.balance(me) == before - 100);
        AppHost.await(() -> contains(call, " sent Car"));

        // Bella asks for a Heart (10 roses): the card slides in with its send button.
        View card = call.findViewById(R.id.wantGiftView);
        // A type 28 room message is a gift request: gold 10 is the Heart's price, and `anchor`
        // names who asks.
        deliverRoomMessage("{\"type\":28,\"gift\":{\"id\":\"2\",\"name\":\"Heart\",\"gold\":\"10\",\"image\":\"gift/heart.png\","
                + "\"egg\":{}},\"anchor\":{\"ltid\":\"" + BELLA + "\",\"nickname\":\"Bella\"}}");
        AppHost.await(card::isShown);
        card.findViewById(R.id.ll_send).performClick();
        AppHost.await(() -> !card.isShown());
        // 100 for the Car plus 10 for the Heart gives before − 110.
        assertEquals(before - 110, server.balance(me));
        AppHost.await(() -> contains(call, " sent Heart"));
    }

    @Test
    public void micAndCameraToggleAndTheVideosSwap() {
        Activity call = connectedCall(500);
        View voice = call.findViewById(R.id.tv_voice);
        View camera = call.findViewById(R.id.tv_camera);
        View local = call.findViewById(R.id.local_video_view_container);
        View remote = call.findViewById(R.id.remote_video_view_container);
        View small = call.findViewById(R.id.fl_small_view);

        voice.performClick();
        // One click turns the mic toggle to checked.
        assertTrue(((Checkable) voice).isChecked());
        // A new user's camera setting is off: the own video starts hidden, the small slot shows.
        assertTrue(((Checkable) camera).isChecked());
        assertEquals(View.GONE, local.getVisibility());
        assertEquals(View.VISIBLE, small.getVisibility());
        camera.performClick();
        assertEquals(View.VISIBLE, local.getVisibility());
        assertEquals(View.INVISIBLE, small.getVisibility());

        // Tapping the own video brings it to full screen; Bella's goes to the small slot.
        local.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        local.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The remote video now takes the small slot's width.
        assertEquals(small.getLayoutParams().width, remote.getLayoutParams().width);
        // −1 is `MATCH_PARENT`, so the own video fills the screen.
        assertEquals(-1, local.getLayoutParams().width);
        camera.performClick();
        // Turning the camera off again hides the own video, even though it was full screen, and
        // Bella's video stays visible.
        assertEquals(View.GONE, local.getVisibility());
        assertEquals(View.VISIBLE, remote.getVisibility());
    }

    @Test
    public void lastMinuteCountsDownOffersRechargeAndEndsWhenTheRosesRunOut() {
        String me = VideoCallTest.loginGuest();
        // Exactly one minute of Bella's price: the countdown shows at once.
        Activity call = connectedCall(me, 80);
        View countdown = call.findViewById(R.id.ll_countdown_view);
        AppHost.await(countdown::isShown);
        assertTrue(AppHost.visibleTexts(call).toString(),
                AppHost.visibleTexts(call).stream().anyMatch(t -> t.matches("00:5\\d")));
        countdown.performClick();
        AppHost.followTo(RechargeRoseActivity.class);

        // Back on the call a minute later: the keep-alive answers error 5 and the call ends.
        server.advanceClock(61);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // The pause / resume pair on the call activity, done through the instrumentation, is the
        // step after which the call is expected to finish.
        host.callActivityOnPause(call);
        host.callActivityOnResume(call);
        AppHost.await(call::isFinishing);
        assertEquals("The call ended: not enough roses", ShadowToast.getTextOfLatestToast());
        // The server's call record must be in state 2 after this ending.
        assertEquals(2, server.call(callNo).get("state").getAsInt());
        // The server already ended this call, so the cleanup after the test is skipped.
        callNo = null;
    }

    // ---- helpers ----

    private Activity connectedCall(int roses) {
        // Each call uses a freshly logged-in guest.
        return connectedCall(VideoCallTest.loginGuest(), roses);
    }

    /** Places a call to Bella from her page; her phone answers and joins the channel. */
    private Activity connectedCall(String me, int roses) {
        // Crediting happens before the call button is tapped, because a user without roses gets
        // the recharge dialog instead of a call.
        server.credit(me, roses);
        Activity details = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), BELLA));
        // The call button is only there once the details page has loaded.
        AppHost.await(() -> details.findViewById(R.id.bt_call) != null);
        details.findViewById(R.id.bt_call).performClick();
        Activity call = AppHost.followTo(Video1V1Activity.class);
        // The call number comes from the `UserCall` the call screen was started with.
        UserCall sent = call.getIntent().getParcelableExtra("intent_data_key");
        callNo = sent.call_no;
        // The other phone logs in, accepts the call on the server, and joins the RTC channel under
        // Bella's uid.
        bella = VideoCallTest.hostLogin("15550000102");
        VideoCallTest.hostGet("call/accept?call_no=" + callNo, bella);
        RtcEngine.remoteUserJoined(callNo, Integer.parseInt(BELLA));
        // 30 steps of 100 ms give 3 s of main-looper time, with a short settle after each step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.settle(5);
        }
        // The hang-up button being shown is taken as the sign that the call is connected.
        AppHost.await(() -> call.findViewById(R.id.iv_call_refuse).isShown());
        return call;
    }

    /** Bella's app posts a room message into the call's chat room. */
    private void deliverRoomMessage(String json) {
        // The chat room's target id is the call number, and the payload is a `LiveMessage` encoded
        // with the JSON.
        RongIMClient.deliverIncomingMessage(BELLA, Conversation.ConversationType.CHATROOM, callNo,
                "app:live_message", new LiveMessage(callNo, json).encode());
        // Lets the app handle the delivered message before the caller checks the screen.
        AppHost.idle();
    }

    /** Taps the item that shows the text, once it is there. */
    private static boolean tapText(View view, String text) {
        // `contentEquals` compares the `CharSequence` itself, so the text must match exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View item = view;
            // Labels are often not clickable themselves, so the search climbs the parents to the
            // first clickable view.
            while (!item.isClickable()) {
                item = (View) item.getParent();
            }
            item.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The search is depth-first and stops at the first match, so only one item is
                // tapped.
                if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False lets `await` call this again once the list has loaded.
        return false;
    }

    private static boolean contains(Activity activity, String text) {
        // Substring match, unlike `visibleTexts().contains`, which needs the whole text.
        return AppHost.visibleTexts(activity).stream().anyMatch(t -> t.contains(text));
    }
}
