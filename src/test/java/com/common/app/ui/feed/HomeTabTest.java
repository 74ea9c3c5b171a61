/*
 * Each test starts as a guest: the agreement box on LoginActivity is ticked, "Continue as guest"
 * is tapped, and the MainActivity that opens is kept in main. Tests find the recommend list inside
 * HomeFragment and switch regions through the Region popup, then check cards, the online or busy
 * icon, the banner and the details pages. The call tests use VideoCallTest's helpers to put an
 * anchor into a call. The static texts and tapText are also used by the other home tests.
 */
package com.common.app.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.agora.VideoCallTest;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.ui.MainActivity;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.home.search.SearchActivity;
import com.common.app.ui.leaderboard.LeaderBoardActivity;
import com.common.app.ui.login.LoginActivity;
import com.google.gson.JsonObject;
import com.mobi.ensugar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The home tab as a new guest sees it: the hot anchors of the first region, the region popup, and
 * the search and ranking entries.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Reassigned in the follow test when the main screen is launched again; page(int) always
     * searches the current value.
     */
    private MainActivity main;

    @Before
    public void guestOnHome() {
        AppHost.backend();
        Activity login = AppHost.launch(LoginActivity.getStartIntent(AppHost.app()));
        login.findViewById(R.id.cb_choose).performClick();
        AppHost.tap(login, "Continue as guest");
        main = AppHost.followTo(MainActivity.class);
    }

    @Test
    public void hotListShowsTheFirstRegionsAnchorsAndTheRegionPopupReloadsIt() {
        View hot = hotList();
        AppHost.await(() -> texts(hot).contains("Alice"));
        // The first region lists Alice but not Bella, who belongs to the region chosen later.
        assertFalse(texts(hot).contains("Bella"));
        // she is online
        assertEquals(R.drawable.online_icon, freeIcon(hot, "Alice"));
        // the banner row sits above the cards, and its page opens from this server
        assertTrue(hot.findViewById(R.id.autoViewPager).isShown());
        androidx.viewpager.widget.ViewPager banner = hot.findViewById(R.id.viewPager_banner);
        // Banner pages are added asynchronously, so a child is awaited before the first page is
        // tapped.
        AppHost.await(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        WebViewActivity page = AppHost.followTo(WebViewActivity.class);
        assertEquals(AppHost.backend().h5Url() + "college.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.db_activity_wb)).getLastLoadedUrl());

        showRegion("United States");
        // Both conditions are awaited, so the check does not pass while cards from the old region
        // are still showing.
        AppHost.await(() -> texts(hot).contains("Bella") && !texts(hot).contains("Alice"));

        // a card opens the anchor's details
        tapText(hot, "Bella");
        PersonalDetailsActivity details = (PersonalDetailsActivity) AppHost.followNext();
        // The anchor's ltid, "100002", is what the details screen receives in "intent_data_key".
        assertEquals("100002", details.getIntent().getStringExtra("intent_data_key"));
    }

    @Test
    public void anAnchorInACallIsBusyOnHomeAndOnHerPageAndOnlineAfterIt() {
        // Mark calls Bella from his phone and she answers on hers.
        JsonObject mark = VideoCallTest.hostLogin("639170000001");
        // hostCall returns the call number; accepting it with the anchor's own login puts her in
        // the call.
        String callNo = VideoCallTest.hostCall(mark, "100002");
        VideoCallTest.hostGet("call/accept?call_no=" + callNo, VideoCallTest.hostLogin("15550000102"));
        View hot = hotList();
        showRegion("United States");
        AppHost.await(() -> texts(hot).contains("Bella"));
        assertEquals(R.drawable.busy_icon, freeIcon(hot, "Bella"));
        tapText(hot, "Bella");
        Activity page = AppHost.followNext();
        AppHost.await(() -> AppHost.visibleTexts(page).contains("ID:100002"));
        page.findViewById(R.id.bt_call).performClick();
        // A call to an anchor who is in a call is refused with a dialog naming her.
        AppHost.await(() -> VideoCallTest.dialog("Bella can't answer now") != null);

        // He hangs up: she is online on Home again, and a call to her asks only for roses.
        VideoCallTest.hostGet("call/hangup?call_no=" + callNo, mark);
        // Choosing the region again reloads the list, which is how the card's icon is refreshed
        // here.
        showRegion("United States");
        AppHost.await(() -> freeIcon(hot, "Bella") == R.drawable.online_icon);
        page.findViewById(R.id.bt_call).performClick();
        // With the call over, the call button gets as far as the roses check, which this guest
        // fails.
        VideoCallTest.confirm("Not enough roses, recharge now?");
    }

    @Test
    public void anAnchorsPageShowsHerVideoAndRoomAndFollowingHerListsHerUnderFollowing() {
        View hot = hotList();
        AppHost.await(() -> texts(hot).contains("Alice"));
        tapText(hot, "Alice");
        PersonalDetailsActivity details = (PersonalDetailsActivity) AppHost.followNext();
        AppHost.await(() -> details.findViewById(R.id.cv_video).isShown());
        assertEquals("Party", ((TextView) details.findViewById(R.id.tv_room_title)).getText().toString());
        details.findViewById(R.id.tv_follow).performClick();
        // settle(300) gives the follow request time to reach the server before the app is opened
        // again.
        AppHost.settle(300);

        // the app opened again lists her under Following
        main = (MainActivity) AppHost.launch(MainActivity.getStartIntent(AppHost.app()));
        AppHost.await(() -> AppHost.visibleTexts(main).contains("Following"));
        AppHost.tap(main, "Following");
        // Page type 3 is the Following list, found by its "data_page" argument.
        View following = page(3);
        AppHost.await(() -> texts(following).contains("Alice"));
        assertFalse(texts(following).contains("Bella"));
    }

    @Test
    public void searchAndRankIconsOpenTheirScreens() {
        main.findViewById(R.id.iv_search).performClick();
        assertTrue(AppHost.followNext() instanceof SearchActivity);
        main.findViewById(R.id.iv_rank).performClick();
        assertTrue(AppHost.followNext() instanceof LeaderBoardActivity);
    }

    private void showRegion(String nation) {
        AppHost.tap(main, "Region");
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tapText(popup.getContentView(), nation);
        // Picking a nation must close the popup.
        assertFalse(popup.isShowing());
    }

    /** The online / offline / busy icon on the named anchor's card. */
    private static int freeIcon(View list, String name) {
        // Climbs from the name's TextView to the first ancestor that contains an iv_free view,
        // which is taken to be the card.
        View card = find(list, name);
        while (card.findViewById(R.id.iv_free) == null) {
            card = (View) card.getParent();
        }
        // The icon is identified by the drawable resource it was created from, which is compared
        // with online_icon or busy_icon.
        return shadowOf(((android.widget.ImageView) card.findViewById(R.id.iv_free)).getDrawable()).getCreatedFromResId();
    }

    private View page(int type) {
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                for (androidx.fragment.app.Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof UserListFragment && page.getArguments().getInt("data_page") == type) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError("no page " + type);
    }

    private View hotList() {
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment) {
                // Child fragments are added after the main screen starts, so at least one is
                // awaited before the search.
                AppHost.await(() -> !tab.getChildFragmentManager().getFragments().isEmpty());
                for (androidx.fragment.app.Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof RecommendFragment) {
                        return page.getView();
                    }
                }
            }
        }
        throw new AssertionError("no hot list");
    }

    /**
     * Collects the text of every visible TextView under root, depth-first. A view that is not
     * VISIBLE is skipped together with all of its children.
     */
    public static List<String> texts(View root) {
        List<String> out = new java.util.ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void tapText(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\"");
        }
        // a tap on a card lands on the card's clickable parent
        while (!found.isClickable() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
        // idle() runs the tasks the click posted before the caller goes on.
        AppHost.idle();
    }

    /**
     * A depth-first search for the first visible TextView with exactly this text. An invisible
     * view hides its whole subtree, and null means no match.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
