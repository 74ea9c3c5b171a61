/*
 * Receives every Agora RTC engine callback through one handler and passes most of them on to
 * registered RtcEventListener objects. RtcManager hands eventHandler to RtcEngine.create, so this
 * handler receives the events of engines it builds, while listeners added with addListener sit in
 * a concurrent map used as a set. Join and rejoin callbacks store the channel name in
 * currentChannel, and each other forwarded callback except onLastmileQuality reaches only
 * listeners whose channelName equals it. Warnings, errors, the probe result and the local first
 * frame are logged and not forwarded.
 */
package com.common.app.agora;

import android.text.TextUtils;

import base.util.log.Logger2;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

public class RtcEventDispatcher {
    /**
     * Only the keys matter; the value is always 0, so the map works as a concurrent set. Keys
     * compare with equals, which RtcEventListener itself does not override, so by default each
     * listener object counts once however often it is added. Iterating keySet never throws
     * ConcurrentModificationException, so a listener may add or remove listeners from inside a
     * callback, though whether the running loop sees that change is not fixed.
     */
    private final ConcurrentHashMap<RtcEventListener, Integer> listeners = new ConcurrentHashMap<>();
    /**
     * Package-private so RtcManager can pass it to RtcEngine.create. It reads listeners and
     * currentChannel, and RtcManager keeps one dispatcher across engine re-creations, so
     * registrations and the current channel survive destroyEngine.
     */
    final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {

        /**
         * 首个本地视频帧以及尺寸回调
         */
        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Logger2.log("onFirstLocalVideoFrame " + width + " " + height + " " + elapsed);
        }

