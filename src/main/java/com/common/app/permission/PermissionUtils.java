/*
 * Holds preset groups of permission names and helpers that either check a permission now or ask
 * the user through Dexter. Requests hand a PermissionCallback to SinglePermissionListener or
 * MultiplePermissionListener, which report the result back later.
 */
package com.common.app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;

/**
 * Permission utilities.
 */

public class PermissionUtils {

    /**
     * Preset groups meant for the varargs of requestPermissions, for example
     * requestPermissions(activity, callback, cameraPermissions).
     */
    public static final String[] allMediaPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String[] storageAudioPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Checks the current grant state only; it never prompts the user.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context, String permission,
                                         PermissionCallback callback) {
        // Dexter is given an Activity here. With any other Context this method does nothing and
        // the callback is never called.
        if (context instanceof Activity) {
            Dexter.withActivity((Activity) context)
                    .withPermission(permission)
                    .withListener(new SinglePermissionListener(callback))
                    .check();
        }
    }

    public static void requestPermissions(Context context, PermissionCallback callback,
                                          String... permissions) {
        // Same Activity rule as requestPermission: with a non-Activity Context no callback fires.
        if (context instanceof Activity) {
            Dexter.withActivity((Activity) context)
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionListener(callback))
                    .check();
        }
    }

    /**
     * Receives results from both listeners. permissionName is one name for a single request but a
     * comma-joined list for a multiple request, and isPermanentlyDenied is always false from a
     * multiple request.
     */
    public interface PermissionCallback {
        void onPermissionGranted(String permissionName);
        void onPermissionDenied(String permissionName, boolean isPermanentlyDenied);
    }
}
