/*
 * Wraps an AliVcMediaPlayer in a layout that stacks a surface, a cover image, a play button, a
 * spinner and a buffer-speed label, and ties playback both to caller calls and to the surface
 * lifecycle. A load call stores the url, shows a cover for http sources and prepares the player,
 * either to play at once or held paused. The paused, prepared and muted flags are shared between
 * the public calls and the player's listeners: onPrepared plays only when no flag blocks it, info
 * events toggle the loading views, and the first frame hides the cover. Surface destruction
 * pauses, and surface creation rebinds or rebuilds the player.
 */
package com.common.app.svideo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.util.log.Logger2;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.common.app.common.widget.ProgressView;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;

public class AliVideoPlayer extends RelativeLayout {
    /**
     * Null after destroy() until surfaceCreated rebuilds one; the public calls other than
     * destroy() check for null before using it.
     */
    private AliVcMediaPlayer player;
    private SurfaceView surfaceView;
    private ImageView playButton;
    private ProgressView loadingProgress;
    private ImageView coverView;
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
            holder.setKeepScreenOn(true);
            if (player != null) {
                Logger2.log("AliVideo onSurfaceCreated -playerState->" + player.getPlayerState() + "-name->" + videoName);
                player.setVideoSurface(surfaceView.getHolder().getSurface());
                // Resumes only while paused is false; because surfaceDestroyed calls pause(),
                // which sets paused, a surface recreated after being destroyed stays paused here
                // until resume() is called.
                if (!paused && !player.isPlaying()) {
                    resume();
                }
            } else {
                Logger2.log("AliVideo onSurfaceCreated 2 name:" + videoName);
                // A player rebuilt here has no source yet; it only gets one when prepareVideo runs
                // again.
                createPlayer();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger2.log("AliVideo surfaceChanged name:" + videoName + "-w->" + width + "-h->" + height);
            if (player != null) {
                player.setSurfaceChanged();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger2.log("AliVideo surfaceDestroyed name:" + videoName);
            pause();
        }
    };

    public AliVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public AliVideoPlayer(Context context) {
        this(context, null);
    }

    public AliVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 为 true 时不自动播放，也不恢复播放
     */
    private boolean muted;

    /**
     * The early return on an empty url or missing player leaves paused unchanged; otherwise paused
     * is set to the opposite of autoPlay, so that onPrepared and info code 3 know whether to hold
     * playback.
     */
    private void prepareVideo(boolean autoPlay) {
        if (TextUtils.isEmpty(videoUrl) || player == null) {
            return;
        }
        Logger2.log("AliVideo prepare autoPlay:" + autoPlay + "-name->" + videoName);
        if (autoPlay) {
            paused = false;
            player.prepareAndPlay(videoUrl);
        } else {
            paused = true;
            player.prepareToPlay(videoUrl);
        }
    }

    private TextView bufferSpeedText;

    /**
     * Set by onPrepared and by every info event, and cleared at the start of each load; it decides
     * whether resumePlayback can call player.resume() or must prepare instead.
     */
    private boolean prepared;

    /**
     * Set by pause() and prepareVideo(false); cleared by prepareVideo(true), and by resumePlayback
     * whenever a player exists and muted is false.
     */
    private boolean paused;

    /**
     * Only changes the play button on completion; createPlayer turns circular play on regardless
     * of this flag.
     */
    private boolean loopPlay;

    /**
     * 设置为 true 时阻止自动播放和恢复播放
     */
    public void setVoice(boolean muted) {
        this.muted = muted;
    }

    /**
     * 是否循环播放
     */
    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    /**
     * Passed straight to the player and not stored, so a player rebuilt in surfaceCreated starts
     * without this setting.
     */
    public void setCloseVideoVoice(boolean mute) {
        if (player != null) {
            player.setMuteMode(mute);
        }
    }

    private void hideCover() {
        if (coverView.getVisibility() == VISIBLE) {
            coverView.setVisibility(GONE);
        }
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout directly, so the views found below
        // are children of this player.
        View view = View.inflate(getContext(), R.layout.view_ali_video_play, this);
        surfaceView = view.findViewById(R.id.surfaceView);
        surfaceView.setZOrderMediaOverlay(true);
        loadingProgress = view.findViewById(R.id.pb_loading);
        playButton = view.findViewById(R.id.iv_play);
        coverView = view.findViewById(R.id.iv_cover);
        bufferSpeedText = view.findViewById(R.id.tv_buffer_speed);
        addSurfaceCallback();
        // Creating the player at construction means a load call made right after construction
        // finds a non-null player.
        createPlayer();
    }

    private boolean surfaceCallbackAdded;

    /**
     * Ties playback to the surface (attached at construction; a screen may call it again, which
     * adds nothing).
     */
    public void addSurfaceCallback() {
        if (!surfaceCallbackAdded) {
            surfaceCallbackAdded = true;
            surfaceView.getHolder().addCallback(surfaceCallback);
        }
    }

