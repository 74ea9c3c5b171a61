/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and load-more. onCreate
 * connects the adapter to the recycler view, hooks refresh (which resets to page 0) and the
 * load-more footer (which moves to the next page), then starts the first load. Every fetch goes
 * through loadRecords, which requests the current pageIndex on an IO thread and handles the reply
 * on the main thread, replacing rows for page 0 and appending them otherwise. Each row's holder
 * turns a record's state into a status label and a colour scheme.
 */
package com.common.app.ui.wo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.WithdrawRecord;
import com.common.app.helper.TimeUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class WithdrawRecordsActivity extends BaseActivity {
    private RecordsView recordsView;
    /**
     * Shared by the list and the network callbacks; its row count decides both whether the error
     * view appears and whether more pages remain.
     */
    private WithdrawRecordAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, WithdrawRecordsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        recordsView = new RecordsView(this);
        adapter = new WithdrawRecordAdapter(this);
        recordsView.recyclerView.setAdapterWithProgress(adapter);
        recordsView.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes onSuccess clear the old rows before the fresh first
                // page is added, so a refresh never duplicates entries.
                pageIndex = 0;
                loadRecords();
            }
        });
        // Registers the footer layout for the end of the list, used once stopMore is called in
        // onSuccess.
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Once the server total has been reached, hasMore is false, so reaching the
                // end neither bumps the page index nor sends another request.
                if (hasMore) {
                    // The index is raised before the request so loadRecords asks for the next
                    // page; onError lowers it again if that request fails.
                    pageIndex++;
                    loadRecords();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        loadRecords();
    }

    // pageIndex (page index) and hasMore (more pages available) are inherited from BaseActivity.
    private void loadRecords() {
        // ListBody turns the page index into the form fields for getWithdrawLog; the network call
        // runs on the IO scheduler and the callbacks on the main thread, so they may touch views
        // directly.
        ApiClient.getInstance().getApiService().getWithdrawLog(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<WithdrawRecord>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<WithdrawRecord> data) {
                        super.onError(code, msg, data);
                        if (pageIndex > 0) {
                            // Undoes the increment from onMoreShow so the same page is asked for
                            // again on the next load-more; page 0 is never taken below zero.
                            pageIndex--;
                        }
                        // The error view is shown only while getCount() returns 0. Otherwise the rows
                        // already loaded stay on screen.
                        if (adapter.getCount() == 0) {
                            recordsView.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<WithdrawRecord> data) {
                        // Page 0 is either the first load or a refresh, so clear() runs before addAll()
                        // adds the new rows.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);

                        // hasMore stays true while getCount() is below data.total. When it is not,
                        // stopMore() runs and the load-more callback stops requesting pages.
                        hasMore = adapter.getCount() < data.total;
                        // For example, with data.total 25 and a first page of 20 rows, hasMore
                        // stays true; when a later page brings the count to 25, it turns false and
                        // the footer stops loading.
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner when the request ends, so it does not
                        // keep spinning after a refresh.
                        recordsView.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Puts the title into the toolbar and sets up the recycler view from activity_list as a
     * vertical list with dividers.
     */
    private class RecordsView extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        RecordsView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(WithdrawRecordsActivity.this.getString(R.string.cash_record)));
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Divider 2 px thick in colour EEEEEE, inset 20 px on the left and right.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, 20, 20));
        }
    }

    /**
     * All rows share one holder type, so viewType is ignored.
     */
    private class WithdrawRecordAdapter extends RecyclerArrayAdapter<WithdrawRecord> {

        WithdrawRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new WithdrawRecordHolder(parent);
        }
    }


    private class WithdrawRecordHolder extends BaseViewHolder<WithdrawRecord> {
        private TextView tvStatus, tvTime, tvRose;

        WithdrawRecordHolder(ViewGroup parent) {
            super(parent, R.layout.item_withdraw_records);
            tvStatus = (TextView) $(R.id.tv_status);
            tvTime = (TextView) $(R.id.tv_time);
            tvRose = (TextView) $(R.id.tv_rose);
        }

        @Override
        public void setData(WithdrawRecord data) {
            super.setData(data);
            // timestamp is in seconds
            tvTime.setText(TimeUtils.formatTime(data.timestamp * 1000L, "yyyy-MM-dd HH:mm"));
            // The record's amount is inserted into the rose_s format string.
            tvRose.setText(String.format(WithdrawRecordsActivity.this.getString(R.string.rose_s), data.amount));
            // 0: in progress, 1: succeeded, anything else: failed
            switch (data.state) {
                // Each branch sets all three text colours because holders are recycled, and a
                // colour left over from an earlier row would otherwise stay.
                case 0:
                    tvStatus.setText(R.string.withdraw_status_on);
                    tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AAAAAA));
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AAAAAA));
                    tvRose.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AAAAAA));
                    break;
                case 1:
                    tvStatus.setText(R.string.withdraw_status_success);
                    tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_282828));
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.color_282828));
                    tvRose.setTextColor(ContextCompat.getColor(getContext(), R.color.color_282828));
                    break;
                // For a failed withdrawal only the status text uses the highlight colour; time and
                // amount stay grey, as for one in progress.
                default:
                    tvStatus.setText(R.string.withdraw_status_fail);
                    tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff3a61));
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AAAAAA));
                    tvRose.setTextColor(ContextCompat.getColor(getContext(), R.color.color_AAAAAA));
                    break;
            }
        }
    }
}
