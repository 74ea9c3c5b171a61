// Stand-in for the dueeeke video player library (not served here): a video view on Android's
// MediaPlayer (made by the configured PlayerFactory) drawing into a TextureView.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports play states to its listeners: PREPARING on start, PREPARED, PLAYING, PAUSED,
 * PLAYBACK_COMPLETED, ERROR, and IDLE after release.
 */
public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Only centre crop is handled separately in applyScale. The library's other scale types (16:9,
     * 4:3, match parent and original) all fit the video inside the view in this stub.
     */
    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    public interface OnStateChangeListener {
        /**
         * This stub never calls onPlayerStateChanged. The library's VideoView reports its screen
         * modes (normal, full screen, tiny) through it.
         */
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    private final TextureView textureView;
    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    private Surface surface;
    private String url;
    private boolean looping;
    private boolean mute;
    private int scaleType = SCREEN_SCALE_DEFAULT;
    private int state = STATE_IDLE;
    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) {
            float volume = mute ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    public void setScreenScaleType(int screenScaleType) {
        scaleType = screenScaleType;
        applyScale();
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        listeners.add(listener);
    }

    /** Replaces every listener added before with this one. */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public int getCurrentPlayState() {
        return state;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** Prepares and plays the url; from PAUSED it resumes. */
    public void start() {
        if (state == STATE_PAUSED) {
            resume();
            return;
        }
        if (url == null || url.isEmpty() || state != STATE_IDLE && state != STATE_ERROR && state != STATE_PLAYBACK_COMPLETED) {
            return;
        }
        releasePlayer();
        // This stub plays through a plain Android MediaPlayer from the configured factory. The
        // library's factories make its own AbstractPlayer wrappers instead.
        player = VideoViewManager.getConfig().playerFactory.createPlayer(getContext());
        player.setLooping(looping);
        player.setOnPreparedListener(mp -> {
            setState(STATE_PREPARED);
            mp.start();
            setState(STATE_PLAYING);
        });
        player.setOnCompletionListener(mp -> setState(STATE_PLAYBACK_COMPLETED));
        player.setOnErrorListener((mp, what, extra) -> {
            setState(STATE_ERROR);
            return true;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            applyScale();
        });
        try {
            player.setDataSource(getContext(), Uri.parse(url));
            if (surface != null) {
                player.setSurface(surface);
            }
            setState(STATE_PREPARING);
            setMute(mute);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (player != null && state == STATE_PAUSED) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    public void release() {
        releasePlayer();
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(int newState) {
        state = newState;
        for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPlayStateChanged(newState);
        }
    }

    /** Centre crop scales the texture so the video fills the view; otherwise it fits. */
    private void applyScale() {
        if (videoWidth == 0 || videoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewRatio = (float) getWidth() / getHeight();
        float videoRatio = (float) videoWidth / videoHeight;
        float sx = 1f;
        float sy = 1f;
        if (scaleType == SCREEN_SCALE_CENTER_CROP) {
            if (videoRatio > viewRatio) sx = videoRatio / viewRatio; else sy = viewRatio / videoRatio;
        } else {
            if (videoRatio > viewRatio) sy = viewRatio / videoRatio; else sx = videoRatio / viewRatio;
        }
        textureView.setScaleX(sx);
        textureView.setScaleY(sy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
