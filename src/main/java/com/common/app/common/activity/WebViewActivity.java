/*
 * Shows a web page in a WebView inside a toolbar screen, described by a parcelable WebData (title,
 * url, optional post data) passed under "intent_data_key". onCreate builds the layout and sets the
 * toolbar title, then either loads the url or posts the data to it. The WebViewClient later
 * replaces the toolbar title with the page's own title and sends matching app-launch links to
 * other apps through intents. The back key steps through the WebView history before it leaves the
 * screen.
 */
package com.common.app.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.mobi.ensugar.R;

import ext.text.codec.util.EncodingUtils;
import base.util.log.Logger2;

public class WebViewActivity extends BaseActivity {

    private WebViewLayout webViewLayout;

    /**
     * Packs the WebData as a parcelable extra that onCreate reads back under the same key.
     */
    public static Intent createIntent(Context context, WebData webData) {
        return new Intent(context, WebViewActivity.class).putExtra("intent_data_key", webData);
    }

    class WebViewLayout extends ActivityToolbarHelper {
        private WebView webView;
        private TextView titleView;
        private ProgressBar progressBar;

        /**
         * The activity's layout must already be set, because the views are looked up by id here.
         */
        WebViewLayout(Activity activity) {
            super(activity);
            webView = (WebView) findChildView(R.id.db_activity_wb);
            progressBar = (ProgressBar) findChildView(R.id.activity_wb_pb);
            initWebView();
        }

        void setPageTitle(String title) {
            // Creates the title view that onPageFinished writes to, so it must run before any page
            // loads; onCreate keeps that order.
            titleView = createTitleView(title);
            addViewAtEnd(titleView);
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void initWebView() {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The bar is hidden once progress reaches 100.
                    if (newProgress == 100) {
                        // 加载完成
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String title = view.getTitle();
                    // If the page has no title, the title from WebData stays.
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    }
                }

                /**
                 * 对新的URL地址进行解析
                 */
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links containing "platformapi/startApp" go to another app, and above API
                    // level 23 so does any link containing both "platformapi" and "startApp".
                    // Other links load in this same WebView. Returning true stops the WebView's
                    // own handling, so a link is never loaded twice.
                    if (url.contains("platformapi/startApp")) {
                        openExternalApp(url);
                    } else if ((Build.VERSION.SDK_INT) > 23 && url.contains("platformapi") && url.contains("startApp")) {
                        openExternalApp(url);
                    } else {
                        // WebView 加载
                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }

    }

    /**
     * 通过解析 URL 跳转到启动第三方应用
     */
    private void openExternalApp(String url) {
        try {
            Intent intent;
            // The URL is parsed as an intent URI. Adding BROWSABLE and clearing the component and
            // selector means only activities that accept browsable intents can be chosen, never a
            // component named in the URL. Any failure, such as a malformed URI or no matching app,
            // is caught and only printed.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 系统返回键监听
     */
    @Override
    public void onBackPressed() {
        //按返回键，如果上一个页面不是本身，则执行 WebView 的返回。否则执行 Activity 的 back
        if (webViewLayout.webView.canGoBack()) {
            webViewLayout.webView.goBack();
        } else {
            //结束当前 Activity
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webViewLayout = new WebViewLayout(this);
        WebData webData = getIntent().getParcelableExtra("intent_data_key");
        // Without WebData there is nothing to load, so the screen closes; the layout has already
        // been built at this point.
        if (webData == null) {
            finish();
            return;
        }
        webViewLayout.setPageTitle(webData.title);
        Logger2.log("web load url-->" + webData.url);

        // Null or empty post data means a plain load. Otherwise the body bytes come from
        // EncodingUtils with the "base64" encoding name and are sent by postUrl.
        if (TextUtils.isEmpty(webData.postData)) {
            webViewLayout.webView.loadUrl(webData.url);
        } else {
            webViewLayout.webView.postUrl(webData.url, EncodingUtils.getBytes(webData.postData, "base64"));
        }
    }

    /**
     * Holds what the screen needs to open a page. postData is not set by the constructor, so
     * callers assign the field directly.
     */
    public static class WebData implements Parcelable {
        public String title;
        public String url;
        public String postData;

        public WebData(String title, String url) {
            this.title = title;
            this.url = url;
        }


        public static final Creator<WebData> CREATOR = new Creator<WebData>() {
            @Override
            public WebData createFromParcel(Parcel source) {
                return new WebData(source);
            }

            @Override
            public WebData[] newArray(int size) {
                return new WebData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor: title, url,
            // postData.
            dest.writeString(this.title);
            dest.writeString(this.url);
            dest.writeString(this.postData);
        }

        protected WebData(Parcel in) {
            this.title = in.readString();
            this.url = in.readString();
            this.postData = in.readString();
        }
    }
}
