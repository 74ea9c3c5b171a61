/*
 * Plays call and room audio through one shared MediaPlayer. Sources are the bundled looping
 * incoming-call sound, any raw resource with caller-chosen looping, or a URL stream with a
 * completion listener. Callers reach it through getInstance() and end playback with stop(), which
 * CallUtils.showDisturbDialog also calls; stop() reports each attempt and its result through
 * EventLogger.
 */
package com.common.app.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import base.util.log.Logger2;

import com.common.app.act.EventLogger;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

import java.io.IOException;

/**
 * Singleton holding at most one MediaPlayer. playRingtone and playRawResource stop the current
 * player first, while playUrl releases the current player directly.
 */
public class CallAudioPlayer {
    private static CallAudioPlayer instance;
    private MediaPlayer mediaPlayer;

    private CallAudioPlayer() {
    }

    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads racing on
     * first use still end up with a single object.
     */
    public static CallAudioPlayer getInstance() {
        if (instance == null) {
            synchronized (CallAudioPlayer.class) {
                if (instance == null) {
                    instance = new CallAudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Plays R.raw.call_audio on loop only when the ringer mode is normal, so silent and vibrate
     * modes stay quiet; any exception during setup is logged and swallowed.
     */
    public void playRingtone(Context context) {
        // Silent while App.callInProgress is true. CallUtils.hangUp sets it false.
        if (App.callInProgress) return;
        // The previous player is stopped and released before the field is replaced, even when the
        // ringer check below then skips playback.
        stop();
        Logger2.a("im play audio start");

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Logger2.a("im play audio start 2");
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                mediaPlayer = new MediaPlayer();
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(R.raw.call_audio);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                // prepare() is synchronous, so start() runs only once the data is loaded;
                // setLooping after start still applies to the current playback.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                }
                Logger2.a("im play success");
                new EventLogger()
                        .setEvent("mp4 play")
                        .setEventType("play")
                        .setEventResult("success")
                        .send();
            } catch (Exception e) {
                Logger2.a("im play audio start error");
                e.printStackTrace();
            }
        } else {
            Logger2.a("im play audio start no play");
        }
    }

    /**
     * Same steps as playRingtone without the call-in-progress and ringer checks. If setup throws,
     * mediaPlayer still refers to the new player, and the next stop() releases it.
     */
    public void playRawResource(Context context, int rawId, boolean isLooping) {
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setLooping(isLooping);
            }
            Logger2.a("room mp4 play");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases any old player directly, with no stop() and none of its events. The blocking
     * prepare() loads the stream on the calling thread, and the listener fires when playback ends.
     * Only IOException is caught, so other runtime errors from the player reach the caller.
     */
    public void playUrl(String url, MediaPlayer.OnCompletionListener listener) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a stop attempt on every call, even with no player. Only a playing player is stopped, but
     * any player is released and the field is cleared either way.
     */
    public void stop() {
        Logger2.a("room mp4 stop");
        new EventLogger()
                .setEvent("mp4 play")
                .setEventType("stop")
                .setEventResult("start")
                .send();
        try {
            // The success event is sent only when a player was actually playing; release() then
            // frees the player whatever its state.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                new EventLogger()
                        .setEvent("mp4 play")
                        .setEventType("stop")
                        .setEventResult("success")
                        .send();
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        } catch (Exception e) {
            // If stop or release throws, the assignment to null is skipped and the field keeps the
            // player.
            new EventLogger()
                    .setEvent("mp4 play")
                    .setEventType("stop")
                    .setEventResult("error")
                    .send();
            e.printStackTrace();
        }
    }
}
