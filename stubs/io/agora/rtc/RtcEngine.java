// Stand-in for the Agora RTC SDK (not served here). A device and media server can't be had, so this
// engine keeps channel membership, settings and the custom video pipeline on the device: frames
// from the set IVideoSource go to the local renderer; nothing is sent anywhere. Remote users are
// announced by the host side (tests, a start script) through remoteUserJoined / remoteUserLeft.
package io.agora.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * One engine at a time (create / destroy). All handler callbacks arrive on the main Looper.
 */
public class RtcEngine {
    private static RtcEngine instance;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;

    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int audioProfile;
    private int audioScenario;
    private int recordingVolume = 100;
    private int playbackVolume = 100;
    private String logFile;
    private boolean videoEnabled;
    private boolean dualStream;
    private boolean inEarMonitoring;
    private boolean localVideoEnabled = true;
    private boolean localVideoMuted;
    private boolean localAudioEnabled = true;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;
    private int fallbackOption;
    private VideoEncoderConfiguration encoderConfiguration;
    private int volumeInterval;

    private IVideoSource videoSource;
    private boolean sourceStarted;
    private IVideoSink localRenderer;
    private final Map<Integer, IVideoSink> remoteRenderers = new HashMap<>();
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private boolean firstLocalFrame;
    private Runnable probe;

    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
            if (!firstLocalFrame) {
                firstLocalFrame = true;
                int elapsed = session.isJoined() ? session.elapsed() : 0;
                ChannelSession.MAIN.post(() -> handler.onFirstLocalVideoFrame(width, height, elapsed));
            }
            IVideoSink sink = localRenderer;
            if (sink != null) {
                sink.consumeByteArrayFrame(data, format, width, height, rotation, timestamp);
            }
        }
    };

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            if (!session.isJoined() || volumeInterval <= 0) {
                return;
            }
            // No microphone is read here, so the local speaker is reported silent.
            IRtcEngineEventHandler.AudioVolumeInfo local = new IRtcEngineEventHandler.AudioVolumeInfo();
            boolean speaking = localAudioEnabled && !localAudioMuted;
            handler.onAudioVolumeIndication(speaking ? new IRtcEngineEventHandler.AudioVolumeInfo[]{local}
                    : new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
            ChannelSession.MAIN.postDelayed(this, volumeInterval);
        }
    };

    private final ChannelSession session = new ChannelSession() {
        @Override
        void onJoined(String channel, int uid, int elapsed) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
            if (volumeInterval > 0) {
                ChannelSession.MAIN.removeCallbacks(volumeTick);
                ChannelSession.MAIN.postDelayed(volumeTick, volumeInterval);
            }
        }

        @Override
        void onLeft(IRtcEngineEventHandler.RtcStats stats) {
            handler.onLeaveChannel(stats);
        }

        @Override
        void onRoleChanged(int oldRole, int newRole) {
            handler.onClientRoleChanged(oldRole, newRole);
        }

        @Override
        void onConnectionState(int state, int reason) {
            handler.onConnectionStateChanged(state, reason);
        }

        @Override
        void onStats(IRtcEngineEventHandler.RtcStats stats) {
            handler.onRtcStats(stats);
            int quality = networkQuality();
            handler.onNetworkQuality(0, quality, quality);
        }

        @Override
        void onRemoteJoined(int uid, int elapsed) {
            handler.onUserJoined(uid, elapsed);
        }

        @Override
        void onRemoteFirstFrame(int uid, int elapsed) {
            VideoEncoderConfiguration.VideoDimensions size = encoderConfiguration != null
                    ? encoderConfiguration.dimensions : VideoEncoderConfiguration.VD_640x360;
            handler.onFirstRemoteVideoDecoded(uid, size.width, size.height, elapsed);
        }

        @Override
        void onRemoteVideo(int uid, int state, int reason, int elapsed) {
            handler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }

        @Override
        void onRemoteLeft(int uid, int reason) {
            remoteRenderers.remove(uid);
            remoteCanvases.remove(uid);
            handler.onUserOffline(uid, reason);
        }
    };

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.handler = handler;
    }

    /**
     * Makes the engine; a previous one is destroyed first.
     *
     * @throws Exception when the context, app id or handler is missing
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || TextUtils.isEmpty(appId) || handler == null) {
            throw new IllegalArgumentException("RtcEngine needs a context, an app id and a handler");
        }
        destroy();
        instance = new RtcEngine(context, appId, handler);
        return instance;
    }

    /** Leaves the channel and releases the video source and renderers of the current engine. */
    public static synchronized void destroy() {
        RtcEngine engine = instance;
        instance = null;
        if (engine == null) {
            return;
        }
        engine.leaveChannel();
        if (engine.videoSource != null) {
            engine.videoSource.onDispose();
            engine.videoSource = null;
        }
        if (engine.localRenderer != null) {
            engine.localRenderer.onDispose();
            engine.localRenderer = null;
        }
        for (IVideoSink sink : engine.remoteRenderers.values()) {
            sink.onDispose();
        }
        engine.remoteRenderers.clear();
        engine.stopLastmileProbeTest();
    }

    /** A plain view to bind to a VideoCanvas. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Host side: remote user {@code uid} joins {@code channelId}. Every engine or RtcChannel joined
     * there hears onUserJoined, onRemoteVideoStateChanged (starting, then decoding) and
     * onFirstRemoteVideoDecoded; whoever joins later hears them on joining. Safe from any thread.
     */
    public static void remoteUserJoined(String channelId, int uid) {
        ChannelSession.hostJoin(channelId, uid);
    }

    /**
     * Host side: remote user {@code uid} leaves {@code channelId}; those joined there hear
     * onRemoteVideoStateChanged (stopped) and onUserOffline(uid, USER_OFFLINE_QUIT).
     */
    public static void remoteUserLeft(String channelId, int uid) {
        ChannelSession.hostLeave(channelId, uid);
    }

    /** Host side: how many of this device's engine and RtcChannel sessions are joined to channelId. */
    public static int sessionsJoined(String channelId) {
        return ChannelSession.joinedTo(channelId);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        int result = session.join(channelName, optionalUid);
        if (result == 0) {
            firstLocalFrame = false;
            startSource();
        }
        return result;
    }

    public int leaveChannel() {
        ChannelSession.MAIN.removeCallbacks(volumeTick);
        stopSource();
        return session.leave();
    }

    public RtcChannel createRtcChannel(String channelId) {
        return TextUtils.isEmpty(channelId) ? null : new RtcChannel(channelId);
    }

    public int renewToken(String token) {
        return ChannelSession.checkToken(token);
    }

    public int setClientRole(int role) {
        return session.setRole(role);
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        playbackVolume = volume;
        return 0;
    }

    public int setLogFile(String filePath) {
        logFile = filePath;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        dualStream = enabled;
        return 0;
    }

    public int enableInEarMonitoring(boolean enabled) {
        inEarMonitoring = enabled;
        return 0;
    }

    /** Reports the speakers every interval ms while joined; 0 or less turns it off. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int setRemoteSubscribeFallbackOption(int option) {
        fallbackOption = option;
        return 0;
    }

    /** Stops or restarts capture from the video source. */
    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        if (enabled) {
            startSource();
        } else {
            stopSource();
        }
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    /** Replaces the video source; it starts at once when the engine is in a channel. */
    public boolean setVideoSource(IVideoSource source) {
        if (videoSource == source) {
            return true;
        }
        if (videoSource != null) {
            stopSource();
            videoSource.onDispose();
        }
        videoSource = source;
        if (source != null && source.onInitialize(consumer)) {
            startSource();
        }
        return true;
    }

    public boolean setLocalVideoRenderer(IVideoSink sink) {
        IVideoSink old = localRenderer;
        localRenderer = sink;
        return replaceRenderer(old, sink);
    }

    public boolean setRemoteVideoRenderer(int uid, IVideoSink sink) {
        return replaceRenderer(remoteRenderers.put(uid, sink), sink);
    }

    /** Stops and disposes the renderer that sink replaces, then starts sink. */
    private static boolean replaceRenderer(IVideoSink old, IVideoSink sink) {
        if (old != null && old != sink) {
            old.onStop();
            old.onDispose();
        }
        return sink == null || (sink.onInitialize() && sink.onStart());
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    /** Reports onLastmileQuality and onLastmileProbeResult from the device's current network. */
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        if (config == null || (!config.probeUplink && !config.probeDownlink)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        stopLastmileProbeTest();
        probe = () -> {
            int quality = networkQuality();
            handler.onLastmileQuality(quality);
            IRtcEngineEventHandler.LastmileProbeResult result = new IRtcEngineEventHandler.LastmileProbeResult();
            result.state = Constants.LASTMILE_PROBE_RESULT_COMPLETE;
            handler.onLastmileProbeResult(result);
        };
        ChannelSession.MAIN.postDelayed(probe, ChannelSession.STATS_INTERVAL_MS);
        return 0;
    }

    public int stopLastmileProbeTest() {
        if (probe != null) {
            ChannelSession.MAIN.removeCallbacks(probe);
            probe = null;
        }
        return 0;
    }

    private void startSource() {
        if (videoSource != null && !sourceStarted && localVideoEnabled && session.isJoined()) {
            sourceStarted = videoSource.onStart();
        }
    }

    private void stopSource() {
        if (videoSource != null && sourceStarted) {
            videoSource.onStop();
        }
        sourceStarted = false;
    }

    /** Good while the device has a connected network, down without one. */
    private int networkQuality() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? Constants.QUALITY_GOOD : Constants.QUALITY_DOWN;
        } catch (SecurityException e) {
            return Constants.QUALITY_UNKNOWN;
        }
    }
}
