package com.common.app.helper;

import android.os.Build;

import java.util.Locale;

/**
 * The app's language and the device description sent to the server.
 */
public class LanguageUtils {

    /** The language code in use; LocaleHelper sets the default locale to the saved language. */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
