package com.common.app.account;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.app.account2.UserStore;
import com.common.app.helper.AppUtils;
import com.common.app.helper.LanguageUtils;
import com.common.app.ui.App;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The interceptors ApiClient installs: leading and trailing before its cache, network after it.
 */
public class RequestInterceptors {

    /**
     * Request header that ApiService sets to "0" on answers that must never come from the cache.
     */
    private static final String CACHE = "cache";

    /**
     * Tells the server who asks: the API token, this install's id, the language and the version.
     */
    public static final Interceptor leadingInterceptor = chain -> {
        UserStore store = UserStore.getInstance();
        Request request = chain.request().newBuilder()
                .header("token", store.getToken())
                .header("uuid", store.getUuidImei())
                .header("lang", LanguageUtils.getLanguage())
                .header("version", AppUtils.getVersionName())
                .build();
        return chain.proceed(request);
    };

    /**
     * Without a network the answer comes from the cache, unless the request says cache:0, which
     * neither reads nor fills the cache. The cache header itself is not sent.
     */
    public static final Interceptor trailingInterceptor = chain -> {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder().removeHeader(CACHE);
        if ("0".equals(request.header(CACHE))) {
            builder.cacheControl(new CacheControl.Builder().noCache().noStore().build());
        } else if (!isNetworkAvailable()) {
            builder.cacheControl(CacheControl.FORCE_CACHE);
        }
        return chain.proceed(builder.build());
    };

    /**
     * Lets the cache keep each answer; at max-age 0 it is used only when forced.
     */
    public static final Interceptor networkInterceptor = chain -> chain.proceed(chain.request())
            .newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=0")
            .build();

    private static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
