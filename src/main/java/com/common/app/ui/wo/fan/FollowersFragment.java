/*
 * Loads the followers list from getFans one page at a time. It fills a FansAdapter with
 * swipe-to-refresh and load-more. Pull-to-refresh sets pageIndex to 0. The load-more footer moves
 * pageIndex forward while hasMore is true. A response on page 0 replaces the rows, and a response
 * on a later page adds to them. hasMore then compares the rows held with the server total.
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
 * Paged list of followers. pageIndex is the page sent in ListBody, and hasMore means more
 * rows remain on the server.
 */
public class FollowersFragment extends BaseFragment {

    private FansAdapter adapter;
    private FollowersListHolder holder;

    @Override
    protected void bindViews(View rootView) {
        holder = new FollowersListHolder(rootView);
    }

    @Override
    protected void initView() {
        adapter = new FansAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 makes onSuccess clear the current rows before adding the fresh ones.
                pageIndex = 0;
                loadFollowers();
            }
        });
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Once every row is loaded, the footer sends no request.
                if (hasMore) {
                    pageIndex++;
                    loadFollowers();
                }
            }

            @Override
            public void onMoreClick() { }
        });
        // The first load uses pageIndex as BaseFragment leaves it.
        loadFollowers();
    }

    private void loadFollowers() {
        ApiClient.getInstance().getApiService().getFans(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<UserInfo> data) {
                        super.onError(code, msg, data);
                        // A failed page is stepped back whether or not rows are present. The next
                        // load-more then asks for that page again. Page 0 stays at 0.
                        if (pageIndex > 0)
                            pageIndex--;
                        // The full error view replaces the list only when nothing has loaded yet.
                        if (adapter.getCount() == 0)
                            holder.recyclerView.showError();
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> data) {
                        if (pageIndex == 0)
                            adapter.clear();
                        adapter.addAll(data.rows);
                        // For example, if the total is 12 and two pages bring 10 and then 2 rows,
                        // the count reaches 12. hasMore becomes false and stopMore shows the
                        // no-more footer.
                        hasMore = adapter.getCount() < data.total;
                        if (!hasMore)
                            adapter.stopMore();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the refresh spinner shown by a pull.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    private class FollowersListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        FollowersListHolder(View itemView) {
            super(itemView);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
            // Same list setup as the followed page: a vertical list with a 2-pixel color_EEEEEE
            // divider.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext2(), R.color.color_EEEEEE), 2));
        }
    }

}
