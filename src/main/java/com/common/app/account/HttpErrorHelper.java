/*
 * Maps an HTTP status code to a localized message and toasts it; only 404 and 405 have text, so
 * any other code leaves the tip empty.
 */
package com.common.app.account;

import android.content.Context;
import android.text.TextUtils;

import com.common.app.helper.ToastUtils;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

public class HttpErrorHelper {

    /**
     * 提示错误信息
     */
    public static void showHttpError(Context context, int httpError) {
        String errorTip = "";
        switch (httpError) {
            case 404: // 找不到请求的api
                errorTip = App.getInstance().getString(R.string.api_error_404);
                break;
            case 405: // 不被允许的请求方式
                errorTip = App.getInstance().getString(R.string.api_error_405);
                break;
        }
        // Nothing is shown without a context, or when the code had no message.
        if (context != null && !TextUtils.isEmpty(errorTip)) {
            ToastUtils.show(context, errorTip);
        }
    }

}
