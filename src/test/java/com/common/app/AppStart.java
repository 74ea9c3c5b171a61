package com.common.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.ui.MainActivity;
import com.common.app.ui.login.LoginActivity;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app under Robolectric, its host here. It starts the backend stand-in, boots
 * App from the manifest, opens the manifest's launcher activity and follows where the app goes,
 * printing what each screen shows and writing it as a PNG under target/start/. On the login screen
 * it does what a new user does: ticks the agreement and taps the guest login; it stops on the home
 * screen. Not part of the test run: {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // 720x1280, the size of the PNGs
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.backend();
        AppHost.frontCamera();
        new File("target/start").mkdirs();
        // The person holding the phone allows the permission that the launcher asks for.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        Activity screen = AppHost.launch(launcher);
        for (int step = 1; ; step++) {
            AppHost.settle(1500);
            show(screen, step);
            if (screen instanceof MainActivity) {
                return;
            }
            if (screen instanceof LoginActivity) {
                screen.findViewById(R.id.cb_choose).performClick();
                AppHost.tap(screen, "Continue as guest");
            }
            screen = AppHost.followNext();
        }
    }

    private static void show(Activity screen, int step) throws Exception {
        String png = "target/start/" + step + "-" + screen.getClass().getSimpleName() + ".png";
        AppHost.screenshot(screen, png);
        System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
        printOnScreen(screen.getWindow().getDecorView());
    }

    /** The texts inside the 720x1280 screen, leaving out pages a pager keeps beside it. */
    private static void printOnScreen(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printOnScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
