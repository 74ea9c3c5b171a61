/*
 * Shows a paged, pull-to-refresh list of users fetched for the pageType passed in through the
 * fragment arguments. initView builds the adapter, registers the fragment on the EventBus and
 * sends the first request. After that, the load-more footer, the swipe gesture and a "login" event
 * each set page and call loadData. loadData keeps the page it asked for, and on the main thread it
 * clears the adapter for page 0, appends the rows and recomputes hasMore against the server total.
 * page, hasMore and the adapter are shared by all these callbacks, so a response that arrives
 * after page has moved on is dropped.
 */
package com.common.app.ui.feed;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.EventMessage;
import com.common.app.helper.DisplayUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.home.adapter.UserAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class HomeListFragment extends BaseFragment {
    /**
     * Set in bindViews. initView and every request callback go through holder.recyclerView, so
     * bindViews has to have run before them.
     */
    private HomeListHolder holder;
    private UserAdapter adapter;
    /**
     * Starts false. onMoreShow does nothing until a successful response sets it.
     */
    private boolean hasMore;
    /**
     * Zero-based page sent in ListBody. Load-more increments it, a refresh resets it to 0, and a
     * failed later page decrements it.
     */
    private int page = 0;
    /**
     * Replaced in initView by the "data_page" argument, and 5 is also the fallback when that key
     * is absent.
     */
    private int pageType = 5;

    /**
     * Stores pageType under "data_page", the key initView reads. A fragment created without
     * arguments makes getArguments() null in initView, and the getInt call there would throw.
     */
    public static Fragment newInstance(int pageType) {
        Fragment fragment = new HomeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("data_page", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void bindViews(View view) {
        holder = new HomeListHolder(view);
    }

    @Override
    protected void initView() {
        pageType = getArguments().getInt("data_page", 5);
        adapter = new UserAdapter(getContext());
        // page type 2 lists users by distance
        adapter.setShowDistance(pageType == 2);
        holder.recyclerView.setAdapterWithProgress(adapter);
        // EventBus throws if the same subscriber registers twice, so a repeated initView skips
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // With hasMore false, a visible footer advances nothing, so no request follows the
                // last page.
                if (hasMore) {
                    page++;
                    loadData();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 0 sends the response down the branch that clears the old rows first.
                page = 0;
                loadData();
            }
        });
        loadData();
    }

    /**
     * MAIN delivery lets refresh touch the views whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        if ("login".equals(eventMessage.name)) {
            refresh(false);
        }
    }

    /**
     * isRefresh only decides whether the spinner shows. The reset to page 0 and the reload happen
     * either way, and the login event passes false.
     */
    public void refresh(boolean isRefresh) {
        holder.recyclerView.setRefreshing(isRefresh);
        page = 0;
        loadData();
    }

    /**
     * The requested page is kept with each request. A response whose page no longer matches the
     * current page, such as one overtaken by a refresh, is dropped.
     */
    private void loadData() {
        // Copied into a final local so the observer can compare it with the live page when the
        // response arrives.
        final int requestPage = page;
        ApiClient.getInstance().getApiService()
                .getUsers(pageType, "", new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> result) {
                        // Example: page reaches 2, then a pull-to-refresh sets page to 0. The late
                        // page-2 response has requestPage 2, which is not 0, so its rows are not
                        // appended after the fresh first page.
                        if (requestPage != page) {
                            return;
                        }
                        if (requestPage == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(result.rows);
                        // Paging continues while getCount() is below result.total. For example, getCount() at 20
                        // against a total of 45 keeps paging, and a total of 0 ends it at once.
                        hasMore = adapter.getCount() < result.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String message, ListInfo<UserInfo> result) {
                        super.onError(code, message, result);
                        // Rolls back so the next footer show asks for the same page again.
                        // Example: page 3 fails, page drops to 2, and onMoreShow raises it to 3
                        // again. Page 0 is never lowered, and a request already overtaken leaves
                        // page alone.
                        if (requestPage > 0 && requestPage == page) {
                            page--;
                        }
                        // showError() runs only while getCount() is 0. A failed later page skips it.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the spinner that a swipe or refresh(true) turned on.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * The recyclerView field initializer runs after super(itemView) returns and before the
     * constructor body, so the lookup and the setup below see the bound view.
     */
    private class HomeListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);

        HomeListHolder(View itemView) {
            super(itemView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));

            // The 94 dp inset is converted to pixels and truncated to int before it goes to a 2 px
            // divider in color_black_0f0f0f.
            float itemSpace = DisplayUtils.dpToPx(getContext2(), 94.0F);
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(getContext2(), R.color.color_black_0f0f0f),
                    2, (int) itemSpace, 0));
        }
    }
}
