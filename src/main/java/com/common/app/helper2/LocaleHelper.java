package com.common.app.helper2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the user picked, saved in preferences. App applies it at start and every screen
 * wraps its base context with it; an empty code follows the system language.
 */
public class LocaleHelper {

    private static final String PREFS = "locale";
    private static final String KEY_LANGUAGE = "language";

    public static String getSavedLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, "");
    }

    /** Sets the default locale and the application's resources to the saved language. */
    public static void applySavedLanguage(Context context) {
        Locale locale = savedLocale(context);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** A context whose resources resolve in the saved language. */
    public static Context wrapContext(Context base) {
        Locale locale = savedLocale(base);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return base.createConfigurationContext(config);
    }

    /**
     * Saves the language and restarts the app's screens from the launcher activity, so every
     * screen is built again in it.
     */
    public static void changeLanguage(Activity activity, String code) {
        prefs(activity).edit().putString(KEY_LANGUAGE, code == null ? "" : code).commit();
        applySavedLanguage(activity);
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        } else {
            activity.recreate();
        }
    }

    private static Locale savedLocale(Context context) {
        String code = getSavedLanguage(context);
        return TextUtils.isEmpty(code) ? Resources.getSystem().getConfiguration().getLocales().get(0)
                : Locale.forLanguageTag(code);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
