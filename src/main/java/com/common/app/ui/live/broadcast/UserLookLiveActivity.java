/*
 * Shows the rooms handed over through RoomListCache as a vertical pager, one page at a time, and
 * joins the room of the page in view. onCreate restores the list screen's paging state and fills
 * both the pager adapter and the drawer list from the cached rooms. It then scrolls to the tapped
 * position and, after layout, forces a join on the first visible holder. Settling on another page
 * or picking a drawer entry goes through setJoinState, and reaching the end goes through
 * loadRooms, which extends the pager and the drawer list together. EventBus events open the
 * message input or the drawer, and onDestroy tears the live session down.
 */
package com.common.app.ui.live.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.Room;
import com.common.app.network.response.SendMessage;
import com.common.app.ui.anchor.MyLinearLayoutManger;
import com.common.app.ui.anchor.OnViewPagerListener;
import com.common.app.ui.live.widget.MDrawerLayout;
import com.common.app.ui.live.widget.MRecyclerView;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.StatusBarHelper;
import com.common.app.widget.online.LiveFinishView;
import com.common.app.widget.online.LiveListView;
import com.common.app.widget.online.LivePartyView;
import com.common.app.widget.online.LivePullView;
import com.common.app.widget.online.SendMessageView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class UserLookLiveActivity extends BaseActivity {

    private ActivityViews views;
    private RoomAdapter adapter;

    /**
     * No extras are put in the intent. The screen reads all its input from RoomListCache, which
     * must be filled before this activity starts.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, UserLookLiveActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.apply(this);
        disableScreenshots();
        setContentView(R.layout.activity_live_list);
        this.views = new ActivityViews(this);

        // Paging resumes from the list screen's state. With page 2 and hasMore true, the first
        // load-more here requests page 3; with hasMore false, no request is ever sent.
        pageIndex = RoomListCache.page;
        hasMore = RoomListCache.hasMore;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initKeyboardHeightListener();

        adapter = new RoomAdapter(this);
        views.recyclerView.setAdapter(adapter);

        // Only advance pageIndex and request a page while hasMore is true; once the last page
        // is in, neither this path nor onLoadMore sends a request.
        adapter.setMore(R.layout.view_load_more_empty, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    pageIndex += 1;
                    loadRooms();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        // The drawer list's own load-more shares pageIndex and hasMore with the pager footer, so
        // either one advances the same page count.
        views.liveListView.setOnLiveListener(new LiveListView.ListListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    pageIndex += 1;
                    loadRooms();
                }
            }

            @Override
            public void onItemSelected(int position) {
                base.util.log.Logger2.a("join room choose position:" + position);
                // The drawer and the pager were filled with the same rows in the same order, so
                // the drawer position is used directly as the pager position.
                views.recyclerView.scrollToPosition(position);
                // Deferred to a later main-thread pass, so getFirstViewHolder reads the recycler's
                // children after scrollToPosition(position) has been handled rather than before.
                views.recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        joinRoom(true);
                    }
                });
            }
        });


        // The page that scrolling settles on joins its room unless it has already joined
        // (isJoined false: not forced), which also moves the drawer list selection to it.
        views.layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onPageSelected(View itemView) {
                // Maps the settled page view back to its holder so setJoinState can pick the
                // matching page kind.
                RecyclerView.ViewHolder holder = views.recyclerView.getChildViewHolder(itemView);
                adapter.setJoinState(holder, false);
            }
        });

        // Both views start from the same cached rows. The true flag is what loadRooms passes for a
        // first page, where the adapter is cleared.
        adapter.addAll(RoomListCache.getRooms());
        views.liveListView.addRooms(adapter.getAllData(), true);
        // Position 0 is skipped because the pager already starts there. Any larger tapped position
        // is scrolled to and also marked in the drawer.
        if (RoomListCache.selectedPosition > 0) {
            views.recyclerView.scrollToPosition(RoomListCache.selectedPosition);
            views.liveListView.setSelectedPosition(RoomListCache.selectedPosition);
        }

        // Deferred to a later main-thread pass so getFirstViewHolder sees the page chosen just
        // above. This first join is forced with true.
        views.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                joinRoom(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends whatever live session is running before the activity goes away, whichever page kind
        // was last joined.
        LiveRoomManager.destroyLive("user look live destroy");
        super.onDestroy();
    }

    /**
     * 加入房间
     */
    private void joinRoom(boolean isJoin) {
        base.util.log.Logger2.a("join room");
        // Joins the page at child 0 of the pager. With true, a party page is told the join is
        // forced, and the drawer selection is left as it is.
        RecyclerView.ViewHolder holder = getFirstViewHolder();
        adapter.setJoinState(holder, isJoin);
    }

    /**
     * With one page shown at a time, child 0 is the page in view. Any exception is printed and
     * null is returned; setJoinState then matches no page kind and only records null as current.
     */
    private RecyclerView.ViewHolder getFirstViewHolder() {
        try {
            View view = views.recyclerView.getChildAt(0);
            return views.recyclerView.getChildViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Pages the same list type as the list screen by sending RoomListCache.pageCount, with
     * pageIndex as the page. Results are handled on the main thread.
     */
    private void loadRooms() {
        ApiClient.getInstance().getApiService()
                .getChannels(RoomListCache.pageCount, new ListBody(pageIndex).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Room>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<Room> data) {
                        super.onError(code, msg, data);
                        // Rolls back the load-more increment so the same page is retried next
                        // time; for example, a failed page 4 leaves pageIndex at 3. Nothing else
                        // reacts to the error here.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<Room> result) {
                        // pageIndex 0 marks a fresh list, so clear() runs before the new rows are
                        // added.
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(result.rows);
                        // The drawer list gets the same rows in the same callback, so its
                        // positions keep matching the pager's.
                        views.liveListView.addRooms(result.rows, pageIndex == 0);
                        // Paging continues only while adapter.getCount() is below result.total. With a
                        // total of 45, a getCount() of 40 keeps paging and 45 ends it, after which stopMore() is
                        // called.
                        hasMore = adapter.getCount() < result.total;
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }
                });
    }

    private class RoomAdapter extends RecyclerArrayAdapter<Room> {

        private RecyclerView.ViewHolder currentHolder;

        public RoomAdapter(Context context) {
            super(context);
        }

        /**
         * The page kind follows the room type through getViewType: -1 gives a party page, 0 an
         * online page, and 1 or any other value a finish page.
         */
        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case -1:
                    return new PartyViewHolder(parent);
                case 0:
                    return new OnlineViewHolder(parent);
                case 1:
                    return new FinishViewHolder(parent);
                default:
                    return new FinishViewHolder(parent);
            }
        }

        @Override
        public int getViewType(int position) {
            return getItem(position).getType();
        }

        /**
         * Always records the holder as current, even when it is null. Online and finish pages call
         * destroyLive here and party pages do not. Leaving a page (isJoined false) syncs the
         * drawer selection to that holder's getDataPosition().
         */
        private void setJoinState(RecyclerView.ViewHolder holder, boolean isJoined) {
            currentHolder = holder;
            if (holder instanceof PartyViewHolder) {
                PartyViewHolder h = (PartyViewHolder) holder;
                h.setupParty(isJoined);
                if (!isJoined) {
                    h.removePartyItem();
                }
            } else if (holder instanceof OnlineViewHolder) {
                OnlineViewHolder h = (OnlineViewHolder) holder;
                h.setupOnline(isJoined);
                if (!isJoined) {
                    h.removeOnlineItem();
                }
                LiveRoomManager.destroyLive("show live online");
            } else if (holder instanceof FinishViewHolder) {
                FinishViewHolder h = (FinishViewHolder) holder;
                if (!isJoined) {
                    h.removeFinishItem();
                }
                LiveRoomManager.destroyLive("show live finish");
            }
        }

        /**
         * Only pages attached to the window keep their live or party view visible. Detaching hides
         * that view and reattaching shows it again; finish pages are left untouched.
         */
        @Override
        public void onViewAttachedToWindow(BaseViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            if (holder instanceof OnlineViewHolder) {
                OnlineViewHolder h = (OnlineViewHolder) holder;
                h.onlineView.setVisibility(View.VISIBLE);
            } else if (holder instanceof PartyViewHolder) {
                PartyViewHolder h = (PartyViewHolder) holder;
                h.partyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onViewDetachedFromWindow(BaseViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof OnlineViewHolder) {
                OnlineViewHolder h = (OnlineViewHolder) holder;
                h.onlineView.setVisibility(View.GONE);
            } else if (holder instanceof PartyViewHolder) {
                PartyViewHolder h = (PartyViewHolder) holder;
                h.partyView.setVisibility(View.GONE);
            }
        }

        private class PartyViewHolder extends BaseViewHolder<Room> {

            private LivePartyView partyView;

            public PartyViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_live_party);
                partyView = (LivePartyView) $(R.id.live_party_view);
            }

            @Override
            public void setData(Room room) {
                super.setData(room);
                partyView.setData(room);
            }

            /**
             * isJoined is forwarded to partyView.joinRoom, so the party view knows whether the
             * join was forced or came from a settled page.
             */
            private void setupParty(boolean isJoined) {
                views.recyclerView.setCRecyclerView(partyView.getCRecyclerView());
                partyView.joinRoom(isJoined);
            }

            /**
             * Only moves the drawer selection to this page's data position; nothing is removed
             * from the adapter.
             */
            private void removePartyItem() {
                views.liveListView.setSelectedPosition(getDataPosition());
            }
        }

        private class OnlineViewHolder extends BaseViewHolder<Room> {

            private LivePullView onlineView;

            public OnlineViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_user_live);
                onlineView = (LivePullView) $(R.id.live_online_view);
            }

            @Override
            public void setData(Room room) {
                super.setData(room);
                onlineView.setData(room);
            }

            private void setupOnline(boolean isJoined) {
                // Unlike party pages, online pages also hand their drawer layout to the activity's
                // MDrawerLayout before joining.
                views.drawerLayout.setCDrawerLayout(onlineView.getCDrawerLayout());
                views.recyclerView.setCRecyclerView(onlineView.getCRecyclerView());
                onlineView.joinRoom();
            }

            /**
             * Only moves the drawer selection to this page's data position; the adapter is
             * unchanged.
             */
            private void removeOnlineItem() {
                views.liveListView.setSelectedPosition(getDataPosition());
            }
        }

        private class FinishViewHolder extends BaseViewHolder<Room> {

            private LiveFinishView finishView;

            public FinishViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_user_live_finish);
                finishView = (LiveFinishView) $(R.id.live_finish_view);
            }

            @Override
            public void setData(Room room) {
                super.setData(room);
                finishView.setData(room);
            }

            /**
             * Only syncs the drawer selection to this page's data position.
             */
            private void removeFinishItem() {
                views.liveListView.setSelectedPosition(getDataPosition());
            }
        }
    }

    /**
     * Closes the message input whenever the soft keyboard goes away.
     */
    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        views.sendMessageView.hideMessageInput();
    }


    /**
     * Binds the pager, message input, drawer list and drawer. The pager gets MyLinearLayoutManger,
     * whose page listener drives the joins.
     */
    private static class ActivityViews extends ActivityHolder {

        private MyLinearLayoutManger layoutManager;
        private MRecyclerView recyclerView;
        private SendMessageView sendMessageView;
        private LiveListView liveListView;
        private MDrawerLayout drawerLayout;

        ActivityViews(Activity activity) {
            super(activity);
            recyclerView = (MRecyclerView) findViewById(R.id.recyclerView);
            layoutManager = new MyLinearLayoutManger(activity);
            recyclerView.setLayoutManager(layoutManager);
            sendMessageView = (SendMessageView) findViewById(R.id.send_message_view);
            liveListView = (LiveListView) findViewById(R.id.liveListView);
            drawerLayout = (MDrawerLayout) findViewById(R.id.drawerLayout_live);
            // A transparent scrim keeps the live page behind the open drawer from being dimmed.
            drawerLayout.setScrimColor(Color.TRANSPARENT);
        }
    }


    /**
     * Runs on the main thread. "live_open_send_message_view" carries a SendMessage as JSON in
     * data, and empty or null data leaves the input untouched. "live_more_list_open" opens the
     * drawer from the end edge. Other names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.name) {
            case "live_open_send_message_view":
                if (!TextUtils.isEmpty(message.data)) {
                    SendMessage sendMessage = GsonProvider.getGson().fromJson(message.data, SendMessage.class);
                    views.sendMessageView.setMessage(sendMessage);
                }
                break;
            case "live_more_list_open":
                views.drawerLayout.openDrawer(Gravity.END);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
