/*
 * An image view that plays the live_anim frame animation as its background, running it only while
 * the view is attached to a window.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mobi.ensugar.R;

public class LiveAnimView extends AppCompatImageView {

    public LiveAnimView(Context context) {
        super(context);
        init();
    }

    public LiveAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // The cast needs the drawable resource to be a frame animation; any other drawable type
        // throws ClassCastException here.
        frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.live_anim);
        setBackgroundDrawable(frameAnimation);
    }

    private AnimationDrawable frameAnimation;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started on attach and stopped on detach, so the frames do not keep cycling while off
        // screen.
        frameAnimation.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        frameAnimation.stop();
    }
}
