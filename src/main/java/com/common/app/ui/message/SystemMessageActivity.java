/*
 * Shows a paged list of system messages, each with title, content and formatted time, in a
 * swipe-to-refresh EasyRecyclerView. A refresh sets currentPage to 0, and the load-more footer
 * raises it while canLoadMore is true. Both paths call loadData, which fetches on the io scheduler
 * and handles results on the main thread. A first-page result resets the system push count and
 * last content in UserStore, posts push_system_message and then clears the list. A load-more page
 * that does not succeed is undone in onFinish, using a per-request success flag and a copy of the
 * page number.
 */
package com.common.app.ui.message;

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
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.event.EventMessage;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.SystemMessage;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class SystemMessageActivity extends BaseActivity {
    // Paging: the page to request next, and whether the server has more rows.
    private int currentPage;
    private boolean canLoadMore;
    private SystemMessageHeader header;
    private SystemMessageAdapter adapter;


    public static Intent newIntent(Context context) {
        return new Intent(context, SystemMessageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before SystemMessageHeader is built because the header looks up
        // R.id.easyRecyclerView in its constructor.
        setContentView(R.layout.activity_system_message);
        header = new SystemMessageHeader(this);
        adapter = new SystemMessageAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes onSuccess clear the adapter, so a refresh replaces
                // the list.
                currentPage = 0;
                loadData();
            }
        });
        // adapter
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // When canLoadMore is false, the footer does not change currentPage or start a
                // request.
                if (canLoadMore) {
                    currentPage += 1;
                    loadData();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        // First load, with currentPage at its int default of 0.
        loadData();
    }

    // load data
    private void loadData() {
        // A copy of the requested page, so onFinish can tell whether currentPage has moved since
        // this request started.
        final int page = currentPage;
        ApiClient.getInstance().getApiService()
                .getSystemMessages(new ListBody(currentPage).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<SystemMessage>>(this) {
                    // Each loadData call creates its own observer, so this flag belongs to one
                    // request only and starts false.
                    private boolean succeeded;

                    @Override
                    public void onSuccess(ListInfo<SystemMessage> listInfo) {
                        succeeded = true;
                        // This check reads currentPage when the response arrives, not the page
                        // copy.
                        if (currentPage == 0) {

                            UserStore.getInstance().setPushSystemMessage(0);
                            UserStore.getInstance().setPushSystemMessageLastContent(null);
                            EventBus.getDefault().post(new EventMessage("push_system_message"));

                            adapter.clear();
                        }
                        // For a later page, the rows are appended to those already shown.
                        adapter.addAll(listInfo.rows);
                        // For example, adapter.getCount() at 10 with total 12 keeps canLoadMore true; at
                        // 12 it turns false and adapter.stopMore() runs.
                        canLoadMore = (adapter.getCount() < listInfo.total);
                        if (!canLoadMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // A load-more page that did not arrive is requested again next time.
                        if (!succeeded && page > 0 && currentPage == page) {
                            // For example, if page 4 did not succeed and currentPage is still 4,
                            // it becomes 3. If a refresh has reset it to 0 in the meantime, it is
                            // left alone.
                            currentPage -= 1;
                        }
                        // Turns off the swipe-refresh spinner after success or after the rollback
                        // check.
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    // system message adapter
    private class SystemMessageAdapter extends RecyclerArrayAdapter<SystemMessage> {

        SystemMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new SystemMessageHolder(parent);
        }
    }

    // system message holder
    private class SystemMessageHolder extends BaseViewHolder<SystemMessage> {
        private TextView titleView = $(io.rong.imkit.R.id.tv_title);
        private TextView contentView = $(io.rong.imkit.R.id.tv_content);
        private TextView timeView = $(R.id.tv_time);

        SystemMessageHolder(ViewGroup parent) {
            super(parent, R.layout.item_system);
        }

        @Override
        public void setData(SystemMessage message) {
            super.setData(message);
            // title
            titleView.setText(message.title);
            // content
            contentView.setText(message.content);
            // time
            timeView.setText(TimeUtils.formatTime(message.time_stamp));
        }
    }

    // system message header
    private class SystemMessageHeader extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        SystemMessageHeader(Activity activity) {
            super(activity);
            // title
            addViewAtEnd(createTitleView(SystemMessageActivity.this.getString(R.string.system_message)));
            // setup recycler view
            recyclerView = findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Same EEEEEE divider of size 2 as the other lists, with a left padding of 24 and a
            // right padding of 0.
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, 24, 0));
        }
    }
}
