/*
 * Shows a two-column, paged, pull-to-refresh grid of users from getUsers, where the list kind
 * comes from the data_page argument set by newInstance. initView reads that argument, wires the
 * load-more footer and swipe refresh to loadUsers, and loads page 0; refresh and a login event
 * also restart at page 0. pageNo and hasMore are shared by the callbacks: load-more only advances
 * while hasMore is true, and a failed later page steps pageNo back.
 */
package com.common.app.ui.feed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.helper.DisplayUtils;
import com.common.app.ui.home.adapter.RecommendAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

public class UserListFragment extends BaseFragment {


    /**
     * Zero-based page sent in ListBody; a reply while it is 0 replaces the list.
     */
    private int pageNo = 0;
    /**
     * Set from each successful reply, and false until the first one arrives, so load-more does
     * nothing before then.
     */
    private boolean hasMore;
    private GridViewHolder viewHolder;
    private RecommendAdapter adapter;
    /**
     * List kind sent to getUsers; initView replaces it with the argument, falling back to 1.
     */
    private int dataPage = 1;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_recommend;
    }


    /**
     * Requests pageNo. The callbacks read pageNo when the reply arrives, not the value it had when
     * the request was sent.
     */
    private void loadUsers() {

        ApiClient.getInstance().getApiService()
                .getUsers(dataPage, "", new ListBody(pageNo).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int errCode, String error, ListInfo<UserInfo> subjectInfoListInfo) {
                        super.onError(errCode, error, subjectInfoListInfo);
                        // A failed later page is requested again on the next load-more.
                        if (pageNo > 0) {
                            --pageNo;
                        }
                        // Errors only reach showError() while getCount() is 0. A failed later page leaves the
                        // rows already shown.
                        if (adapter.getCount() == 0) {
                            viewHolder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> subjectInfoListInfo) {
                        // The first page calls clear() before appending, so a refresh does not stack
                        // new rows on old ones.
                        if (pageNo == 0) {
                            adapter.clear();
                        }

                        adapter.addAll(subjectInfoListInfo.rows);
                        // Example: with total 30 and getCount() at 20, more pages are allowed. Once getCount()
                        // reaches 30, stopMore() runs and hasMore blocks further requests.
                        hasMore = adapter.getCount() < subjectInfoListInfo.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        viewHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * initView reads data_page through getArguments(), so instances need this bundle; HomeFragment
     * passes 3 or 4.
     */
    public static Fragment newInstance(int dataPage) {
        Fragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putInt("data_page", dataPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        viewHolder = new GridViewHolder(view);

    }

    @Override
    protected void initView() {
        // The default of 1 applies when the bundle has no data_page entry.
        dataPage = getArguments().getInt("data_page", 1);

        adapter = new RecommendAdapter(getActivity());
        viewHolder.recyclerView.setAdapterWithProgress(adapter);
        // The isRegistered check avoids a second registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Stops requests past the last page once the row count reaches the total.
                if (hasMore) {
                    ++pageNo;
                    loadUsers();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        viewHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe restarts at page 0; its reply clears the old rows.
                pageNo = 0;
                loadUsers();
            }
        });
        loadUsers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if ("login".equals(message.name)) {
            refresh(false);
        }
    }

    /**
     * Needs bindViews to have run, since it uses viewHolder directly.
     */
    public void refresh(boolean showProgress) {
        viewHolder.recyclerView.setRefreshing(showProgress);
        pageNo = 0;
        loadUsers();
    }


    private class GridViewHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        GridViewHolder(View root) {
            super(root);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            // Two columns, with 5 dp of space between cells.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext2(), 2));
            recyclerView.addItemDecoration(new SpaceDecoration(
                    (int) DisplayUtils.dpToPx(getContext2(), 5.0F)));
        }
    }

}
