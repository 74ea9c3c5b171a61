/*
 * Switches between a start prompt and a Lottie start animation. showStart and showAnim each make
 * one layout visible and hide the other, and stopAnim cancels the animation and hides its layout.
 * The back button closes the host Activity, and the start text's tap action comes from
 * setOnStartListener.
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

import com.airbnb.lottie.LottieAnimationView;
import com.mobi.ensugar.R;

public class MatchStartView extends FrameLayout {
    private ImageView backButton;
    private View startLayout;
    private View animLayout;
    private TextView startText;
    private LottieAnimationView anim;

    public MatchStartView(@NonNull Context context) {
        this(context, null);
    }

    public MatchStartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchStartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_start, this, false);
        addView(view);
        backButton = view.findViewById(R.id.iv_back);
        startLayout = view.findViewById(R.id.ll_start_view);
        animLayout = view.findViewById(R.id.rl_start_anim_view);
        anim = view.findViewById(R.id.lottieAnimationView);
        startText = view.findViewById(R.id.tv_start);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getContext() instanceof Activity){
                    ((Activity)getContext()).finish();
                }
            }
        });

        // This empty listener is replaced by setOnStartListener; until then, tapping the text does
        // nothing.
        startText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    public void showStart() {
        animLayout.setVisibility(GONE);
        startLayout.setVisibility(VISIBLE);
    }

    public void showAnim() {
        startLayout.setVisibility(GONE);
        animLayout.setVisibility(VISIBLE);
        // The animation asset is loaded again on each showAnim call before it plays.
        anim.setAnimation("match_start.json");
        anim.playAnimation();
    }

    public void stopAnim() {
        anim.cancelAnimation();
        // The start layout is not shown here, so both layouts stay hidden until showStart is
        // called.
        animLayout.setVisibility(GONE);
    }

    public void setOnStartListener(View.OnClickListener listener){
        startText.setOnClickListener(listener);
    }
}
