/*
 * Loads one ranking list from getGlamourRanking for the period key in its arguments and shows it
 * in a refreshable list. newInstance stores the key. initView reads it, wires pull-to-refresh and
 * a RankAdapter, and starts the first load. Each load replaces the whole list on success and shows
 * the error view on failure. The refresh spinner is stopped in onFinish.
 */
package com.common.app.ui.wo.rank;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RankListFragment extends BaseFragment {

    private ListViewHolder viewHolder;

    /**
     * Period key read from the arguments. It stays null when no arguments were set, and null is
     * then what getGlamourRanking receives.
     */
    private String pageType;
    private RankAdapter adapter;

    private class ListViewHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        ListViewHolder(View itemView) {
            super(itemView);
            recyclerView = findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
        }
    }

    private void loadRankList() {
        ApiClient.getInstance().getApiService().getGlamourRanking(pageType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int statusCode, String message, ListInfo<UserInfo> data) {
                        super.onError(statusCode, message, data);
                        viewHolder.recyclerView.showError();
                    }

                    public void onSuccess(ListInfo<UserInfo> data) {
                        // Clearing before adding makes a refresh replace the rows rather than
                        // append to them.
                        adapter.clear();
                        adapter.addAll(data.rows);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        viewHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    static RankListFragment newInstance(String pageType) {
        RankListFragment fragment = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_page", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        // initView uses viewHolder, so this has to have run first.
        viewHolder = new ListViewHolder(view);
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            pageType = getArguments().getString("data_page");
        }
        viewHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRankList();
            }
        });
        // The adapter has to exist before the first loadRankList, because its success callback
        // writes into it.
        adapter = new RankAdapter(getActivity());
        viewHolder.recyclerView.setAdapter(adapter);
        loadRankList();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }
}
