/*
 * Shows a paged, pull-to-refresh list of HomeData rows fetched with getHotAnchors for the iso of
 * the current nation. loadData sends one page request. Swipe refresh, refresh, refreshWithLoading
 * and a login event first reset pageIndex to 0, and the load-more footer advances it. Each reply
 * is checked against loadGeneration, so only the newest refresh writes rows. HomeAdapter turns
 * each row into either an anchor block, which lays out its users two per row through
 * UserItemAdapter and UserViewHolder, or an auto-scrolling banner.
 */
package com.common.app.ui.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.scollviewpager.AutoViewPager;
import com.common.app.common.scollviewpager.ScrollViewPagerImpl;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Banner;
import com.common.app.network.response.HomeData;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Nation;
import com.common.app.network.response.UserInfo;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageOptions;
import com.common.app.tabs.ItemHolder;
import com.common.app.tabs.SelectableItemGroup;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * Hot-anchor feed shown as the first home tab. pageIndex is the page index and goes back to 0 on
 * every refresh. Rows are requested for the iso of the nation given through setNation.
 */
public class RecommendFragment extends BaseFragment {

    /**
     * Starts as an empty Nation so loadData has a value before setNation is called.
     */
    private Nation nation = new Nation();
    private ListViewHolder viewHolder;
    /**
     * Created in initView; the reply callbacks read its count and add rows to it.
     */
    private HomeAdapter adapter;
    /** Goes up by one for every page-0 request, so replies to an older refresh can be told apart. */
    private int loadGeneration;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }


    /**
     * Sends the request for pageIndex and records the page and generation it was sent under.
     * Example: pageIndex 0 with loadGeneration 2 sends generation 3. If another refresh raises it
     * to 4 before that reply arrives, the generation-3 reply is dropped in onSuccess.
     */
    private void loadData() {
        if (pageIndex == 0) {
            loadGeneration++;
        }
        // Copied into finals so the callbacks compare against the values at send time, not the
        // fields as they stand when the reply lands.
        final int page = pageIndex;
        final int generation = loadGeneration;

        // A null nation is sent with an empty iso.
        ApiClient.getInstance().getApiService()
                .getHotAnchors(nation != null ? nation.iso : "", new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<HomeData>>() {
                    @Override
                    public void onError(int errCode, String error, ListInfo<HomeData> subjectInfoListInfo) {
                        super.onError(errCode, error, subjectInfoListInfo);
                        // Rolls pageIndex back only for a later page when no other load-more or
                        // refresh has moved it since. Example: page 2 fails while pageIndex is
                        // still 2, so it drops to 1 and the next load-more asks for page 2 again.
                        if (page > 0 && page == pageIndex && generation == loadGeneration) {
                            pageIndex--;
                        }
                        // A failure calls showError() only while getCount() is 0. A failure on a later page
                        // leaves the rows already shown as they are.
                        if (adapter.getCount() == 0) {
                            viewHolder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<HomeData> subjectInfoListInfo) {
                        // On a page-0 response, clear() runs before the new rows are added, so a
                        // refresh rebuilds the list instead of extending it.
                        if (generation != loadGeneration) {
                            // A reply from before the latest refresh is discarded so it cannot mix
                            // old rows into the new list.
                            return;
                        }
                        if (page == 0) {
                            adapter.clear();
                        }

                        adapter.addAll(subjectInfoListInfo.rows);
                        // Here hasMore means that more pages remain. With total 45, it stays
                        // true while getCount() is 40 and turns false at 45, which calls stopMore() and stops
                        // further page requests.
                        hasMore = adapter.getCount() < subjectInfoListInfo.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the swipe-refresh spinner once the request has ended.
                        viewHolder.recyclerView.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void bindViews(View view) {
        viewHolder = new ListViewHolder(view);

    }

    @Override
    protected void initView() {
        adapter = new HomeAdapter(activity);
        // Shows the adapter with a progress view until the first rows or an error arrive.
        viewHolder.recyclerView.setAdapterWithProgress(adapter);
        // The isRegistered check avoids a second registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // pageIndex only advances while hasMore is true, so no requests past the
                // last page are made until a refresh resets it.
                if (hasMore) {
                    pageIndex += 1;
                    loadData();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // A swipe restarts from page 0; the page-0 reply clears the old rows.
        viewHolder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadData();
            }
        });
        // First page for whatever nation was set before the view existed.
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if ("login".equals(message.name)) {
            // A login reloads from page 0 without forcing the spinner on.
            refresh(false);
        }
    }

    /**
     * Needs the view to be bound, since it reaches recyclerView directly; HomeFragment calls the
     * guarded refreshWithLoading instead.
     */
    public void refresh(boolean showProgress) {
        viewHolder.recyclerView.setRefreshing(showProgress);
        pageIndex = 0;
        loadData();
    }

    /**
     * Does nothing until bindViews has created viewHolder, so HomeFragment can call it on a feed
     * whose view is not built yet. The nation stored by setNation is then used by the first load
     * in initView.
     */
    public void refreshWithLoading(boolean showProgress) {
        ListViewHolder holder = viewHolder;
        if (holder != null) {
            pageIndex = 0;
            holder.recyclerView.setRefreshing(showProgress);
            loadData();
        }
    }


    /**
     * Only stores the nation; callers must request a refresh for it to reach the list.
     */
    public void setNation(Nation nation) {
        this.nation = nation;
    }


    /**
     * Picks a holder for each HomeData by its type field and binds it with that row.
     */
    private class HomeAdapter extends RecyclerArrayAdapter<HomeData> {


        HomeAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type is the HomeData type field read in getViewType(). Only 1 (anchor row) and 2
            // (banner) get a holder.
            switch (viewType) {
                case 1:
                    // anchor list
                    return new AnchorViewHolder(parent);
                case 2:
                    // banner
                    return new BannerViewHolder(parent);
            }
            return null;


        }

        @Override
        public int getViewType(int position) {
            return getItem(position).type;
        }


    }

    /**
     * Each anchor row holds a group of users, laid out inside a LinearLayout rather than a nested
     * RecyclerView.
     */
    private class AnchorViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<HomeData> {


        private UserItemAdapter userAdapter;

        AnchorViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_all_anchor);
            LinearLayout recycledView = (LinearLayout) $(R.id.ll_anchor_view);
            // Two users per row, with the divider drawable set between items.
            userAdapter = new UserItemAdapter(recycledView, 2);
            userAdapter.setDividerResId(R.drawable.shape_divider_h5_tran_view);
            userAdapter.setItemWeight(15.0F);
        }

        @Override
        public void setData(HomeData data) {
            super.setData(data);
            // Holders are reused, so the old users are cleared before the new ones are added and
            // refresh redraws the group.
            userAdapter.clearItems();
            userAdapter.addItems(data.user);
            userAdapter.refresh();
        }
    }

    private class UserItemAdapter extends SelectableItemGroup<UserInfo> {

        UserItemAdapter(LinearLayout recycledView, int spanCount) {
            super(recycledView, spanCount);
        }

        @Override
        public ItemHolder<UserInfo> createItemHolder(ViewGroup parent) {
            return new UserViewHolder(parent);
        }
    }


    /**
     * Binds one user card: photo, name, country, badges, and a tap that opens that user's detail
     * screen by ltid.
     */
    private class UserViewHolder extends ItemHolder<UserInfo> {

        private ImageView avatarView;
        private TextView nameView;
        private ImageView labelView;
        private ImageView freeView;
        private TextView addressView;
        private MaterialCardView cardView;
        private TextView newView;

        UserViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_home_recommend);
            avatarView = (ImageView) findView(R.id.iv_image);
            nameView = (TextView) findView(R.id.tv_name);
            labelView = (ImageView) findView(R.id.iv_label);
            freeView = (ImageView) findView(R.id.iv_free);
            addressView = (TextView) findView(R.id.tv_address);
            cardView = (MaterialCardView) findView(R.id.cardView);
            newView = (TextView) findView(R.id.tv_new);
            // The height is set once per holder from the screen-based item width, so every card
            // has the same height whatever its photo.
            adjustCardHeight();
        }

        void adjustCardHeight() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            params.height = DisplayUtils.pxToDp(DisplayUtils.getItemWidth(RecommendFragment.this.getContext(), 15.0F, 2), 0.8411215F);
            cardView.setLayoutParams(params);
        }

        @Override
        public void bind(final UserInfo data) {
            super.bind(data);
            // thumbnail(0.1f) shows a tenth-size version of the photo while the full one loads.
            Glide.with(context).load(data.photo).thumbnail(0.1f).apply(ImageOptions.defaultOptions()).into(avatarView);
            nameView.setText(data.nickname);
            addressView.setText(data.country);
            // A newer value of 1 shows the new tag; any other value hides it.
            newView.setVisibility(data.newer == 1 ? View.VISIBLE : View.GONE);
            // business_status is matched as a string; a null one is switched on as an empty
            // string. "0" and "3" have their own icons, and any other value shows the busy icon.
            switch (data.business_status == null ? "" : data.business_status) {
                case "0":
                    freeView.setVisibility(View.VISIBLE);
                    freeView.setImageResource(R.drawable.online_icon);
                    break;
                case "3":
                    freeView.setVisibility(View.VISIBLE);
                    freeView.setImageResource(R.drawable.offline_icon);
                    break;
                default:
                    freeView.setVisibility(View.VISIBLE);
                    freeView.setImageResource(R.drawable.busy_icon);
                    break;
            }

            // Both branches set visibility, so a recycled card does not keep the badge from its
            // previous user.
            if (data.is_recommend == 1) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setImageResource(R.drawable.best_icon);
            } else {
                labelView.setVisibility(View.GONE);
            }
            // A new listener on each bind captures this data, so a reused view opens the user it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(RecommendFragment.this.getContext(), data.ltid);
                }
            });
        }
    }

    /**
     * Static, so it holds no reference to the fragment; getContext() here comes from the holder.
     */
    private static class BannerViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<HomeData> {

        private AutoViewPager bannerPager;

        BannerViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_all_banner);
            bannerPager = (AutoViewPager) $(R.id.autoViewPager);
            adjustHeight();
        }


        /**
         * Wraps each Banner's url, image and title for the pager, keeping the order of the list.
         */
        private void setBanners(List<Banner> banners) {
            List<ScrollViewPagerImpl.ImgData> datas = new ArrayList<>();
            for (Banner data : banners) {
                datas.add(new ScrollViewPagerImpl.ImgData("", data.url, data.image, data.title));
            }
            bannerPager.setData(datas);

        }

        @Override
        public void setData(HomeData data) {
            super.setData(data);
            setBanners(data.banners);
        }

        /**
         * The height comes from the screen width and the factor 3.62, set once when the holder is
         * created.
         */
        void adjustHeight() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bannerPager.getLayoutParams();
            params.height = DisplayUtils.pxToDp(DisplayUtils.getScreenWidth(getContext()), 3.62f);
            bannerPager.setLayoutParams(params);
        }
    }


    /**
     * A vertical list with a transparent 5 dp divider, which leaves gaps between sections.
     */
    private static class ListViewHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        ListViewHolder(View root) {
            super(root);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(getContext2(), R.color.color_transparent),
                    (int) DisplayUtils.dpToPx(getContext2(), 5.0F)));
        }
    }


}
