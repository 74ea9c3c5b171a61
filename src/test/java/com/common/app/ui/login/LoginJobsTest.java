/*
 * Drives each login path through the real screens under Robolectric, tapping and typing as a user
 * would. Each test checks two sides: the screen the app ends on, and the account the backend links
 * to the token that UserStore holds. Most tests start from a login screen with the agreement
 * ticked and move on with AppHost.followTo, then check that the screens left behind are finishing.
 * Where the app starts a screen for a result, the test takes the started intent and hands the
 * result back with receiveResult.
 */
package com.common.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.MainActivity;
import com.common.app.ui.profile.WomanProfileFragment;
import com.facebook.FacebookActivity;
import com.mobi.ensugar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.server.BackendServer;

/** The login jobs, each through the login screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Fetched again before every test, so each test works with the backend that AppHost currently
     * provides.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
    }

    /**
     * A guest gets a token with no typing: the backend must map it to a user, and the login screen
     * must finish behind the home screen.
     */
    @Test
    public void guestLoginOpensTheHomeScreenWithItsTabs() {
        Activity login = agreedLoginScreen();
        AppHost.tap(login, "Continue as guest");

        MainActivity main = AppHost.followTo(MainActivity.class);
        // containsAll passes even if other texts are also visible, so this only proves the four
        // tab labels are present.
        assertTrue(AppHost.visibleTexts(main).containsAll(Arrays.asList("Home", "Live", "Messages", "Me")));
        assertNotNull(backend.userOfToken(UserStore.getInstance().getToken()));
        assertTrue(UserStore.getInstance().isLoggedIn());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneAndPasswordLoginOfACompletedUserOpensHome() {
        Activity login = agreedLoginScreen();
        AppHost.tap(login, "Log in with phone");
        PhoneLoginActivity phone = AppHost.followTo(PhoneLoginActivity.class);
        type(phone, R.id.et_phone, "639170000001");
        type(phone, R.id.et_password, "123456");
        press(phone, R.id.tv_login);

        AppHost.followTo(MainActivity.class);
        // The phone number and password belong to an account whose profile is already complete, so
        // the app skips the nickname step and goes straight to home as user 200001.
        assertEquals("200001", backend.userOfToken(UserStore.getInstance().getToken()));
        assertEquals("Mark", UserStore.getInstance().getNickname());
        assertTrue(phone.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void facebookLoginOfANewAccountGoesOnToTheNickname() {
        Activity login = agreedLoginScreen();
        AppHost.tap(login, "Log in with Facebook");
        // Android starts Facebook's screen for a result, so it knows its caller.
        Intent asked = shadowOf(AppHost.app()).getNextStartedActivity();
        // Building the Facebook screen from the very intent the app asked for keeps the SDK's
        // request extras intact.
        ActivityController<FacebookActivity> started = Robolectric.buildActivity(FacebookActivity.class, asked);
        // This is set before setup(), so the screen already sees a caller when it starts.
        shadowOf(started.get()).setCallingActivity(login.getComponentName());
        FacebookActivity facebook = started.setup().get();
        // Facebook's side: its app answers the SDK's request with the new account's token.
        Intent app = shadowOf(facebook).getNextStartedActivity();
        // nanoTime makes the Facebook user id differ on each run, so the backend always sees a
        // brand-new account that still needs a nickname.
        String user = "{\"user_id\":\"" + System.nanoTime() + "\"}";
        // signed_request is "sig." followed by the URL-safe, unwrapped Base64 of the JSON user
        // payload; the part before the dot is only a fixed prefix here.
        shadowOf(facebook).receiveResult(app, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "EAAB" + System.nanoTime()).putExtra("expires_in", "5183999")
                .putExtra("signed_request", "sig." + Base64.encodeToString(user.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));
        AppHost.await(facebook::isFinishing);
        // The Facebook screen's result code and data are forwarded to the login screen, matched
        // against the intent the login screen originally started.
        shadowOf(login).receiveResult(asked, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());

        AppHost.followTo(CompleteInfoActivity.class);
        assertNotNull(backend.userOfToken(UserStore.getInstance().getToken()));
    }

    @Test
    public void registerThenCompleteNicknameAndGender() {
        // A fresh number is used so that registration can't fail because the account already
        // exists.
        String number = newPhone();
        Activity login = agreedLoginScreen();
        AppHost.tap(login, "Register");
        RegisterTwoActivity register = AppHost.followTo(RegisterTwoActivity.class);
        type(register, R.id.et_phone, number);
        type(register, R.id.et_password, "secret1");
        press(register, R.id.tv_register);

        // A new account has no nickname or gender yet, so the app asks for them first.
        CompleteInfoActivity nickname = AppHost.followTo(CompleteInfoActivity.class);
        type(nickname, R.id.et_nickname, "Newbie");
        press(nickname, R.id.tv_next);
        CompleteInfoTwoActivity gender = AppHost.followTo(CompleteInfoTwoActivity.class);
        // Finish stays disabled until a gender has been chosen.
        assertFalse(gender.findViewById(R.id.tv_finish).isEnabled());
        AppHost.tap(gender, "Woman");
        press(gender, R.id.tv_finish);

        MainActivity main = AppHost.followTo(MainActivity.class);
        // The profile is read back from the server through the API, not from the UI, so it proves
        // that both steps were saved.
        MyInfo held = ApiClient.getInstance().getApiService().getMyInfo().blockingFirst().data;
        assertEquals("Newbie", held.nickname);
        // Tapping "Woman" is expected to be stored as gender "2".
        assertEquals("2", held.gender);
        // The profile tab follows the gender just saved.
        AppHost.tap(main, "Me");
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WomanProfileFragment && !f.isHidden()));
        assertTrue(register.isFinishing() && login.isFinishing());
    }

    @Test
    public void forgotPasswordWithTheSmsCodeSetsANewPasswordThatLogsIn() {
        String number = newPhone();
        // The account is created directly through the API with an old password, so only the reset
        // flow is left for the screens.
        ApiClient.getInstance().getApiService().register(number, "oldpass").blockingFirst();
        Activity login = agreedLoginScreen();
        AppHost.tap(login, "Log in with phone");
        PhoneLoginActivity phone = AppHost.followTo(PhoneLoginActivity.class);
        AppHost.tap(phone, "Forgot password");

        ForgetPasswordActivity forget = AppHost.followTo(ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, number);
        AppHost.tap(forget, "Get code");
        // The code exists only after the request has been handled, so the test waits for the toast
        // before reading the code.
        AppHost.await(() -> "Verification code sent".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.et_sms, backend.lastSmsCode(number));
        press(forget, R.id.tv_next);
        ForgetPasswordTwoActivity reset = AppHost.followTo(ForgetPasswordTwoActivity.class);
        type(reset, R.id.et_password, "newpass");
        press(reset, R.id.tv_register);
        // Both reset screens must close, which leaves the phone login screen that was opened
        // earlier underneath.
        AppHost.await(() -> reset.isFinishing() && forget.isFinishing());

        // Back on the phone login, the new password logs in; the account has no profile yet.
        type(phone, R.id.et_phone, number);
        type(phone, R.id.et_password, "newpass");
        press(phone, R.id.tv_login);
        AppHost.followTo(CompleteInfoActivity.class);
        assertNotNull(backend.userOfToken(UserStore.getInstance().getToken()));
        // After a successful reset, the backend no longer holds an SMS code for that number.
        assertNull(backend.lastSmsCode(number));
    }

    @Test
    public void countryPickerSetsTheCountryOfTheResetForm() {
        // The reset form is launched directly, without going through the login screens.
        ForgetPasswordActivity forget = (ForgetPasswordActivity) AppHost.launch(
                ForgetPasswordActivity.createIntent(AppHost.app()));
        // The form starts with the Philippines code shown until another country is picked.
        AppHost.await(() -> AppHost.visibleTexts(forget).contains("Philippines(+63)"));
        AppHost.tap(forget, "Philippines(+63)");
        // peek leaves the intent queued for followTo, and the test keeps a copy so the result can
        // later be matched to this request.
        Intent asked = shadowOf(AppHost.app()).peekNextStartedActivity();
        CountryCodeActivity picker = AppHost.followTo(CountryCodeActivity.class);
        AppHost.await(() -> AppHost.visibleTexts(picker).contains("United States(1)"));
        AppHost.tap(picker, "United States(1)");

        assertTrue(picker.isFinishing());
        shadowOf(forget).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picker shows "United States(1)", but the form shows the same country with a plus
        // sign: "United States(+1)".
        assertTrue(AppHost.visibleTexts(forget).contains("United States(+1)"));
    }

    @Test
    public void harmlessMistakesAreRefusedAsTheScreensCheck() {
        // Unlike agreedLoginScreen, the agreement box is left unticked here.
        Activity login = AppHost.launch(LoginActivity.getStartIntent(AppHost.app()));
        // Without the agreement ticked no login starts.
        AppHost.tap(login, "Continue as guest");
        assertEquals("Please read and accept the user agreement", ShadowToast.getTextOfLatestToast());
        // A null next intent means no screen was started by the refused tap.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        login.findViewById(R.id.cb_choose).performClick();
        AppHost.tap(login, "Log in with phone");
        PhoneLoginActivity phone = AppHost.followTo(PhoneLoginActivity.class);
        // Before anything is typed, and with a password under six characters, Log in can't be tapped.
        assertFalse(phone.findViewById(R.id.tv_login).isEnabled());
        type(phone, R.id.et_phone, "639170000001");
        // Five characters is one short of the six the button needs, so it stays disabled even with
        // a phone number entered.
        type(phone, R.id.et_password, "12345");
        assertFalse(phone.findViewById(R.id.tv_login).isEnabled());
        // A wrong password gets the server's message and stays on the screen.
        type(phone, R.id.et_password, "654321");
        press(phone, R.id.tv_login);
        AppHost.await(() -> "Wrong phone or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.isFinishing());
        // No intent means the app did not move on to any other screen after the refusal.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /**
     * Launches the login screen and clicks the agreement box once to tick it, since the login
     * buttons refuse to start while it is unticked.
     */
    private static Activity agreedLoginScreen() {
        Activity login = AppHost.launch(LoginActivity.getStartIntent(AppHost.app()));
        login.findViewById(R.id.cb_choose).performClick();
        return login;
    }

    /** Taps the button as a person can: only while it is enabled. */
    private static void press(Activity activity, int id) {
        AppHost.tap(activity.findViewById(id));
    }

    /**
     * setText also notifies any text watchers on the field, so checks tied to typing, such as
     * enabling the login button, run as if the user typed.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The number is "1777" plus the last seven digits of nanoTime; for example, 123456789012345
     * gives "17779012345".
     */
    private static String newPhone() {
        return "1777" + (System.nanoTime() % 10_000_000);
    }
}
