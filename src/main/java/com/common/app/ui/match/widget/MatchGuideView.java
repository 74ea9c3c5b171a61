/*
 * Inflates the match guide layout and adds it as the view's only child; the view has no behaviour
 * or state beyond that layout.
 */
package com.common.app.ui.match.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobi.ensugar.R;

public class MatchGuideView extends FrameLayout {
    public MatchGuideView(@NonNull Context context) {
        this(context, null);
    }

    public MatchGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Inflating with attachToRoot false and then calling addView adds the layout root as a
        // child of this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_guide_view,this,false);
        addView(view);
    }
}
