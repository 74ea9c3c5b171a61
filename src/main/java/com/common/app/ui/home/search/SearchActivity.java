/*
 * Runs the user search screen. onCreate builds the toolbar search box and two lists, then
 * loadSearchInfo fetches hot nations and hot users for the tag row and grid. A typed keyword or a
 * tapped nation tag sets the search filters, resets paging and calls loadUsers, whose callbacks
 * fill the result list. Pull-to-refresh and the load-more footer reuse the same filters. keyword,
 * nationIso, pageIndex and hasMore are shared by all these paths.
 */
package com.common.app.ui.home.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ImageOptions;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Nation;
import com.common.app.network.response.SearchInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.anchor.UserEvaluateAdapter;
import com.common.app.widget.SearchView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

public class SearchActivity extends BaseActivity implements SearchView.SearchListener {

    /**
     * Plain explicit intent with no extras; the screen reads no input from it.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, SearchActivity.class);
    }

    private SearchHeaderHolder header;
    private UserEvaluateAdapter anchorAdapter;
    private UserAdapter userAdapter;
    private SearchInfo searchInfo;
    /**
     * keyword and nationIso are sent together. Each entry point fills one and empties the other,
     * so a search uses either text or a nation.
     */
    private String keyword;
    private String nationIso;

    private void showHotNations(){
        // Nothing to show until loadSearchInfo has stored a result.
        if (searchInfo == null){
            return;
        }
        // A new adapter and click listener are installed on each call, so these nations replace
        // any earlier tags.
        NationTagAdapter adapter = new NationTagAdapter(searchInfo.nations,this);
        header.tagLayout.setAdapter(adapter);
        header.tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Nation nation = adapter.getItem(position);
                base.util.log.Logger2.a("search tag click:"+nation.nation);
                // keyword is emptied so the search filters by nation alone.
                keyword = "";
                nationIso = nation.iso;
                // pageIndex goes to the server through ListBody. 0 asks for the first page;
                // load-more raises it by one.
                pageIndex = 0;
                // Puts the nation name in the search box so the user sees what was searched.
                header.searchView.setKeyword(nation.nation);
                loadUsers(true);
                return false;
            }
        }
        );

        // The hot-user grid is replaced, not appended, with searchInfo.hot.
        anchorAdapter.clear();
        anchorAdapter.addAll(searchInfo.hot);
    }


    private void loadSearchInfo(){
        // Called once from onCreate. The request runs on the io scheduler and the result is
        // handled on the main thread, where views may be touched.
        ApiClient.getInstance().getApiService().getSearchInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<SearchInfo>() {
                    @Override
                    public void onSuccess(SearchInfo searchInfo) {
                        SearchActivity.this.searchInfo = searchInfo;
                        showHotNations();
                    }
                });
    }

    /**
     * showLoading is true for searches the user starts. Refresh and load-more pass false, since
     * the swipe spinner and footer already show progress.
     */
    private void loadUsers(final boolean showLoading){
        MessageDialog mDialog = null;
        if (showLoading){
            mDialog = DialogFactory.showLoadingDialog(this);
        }
        // The request carries the current keyword, nationIso and a form built from pageIndex, so
        // callers set those first. The dialog, null when showLoading is false, is handed to
        // BaseObserver along with the activity.
        ApiClient.getInstance().getApiService().searchUsers(keyword,nationIso,new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>(getSelf(),mDialog) {
                    @Override
                    public void onError(int code, String message, ListInfo<UserInfo> data) {
                        super.onError(code, message, data);
                        // A failed later page lowers pageIndex again so the next load-more asks for it.
                        if (pageIndex > 0){
                            pageIndex --;
                        }
                        // Only when userAdapter.getCount() returns 0 is showError() called on the list; a failed
                        // later page leaves the list as it is.
                        if (userAdapter.getCount() == 0){
                            header.userList.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<UserInfo> listInfo) {
                        // A first-page result makes the list visible and calls clear() before adding
                        // rows. Later pages only append.
                        if (pageIndex == 0){
                            header.userList.setVisibility(View.VISIBLE);
                            userAdapter.clear();
                        }
                        userAdapter.addAll(listInfo.rows);
                        // Load-more is allowed only while userAdapter.getCount() is below total. For
                        // example, 20 against a total of 45 keeps it on; 45 against 45 turns it
                        // off and calls stopMore().
                        hasMore = userAdapter.getCount() < listInfo.total;
                        if(hasMore == false){
                            userAdapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh spinner started by onRefresh.
                        header.userList.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onSearch(String keyword) {
        // Null or empty text is ignored, leaving the current results as they are.
        if (!TextUtils.isEmpty(keyword)){
            this.keyword = keyword;
            // Clears any nation picked earlier from the tags so the keyword search is not narrowed
            // by it.
            this.nationIso = "";
            pageIndex = 0;
            loadUsers(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Created after setContentView because the holder looks up views in the activity layout.
        header = new SearchHeaderHolder(this);
        // Search, clear and back events from the search box come back to this activity's listener
        // methods.
        header.searchView.setOnSearchChangeListener(this);

        anchorAdapter = new UserEvaluateAdapter(this);
        header.userRecycler.setAdapter(anchorAdapter);

        userAdapter = new UserAdapter(this);
        header.userList.setAdapter(userAdapter);

        // Footer layout shown once stopMore has been called.
        userAdapter.setNoMore(R.layout.view_no_more);
        // onMoreShow runs when the load-more footer comes into view.
        userAdapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The hasMore check stops pageIndex from running past the last page.
                if (hasMore){
                    pageIndex ++;
                    loadUsers(false);
                }
            }

            @Override
            public void onMoreClick() {

            }
        });

        header.userList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads page 0 with the current keyword and nationIso, so a refresh repeats the
                // last search.
                pageIndex = 0;
                loadUsers(false);
            }
        });

        // Started last because its success path uses header and anchorAdapter, which are set up
        // above.
        loadSearchInfo();
    }

    @Override
    public void onTextCleared() {
        // Clearing the text hides the results and calls clear(), so the tag row and grid show again.
        header.userList.setVisibility(View.GONE);
        // keyword, nationIso and pageIndex are left as they were; the next search or tag tap sets
        // them again.
        userAdapter.clear();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Builds the toolbar with the search box at its start and looks up the tag row, hot-user grid
     * and result list in the activity layout.
     */
    private class SearchHeaderHolder extends ActivityToolbarHelper{

        private SearchView searchView;
        private TagFlowLayout tagLayout;
        private RecyclerView userRecycler;
        private EasyRecyclerView userList;

        SearchHeaderHolder(Activity activity){
            super(activity);
            searchView = new SearchView(activity);
            addViewAtStart(searchView);

            tagLayout = (TagFlowLayout) findViewById(R.id.flowLayout);

            userRecycler = (RecyclerView)findViewById(R.id.recyclerView_user);
            // Hot users in three columns.
            userRecycler.setLayoutManager(new GridLayoutManager(activity,3));
            userRecycler.addItemDecoration(new SpaceDecoration(20));

            userList = (EasyRecyclerView)findViewById(R.id.easyRecyclerView);
            userList.setBackgroundResource(R.color.color_white);
            userList.setLayoutManager(new LinearLayoutManager(activity));

            // Result list starts hidden; onTextCleared hides it again later.
            userList.setVisibility(View.GONE);
        }
    }


    /**
     * Array adapter for search results, one UserHolder per row.
     */
    private class UserAdapter extends RecyclerArrayAdapter<UserInfo>{
        UserAdapter(Context context) {
            super(context);
        }
        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserHolder(parent);
        }
    }


    private class UserHolder extends BaseViewHolder<UserInfo>{

        /**
         * Field initializers run after the superclass constructor has inflated item_search, so $
         * can find these views.
         */
        private CircleImageView face = (CircleImageView)$(R.id.iv_face);
        private TextView nameView = (TextView)$(R.id.tv_name);

        UserHolder(ViewGroup parent) {
            super(parent, R.layout.item_search);
        }

        @Override
        public void setData(final UserInfo userInfo) {
            super.setData(userInfo);
            // Avatar loaded with the activity from getSelf() as the Glide context.
            Glide.with(getSelf()).load(userInfo.photo)
                    .apply(ImageOptions.avatarOptions())
                    .into(face);
            nameView.setText(userInfo.nickname);

            // Set on every bind so a recycled row opens the user it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getSelf(),userInfo.ltid);
                }
            });
        }
    }
}
