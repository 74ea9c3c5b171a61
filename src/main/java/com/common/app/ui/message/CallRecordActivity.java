/*
 * Shows the signed-in user's call records as a paged list in an EasyRecyclerView with
 * swipe-to-refresh. A refresh sets page to 0, and each time the load-more footer shows while
 * hasMore is true, page goes up by one. Both paths end in loadRecords, which fetches on the io
 * scheduler and handles the result on the main thread. A first-page result replaces the list,
 * resets the stored call push count and posts a push_call_message event. hasMore compares the rows
 * held against the server total, and CallRecordHeader owns the recycler view that every callback
 * updates.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.call.CallUtils;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.CallRecord;
import com.common.app.network.response.ListInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class CallRecordActivity extends BaseActivity {
    /**
     * Built in onCreate and kept for its recyclerView, which the load callbacks use for the error
     * view and the refresh indicator.
     */
    private CallRecordHeader header;

    private CallRecordAdapter adapter;

    /**
     * Zero-based page sent in ListBody; it starts at the int default 0, so the first load in
     * onCreate asks for page 0.
     */
    private int page;
    /**
     * Set only by a successful load; until then it is false, so the footer cannot trigger a load
     * before the first page arrives.
     */
    private boolean hasMore;


    public static Intent newIntent(Context context) {
        return new Intent(context, CallRecordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the header is built because CallRecordHeader looks up
        // R.id.easyRecyclerView in its constructor.
        setContentView(R.layout.activity_list);
        header = new CallRecordHeader(this);
        adapter = new CallRecordAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes onSuccess treat the response as a first page, so the
                // adapter is cleared rather than appended to.
                page = 0;
                loadRecords();
            }
        });
        // adapter
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // When hasMore is false, page is left alone, so it always names the last page that
                // was actually requested.
                if (hasMore) {
                    page += 1;
                    loadRecords();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        loadRecords();
    }

    // load call records
    private void loadRecords() {
        // page can change before the response arrives, through a refresh or another load-more, so
        // the callbacks compare against this copy of the page that was requested.
        final int requestPage = page;
        ApiClient.getInstance().getApiService()
                .getCallLogs(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<CallRecord>>() {
                    @Override
                    public void onSuccess(ListInfo<CallRecord> listInfo) {
                        // A first-page result clears old rows and zeroes the call push count held
                        // in UserStore. It then posts push_call_message on the default EventBus so
                        // subscribers can react to the reset.
                        if (requestPage == 0) {
                            adapter.clear();

                            UserStore.getInstance().setPushCallMessage(0);
                            EventBus.getDefault().post(new EventMessage("push_call_message"));

                        }
                        adapter.addAll(listInfo.rows);
                        // For example, adapter.getCount() at 20 with total 25 keeps hasMore true; at 25
                        // it turns false and adapter.stopMore() runs.
                        hasMore = (adapter.getCount() < listInfo.total);
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<CallRecord> listInfo) {
                        super.onError(code, msg, listInfo);
                        // The page is stepped back only when page still equals the failed request.
                        // For example, page 3 fails while page is 3, so page becomes 2 and the
                        // next onMoreShow asks for 3 again. If a refresh has meanwhile set page to
                        // 0, it is left alone.
                        if (requestPage > 0 && page == requestPage) {
                            page = requestPage - 1;
                        }
                        // The extra step runs only while adapter.getCount() is 0. A failed later page
                        // changes nothing else here.
                        if (adapter.getCount() == 0) {
                            header.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Turns off the swipe-refresh spinner once the request is done, whether it
                        // began as a refresh or a load-more.
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    // call record adapter
    private class CallRecordAdapter extends RecyclerArrayAdapter<CallRecord> {

        CallRecordAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new CallRecordHolder(parent);
        }
    }

    // call record holder
    private class CallRecordHolder extends BaseViewHolder<CallRecord> {
        private CircleImageView avatarView = $(R.id.iv_face);
        private TextView nameView = $(R.id.tv_name);
        private TextView timeView = $(R.id.tv_time);
        private TextView contentView = $(io.rong.imkit.R.id.tv_content);
        private ImageView iconView = $(R.id.iv_icon);

        CallRecordHolder(ViewGroup parent) {
            super(parent, R.layout.item_call_record);
        }

        @Override
        public void setData(CallRecord record) {
            super.setData(record);
            // avatar
            Glide.with(getSelf()).load(record.photo).thumbnail(0.1F).apply(ImageOptions.avatarOptions()).into(avatarView);
            // name
            nameView.setText(record.nickname);
            // time
            timeView.setText(TimeUtils.formatTime(record.call_time));
            // content
            contentView.setText(record.call_desc);
            // mark 0 colours the description with color_ff3a61, and any other value uses
            // color_AAAAAA.
            contentView.setTextColor(ContextCompat.getColor(getContext(),
                    record.mark == 0 ? R.color.color_ff3a61 : R.color.color_AAAAAA));
            // call type icon
            iconView.setImageResource(record.type == 1 ? R.drawable.my_call_voice : R.drawable.my_call_video);
            // avatar click
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar has its own listener, so tapping it opens the profile for
                    // record.ltid instead of running the row click.
                    ActivityNavigator.startPersonalDetailsActivity(getSelf(), record.ltid);
                }
            });
            // item Click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows with type 2 react to a row tap; for other types the listener does
                    // nothing.
                    if (record.type == 2) { // 视频
                        CallUtils.sendWithRoseCheck(getSelf(), v, record.ltid);
                    }
                }
            });
        }
    }

    // call record header
    private class CallRecordHeader extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        CallRecordHeader(Activity activity) {
            super(activity);
            // title
            addViewAtEnd(createTitleView(CallRecordActivity.this.getString(R.string.message_call_title)));
            // setup recycler view
            recyclerView = findViewById(R.id.easyRecyclerView);
            // Vertical list with an EEEEEE divider of size 2 between rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE), 2));
        }
    }
}
