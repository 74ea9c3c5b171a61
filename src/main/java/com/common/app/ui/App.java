/*
 * Application entry point that sets up process-wide services once, in onCreate, before any
 * activity runs: the RongIM client with its push, server, listener, message-type and extension
 * settings, then logging, attribution, Facebook events, an HTTP response cache, Umeng statistics
 * and the ExoPlayer-backed video player. It keeps the singleton instance and a shared AppHelper in
 * static fields for other classes to read. RongIM connection changes come back through
 * onConnectionStatus, which turns them into EventBus messages, reconnects or logs the user out.
 */
package com.common.app.ui;

import androidx.multidex.MultiDexApplication;

import android.app.Activity;
import android.app.Application;
import android.net.http.HttpResponseCache;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.common.app.AppFlags;
import com.common.app.call.PushConfig2;
import com.common.app.account2.UserStore;
import com.common.app.event.EventMessage;
import com.common.app.im.ImHelper;
import com.common.app.im.ImMessageReceiver;
import com.common.app.im.NoFileExtensionModule;
import com.common.app.im.message.CallGiftMessage;
import com.common.app.im.message.CallMessage;
import com.common.app.im.message.CallTipsMessage;
import com.common.app.im.message.ChatMessageTemplate;
import com.common.app.im.message.GiftMessage;
import com.common.app.im.message.GiftMessageProvider;
import com.common.app.im.message.LiveMessage;
import com.common.app.im.message.PushMessage;
import com.common.app.im.message.TipsMessageTemplate;
import com.common.app.helper2.LocaleHelper;
import com.common.app.util.AppHelper;
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.umeng.commonsdk.UMConfigure;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.R;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import com.faceunity.FURenderer;
import lib.storage.core.io.file.FileUtils2;

public class App extends MultiDexApplication {
    /**
     * Set in onCreate; it stays null until the framework calls that method, so getInstance returns
     * null if called earlier.
     */
    static App instance;
    private static AppHelper helper;
    /**
     * Public mutable flag with no writer in this class; other code sets and reads it directly.
     */
    public static boolean callInProgress;

    public static AppHelper getHelper() {
        return helper;

    }

    /**
     * 初始化Adjust相关 代码
     */
    private void initAdjust() {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        // Verbose Adjust logging only when AppFlags.enabled is set; otherwise logging is
        // suppressed.
        config.setLogLevel(AppFlags.enabled ? LogLevel.VERBOSE : LogLevel.SUPRESS);
        Adjust.onCreate(config);
    }

