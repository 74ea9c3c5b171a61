/*
 * Shows the online ranking of the current live room as a paged list, filtered by a type string set
 * through setType. The fields page and hasMore are shared by the load-more footer, the
 * pull-to-refresh listener and the reply handler. Page 0 clears the list and later pages append to
 * it, while hasMore compares the rows held with the server's total. A failed later page rolls page
 * back and pauses the footer. Unlike the gold view, requests are not tracked, so detaching does
 * not cancel them.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ListInfo;
import com.common.app.live.state.LiveRoomManager;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Online Rank  在线排行
 */

public class LivePartyRankOnlineView extends FrameLayout {
    private class RankOnlineHolder extends BaseViewHolder {

        private EasyRecyclerView recyclerView;

        RankOnlineHolder(View view) {
            super(view);
            recyclerView = (EasyRecyclerView) findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

    }

    private RankOnlineHolder holder;

    private RankAdapter adapter;

    /**
     * Sent with every page request; it must be set before attach for the first load to use it.
     */
    private String type = "0";

    /**
     * Index given to ListBody; 0 means the first page, and it makes onSuccess clear the list
     * before adding rows.
     */
    private int page;

    /**
     * Starts false, so the load-more footer requests nothing until a reply reports more rows than
     * are held.
     */
    private boolean hasMore;

    public LivePartyRankOnlineView(Context context) {
        this(context, null);
    }

    public LivePartyRankOnlineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach starts again from page 0 and so rebuilds the list.
        refresh();
    }

    public void setType(String type) {
        this.type = type;
    }

    public LivePartyRankOnlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_easyrecycleview, this, false);
        addView(view);
        holder = new RankOnlineHolder(view);
        adapter = new RankAdapter(getContext());
        holder.recyclerView.setAdapterWithProgress(adapter);
        // Registers the footer shown once stopMore is called and the footer whose appearance
        // triggers onMoreShow.
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {

            @Override
            public void onMoreShow() {
                // Fetches the next page only when the last reply had more rows; with 20 of 45 rows
                // held, page goes from 0 to 1.
                if (hasMore) {
                    page++;
                    loadData();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the reply replace the list rather than append to it.
                page = 0;
                loadData();
            }
        });
    }

    private void loadData() {
        ApiClient.getInstance().getApiService().getOnlineRank(
                LiveRoomManager.room.room_no,
                type,
                new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Anchor>>() {
                    @Override
                    public void onSuccess(ListInfo<Anchor> data) {
                        if (page == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // Holding 20 rows of a total of 45 gives true; after a third page brings
                        // the count to 45, this is false and stopMore ends the footer.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.recyclerView.setRefreshing(false);
                    }

                    @Override
                    public void onError(int errorCode, String msg, ListInfo<Anchor> body) {
                        super.onError(errorCode, msg, body);
                        if (page > 0) {
                            // Undoes the increment from onMoreShow, so the next footer show asks
                            // for the same page again; pauseMore stops the footer for now.
                            page--;
                            adapter.pauseMore();
                        }
                        // Runs only when adapter.getCount() is 0, so a failed later page leaves the
                        // current list alone. The gold and popular lists run it on every error.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }
                });
    }

    private void refresh() {
        // Shared by attach; it does the same as the refresh listener.
        page = 0;
        loadData();
    }
}
