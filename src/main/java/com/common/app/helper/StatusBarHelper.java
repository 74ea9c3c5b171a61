package com.common.app.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

/**
 * Immersive status bar: the screen draws under a transparent status bar with dark icons, and the
 * views at the top are pushed down by the bar's height.
 */
public class StatusBarHelper {

    /**
     * Makes the status bar transparent and lays the content out under it.
     */
    public static void setTranslucent(Activity activity) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setup(Activity activity) {
        setTranslucent(activity);
    }

    public static void init(Activity activity) {
        setTranslucent(activity);
    }

    public static void apply(Activity activity) {
        setTranslucent(activity);
    }

    public static void applyStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTransparent(Activity activity) {
        setTranslucent(activity);
    }

    public static void setTranslucentStatus(Activity activity) {
        setTranslucent(activity);
    }

    public static void initStatusBar(Activity activity) {
        setTranslucent(activity);
    }

    /**
     * Whether the content is laid out under the status bar, so the top views need its height as
     * padding.
     */
    public static boolean isStatusBarTranslucent(Activity activity) {
        if (activity == null) return false;
        Window window = activity.getWindow();
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static boolean isImmersive(Activity activity) {
        return isStatusBarTranslucent(activity);
    }

    public static boolean needsTopPadding(Activity activity) {
        return isStatusBarTranslucent(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Pushes the view's content below the status bar when the screen draws under it.
     */
    public static void setStatusBarPadding(Activity activity, View view) {
        if (view == null || !isStatusBarTranslucent(activity)) return;
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(activity), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setTopPadding(Activity activity, View view) {
        setStatusBarPadding(activity, view);
    }

    /**
     * Grows the toolbar by the status bar's height and moves its content below the bar.
     */
    public static void adjustToolbar(Activity activity, Toolbar toolbar) {
        if (toolbar == null || !isStatusBarTranslucent(activity)) return;
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            toolbar.setLayoutParams(params);
        }
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }

    public static void initStatusBar(Activity activity, Toolbar toolbar) {
        setTranslucent(activity);
        adjustToolbar(activity, toolbar);
    }

    public static void setToolbarStatusBar(Activity activity, Toolbar toolbar) {
        adjustToolbar(activity, toolbar);
    }

    public static void fitToolbar(Activity activity, Toolbar toolbar) {
        adjustToolbar(activity, toolbar);
    }
}
