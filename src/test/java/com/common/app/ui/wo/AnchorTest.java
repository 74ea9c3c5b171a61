/*
 * Walks the anchor's profile-menu screens and the invite details. Each test logs in as an anchor,
 * as a guest or by phone as the seeded account behind ALICE_PHONE, and may seed backend data
 * first. It then navigates with pressTo and tap, and asserts on visible texts, toasts and the
 * server's profile from MineHost.serverMe(). Popups and dialogs come from Robolectric shadows that
 * return the most recent one shown, so each is read right after the tap that opens it. The
 * call-data test makes its calls through VideoCallTest's host helpers and the backend clock before
 * the app signs in, so the screen loads finished history.
 */
package com.common.app.ui.wo;

import static com.common.app.ui.wo.MineHost.awaitText;
import static com.common.app.ui.wo.MineHost.awaitToast;
import static com.common.app.ui.wo.MineHost.press;
import static com.common.app.ui.wo.MineHost.pressTo;
import static com.common.app.ui.wo.MineHost.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppHost;
import com.common.app.agora.VideoCallTest;
import com.common.app.account2.UserStore;
import com.common.app.ui.MainActivity;
import com.common.app.ui.feed.HomeTabTest;
import com.common.app.ui.home.details.EvaluateListActivity;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.ui.wo.anchor.AnchorSetPriceActivity;
import com.common.app.ui.wo.anchor.AnchorVideoActivity;
import com.common.app.ui.wo.greet.GreetSettingActivity;
import com.common.app.ui.wo.share.InviteDetailsActivity;
import com.common.app.ui.wo.share.ShareActivity;
import com.common.app.ui.wo.union.JoinUnionActivity;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The anchor's screens from the woman's profile menu: greetings, price, union, ratings, her video, her call data, invites. */
@RunWith(RobolectricTestRunner.class)
public class AnchorTest {
    /**
     * Phone number of the seeded anchor account. The video test and the call-data test both use
     * it.
     */
    private static final String ALICE_PHONE = "639170000101";

    @Test
    public void textGreetingIsAddedAndDeleted() {
        MainActivity main = MineHost.anchor();
        MineHost.openMe(main);
        GreetSettingActivity greet = pressTo(main, string(R.string.wo_greet_auto), GreetSettingActivity.class);
        awaitText(greet, "Text greetings");
        press(greet, "Add");
        // The latest popup is the Add menu just opened. Its text item leads on to an input dialog.
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_add_text).performClick();
        // Read straight after tv_add_text is clicked, so the latest dialog is the text-input one.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_content)).setText("Hi, nice to meet you");
        input.findViewById(R.id.tv_confirm).performClick();
        awaitText(greet, "Hi, nice to meet you");

