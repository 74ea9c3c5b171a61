// Stand-in for the SVGA animation player (not served here): plays an SVGAVideoEntity's frames at
// its fps and reports steps, repeats and the finish to its SVGACallback. The JSON form carries no
// pictures, so nothing is drawn beyond the ImageView itself.
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    /** Loops to play; 0 repeats until stopped. */
    private int loops;
    private int loopsPlayed;
    private int frame;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || videoItem == null) {
                return;
            }
            frame++;
            if (frame >= videoItem.frames) {
                loopsPlayed++;
                if (loops > 0 && loopsPlayed >= loops) {
                    playing = false;
                    if (callback != null) callback.onFinished();
                    return;
                }
                frame = 0;
                if (callback != null) callback.onRepeat();
            }
            step();
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        stopAnimation(false);
        this.videoItem = videoItem;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public boolean isAnimating() {
        return playing;
    }

    /** Plays from the first frame; does nothing without a video item. */
    public void startAnimation() {
        if (videoItem == null) {
            return;
        }
        removeCallbacks(tick);
        playing = true;
        frame = 0;
        loopsPlayed = 0;
        step();
    }

    public void stopAnimation() {
        stopAnimation(true);
    }

    private void stopAnimation(boolean report) {
        removeCallbacks(tick);
        boolean wasPlaying = playing;
        playing = false;
        if (report && wasPlaying && callback != null) {
            callback.onFinished();
        }
    }

    private void step() {
        if (callback != null) {
            callback.onStep(frame, (double) frame / videoItem.frames);
        }
        postDelayed(tick, 1000L / videoItem.fps);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation(false);
    }
}
