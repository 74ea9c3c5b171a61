/*
 * Reads the installed package's version name and code from PackageManager, giving an empty string
 * and 0 when the lookup fails.
 */
package com.common.app.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.common.app.ui.App;

/**
 * The installed package's version.
 */
public class AppUtils {

    private static PackageInfo packageInfo() {
        try {
            App app = App.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // A null versionName also gives the empty string, so callers never get null.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }
}
