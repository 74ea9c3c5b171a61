/*
 * Shows one user's album videos in a three-column grid and fetches them page by page. loadAlbums
 * requests the page in the inherited pageIndex for the user id taken from the host activity's
 * intent. On success it replaces or extends the adapter's rows and recomputes the inherited
 * hasMore flag. Scrolling to the load-more footer advances pageIndex and loads again.
 * Pull-to-refresh and an "album_video_delete" event both go through refresh, which restarts at
 * page 0. Each cell shows a cover, and a play icon or a lock icon depending on price and purchase
 * state.
 */
package com.common.app.ui.home.details.anchor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Album;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.home.details.VideoPlayActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

/**
 * Three-column grid of one user's album videos, paged through pageIndex, with load-more and
 * pull-to-refresh.
 */
public class AlbumListFragment extends BaseFragment {
    private AlbumAdapter adapter;
    private AlbumListHolder holder;
    /**
     * Read from the "intent_data_key" extra in initView. It may be null or empty, and in that case
     * the item clicks fall back to the stored user's uuid.
     */
    private String userId;

    /**
     * Loads on an IO thread and delivers on the main thread, so the adapter and the paging fields
     * are only touched from the main thread. The "2" argument is passed to getAlbums unchanged.
     */
    private void loadAlbums() {
        // pageIndex serves as the page index given to ListBody. 0 means the first page.
        ApiClient.getInstance().getApiService().getAlbums("2", this.userId, new ListBody(this.pageIndex).getForm()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ListInfo<Album>>() {
            @Override
            public void onError(int code, String msg, ListInfo<Album> data) {
                super.onError(code, msg, data);
                // Undoes the increment made in onMoreShow, so the next load-more asks for the same
                // page again instead of skipping it. For example, a failed request for page 3
                // leaves pageIndex at 2. A failed first page or refresh stays at 0.
                if (AlbumListFragment.this.pageIndex > 0) {
                    AlbumListFragment.this.pageIndex--;
                }
            }

            @Override
            public void onSuccess(ListInfo<Album> t) {
                // Page 0 comes from the first load or from refresh, so the old rows are dropped
                // before adding the new ones. Later pages are appended.
                if (AlbumListFragment.this.pageIndex == 0) {
                    AlbumListFragment.this.adapter.clear();
                }
                AlbumListFragment.this.adapter.addAll(t.rows);
                // hasMore is the flag the load-more callback checks. It is true only while
                // adapter.getCount() is below t.total. For example, 18 against a total of 25 keeps it
                // true, and 25 against 25 makes it false, so no further page is requested.
                AlbumListFragment.this.hasMore = AlbumListFragment.this.adapter.getCount() < t.total;
                if (!AlbumListFragment.this.hasMore) {
                    AlbumListFragment.this.adapter.stopMore();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_scroll;
    }

    @Override
    protected void bindViews(View view) {
        this.holder = new AlbumListHolder(view);
    }

    @Override
    protected void initView() {
        // This must run before the first loadAlbums call, because the request and the item clicks
        // both read userId.
        this.userId = this.activity.getIntent().getStringExtra("intent_data_key");
        this.adapter = new AlbumAdapter(getContext());
        this.holder.recyclerView.setAdapterWithProgress(this.adapter);
        // Registering twice would make EventBus throw, so the fragment only registers when it is
        // not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The page advances only while hasMore is true. Otherwise the callback does
                // nothing.
                if (AlbumListFragment.this.hasMore) {
                    AlbumListFragment.this.pageIndex = AlbumListFragment.this.pageIndex + 1;
                    AlbumListFragment.this.loadAlbums();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        this.holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AlbumListFragment.this.refresh();
            }
        });
        // Loads page 0 after the adapter, the load-more footer and the refresh listener are all in
        // place.
        loadAlbums();
    }

    public void refresh() {
        // Resets paging so that onSuccess clears the adapter before adding the fresh first page.
        this.pageIndex = 0;
        loadAlbums();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Deleting an album video elsewhere changes the list and its total, so the grid is
        // reloaded from the first page.
        if ("album_video_delete".equals(message.name)) {
            refresh();
        }
    }

    private class AlbumItemHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<Album> {
        private ImageView lockImage = ((ImageView) $(R.id.iv_lock));
        private ImageView videoImage = ((ImageView) $(R.id.iv_video_image));

        AlbumItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_video);
        }

        @Override
        public void setData(final Album data) {
            super.setData(data);
            // thumbnail(0.1f) has Glide show a copy at a tenth of the size while the full cover
            // loads.
            Glide.with(getContext()).load(data.cover_url).thumbnail(0.1f).apply(ImageOptions.defaultOptions()).into(this.videoImage);
            // Paid videos stay locked until bought
            if (data.price > 0) {
                // A paid video that has not been bought (is_buy == 0) gets only the lock icon and
                // no click listener set here. A bought or free video gets the play icon and opens
                // the player.
                if (data.is_buy == 0) {
                    this.lockImage.setImageResource(R.drawable.user_details_lock);
                } else {
                    this.lockImage.setImageResource(R.drawable.play_video_icon);
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the player for this album item. The owner id passed along is
                            // userId, or the stored user's uuid when userId is empty.
                            ActivityNavigator.startActivityWithTransition(AlbumListFragment.this.getActivity(), VideoPlayActivity.newIntent(AlbumListFragment.this.getActivity(), data, TextUtils.isEmpty(AlbumListFragment.this.userId) ? UserStore.getInstance().getUuid() : AlbumListFragment.this.userId));
                        }
                    });
                }
            } else {
                this.lockImage.setImageResource(R.drawable.play_video_icon);
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.startActivityWithTransition(AlbumListFragment.this.getActivity(), VideoPlayActivity.newIntent(AlbumListFragment.this.getActivity(), data, TextUtils.isEmpty(AlbumListFragment.this.userId) ? UserStore.getInstance().getUuid() : AlbumListFragment.this.userId));
                    }
                });
            }
        }
    }

    private class AlbumAdapter extends RecyclerArrayAdapter<Album> {
        AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored, because every row is the same video cell.
            return new AlbumItemHolder(parent);
        }
    }

    private static class AlbumListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView = ((EasyRecyclerView) findView(R.id.easyRecyclerView));

        AlbumListHolder(View itemView) {
            super(itemView);
            // Fixes the grid at three columns with 13 as the SpaceDecoration spacing between
            // cells.
            this.recyclerView.setLayoutManager(new GridLayoutManager(getContext2(), 3));
            this.recyclerView.addItemDecoration(new SpaceDecoration(13));
        }
    }
}
