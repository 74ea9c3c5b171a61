/*
 * Shows a paged, three-column photo album for the user whose id arrives in the intent, and opens a
 * tapped photo in BigImagesActivity. initView wires up the adapter, the event subscription,
 * load-more and pull-to-refresh, then loads page 0. Load-more, refresh and an "album_delete" event
 * all go through loadAlbums, which reads and updates the shared page and hasMore fields. Results
 * arrive on the main thread, where page 0 replaces the list and later pages are appended.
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
import com.common.app.helper2.ThumbUrls;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Album;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

/**
 * 相册
 */
public class AlbumFragment extends BaseFragment {
    // Paging: the page to request next, and whether the server has more rows.
    private int page;
    private boolean hasMore;

    /**
     * Holds the EasyRecyclerView found in bindViews; initView reads it, so it relies on bindViews
     * having run first.
     */
    private ListHolder listHolder;

    private AlbumAdapter adapter;

    // 由Intent传入的数据id
    private String dataId;

    @Override
    protected void bindViews(View view) {
        listHolder = new ListHolder(view);
    }

    @Override
    protected void initView() {
        // The id may be missing; the click handler below treats an empty id as the logged-in
        // user's own album.
        dataId = activity.getIntent().getStringExtra("intent_data_key");
        adapter = new AlbumAdapter(getActivity());
        listHolder.recyclerView.setAdapterWithProgress(adapter);
        // The check avoids the exception EventBus throws when the same subscriber is registered
        // twice, for example if initView runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The page advances only while the last response said more rows exist; onError
                // steps it back so the same page can be requested again.
                if (hasMore) {
                    page++;
                    loadAlbums();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        listHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAlbums();
            }
        });
        loadAlbums();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if ("album_delete".equals(event.name)) {
            refreshAlbums();
        }
    }

    private void loadAlbums() {
        // Requests the current page for dataId; the call runs on the io scheduler and its
        // callbacks run on the main thread, so they can touch the adapter.
        ApiClient.getInstance().getApiService().getAlbums(
                "1",
                dataId,
                new ListBody(page).getForm()
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Album>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<Album> data) {
                        super.onError(code, msg, data);
                        // Undoes the increment from onMoreShow so the same page is retried; a
                        // failed page 0 stays at 0.
                        if (page > 0) {
                            page--;
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<Album> data) {
                        // Only a page-0 response calls adapter.clear() before the rows are added, so
                        // the first load and a refresh go down the same path.
                        if (page == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // hasMore becomes false once adapter.getCount() reaches data.total, and then
                        // adapter.stopMore() runs. This stops further paging until the next refresh.
                        hasMore = adapter.getCount() < data.total;

                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner once the request is finished.
                        listHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    /**
     * Resets to page 0 so the next onSuccess clears the adapter before it adds rows; hasMore is
     * recomputed only when that response arrives.
     */
    public void refreshAlbums() {
        page = 0;
        loadAlbums();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list_scroll;
    }

    private class ListHolder extends BaseViewHolder {

        private EasyRecyclerView recyclerView;

        ListHolder(View itemView) {
            super(itemView);
            recyclerView = findViewById(R.id.easyRecyclerView);
            // Three photos per row, with SpaceDecoration(14) setting the space between them.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext2(), 3));
            recyclerView.addItemDecoration(new SpaceDecoration(14));
        }
    }

    private class AlbumAdapter extends RecyclerArrayAdapter<Album> {

        AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(parent);
        }
    }

    private class AlbumViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<Album> {

        private ImageView imageView;

        AlbumViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_album);
            imageView = $(R.id.iv_image);
        }

        @Override
        public void setData(final Album album) {
            super.setData(album);
            // Loads the small-thumbnail form of album.url from ThumbUrls, with a tenth-size
            // preview shown first.
            Glide.with(getContext())
                    .load(ThumbUrls.toSmallThumbUrl(album.url))
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultOptions())
                    .into(imageView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 查看相册大图
                    ArrayList<Album> albums = new ArrayList<>();
                    // With no dataId, only the tapped photo is passed, at index 0, together with
                    // the logged-in user's uuid. Otherwise the whole loaded list is passed with
                    // this row's data position and dataId, so the viewer opens on the tapped
                    // photo.
                    if (TextUtils.isEmpty(dataId)) {

                        albums.add(album);
                        ActivityNavigator.startActivity(
                                getActivity(),
                                BigImagesActivity.newIntent(
                                        getActivity(),
                                        albums,
                                        0,
                                        UserStore.getInstance().getUuid()
                                )
                        );

                    } else {
                        // Only the rows loaded so far are copied; pages not yet fetched do not
                        // reach the viewer.
                        albums.addAll(adapter.getAllData());
                        ActivityNavigator.startActivity(
                                getActivity(),
                                BigImagesActivity.newIntent(
                                        getActivity(),
                                        albums,
                                        getDataPosition(),
                                        dataId
                                )
                        );
                    }
                }
            });
        }
    }
}
