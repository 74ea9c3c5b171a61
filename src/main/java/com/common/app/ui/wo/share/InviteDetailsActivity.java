/*
 * Shows a paged list of invite details from the API, with pull-to-refresh and load-more at the end
 * of the list. onCreate wires the list, the adapter and both listeners, then asks for the first
 * page. loadDetails sends the current page; on success page 0 replaces the rows and later pages
 * append, and the row count is checked against the server total to set hasMore. The page and
 * hasMore fields are shared by the refresh listener, the load-more listener and the response
 * callbacks, and a failed load steps page back so the next load-more asks for the same page again.
 */
package com.common.app.ui.wo.share;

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
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.ShareDetails;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * 描述:邀请详情
 */

public class InviteDetailsActivity extends BaseActivity {
    // Paging: the page to request next, and whether the server has more rows.
    private int page;
    /**
     * Starts false, so load-more requests nothing until the first successful response sets it.
     */
    private boolean hasMore;
    private InviteHeaderHolder header;
    private InviteAdapter adapter;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, InviteDetailsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Created after setContentView because its constructor looks up the list view by id in
        // this layout.
        header = new InviteHeaderHolder(this);

        adapter = new InviteAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 0 makes onSuccess clear the old rows before adding the fresh
                // first page.
                page = 0;
                loadDetails();
            }
        });

        //更多
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The guard stops further requests once the last page has arrived, even if the
                // footer shows again.
                if (hasMore) {
                    page++;
                    loadDetails();
                }
            }
            @Override
            public void onMoreClick() {
            }
        });

        loadDetails();
    }


    /**
     * 获取邀请详情
     */
    private void loadDetails() {
        // The form is built from page at call time; work runs on the io scheduler and results come
        // back on the main thread, where the adapter may be changed.
        ApiClient.getInstance().getApiService().getInviteDetails(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<ShareDetails>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<ShareDetails> data) {
                        super.onError(code, msg, data);
                        // Undoes the increment made in onMoreShow so a retry asks for the same
                        // page; a failed first page stays at 0.
                        if (page > 0) {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<ShareDetails> listInfo) {
                        // page is read when the response arrives, so a refresh that reset it to 0
                        // also clears rows here.
                        if (page == 0) adapter.clear();
                        adapter.addAll(listInfo.rows);
                        // Compared with the server's total. For example, getCount() of 20 against a total
                        // of 45 keeps hasMore true, while 45 against 45 sets it false.
                        hasMore = adapter.getCount() < listInfo.total;
                        // Turns off further load-more once every row on the server is in the
                        // adapter.
                        if (!hasMore) adapter.stopMore();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the spinner started by a pull-to-refresh.
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }


    /*assist*/
    private class InviteItemHolder extends BaseViewHolder<ShareDetails> {
        /**
         * These initializers run after the super constructor inflates item_invite, so the lookups
         * find views in that item.
         */
        private TextView nickname = $(R.id.tv_nickname);
        private TextView rechargeAmount = $(R.id.tv_recharge_amount);
        private TextView rechargeTime = $(R.id.tv_recharge_time);
        private TextView myAmount = $(R.id.tv_my_amount);

        InviteItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_invite);
        }

        @Override
        public void setData(ShareDetails data) {
            super.setData(data);
            // The amounts are shown as the strings the server sends, with no formatting here.
            nickname.setText(data.nickname);
            rechargeAmount.setText(data.recharge_price);
            myAmount.setText(data.deduct_price);
            // Converts seconds to milliseconds for TimeUtils. For example, 1,600,000,000 becomes
            // 1,600,000,000,000. The 1000L literal keeps the product a long, so it cannot overflow
            // int.
            long ts = data.timestamp * 1000L;
            rechargeTime.setText(TimeUtils.format(ts, "yyyy-MM-dd"));
        }
    }

    /*assist*/
    private class InviteAdapter extends RecyclerArrayAdapter<ShareDetails> {
        InviteAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same holder; viewType is not used.
            return new InviteItemHolder(parent);
        }
    }

    /*assist*/
    private class InviteHeaderHolder extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        InviteHeaderHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.share_invite_details)));
            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Thin light-grey dividers, 2 units high, between rows.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2));
        }
    }
}
