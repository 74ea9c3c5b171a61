/*
 * Stand-in for com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter (EasyRecyclerView library, not
 * served here): a list adapter over an ArrayList with one status footer after the rows, which shows
 * the "more" layout (and asks its listener for the next page once per page), the "no more" layout
 * after stopMore(), or the error layout after pauseMore().
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final int TYPE_MORE = -101;
    private static final int TYPE_NO_MORE = -102;
    private static final int TYPE_ERROR = -103;

    private static final int STATE_MORE = 0;
    private static final int STATE_NO_MORE = 1;
    private static final int STATE_ERROR = 2;

    private final Context context;
    private final List<T> objects = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    private OnMoreListener moreListener;
    private int moreLayout;
    private int noMoreLayout;
    private int errorLayout;
    private int state = STATE_MORE;
    /** Set once the more footer asked for the next page; cleared when rows arrive. */
    private boolean moreAsked;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** View type of the row at this data position; 0 unless overridden. */
    public int getViewType(int position) {
        return 0;
    }

    public Context getContext() {
        return context;
    }

    public void add(T object) {
        if (object != null) {
            objects.add(object);
        }
        rowsAdded(object == null ? 0 : 1);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            objects.addAll(collection);
        }
        rowsAdded(collection == null ? 0 : collection.size());
    }

    @SafeVarargs
    public final void addAll(T... items) {
        addAll(items == null ? null : Arrays.asList(items));
    }

    public void remove(T object) {
        if (objects.remove(object)) {
            notifyDataSetChanged();
        }
    }

    /** Drops every row; the next page of rows starts a fresh load-more cycle. */
    public void clear() {
        objects.clear();
        state = STATE_MORE;
        moreAsked = false;
        notifyDataSetChanged();
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public int getPosition(T item) {
        return objects.indexOf(item);
    }

    /** Number of data rows (the status footer is not counted). */
    public int getCount() {
        return objects.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        moreLayout = layoutRes;
        moreListener = listener;
        footerChanged();
    }

    public void setNoMore(int layoutRes) {
        noMoreLayout = layoutRes;
        footerChanged();
    }

    public void setError(int layoutRes) {
        errorLayout = layoutRes;
        footerChanged();
    }

    /** No further pages: the footer shows the no-more layout (or nothing). */
    public void stopMore() {
        setState(STATE_NO_MORE);
    }

    /** The page failed: the footer shows the error layout; a click on it tries again. */
    public void pauseMore() {
        setState(STATE_ERROR);
    }

    /** Shows the more footer again, which asks for the page once more. */
    public void resumeMore() {
        setState(STATE_MORE);
    }

    private void setState(int newState) {
        state = newState;
        moreAsked = false;
        footerChanged();
    }

    /** The footer shows only below rows, so without rows nothing on screen changes. */
    private void footerChanged() {
        if (!objects.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private void rowsAdded(int count) {
        if (moreListener != null && state == STATE_MORE) {
            if (count == 0 && moreAsked) {
                // An empty page while more was asked for: the list has ended.
                state = STATE_NO_MORE;
            }
            moreAsked = false;
        }
        notifyDataSetChanged();
    }

    private int footerType() {
        if (objects.isEmpty()) {
            return 0;
        }
        if (state == STATE_MORE && moreListener != null && moreLayout != 0) {
            return TYPE_MORE;
        }
        if (state == STATE_NO_MORE && noMoreLayout != 0) {
            return TYPE_NO_MORE;
        }
        if (state == STATE_ERROR && errorLayout != 0) {
            return TYPE_ERROR;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return objects.size() + (footerType() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < objects.size() ? getViewType(position) : footerType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_MORE ? moreLayout
                : viewType == TYPE_NO_MORE ? noMoreLayout
                : viewType == TYPE_ERROR ? errorLayout : 0;
        if (layout == 0) {
            return OnCreateViewHolder(parent, viewType);
        }
        View footer = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (footer.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) footer.getLayoutParams()).setFullSpan(true);
        }
        return new BaseViewHolder<Object>(footer) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position >= objects.size()) {
            bindFooter(holder);
            return;
        }
        holder.itemView.setOnClickListener(itemClickListener == null ? null : v -> {
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION && at < objects.size()) {
                itemClickListener.onItemClick(at);
            }
        });
        holder.setData(objects.get(position));
    }

    private void bindFooter(BaseViewHolder holder) {
        int type = holder.getItemViewType();
        if (type == TYPE_MORE) {
            holder.itemView.setOnClickListener(v -> moreListener.onMoreClick());
            if (!moreAsked) {
                moreAsked = true;
                // Asked after the layout pass, so the listener may change the rows at once.
                holder.itemView.post(() -> {
                    if (state == STATE_MORE && moreAsked) {
                        moreListener.onMoreShow();
                    }
                });
            }
        } else if (type == TYPE_ERROR) {
            holder.itemView.setOnClickListener(v -> resumeMore());
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // The footer spans the whole row of a grid.
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup rows = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position >= objects.size() ? grid.getSpanCount() : rows.getSpanSize(position);
                }
            });
        }
    }
}
