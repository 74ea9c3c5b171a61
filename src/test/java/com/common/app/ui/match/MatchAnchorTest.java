package com.common.app.ui.match;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.network.response.UserCall;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.MineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Heart match: start, an anchor card from the server, liking, the anchor liking back, and the
 * card that follows the match.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchAnchorTest {

    @Before
    public void setUp() {
        AppHost.backend();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void bothLikingLeadsToTheCallCardOfTheAnchor() {
        Activity match = start(MineHost.guest());
        AppHost.tap(match, "Like");
        // The anchor likes back after the card's wait time, then the match animation plays.
        idleFor(13);
        List<String> texts = AppHost.visibleTexts(match);
        assertTrue(texts.toString(), texts.contains("Continue matching"));
        // Without roses the anchor rings (call card), no wait card with its call button.
        assertTrue(texts.toString(), !texts.contains("Video call"));
    }

    @Test
    public void aUserWithRosesGetsTheWaitCardWhoseCallButtonPlacesTheCall() {
        MainActivity main = MineHost.guest();
        AppHost.backend().credit(UserStore.getInstance().getUuid(), 500);
        Activity match = start(main);
        AppHost.tap(match, "Like");
        idleFor(13);
        AppHost.tap(match, "Video call");
        Video1V1Activity call = AppHost.followTo(Video1V1Activity.class);
        assertTrue(AppHost.visibleTexts(call).contains("Waiting for an answer…"));
        // The test ends the call it placed, so the anchor is free for the other tests.
        UserCall callee = call.getIntent().getParcelableExtra("intent_data_key");
        ApiClient.getInstance().getApiService().hangupCall(callee.call_no).blockingFirst();
        call.finish();
    }

    /** Opens heart match from the main screen and starts it. */
    private static Activity start(MainActivity main) {
        AppHost.tap(main, "Match");
        Activity match = AppHost.followTo(MatchAnchorActivity.class);
        AppHost.tap(match, "Start");
        idleFor(1);
        AppHost.await(() -> AppHost.visibleTexts(match).contains("Alice") || AppHost.visibleTexts(match).contains("Bella"));
        return match;
    }

    private static void idleFor(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AppHost.settle(5);
        }
    }
}