    private void createPlayer() {
        player = new AliVcMediaPlayer(getContext(), surfaceView);
        player.setCirclePlay(true);
        player.setVideoScalingMode(MediaPlayer.VideoScalingMode.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        player.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
            @Override
            public void onPrepared() {
                Logger2.log("AliVideo onPrepared -playerState->" + player.getPlayerState() + "-isPause->" + paused + "-isPlaying->" + player.isPlaying() +
                        "-isVoice->" + muted + "-name->" + videoName);
                prepared = true;
                // All three checks must pass: muted or paused holds the prepared video, and the
                // isPlaying check avoids calling play() on a player that is already playing.
                if (!muted && !paused && !player.isPlaying()) {
                    Logger2.log("AliVideo onPrepared play");
                    player.play();
                }
            }
        });
        player.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
            @Override
            public void onError(int i, String s) {
                // Errors bring back the play button, whose click handler stops the player and
                // re-prepares the same url.
                playButton.setVisibility(VISIBLE);
                loadingProgress.setVisibility(GONE);
                Logger2.log("AliVideo play error:" + i + "-msg->" + s + "-url->" + videoUrl + "-name->" + videoName);
            }
        });
        player.setCompletedListener(new MediaPlayer.MediaPlayerCompletedListener() {
            @Override
            public void onCompleted() {
                Logger2.log("AliVideo play onCompleted");
                if (loopPlay) {
                    playButton.setVisibility(GONE);
                } else {
                    playButton.setVisibility(VISIBLE);
                }
            }
        });
        player.setFrameInfoListener(new MediaPlayer.MediaPlayerFrameInfoListener() {
            @Override
            public void onFrameInfoListener() {
                Logger2.log("AliVideo play setFrameInfoListener");
                hideCover();
            }
        });
        player.setInfoListener(new MediaPlayer.MediaPlayerInfoListener() {
            @Override
            public void onInfo(int info, int i1) {
                // Every info code, not only the ones handled below, counts as prepared for
                // resumePlayback.
                prepared = true;
                int state = player.getPlayerState();
                Logger2.log("AliVideo setInfoListener i" + info + "-->" + i1 + "-isPause->" + paused + "-isPrepared->" + prepared + "-playerState->" + state + "-name->" + videoName);

                switch (info) {
                    // Code 3 pauses the player again whenever paused is set, which holds a video
                    // loaded with autoPlay false or paused earlier.
                    case 3:
                        if (paused) {
                            player.pause();
                        }
                        break;
                    // Codes 101 and 102 show and hide the spinner and speed label; 105 writes i1
                    // into the label, so 240 becomes "240KB/s".
                    case 101:
                        loadingProgress.setVisibility(VISIBLE);
                        bufferSpeedText.setVisibility(VISIBLE);
                        break;
                    case 102:
                        loadingProgress.setVisibility(GONE);
                        playButton.setVisibility(GONE);
                        bufferSpeedText.setVisibility(GONE);
                        break;
                    case 105:
                        playButton.setVisibility(GONE);
                        bufferSpeedText.setText(String.format("%sKB/s", i1));
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from scratch with stop then prepareAndPlay on the stored url; paused
                // and prepared are left as they were.
                playButton.setVisibility(GONE);
                loadingProgress.setVisibility(VISIBLE);
                player.stop();
                player.prepareAndPlay(videoUrl);
            }
        });

    }

    private String videoUrl;

    private String videoName;

    /**
     * if the url starts with "http", the cover image is shown until the first frame
     */
    public void setVideoUrl(String videoUrl) {
        loadVideo(videoUrl, true);
    }

    public void loadVideo(String videoUrl, boolean autoPlay) {
        loadVideoFull(videoUrl, autoPlay, "", "");
    }

    public void loadVideoWithCover(String videoUrl, String videoCoveUrl) {
        loadVideoFull(videoUrl, true, videoCoveUrl, "");
    }

    public void loadVideoFull(String videoUrl, boolean autoPlay, String videoCoveUrl, String videoName) {
        this.videoUrl = videoUrl;
        this.videoName = videoName;
        Logger2.log("AliVideo setVideoUrl name:" + videoName);
        // Only http sources get a cover; with no cover url the video url itself is handed to the
        // image loader, which is what loadVideo and setVideoUrl always do by passing an empty
        // cover.
        if (videoUrl.startsWith("http")) {
            coverView.setVisibility(VISIBLE);
            final String coverUrl = TextUtils.isEmpty(videoCoveUrl) ? videoUrl : videoCoveUrl;
            ImageLoader.getInstance().loadImageWithContext(getContext(), coverUrl, coverView, ImageOptions.optionsWithPlaceholder(R.drawable.sugar_logo_call_bg));
        } else {
            coverView.setVisibility(GONE);
        }
        // Reset before preparing, so that a resume arriving before the new source reports in does
        // not call player.resume() on it; onPrepared or any info event sets it again.
        prepared = false;
        prepareVideo(autoPlay);
    }

    public void resume() {
        resumePlayback(false);
    }

    /**
     * 恢复播放
     */
    public void resumePlayback(boolean voice) {
        Logger2.log("AliVideo onResume isPause:" + paused + "-isPrepared->" + prepared + "-isVoice->" + muted + "-isPlay->" + voice + "-name->" + videoName);
        if (muted) {
            return;
        }
        if (player != null) {
            // Example: after loadVideo(url, false), paused is true and prepared is false; a
            // resume() before any info event skips both player calls but clears paused, so the
            // later onPrepared plays the video. With voice true, the unprepared video is
            // re-prepared with autoPlay instead.
            if (prepared) {
                player.resume();
            } else if (voice) {
                prepareVideo(true);
            }
            paused = false;
        }
    }

    public void pause() {
        paused = true;
        // paused is recorded even with no player or when nothing is playing, so a later
        // surfaceCreated or onPrepared still holds playback.
        if (player != null && player.isPlaying()) {
            Logger2.log("AliVideo onPause name:" + videoName + "-isPlaying->" + player.isPlaying());
            player.pause();
        }
    }

    public void destroy() {
        Logger2.log("AliVideo destroy name:" + videoName);
        // After this, the play-related calls skip the player until surfaceCreated builds a new
        // one; prepared and paused keep their last values.
        player.destroy();
        player = null;
    }
}
