/*
 * Converts between dp and pixels and reads screen sizes from the context's display metrics.
 */
package com.common.app.helper;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtils {

    public static float dpToPx(Context context, float dp) {
        float px = dpToPxWithMetrics(context.getResources().getDisplayMetrics(), dp);
        return px;
    }

    public static float dpToPxWithMetrics(DisplayMetrics displayMetrics, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Truncates toward zero: 100 px at density 3.0 gives 33.
     */
    public static int pxToDp(int px, float density) {
        return (int) (px / density);
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeightPixels(context, true);
    }

    /**
     * With fullscreen set and an Activity context, getRealMetrics gives the whole display height
     * including system bars; otherwise the height comes from the resources' metrics, which can
     * leave those bars out.
     */
    public static int getScreenHeightPixels(Context context, boolean fullscreen) {
        // A copy, so getRealMetrics does not overwrite the resources' shared metrics.
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(getDisplayMetrics2(context));
        if (fullscreen && context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        return dm.widthPixels;
    }

    /**
     * Takes the screen width minus paddingDp, splits it evenly across columns and truncates; 1080
     * px with 30 dp at density 3.0 leaves 990, so 3 columns give 330.
     */
    public static int getItemWidth(Context context, float paddingDp, int columns) {
        DisplayMetrics dm = getDisplayMetrics2(context);
        float outMetrics = dm.widthPixels - dpToPxWithMetrics(dm, paddingDp);
        return (int) (outMetrics / columns);
    }
}
