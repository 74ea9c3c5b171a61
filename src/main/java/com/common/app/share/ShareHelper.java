/*
 * Sends the share's url as plain text through the system chooser. It does nothing when the
 * activity, the share or the url is missing, and the anchor view is not used.
 */
package com.common.app.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.common.app.network.response.Share;

/**
 * Shares the user's invite link through the apps the system offers.
 */
public class ShareHelper {

    public static void showShare(Activity activity, View anchor, Share share) {
        if (activity == null || share == null || TextUtils.isEmpty(share.url)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, share.url);
        // A null title leaves the chooser's heading to the system.
        activity.startActivity(Intent.createChooser(send, null));
    }
}
