/*
 * Shows a paged list of users returned by getLooks, each with avatar, nickname and formatted
 * timestamp, inside a swipe-to-refresh EasyRecyclerView. A refresh sets currentPage to 0, and the
 * load-more footer raises it while canLoadMore is true. Both paths then call loadData, which
 * fetches on the io scheduler and handles results on the main thread. A first-page result clears
 * the list, resets the look push count and last content in UserStore, and posts push_look_message.
 * Tapping a row opens that user's profile.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class LookMeActivity extends BaseActivity {
    // Paging: the page to request next, and whether the server has more rows.
    private int currentPage;
    private boolean canLoadMore;
    private LookMeHeader header;

    private LookMeAdapter adapter;


    public static Intent newIntent(Context context) {
        return new Intent(context, LookMeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before LookMeHeader is created because the header looks up
        // R.id.easyRecyclerView in its constructor.
        setContentView(R.layout.activity_list);
        header = new LookMeHeader(this);
        adapter = new LookMeAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With currentPage at 0, onSuccess clears the adapter before adding rows, which
                // turns a refresh into a full replace.
                currentPage = 0;
                loadData();
            }
        });
        // adapter
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // currentPage only advances when a request is made, so a footer that shows after
                // the last page changes nothing.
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
        // No copy of the page is taken here; the callbacks read currentPage as it is when the
        // response or error arrives.
        ApiClient.getInstance().getApiService()
                .getLooks(new ListBody(currentPage).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> listInfo) {
                        // On a first page, the push count is set to 0 and the last content to null
                        // before the event is posted.
                        if (currentPage == 0) {
                            adapter.clear();

                            UserStore.getInstance().setPushLookMessage(0);
                            UserStore.getInstance().setPushLookMessageLastContent(null);
                            EventBus.getDefault().post(new EventMessage("push_look_message"));
                        }
                        // For a later page, the rows are appended after the ones already listed.
                        adapter.addAll(listInfo.rows);
                        // For example, adapter.getCount() at 30 with total 30 sets canLoadMore to false
                        // and adapter.stopMore() runs; below 30 it stays true.
                        canLoadMore = (adapter.getCount() < listInfo.total);
                        if (!canLoadMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<UserInfo> listInfo) {
                        super.onError(code, msg, listInfo);
                        // The extra step runs only while adapter.getCount() is 0. A failed later page
                        // only steps the page counter back so the same page is requested again.
                        if (currentPage > 0) {
                            // For example, if page 2 fails, currentPage drops to 1, and the next
                            // onMoreShow raises it back to 2 and asks again.
                            currentPage -= 1;
                        }
                        if (adapter.getCount() == 0) {
                            header.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner once the request is done.
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    // look me adapter
    private class LookMeAdapter extends RecyclerArrayAdapter<UserInfo> {

        LookMeAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new LookMeHolder(parent);
        }
    }

    // look me holder
    private class LookMeHolder extends BaseViewHolder<UserInfo> {
        private CircleImageView avatarView = $(R.id.iv_face);
        private TextView nameView = $(R.id.tv_name);
        private TextView timeView = $(R.id.tv_time);

        LookMeHolder(ViewGroup parent) {
            super(parent, R.layout.item_look_me);
        }

        @Override
        public void setData(UserInfo data) {
            super.setData(data);
            // avatar
            ImageLoader.getInstance().loadImageWithActivity(getSelf(), data.photo, avatarView, ImageOptions.avatarOptions());
            // name
            nameView.setText(data.nickname);
            // time
            timeView.setText(TimeUtils.formatTime(data.timestamp));
            // item click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row opens the profile for data.ltid.
                    ActivityNavigator.startPersonalDetailsActivity(getSelf(), data.ltid);
                }
            });
        }
    }

    // look me header
    private class LookMeHeader extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        LookMeHeader(Activity activity) {
            super(activity);
            // title
            addViewAtEnd(createTitleView(LookMeActivity.this.getString(R.string.who_look_me)));
            // setup recycler view
            recyclerView = findViewById(R.id.easyRecyclerView);
            // Vertical list with an EEEEEE divider of size 2 between rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE), 2));
        }
    }
}
