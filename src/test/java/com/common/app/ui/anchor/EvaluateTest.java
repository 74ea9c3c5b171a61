package com.common.app.ui.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.agora.VideoCallTest;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.UserCall;
import com.common.app.ui.MainActivity;
import com.common.app.ui.feed.HomeTabTest;
import com.common.app.ui.home.details.EvaluateListActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.wo.MineHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import io.agora.rtc.RtcEngine;
import stub.server.BackendServer;

/** After a call: the caller rates it and picks labels on the after-call screen, which the anchor finds in her ratings, or rates her with stars. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    /**
     * User ids on the stub server. ALICE_PHONE is the number Alice logs in with.
     */
    private static final String BELLA = "100002";
    private static final String ALICE = "100001";
    private static final String ALICE_PHONE = "639170000101";
    private BackendServer server;

    @Before
    public void setUp() {
        // Keeps the stub server so tests can credit accounts and read back stored calls.
        server = AppHost.backend();
        // The call screen needs camera and microphone. Granting them avoids a permission prompt
        // that would stop the call flow.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void ratingsGivenAfterCallsShowInTheAnchorsRatingsWithTheirLabelsAndAverage() {
        rateAliceAfterACall("639170000001", "Satisfied", "Beautiful", "Patient");
        // Credits an account on the stub server before the second caller's call.
        server.credit("200002", 100);
        rateAliceAfterACall("15550000002", "Not satisfied", "Impolite");

        MainActivity alice = MineHost.phoneLogin(ALICE_PHONE);
        MineHost.openMe(alice);
        EvaluateListActivity ratings = MineHost.pressTo(alice, MineHost.string(R.string.wo_user_evaluation), EvaluateListActivity.class);
        RecyclerView rv = ((EasyRecyclerView) ratings.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        AppHost.await(() -> {
            // Each poll measures and lays out the list at 720×1280, so its rows exist as child
            // views for the texts helper to read.
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 1280);
            return HomeTabTest.texts(rv).contains("Mark");
        });
        // The rating given last is listed first, each rater's name followed by the labels that
        // rater picked.
        assertEquals(List.of("Tom", "Impolite", "Mark", "Beautiful", "Patient"), HomeTabTest.texts(rv).subList(0, 5));
        // one satisfied of two: half of five stars
        assertEquals("2.5", ((TextView) ratings.findViewById(R.id.tv_evaluate_score)).getText().toString());
    }

    /** The user of the phone calls Alice from her page; she answers; he hangs up and rates her on the after-call screen. */
    private void rateAliceAfterACall(String phone, String choice, String... labels) {
        MineHost.phoneLogin(phone);
        Activity page = AppHost.launch(PersonalDetailsActivity.newIntent(AppHost.app(), ALICE));
        // The call button appears only after the profile has loaded.
        AppHost.await(() -> page.findViewById(R.id.bt_call) != null);
        page.findViewById(R.id.bt_call).performClick();
        Activity call = AppHost.followTo(Video1V1Activity.class);
        String callNo = ((UserCall) call.getIntent().getParcelableExtra("intent_data_key")).call_no;
        // Alice accepts through the host API using the call_no taken from the call screen's
        // intent.
        VideoCallTest.hostGet("call/accept?call_no=" + callNo, VideoCallTest.hostLogin(ALICE_PHONE));
        // Stands in for Alice joining the RTC channel, which makes the call connected on the
        // caller's side.
        RtcEngine.remoteUserJoined(callNo, Integer.parseInt(ALICE));
        // Thirty rounds of 100 ms move main-looper time forward by 3 seconds. The settle between
        // rounds lets other pending work run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.settle(5);
        }
        call.findViewById(R.id.iv_call_refuse).performClick();
        VideoCallTest.confirm("Hang up the call?");
        EvaluateUserActivity evaluate = AppHost.followTo(EvaluateUserActivity.class);
        AppHost.tap(evaluate, choice);
        for (String label : labels) {
            AppHost.tap(evaluate, label);
        }
        AppHost.tap(evaluate, "Submit");
        assertTrue(evaluate.isFinishing());
        // The server must have stored the review labels before the next caller logs in.
        AppHost.await(() -> server.call(callNo).has("review_label"));
        // Alice leaves the channel so the next call in the same test starts clean.
        RtcEngine.remoteUserLeft(callNo, Integer.parseInt(ALICE));
    }

    @Test
    public void unsatisfiedSendsTheLowRatingAtOnceAndOffersTheBadLabels() {
        CallResult result = endedCallWithBella();
        Activity evaluate = AppHost.launch(EvaluateUserActivity.createIntent(AppHost.app(), result));
        AppHost.tap(evaluate, "Not satisfied");
        // A tap on "Not satisfied" alone sends a review of 0, with no Submit, and then shows the
        // bad labels.
        AppHost.await(() -> server.call(result.call_no).has("review"));
        assertEquals(0, server.call(result.call_no).get("review").getAsInt());
        assertTrue(AppHost.visibleTexts(evaluate).contains("Impolite"));
    }

    @Test
    public void starEvaluationSendsTheStarsLabelsAndText() {
        CallResult result = endedCallWithBella();
        Activity evaluate = AppHost.launch(new android.content.Intent(AppHost.app(), EvaluateActivity.class)
                .putExtra("intent_data_key", result));
        AppHost.await(() -> AppHost.visibleTexts(evaluate).contains("Beautiful"));
        assertTrue(AppHost.visibleTexts(evaluate).contains("Excellent"));

        AppHost.tap(evaluate, "Beautiful");
        ((EditText) evaluate.findViewById(R.id.et_evaluate_content)).setText("  Lovely talk ");
        AppHost.tap(evaluate, "Submit");
        AppHost.await(evaluate::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());

        JsonObject mine = null;
        // Reads Bella's ratings through the host API as another logged-in user and picks out the
        // row with this test's text.
        JsonArray rows = VideoCallTest.hostGet("user/evaluates?ltid=" + BELLA, VideoCallTest.hostLogin("639170000001"))
                .getAsJsonObject("data").getAsJsonArray("rows");
        for (int i = 0; i < rows.size(); i++) {
            if ("Lovely talk".equals(rows.get(i).getAsJsonObject().get("content").getAsString())) {
                mine = rows.get(i).getAsJsonObject();
            }
        }
        assertEquals("Beautiful", mine.getAsJsonArray("labels").get(0).getAsString());
    }

    /** A guest calls Bella through the app's API and hangs up: the server's CallResult. */
    private CallResult endedCallWithBella() {
        String me = VideoCallTest.loginGuest();
        // The guest is credited before starting the call, so the call can begin.
        server.credit(me, 100);
        CallData data = ApiClient.getInstance().getApiService().startVideoCall(BELLA, "1").blockingFirst().data;
        // Hanging up by the call_no from the start response returns the server's CallResult, which
        // both evaluate screens accept as their intent data.
        return ApiClient.getInstance().getApiService().hangupCall(data.sent.call_no).blockingFirst().data;
    }
}
