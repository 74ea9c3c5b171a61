/*
 * Wraps a looping, center-cropped video player with a cover view laid over it. The cover stays up
 * until the player reports the playing state, and releaseAndShowCover puts it back. Calling
 * releaseAndShowCover before playUrl keeps the cover over the player until the new clip actually
 * plays. pause, resume and release pass straight to the player.
 */
package com.common.app.ui.match.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.util.log.Logger2;

import com.dueeeke.videoplayer.player.VideoView;
import com.mobi.ensugar.R;

public class AnchorVideoView extends FrameLayout {
    private VideoView videoView;
    private View cover;

    public AnchorVideoView(@NonNull Context context) {
        this(context, null);
    }

    public AnchorVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot false and then calling addView makes the layout root the
        // single child of this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_anchor_video, this, false);
        addView(view);
        videoView = view.findViewById(R.id.videoView);
        cover = view.findViewById(R.id.fl_cover);
        videoView.setLooping(true);
        videoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
        // The listener runs for every state change of this player, so the mute and cover rules
        // below hold for each clip started through playUrl.
        videoView.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                super.onPlayStateChanged(playState);
                Logger2.log("match play onPlayStateChanged:" + playState);
                switch (playState) {
                    case VideoView.STATE_PREPARING:
                        // The player is muted each time it starts preparing, so every clip plays
                        // without sound.
                        videoView.setMute(true);
                        break;
                    case VideoView.STATE_PLAYING:
                        // The cover is hidden only once frames are playing, so it stays over the
                        // player while the clip buffers.
                        cover.setVisibility(GONE);
                        break;
                }
            }
        });
    }

    public void releaseAndShowCover() {
        // The player is released before the cover is shown, so the next playUrl starts a fresh
        // clip behind the cover.
        videoView.release();
        cover.setVisibility(VISIBLE);
    }

    public void playUrl(String videoUrl) {
        Logger2.log("match play anchor video:" + videoUrl);
        videoView.setUrl(videoUrl);
        videoView.start();
    }


    public void pause() {
        videoView.pause();
    }

    public void resume() {
        videoView.resume();
    }

    public void release() {
        videoView.release();
    }

}
