/*
 * Shows the user's blacklist as a paged, pull-to-refresh list. Each row has an avatar, a nickname
 * and when the user was added, and tapping it opens that user's profile. Paging rests on the
 * pageIndex and hasMore fields. A pull resets the page to 0, and the load-more footer moves it
 * forward while hasMore holds. Each reply either replaces the list (page 0) or appends to it, and
 * hasMore is recomputed from the server's total after every successful page.
 */
package com.common.app.ui.wo.setting;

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

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Blacklist;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.home.details.PersonalDetailsActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.TimeUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BlacklistActivity extends BaseActivity {

    private BlacklistHeader header;
    private BlacklistAdapter adapter;

    /**
     * Fetches the page named by pageIndex. Callers bump or reset the index before calling, so the
     * handlers below see the page that was requested.
     */
    private void loadBlacklist() {
        ApiClient.getInstance().getApiService()
                .getBlacklist(new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Blacklist>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<Blacklist> data) {
                        super.onError(code, msg, data);
                        // On failure the index steps back, e.g. a failed page 3 returns it to 2,
                        // so the next footer show asks for page 3 again. Page 0 is never taken
                        // below zero.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<Blacklist> response) {
                        // Page 0 replaces the list, so a pull-to-refresh does not duplicate rows
                        // already shown.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(response.rows);
                        // More pages exist while fewer rows are shown than the server's total. For
                        // example, 20 of 45 keeps paging, while 45 of 45 stops it and shows the
                        // no-more footer.
                        hasMore = adapter.getCount() < response.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull spinner once the request is done.
                        header.recyclerView.setRefreshing(false);
                    }
                });
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, BlacklistActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        header = new BlacklistHeader(this);
        adapter = new BlacklistAdapter(this);
        header.recyclerView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The footer loads another page only while the last reply said more exist.
                if (hasMore) {
                    pageIndex++;
                    loadBlacklist();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        header.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts paging from the first page; the reply then clears the old rows.
                pageIndex = 0;
                loadBlacklist();
            }
        });
        // First load, before any refresh or footer has moved the page index.
        loadBlacklist();
    }

    private class BlacklistAdapter extends RecyclerArrayAdapter<Blacklist> {

        BlacklistAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlacklistHolder(parent);
        }
    }

    private class BlacklistHolder extends BaseViewHolder<Blacklist> {

        private CircleImageView avatarView;
        private TextView nameView;
        private TextView timeView;

        BlacklistHolder(ViewGroup parent) {
            super(parent, R.layout.item_blacklist);
            avatarView = (CircleImageView) $(R.id.iv_face);
            nameView = (TextView) $(R.id.tv_name);
            timeView = (TextView) $(R.id.tv_time);
        }

        @Override
        public void setData(Blacklist t) {
            super.setData(t);
            Glide.with(getContext())
                    .load(t.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.avatarOptionsByType(t.gender))
                    .into(avatarView);
            nameView.setText(t.nickname);
            // The stamp is multiplied by a long literal, so the product is computed in long
            // arithmetic before formatting. The added-to-blacklist text follows the time.
            timeView.setText(String.format("%s %s", TimeUtils.formatTime(t.time_stamp * 1000L), getString(R.string.add_blacklist)));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of this row's user by its ltid.
                    ActivityNavigator.startActivity(getSelf(), PersonalDetailsActivity.newIntent(getSelf(), t.ltid));
                }
            });
        }
    }

    private class BlacklistHeader extends ActivityToolbarHelper {

        private EasyRecyclerView recyclerView;

        BlacklistHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.blacklist)));
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE), 2, 40, 0));
        }
    }
}
