// Stand-in for the Agora RTC SDK (not served here): the channel membership shared by RtcEngine and
// RtcChannel. There is no media server; remote users exist only when the host side announces them
// through RtcEngine.remoteUserJoined / remoteUserLeft.
package io.agora.rtc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;

abstract class ChannelSession {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final int STATS_INTERVAL_MS = 2000;

    private static final Map<String, Set<Integer>> REMOTE_USERS = new HashMap<>();
    private static final Set<ChannelSession> JOINED = new LinkedHashSet<>();

    String channelId;
    int uid;
    int role = Constants.CLIENT_ROLE_BROADCASTER;
    private long joinTime;

    private final Runnable statsTick = new Runnable() {
        @Override
        public void run() {
            if (channelId == null) {
                return;
            }
            onStats(stats());
            MAIN.postDelayed(this, STATS_INTERVAL_MS);
        }
    };

    /** Joins channelId under uid (0 picks one); events follow on the main Looper. */
    int join(String channelId, int uid) {
        if (TextUtils.isEmpty(channelId)) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (this.channelId != null) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        final String channel = channelId;
        // When uid is 0 this stub draws one from 1 to Integer.MAX_VALUE - 1, so it is never
        // negative, while the SDK has its server assign one from the whole unsigned 32-bit range.
        final int myUid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final List<Integer> present;
        synchronized (JOINED) {
            this.channelId = channel;
            this.uid = myUid;
            this.joinTime = SystemClock.elapsedRealtime();
            JOINED.add(this);
            present = new ArrayList<>(remoteUsers(channel));
        }
        MAIN.post(() -> {
            if (!channel.equals(this.channelId)) {
                return;
            }
            onConnectionState(Constants.CONNECTION_STATE_CONNECTING, Constants.CONNECTION_CHANGED_CONNECTING);
            onJoined(channel, myUid, elapsed());
            onConnectionState(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
            for (int remote : present) {
                announceJoin(remote);
            }
            MAIN.removeCallbacks(statsTick);
            MAIN.postDelayed(statsTick, STATS_INTERVAL_MS);
        });
        return 0;
    }

    int leave() {
        if (channelId == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats last = stats();
        synchronized (JOINED) {
            JOINED.remove(this);
            channelId = null;
        }
        MAIN.removeCallbacks(statsTick);
        MAIN.post(() -> {
            onLeft(last);
            onConnectionState(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
        });
        return 0;
    }

    int setRole(int newRole) {
        if (newRole != Constants.CLIENT_ROLE_BROADCASTER && newRole != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        final int oldRole = role;
        role = newRole;
        if (channelId != null && oldRole != newRole) {
            MAIN.post(() -> onRoleChanged(oldRole, newRole));
        }
        return 0;
    }

    /**
     * Only an empty token is turned down, with -ERR_INVALID_ARGUMENT; any other string passes,
     * while the SDK has its server check the token.
     */
    static int checkToken(String token) {
        return TextUtils.isEmpty(token) ? -Constants.ERR_INVALID_ARGUMENT : 0;
    }

    boolean isJoined() {
        return channelId != null;
    }

    int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinTime);
    }

    IRtcEngineEventHandler.RtcStats stats() {
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinTime) / 1000);
        synchronized (JOINED) {
            stats.users = channelId == null ? 0 : 1 + remoteUsers(channelId).size();
        }
        return stats;
    }

    /**
     * This stub reports joined, video starting, first frame and decoding in one go with the same
     * elapsed value, though no stream or frame exists; the SDK sends these as media actually
     * arrives.
     */
    private void announceJoin(int remote) {
        int elapsed = elapsed();
        onRemoteJoined(remote, elapsed);
        onRemoteVideo(remote, Constants.REMOTE_VIDEO_STATE_STARTING, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL, elapsed);
        onRemoteFirstFrame(remote, elapsed);
        onRemoteVideo(remote, Constants.REMOTE_VIDEO_STATE_DECODING, Constants.REMOTE_VIDEO_STATE_REASON_INTERNAL, elapsed);
    }

    private static Set<Integer> remoteUsers(String channel) {
        Set<Integer> users = REMOTE_USERS.get(channel);
        if (users == null) {
            users = new LinkedHashSet<>();
            REMOTE_USERS.put(channel, users);
        }
        return users;
    }

    /** Host side: how many of this device's sessions are joined to channel. */
    static int joinedTo(String channel) {
        int count = 0;
        synchronized (JOINED) {
            for (ChannelSession s : JOINED) {
                if (channel.equals(s.channelId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Host side: a remote user enters channelId; every session joined there hears it. */
    static void hostJoin(String channel, int remoteUid) {
        tellJoined(channel, remoteUid, true, s -> s.announceJoin(remoteUid));
    }

    /** Host side: a remote user quits channelId. */
    static void hostLeave(String channel, int remoteUid) {
        tellJoined(channel, remoteUid, false, s -> {
            int elapsed = s.elapsed();
            s.onRemoteVideo(remoteUid, Constants.REMOTE_VIDEO_STATE_STOPPED,
                    Constants.REMOTE_VIDEO_STATE_REASON_REMOTE_OFFLINE, elapsed);
            s.onRemoteLeft(remoteUid, Constants.USER_OFFLINE_QUIT);
        });
    }

    /**
     * Adds (entered) or removes remoteUid among channel's users; when that changes them, event runs
     * on the main Looper for each session joined there then and still there.
     */
    private static void tellJoined(String channel, int remoteUid, boolean entered, Consumer<ChannelSession> event) {
        List<ChannelSession> targets = new ArrayList<>();
        synchronized (JOINED) {
            Set<Integer> users = remoteUsers(channel);
            if (!(entered ? users.add(remoteUid) : users.remove(remoteUid))) {
                return;
            }
            for (ChannelSession s : JOINED) {
                if (channel.equals(s.channelId)) {
                    targets.add(s);
                }
            }
        }
        MAIN.post(() -> {
            for (ChannelSession s : targets) {
                if (channel.equals(s.channelId)) {
                    event.accept(s);
                }
            }
        });
    }

    abstract void onJoined(String channel, int uid, int elapsed);

    abstract void onLeft(IRtcEngineEventHandler.RtcStats stats);

    abstract void onRoleChanged(int oldRole, int newRole);

    abstract void onConnectionState(int state, int reason);

    abstract void onStats(IRtcEngineEventHandler.RtcStats stats);

    abstract void onRemoteJoined(int uid, int elapsed);

    abstract void onRemoteFirstFrame(int uid, int elapsed);

    abstract void onRemoteVideo(int uid, int state, int reason, int elapsed);

    abstract void onRemoteLeft(int uid, int reason);
}
