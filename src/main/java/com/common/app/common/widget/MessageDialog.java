/*
 * Shows one text message, set with setMessage, in the view_progress_dialog_custom layout.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.mobi.ensugar.R;

public class MessageDialog extends BaseDialog {

    private String message;

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_progress_dialog_custom);
        TextView messageText = this.findViewById(R.id.x_progress_tv_message);
        // The message is read only here, so setMessage must be called before the dialog is first
        // shown. A null message leaves the text empty.
        messageText.setText(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
