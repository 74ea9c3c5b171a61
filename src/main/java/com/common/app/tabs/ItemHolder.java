/*
 * Wraps one item view and its data of type M. SelectableItemGroup sets the holder's position first
 * and then calls bind.
 */
package com.common.app.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemHolder<M> {

    public View itemView;
    public Context context;
    public int position;

    public ItemHolder(ViewGroup parent, int layoutId) {
        // Inflates without attaching, so parent only supplies layout params; the caller adds
        // itemView itself.
        this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public ItemHolder(View itemView) {
        this.itemView = itemView;
        this.context = itemView.getContext();
    }

    protected <T extends View> T findView(int viewId) {
        return itemView.findViewById(viewId);
    }

    public void bind(M data) {}

    public void setPosition(int position) {
        this.position = position;
    }
}
