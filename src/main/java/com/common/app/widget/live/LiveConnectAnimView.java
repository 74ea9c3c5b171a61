/*
 * An image view that plays the anim_live_on_mike_play frame animation as its background, starting
 * it on attach and stopping it on detach.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mobi.ensugar.R;

public class LiveConnectAnimView extends AppCompatImageView {

    public LiveConnectAnimView(Context context) {
        super(context);
        init();
    }

    public LiveConnectAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveConnectAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // The cast needs the drawable resource to be a frame animation; any other drawable type
        // throws ClassCastException.
        frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_live_on_mike_play);
        setBackgroundDrawable(frameAnimation);
    }

    private AnimationDrawable frameAnimation;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tied to the window lifecycle so the animation does not run while the view is detached.
        frameAnimation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        frameAnimation.stop();
    }
}
