/*
 * Tests the parts around a watched or hosted room, reusing LiveJobsTest's helpers, activity
 * tracking and closeAll teardown. To act as a second user, a test swaps the token in UserStore
 * around an API call and then restores the first one. The party rank view is hosted in a bare
 * AppCompatActivity, and the rows on each of its pages are counted by shown iv_lv views.
 */
package com.common.app.ui.live;

import static com.common.app.ui.live.LiveJobsTest.await;
import static com.common.app.ui.live.LiveJobsTest.all;
import static com.common.app.ui.live.LiveJobsTest.chat;
import static com.common.app.ui.live.LiveJobsTest.press;
import static com.common.app.ui.live.LiveJobsTest.texts;
import static com.common.app.ui.live.LiveJobsTest.watch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account.ApiService;
import com.common.app.account2.UserStore;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.network.response.Login;
import com.common.app.network.response.Room;
import com.common.app.ui.live.broadcast.AnchorLiveActivity;
import com.common.app.ui.live.broadcast.AnchorOpenLiveActivity;
import com.common.app.ui.live.broadcast.LiveOnlineUserActivity;
import com.common.app.ui.live.broadcast.RoomListCache;
import com.common.app.widget.online.LivePartyRankGoldView;
import com.common.app.widget.online.LivePartyRankOnlineView;
import com.common.app.widget.online.LivePartyRankPopularView;
import com.common.app.widget.online.LivePartyRankView;
import com.common.app.widget.online.LivePartyView;
import com.common.app.ui.wo.MineHost;
import com.common.app.widget.online.LivePullView;
import com.mobi.ensugar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.RtcEngine;

