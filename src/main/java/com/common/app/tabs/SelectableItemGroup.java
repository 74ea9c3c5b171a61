/*
 * Fills a vertical LinearLayout with item views made by the subclass's createItemHolder, either in
 * rows of itemSpanCount cells or one item per line, and tracks which item was tapped last.
 * addItems and clearItems change only the list; refresh rebuilds every view from it. Taps are
 * reported to an OnItemSelectedListener as selected, deselected or reselected. Column count,
 * gravity, divider and width settings take effect at the next refresh.
 */
package com.common.app.tabs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.common.app.helper.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a list view for linear layout with single item selection ability and insertion/deletion functionality.
 */

public abstract class SelectableItemGroup<T> {

    private Context context;
    private LinearLayout rootLayout;
    private List<T> items;
    /**
     * Passed to DisplayUtils.getItemWidth; set through setItemWeight.
     */
    private float itemWidth = 0;
    private int itemSpanCount;
    private int columnCount;
    private int gravity = Gravity.START;
    private int dividerResId;
    private boolean wrapEachItem;
    private OnItemSelectedListener listener;
    /**
     * The holder tapped last. It changes only when a listener is set, and refresh does not reset
     * it.
     */
    private ItemHolder selectedItem;

    protected SelectableItemGroup(LinearLayout rootLayout) {
        this(rootLayout, 1);
    }

    protected SelectableItemGroup(LinearLayout rootLayout, int itemSpanCount) {
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        this.rootLayout = rootLayout;
        this.itemSpanCount = itemSpanCount;
        // Set together with itemSpanCount, so it always equals it.
        this.columnCount = itemSpanCount;
        this.context = rootLayout.getContext();
        this.items = new ArrayList<>();
    }

    public void addItems(List<T> items) {
        // Appends without rebuilding views; call refresh to show the new items.
        this.items.addAll(items);
    }

    public void clearItems() {
        this.items.clear();
    }

    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void refresh() {
        populate(rootLayout);
    }

    public void setDividerResId(int dividerResId) {
        this.dividerResId = dividerResId;
    }

    /**
     * Items per row; takes effect at the next refresh().
     */
    public void setColumnCount(int columnCount) {
        this.itemSpanCount = columnCount;
        this.columnCount = columnCount;
    }

    /**
     * With one column, wraps each item in its own row sized like a grid cell.
     */
    public void setAdjustSize(boolean adjustSize) {
        this.wrapEachItem = adjustSize;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Used for cell widths only when views are placed in rows, that is with several columns or
     * after setAdjustSize(true).
     */
    public void setItemWeight(float itemWeight) {
        this.itemWidth = itemWeight;
    }

    /**
     * Click handlers are attached while binding, so a listener set after refresh has no effect
     * until the next refresh.
     */
    public void setOnViewSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void bindItem(final ItemHolder holder, int position) {
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current holder is a reselect. Otherwise the new holder is
                    // reported as selected before the previous one is reported as deselected, and
                    // then it becomes current.
                    if (selectedItem != null && selectedItem == holder) {
                        listener.onItemReselected(holder);
                    } else {
                        listener.onItemSelected(holder);
                        if (selectedItem != null) {
                            listener.onItemDeselected(selectedItem);
                        }
                        selectedItem = holder;
                    }
                }
            });
        }
        holder.setPosition(position);
        holder.bind(getItem(position));
    }

    private void populate(LinearLayout rootLayout) {
        // Every refresh drops all views and creates a new holder per item, so holders are never
        // reused.
        rootLayout.removeAllViews();
        if (getItemCount() > 0) {
            // An itemSpanCount of 1 or less, including 0, takes the one-per-line path.
            if (itemSpanCount > 1) {
                int cellCount = getItemCount();
                // Rows start every itemSpanCount items. With 7 items and 3 columns, i runs 0, 3, 6
                // and limit is 3, 6, 7, which gives rows of 3, 3 and 1.
                for (int i = 0; i < cellCount; i += itemSpanCount) {
                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    horizontalLayout.setGravity(gravity);
                    // A value of 0 means no divider. Dividers are drawn only between cells of a
                    // row, not between rows.
                    if (dividerResId > 0) {
                        horizontalLayout.setDividerDrawable(ContextCompat.getDrawable(context, dividerResId));
                        horizontalLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                    }

                    int limit = Math.min(i + itemSpanCount, cellCount);
                    for (int j = i; j < limit; j++) {
                        // The holder is created against the root layout even though its view is
                        // added to the row.
                        ItemHolder itemHolder = createItemHolder(this.rootLayout);
                        bindItem(itemHolder, j);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The width overrides WRAP_CONTENT; the height stays WRAP_CONTENT.
                        params.width = DisplayUtils.getItemWidth(context, itemWidth, columnCount);
                        horizontalLayout.addView(itemHolder.itemView, params);
                    }
                    rootLayout.addView(horizontalLayout);
                }
            } else {
                int cellCount = getItemCount();
                for (int i = 0; i < cellCount; i++) {
                    ItemHolder itemHolder = createItemHolder(this.rootLayout);
                    bindItem(itemHolder, i);
                    if (wrapEachItem) {
                        LinearLayout horizontalLayout = new LinearLayout(context);
                        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                        horizontalLayout.setGravity(gravity);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // On this path itemSpanCount is at most 1.
                        params.width = DisplayUtils.getItemWidth(context, itemWidth, itemSpanCount);
                        horizontalLayout.addView(itemHolder.itemView, params);
                        rootLayout.addView(horizontalLayout);
                    } else {
                        // Without a row, the view keeps whatever layout params it already has.
                        rootLayout.addView(itemHolder.itemView);
                    }
                }
            }
        }
    }

    /**
     * Called once per item on every refresh, with the root layout as parent.
     */
    public abstract ItemHolder createItemHolder(ViewGroup parent);

    public interface OnItemSelectedListener {

        void onItemSelected(ItemHolder holder);

        void onItemDeselected(ItemHolder holder);

        void onItemReselected(ItemHolder holder);
    }
}
