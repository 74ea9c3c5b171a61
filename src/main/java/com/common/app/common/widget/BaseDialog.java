package com.common.app.common.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's themed dialogs; each subclass builds its content in onCreate.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