        press(greet, "Delete");
        // Delete opens a confirmation dialog, and only its confirm button removes the greeting.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.common_dialog_bt_Confirm).performClick();
        // The greeting disappears asynchronously, so the test waits for it to vanish instead of
        // checking once.
        AppHost.await(() -> !MineHost.hasText(greet, "Hi, nice to meet you"));
    }

    @Test
    public void priceAboveTheLevelIsRefusedAndAllowedOneIsSet() {
        MainActivity main = MineHost.anchor();
        MineHost.openMe(main);
        AnchorSetPriceActivity price = pressTo(main, string(R.string.anchor_set_price), AnchorSetPriceActivity.class);
        // The price options load from the server, so the test waits for "150" before reading the
        // rule text.
        awaitText(price, "150");
        // The rule line is formatted with "3" and must be on screen before any price is chosen.
        assertTrue(MineHost.hasText(price, string(R.string.set_price_rule_s, "3")));
        press(price, "150");
        AppHost.tap(price, "Confirm");
        // A refused price shows a toast and leaves the screen open; the assertion below checks
        // that it is not finishing.
        awaitToast("Your level is too low for this price");
        assertFalse(price.isFinishing());
        press(price, "80");
        AppHost.tap(price, "Confirm");
        // An accepted price shows the success toast and closes the screen, and the server's
        // video_price becomes 80.
        awaitToast(string(R.string.api_set_price_success));
        assertTrue(price.isFinishing());
        assertEquals(80, MineHost.serverMe().get("video_price").getAsInt());
    }

    @Test
    public void unionIsJoinedWithItsCode() {
        MainActivity main = MineHost.anchor();
        MineHost.openMe(main);
        JoinUnionActivity union = pressTo(main, string(R.string.my_union), JoinUnionActivity.class);
        EditText code = union.findViewById(R.id.et_code);
        // Each setText replaces the text with a single digit, so the screen sees six one-digit
        // changes in order. The assertion below expects them to reach the server joined as 800123.
        for (char digit : "800123".toCharArray()) {
            code.setText(String.valueOf(digit));
        }
        AppHost.tap(union, "Confirm");
        AppHost.await(union::isFinishing);
        assertEquals("800123", MineHost.serverMe().getAsJsonObject("team").get("ghid").getAsString());
        // Leaving for Home and returning to Me reloads the tab. settle(500) then gives the menu
        // time to pick up the joined union.
        AppHost.tap(main, "Home");
        AppHost.tap(main, "Me");
        AppHost.settle(500);
        JoinUnionActivity mine = pressTo(main, string(R.string.my_union), JoinUnionActivity.class);
        awaitText(mine, "Star union");
    }

    @Test
    public void ratingsShowTheAverageAndPageThroughWhatOtherUsersGave() {
        MainActivity main = MineHost.anchor();
        // Twenty-one ratings: the first gives 2 and the other twenty give 5. The average is (2 +
        // 20 × 5) / 21 = 102 / 21 ≈ 4.857, shown as "4.9".
        for (int i = 0; i < 21; i++) {
            MineHost.ratedBy(UserStore.getInstance().getUuid(), "Rater" + i, i == 0 ? 2 : 5);
        }
        MineHost.openMe(main);
        EvaluateListActivity ratings = pressTo(main, string(R.string.wo_user_evaluation), EvaluateListActivity.class);
        assertEquals("4.9", ((TextView) ratings.findViewById(R.id.tv_evaluate_score)).getText().toString());

        // the newest twenty come first; the oldest loads when the list reaches its end
        RecyclerView rv = ((EasyRecyclerView) ratings.findViewById(R.id.easyRecyclerView)).getRecyclerView();
        // Each pass lays the list out at a fixed 720x1280 and scrolls to its last item, so the end
        // is reached and the next page requested. The wait ends once Rater0 and the "No more"
        // footer are both among the bound texts.
        AppHost.await(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 720, 1280);
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return HomeTabTest.texts(rv).contains("Rater0") && HomeTabTest.texts(rv).contains("No more");
        });
        // Twenty-one rating rows plus the "No more" footer make 22 adapter items.
        assertEquals(22, rv.getAdapter().getItemCount());
    }

    @Test
    public void seededAnchorsVideoIsApprovedAndItsUrlAnswersWithAFile() throws Exception {
        // The seeded account already has an approved video, so the screen should show the
        // review-success text without any upload.
        MainActivity main = MineHost.phoneLogin(ALICE_PHONE);
        MineHost.openMe(main);
        AnchorVideoActivity video = pressTo(main, string(R.string.wo_menu_video), AnchorVideoActivity.class);
        awaitText(video, string(R.string.anchor_video_review_success));
        AppHost.tap(video.findViewById(R.id.iv_video));
        // The player receives the video URL in the "intent_data_key" extra.
        String url = AppHost.followTo(VideoPlayActivity.class).getIntent().getStringExtra("intent_data_key");
        assertTrue(url, url.endsWith("oss/seed/alice.mp4"));
        // A real HTTP request to that URL must answer 200 with a non-empty body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void callDataShowsTheAverageAnsweredMinutesAndTheMonthsConnectionRate() {
        // Mark calls Alice twice from his phone: she answers the first for a minute and a half and misses the second.
        JsonObject mark = VideoCallTest.hostLogin("639170000001");
        // hostCall returns the call number, which the accept and hangup requests name in their
        // query.
        String answered = VideoCallTest.hostCall(mark, "100001");
        VideoCallTest.hostGet("call/accept?call_no=" + answered, VideoCallTest.hostLogin(ALICE_PHONE));
        // Advancing the backend clock by 90 s between accept and hangup makes the answered call
        // last 90 s.
        AppHost.backend().advanceClock(90);
        VideoCallTest.hostGet("call/hangup?call_no=" + answered, mark);
        // The second call is hung up by the caller without an accept, so it counts as missed.
        VideoCallTest.hostGet("call/hangup?call_no=" + VideoCallTest.hostCall(mark, "100001"), mark);

        MainActivity main = MineHost.phoneLogin(ALICE_PHONE);
        MineHost.openMe(main);
        TextView minutes = main.findViewById(R.id.tv_data_1v1_time);
        // One answered call of 90 s averages 90 / 60 = 1.5 minutes, and one connected call out of
        // two gives 50%.
        AppHost.await(() -> minutes.getText().toString().contains("1.5"));
        assertTrue(((TextView) main.findViewById(R.id.tv_data_call_rate)).getText().toString().contains("50%"));
    }

    @Test
    public void inviteDetailsListTheInviteesRecharge() {
        MainActivity main = MineHost.guest();
        String friend = MineHost.otherUser();
        // The invite and the credit of 1000 are both seeded before any screen opens, so the share
        // and detail screens load the finished state.
        AppHost.backend().invite(UserStore.getInstance().getUuid(), friend);
        AppHost.backend().credit(friend, 1000);
        // ShareActivity is launched directly from its intent rather than from the menu.
        ShareActivity share = (ShareActivity) AppHost.launch(ShareActivity.newIntent(AppHost.app()));
        awaitText(share, "1.00");
        InviteDetailsActivity details = pressTo(share, "Invite details", InviteDetailsActivity.class);
        // The details list shows the invitee's recharge as "10.00", and "1.00" also appears there.
        awaitText(details, "10.00");
        assertTrue(MineHost.hasText(details, "1.00"));
    }
}
