/*
 * Drives a paged list in an EasyRecyclerView: subclasses supply the page request and the row
 * holder, and this code works with a shared pageIndex and hasMore flag read and written by the
 * refresh listener, the load-more callback and the response observer. initView builds the adapter
 * and sends the first request. Pull to refresh resets the counter to 0. Each time the load-more
 * row shows while hasMore is set, the counter goes up by one before the next request. A reply for
 * page 0 clears the list before adding its rows; any other page appends.
 */
package com.common.app.common.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseResponse;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Paged list on fragment_list: pull to refresh asks for page 0 again and the load-more row for the
 * next page while rows remain.
 */
public abstract class PagedListFragment<T> extends BaseFragment {

    private RecyclerArrayAdapter<T> adapter;
    private EasyRecyclerView recyclerView;

    /** The request for one page; form carries pageIndex. */
    protected abstract Observable<BaseResponse<ListInfo<T>>> requestPage(Map<String, String> form);

    /** The holder of one row. */
    protected abstract com.jude.easyrecyclerview.adapter.BaseViewHolder<T> createRowHolder(ViewGroup parent);

    /** Runs when page 0 arrives, before its rows replace the list. */
    protected void onFirstPage() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.easyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(rootView.getContext(), R.color.color_EEEEEE), 2));
    }

    @Override
    protected void initView() {
        adapter = new RecyclerArrayAdapter<T>(getActivity()) {
            @Override
            public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return createRowHolder(parent);
            }
        };
        // The progress view shows until the adapter gets rows or an error view replaces it.
        recyclerView.setAdapterWithProgress(adapter);
        recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 sends the reply down the first-page branch in onSuccess, which
                // clears the old rows instead of appending.
                pageIndex = 0;
                loadPage();
            }
        });
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // hasMore is recomputed by every successful reply, so no request goes out once the
                // list holds the total.
                if (hasMore) {
                    pageIndex++;
                    loadPage();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        loadPage();
    }

    private void loadPage() {
        requestPage(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<T>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<T> data) {
                        super.onError(code, msg, data);
                        // A failed later page rolls the counter back, so the next load-more show
                        // asks for the same page again; e.g. page 3 fails, the counter drops to 2,
                        // and the next show raises it to 3 again.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                        // The error view is shown only when no rows are loaded; rows already on
                        // screen stay.
                        if (adapter.getCount() == 0) {
                            recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<T> data) {
                        if (pageIndex == 0) {
                            // onFirstPage runs before the clear, so it still sees the old rows.
                            onFirstPage();
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // Example: total 45 in pages of 20 gives counts 20, 40, 45; after the
                        // third reply hasMore is false and stopMore ends loading more.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner once the request finishes.
                        recyclerView.setRefreshing(false);
                    }
                });
    }
}
