/*
 * Holds the process-wide Agora RtcEngine and the single RtcEventDispatcher in static fields and
 * wraps the engine calls the app uses. initEngine must run first, since every other engine method
 * returns without effect while engine is null. The dispatcher is created once, by initEngine or
 * registerListener, and never replaced, so listeners registered before or between engine
 * re-creations keep receiving events. Setup then goes through initLiveMode or applyConfig, which
 * pick a channel profile, encoder settings and dual-stream mode from a VideoConfig and the
 * caller's role.
 */
package com.common.app.agora;

import base.util.log.Logger2;

import com.common.app.account2.UserStore;
import com.common.app.act.EventLogger;
import com.common.app.call.CallUtils;
import com.common.app.network.response.VideoConfig;
import com.common.app.ui.App;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcManager {

    /**
     * Public and mutable; it is null before initEngine, after destroyEngine and when creation
     * throws, which is why each wrapper checks it.
     */
    public static RtcEngine engine;
    private static RtcEventDispatcher dispatcher;

    public static void initEngine() {
        // Reusing an instance made earlier by registerListener is what carries registrations over
        // to the new engine.
        if (dispatcher == null) {
            dispatcher = new RtcEventDispatcher();
        }
        // destroyEngine always leaves engine null, so every initEngine call releases the previous
        // engine and builds a new one.
        destroyEngine();
        if (engine == null) {
            new EventLogger().setEvent("init RtcEngine").setEventType("init").setEventResult("start").send();
            try {
                engine = RtcEngine.create(App.getInstance().getApplicationContext(), CallUtils.agoraAppKey, dispatcher.eventHandler);
                engine.adjustRecordingSignalVolume(100);
                engine.adjustPlaybackSignalVolume(100);
                engine.setLogFile("/sdcard/agorasdk.log");
                new EventLogger().setEvent("init RtcEngine").setEventType("init").setEventResult("success").send();
            } catch (Exception e) {
                e.printStackTrace();
                new EventLogger().setEvent("init RtcEngine").setEventType("init").setEventResult("error").setEventDesc("init rtcEngine error:" + e.getMessage()).send();
            }
        }
    }

    public static void setClientRole(int role) {
        if (engine != null) {
            engine.setClientRole(role);
        }
    }

    public static void setLocalVideoEnabled(boolean enabled) {
        if (engine == null) {
            return;
        }
        // Both calls follow the same flag: false stops capture and mutes the published stream,
        // true starts capture and unmutes it.
        engine.enableLocalVideo(enabled);
        engine.muteLocalVideoStream(!enabled);
    }

    public static void destroyEngine() {
        // Releases the SDK engine through the static RtcEngine.destroy and drops the reference;
        // the dispatcher and its listeners are kept.
        Logger2.log("live rtc destroy");
        RtcEngine.destroy();
        engine = null;
    }

    public static void initLiveMode(int role) {
        if (engine == null) {
            return;
        }

        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);

        // This path always uses a fixed 640x480 portrait encoder at 15 fps and reads no
        // VideoConfig.
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x480,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        engine.setVideoEncoderConfiguration(configuration);

        engine.enableInEarMonitoring(false);
        engine.enableVideo();
        engine.enableDualStreamMode(true);
        int reportInterval = 500;//回调间隔
        int maxReportCount = 3;//回调包含的最大成员数
        boolean includeRemote = false;//是否包含远端用户
        engine.enableAudioVolumeIndication(reportInterval, maxReportCount, includeRemote);
    }

    public static void startLastmileProbe() {
        // Results come back through the dispatcher as onLastmileQuality and onLastmileProbeResult;
        // the config is built even when engine is null and then dropped.
        LastmileProbeConfig lastmileProbeConfig = new LastmileProbeConfig();
        //设置上行网络探测
        lastmileProbeConfig.probeUplink = true;
        //设置下行网络探测
        lastmileProbeConfig.probeDownlink = true;
        //设置上行探测流的预期最高码率
        lastmileProbeConfig.expectedUplinkBitrate = 1000;
        //设置下行探测流的预期最高码率
        lastmileProbeConfig.expectedDownlinkBitrate = 1000;
        if (engine != null) {
            engine.startLastmileProbeTest(lastmileProbeConfig);
        }
    }

    public static void stopLastmileProbe() {
        if (engine != null) {
            engine.stopLastmileProbeTest();
        }
    }

    public static void applyConfig(VideoConfig videoConfig, boolean anchor) {
        // Type 1, or no config (a call without one), selects the call configuration; any other
        // type selects the live configuration.
        if (videoConfig == null || videoConfig.type == 1) {
            // For example, a config of type 2 with anchor true goes to applyLiveConfig(config,
            // true), where anchor becomes the mainAudio flag.
            applyVideoConfig(videoConfig, anchor);
        }else {
            applyLiveConfig(videoConfig, anchor);
        }
    }

    public static void applyVideoConfig(VideoConfig config, boolean anchor) {
        if (engine == null) {
            return;
        }

        VideoConfig videoConfig = config;
        if (videoConfig == null) {
            // A null config is replaced by a new VideoConfig so resolveVideoDimensions never
            // receives null.
            videoConfig = new VideoConfig();
        }

        engine.enableVideo();
        // Only anchors switch to the live broadcasting profile here; for others the profile
        // already set on the engine is kept.
        if (anchor) {
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        }
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                resolveVideoDimensions(videoConfig),
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        engine.setVideoEncoderConfiguration(configuration);
        //是否发送双流:大流和小流
        engine.enableDualStreamMode(true);
        // Lets subscribers drop to the low-quality stream on a poor network, which relies on
        // senders publishing dual streams as enabled just above.
        engine.setRemoteSubscribeFallbackOption(Constants.STREAM_FALLBACK_OPTION_VIDEO_STREAM_LOW);
    }

    public static void applyLiveConfig(VideoConfig config, boolean mainAudio) {
        if (engine == null) {
            return;
        }

        VideoConfig videoConfig = config;
        if (videoConfig == null) {
            videoConfig = new VideoConfig();
        }

        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        if (mainAudio) {
            engine.setAudioProfile(2, 3);
        }else {
            engine.setAudioProfile(0, 3);
        }
        engine.enableInEarMonitoring(false);
        // Dimensions, frame rate and bitrate all come from the VideoConfig here, and the role
        // check of resolveVideoDimensions is not applied.
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                videoConfig.getVideoDimensions(),
                videoConfig.getVideoFrameRate(),
                videoConfig.bitrate,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        engine.setVideoEncoderConfiguration(configuration);

        engine.enableVideo();
        engine.enableDualStreamMode(true);
    }

    public static void leaveChannel() {
        if (engine != null) {
            // The dispatcher is not told, so it keeps the left channel as current until the next
            // join or rejoin callback.
            engine.leaveChannel();
        }
    }

    public static void setLocalAudioEnabled(boolean enabled) {
        if (engine == null) {
            return;
        }
        engine.enableLocalAudio(enabled);
        engine.muteLocalAudioStream(!enabled);
    }

    public static void registerListener(RtcEventListener listener) {
        if (dispatcher == null) {
            dispatcher = new RtcEventDispatcher();
        }
        // Can run before initEngine: the dispatcher is created here if needed and initEngine then
        // reuses it.
        dispatcher.addListener(listener);
    }

    public static void unregisterListener(RtcEventListener listener) {
        if (dispatcher != null) {
            dispatcher.removeListener(listener);
        }
    }

    /**
     * Decides by the stored user role, not by the anchor flag given to applyVideoConfig: anchors
     * get the configured dimensions and everyone else a fixed 640x360, so config must be non-null
     * for anchors.
     */
    public static VideoEncoderConfiguration.VideoDimensions resolveVideoDimensions(VideoConfig config) {
        if (UserStore.getInstance().isAnchor()) {
            return config.getVideoDimensions();
        }else {
          return VideoEncoderConfiguration.VD_640x360;
        }
    }
}
