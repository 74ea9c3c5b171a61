/*
 * Shows live rooms as a scrolling list with one highlighted entry. Rooms are added page by page
 * through addRooms, and the adapter's load-more footer asks the ListListener for the next page
 * when it comes into view. selectedPosition is shared by the view and its holders: setData and
 * updateBorder compare it with each holder's data position to draw a purple card border on the
 * selected room and a transparent one elsewhere. Clicks and setSelectedPosition move it.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Room;
import com.common.app.ui.anchor.CenterLinearLayoutManage;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.mobi.ensugar.R;

import java.util.List;

public class LiveListView extends FrameLayout {

    private RoomAdapter adapter;
    private CenterLinearLayoutManage layoutManager;
    private RecyclerView recyclerView;
    private ListListener listener;
    private int selectedPosition;

    public LiveListView(Context context) {
        this(context, null);
    }

    public LiveListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_list, this, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new CenterLinearLayoutManage(getContext());
        recyclerView.setLayoutManager(layoutManager);
        addView(view);

        adapter = new RoomAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The load-more footer uses an empty layout. Each time it shows, the listener, if set, is
        // asked for more rooms; clicks on the footer do nothing.
        adapter.setMore(R.layout.view_load_more_empty, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
    }

    public void addRooms(List<Room> rooms, boolean reset) {
        // With reset true the current rooms are cleared for a fresh first page; with false the new
        // rooms are added after the existing ones.
        if (reset) {
            adapter.clear();
        }

        adapter.addAll(rooms);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        // Scrolls to the new position with the custom layout manager, then rebinds every item so
        // each holder redraws its border against the new value.
        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedPosition);
        adapter.notifyDataSetChanged();
    }

    public void setOnLiveListener(ListListener listener) {
        this.listener = listener;
    }

    private class RoomAdapter extends RecyclerArrayAdapter<Room> {

        /**
         * The holder last bound or clicked at selectedPosition, kept so a click can repaint the
         * old selection without rebinding the whole list.
         */
        private RoomViewHolder selectedHolder;

        public RoomAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Room> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoomViewHolder(parent);
        }

        private class RoomViewHolder extends BaseViewHolder<Room> {

            private MaterialCardView cardView = $(R.id.cardView);
            private ImageView coverImage = $(R.id.iv_image);
            private ImageView partyIcon = $(R.id.iv_party);

            public RoomViewHolder(ViewGroup viewGroup) {
                super(viewGroup, R.layout.item_live_room);
            }

            @Override
            public void setData(Room data) {
                super.setData(data);
                // Rooms whose type is -1 show the party icon.
                partyIcon.setVisibility(data.getType() == -1 ? View.VISIBLE : View.GONE);
                updateBorder();
                // Recorded while binding so that the next click can clear this item's border.
                if (selectedPosition == getDataPosition()) {
                    selectedHolder = this;
                }

                ImageLoader.getInstance().loadImageWithContext(getContext(), data.photo, coverImage, ImageOptions.defaultOptions());
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The listener gets the new index before selectedPosition changes. The
                            // old holder is then repainted against the new value and loses its
                            // border, and this one gains it: if 2 was selected and 5 is clicked, 2
                            // turns transparent and 5 purple.
                            listener.onItemSelected(getDataPosition());
                        }
                        selectedPosition = getDataPosition();
                        // Clear the border of the previously selected item.
                        if (selectedHolder != null) {
                            selectedHolder.updateBorder();
                        }
                        selectedHolder = RoomViewHolder.this;
                        updateBorder();
                    }
                });
            }

            void updateBorder() {
                // The border depends only on whether this holder's data position equals
                // selectedPosition, so it must be called again after either one changes.
                if (selectedPosition == getDataPosition()) {
                    cardView.setStrokeColor(ContextCompat.getColor(getContext(), R.color.color_purple_C95CFF));
                } else {
                    cardView.setStrokeColor(ContextCompat.getColor(getContext(), R.color.color_transparent));
                }
            }
        }
    }

    public interface ListListener {

        void onItemSelected(int index);

        void onLoadMore();
    }
}
