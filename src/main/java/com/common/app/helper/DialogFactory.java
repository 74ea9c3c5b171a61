/*
 * Builds and immediately shows the app's dialogs in the Dialog style; each can be cancelled with
 * back but not by touching outside.
 */
package com.common.app.helper;

import android.app.Activity;
import android.content.Context;

import com.common.app.common.widget.DownloadProgressDialog;
import com.common.app.common.widget.MessageDialog;
import com.mobi.ensugar.R;

public class DialogFactory {

    public static MessageDialog showLoadingDialog(Context context) {
        // Returns null without showing when the Activity is finishing, so callers must check the
        // result before dismissing it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        MessageDialog dialog = new MessageDialog(context, R.style.Dialog);
        dialog.setMessage(context.getString(R.string.waiting_loading));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Unlike showLoadingDialog, it shows without checking whether an Activity is finishing.
     */
    public static DownloadProgressDialog showDialog(Context context) {
        DownloadProgressDialog progressDialog = new DownloadProgressDialog(context, R.style.Dialog);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        return progressDialog;
    }
}
