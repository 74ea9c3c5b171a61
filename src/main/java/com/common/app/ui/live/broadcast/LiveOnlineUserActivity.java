/*
 * Shows a paged list of the users online in one room, with pull-to-refresh and a load-more footer.
 * The room number comes from the intent. onCreate wires the adapter and the two triggers, then
 * makes the first request. Both triggers change pageIndex and call loadOnlineUsers, which appends
 * or replaces rows, recomputes hasMore and undoes a page advance when the request fails. Rows are
 * bound by OnlineUserItemHolder from UserInfo fields.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Paged list of a room's online users. pageIndex is the page value sent in ListBody, where 0 means
 * a fresh load. hasMore stays true while the server still has rows not yet shown.
 */
public class LiveOnlineUserActivity extends BaseActivity {

    /**
     * Scopes every getOnlineUsers request.
     */
    private String roomNo;
    private OnlineUserPageHolder pageHolder;
    private OnlineUserAdapter onlineUserAdapter;

    /**
     * Requests page pageIndex. hasMore compares the rows shown with the server total. For example,
     * if the server returns 10 rows per page and a total of 25, the count is 10 < 25, then 20 <
     * 25, then 25 < 25 is false, which calls stopMore and shows the no-more footer.
     */
    private void loadOnlineUsers() {
        ApiClient.getInstance().getApiService()
                .getOnlineUsers(roomNo, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<UserInfo> data) {
                        super.onError(code, msg, data);
                        // Undoes the increment made in onMoreShow, so the next scroll asks for the
                        // same page again. A failed page 0 stays at 0.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> items) {
                        // Clearing only on page 0 lets a refresh replace the list while load-more
                        // appends to it.
                        if (pageIndex == 0) {
                            onlineUserAdapter.clear();
                        }
                        onlineUserAdapter.addAll(items.rows);
                        hasMore = onlineUserAdapter.getCount() < items.total;
                        if (!hasMore) {
                            onlineUserAdapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the pull-to-refresh spinner here for the first load, refreshes
                        // and load-more alike.
                        pageHolder.userListView.setRefreshing(false);
                    }
                });
    }

    public static Intent newIntent(Context context, String roomNo) {
        return new Intent(context, LiveOnlineUserActivity.class)
                .putExtra("intent_data_key", roomNo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        roomNo = getIntent().getStringExtra("intent_data_key");
        pageHolder = new OnlineUserPageHolder(this);
        onlineUserAdapter = new OnlineUserAdapter(this);
        pageHolder.userListView.setAdapterWithProgress(onlineUserAdapter);
        // This footer appears once loadOnlineUsers calls stopMore.
        onlineUserAdapter.setNoMore(R.layout.view_no_more);
        // The footer loads the next page only while hasMore is true, and pageIndex is advanced
        // before the request.
        onlineUserAdapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    ++pageIndex;
                    loadOnlineUsers();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        // Resetting to page 0 makes the success handler clear the adapter before adding rows.
        pageHolder.userListView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadOnlineUsers();
            }
        });

        // First request, made after the adapter and both listeners are in place.
        loadOnlineUsers();
    }

    private class OnlineUserAdapter extends RecyclerArrayAdapter<UserInfo> {

        OnlineUserAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses OnlineUserItemHolder; viewType is ignored.
            return new OnlineUserItemHolder(parent);
        }
    }

    private class OnlineUserPageHolder extends ActivityToolbarHelper {

        private EasyRecyclerView userListView;

        OnlineUserPageHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(LiveOnlineUserActivity.this.getString(R.string.online_user)));
            userListView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            userListView.setLayoutManager(new LinearLayoutManager(activity));
            // A light divider 2 pixels high, inset 20dp on the left (converted to pixels) and 0 on
            // the right.
            DividerDecoration lightDecoration = new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2, (int) DisplayUtils.dpToPx(activity, 20.0F),
                    0);
            userListView.addItemDecoration(lightDecoration);
        }
    }

    private class OnlineUserItemHolder extends BaseViewHolder<UserInfo> {

        private CircleImageView avatar;
        private UserInfoView userInfoView;

        OnlineUserItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_online_user);
            avatar = (CircleImageView) $(R.id.iv_face);
            userInfoView = (UserInfoView) $(R.id.user_info_view);
        }

        @Override
        public void setData(UserInfo item) {
            // Binds photo, nickname, level, gender and age from one UserInfo; the false passed
            // with the level is kept as is.
            super.setData(item);
            ImageLoader.getInstance().loadImageWithContext(getContext(), item.photo,
                    avatar, ImageOptions.avatarOptions());

            userInfoView.setNickname(item.nickname);
            userInfoView.setLevelFromString(item.user_level, false);
            userInfoView.setSex(item.gender);
            userInfoView.setAge(item.age);
        }
    }
}
