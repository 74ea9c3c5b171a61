/*
 * Presents one anchor during matching: profile text, a looping preview video, a countdown bar and
 * a tips line showing like results. bindAnchor loads an anchor, refills the bar for the anchor's
 * secs and restarts the video. startCountdown then starts the bar and, for anchors with like == 1,
 * schedules a one-time wait timeout. Skip taps and the bar running out both end in the listener's
 * onSkip; the wait timeout ends in onWaitTimeout. waitToken and paused let pause or a new
 * bindAnchor cancel a timeout that is already posted.
 */
package com.common.app.ui.match.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.util.log.Logger2;

import com.common.app.gift.MorePopup;
import com.common.app.network.response.MAnchor;
import com.common.app.ui.App;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

public class MatchAnchorView extends FrameLayout {
    private ImageView backButton;
    private ImageView moreButton;
    private ImageView image;
    private TextView nameText;
    private UserInfoView userInfo;
    private TextView signatureText;
    private TextView skipButton;
    private ClipProgress progress;
    private TextView tipsText;
    private AnchorVideoView anchorVideo;
    private MatchAnchorListener listener;
    private MAnchor anchor;
    private boolean paused;
    private boolean hasData;
    /**
     * Incremented by bindAnchor and pause. A posted timeout captures it and fires only if it has
     * not changed since.
     */
    private int waitToken;

    public MatchAnchorView(@NonNull Context context) {
        this(context, null);
    }

    public MatchAnchorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchAnchorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_anchor, this, false);
        addView(view);
        backButton = view.findViewById(R.id.iv_back);
        moreButton = view.findViewById(R.id.iv_more);
        image = view.findViewById(R.id.iv_image);
        nameText = view.findViewById(R.id.tv_name);
        userInfo = view.findViewById(R.id.user_info_view);
        signatureText = view.findViewById(R.id.tv_signature);
        skipButton = view.findViewById(R.id.tv_skip);
        progress = view.findViewById(R.id.clipProgress);
        tipsText = view.findViewById(R.id.tv_tips);
        anchorVideo = view.findViewById(R.id.anchorVideoView);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the hosting screen only when the view's context is an Activity;
                // otherwise the tap does nothing.
                if(getContext() instanceof Activity){
                    ((Activity)getContext()).finish();
                }
            }
        });

        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip disables itself so repeated taps give one onSkip. startCountdown or
                // setSkipCanClick enable it again.
                skipButton.setEnabled(false);
                if (listener != null) {
                    listener.onSkip();
                }
            }
        });

        progress.setOnProgressListener(new ClipProgress.ProgressListener() {
            @Override
            public void onFinish() {
                // The bar only reaches zero after setAllTime has given it a positive duration, and
                // bindAnchor sets anchor before that, so anchor is set here.
                Logger2.log("match progress onFinish:" + anchor.nickname);
                if (listener != null) {
                    // Running out of time is reported the same way as a skip tap.
                    listener.onSkip();
                }
            }
        });

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchor != null) {
                    MorePopup.show(getContext(), v, anchor.ltid, "");
                }
            }
        });
    }

    public void releaseVideo(){
        anchorVideo.release();
    }

    public void pause() {
        // Stops the bar and invalidates any pending wait timeout. resume restarts only the video;
        // startCountdown continues the bar from its current level.
        anchorVideo.pause();
        hasData = false;
        paused = true;
        waitToken++;
        progress.stopTimer();
    }

    public MAnchor getAnchor() {
        return anchor;
    }

    public void resume() {
        paused = false;
        anchorVideo.resume();
    }

    public void bindAnchor(MAnchor data, boolean showMatchResult) {
        Logger2.log("match set data name:" + data.nickname);
        anchor = data;
        hasData = true;
        waitToken++;
        this.paused = false;
        nameText.setText(data.nickname);
        signatureText.setText(data.signature);
        userInfo.setLevelIcon(data.user_level, true);
        userInfo.setAge(data.age);
        userInfo.setSex(data.gender);

        // Example: secs 20 gives 20000 ms, so each 50 ms tick removes 10000 * 50 / 20000 = 25
        // levels and the bar empties in 400 ticks. This refills the bar but does not stop a timer
        // started by an earlier startCountdown.
        progress.setAllTime(data.secs * 1000);

        // Releasing first brings the cover back, so the previous anchor's video is hidden until
        // the new one plays.
        anchorVideo.releaseAndShowCover();
        anchorVideo.playUrl(data.video);
        Logger2.log("match set data 11111:" + data.nickname);

        // Clears the tips line; setAllTime has already shown the gray bar.
        updateResultText(false, false);
        Logger2.log("match set data 2222:" + data.nickname);
    }

    /**
     * Any like hides the gray bar, and with no likes it is left as it is. Both likes give result
     * 3, anchor only gives 2, user only gives 1, and none gives empty text.
     */
    public void updateResultText(boolean anchorLiked, boolean userLiked){
        setProgressColor(anchorLiked || userLiked);
        if (anchorLiked) {
            if (userLiked) {
                tipsText.setText(R.string.heart_match_liked_result_3);
            } else {
                tipsText.setText(R.string.heart_match_liked_result_2);
            }
        } else {
            if (userLiked) {
                tipsText.setText(R.string.heart_match_liked_result_1);
            } else {
                tipsText.setText(null);
            }
        }
    }

    public void startCountdown() {
        // Re-enables skip, which a previous tap may have disabled.
        skipButton.setEnabled(true);
        progress.startTimer();
        // Only an anchor with like == 1 gets a wait timeout, after wait seconds. The runnable is
        // dropped when it runs if pause or bindAnchor came after it was posted.
        if (anchor.like == 1) {
            final int token = waitToken;
            // The delay is anchor.wait in ms, so wait 8 posts the check 8000 ms later. Two
            // startCountdown calls with no bindAnchor or pause in between post two runnables with
            // the same token.
            App.getHelper().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !paused && token == waitToken) {
                        listener.onWaitTimeout();
                    }
                }
            }, anchor.wait * 1000);
        }
    }

    public void setOnMatchListener(MatchAnchorListener listener) {
        this.listener = listener;
    }

    public void setProgressColor(boolean canChat) {
        // true hides the gray part, so only the yellow bar shows; false changes nothing.
        progress.setGrayHidden(canChat);
    }

    public void setSkipCanClick(boolean canClick) {
        skipButton.setEnabled(canClick);
    }

    public interface MatchAnchorListener {
        void onSkip();

        void onWaitTimeout();

    }
}
