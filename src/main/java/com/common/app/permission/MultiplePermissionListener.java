/*
 * Turns Dexter's report for a multi-permission request into one PermissionCallback call. If every
 * permission was granted it calls onPermissionGranted, otherwise onPermissionDenied with only the
 * denied names, joined by commas into a single string.
 */
package com.common.app.permission;

import android.text.TextUtils;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class MultiplePermissionListener extends BaseMultiplePermissionsListener {

    private PermissionUtils.PermissionCallback callback;

    MultiplePermissionListener(PermissionUtils.PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // Holds only the granted names or only the denied names, never both.
        List<String> permissions = new ArrayList<>();
        if (report.areAllPermissionsGranted()) {
            List<PermissionGrantedResponse> grantedPermissions = report.getGrantedPermissionResponses();
            for (PermissionGrantedResponse grantedPermission: grantedPermissions) {
                permissions.add(grantedPermission.getPermissionName());
            }
            callback.onPermissionGranted(TextUtils.join(",", permissions));
        } else {
            List<PermissionDeniedResponse> deniedPermissions = report.getDeniedPermissionResponses();
            for (PermissionDeniedResponse deniedPermission: deniedPermissions) {
                permissions.add(deniedPermission.getPermissionName());
            }
            // For a request of CAMERA and RECORD_AUDIO where only RECORD_AUDIO is refused, the
            // string is "android.permission.RECORD_AUDIO". The permanent-denial flag is always
            // passed as false here.
            callback.onPermissionDenied(TextUtils.join(",", permissions), false);
        }
    }
}
