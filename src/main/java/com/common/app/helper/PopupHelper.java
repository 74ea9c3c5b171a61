/*
 * Shows at most one full-width popup below an anchor view at a time, tracking it weakly so that a
 * new popup first dismisses the old one.
 */
package com.common.app.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public class PopupHelper {

    /**
     * Weak so a stale popup can be collected; once it is cleared, dismissPopup does nothing.
     */
    private static WeakReference<PopupWindow> popupRef;

    public static void dismissPopup() {
        if (popupRef != null && popupRef.get() != null) {
            popupRef.get().dismiss();
            popupRef = null;
        }
    }

    public static void showPopup(View anchor, View view) {
        dismissPopup();
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
        popupRef = new WeakReference<>(popupWindow);
        popupWindow.showAsDropDown(anchor);
    }
}
