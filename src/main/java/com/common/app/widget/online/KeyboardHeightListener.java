/*
 * Detects the soft keyboard opening and closing by measuring, on every global layout pass, how
 * much of the root view's height falls outside the window's visible frame. The constructor
 * registers the listener with the host's ViewTreeObserver at once, so no start call is needed. A
 * boolean flag holds the last reported state, so callbacks fire only when that state flips.
 * Callbacks are notified in the order they were added.
 */
package com.common.app.widget.online;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final List<KeyboardStateCallback> listeners;

    private final View hostView;

    /**
     * Last reported state; compared on each layout pass so a show or hide is reported once per
     * transition, not on every pass.
     */
    private boolean keyboardShown;

    private int keyboardHeight;

    public KeyboardHeightListener(View view) {
        this(view, false);
    }

    /**
     * Lets the caller seed the starting state, so a keyboard already open at creation is not
     * reported again as newly shown.
     */
    public KeyboardHeightListener(View hostView, boolean isKeyboardShown) {
        listeners = new LinkedList<>();
        this.hostView = hostView;
        keyboardShown = isKeyboardShown;
        hostView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyKeyboardHidden() {
        // Null entries are skipped because addListener accepts null without a check.
        for (KeyboardStateCallback callback : listeners) {
            if (callback != null) {
                callback.onKeyboardHidden();
            }
        }
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
        for (KeyboardStateCallback callback : listeners) {
            if (callback != null) {
                callback.onKeyboardShown(keyboardHeight);
            }
        }
    }

    /**
     * Duplicates are kept, so a callback added twice is notified twice; removeListener drops only
     * the first matching entry.
     */
    public void addListener(KeyboardStateCallback callback) {
        listeners.add(callback);
    }

    public void removeListener(KeyboardStateCallback callback) {
        listeners.remove(callback);
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        hostView.getWindowVisibleDisplayFrame(rect);
        int totalHeight = hostView.getRootView().getHeight();
        // The hidden height includes any system bars outside the visible frame. Example: root
        // height 2000 with visible frame top 80 and bottom 1200 gives 2000 - 1120 = 880, which is
        // over 300 and counts as shown.
        int keyboardHeight = totalHeight - (rect.bottom - rect.top);
        base.util.log.Logger2.a("key height:" + keyboardHeight);

        // A hidden area taller than 300px is taken as the soft keyboard being open
        if (!keyboardShown && keyboardHeight > 300) {
            keyboardShown = true;
            notifyKeyboardShown(keyboardHeight);
        } else if (keyboardShown && keyboardHeight < 300) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }

    public interface KeyboardStateCallback {
        void onKeyboardShown(int height);
        void onKeyboardHidden();
    }
}
