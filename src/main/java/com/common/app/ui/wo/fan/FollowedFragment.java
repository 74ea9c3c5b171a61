/*
 * Loads the followed-users list from getFollows one page at a time. It fills a FansAdapter with
 * swipe-to-refresh and load-more at the bottom. A refresh resets pageIndex to 0. Load-more moves
 * it forward while hasMore is true. Each response either replaces the list on page 0 or adds to
 * it, and then hasMore is recomputed from the server total.
 */
package com.common.app.ui.wo.fan;

import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Paged list of followed users. pageIndex is the page sent in ListBody, and hasMore means
 * more rows remain to fetch.
 */
public class FollowedFragment extends BaseFragment {

    private FansAdapter adapter;
    private FollowedListHolder holder;

    @Override
    protected void bindViews(View rootView) {
        holder = new FollowedListHolder(rootView);
    }

    @Override
    protected void initView() {
        adapter = new FansAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes onSuccess clear the old rows before adding the new
                // ones.
                pageIndex = 0;
                loadFollowed();
            }
        });
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Once hasMore is false, reaching the footer sends no request.
                if (hasMore) {
                    pageIndex++;
                    loadFollowed();
                }
            }

            @Override
            public void onMoreClick() { }
        });
        // The first load runs with pageIndex as BaseFragment set it.
        loadFollowed();
    }


    private void loadFollowed() {
        ApiClient.getInstance().getApiService().getFollows(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<UserInfo> data) {
                        super.onError(code, msg, data);
                        // With no rows, the whole list shows its error state. Otherwise pageIndex
                        // steps back, so the next load-more asks for the failed page again.
                        // pauseMore stops the footer from firing by itself.
                        if (adapter.getCount() == 0)
                            holder.recyclerView.showError();
                        else {
                            if (pageIndex > 0)
                                pageIndex--;
                            adapter.pauseMore();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> data) {
                        // Page 0 means a first load or a refresh, so the old rows are dropped.
                        if (pageIndex == 0)
                            adapter.clear();
                        adapter.addAll(data.rows);
                        // Compares the rows now held with the server total. For example, if the
                        // total is 25 and pages bring 10, 10 and then 5, the count reaches 25.
                        // hasMore becomes false and the no-more footer shows.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore)
                            adapter.stopMore();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the swipe-refresh spinner that a pull may have started.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    private class FollowedListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        FollowedListHolder(View itemView) {
            super(itemView);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
            // Rows are separated by a 2-pixel line in the color_EEEEEE color.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext2(), R.color.color_EEEEEE), 2));
        }
    }

}