        /**
         * 首个远程视频帧以及尺寸回调
         */
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            // The mask logs the uid as unsigned: an int uid of -1 is written as 4294967295, while
            // listeners still receive the raw int.
            Logger2.log("onFirstRemoteVideoDecoded " + (uid & 0xFFFFFFFFL) + " " + width + " " + height + " " + elapsed);
            for (RtcEventListener listener : listeners.keySet()) {
                // TextUtils.equals is null-safe and true for two nulls, so before the first join,
                // while currentChannel is null, only listeners whose channelName is null get these
                // events. The same filter repeats in each forwarding callback below.
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                }
            }
        }

        /**
         * SDK 警告回调，只记录日志。
         */
        @Override
        public void onWarning(int warn) {
            Logger2.log("onWarning " + warn);
        }

        /**
         * SDK 错误回调，只记录日志。
         */
        @Override
        public void onError(int err) {
            super.onError(err);
            Logger2.log("onError " + err);
        }

        /**
         * 需要更新token时的回调。
         */
        @Override
        public void onRequestToken() {
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    // Goes only to the current channel's listeners, so a listener that renews
                    // tokens must have channelName set to the joined channel.
                    listener.onRequestToken();
                }
            }
        }

        /**
         * 网络探测结果回调，只记录日志。
         */
        @Override
        public void onLastmileProbeResult(LastmileProbeResult stats) {
            super.onLastmileProbeResult(stats);
            Logger2.log("onLastmileProbeResult ");
        }

        /**
         * 网络质量回调，分发给所有监听者，不按频道过滤。
         * @param txQuality 网络质量
         */
        @Override
        public void onLastmileQuality(int txQuality) {
            Logger2.log("onLastmileQuality " + txQuality);
            // Because the channel check is left out, probe quality reaches listeners even when
            // nothing has been joined or currentChannel names a different channel.
            for (RtcEventListener listener : listeners.keySet()) {
                listener.onLastmileQuality(txQuality);
            }
        }

        /**
         * 加入频道成功回调，记录当前频道。
         */
        @Override
        public void onJoinChannelSuccess(final String channel, final int otherUid, final int elapsed) {
            Logger2.log("onJoinChannelSuccess " + channel + " " + otherUid + " " + (otherUid & 0xFFFFFFFFL) + " " + elapsed);
            // currentChannel is set before the loop, so listeners of the newly joined channel
            // already match and get this event, and listeners of a previous channel stop receiving
            // events from here on. Nothing else in this class clears it, so after leaving it still
            // names the last channel.
            currentChannel = channel;
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onJoinChannelSuccess(channel, otherUid, elapsed);
                }
            }
        }

        /**
         * 重新加入频道成功回调，记录当前频道。
         * @param channel 频道
         */
        @Override
        public void onRejoinChannelSuccess(final String channel, final int uid, int elapsed) {
            // Same order as onJoinChannelSuccess: the channel is stored first so the rejoin event
            // passes the filter for that channel's listeners.
            currentChannel = channel;
            Logger2.log("onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onRejoinChannelSuccess(channel, uid, elapsed);
                }
            }
        }

        /**
         * 用户自己的角色变更事件。
         */
        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onClientRoleChanged(oldRole, newRole);
                }
            }
        }

        /**
         * 有用户加入直播频道后会收到这个回调。
         */
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            Logger2.log("onUserJoined " + (uid & 0xFFFFFFFFL) + " " + elapsed);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onUserJoined(uid, elapsed);
                }
            }
        }

        /**
         * 实时视频统计数据回调。
         */
        @Override
        public void onRtcStats(RtcStats stats) {
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    // The stats object is the one the engine supplied, shared by every listener
                    // that receives it.
                    listener.onRtcStats(stats);
                }
            }
        }

        /**
         * 网络连接状态改变回调。
         */
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            Logger2.log("live onConnectionStateChanged:" + state + "-->" + reason);
            // state and reason are logged and forwarded as raw SDK codes; no mapping happens here.
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onConnectionStateChanged(state, reason);
                }
            }
        }

        /**
         * 与服务器的连接中断回调。
         */
        @Override
        public void onConnectionLost() {
            Logger2.log("live onConnectionLost");
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onConnectionLost();
                }
            }
        }

        /**
         * 说话者音量提示回调
         */
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, final int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            // The same speakers array is handed to each listener in turn, so a listener that
            // changes its contents changes what later listeners see.
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onAudioVolumeIndication(speakers, totalVolume);
                }
            }
        }

        /**
         * token即将过期的回调。
         */
        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onTokenPrivilegeWillExpire(token);
                }
            }
        }

        /**
         * 用户的网络质量回调。
         */
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onNetworkQuality(uid, txQuality, rxQuality);
                }
            }
        }

        /**
         * 远程用户停止 / 恢复发送视频流的回调。
         */
        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onUserMuteVideo(uid, muted);
                }
            }
        }

        /**
         * 远程用户停止 / 开启发送音频流的回调。
         */
        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onUserMuteAudio(uid, muted);
                }
            }
        }

        /**
         * 有用户离开频道。
         */
        @Override
        public void onUserOffline(final int uid, final int reason) {
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onUserOffline(uid, reason);
                }
            }
        }

        /**
         * 远程音频状态改变回调。
         */
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            Logger2.log("onRemoteVideoStateChanged " + uid + " " + state + " " + reason + " " + elapsed);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onRemoteAudioStateChanged(uid, state, reason, elapsed);
                }
            }
        }

        /**
         * 第一次收到远程用户的音频帧回调。
         */
        @Override
        public void onFirstRemoteAudioFrame(final int uid, int elapsed) {
            super.onFirstRemoteAudioFrame(uid, elapsed);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onFirstRemoteAudioFrame(uid, elapsed);
                }
            }
        }

        /**
         * 远程视频状态改变回调。
         */
        @Override
        public void onRemoteVideoStateChanged(final int uid, int state, int reason, int elapsed) {
            Logger2.log("onRemoteVideoStateChanged " + uid + " " + state + " " + reason + " " + elapsed);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onRemoteVideoStateChanged(uid, state, reason, elapsed);
                }
            }
        }

        // Reports the RTMP push state for url; it is logged with the url and forwarded to the
        // current channel's listeners like the other state callbacks.
        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            super.onRtmpStreamingStateChanged(url, state, errCode);
            Logger2.log("live onRtmpStreamingStateChanged:" + url + "|" + state + "-->" + errCode);
            for (RtcEventListener listener : listeners.keySet()) {
                if (TextUtils.equals(currentChannel, listener.channelName)) {
                    listener.onRtmpStreamingStateChanged(url, state, errCode);
                }
            }
        }
    };

    /**
     * Registers the listener for all later callbacks; adding it again has no further effect, and a
     * null listener makes ConcurrentHashMap throw NullPointerException.
     */
    public void addListener(RtcEventListener listener) {
        listeners.put(listener, 0);
    }

    public void removeListener(RtcEventListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    // 事件只分发给频道与当前频道一致的监听者
    private String currentChannel;
}
