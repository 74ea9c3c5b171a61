/*
 * A WebView whose constructors all pass through wrapContext, so the context change happens in one
 * place.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWebView extends WebView {

    public XWebView(Context context) {
        this(context, null);
    }

    public XWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(XWebView.wrapContext(context), attrs, defStyleAttr);
    }

    public static Context wrapContext(Context context) {
        int sdk = Build.VERSION.SDK_INT;
        // On API 21 and 22 only, the WebView gets a context built from an empty Configuration.
        // Every other level gets the caller's context unchanged.
        if (sdk >= Build.VERSION_CODES.LOLLIPOP && sdk <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
