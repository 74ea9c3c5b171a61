/*
 * Shows the top spenders of the current room in a pull-to-refresh list for one rank type, using
 * ExpenseRankAdapter. onAttach takes the room from the host activity's intent, initView reads the
 * rank type from the arguments and starts the first load, and each swipe reloads. A successful
 * response replaces all rows, an error switches the list to its error view, and onFinish stops the
 * refresh spinner. Without a room no request is sent.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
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

public class RoomRankFragment extends BaseFragment {
    /**
     * Set in bindViews and used by initView and the load callbacks, so bindViews must run before
     * either of them.
     */
    private ListHolder holder;
    private ExpenseRankAdapter adapter;
    /**
     * Kept only when the fragment has no arguments; newInstance always stores a type that initView
     * copies over it.
     */
    private String rankType = "daily";
    private Room room;

    private void loadRankList() {
        // The request needs room.room_no, so nothing is sent until a room is known.
        if (room == null) return;
        ApiClient.getInstance().getApiService().getWealthyUsers(room.room_no, rankType)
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
        Fragment fragment = new RoomRankFragment();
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
        if (this.getArguments() != null) {
            rankType = this.getArguments().getString("data_page");
        }
        // The adapter and refresh listener exist before the first load, so the callbacks always
        // have an adapter to fill.
        adapter = new ExpenseRankAdapter(getActivity());
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRankList();
            }
        });
        loadRankList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // In the fragment lifecycle onAttach comes before the view is created, so room is set
        // before initView's first load; a context that is not an Activity leaves room null and
        // every load is skipped.
        if (context instanceof Activity) {
            room = ((Activity) context).getIntent().getParcelableExtra("intent_data_key");
        }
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
