// Stand-in for the old Aliyun player SDK (not served here): plays through Android's MediaPlayer on
// the given SurfaceView and reports in the SDK's listener shapes.
package com.alivc.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceView;

public class AliVcMediaPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;

    private final Context context;
    private final SurfaceView surfaceView;
    private android.media.MediaPlayer player;
    private int state = STATE_IDLE;
    private boolean loop;
    private boolean mute;
    private MediaPlayer.MediaPlayerPreparedListener preparedListener;
    private MediaPlayer.MediaPlayerErrorListener errorListener;
    private MediaPlayer.MediaPlayerCompletedListener completedListener;
    private MediaPlayer.MediaPlayerFrameInfoListener frameInfoListener;
    private MediaPlayer.MediaPlayerInfoListener infoListener;

    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    public void setCirclePlay(boolean loop) {
        this.loop = loop;
        if (player != null) player.setLooping(loop);
    }

    /** Kept; the SurfaceView's own size decides the picture's size. */
    public void setVideoScalingMode(MediaPlayer.VideoScalingMode mode) {
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener listener) {
        completedListener = listener;
    }

    public void setFrameInfoListener(MediaPlayer.MediaPlayerFrameInfoListener listener) {
        frameInfoListener = listener;
    }

    public void setInfoListener(MediaPlayer.MediaPlayerInfoListener listener) {
        infoListener = listener;
    }

    public int getPlayerState() {
        return state;
    }

    public void setVideoSurface(Surface surface) {
        if (player != null) player.setSurface(surface);
    }

    public void setSurfaceChanged() {
    }

    public boolean isPlaying() {
        return player != null && state == STATE_STARTED;
    }

    public void prepareAndPlay(String url) {
        prepare(url, true);
    }

    public void prepareToPlay(String url) {
        prepare(url, false);
    }

    public void play() {
        if (player != null && (state == STATE_PREPARED || state == STATE_PAUSED)) {
            player.start();
            state = STATE_STARTED;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        play();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        state = STATE_STOPPED;
    }

    public void destroy() {
        stop();
        state = STATE_IDLE;
    }

    public void setMuteMode(boolean mute) {
        this.mute = mute;
        if (player != null) player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    private void prepare(String url, final boolean autoPlay) {
        stop();
        player = new android.media.MediaPlayer();
        player.setLooping(loop);
        setMuteMode(mute);
        player.setOnPreparedListener(mp -> {
            state = STATE_PREPARED;
            if (preparedListener != null) preparedListener.onPrepared();
            if (autoPlay) play();
        });
        player.setOnInfoListener((mp, what, extra) -> {
            if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && frameInfoListener != null) {
                frameInfoListener.onFrameInfoListener();
            }
            if (infoListener != null) infoListener.onInfo(what, extra);
            return true;
        });
        player.setOnCompletionListener(mp -> {
            if (completedListener != null) completedListener.onCompleted();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (errorListener != null) errorListener.onError(what, "playback error " + extra);
            return true;
        });
        try {
            player.setDataSource(context, Uri.parse(url));
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                player.setSurface(surfaceView.getHolder().getSurface());
            }
            player.prepareAsync();
        } catch (Exception e) {
            if (errorListener != null) errorListener.onError(-1, String.valueOf(e.getMessage()));
        }
    }
}
