/*
 * Shows a profile screen for another user, with profile fields, a photo carousel, received gifts,
 * a live-room entry, an intro video and buttons to call, chat and follow. bindViews builds the
 * inner DetailsHeader, which holds the view references and the binding logic. initView then binds
 * the UserInfo passed in the fragment arguments at once. Every onResume fetches the profile again
 * and repeats the same three steps: call guide, images, header. The shared userInfo field is
 * replaced on each successful fetch and is read later by click listeners, the toolbar-title
 * listener and the event handler. Video and carousel playback follow the pause, resume and destroy
 * callbacks.
 */
package com.common.app.ui.home.details.anchor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.call.CallUtils;
import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.ViewToolbarHelper;
import com.common.app.common.scollviewpager.ScrollViewPagerImpl;
import com.common.app.common.widget.tab.DachshundTabLayout;
import com.common.app.common.widget.tab.TabItemFactory;
import com.common.app.event.EventMessage;
import com.common.app.gift.MorePopup;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper2.ThumbUrls;
import com.common.app.im.ImHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.UserInfo;
import com.common.app.tabs.CheckedTabListener;
import com.common.app.tabs.FragmentArrayPagerAdapter;
import com.common.app.ui.home.details.AppBarStateChangeListener;
import com.common.app.ui.home.details.adapter.GiftAdapter;
import com.common.app.ui.live.broadcast.RoomListCache;
import com.common.app.ui.live.broadcast.UserLookLiveActivity;
import com.common.app.widget.UserInfoView;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.card.MaterialCardView;
import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import base.util.log.Logger2;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.EventBus;

public class AnchorDetailsFragment extends BaseFragment {
    /**
     * Read from the host activity's intent, not from the arguments; every API, call and chat
     * action uses this id, not a field of userInfo.
     */
    private String userId;
    /**
     * Starts as the argument copy and is replaced by each successful fetch; listeners null-check
     * it because they can fire at any time.
     */
    private UserInfo userInfo;
    private DetailsHeader header;
    /**
     * Created in initView, so onPause and onResume null-check it before touching auto-scroll.
     */
    private ScrollViewPagerImpl imagePager;

    /**
     * Holds every view reference for the screen and the code that fills them; the outer fragment
     * reaches its fields directly.
     */
    private class DetailsHeader extends ViewToolbarHelper {
        private AppBarLayout appBarLayout;
        private CollapsingToolbarLayout toolbarLayout;
        private DachshundTabLayout tabLayout;
        private ViewPager viewPager;
        private UserInfoView userInfoView;
        private RatingBar ratingBar;
        private TextView fansView;
        private TextView priceView;
        private View priceLayout;
        private TextView ageView;
        private TextView heightView;
        private TextView userIdView;
        private TextView addressView;
        private TextView signatureView;
        private TextView followButton;
        private TextView chatButton;
        private View callButton;
        private View guideView;

        private View labelLayout;
        private TagFlowLayout tagLayout;

        private ViewPager imageViewPager;
        private RadioGroup imageRadioGroup;
        /**
         * 房间相关
         */
        private View onlineView;
        private ImageView roomBackground;
        private TextView roomTitleView;

        //礼物相关
        private TextView giftTitleView;
        private TextView noGiftView;
        private RecyclerView giftRecycler;
        private GiftAdapter giftAdapter;

        private AppCompatCheckedTextView[] tabViews;

        /**
         * 介绍视频
         */
        private MaterialCardView videoCard;
        private com.dueeeke.videoplayer.player.VideoView videoView;
        private ProgressBar progressBar;
        private ImageView videoCallIcon;