    /**
     * Forwards activity resume and pause to Adjust so it can track sessions; every other lifecycle
     * callback is left empty.
     */
    private static final class AdjustActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }


    }

    public static App getInstance() {return instance;}

    /**
     * 监听融云 全局 连接状态 监听事件 实现
     * @param connectionStatus 连接状态
     */
    private void onConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only five statuses are handled; any other status falls through the switch and is
        // ignored.
        switch (connectionStatus) {
            case CONNECTED://连接成功。
                EventBus.getDefault().post(new EventMessage("login_refresh_im"));
                base.util.log.Logger2.a("im connect status success");
                break;
            case UNCONNECTED://未连接。
                base.util.log.Logger2.a("im connect status disconnected");
                // Reconnects only for a logged-in user, so a disconnect after logout stays
                // disconnected.
                if (UserStore.getInstance().isLoggedIn()) {
                    ImHelper.connect(UserStore.getInstance().getImToken());
                }
                break;
            case CONNECTING://连接中。
                base.util.log.Logger2.a("im connect status connecting");
                // Posted on every CONNECTING status, including the reconnects started in the
                // UNCONNECTED branch.
                EventBus.getDefault().post(new EventMessage("live_rtm_reconnection"));
                break;
            case NETWORK_UNAVAILABLE://网络不可用。
                base.util.log.Logger2.a("im connect status network unavailable");
                break;
            case KICKED_OFFLINE_BY_OTHER_CLIENT://用户账户在其他设备登录，本机会被踢掉线
                base.util.log.Logger2.a("im connect status Login on the other device, and be kicked offline.");
                {
                    EventBus.getDefault().post(new EventMessage("login_status_other_device"));
                    // The event is posted before logout2 runs, so subscribers still see the
                    // logged-in state when they handle it.
                    UserStore.getInstance().logout2();
                }
                break;
        }
    }

    /**
     * Swaps RongIM's DefaultExtensionModule for NoFileExtensionModule. If the module list is null
     * or holds no default module, nothing is unregistered or registered. Only the first default
     * module found is replaced.
     */
    private void replaceExtensionModule() {
        List<IExtensionModule> extensionModuleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (extensionModuleList != null) {
            for (IExtensionModule module : extensionModuleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                //新增自定义的扩展模块
                RongExtensionManager.getInstance().registerExtensionModule(new NoFileExtensionModule());
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        base.util.log.Logger2.a("loading App onOpenCamera");
        // Must be set before RongIM.init, which reads App.instance, and before the listeners that
        // capture instance are created.
        instance = this;
        // Applied first so the getString calls below for RongIM server settings resolve under the
        // saved locale.
        LocaleHelper.applySavedLanguage(this);
        FURenderer.init(this);//Face unity
        helper = new AppHelper();
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        // Push settings are applied before RongIM.init so that init starts with FCM enabled.
        RongPushClient.setPushConfig(new PushConfig.Builder()//融云推送配置  支持fcm 配置
                .enableFCM(true)
                .build());
        RongIM.setServerInfo(getString(R.string.rong_naviServer), getString(R.string.rong_fileServer));//端私有云配置
        RongIM.setStatisticDomain(getString(R.string.rong_domain));
        RongIM.init(App.instance);
        RongIM.setOnReceiveMessageListener(new ImMessageReceiver(instance));
        // Returns null at once and only asks ImHelper to refresh the user; the second argument
        // true tells RongIM to cache user info it is given.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String s) {
                ImHelper.refreshUserInfo(s);
                return null;
            }
        }, true);//设置用户信息提供者

        // Routes every status change to onConnectionStatus in this class.
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {

            @Override
            public void onChanged(final ConnectionStatus connectionStatus) {
                onConnectionStatus(connectionStatus);
            }
        });//设置连接状态监听器

        //加载自定义消息类型  即：礼物类型
        RongIM.registerMessageType(GiftMessage.class);
        // Templates render the custom message types registered around them; the types must be
        // registered after RongIM.init.
        RongIM.registerMessageTemplate(new GiftMessageProvider());//im 消息加载 模板
        RongIM.registerMessageTemplate(new ChatMessageTemplate(this));//im 消息加载 模板
        RongIM.registerMessageTemplate(new TipsMessageTemplate());//im 消息加载 模板
        RongIM.registerMessageType(CallMessage.class);
        RongIM.registerMessageType(CallGiftMessage.class);
        RongIM.registerMessageType(CallTipsMessage.class);
        RongIM.registerMessageType(PushMessage.class);
        RongIM.registerMessageType(LiveMessage.class);

        // Runs after init and registration so the extension manager already holds its default
        // modules.
        replaceExtensionModule();

        base.util.log.Logger2.getInstance().setLevel(AppFlags.enabled ? base.util.log.Logger2.Level.FULL : base.util.log.Logger2.Level.NONE);
        // The RongIM log level depends on the push flag from PushConfig2, not on AppFlags.enabled.
        io.rong.imlib.RongIMClient.getInstance().setRLogLevel(PushConfig2.getInstance().isPushEnabled() ? 0 : 6);
        initAdjust();
        // Registered once for the whole process, so Adjust sees the resume and pause of every
        // activity.
        registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());
        //facebook 事件监听
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        File cacheDir = new File(FileUtils2.getCacheDirPath(this));
        // 128 * 1024 * 1024 = 134,217,728 bytes, a 128 MB cap for HttpResponseCache.
        int maxSize = 128 * 1024 * 1024;
        try {
            // A failed install is only printed, so the app runs on without an HTTP response cache.
            HttpResponseCache.install(cacheDir, maxSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //初始化友盟统计
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        //视频播放 初始化配置
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .setPlayOnMobileNetwork(true)
                .build());
        } }
