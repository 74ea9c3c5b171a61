/*
 * Shows a paged list of users fetched with pageType 7, with one row per user showing avatar, name,
 * level, VIP mark, recharge time and recharge amount. initView, pull-to-refresh, the load-more
 * footer and a "login" event each set pageIndex and call loadData. Its observer clears the list on
 * page 0, appends the rows, updates hasMore, and rolls pageIndex back when a later page fails.
 * RichManAdapter creates RichManViewHolder rows, and tapping a row opens that user's personal
 * details by ltid.
 */
package com.common.app.ui.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Fixed list of pageType 7 users. pageIndex serves as the page index and hasMore as the
 * more-rows flag, following the same paging rules as HomeListFragment.
 */
public class RichManListFragment extends BaseFragment {
    /**
     * Set in bindViews. Everything after it reads holder.recyclerView, so bindViews must come
     * first.
     */
    private RichManListHolder holder;
    private RichManAdapter adapter;
    /**
     * Fixed at 7 and sent with every request.
     */
    private int pageType = 7;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void bindViews(View view) {
        holder = new RichManListHolder(view);
    }

    @Override
    protected void initView() {
        // The adapter is built from activity and not from getContext().
        adapter = new RichManAdapter(activity);
        holder.recyclerView.setAdapterWithProgress(adapter);
        // A second register call for the same subscriber makes EventBus throw, so registration
        // happens only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // pageIndex only advances while the last response left getCount() below result.total.
                if (hasMore) {
                    pageIndex++;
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
                // Resetting to 0 sends the response down the first-page branch, where clear() runs
                // before the rows are added.
                pageIndex = 0;
                loadData();
            }
        });
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        // After a login the list reloads from page 0 without showing the spinner.
        if ("login".equals(eventMessage.name)) {
            refresh(false);
        }
    }

    /**
     * isRefresh only controls the spinner. pageIndex is reset and a request sent in both cases.
     */
    public void refresh(boolean isRefresh) {
        holder.recyclerView.setRefreshing(isRefresh);
        pageIndex = 0;
        loadData();
    }

    /**
     * pageIndex is captured when the request is built. A response whose page no longer matches
     * pageIndex is ignored.
     */
    private void loadData() {
        // Must be final to be read inside the observer. It is the value compared with pageIndex
        // once the response arrives.
        final int page = pageIndex;
        ApiClient.getInstance().getApiService()
                .getUsers(pageType, "", new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> result) {
                        // Example: pageIndex is 2 when a refresh sets it to 0. The page-2 response
                        // then arrives with page 2, which is not 0, and returns here without
                        // touching the adapter.
                        if (page != pageIndex) {
                            return;
                        }
                        if (page == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(result.rows);
                        // hasMore turns false once getCount() reaches result.total. That also stops
                        // the load-more callback from advancing pageIndex.
                        hasMore = adapter.getCount() < result.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onError(int code, String message, ListInfo<UserInfo> result) {
                        super.onError(code, message, result);
                        // Example: page 3 fails, so pageIndex returns to 2 and the next onMoreShow
                        // asks for 3 again. Page 0 is never lowered, and an already overtaken
                        // request leaves pageIndex untouched.
                        if (page > 0 && page == pageIndex) {
                            pageIndex--;
                        }
                        // showError() runs only while getCount() is 0. A failed later page leaves the earlier
                        // rows bound.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Turns off the spinner started by a swipe or by refresh(true).
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Static, so it has no link to the fragment. The field initializer runs right after
     * super(itemView) and so finds the view in the bound layout.
     */
    private static class RichManListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);

        RichManListHolder(View itemView) {
            super(itemView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
        }
    }

    /**
     * Has a single row type, so viewType is ignored.
     */
    private static class RichManAdapter extends RecyclerArrayAdapter<UserInfo> {

        RichManAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RichManViewHolder(parent);
        }

        private static class RichManViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<UserInfo> {
            /**
             * The $ lookups run after super(parent, R.layout.item_man_rich) has inflated the row,
             * so they search that layout.
             */
            private CircleImageView avatar = $(R.id.iv_face);
            private TextView name = $(R.id.tv_name);
            private UserInfoView infoView = $(R.id.user_info_view);
            private TextView rechargeTime = $(R.id.tv_recharge_time);
            private TextView rechargeRose = $(R.id.tv_recharge_rose);

            RichManViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_man_rich);
            }

            @Override
            public void setData(UserInfo user) {
                super.setData(user);
                ImageLoader.getInstance().loadImageWithContext(getContext(),
                        user.photo, avatar, ImageOptions.avatarOptions());
                name.setText(user.nickname);
                infoView.setUserLv(user.user_level);
                infoView.setVip(user.is_vip);
                // R.string.recharge_s takes the formatted recharge time as its only format
                // argument.
                String rechargeTimeStr = String.format(getContext().getString(R.string.recharge_s),
                        TimeUtils.formatRechargeTime(user.recharge_time));
                rechargeTime.setText(rechargeTimeStr);
                rechargeRose.setText(user.recharge_rose);
                // A new listener is set on every bind, so a recycled row opens the user bound now
                // and not an earlier one.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startPersonalDetailsActivity(getContext(), user.ltid);
                    }
                });
            }
        }
    }
}
