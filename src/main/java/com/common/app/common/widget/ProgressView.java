/*
 * Image view that shows the loading_anim frame animation as its background and runs it only while
 * attached to a window. Every constructor calls init, which fetches and sets the drawable once, so
 * onAttachedToWindow and onDetachedFromWindow can start and stop it without null checks.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mobi.ensugar.R;

public class ProgressView extends AppCompatImageView {

    private AnimationDrawable loadingAnim;

    public ProgressView(Context context) {
        super(context);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        // The cast requires loading_anim to be an animation-list drawable.
        loadingAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
        setBackgroundDrawable(loadingAnim);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadingAnim.start();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingAnim.stop();
    }


}
