/*
 * Forwards Dexter's single-permission result to a PermissionCallback, passing the name unchanged
 * and, on denial, Dexter's permanent-denial flag.
 */
package com.common.app.permission;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

public class SinglePermissionListener extends BasePermissionListener {

    private PermissionUtils.PermissionCallback callback;

    /**
     * The callback is used without a null check on every result, so it must not be null.
     */
    SinglePermissionListener(PermissionUtils.PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        this.callback.onPermissionDenied(response.getPermissionName(), response.isPermanentlyDenied());
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        this.callback.onPermissionGranted(response.getPermissionName());
    }
}
