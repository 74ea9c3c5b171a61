/*
 * Supplies the tag views for a TagFlowLayout of nations. Each tag is a white-text TextView showing
 * the nation name, with a background picked from four rounded shapes by its position.
 */
package com.common.app.ui.home.search;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.common.app.network.response.Nation;
import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;
import androidx.core.content.ContextCompat;

public class NationTagAdapter extends com.zhy.view.flowlayout.TagAdapter<Nation> {
    private Context context;
    /**
     * Four backgrounds used in turn; the modulo in createTag assumes exactly four entries.
     */
    private int[] drawables = {
            R.drawable.shape_ff5f92_radius_13,
            R.drawable.shape_ff5173_radius_13,
            R.drawable.shape_cb51ff_radius_13,
            R.drawable.shape_58caf4_radius_13
    };
    public NationTagAdapter(List<Nation> data,Context context) {
        super(data);
        this.context = context;
    }

    private TextView createTag(int position,Nation nation){
        TextView tag = new TextView(context);
        tag.setTextColor(ContextCompat.getColor(context,R.color.color_white));
        tag.setTextSize(13);
        tag.setPadding(30,8,30,8);
        tag.setText(nation.nation);
        // position % 4 cycles the backgrounds, so position 5 uses index 1 and position 8 wraps
        // back to index 0.
        tag.setBackgroundResource(drawables[position % 4]);
        return tag;
    }

    @Override
    public View getView(FlowLayout parent, int position, Nation nation) {
        return createTag(position,nation);
    }
}
