/*
 * Covers the settings screen and the screens it opens: a switch sent to the server and restored,
 * logout, switching language with its app restart, feedback length rules, and binding a phone with
 * an SMS code read back from the test backend. Each test logs in a new guest through MineHost and
 * reaches settings from the Me tab. The language test changes the JVM default Locale through the
 * app, so the default is captured when the test instance is built and put back after each test.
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

import android.Manifest;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import com.common.app.AppHost;
import com.common.app.account2.UserStore;
import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.ui.wo.setting.BindActivity;
import com.common.app.ui.wo.setting.BindPhoneActivity;
import com.common.app.ui.wo.setting.FeedBackActivity;
import com.common.app.ui.wo.setting.LanguageActivity;
import com.common.app.ui.wo.setting.SettingActivity;
import com.mobi.ensugar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

/** SettingActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * JUnit builds a new instance for each test method, so this holds the default as it was before
     * that test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, a later test in the same JVM would start in the last language chosen, and
        // its English texts would not be found.
        Locale.setDefault(locale);
    }

    private static SettingActivity openSettings(MainActivity main) {
        // openMe waits for the profile to load, and "Settings" can only be found after that.
        MineHost.openMe(main);
        return pressTo(main, "Settings", SettingActivity.class);
    }

    @Test
    public void switchIsSentAndShownAgain() {
        MainActivity main = MineHost.guest();
        SettingActivity setting = openSettings(main);
        Checkable camera = setting.findViewById(R.id.tv_open_camera);
        Checkable quiet = setting.findViewById(R.id.tv_wu_rao);
        // A new guest starts with the camera switch off.
        assertFalse(camera.isChecked());
        press(setting, "Open camera on call");
        // The switch changes only after the app handles the tap, so the check is awaited instead
        // of read at once.
        AppHost.await(camera::isChecked);
        assertEquals("1", MineHost.serverMe().get("camera").getAsString());
        // The change must reach both the server ("1") and the local user store.
        assertTrue(UserStore.getInstance().isOpenCamera());
        // Turning on the camera switch must leave the other switch untouched.
        assertFalse(quiet.isChecked());
        setting.finish();

        AppHost.tap(main, "Home");
        AppHost.tap(main, "Me");
        // Gives the Me tab time to reload before Settings is looked up again.
        AppHost.settle(300);
        SettingActivity again = pressTo(main, "Settings", SettingActivity.class);
        // A new settings screen must restore the switch from saved state, not from the finished
        // screen's views.
        assertTrue(((Checkable) again.findViewById(R.id.tv_open_camera)).isChecked());
    }

    @Test
    public void logoutReturnsToLogin() {
        MainActivity main = MineHost.guest();
        SettingActivity setting = openSettings(main);
        press(setting, "Log out");
        // Logout asks first; the confirm button of the latest dialog accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_bt_Confirm).performClick();
        AppHost.followTo(LoginActivity.class);
        // No screen of the old session may remain, and the store must be logged out.
        assertTrue(main.isFinishing());
        assertFalse(UserStore.getInstance().isLoggedIn());
    }

    @Test
    public void languageSwitchTranslatesTheScreensAndAutoFollowsTheSystem() {
        // The restart opens the launcher screen, which asks for the phone permission; the person allows it.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The chain goes Auto to 中文, then to العربية, then back to Auto. Each step expects the
        // mark on the language saved by the step before, and uses labels in the language currently
        // shown.
        MainActivity zh = switchLanguage(openSettings(MineHost.guest()), "Language", "Auto", "中文", "Confirm");
        assertTrue(AppHost.visibleTexts(zh).containsAll(Arrays.asList("首页", "直播", "消息", "我的")));
        press(zh, "我的");
        awaitText(zh, "设置");
        SettingActivity setting = pressTo(zh, "设置", SettingActivity.class);
        assertTrue(AppHost.visibleTexts(setting).containsAll(Arrays.asList("语言", "意见反馈", "退出登录")));

        MainActivity ar = switchLanguage(setting, "语言", "中文", "العربية", "确认");
        // Arabic flips the whole window to right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, ar.getWindow().getDecorView().getLayoutDirection());
        assertTrue(AppHost.visibleTexts(ar).containsAll(Arrays.asList("الرئيسية", "الرسائل", "أنا")));
        press(ar, "أنا");
        awaitText(ar, "الإعدادات");

        MainActivity auto = switchLanguage(pressTo(ar, "الإعدادات", SettingActivity.class), "اللغة", "العربية", "تلقائي", "تأكيد");
        // Auto follows the system language, English here, so the layout is left-to-right again and
        // the English labels come back.
        assertEquals(View.LAYOUT_DIRECTION_LTR, auto.getWindow().getDecorView().getLayoutDirection());
        assertTrue(AppHost.visibleTexts(auto).containsAll(Arrays.asList("Home", "Messages", "Me")));
    }

    /** Picks the language on the Language screen, where the mark moves from the saved one, and follows the restart to the home screen. */
    private static MainActivity switchLanguage(SettingActivity setting, String item, String saved, String language, String confirm) {
        LanguageActivity screen = pressTo(setting, item, LanguageActivity.class);
        // Before the tap, the mark must sit on the previously saved language.
        assertEquals(Arrays.asList(saved), MineHost.marked(screen));
        press(screen, language);
        assertEquals(Arrays.asList(language), MineHost.marked(screen));
        AppHost.tap(screen, confirm);
        // Confirming restarts the app, so the next home screen is a new MainActivity and not the
        // one passed in.
        return AppHost.followTo(MainActivity.class);
    }

    @Test
    public void feedbackNeedsFiveCharactersThenReachesTheServer() {
        MainActivity main = MineHost.guest();
        FeedBackActivity feedback = pressTo(openSettings(main), "Feedback", FeedBackActivity.class);
        // An empty field gets its own message, separate from the too-short one.
        AppHost.tap(feedback, "Submit");
        awaitToast(string(R.string.please_input_idea));
        EditText content = feedback.findViewById(R.id.et_content);
        // "slow" has four characters, one below the minimum of five.
        content.setText("slow");
        AppHost.tap(feedback, "Submit");
        awaitToast(string(R.string.idea_min_five_size));
        content.setText("Calls drop too often");
        AppHost.tap(feedback, "Submit");
        // A valid submission closes the screen. The backend's stored feedback then shows that it
        // was sent.
        AppHost.await(feedback::isFinishing);
        assertTrue(AppHost.backend().feedbacks().stream()
                .anyMatch(f -> f.get("content").getAsString().equals("Calls drop too often")));
    }

    @Test
    public void bindPhoneWithSmsCode() {
        MainActivity main = MineHost.guest();
        BindActivity bind = pressTo(openSettings(main), "Bind account", BindActivity.class);
        // The phone status row on the bind screen opens the phone binding screen.
        bind.findViewById(R.id.tv_bind_phone_status).performClick();
        BindPhoneActivity phone = AppHost.followTo(BindPhoneActivity.class);
        // The suffix is nanoTime mod 10,000,000, so it changes from run to run. For example, a
        // nanoTime ending in 1234567 gives "63911234567".
        String number = "6391" + (System.nanoTime() % 10000000);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(number);
        phone.findViewById(R.id.tv_get_sms).performClick();
        // The code can only be read from the backend after it reports the SMS as sent.
        awaitToast(string(R.string.api_sms_send_success));
        ((EditText) phone.findViewById(R.id.et_sms)).setText(AppHost.backend().lastSmsCode(number));
        phone.findViewById(R.id.tv_next).performClick();
        AppHost.await(phone::isFinishing);
        // After binding, the local store holds the new number.
        assertEquals(number, UserStore.getInstance().getPhone());
    }
}
