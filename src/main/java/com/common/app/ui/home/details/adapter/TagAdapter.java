/*
 * Builds the tag views for a flow layout from a list of label strings. Each label becomes a white
 * TextView of size 13 on a rounded colored background, chosen by the label's position.
 */
package com.common.app.ui.home.details.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;
import androidx.core.content.ContextCompat;

public class TagAdapter extends com.zhy.view.flowlayout.TagAdapter<String> {

    private int[] tagBackgrounds = new int[]{
            R.drawable.shape_ff5f92_radius_13,
            R.drawable.shape_ff5173_radius_13,
            R.drawable.shape_cb51ff_radius_13
    };

    private Context context;

    public TagAdapter(List<String> labels, Context context) {
        super(labels);
        this.context = context;
    }

    private TextView createTag(int position, String text) {
        TextView tv = new TextView(context);
        tv.setTextColor(ContextCompat.getColor(context, R.color.color_white));
        tv.setTextSize(13);

        // setPadding takes raw pixels, so the space around the text changes with screen density.
        tv.setPadding(22, 4, 22, 4);

        tv.setText(text);
        // Positions 0 to 2 each get their own background, and any later position falls back to the
        // first; for example, position 3 uses the same background as position 0.
        tv.setBackgroundResource(position < tagBackgrounds.length ? tagBackgrounds[position] : tagBackgrounds[0]);
        return tv;
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        return createTag(position, s);
    }
}
