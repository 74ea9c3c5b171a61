// Stand-in for the Agora RTC SDK (not served here): an extra channel made by RtcEngine.createRtcChannel.
package io.agora.rtc;

import io.agora.rtc.models.ChannelMediaOptions;

/**
 * A channel joined beside the engine's own one. Its events go to the IRtcChannelEventHandler on
 * the main Looper.
 */
public class RtcChannel {
    private final String channelId;
    private IRtcChannelEventHandler handler;
    private boolean remoteAudioMuted;
    private boolean destroyed;

    private final ChannelSession session = new ChannelSession() {
        @Override
        void onJoined(String channel, int uid, int elapsed) {
            if (handler != null) handler.onJoinChannelSuccess(RtcChannel.this, uid, elapsed);
        }

        @Override
        void onLeft(IRtcEngineEventHandler.RtcStats stats) {
            if (handler != null) handler.onLeaveChannel(RtcChannel.this, stats);
        }

        @Override
        void onRoleChanged(int oldRole, int newRole) {
            if (handler != null) handler.onClientRoleChanged(RtcChannel.this, oldRole, newRole);
        }

        @Override
        void onConnectionState(int state, int reason) {
            if (handler != null) handler.onConnectionStateChanged(RtcChannel.this, state, reason);
        }

        @Override
        void onStats(IRtcEngineEventHandler.RtcStats stats) {
            if (handler != null) handler.onRtcStats(RtcChannel.this, stats);
        }

        @Override
        void onRemoteJoined(int uid, int elapsed) {
            if (handler != null) handler.onUserJoined(RtcChannel.this, uid, elapsed);
        }

        @Override
        void onRemoteFirstFrame(int uid, int elapsed) {
        }

        @Override
        void onRemoteVideo(int uid, int state, int reason, int elapsed) {
            if (handler != null) handler.onRemoteVideoStateChanged(RtcChannel.this, uid, state, reason, elapsed);
        }

        @Override
        void onRemoteLeft(int uid, int reason) {
            if (handler != null) handler.onUserOffline(RtcChannel.this, uid, reason);
        }
    };

    RtcChannel(String channelId) {
        this.channelId = channelId;
    }

    public String channelId() {
        return channelId;
    }

    public void setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        this.handler = handler;
    }

    public int setClientRole(int role) {
        return session.setRole(role);
    }

    /**
     * The token, optionalInfo and options are ignored here, so any token joins and the subscribe
     * flags in ChannelMediaOptions change nothing, unlike the SDK.
     */
    public int joinChannel(String token, String optionalInfo, int uid, ChannelMediaOptions options) {
        if (destroyed) {
            return -Constants.ERR_NOT_INITIALIZED;
        }
        return session.join(channelId, uid);
    }

    public int renewToken(String token) {
        return ChannelSession.checkToken(token);
    }

    /**
     * Only the flag is stored; no remote audio plays in this stub, muted or not.
     */
    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int leaveChannel() {
        return session.leave();
    }

    public int destroy() {
        session.leave();
        destroyed = true;
        return 0;
    }
}
