/*
 * Static helpers that start screens through the AndroidX compat launchers, adding a transition, a
 * task flag or a runtime permission request where needed. The permission helpers launch only from
 * the granted callback, so a denial starts nothing. Request codes 256, 257 and 258 mark the
 * storage and video-recording launches, and their results return to the given activity's
 * onActivityResult under those codes.
 */
package com.common.app.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.common.app.account2.UserStore;
import com.common.app.svideo.VideoRecordActivity;
import com.common.app.ui.App;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.ui.login.LoginActivity;
import com.common.app.permission.PermissionUtils;
import com.common.app.permission.PermissionUtils.PermissionCallback;

public class ActivityNavigator {

    /**
     * Passes a null options bundle, so the launch uses the default animation.
     */
    public static void startActivityForResult(Activity context, Intent intent, int requestCode) {
        ActivityCompat.startActivityForResult(context, intent, requestCode, null);
    }

    public static void startActivity(Context context, Intent intent) {
        ContextCompat.startActivity(context, intent, null);
    }

    /**
     * Uses the application instance rather than an Activity, so it can run from code that has no
     * screen at hand.
     */
    public static void startLoginActivity() {
        Intent intent = LoginActivity.getStartIntent(App.getInstance());
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // setFlags also replaces any flags the intent already carried.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(App.getInstance(), intent);
    }

    public static void startPersonalDetailsActivity(Context context, String userId) {
        // Asking for the logged-in user's own id opens nothing.
        if (UserStore.getInstance().isCurrentUser(userId)) {
            // 如果是当前登入用户
            return;
        }
        startActivity(context, PersonalDetailsActivity.newIntent(context, userId));
    }

    public static void startActivityWithTransition(Activity context, Intent intent) {
        // Scene transitions need API 21; older devices get a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ContextCompat.startActivity(context, intent, ActivityOptions.makeSceneTransitionAnimation(context).toBundle());
        } else {
            startActivity(context, intent);
        }
    }

    public static void startActivityAdaptive(Context context, Intent intent) {
        // Only an Activity can supply the window a scene transition needs, so other contexts fall
        // back to a plain start.
        if (context instanceof Activity) {
            startActivityWithTransition((Activity) context, intent);
        } else {
            startActivity(context, intent);
        }
    }

    /**
     * Asks for external-storage write access and, once it is granted, starts the intent for a
     * result under request code 256; a denial, even a permanent one, is ignored.
     */
    public static void startIntentWithStoragePermission(final Activity activity, final Intent intent) {
        PermissionUtils.requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionCallback() {

                    @Override
                    public void onPermissionGranted(String permission) {
                        startActivityForResult(activity, intent, 256);
                    }

                    @Override
                    public void onPermissionDenied(String permission, boolean deniedPermanently) {
                    }
                });
    }

    /**
     * Same flow as startIntentWithStoragePermission but with request code 257, so onActivityResult
     * can tell the two launches apart.
     */
    public static void startIntentWithStoragePermissionAlt(final Activity activity, final Intent intent) {
        PermissionUtils.requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionCallback() {

                    @Override
                    public void onPermissionGranted(String permission) {
                        startActivityForResult(activity, intent, 257);
                    }

                    @Override
                    public void onPermissionDenied(String permission, boolean deniedPermanently) {
                    }
                });
    }

    /**
     * Records with VideoRecordActivity's default maximum and minimum durations.
     */
    public static void startVideoRecord(Activity activity) {
        startVideoRecordWithPermission(activity, VideoRecordActivity.DEFAULT_MAX_DURATION, VideoRecordActivity.DEFAULT_MIN_DURATION);
    }

    /**
     * Requests every permission in PermissionUtils.allMediaPermissions and opens the recorder
     * under request code 258 from the granted callback; a denial does nothing.
     */
    public static void startVideoRecordWithPermission(final Activity activity, int maxDuration, int minDuration) {
        PermissionUtils.requestPermissions(activity, new PermissionCallback() {

            @Override
            public void onPermissionGranted(String permission) {
                startActivityForResult(activity, VideoRecordActivity.createIntent(activity, maxDuration, minDuration), 258);
            }

            @Override
            public void onPermissionDenied(String permission, boolean neverAskAgain) {

            }
        }, PermissionUtils.allMediaPermissions);
    }
}
