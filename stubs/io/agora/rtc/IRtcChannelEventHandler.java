// Stand-in for the Agora RTC SDK (not served here): the handler of a channel made by createRtcChannel.
package io.agora.rtc;

/**
 * Events of one RtcChannel, posted on the main Looper.
 */
public abstract class IRtcChannelEventHandler {

    public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onClientRoleChanged(RtcChannel rtcChannel, int oldRole, int newRole) {
    }

    public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {
    }

    public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {
    }

    public void onRtcStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onConnectionStateChanged(RtcChannel rtcChannel, int state, int reason) {
    }

    public void onRequestToken(RtcChannel rtcChannel) {
    }

    public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {
    }

    public void onRemoteVideoStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {
    }
}
