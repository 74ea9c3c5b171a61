/*
 * Stand-in for com.jude.easyrecyclerview.adapter.BaseViewHolder (EasyRecyclerView library, not
 * served here): a row holder that inflates its layout and binds one item through setData.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        this(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /** Binds one item; the adapter calls it for every row it shows. */
    public void setData(M data) {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** The row's index in the adapter's data (rows come first), or -1 while it is not bound. */
    public int getDataPosition() {
        return getAdapterPosition();
    }
}
