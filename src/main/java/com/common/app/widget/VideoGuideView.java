/*
 * Shows a full-size guide layout that hides itself after one tap on this frame; nothing here makes
 * it visible again.
 */
package com.common.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mobi.ensugar.R;

public class VideoGuideView extends FrameLayout {
    public VideoGuideView(Context context) {
        super(context);
        initView();
    }

    public VideoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void hide() {
        // GONE also frees the layout space the guide took up.
        setVisibility(GONE);
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_video_guide, this, false);
        addView(rootView);
        // The listener is on this frame, so taps taken by clickable children of the inflated
        // layout never dismiss it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }
}
