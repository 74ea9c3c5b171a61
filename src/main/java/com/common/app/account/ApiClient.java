/*
 * Builds Retrofit-backed ApiService proxies over OkHttp. Most callers share one lazily created
 * singleton through getInstance() and getApiService(). createApiService() instead builds a new
 * client for each call and reports download progress to the given listener. Every client built
 * here reuses one 10 MiB response cache and the same interceptor chain.
 */
package com.common.app.account;

import com.common.app.AppFlags;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.ui.App;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import lib.storage.core.io.file.FileUtils2;

public class ApiClient {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ApiClient instance;
    /**
     * Created on first use by getSharedCache and then reused by every OkHttpClient built here, so
     * one Cache object owns the directory.
     */
    private static Cache sharedCache;
    private ApiService apiService;

    /**
     * Not cached: each call builds a new Retrofit and OkHttpClient, so callers should keep the
     * returned service rather than call this per request.
     */
    public static ApiService createApiService(final ProgressListener progressListener) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(createHttpClient(progressListener))
                .baseUrl(BaseUrlConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Passes a null listener, so the singleton's client has no progress-wrapping interceptor.
     */
    private ApiClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .client(createHttpClient(null))
                .baseUrl(BaseUrlConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static ApiClient getInstance() {
        // The first check skips the lock once the instance exists; the second, under the lock,
        // stops two racing threads from both constructing one.
        if (null == instance) {
            synchronized (ApiClient.class) {
                if (null == instance) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent client builds cannot create two Cache objects over the same
     * directory.
     */
    private static synchronized Cache getSharedCache() {
        if (sharedCache == null) {
            String directory = FileUtils2.getCacheDirPath(App.getInstance());
            // 1024 * 1024 * 10 = 10,485,760 bytes, the cache's maximum size; App.getInstance()
            // must already be set up when the first client is built.
            sharedCache = new Cache(new File(directory), 1024 * 1024 * 10);
        }
        return sharedCache;
    }

    private static OkHttpClient createHttpClient(final ProgressListener progressListener) {
        Cache cache = getSharedCache();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Logs full request and response bodies only when AppFlags.enabled is true, otherwise logs
        // nothing.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(AppFlags.enabled ?
                        HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Application interceptors run in the order added: logging is outermost, then the progress
        // wrapper, then leading and trailing, so logging sees the response after all the others
        // have handled it.
        builder.addInterceptor(loggingInterceptor);
        if (progressListener != null) {
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // 拦截
                    Response originalResponse = chain.proceed(chain.request());
                    // 包装响应体并返回
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                }
            });
        }
        builder.addInterceptor(RequestInterceptors.leadingInterceptor);
        // A network interceptor runs between the cache and the socket, so it is skipped for
        // responses served from the cache.
        builder.addNetworkInterceptor(RequestInterceptors.networkInterceptor);
        builder.addInterceptor(RequestInterceptors.trailingInterceptor);
        builder.cache(cache);
        // Only the connect timeout is changed; read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(20, TimeUnit.SECONDS);
        return builder.build();
    }

    public ApiService getApiService() {
        return apiService;
    }
}
