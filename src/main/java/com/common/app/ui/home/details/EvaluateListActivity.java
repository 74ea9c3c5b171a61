/*
 * Shows a user's average evaluation score and a paged list of their evaluations. onCreate binds
 * the header from the MyInfo extra, attaches the adapter with no-more and load-more footers and a
 * pull-to-refresh listener, then starts the first load. Loading more, refreshing and the first
 * load all go through loadEvaluates, and they share pageIndex and hasMore. Callers set pageIndex
 * before the call, and the response handler clears, appends, rolls back or stops paging based on
 * those two values.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper.DisplayUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Evaluate;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.home.details.adapter.EvaluateAdapter;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class EvaluateListActivity extends BaseActivity {

    private MyInfo info;
    private EvaluateHolder holder;
    private EvaluateAdapter adapter;

    /**
     * The MyInfo extra supplies both the header score and ltid, the id that every evaluation
     * request is made for.
     */
    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, EvaluateListActivity.class)
                .putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_evaluate);
        holder = new EvaluateHolder(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        // The header comes from the intent data alone, so it shows before any request returns.
        holder.bindInfo(info);
        adapter = new EvaluateAdapter(this);
        holder.recyclerView.setAdapterWithProgress(adapter);
        // Registers the footer layout that the adapter shows once stopMore is called.
        adapter.setNoMore(R.layout.view_no_more);
        // Load more is ignored once hasMore is false, so no request goes out after the last
        // page. Each accepted call increments pageIndex before loading.
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    pageIndex++;
                    loadEvaluates();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // Pull to refresh restarts from pageIndex 0.
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadEvaluates();
            }
        });
        loadEvaluates();
    }

    /**
     * pageIndex is sent through ListBody. Only a request made with pageIndex at 0 calls
     * adapter.clear() before adding rows, which covers the first load and pull to refresh.
     */
    private void loadEvaluates() {
        ApiClient.getInstance().getApiService()
                .getEvaluates(info.ltid, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Evaluate>>() {
                    @Override
                    public void onError(int errorCode, String msg, ListInfo<Evaluate> data) {
                        super.onError(errorCode, msg, data);
                        // recyclerView.showError() is called only when adapter.getCount() returns 0, so a failed
                        // later page leaves the rows already shown untouched.
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        } else if (pageIndex > 0) {
                            // A failed later page rolls pageIndex back so the next load more asks
                            // for the same page again. For example, a failure on page 3 sets
                            // pageIndex to 2, and the next onMoreShow raises it to 3 again;
                            // pauseMore pauses the load-more footer until then.
                            pageIndex--;
                            adapter.pauseMore();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<Evaluate> evaluateListInfo) {
                        // Page 0 replaces the list instead of appending, which keeps a refresh
                        // from duplicating rows.
                        if (pageIndex == 0)
                            adapter.clear();
                        adapter.addAll(evaluateListInfo.rows);
                        // hasMore stays true while adapter.getCount() is below the server's total.
                        // For example, 20 of 35 keeps paging, while 35 of 35 stops it and calls
                        // adapter.stopMore().
                        hasMore = adapter.getCount() < evaluateListInfo.total;

                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the pull-to-refresh spinner once the request finishes.
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Adds the toolbar title and finds the score header and list views; the list gets a vertical
     * layout and dividers.
     */
    private class EvaluateHolder extends ActivityToolbarHelper {
        private TextView scoreText;
        private RatingBar scoreBar;
        private EasyRecyclerView recyclerView;


        EvaluateHolder(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.evaluate_details)));
            scoreText = (TextView) findViewById(R.id.tv_evaluate_score);
            scoreBar = (RatingBar) findViewById(R.id.ratingBar);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);

            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // Dividers are in color EEEEEE, 2 pixels high, inset 20dp on the left and 0 on the
            // right.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, (int) DisplayUtils.dpToPx(activity, 20), 0));
        }

        void bindInfo(MyInfo info) {
            // The same average is shown both as text and as the star rating.
            scoreText.setText(String.valueOf(info.evaluate_avg_score));
            scoreBar.setRating(info.evaluate_avg_score);
        }
    }
}
