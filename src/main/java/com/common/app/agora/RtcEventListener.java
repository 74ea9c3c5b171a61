/*
 * Base listener whose callbacks all do nothing, so a subclass overrides only the events it needs
 * and registers through RtcManager.registerListener. RtcEventDispatcher calls these methods with
 * the SDK's arguments unchanged and uses channelName to decide which filtered events this listener
 * receives.
 */
package com.common.app.agora;

import io.agora.rtc.IRtcEngineEventHandler;

public class RtcEventListener {
    /**
     * Compared with the dispatcher's current channel; left null, the listener gets filtered events
     * only while no channel has been joined, and gets onLastmileQuality in every case.
     */
    public String channelName;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed){

    }
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed){

    }
    public void onClientRoleChanged(int oldRole, int newRole){

    }
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume){

    }
    public void onNetworkQuality(int uid, int txQuality, int rxQuality){

    }
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed){

    }
    public void onUserJoined(int uid, int elapsed){

    }
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats){

    }
    public void onConnectionStateChanged(int state, int reason){

    }
    public void onConnectionLost(){

    }
    @Deprecated
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed){

    }
    @Deprecated
    public void onFirstRemoteAudioFrame(int uid, int elapsed){

    }
    public void onLastmileQuality(int quality) {

    }
    public void onTokenPrivilegeWillExpire(String token){

    }
    public void onRequestToken(){

    }
    public void onUserOffline(int uid, int reason){

    }
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {

    }
    public void onRtmpStreamingStateChanged(String url, int state, int errCode) {

    }

    @Deprecated
    public void onUserMuteAudio(int uid, boolean muted){

    }

    @Deprecated
    public void onUserMuteVideo(int uid, boolean muted){

    }
}
