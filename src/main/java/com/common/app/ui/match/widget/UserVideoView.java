/*
 * Hosts a local video surface. It inflates a layout that holds a container and adds a given
 * GLSurfaceView into it. addLocalVideo adds a surface only when the container is empty, so later
 * calls are ignored while a surface is present, even when they pass a different surface.
 */
package com.common.app.ui.match.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobi.ensugar.R;

public class UserVideoView extends FrameLayout {
    private FrameLayout container;

    public UserVideoView(@NonNull Context context) {
        this(context, null);
    }

    public UserVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_user_video,this,false);
        addView(view);
        container = view.findViewById(R.id.local_video_view_container);
    }

    public void addLocalVideo(GLSurfaceView mLocalView){
        // The empty check keeps the container to at most one child.
        if(container.getChildCount() ==0){
            container.addView(mLocalView);
        }
    }
}
