/*
 * Stand-in for com.zhy.view.flowlayout.TagView (FlowLayout library, not served here): the frame a
 * TagFlowLayout puts around each tag; it holds the tag's checked state, or mirrors it when the tag
 * view is itself checkable.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class TagView extends FrameLayout implements Checkable {

    private boolean checked;

    public TagView(Context context) {
        super(context);
    }

    public View getTagView() {
        return getChildAt(0);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (getTagView() instanceof Checkable) {
            ((Checkable) getTagView()).setChecked(checked);
        }
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return getTagView() instanceof Checkable ? ((Checkable) getTagView()).isChecked() : checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(state, new int[]{android.R.attr.state_checked});
        }
        return state;
    }
}
