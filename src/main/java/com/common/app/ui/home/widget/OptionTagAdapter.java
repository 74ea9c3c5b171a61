/*
 * Builds checkable tag views for a list of options. Each tag's checked state is kept in its
 * Option's selector field, so the list from getOptions shows what the user picked without reading
 * the views.
 */
package com.common.app.ui.home.widget;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.network.response.Option;
import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.List;
import androidx.core.content.ContextCompat;

public class OptionTagAdapter extends com.zhy.view.flowlayout.TagAdapter<Option> {
    /**
     * Same list passed to the superclass. getOptions returns it, so callers read the selector
     * flags that tag clicks set.
     */
    private List<Option> options;
    public OptionTagAdapter(List<Option> options) {
        super(options);
        this.options = options;
    }

    private AppCompatCheckedTextView createTagView(Context context, final Option option) {
        final AppCompatCheckedTextView tagView = new AppCompatCheckedTextView(context);
        tagView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_labe_text));
        tagView.setTextSize(13);
        tagView.setPadding(30, 8, 30, 8);
        tagView.setText(option.name);
        tagView.setBackgroundResource(R.drawable.selector_label_bg);
        // Initial state comes from selector, so a rebuilt view shows earlier picks.
        tagView.setChecked(option.selector);

        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagView.setChecked(!tagView.isChecked());
                // Copied after the toggle so the option matches the view.
                option.selector = tagView.isChecked();
            }
        });
        return tagView;
    }

    public List<Option> getOptions(){
        return options;
    }

    @Override
    public View getView(FlowLayout parent, int position, Option option) {
        return createTagView(parent.getContext(),option);
    }


}
