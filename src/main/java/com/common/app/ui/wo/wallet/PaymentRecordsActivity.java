/*
 * Shows the user's paged rose transaction records with pull-to-refresh and a load-more footer. The
 * footer listener, the refresh listener and loadRecords share pageIndex and hasMore. When hasMore
 * is true the footer increments pageIndex, a refresh resets it to 0, and loadRecords remembers
 * which page it asked for so that a late response for an outdated page is ignored. Each row shows
 * the description, the time and an amount whose colour depends on the record type. Requests run on
 * the io scheduler and update the list on the main thread.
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
import com.common.app.helper.DisplayUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.RoseRecord;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class PaymentRecordsActivity extends BaseActivity {
    // Paging: the page to request next, and whether the server has more rows.
    private int pageIndex;
    /**
     * Starts false, so a footer shown before the first successful response requests nothing. Only
     * a successful response sets it.
     */
    private boolean hasMore;
    private RecordView bindView;
    private RecordAdapter adapter;

    private class RecordView extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        RecordView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.budget_record)));

            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE), 2,
                    (int) DisplayUtils.dpToPx(activity, 12.0F), 0));
        }
    }

    /**
     * Returns the same record holder for every view type.
     */
    private class RecordAdapter extends RecyclerArrayAdapter<RoseRecord> {

        RecordAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecordViewHolder(parent);
        }
    }

    private class RecordViewHolder extends BaseViewHolder<RoseRecord> {
        private TextView descText;
        private TextView timeText;
        private TextView goldText;

        RecordViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_records);
            descText = (TextView) $(R.id.tv_name);
            timeText = (TextView) $(R.id.tv_time);
            goldText = (TextView) $(R.id.tv_rose);
        }

        @Override
        public void setData(RoseRecord data) {
            super.setData(data);
            descText.setText(data.desc);
            timeText.setText(data.time);
            // The amount is followed by the localized rose label, with a space between them.
            goldText.setText(String.format("%s %s", data.getGold(), getString(R.string.rose)));
            // Type 2 gets the color_ff3a61 colour. Every other type gets color_24cd41.
            goldText.setTextColor(ContextCompat.getColor(getContext(),
                    data.type == 2 ? R.color.color_ff3a61 : R.color.color_24cd41));
        }
    }

    private void loadRecords() {
        // Captured because pageIndex can change, through a refresh or the footer, while this
        // request is still running. Both callbacks compare against this copy.
        final int page = pageIndex;
        ApiClient.getInstance().getApiService().getRoseRecords(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<RoseRecord>>() {
                    @Override
                    public void onError(int code, String message, ListInfo<RoseRecord> data) {
                        super.onError(code, message, data);
                        // Example: page 3 fails while pageIndex is still 3, so pageIndex goes back
                        // to 2 and the next footer show asks for page 3 again. A failure on page 0
                        // never goes below 0, and a failure that a refresh has already superseded
                        // leaves pageIndex alone.
                        if (page > 0 && page == pageIndex) {
                            pageIndex--;
                        }
                        // The error view replaces the list only when there is nothing to show.
                        // Rows already loaded stay visible after a failed later page.
                        if (adapter.getCount() == 0) {
                            bindView.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<RoseRecord> data) {
                        // Example: a page 2 response that arrives after a refresh has set
                        // pageIndex to 0 is dropped, so old rows are not added to the refreshed
                        // list.
                        if (page != pageIndex) {
                            return;
                        }
                        // Only a page-0 response, from the first load or a refresh, calls
                        // adapter.clear() before adding rows. Later pages skip that call.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }

                        adapter.addAll(data.rows);

                        // More pages remain while fewer records are loaded than the server reports
                        hasMore = adapter.getCount() < data.total;
                        // For example, if adapter.getCount() returns 40 and total is 45, hasMore stays
                        // true. At 45 it becomes false and the footer stops paging.
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        bindView.recyclerView.setRefreshing(false);
                    }
                });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PaymentRecordsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        bindView = new RecordView(this);
        adapter = new RecordAdapter(this);

        bindView.recyclerView.setAdapterWithProgress(adapter);
        // The layout that stopMore switches the footer to once hasMore is false.
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Without this guard, each time the footer appeared it would ask for a page past
                // the last one.
                if (hasMore) {
                    pageIndex++;
                    loadRecords();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        bindView.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next success clear the adapter before adding rows.
                // hasMore is recomputed by that success.
                pageIndex = 0;
                loadRecords();
            }
        });
        loadRecords();
    }
}