/** The parts around a watched room: who is online, the party ranks, kicks and the drawer of rooms. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomPartsTest {

    private ApiService api;
    private List<Activity> opened;

    @Before
    public void setUp() {
        AppHost.backend();
        opened = LiveJobsTest.trackOpened();
        api = ApiClient.getInstance().getApiService();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the solo and party rooms these tests watch are given broadcasting hosts.
        RtcEngine.remoteUserJoined("L100002", 100002);
        RtcEngine.remoteUserJoined("P100001", 100001);
    }

    @After
    public void tearDown() {
        LiveJobsTest.closeAll(opened);
    }

    @Test
    public void theHostsMoreButtonListsTheRoomsOnlineUsers() {
        // The viewer logs in first only to get a token; the host's phone login that follows
        // becomes the stored user.
        Login viewer = login("639170000001");
        MineHost.publish(MineHost.phoneLogin("639170000101"), "Go live");
        Activity open = AppHost.followTo(AnchorOpenLiveActivity.class);
        press(open.getWindow().getDecorView(), "Start live");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity live = AppHost.followTo(AnchorLiveActivity.class);
        // The host's token is kept so the viewer's join below can be made with the viewer's token,
        // and the host's restored after.
        String me = UserStore.getInstance().getToken();
        Room mine = api.getMyRoom(0).blockingFirst().data;
        UserStore.getInstance().setToken(viewer.token);
        api.joinLive(mine.room_no).blockingFirst();
        UserStore.getInstance().setToken(me);

        // shown waits until the more button is both present and visible on the anchor screen.
        shown(live, R.id.tv_more).performClick();
        Activity online = AppHost.followTo(LiveOnlineUserActivity.class);
        // The viewer joined through the API, not a screen, and must still appear by nickname.
        AppHost.await(() -> AppHost.visibleTexts(online).contains(viewer.nickname));
        assertTrue(AppHost.visibleTexts(online).contains("Online users"));
    }

    @Test
    public void thePartyRankPagesListGiversEarnersAndOnlineUsers() {
        Login me = login("639170000001");
        // The gift and the join give the gold, popular and online pages something to list.
        api.sendLiveGift("1", "100002", "L100002").blockingFirst();
        api.joinLive("L100002").blockingFirst();
        // No room screen runs in this test, so LiveRoomManager.room is set directly from
        // checkRoomTicket's data before the view is built.
        LiveRoomManager.room = api.checkRoomTicket("L100002").blockingFirst().data;

        // Nothing in the app shows the rank view yet; it stands here in a screen of its own.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The bare activity, already driven through setup, gives the rank view a window, and the
        // view becomes its whole content.
        LivePartyRankView ranks = new LivePartyRankView(host);
        host.setContentView(ranks);
        // Gold: the giver; popular: the one who got the gift; online (all): the viewer.
        AppHost.await(() -> rows(ranks, LivePartyRankGoldView.class) > 0);
        press(ranks, "Popular");
        AppHost.await(() -> rows(ranks, LivePartyRankPopularView.class) > 0);
        press(ranks, "Online");
        // The online page has its own All choice, pressed after switching to that page.
        press(ranks, "All");
        AppHost.await(() -> rows(ranks, LivePartyRankOnlineView.class) > 0);
        // The backend must also list this user online in the room.
        assertTrue(api.getOnlineUsers("L100002", new HashMap<>()).blockingFirst().data.rows
                .stream().anyMatch(u -> u.ltid.equals(me.ltid)));
    }

    @Test
    public void aKickFromTheHostShowsTheKickedStateAndTheServerRefusesARejoin() {
        Login me = login(null);
        Activity look = watch("Bella");
        AppHost.await(() -> texts(look).contains("Welcome"));
        // Same settle as in the chat test, so the join is done before the kick.
        AppHost.settle(1500);

        // The host removes the viewer in her app, which tells the room.
        UserStore.getInstance().setToken(api.loginWithPhone("15550000102", "123456").blockingFirst().data.token);
        // kickUser runs with the host's phone-login token set just above; the viewer's token is
        // put back next.
        api.kickUser("L100002", me.ltid, "1").blockingFirst();
        UserStore.getInstance().setToken(me.token);
        // The kick reaches the screen only through this room message naming the kicked id.
        chat("L100002", "{\"type\":24,\"ltid\":\"" + me.ltid + "\",\"anchor\":{\"ltid\":\"100002\",\"nickname\":\"Bella\"}}");
        AppHost.await(() -> texts(look).contains("You were removed from this live room"));

        // Join again must be refused by the server, with a toast, the kicked state kept and no
        // place in the online list.
        press(look.getWindow().getDecorView(), "Join again");
        AppHost.await(() -> "You were removed from this room".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(look).contains("You were removed from this live room"));
        assertFalse(api.getOnlineUsers("L100002", new HashMap<>()).blockingFirst().data.rows
                .stream().anyMatch(u -> u.ltid.equals(me.ltid)));
    }

    @Test
    public void pickingARoomInTheDrawerSwitchesThePage() {
        Login me = login(null);
        Activity look = watch("Bella");
        AppHost.await(() -> texts(look).contains("Welcome"));
        AppHost.settle(1500);

        shown(look, R.id.iv_more_live).performClick();
        AppHost.idle();
        // Index of P100001 in the cached room list, used below as the drawer's adapter position;
        // the room must be in the cache for the tap to find a view holder.
        int party = -1;
        for (int i = 0; i < RoomListCache.rooms.size(); i++) {
            if ("P100001".equals(RoomListCache.rooms.get(i).room_no)) party = i;
        }
        RecyclerView drawer = look.findViewById(R.id.liveListView).findViewById(R.id.recyclerView);
        // Scrolling and then idling binds a view holder at that position; without it
        // findViewHolderForAdapterPosition can return null.
        drawer.scrollToPosition(party);
        AppHost.idle();
        drawer.findViewHolderForAdapterPosition(party).itemView.performClick();
        // The switch must join the party room on the backend, not only change the screen.
        AppHost.await(() -> api.getOnlineUsers("P100001", new HashMap<>()).blockingFirst().data.rows
                .stream().anyMatch(u -> u.ltid.equals(me.ltid)));
        AppHost.await(() -> texts(look).contains("Alice") && texts(look).contains("Welcome"));
        // After the switch, the party layout must be shown and the solo pull view hidden.
        assertTrue(all(look.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof LivePartyView && v.isShown()));
        assertFalse(all(look.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof LivePullView && v.isShown()));
    }

    // ---- helpers ----

    private Login login(String phone) {
        return LiveJobsTest.login(api, phone);
    }

    private static View shown(Activity activity, int id) {
        // Polls until a view with the id is shown anywhere in the window, and returns it.
        return await(() -> {
            for (View v : all(activity.getWindow().getDecorView())) {
                if (v.getId() == id && v.isShown()) return v;
            }
            return null;
        });
    }

    /** The rank rows that the pages of one kind show. */
    private static int rows(View ranks, Class<?> page) {
        // Each shown iv_lv inside a page of the given class counts as one row; pages of other
        // kinds are skipped.
        int n = 0;
        for (View p : all(ranks)) {
            if (!page.isInstance(p)) continue;
            for (View v : all(p)) {
                if (v.getId() == R.id.iv_lv && v.isShown()) n++;
            }
        }
        return n;
    }
}
