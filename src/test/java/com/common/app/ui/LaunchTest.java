/*
 * Follows the manifest launcher through the loading screen to login or home, depending on whether
 * a login is stored and on the phone-state permission. It then checks the home screen's tabs and
 * its reaction to a login on another device. Each test starts the stub backend, and AppHost.follow
 * returns the next started activity. guestLogin stores a login through the app's own API and store
 * so the launcher sees a logged-in user.
 */
package com.common.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.event.EventMessage;
import com.common.app.live.state.LiveTabFragment;
import com.common.app.ui.feed.HomeFragment;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.message.MessageFragment;
import com.common.app.ui.profile.UserProfileFragment;
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launch path from the manifest's launcher, and the home screen's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void launcherOpensLoginWhenLoggedOut() {
        // App.onCreate ran to its last step.
        assertSame(AppHost.app(), App.getInstance());
        assertNotNull(App.getHelper());
        // The video player's global config was set to the Exo factory during application start.
        assertTrue(VideoViewManager.getConfig().playerFactory instanceof ExoMediaPlayerFactory);

        // With READ_PHONE_STATE granted up front, the loading screen skips the prompt and goes
        // straight to the next screen.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity loading = AppHost.launch(launcher());
        assertTrue(loading instanceof LoadingActivity);
        // The loading screen finishes itself after handing over, so Back cannot return to it.
        assertTrue(AppHost.follow() instanceof LoginActivity);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void launcherOpensHomeWhenLoggedIn() {
        guestLogin();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity loading = AppHost.launch(launcher());
        assertTrue(AppHost.follow() instanceof MainActivity);
        assertTrue(loading.isFinishing());
    }

    @Test
    public void deniedPermissionClosesWithoutOpeningAnything() {
        // Without the grant, the loading screen first asks for READ_PHONE_STATE.
        Activity loading = AppHost.launch(launcher());
        // The permission prompt: the person refuses.
        Activity prompt = AppHost.follow();
        assertNotNull(prompt);
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        assertEquals(asked[0], shadowOf(prompt).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(AppHost.app()).getNextStartedActivity(); // the system's prompt itself
        // Feeds the denial back with the same request code the prompt used, which the handler
        // needs to match the request.
        prompt.onRequestPermissionsResult(shadowOf(prompt).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.idle();
        assertTrue(loading.isFinishing());
        // After the system prompt has been taken off the queue, nothing else was started.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void tabsShowOneFragmentAtATime() {
        guestLogin();
        MainActivity main = (MainActivity) AppHost.launch(MainActivity.getStartIntent(AppHost.app()));
        assertShown(main, HomeFragment.class);
        AppHost.tap(main, "Live");
        assertShown(main, LiveTabFragment.class);
        AppHost.tap(main, "Messages");
        assertShown(main, MessageFragment.class);
        AppHost.tap(main, "Me");
        assertShown(main, UserProfileFragment.class);
        AppHost.tap(main, "Home");
        assertShown(main, HomeFragment.class);
    }

    @Test
    public void loginOnAnotherDeviceSendsTheUserToLogin() {
        guestLogin();
        MainActivity main = (MainActivity) AppHost.launch(MainActivity.getStartIntent(AppHost.app()));
        // What App posts when the IM server says this account logged in elsewhere.
        EventBus.getDefault().post(new EventMessage("login_status_other_device"));
        AppHost.idle();
        assertEquals("Your account logged in on another device", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent launcher() {
        // Resolves the manifest's launcher activity, the one a home-screen tap would start.
        return AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
    }

    /** Logs in as a new guest through the app's own login call and store. */
    private static void guestLogin() {
        UserStore.getInstance().saveLogin(ApiClient.getInstance().getApiService().login().blockingFirst().data);
        AppHost.idle();
    }

    private static void assertShown(MainActivity main, Class<? extends Fragment> tab) {
        // Counts fragments in the main container that are not hidden. Exactly one must be shown,
        // and it must be of the expected type. A second visible tab or an empty container fails.
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.main_container && !fragment.isHidden()) {
                shown++;
                assertTrue(tab.getSimpleName() + " hidden", tab.isInstance(fragment));
            }
        }
        assertEquals(1, shown);
    }
}
