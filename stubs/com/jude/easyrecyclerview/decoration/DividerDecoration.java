/*
 * Stand-in for com.jude.easyrecyclerview.decoration.DividerDecoration (EasyRecyclerView library, not
 * served here): a line of one colour and height under each row, inset on the left and right.
 */
package com.jude.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final ColorDrawable line;
    private final int height;
    private final int paddingLeft;
    private final int paddingRight;

    public DividerDecoration(int color, int height) {
        this(color, height, 0, 0);
    }

    public DividerDecoration(int color, int height, int paddingLeft, int paddingRight) {
        this.line = new ColorDrawable(color);
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    /** Rows get a line under them; the load-more footer of a RecyclerArrayAdapter does not. */
    private boolean isRow(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        int rows = adapter instanceof RecyclerArrayAdapter
                ? ((RecyclerArrayAdapter<?>) adapter).getCount() : adapter.getItemCount();
        return position < rows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isRow(parent, parent.getChildAdapterPosition(view)) ? height : 0);
    }

    /**
     * In this stub lines are always drawn under rows. The library's decoration follows the
     * orientation of a LinearLayoutManager and draws vertical lines between the items of a
     * horizontal list.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!isRow(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            int top = child.getBottom() + (int) child.getTranslationY();
            line.setBounds(left, top, right, top + height);
            line.draw(c);
        }
    }
}
