/*
 * Shows short toasts from any thread by running the work on the main looper. The last toast is
 * kept in a static field, so each new one cancels it first. A null context or empty text shows
 * nothing.
 */
package com.common.app.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread. A new text replaces the toast still on screen.
 */
public class ToastUtils {

    /**
     * Bound to the main looper; tasks from other threads are posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the task, which always runs on the main thread, so every access
     * happens on one thread.
     */
    private static Toast current;

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to the caller's Activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable task = () -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
            current.show();
        };
        // On the main thread the toast shows at once; from any other thread it shows after the
        // main thread's pending work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }
}
