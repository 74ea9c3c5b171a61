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

import android.app.Activity;
import android.content.Intent;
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

import java.util.Locale;

/** SettingActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static SettingActivity openSettings(MainActivity main) {
        MineHost.openMe(main);
        return pressTo(main, "Settings", SettingActivity.class);
    }

    @Test
    public void switchIsSentAndShownAgain() {
        MainActivity main = MineHost.guest();
        SettingActivity setting = openSettings(main);
        Checkable camera = setting.findViewById(R.id.tv_open_camera);
        Checkable quiet = setting.findViewById(R.id.tv_wu_rao);
        assertFalse(camera.isChecked());
        press(setting, "Open camera on call");
        AppHost.await(camera::isChecked);
        assertEquals("1", MineHost.serverMe().get("camera").getAsString());
        assertTrue(UserStore.getInstance().isOpenCamera());
        assertFalse(quiet.isChecked());
        setting.finish();

        AppHost.tap(main, "Home");
        AppHost.tap(main, "Me");
        AppHost.settle(300);
        SettingActivity again = pressTo(main, "Settings", SettingActivity.class);
        assertTrue(((Checkable) again.findViewById(R.id.tv_open_camera)).isChecked());
    }

    @Test
    public void logoutReturnsToLogin() {
        MainActivity main = MineHost.guest();
        SettingActivity setting = openSettings(main);
        press(setting, "Log out");
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_bt_Confirm).performClick();
        AppHost.followTo(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(UserStore.getInstance().isLoggedIn());
    }

    @Test
    public void languageChangeAppliesToTheApp() {
        MainActivity main = MineHost.guest();
        LanguageActivity language = pressTo(openSettings(main), "Language", LanguageActivity.class);
        press(language, "العربية");
        AppHost.tap(language, "Confirm");
        Intent restart = shadowOf(AppHost.app()).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("ar", AppHost.app().getResources().getConfiguration().getLocales().get(0).getLanguage());
        Activity next = AppHost.launch(restart);
        assertEquals("ar", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, next.getResources().getConfiguration().getLayoutDirection());
    }

    @Test
    public void feedbackNeedsFiveCharactersThenReachesTheServer() {
        MainActivity main = MineHost.guest();
        FeedBackActivity feedback = pressTo(openSettings(main), "Feedback", FeedBackActivity.class);
        AppHost.tap(feedback, "Submit");
        awaitToast(string(R.string.please_input_idea));
        EditText content = feedback.findViewById(R.id.et_content);
        content.setText("slow");
        AppHost.tap(feedback, "Submit");
        awaitToast(string(R.string.idea_min_five_size));
        content.setText("Calls drop too often");
        AppHost.tap(feedback, "Submit");
        AppHost.await(feedback::isFinishing);
        assertTrue(AppHost.backend().feedbacks().stream()
                .anyMatch(f -> f.get("content").getAsString().equals("Calls drop too often")));
    }

    @Test
    public void bindPhoneWithSmsCode() {
        MainActivity main = MineHost.guest();
        BindActivity bind = pressTo(openSettings(main), "Bind account", BindActivity.class);
        bind.findViewById(R.id.tv_bind_phone_status).performClick();
        BindPhoneActivity phone = AppHost.followTo(BindPhoneActivity.class);
        String number = "6391" + (System.nanoTime() % 10000000);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(number);
        phone.findViewById(R.id.tv_get_sms).performClick();
        awaitToast(string(R.string.api_sms_send_success));
        ((EditText) phone.findViewById(R.id.et_sms)).setText(AppHost.backend().lastSmsCode(number));
        phone.findViewById(R.id.tv_next).performClick();
        AppHost.await(phone::isFinishing);
        assertEquals(number, UserStore.getInstance().getPhone());
    }
}
