package com.common.app.ui.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.agora.VideoCallTest;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobi.ensugar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

/** After a call: the caller rates the call and picks labels, or rates the anchor with stars. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    private static final String BELLA = "100002";
    private BackendServer server;

    @Before
    public void setUp() {
        server = AppHost.backend();
    }

    @Test
    public void callerRatesTheCallAndSendsTheChosenLabels() {
        CallResult result = endedCallWithBella();
        Activity evaluate = AppHost.launch(EvaluateUserActivity.createIntent(AppHost.app(), result));
        assertTrue(AppHost.visibleTexts(evaluate).contains("Bella"));

        AppHost.tap(evaluate, "Satisfied");
        AppHost.tap(evaluate, "Patient");
        AppHost.tap(evaluate, "Submit");
        AppHost.await(() -> server.call(result.call_no).has("review_label"));
        assertTrue(evaluate.isFinishing());
        JsonObject call = server.call(result.call_no);
        assertEquals(1, call.get("review").getAsInt());
        assertEquals("102", call.get("review_label").getAsString());
    }

    @Test
    public void unsatisfiedSendsTheLowRatingAtOnceAndOffersTheBadLabels() {
        CallResult result = endedCallWithBella();
        Activity evaluate = AppHost.launch(EvaluateUserActivity.createIntent(AppHost.app(), result));
        AppHost.tap(evaluate, "Not satisfied");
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
        server.credit(me, 100);
        CallData data = ApiClient.getInstance().getApiService().startVideoCall(BELLA, "1").blockingFirst().data;
        return ApiClient.getInstance().getApiService().hangupCall(data.sent.call_no).blockingFirst().data;
    }
}
