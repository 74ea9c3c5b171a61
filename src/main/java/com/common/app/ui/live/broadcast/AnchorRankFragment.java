/*
 * Shows a ranking of anchors in a pull-to-refresh list for one rank type. initView takes the room
 * from the host activity's intent and the rank type from the fragment arguments, builds an
 * EarningRankAdapter, and starts the first load; each swipe-to-refresh calls loadRankList again. A
 * successful response replaces all adapter rows, an error switches the list to its error view, and
 * onFinish stops the refresh spinner. While room is null no request is sent.
 */
package com.common.app.ui.live.broadcast;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Room;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AnchorRankFragment extends BaseFragment {
    /**
     * Set in bindViews and used by initView and the load callbacks, so bindViews must run before
     * either of them.
     */
    private ListHolder holder;
    private EarningRankAdapter adapter;
    /**
     * Kept only when the fragment has no arguments; newInstance always stores a type that initView
     * copies over it.
     */
    private String rankType = "daily";
    private Room room;

    private void loadRankList() {
        // room acts only as a gate here: a missing parcelable under the intent key skips the
        // request.
        if (room == null) return;
        // Only rankType is sent with this request.
        ApiClient.getInstance().getApiService().getRoomRanking(rankType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Anchor>>() {
                    @Override
                    public void onSuccess(ListInfo<Anchor> data) {
                        // Clearing before adding makes a refresh replace the rows instead of
                        // appending to the previous result.
                        adapter.clear();
                        adapter.addAll(data.rows);
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<Anchor> data) {
                        super.onError(code, msg, data);
                        holder.recyclerView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    public static Fragment newInstance(String type) {
        Fragment fragment = new AnchorRankFragment();
        Bundle bundle = new Bundle();
        // Same key that initView reads back into rankType.
        bundle.putString("data_page", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void bindViews(View view) {
        holder = new ListHolder(view);
    }

    @Override
    protected void initView() {
        // Read before loadRankList is called below, since that call returns at once on a null
        // room.
        room = activity.getIntent().getParcelableExtra("intent_data_key");
        if (this.getArguments() != null) {
            rankType = this.getArguments().getString("data_page");
        }
        // The adapter and refresh listener exist before the first load, so the callbacks always
        // have an adapter to fill.
        adapter = new EarningRankAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRankList();
            }
        });
        loadRankList();
    }

    private class ListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        ListHolder(View view) {
            super(view);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            // A LinearLayoutManager lays rows out vertically by default, so ranks stack top to
            // bottom.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
        }
    }
}
