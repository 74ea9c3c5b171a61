package com.common.app.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.common.app.AppHost;
import com.common.app.agora.video.VideoFalseActivity;
import com.common.app.helper.ActivityStackManager;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The fake incoming call: the home screen's AutoCallScheduler polls the server, VideoFalseActivity
 * rings with the caller, answering only offers a recharge, refusing is reported, and it closes
 * itself after 25 seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

    @Before
    public void setUp() {
        AppHost.backend();
        // A fresh start: no screen of an earlier test (such as a call) is left open.
        ActivityStackManager.getInstance().exitApp(AppHost.app());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void homeScreenOpensThePendingCallAndAnsweringOffersTheRecharge() {
        VideoCallTest.loginGuest();
        VideoFalseActivity ringing = poll(openHome());
        assertTrue(AppHost.visibleTexts(ringing).toString(), AppHost.visibleTexts(ringing).contains("Alice"));
        assertTrue(AppHost.visibleTexts(ringing).contains("Pay 60 roses/min"));

        AppHost.tap(ringing, "Answer");
        VideoCallTest.confirm("Not enough roses, recharge now?");
        AppHost.followTo(RechargeRoseActivity.class);
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void refusingIsReportedSoTheNextPollRingsAnotherAnchor() {
        VideoCallTest.loginGuest();
        Activity home = openHome();
        VideoFalseActivity ringing = poll(home);
        AppHost.tap(ringing, "Refuse");
        assertTrue(ringing.isFinishing());
        AppHost.settle(300);

        VideoFalseActivity next = poll(home);
        assertTrue(AppHost.visibleTexts(next).toString(), AppHost.visibleTexts(next).contains("Bella"));
        // Unanswered, it stops ringing by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertTrue(next.isFinishing());
    }

    private static Activity openHome() {
        Activity home = AppHost.launch(new Intent(AppHost.app(), MainActivity.class));
        AppHost.settle(200);
        return home;
    }

    /** Lets the home screen's scheduler run its 35 s poll. */
    private static VideoFalseActivity poll(Activity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals(MainActivity.class, home.getClass());
        return AppHost.followTo(VideoFalseActivity.class);
    }
}
