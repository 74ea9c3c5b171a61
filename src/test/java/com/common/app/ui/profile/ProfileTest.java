/*
 * Drives the Me tab under Robolectric against the backend that AppHost.backend() reaches. Each
 * test signs in through a MineHost helper, seeds any server state it needs and opens the tab with
 * MineHost.openMe. It then checks views, the screens that clicks open and, where needed, the
 * server's copy of the profile. Counts and switch states load asynchronously, so checks go through
 * AppHost.await rather than asserting once. The private helper reads the anchor's status as a
 * second signed-in account sees it.
 */
package com.common.app.ui.profile;

import static com.common.app.ui.wo.MineHost.awaitText;
import static com.common.app.ui.wo.MineHost.pressTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckedTextView;

import com.common.app.AppHost;
import com.common.app.agora.VideoCallTest;
import com.common.app.account2.UserStore;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.ui.MainActivity;
import com.common.app.ui.wo.MineHost;
import com.common.app.ui.wo.fan.FansActivity;
import com.common.app.ui.wo.lv.LvUpgradeActivity;
import com.common.app.ui.wo.task.TaskActivity;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab: the man's and the woman's own profile and the lists they open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void fansAndFollowsAreCountedAndListed() {
        MainActivity main = MineHost.guest();
        String fan = MineHost.otherUser();
        // The follow is seeded before the tab opens, so the count the tab loads already includes
        // it and should read "1".
        MineHost.followedBy(fan, UserStore.getInstance().getUuid());
        MineHost.openMe(main);
        // contentEquals compares the CharSequence itself, so the label matches even when its text
        // is not a plain String.
        AppHost.await(() -> "1".contentEquals(((android.widget.TextView) main.findViewById(R.id.tv_fans_num)).getText()));
        main.findViewById(R.id.ll_fans).performClick();
        FansActivity fans = AppHost.followTo(FansActivity.class);
        awaitText(fans, "Followers");
        // The wait ends only when exactly one visible text equals "No data". Zero matches or two
        // keep it waiting.
        AppHost.await(() -> AppHost.visibleTexts(fans).stream().filter("No data"::equals).count() == 1);
    }

    @Test
    public void tasksAndLevelOpenFromTheMenu() {
        MainActivity main = MineHost.guest();
        MineHost.openMe(main);
        TaskActivity tasks = pressTo(main, "Tasks", TaskActivity.class);
        awaitText(tasks, "Complete your profile");
        WebViewActivity task = pressTo(tasks, "Complete your profile", WebViewActivity.class);
        // The task row opens a WebView. Its last loaded URL must be the backend's h5 base followed
        // by college.html.
        assertEquals(AppHost.backend().h5Url() + "college.html",
                shadowOf((WebView) task.findViewById(R.id.db_activity_wb)).getLastLoadedUrl());
        // "Level" is pressed on main, the Me tab, not on the task screens opened above it.
        LvUpgradeActivity level = pressTo(main, "Level", LvUpgradeActivity.class);
        awaitText(level, "LV1");
    }

    @Test
    public void anchorsCallSwitchIsSentAndShown() {
        MainActivity main = MineHost.anchor();
        MineHost.openMe(main);
        CheckedTextView online = main.findViewById(R.id.tv_1v1_switch);
        // The switch state arrives from the server, so the test waits for it to turn on before
        // reading its label.
        AppHost.await(online::isChecked);
        assertEquals("On", online.getText().toString());
        online.performClick();
        AppHost.await(() -> !online.isChecked());
        assertEquals("Off", online.getText().toString());
        // One tap must change both copies: the server's call_switch becomes 0 and the local
        // UserStore flag clears.
        assertEquals(0, MineHost.serverMe().get("call_switch").getAsInt());
        assertTrue(!UserStore.getInstance().isAnchor1v1());
        // another user sees her offline ("3") while her switch is off, online ("0") once it is on again
        assertEquals("3", statusSeenByMark());
        online.performClick();
        AppHost.await(online::isChecked);
        assertEquals("0", statusSeenByMark());
    }

    /**
     * Looks up this anchor by her ltid while logged in as the account with phone "639170000001".
     * It returns data.business_status from that response, and each call makes a fresh login.
     */
    private static String statusSeenByMark() {
        String path = "user/profile?ltid=" + MineHost.serverMe().get("ltid").getAsString();
        return VideoCallTest.hostGet(path, VideoCallTest.hostLogin("639170000001")).getAsJsonObject("data").get("business_status").getAsString();
    }
}
