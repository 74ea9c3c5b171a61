// Stand-in for the beauty effect panel of the Agora-with-FaceUnity kit (not served here): one slider
// per beauty setting of the FURenderer stand-in.
package io.agora.rtcwithfu.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.faceunity.FURenderer;

/**
 * Fills the container with labelled sliders (0..100) whose changes go straight to the renderer,
 * which keeps them.
 */
public class EffectPanel {
    private final LinearLayout container;
    private final FURenderer renderer;

    public EffectPanel(LinearLayout container, FURenderer renderer) {
        this.container = container;
        this.renderer = renderer;
        container.setOrientation(LinearLayout.VERTICAL);
        addSlider("Whiten", FURenderer.getColorLevel(), 0);
        addSlider("Smooth", FURenderer.getBlurLevel(), 1);
        addSlider("Ruddy", FURenderer.getRedLevel(), 2);
        container.setVisibility(View.GONE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    private void addSlider(String label, float value, final int which) {
        TextView title = new TextView(container.getContext());
        title.setText(label);
        title.setTextColor(0xFFFFFFFF);
        container.addView(title);
        SeekBar bar = new SeekBar(container.getContext());
        bar.setMax(100);
        bar.setProgress(Math.round(value * 100));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float level = progress / 100f;
                if (which == 0) {
                    renderer.setColorLevel(level);
                } else if (which == 1) {
                    renderer.setBlurLevel(level);
                } else {
                    renderer.setRedLevel(level);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        container.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
