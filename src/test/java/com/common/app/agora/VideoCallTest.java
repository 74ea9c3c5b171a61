package com.common.app.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.im.message.CallMessage;
import com.common.app.network.response.Login;
import com.common.app.network.response.UserCall;
import com.common.app.ui.anchor.EvaluateUserActivity;
import com.common.app.ui.anchor.IncomeActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mobi.ensugar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import stub.server.BackendServer;

/**
 * The 1-to-1 video call: placing a call from an anchor's page, the incoming call delivered over
 * IM, answering, refusing and hanging up, against the backend and the IM / RTC stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Ltids and a phone number of the backend's fixture users; `MARK` is both a balance key and,
     * parsed to an int, an RTC uid.
     */
    private static final String BELLA = "100002";
    private static final String ALICE_PHONE = "639170000101";
    private static final String MARK = "200001";

    private BackendServer server;
    /** The call this test opened and the other side's session, hung up afterwards. */
    private String openCall;
    /**
     * The session of the phone on the other end of `openCall`; its token is used to hang up.
     */
    private JsonObject otherSide;

    @Before
    public void setUp() {
        server = AppHost.backend();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void hangUpLeftOvers() {
        if (openCall != null) {
            // Hangs up as the other side. This also runs after tests that already ended the call
            // themselves.
            hostGet("call/hangup?call_no=" + openCall, otherSide);
        }
    }

    @Test
    public void callWithRosesWaitsConnectsWithTimerAndEndsOnTheEvaluation() {
        String me = loginGuest();
        server.credit(me, 500);
        Activity call = placeCallToBella();
        // The text must match exactly, including the single ellipsis character.
        assertTrue(AppHost.visibleTexts(call).contains("Waiting for an answer…"));
        assertTrue(AppHost.visibleTexts(call).contains("Bella"));
        String callNo = callNo(call);

        // Bella answers on her phone: the server accepts, her side joins the channel.
        JsonObject bella = hostLogin("15550000102");
        // Recorded before `accept`, so a failure from here on still gets the call hung up.
        openCall = callNo;
        otherSide = bella;
        hostGet("call/accept?call_no=" + callNo, bella);
        RtcEngine.remoteUserJoined(callNo, Integer.parseInt(BELLA));
        // Five seconds in 100 ms steps, through `idleFor`.
        idleFor(5);
        assertFalse(AppHost.visibleTexts(call).contains("Waiting for an answer…"));
        TextView time = call.findViewById(R.id.tv_time);
        // After about 5 s of looper time, the timer may read anywhere from 00:02 to 00:06.
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[2-6]"));
        // The first minute, 80 roses, is charged as soon as the call connects.
        assertEquals(500 - 80, server.balance(me));

        // A minute and a half later the caller hangs up: two started minutes are charged.
        server.advanceClock(90);
        call.findViewById(R.id.iv_call_refuse).performClick();
        AppHost.idle();
        confirm("Hang up the call?");
        EvaluateUserActivity evaluate = AppHost.followTo(EvaluateUserActivity.class);
        assertTrue(AppHost.visibleTexts(evaluate).toString(),
                AppHost.visibleTexts(evaluate).stream().anyMatch(t -> t.matches("Call time: 01:3\\d")));
        assertEquals(500 - 160, server.balance(me));
        RtcEngine.remoteUserLeft(callNo, Integer.parseInt(BELLA));
    }

    @Test
    public void callWithoutRosesOffersTheRecharge() {
        // No credit is given, so the call button leads to the recharge dialog.
        loginGuest();
        Activity details = openDetails(BELLA);
        details.findViewById(R.id.bt_call).performClick();
        confirm("Not enough roses, recharge now?");
        assertNotNull(AppHost.followTo(RechargeRoseActivity.class));
    }

    @Test
    public void incomingCallOpensTheInviteAndAnsweringConnectsUntilTheIncome() {
        loginPhone(ALICE_PHONE);
        JsonObject mark = hostLogin("639170000001");
        // Mark, the caller, is credited, because answering takes his roses.
        server.credit(MARK, 200);
        int before = server.balance(MARK);
        UserCall sent = deliverCallFrom(mark, "100001");

        Activity call = AppHost.followTo(Video1V1Activity.class);
        assertTrue(AppHost.visibleTexts(call).toString(), AppHost.visibleTexts(call).contains("Mark"));
        assertTrue(AppHost.visibleTexts(call).toString(), AppHost.visibleTexts(call).contains("invites you to a video call"));
        call.findViewById(R.id.tv_receive_video).performClick();
        // Answering charges Mark 60.
        AppHost.await(() -> server.balance(MARK) == before - 60);
        // Mark's side is in the channel already; Alice's engine sees him on joining.
        RtcEngine.remoteUserJoined(sent.call_no, Integer.parseInt(MARK));
        idleFor(3);
        assertTrue(call.findViewById(R.id.iv_call_refuse).isShown());

        call.findViewById(R.id.iv_call_refuse).performClick();
        AppHost.idle();
        confirm("Hang up the call?");
        IncomeActivity income = AppHost.followTo(IncomeActivity.class);
        // The income screen shows the 60 earned and a call time under ten seconds.
        assertTrue(AppHost.visibleTexts(income).contains("60"));
        assertTrue(AppHost.visibleTexts(income).toString(),
                AppHost.visibleTexts(income).stream().anyMatch(t -> t.matches("00:0\\d")));
        AppHost.tap(income, "OK");
        assertTrue(income.isFinishing());
        RtcEngine.remoteUserLeft(sent.call_no, Integer.parseInt(MARK));
    }

    @Test
    public void decliningAnIncomingCallEndsItOnTheServer() {
        loginPhone(ALICE_PHONE);
        JsonObject mark = hostLogin("639170000001");
        int before = server.balance(MARK);
        UserCall sent = deliverCallFrom(mark, "100001");
        Activity call = AppHost.followTo(Video1V1Activity.class);

        AppHost.tap(call, "Decline");
        AppHost.await(call::isFinishing);
        // After the decline, the server's keep-alive for the call answers type 1.
        JsonObject keeping = hostGet("call/keeping?call_no=" + sent.call_no, mark);
        assertEquals(1, keeping.getAsJsonObject("data").get("type").getAsInt());
        // A declined call charges the caller nothing.
        assertEquals(before, server.balance(MARK));
    }

    // ---- helpers ----

    private Activity placeCallToBella() {
        Activity details = openDetails(BELLA);
        details.findViewById(R.id.bt_call).performClick();
        return AppHost.followTo(Video1V1Activity.class);
    }

    private Activity openDetails(String ltid) {
        Activity details = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), ltid));
        AppHost.await(() -> details.findViewById(R.id.bt_call) != null);
        return details;
    }

    private static String callNo(Activity call) {
        // The call screen's intent carries the call as a `UserCall` under this key.
        UserCall received = call.getIntent().getParcelableExtra("intent_data_key");
        return received.call_no;
    }

    /** Mark's phone places a call to the ltid; the IM server delivers the invite to this app. */
    private UserCall deliverCallFrom(JsonObject caller, String to) {
        // `push=1` is passed on this request, unlike in `hostCall`, and the reply's `data.sent`
        // describes the new call.
        JsonObject data = hostGet("call/video?push=1&ltid=" + to, caller).getAsJsonObject("data");
        openCall = data.getAsJsonObject("sent").get("call_no").getAsString();
        otherSide = caller;
        CallMessage message = new CallMessage();
        // The same `sent` JSON becomes the `UserCall` inside the IM message.
        message.userCall = new Gson().fromJson(data.get("sent"), UserCall.class);
        message.type = 1000;
        // In a private conversation, both the sender and the target id are the caller's ltid, with
        // the message type `"app:call"`.
        RongIMClient.deliverIncomingMessage(caller.get("ltid").getAsString(), Conversation.ConversationType.PRIVATE,
                caller.get("ltid").getAsString(), "app:call", message.encode());
        return message.userCall;
    }

    /** Taps the confirm button of the shown dialog that asks the message. */
    public static void confirm(String message) {
        // Waits until the dialog is shown, then presses its confirm button and runs what the press
        // posts.
        AppHost.await(() -> dialog(message) != null);
        dialog(message).findViewById(R.id.common_dialog_bt_Confirm).performClick();
        AppHost.idle();
    }

    public static Dialog dialog(String message) {
        // The shown-dialogs list can still hold dismissed dialogs, so each one is checked with
        // `isShowing`.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.common_dialog_tv_message);
            // Dialogs without the common message view give null here and are skipped.
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return dialog;
            }
        }
        // Null means no matching dialog yet; `confirm` keeps waiting on it.
        return null;
    }

    private static void idleFor(int seconds) {
        // Ten 100 ms steps per second, each followed by a short settle.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.settle(5);
        }
    }

    public static String loginGuest() {
        // Logs in as a guest through the app's own API service, blocking on the first reply.
        return save(ApiClient.getInstance().getApiService().login().blockingFirst().data);
    }

    public static String loginPhone(String phone) {
        // Uses the same password that `hostLogin` sends.
        return save(ApiClient.getInstance().getApiService().loginWithPhone(phone, "123456").blockingFirst().data);
    }

    private static String save(Login login) {
        // The login is saved as the app's user, then the main looper runs whatever the save
        // posted.
        UserStore.getInstance().saveLogin(login);
        AppHost.idle();
        return login.ltid;
    }

    /** Another phone's session on the backend (its API token). */
    public static JsonObject hostLogin(String phone) {
        // A form POST to `login`; the reply's `data` holds the token that `hostGet` sends.
        return request("login", "phone=" + phone + "&password=123456", null).getAsJsonObject("data");
    }

    /** The caller's phone places a video call to the ltid; returns its call number. */
    public static String hostCall(JsonObject caller, String ltid) {
        // Same request as `deliverCallFrom`, but without `push=1`; only the call number is kept.
        return hostGet("call/video?ltid=" + ltid, caller).getAsJsonObject("data").getAsJsonObject("sent").get("call_no").getAsString();
    }

    public static JsonObject hostGet(String pathAndQuery, JsonObject session) {
        // The session's token goes in the `token` header.
        return request(pathAndQuery, null, session.get("token").getAsString());
    }

    private static int num(JsonObject reply, String key) {
        return reply.get(key).getAsInt();
    }

    /**
     * Sends a GET when `form` is null, and a form-encoded POST otherwise, because `setDoOutput`
     * switches `HttpURLConnection` to POST.
     */
    private static JsonObject request(String path, String form, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.backend().baseUrl() + path).openConnection();
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // `getInputStream` throws on an HTTP error status, so error replies end up in the
            // catch below.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure to reach the server or parse its reply fails the test as an assertion.
            throw new AssertionError(e);
        }
    }
}
