/*
 * Stand-in for com.jude.easyrecyclerview.decoration.SpaceDecoration (EasyRecyclerView library, not
 * served here): equal gaps of the given size between the cells of a list or grid and at its edges.
 */
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // In this stub the load-more footer gets gaps like any cell, and a horizontal grid is
        // spaced as if it were vertical. The library's decoration leaves header and footer
        // unpadded by default and follows the orientation of the grid.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spans = 1;
        int column = 0;
        int size = 1;
        boolean firstRow = position == 0;
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spans = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            column = lookup.getSpanIndex(position, spans);
            size = lookup.getSpanSize(position);
            firstRow = lookup.getSpanGroupIndex(position, spans) == 0;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spans = ((StaggeredGridLayoutManager) manager).getSpanCount();
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            column = params.isFullSpan() ? 0 : params.getSpanIndex();
            size = params.isFullSpan() ? spans : 1;
            firstRow = position < spans;
        } else if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.set(position == 0 ? space : 0, space, space, space);
            return;
        }
        // Each column keeps the same width: the gaps are shared out between neighbours.
        outRect.left = space - column * space / spans;
        outRect.right = (column + size) * space / spans;
        outRect.top = firstRow ? space : 0;
        outRect.bottom = space;
    }
}
