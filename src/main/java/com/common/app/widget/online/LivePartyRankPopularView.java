/*
 * Shows the popularity ranking of the current live room for one period, set by setType, in a
 * pull-to-refresh list. Attaching and pulling to refresh both call loadData. loadData requests
 * getPopularRank on an IO thread and, on the main thread, replaces the whole list with the reply's
 * rows. Requests are not kept in a disposable, so one still in flight at detach still updates the
 * views when it completes.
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
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ListInfo;
import com.common.app.live.state.LiveRoomManager;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Popular  人气排行
 */

public class LivePartyRankPopularView extends FrameLayout {

    private class RankPopularHolder extends BaseViewHolder {

        private EasyRecyclerView recyclerView;

        RankPopularHolder(View view) {
            super(view);
            recyclerView = (EasyRecyclerView) findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    private RankPopularHolder holder;

    private RankAdapter adapter;

    /**
     * Sent unchanged with each request; changing it does not reload until the next attach or
     * refresh.
     */
    private String type = "daily";

    public LivePartyRankPopularView(Context context) {
        this(context, null);
    }

    public LivePartyRankPopularView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach sends a fresh request; LiveRoomManager.room must already be set, because
        // room_no is read without a check.
        loadData();
    }

    public void setType(String type) {
        this.type = type;
    }

    public LivePartyRankPopularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors chain here, so the layout is built once per instance.
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_easyrecycleview, this, false);
        addView(view);
        holder = new RankPopularHolder(view);
        adapter = new RankAdapter(getContext());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the whole list, since this view has no paging.
                loadData();
            }
        });
    }

    private void loadData() {
        ApiClient.getInstance().getApiService().getPopularRank(LiveRoomManager.room.room_no, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Anchor>>() {
                    @Override
                    public void onSuccess(ListInfo<Anchor> data) {
                        // Clearing first makes each reply replace the rows, so repeated loads do
                        // not pile up.
                        adapter.clear();
                        adapter.addAll(data.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the refresh spinner once the request finishes.
                        holder.recyclerView.setRefreshing(false);
                    }

                    @Override
                    public void onError(int errorCode, String msg, ListInfo<Anchor> body) {
                        super.onError(errorCode, msg, body);
                        // Shows the error view even if earlier rows were displayed.
                        holder.recyclerView.showError();
                    }
                });
    }
}
