/*
 * Shows the wealth ranking of the current live room for one period, set by setType, in a
 * pull-to-refresh list. Attaching to a window and pulling to refresh both call loadData. loadData
 * requests getWealthyUsers on an IO thread, handles the reply on the main thread and replaces the
 * whole list, with no paging. Each subscription is added to a CompositeDisposable that is cleared
 * on detach, so a reply that arrives later never reaches the views.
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
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Gold  金币排行
 */

public class LivePartyRankGoldView extends FrameLayout {

    /**
     * Wraps the inflated layout and gives the list a LinearLayoutManager, so rows stack in a
     * single column.
     */
    private class RankGoldHolder extends BaseViewHolder {

        private EasyRecyclerView recyclerView;

        RankGoldHolder(View view) {
            super(view);
            recyclerView = (EasyRecyclerView) findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

    }

    private RankGoldHolder holder;

    private RankAdapter adapter;

    /**
     * Uses clear rather than dispose on detach, so the container stays usable and a later reattach
     * can add new subscriptions.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Sent unchanged with each request; setType does not reload, so a new value only takes effect
     * on the next attach or pull-to-refresh.
     */
    private String type = "daily";

    public LivePartyRankGoldView(Context context) {
        this(context, null);
    }

    public LivePartyRankGoldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initView runs exactly once per instance.
     */
    public LivePartyRankGoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Each attach sends a fresh request. LiveRoomManager.room must already be set, because its
     * room_no is read without a check.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadData();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any request still in flight, so its success, finish or error handlers do not
        // touch this view after it leaves the window.
        disposables.clear();
    }

    public void setType(String type) {
        this.type = type;
    }

    private void initView() {
        // Inflates without attaching and then calls addView once, which takes layout params from
        // this FrameLayout without adding the view twice.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_easyrecycleview, this, false);
        addView(view);
        holder = new RankGoldHolder(view);
        adapter = new RankAdapter(getContext());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void loadData() {
        // A new call does not cancel an earlier one; whichever reply arrives last decides what the
        // list shows.
        ApiClient.getInstance().getApiService().getWealthyUsers(LiveRoomManager.room.room_no, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) {
                        // Registers the subscription at the moment it starts, which is what lets
                        // onDetachedFromWindow cancel it.
                        disposables.add(d);
                    }
                })
                .subscribe(new BaseObserver<ListInfo<Anchor>>() {
                    @Override
                    public void onSuccess(ListInfo<Anchor> data) {
                        // Clearing before adding makes each successful reply replace the list, so
                        // a refresh never appends duplicates.
                        adapter.clear();
                        adapter.addAll(data.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner once the request ends, whatever its
                        // result.
                        holder.recyclerView.setRefreshing(false);
                    }

                    @Override
                    public void onError(int errorCode, String msg, ListInfo<Anchor> body) {
                        super.onError(errorCode, msg, body);
                        // Swaps in the list's error view even when rows from an earlier load were
                        // showing.
                        holder.recyclerView.showError();
                    }
                });
    }
}