        DetailsHeader(View view) {
            super(view);
            // 配置ActionBar
            configureActionBar(activity, true, R.drawable.user_details_return);
            // The more-actions popup opens only once userInfo is present, and gets the id and
            // block state; onEvent keeps the block state current.
            addEndAction(activity, createDrawableTextView(R.drawable.user_details_more), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo != null) {
                        MorePopup.show(getActivity(), header.toolbar, userInfo.ltid, userInfo.is_black);
                    }
                }
            });
            // 初始化UI
            appBarLayout = findViewById(R.id.appbarLayout);
            toolbarLayout = findViewById(R.id.toolbarLayout);
            tabLayout = findViewById(R.id.tabLayout_details);
            viewPager = findViewById(R.id.viewPager_details);
            // With only two pages, a limit of 3 keeps both pages alive when the user switches
            // tabs.
            viewPager.setOffscreenPageLimit(3);
            userInfoView = findViewById(R.id.user_info_view);
            userInfoView.setNicknameMaxWidth(150);

            ratingBar = findViewById(R.id.ratingBar);
            fansView = findViewById(R.id.tv_fans_num);
            priceView = findViewById(R.id.tv_rose_price);
            priceLayout = findViewById(R.id.ll_anchor_price);
            ageView = findViewById(R.id.tv_user_age);
            heightView = findViewById(R.id.tv_height);
            userIdView = findViewById(R.id.tv_userId);
            addressView = findViewById(R.id.tv_address);
            signatureView = findViewById(R.id.tv_signature);
            followButton = findViewById(R.id.tv_follow);
            chatButton = findViewById(R.id.tv_chat);
            callButton = findViewById(R.id.bt_call);
            guideView = findViewById(R.id.fl_guide_view);

            labelLayout = findViewById(R.id.ll_anchor_label_view);
            tagLayout = findViewById(R.id.flowLayout_label);

            imageViewPager = findViewById(R.id.viewPager_image);
            imageRadioGroup = findViewById(R.id.radioGroup_image);
            onlineView = findViewById(R.id.room_online_view);
            roomBackground = findViewById(R.id.iv_room_bg);
            roomTitleView = findViewById(R.id.tv_room_title);

            giftTitleView = findViewById(R.id.tv_gift_title);
            noGiftView = findViewById(R.id.tv_no_gift);
            giftRecycler = findViewById(R.id.recyclerView_gift);
            // Gifts scroll horizontally in a single row.
            giftRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            giftAdapter = new GiftAdapter(getActivity());
            giftRecycler.setAdapter(giftAdapter);

            videoCard = findViewById(R.id.cv_video);
            videoView = findViewById(R.id.videoView);
            progressBar = findViewById(R.id.progress_bar);
            videoCallIcon = findViewById(R.id.iv_video_call);

            // These run last because they rely on videoCard, the toolbar and appBarLayout, which
            // are looked up above.
            adjustVideoMargin();
            applyStatusBar();
            listenAppBarOffset();
        }


        void applyStatusBar() {
            StatusBarHelper.setToolbarStatusBar(activity, toolbar);
        }

        /**
         * Hides the live-room entry when there is no room or its room_no is empty. Otherwise it
         * loads the blurred room photo and title and makes the photo open the live viewer; any
         * exception while binding also hides the entry.
         */
        void bindRoom(final Room room) {
            try {
                if (room == null || TextUtils.isEmpty(room.room_no)) {
                    onlineView.setVisibility(View.GONE);
                } else {
                    onlineView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImageWithActivity(getActivity(), room.photo, roomBackground, ImageOptions.blurOptions(getActivity()));
                    roomTitleView.setText(room.signature);
                    roomBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets the shared room list to exactly this one room at position 0
                            // with no further pages, so the viewer opened next shows only this
                            // room.
                            RoomListCache.hasMore = false;
                            RoomListCache.page = 0;
                            RoomListCache.selectedPosition = 0;
                            RoomListCache.clearRooms();
                            RoomListCache.rooms.add(room);
                            ActivityNavigator.startActivity(getActivity(), UserLookLiveActivity.newIntent(getActivity()));
                        }
                    });

                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
                onlineView.setVisibility(View.GONE);
            }

        }

        /**
         * Positions 0 and 1 exist only after setupTabs has added the two tabs.
         */
        void selectTab(int position) {
            tabLayout.getTabAt(position).select();
        }

        void setupTabs() {
            // bindUserInfo calls this on every load, at initView and after each resume fetch; the
            // guard builds the tabs and pager adapter once instead of adding duplicate tabs and a
            // new adapter each time.
            if (tabLayout.getTabCount() > 0) {
                return;
            }
            tabViews = new AppCompatCheckedTextView[2];
            // The index in tabViews matches the tab position and the page index: 0 is the album
            // tab on AlbumFragment, 1 is the video tab on AlbumListFragment.
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabViews[0] = TabItemFactory.createTab(getActivity(), getString2(R.string.album), R.color.selector_details_tab_text, 15, true)));
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabViews[1] = TabItemFactory.createTab(getActivity(), getString2(R.string.video), R.color.selector_details_tab_text, 15, true)));
            tabLayout.bindViewPager(viewPager, tabViews);// 绑定ViewPage
            tabLayout.addOnTabSelectedListener(new CheckedTabListener(viewPager, tabViews));// 处理Tab点击事件
            // ViewPage设置适配器
            FragmentArrayPagerAdapter pagerAdapter = new FragmentArrayPagerAdapter(getChildFragmentManager(),
                    new Fragment[]{
                            new AlbumFragment(),
                            new AlbumListFragment(),
                    });
            viewPager.setAdapter(pagerAdapter);
            selectTab(0);
        }

        /**
         * 视频卡片顶部间距
         */
        void adjustVideoMargin() {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoCard.getLayoutParams();
            // The top margin is the screen width minus 130dp; for example, a 1080px-wide screen at
            // density 3 gives 1080 − 390 = 690px.
            layoutParams.topMargin = (int) (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 130));
            videoCard.setLayoutParams(layoutParams);
        }

        void listenAppBarOffset() {
            // The nickname appears as the title only when the app bar is fully collapsed, and it
            // is read from the field at that moment; in every other state the title is cleared.
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    switch (state) {
                        case COLLAPSED:
                            if (userInfo != null) {
                                toolbarLayout.setTitle(userInfo.nickname);
                            }
                            break;
                        default:
                            toolbarLayout.setTitle("");
                            break;
                    }
                }
            });
        }

        /**
         * The parameter shadows the userInfo field, but bindFollowState reads the field. Both
         * callers pass the object just stored in the field, so the two match.
         */
        void bindUserInfo(UserInfo userInfo) {
            userInfoView.applyNicknameStyle(userInfo.nickname, 21, R.color.color_white, true);
            userInfoView.setLevelFromString(userInfo.user_level, true);

            ratingBar.setRating(userInfo.evaluate_avg_score);
            priceView.setText(userInfo.video_price);
            fansView.setText(userInfo.fans);

            signatureView.setText(userInfo.signature);
            addressView.setText(userInfo.country);
            ageView.setText(userInfo.age);
            userIdView.setText(String.format("ID:%s", userInfo.ltid));
            heightView.setText(userInfo.height);
            // A chat value of 1 shows the chat button; INVISIBLE keeps its space in the layout.
            chatButton.setVisibility(userInfo.chat == 1 ? View.VISIBLE : View.INVISIBLE);

            // When the current user is an anchor, the call and follow buttons are hidden but keep
            // their layout space.
            callButton.setVisibility(UserStore.getInstance().isAnchor() ? View.INVISIBLE : View.VISIBLE);
            followButton.setVisibility(UserStore.getInstance().isAnchor() ? View.INVISIBLE : View.VISIBLE);

            priceLayout.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);

            // The width is set again because the nickname style was just re-applied.
            userInfoView.setNicknameMaxWidth(150);

            // 确保ViewPage存在
            setupTabs();
            // 礼物
            giftTitleView.setText(R.string.user_details_gift_received);
            // A null or empty gift list shows the no-gift text in place of the list.
            if (userInfo.gifts == null || userInfo.gifts.isEmpty()) {
                noGiftView.setVisibility(View.VISIBLE);
                giftRecycler.setVisibility(View.GONE);
            } else {
                noGiftView.setVisibility(View.GONE);
                giftRecycler.setVisibility(View.VISIBLE);
                // The list is cleared first so a repeated bind replaces the gifts instead of
                // adding them again.
                giftAdapter.clear();// 清除所有礼物
                giftAdapter.addAll(userInfo.gifts);// 设置新的礼物
            }

            // 标签
            labelLayout.setVisibility(View.GONE);

            bindFollowState();

            // 房间
            bindRoom(userInfo.room);

            /*
             * 视频
             */
            if (TextUtils.isEmpty(userInfo.video_path)) {
                videoCard.setVisibility(View.GONE);
            } else {
                videoCard.setVisibility(View.VISIBLE);

                videoView.setLooping(true);
                // 设置屏幕缩放模式
                videoView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);

                // 注册播放监听
                videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
                    @Override
                    public void onPlayStateChanged(int playState) {
                        super.onPlayStateChanged(playState);
                        Logger2.log("match play onPlayStateChanged:" + playState);
                        // Audio is muted while preparing so playback starts silent. Once playing,
                        // the spinner is hidden and the video-call icon is shown.
                        if (playState == VideoView.STATE_PREPARING) {
                            videoView.setMute(true);
                        } else if (playState == VideoView.STATE_PLAYING) {
                            progressBar.setVisibility(View.GONE);
                            videoCallIcon.setVisibility(View.VISIBLE);
                        }
                    }
                });
                videoView.setUrl(userInfo.video_path);
                videoView.start();
            }
        }

        /**
         * Only "1" counts as followed; TextUtils.equals treats null as not followed. The check
         * uses the userInfo field, not a parameter.
         */
        void bindFollowState() {
            if (userInfoView != null) {
                if (TextUtils.equals(userInfo.is_follow, "1")) {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fllowed_btn, 0, 0, 0);
                } else {
                    followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_fllowed_btn, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Each image URL becomes its small-thumbnail URL. The pager's data is then replaced and its
     * pages rebuilt, so each reload shows the current photo list.
     */
    private void loadImages(UserInfo userInfo) {
        List<ScrollViewPagerImpl.ImgData> imgs = new ArrayList<>();
        for (String url : userInfo.imgs) {
            imgs.add(new ScrollViewPagerImpl.ImgData(ThumbUrls.toSmallThumbUrl(url)));
        }
        imagePager.setData(imgs);
        imagePager.setupPages();
    }

    /**
     * The profile is stored under "data_page", which initView reads back; the user id is not
     * passed here and comes from the host activity's intent.
     */
    public static Fragment newInstance(UserInfo userInfo) {
        Fragment fragment = new AnchorDetailsFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("data_page", userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * The request runs on the IO thread and the result arrives on the main thread. The follow
     * value from the server replaces is_follow and the icon is redrawn, so the button shows
     * whatever state the server returns.
     */
    private void updateFollow() {
        ApiClient.getInstance().getApiService().followUser(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>() {
            @Override
            public void onSuccess(ResultData resultData) {
                if (userInfo != null) {
                    userInfo.is_follow = resultData.follow;
                }
                header.bindFollowState();
            }
        });
    }

    /**
     * Runs only while the stored guide flag is set. Rule "1" shows the guide, clears the flag at
     * once, and a tap just dismisses it. Rule "2" shows it and clears the flag only on tap, which
     * also starts a call, so the guide shows again on every load until it is tapped. Any other
     * rule hides it and clears the flag.
     */
    private void setupCallGuide(UserInfo userInfo) {
        if (UserStore.getInstance().isLoadingDetailsGuideShow()) {
            final String call_guide_rule = userInfo.call_guide_rule;
            // A null rule is mapped to "" because switching on a null String throws a
            // NullPointerException.
            switch (call_guide_rule == null ? "" : call_guide_rule) {
                case "1":
                    header.guideView.setVisibility(View.VISIBLE);
                    UserStore.getInstance().setLoadingDetailsGuideShow(false);

                    header.guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            header.guideView.setVisibility(View.GONE);
                        }
                    });
                    break;
                case "2":
                    header.guideView.setVisibility(View.VISIBLE);

                    header.guideView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            header.guideView.setVisibility(View.GONE);
                            CallUtils.sendWithRoseCheck(getActivity(), v, userId);
                            UserStore.getInstance().setLoadingDetailsGuideShow(false);
                        }
                    });
                    break;
                default:
                    header.guideView.setVisibility(View.GONE);
                    UserStore.getInstance().setLoadingDetailsGuideShow(false);
                    break;
            }
        }

    }

    /**
     * 拉取用户详情并刷新页面
     */
    private void loadUserInfo() {
        // Called from every onResume, so returning to the screen shows fresh data. On success it
        // repeats the three binding steps in the same order as initView.
        ApiClient.getInstance().getApiService().getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo base_user_info) {
                        // The field is replaced before binding so that listeners and
                        // bindFollowState read the new object.
                        userInfo = base_user_info;
                        setupCallGuide(userInfo);
                        loadImages(userInfo);
                        header.bindUserInfo(userInfo);
                    }
                });
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_anchor_details;
    }

    @Override
    protected void bindViews(View view) {
        // initView uses the header's views, so the header must exist before initView runs.
        header = new DetailsHeader(view);
    }

    @Override
    protected void initView() {
        userId = activity.getIntent().getStringExtra("intent_data_key");
        userInfo = getArguments().getParcelable("data_page");
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        imagePager = new ScrollViewPagerImpl(activity, header.imageViewPager, header.imageRadioGroup);
        imagePager.setPointResId(R.drawable.selector_red_scoll_point);
        // Tapping a carousel image opens the full-screen viewer at that image's position.
        imagePager.setOnClickImgListener(new ScrollViewPagerImpl.OnClickImgListener() {
            @Override
            public void onImgClick(int position, ScrollViewPagerImpl.ImgData item) {
                ActivityNavigator.startActivity(getActivity(), BigImagesActivity.newIntent(getActivity(), imagePager.getImageUrls(), position));
            }
        });

        // The argument data is bound right away so the screen is filled before the network fetch
        // in onResume returns.
        setupCallGuide(userInfo);
        loadImages(userInfo);
        header.bindUserInfo(userInfo);

        // The call button and the video-call icon both start the same call with the rose check.
        header.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.sendWithRoseCheck(getActivity(), v, userId);
            }
        });
        header.videoCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.sendWithRoseCheck(getActivity(), v, userId);
            }
        });
        header.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat opens only once a nickname is known, because the nickname and photo are
                // passed to the chat screen.
                if (userInfo != null && userInfo.nickname != null) {
                    ImHelper.startChat(v, userId, userInfo.nickname, userInfo.photo);
                }
            }
        });
        header.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFollow();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released when the fragment is destroyed, since pause alone keeps its
        // resources.
        header.videoView.release();
    }

    /**
     * Delivered on the main thread. A "black" event stores the new block state so the more-actions
     * popup shows it; other event names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.name) {
            case "black":
                if (userInfo != null) {
                    userInfo.is_black = message.data;
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel's auto-scroll stops while the screen is hidden, and so does the video.
        if (imagePager != null) {
            imagePager.pauseAutoScroll();
        }
        header.videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imagePager != null) {
            imagePager.resumeAutoScroll();
        }
        // Every resume, including the first, fetches the profile again after the carousel resumes.
        loadUserInfo();
        header.videoView.resume();
    }
}
