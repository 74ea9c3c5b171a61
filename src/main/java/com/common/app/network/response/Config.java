/*
 * Configuration values: an int flag named is_show_nearby_tab and a private business string that
 * isAnchor interprets.
 */
package com.common.app.network.response;

import android.text.TextUtils;

public class Config {
    public int is_show_nearby_tab;
    private String business; // =0 general user, !=0 is anchor

    /**
     * Returns true unless business is exactly "0". A null business also returns true, because
     * TextUtils.equals(null, "0") is false.
     */
    public boolean isAnchor() {
        return !TextUtils.equals(business, "0");
    }
}
