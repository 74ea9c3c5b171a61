/*
 * Shows one ranking from getWealthyRanking for the data page passed in the fragment arguments. The
 * first three rows fill a fixed podium in the header, and the rest go into a LeaderBoardAdapter
 * list. initView reads the argument, wires swipe-to-refresh and the adapter, then calls loadData.
 * loadData makes the request on an IO thread and handles the result on the main thread. Each
 * success clears the adapter before refilling it, and onFinish stops both refresh indicators.
 */
package com.common.app.ui.leaderboard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.LoadingView;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ManListFragment extends BaseFragment {

    /**
     * Set in bindViews and read by initView and every request callback.
     */
    private ManListHolder listHolder;
    private LeaderBoardAdapter listAdapter;

    /**
     * Stays null when the fragment has no arguments, and is then passed to the request as null.
     */
    private String dataPage;

    /**
     * Each call, first load or refresh, fetches the whole page again. For example, 5 rows put rows
     * 0 to 2 on the podium and 2 rows in the list, ranked 4 and 5.
     */
    private void loadData() {
        ApiClient.getInstance()
                .getApiService()
                .getWealthyRanking(dataPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onError(int code, String message, ListInfo<UserInfo> data) {
                        super.onError(code, message, data);
                        listHolder.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> data) {
                        // The list is cleared first so a refresh replaces the old rows instead of
                        // appending to them.
                        listAdapter.clear();

                        if (data.rows.isEmpty()) {
                            listHolder.loadingView.showEmpty();
                        } else {
                            // Any exception thrown while binding turns into the error view, and
                            // slots bound before the failure keep their new data.
                            try {
                                // Only as many podium slots as there are rows get bound. For
                                // example, 2 rows fill the first and second slots and leave the
                                // third untouched.
                                switch (data.rows.size()) {
                                    case 1:
                                        listHolder.bindFirst(data.rows.get(0));
                                        break;
                                    case 2:
                                        listHolder.bindFirst(data.rows.get(0));
                                        listHolder.bindSecond(data.rows.get(1));
                                        break;
                                    case 3:
                                        listHolder.bindFirst(data.rows.get(0));
                                        listHolder.bindSecond(data.rows.get(1));
                                        listHolder.bindThird(data.rows.get(2));
                                        break;
                                    default:
                                        listHolder.bindFirst(data.rows.get(0));
                                        listHolder.bindSecond(data.rows.get(1));
                                        listHolder.bindThird(data.rows.get(2));
                                        // subList(3, size) takes every row after the podium. With
                                        // 10 rows that is indices 3 to 9, so 7 items ranked 4 to
                                        // 10.
                                        listAdapter.addAll(data.rows.subList(3, data.rows.size()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listHolder.loadingView.showError();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both indicators are reset because a load can start from the swipe
                        // gesture or from the loading view.
                        listHolder.refreshLayout.setRefreshing(false);
                        listHolder.loadingView.setRefreshing(false);
                    }
                });
    }

    /**
     * Storing the page in the arguments bundle lets Android restore it if the fragment is
     * recreated. initView reads it back under the same key.
     */
    public static ManListFragment newInstance(String dataPage) {
        ManListFragment f = new ManListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_page", dataPage);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void bindViews(View view) {
        listHolder = new ManListHolder(view);
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            dataPage = getArguments().getString("data_page");
        }
        // A swipe refresh reloads the same data page.
        listHolder.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // The adapter is attached before the first load, so onSuccess always has a list to clear
        // and fill.
        listAdapter = new LeaderBoardAdapter(getActivity());
        listHolder.recyclerView.setAdapter(listAdapter);
        loadData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_man_list;
    }

    /**
     * Holds the refresh layout, the three podium slots (avatar, nickname and info view for each),
     * the list of later ranks and the loading view.
     */
    private class ManListHolder extends BaseViewHolder {

        private SwipeRefreshLayout refreshLayout;
        private CircleImageView faceOne;
        private CircleImageView faceTwo;
        private CircleImageView faceThree;
        private TextView nicknameOne;
        private TextView nicknameTwo;
        private TextView nicknameThree;
        private UserInfoView userInfoOne;
        private UserInfoView userInfoTwo;
        private UserInfoView userInfoThree;
        private RecyclerView recyclerView;
        private LoadingView loadingView;

        ManListHolder(View itemView) {
            super(itemView);
            refreshLayout = findViewById(R.id.refreshLayout);
            faceOne = findViewById(R.id.iv_face_one);
            faceTwo = findViewById(R.id.iv_face_two);
            faceThree = findViewById(R.id.iv_face_three);
            nicknameOne = findViewById(R.id.tv_nickname_one);
            nicknameTwo = findViewById(R.id.tv_nickname_two);
            nicknameThree = findViewById(R.id.tv_nickname_three);
            userInfoOne = findViewById(R.id.user_info_view_one);
            userInfoTwo = findViewById(R.id.user_info_view_two);
            userInfoThree = findViewById(R.id.user_info_view_three);
            recyclerView = findViewById(R.id.recyclerView);

            // The layout manager is set here, before initView attaches the adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));

            loadingView = findViewById(R.id.loading_view);
        }

        /**
         * Fills the third podium slot. Only the avatar is clickable, and a rebind replaces its
         * listener so a tap opens the user now shown.
         */
        void bindThird(UserInfo data) {
            Glide.with(getContext2()).load(data.photo).apply(ImageOptions.avatarOptions()).into(faceThree);
            nicknameThree.setText(data.nickname);
            userInfoThree.setUserLv(data.user_level);
            userInfoThree.setVip(data.is_vip);

            faceThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startPersonalDetailsActivity(ManListFragment.this.getActivity(), data.ltid);
                }
            });
        }

        /**
         * Fills the second podium slot the same way, with its own avatar click target.
         */
        void bindSecond(UserInfo data) {
            Glide.with(getContext2()).load(data.photo).apply(ImageOptions.avatarOptions()).into(faceTwo);
            nicknameTwo.setText(data.nickname);
            userInfoTwo.setUserLv(data.user_level);
            userInfoTwo.setVip(data.is_vip);

            faceTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startPersonalDetailsActivity(ManListFragment.this.getActivity(), data.ltid);
                }
            });
        }

        /**
         * Fills the first podium slot the same way, with its own avatar click target.
         */
        void bindFirst(UserInfo data) {
            Glide.with(getContext2()).load(data.photo).apply(ImageOptions.avatarOptions()).into(faceOne);
            nicknameOne.setText(data.nickname);
            userInfoOne.setUserLv(data.user_level);
            userInfoOne.setVip(data.is_vip);

            faceOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startPersonalDetailsActivity(ManListFragment.this.getActivity(), data.ltid);
                }
            });
        }
    }
}
