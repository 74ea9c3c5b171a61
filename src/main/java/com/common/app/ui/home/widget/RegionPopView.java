/*
 * Shows a scrollable, margined panel of nation tags and reports a tapped nation to a listener.
 * setupLayout builds the scroll view and flow layout once at construction. showRegions later
 * installs a fresh adapter over the given list and records which nation to highlight. A tap does
 * not move the highlight; it only forwards the nation, so a caller wanting a new highlight calls
 * showRegions again.
 */
package com.common.app.ui.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.common.app.helper.DisplayUtils;
import com.common.app.network.response.Nation;
import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import androidx.core.content.ContextCompat;

public class RegionPopView extends FrameLayout {

    /*选中了某项*/
    public interface OnRegionSelectListener {
        void onRegionSelected(Nation nation);
    }

    private TagFlowLayout tagLayout;
    private Nation selectedNation;
    private OnRegionSelectListener listener;

    public RegionPopView(Context context) {
        this(context, null);
    }

    public RegionPopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegionPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    private void setupLayout() {
        NestedScrollView scrollView = new NestedScrollView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 25 dp side margins, converted to pixels for the layout params.
        lp.leftMargin = (int) DisplayUtils.dpToPx(getContext(), 25);
        lp.rightMargin = (int) DisplayUtils.dpToPx(getContext(), 25);
        scrollView.setBackgroundResource(R.drawable.shape_home_region_bg);
        addView(scrollView, lp);
        // The tag layout sits inside the NestedScrollView so a long nation list scrolls within the
        // panel.
        tagLayout = new TagFlowLayout(getContext());
        tagLayout.setPadding(20, 40, 20, 40);
        scrollView.addView(tagLayout);
    }

    public void showRegions(List<Nation> list, Nation nation) {
        // Stored before setAdapter, since the adapter reads it while creating tag views.
        this.selectedNation = nation;
        final RegionTagAdapter adapter = new RegionTagAdapter(list);
        tagLayout.setAdapter(adapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Nation nation = adapter.getItem(position);
                // With no listener set, taps are ignored. The listener is read at tap time, so it
                // may be set before or after showRegions.
                if (listener != null) {
                    listener.onRegionSelected(nation);
                }
                return false;
            }
        });
    }

    /**
     * 选中监听
     */
    public void setOnSelectTagListener(OnRegionSelectListener listener) {
        this.listener = listener;
    }

    private class RegionTagAdapter extends com.zhy.view.flowlayout.TagAdapter<Nation> {
        public RegionTagAdapter(List<Nation> data) {
            super(data);
        }

        private TextView createTagView(Context context, final Nation nation) {
            TextView textView = new TextView(context);
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_white));
            textView.setTextSize(14);
            textView.setPadding(30, 8, 30, 8);
            textView.setText(nation.nation);

            // Compared by reference, so only the very same Nation instance that sits in the list
            // gets the selected background.
            if (selectedNation != null && selectedNation == nation) {
                textView.setBackgroundResource(R.drawable.shape_region_text_bg_select);
            } else {
                textView.setBackgroundResource(R.drawable.shape_region_text_bg);
            }
            return textView;
        }

        @Override
        public View getView(FlowLayout parent, int position, Nation nation) {
            return createTagView(parent.getContext(), nation);
        }
    }
}
