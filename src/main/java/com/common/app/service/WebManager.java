package com.common.app.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs a script the server sends after a purchase (its tracking snippet) in a hidden web page.
 * The page is dropped once it has loaded.
 */
public class WebManager {

    @SuppressLint("SetJavaScriptEnabled")
    public static void start(Activity activity, String script) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(script)) {
            return;
        }
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Gives the script's own requests a moment before the page goes away.
                view.postDelayed(view::destroy, 5000L);
            }
        });
        String html = script.contains("<script") ? script : "<script>" + script + "</script>";
        webView.loadDataWithBaseURL("https://localhost/", "<html><body>" + html + "</body></html>",
                "text/html", "utf-8", null);
    }
}
