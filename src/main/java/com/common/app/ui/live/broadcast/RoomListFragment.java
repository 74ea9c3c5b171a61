/*
 * Shows one list type of live rooms as a two-column grid, paged from the channels API, and hands
 * the loaded list to UserLookLiveActivity when a room is tapped. newInstance stores the list type
 * in the arguments. initView reads it, wires load-more and pull-to-refresh to loadRooms, and fires
 * the first request. loadRooms keeps pageIndex and hasMore up to date. The adapter's click handler
 * copies them, the list type, the tapped position and every loaded row into RoomListCache's static
 * fields, then starts the live screen. A "live_refresh_room_list" event reloads from the first
 * page.
 */
package com.common.app.ui.live.broadcast;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Room;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

public class RoomListFragment extends BaseFragment {

    private ListViews views;
    private RoomListAdapter adapter;
    /**
     * List type sent as the first getChannels argument. It defaults to 1 when no argument is set,
     * and on tap it is copied into RoomListCache.pageCount so the live screen keeps paging the
     * same list.
     */
    private int dataPage = 1;

    /**
     * The page argument is the list type, stored under "data_page". It is unrelated to pageIndex,
     * which counts the loaded pages.
     */
    public static Fragment newInstance(int page) {
        Fragment fragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putInt("data_page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        views = new ListViews(view);
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            dataPage = getArguments().getInt("data_page", 1);
        }

        adapter = new RoomListAdapter(getActivity());
        views.recyclerView.setAdapterWithProgress(adapter);

        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A new page is requested only while hasMore reports that more rows exist.
        adapter.setMore(R.layout.view_load_more_empty, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    pageIndex += 1;
                    loadRooms();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        views.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting pageIndex to 0 makes onSuccess treat the response as a fresh first
                // page.
                pageIndex = 0;
                loadRooms();
            }
        });
        loadRooms();
    }

    /**
     * Has the same effect as a pull-to-refresh but without the swipe gesture. Only the refresh
     * event calls it.
     */
    private void reload() {
        pageIndex = 0;
        loadRooms();
    }

    /**
     * Requests page pageIndex of list dataPage on an IO thread and handles the reply on the main
     * thread, so the adapter and views are only touched from the UI thread.
     */
    private void loadRooms() {
        ApiClient.getInstance().getApiService()
                .getChannels(dataPage, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Room>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<Room> result) {
                        super.onError(code, msg, result);
                        // Undoes the increment made by onMoreShow so the next load-more asks for
                        // the same page again. For example, a failed page 3 leaves pageIndex at 2,
                        // and the next onMoreShow retries 3. The floor at 0 keeps a failed refresh
                        // from going negative.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        // views.recyclerView.showError() is called only when adapter.getCount() is 0. Rows
                        // already on screen stay after a failed page.
                        if (adapter.getCount() == 0) {
                            views.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<Room> result) {
                        // Page 0 runs clear() before adding rows. Later pages only append.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(result.rows);
                        // hasMore is true while adapter.getCount() is below result.total. With a
                        // total of 30, a getCount() of 20 keeps paging and 30 stops it.
                        hasMore = adapter.getCount() < result.total;
                        // Once every row is in, stopMore ends the adapter's load-more footer.
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the pull-to-refresh spinner, whether the request came from a
                        // refresh, a load-more or the first load.
                        views.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Finds the EasyRecyclerView in the fragment layout and sets it up as a two-column grid with a
     * 5 dp gap between items.
     */
    private class ListViews extends BaseViewHolder {

        private EasyRecyclerView recyclerView;

        ListViews(View view) {
            super(view);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext2(), 2));
            recyclerView.addItemDecoration(new SpaceDecoration((int) DisplayUtils.dpToPx(getContext2(), 5.0f)));
        }
    }

    /**
     * Inner class so its holders can read the fragment's pageIndex, hasMore and dataPage and call
     * getString when a row is bound or tapped.
     */
    public class RoomListAdapter extends RecyclerArrayAdapter<Room> {

        RoomListAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoomItemHolder(parent);
        }

        private class RoomItemHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<Room> {

            private ImageView avatar;
            private TextView nameView;
            private TextView addressView;
            private TextView numberView;
            private TextView priceView;
            private ImageView labelView;
            private ImageView offlineView;
            private View onlineView;
            private MaterialCardView cardView;

            /**
             * adjustCardHeight runs once per created holder, not per bind, so a card keeps the
             * same computed height however often it is rebound.
             */
            RoomItemHolder(ViewGroup parent) {
                super(parent, R.layout.item_live_list);
                avatar = (ImageView) $(R.id.iv_image);
                nameView = (TextView) $(R.id.tv_name);
                addressView = (TextView) $(R.id.tv_address);
                numberView = (TextView) $(R.id.tv_number);
                priceView = (TextView) $(R.id.tv_price);
                labelView = (ImageView) $(R.id.iv_label);
                offlineView = (ImageView) $(R.id.iv_offline);
                onlineView = $(R.id.ll_live_online_view);
                cardView = (MaterialCardView) $(R.id.cardView);
                adjustCardHeight();
            }

            void adjustCardHeight() {
                FrameLayout.LayoutParams liveParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
                // The height comes from DisplayUtils.getItemWidth passed through pxToDp, so it
                // does not depend on the room being shown.
                liveParams.height = DisplayUtils.pxToDp(DisplayUtils.getItemWidth(getContext(), 15.0f, 2), 0.8411215f);
                cardView.setLayoutParams(liveParams);
            }

            @Override
            public void setData(Room room) {
                super.setData(room);

                ImageLoader.getInstance().loadImageWithContext(
                        getContext(),
                        room.photo,
                        avatar,
                        ImageOptions.defaultOptions()
                );
                nameView.setText(room.nickname);
                addressView.setText(room.country);
                numberView.setText(String.valueOf(room.total));

                // The price shows only when price is above 0 and mode is 1 or 2. For example, mode
                // 2 with price 5 shows the time text, while mode 3 with price 5 still ends up
                // hidden by the else branch.
                priceView.setVisibility(room.price > 0 ? View.VISIBLE : View.GONE);
                if (room.mode == 1) {
                    priceView.setText(String.format(RoomListFragment.this.getString(R.string.list_ticket_price_rose_s), String.valueOf(room.price)));
                    priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ticket, 0, 0, 0);
                } else if (room.mode == 2) {
                    priceView.setText(String.format(RoomListFragment.this.getString(R.string.list_time_price_rose_s), String.valueOf(room.price)));
                    priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.live_time, 0, 0, 0);
                } else {
                    priceView.setVisibility(View.GONE);
                }

                // Holders are recycled, so these three views are reset to the online look before
                // the switch. Without the reset, a row last bound to an offline room would keep
                // the offline badge.
                offlineView.setVisibility(View.GONE);
                numberView.setVisibility(View.VISIBLE);
                onlineView.setVisibility(View.VISIBLE);
                // Type -1 always shows the party label. Type 0 with state 0 shows the popular
                // label only when is_recommend is 1. Type 0 with any other state swaps the count
                // and online views for the offline badge. Every other type hides the label. For
                // example, type 0 with state 2 shows only offlineView.
                switch (room.type) {
                    case -1:
                        labelView.setImageResource(R.drawable.party_icon);
                        labelView.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        if (room.state == 0) {
                            labelView.setVisibility(room.is_recommend == 1 ? View.VISIBLE : View.GONE);
                            labelView.setImageResource(R.drawable.popular_anchor_icon);
                        } else {
                            labelView.setVisibility(View.GONE);
                            offlineView.setVisibility(View.VISIBLE);
                            numberView.setVisibility(View.GONE);
                            onlineView.setVisibility(View.GONE);
                        }
                        break;
                     default:
                         labelView.setVisibility(View.GONE);
                         break;
                }

                // The listener is set on every bind and replaces the previous one, so a recycled
                // row hands over its current position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // page is set to pageIndex so the live screen's next load-more asks for
                        // the page after it.
                        RoomListCache.hasMore = hasMore;
                        RoomListCache.page = pageIndex;
                        // The live screen loads its further pages from this list type.
                        RoomListCache.pageCount = dataPage;
                        RoomListCache.selectedPosition = RoomItemHolder.this.getDataPosition();
                        // Clearing before addAll keeps rows from an earlier tap from piling up in
                        // the shared static list. The live screen reads this list in onCreate.
                        RoomListCache.clearRooms();
                        RoomListCache.rooms.addAll(RoomListAdapter.this.getAllData());
                        // The intent carries no extras; everything the live screen needs was
                        // written to RoomListCache just above, so those writes must come first.
                        ActivityNavigator.startActivity(RoomItemHolder.this.getContext(), UserLookLiveActivity.newIntent(RoomItemHolder.this.getContext()));
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread. Any event name other than "live_refresh_room_list" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.name) {
            case "live_refresh_room_list":
                reload();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }
}
