package com.common.app.ui.wo.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.WithdrawRecord;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Paged list of the invite earnings taken out as money (share/withdraw type "0"): status, time and
 * amount per row. containerId is the page and initialized means more rows remain.
 */
public class WithdrawRecordsFragment extends BaseFragment {

    private RecordAdapter adapter;
    private ListHolder holder;

    /** The share/withdraw type this page lists: "0" money. */
    protected String recordType() {
        return "0";
    }

    /** The row's amount text. */
    protected String amountText(WithdrawRecord record) {
        return record.amount;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void bindViews(View rootView) {
        holder = new ListHolder(rootView);
    }

    @Override
    protected void initView() {
        adapter = new RecordAdapter();
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                containerId = 0;
                loadRecords();
            }
        });
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (initialized) {
                    containerId++;
                    loadRecords();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        loadRecords();
    }

    private void loadRecords() {
        ApiClient.getInstance().getApiService().getShareWithdrawLog(recordType(), new ListBody(containerId).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<WithdrawRecord>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<WithdrawRecord> data) {
                        super.onError(code, msg, data);
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<WithdrawRecord> data) {
                        if (containerId == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        initialized = adapter.getCount() < data.total;
                        if (!initialized) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    private class ListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        ListHolder(View itemView) {
            super(itemView);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext2(), R.color.color_EEEEEE), 2));
        }
    }

    private class RecordAdapter extends RecyclerArrayAdapter<WithdrawRecord> {

        RecordAdapter() {
            super(getActivity());
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordHolder(parent);
        }
    }

    private class RecordHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<WithdrawRecord> {
        private TextView statusView, timeView, amountView;

        RecordHolder(ViewGroup parent) {
            super(parent, R.layout.item_withdraw_records);
            statusView = $(R.id.tv_status);
            timeView = $(R.id.tv_time);
            amountView = $(R.id.tv_rose);
        }

        @Override
        public void setData(WithdrawRecord record) {
            super.setData(record);
            // timestamp is in seconds.
            timeView.setText(TimeUtils.formatTime(record.timestamp * 1000L, "yyyy-MM-dd HH:mm"));
            amountView.setText(amountText(record));
            // 0: in progress, 1: done, anything else: failed.
            switch (record.state) {
                case 0:
                    statusView.setText(R.string.withdraw_status_on);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AAAAAA));
                    break;
                case 1:
                    statusView.setText(R.string.withdraw_status_success);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_282828));
                    break;
                default:
                    statusView.setText(R.string.withdraw_status_fail);
                    statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3a61));
                    break;
            }
        }
    }
}
