/*
 * Builds a user's profile screen: an image pager, profile fields, gifts and the chat, call and
 * follow buttons. newInstance puts a UserInfo into the arguments, and initView binds it at once so
 * the page fills in before any request returns. onResume then fetches the profile by the intent's
 * user id and binds it again, along with the image pager and the one-time call guide. The userInfo
 * field is the state shared by all of this: the fetch replaces it, and the follow request, the
 * "black" event, the chat button, the app-bar title and the more menu all read or change it.
 * DetailsHolder owns the views and turns a UserInfo into what is shown.
 */
package com.common.app.ui.home.details.anchor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.common.app.event.EventMessage;
import com.common.app.gift.MorePopup;
import com.common.app.im.ImHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.UserInfo;
import com.common.app.ui.home.details.AppBarStateChangeListener;
import com.common.app.ui.home.details.adapter.GiftAdapter;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.StatusBarHelper;
import com.common.app.widget.UserInfoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class UserDetailsFragment extends BaseFragment {
    private DetailsHolder detailsHolder;
    private ScrollViewPagerImpl imagePager;
    /**
     * Taken from the host activity's "intent_data_key" extra. It is the id sent to the profile,
     * follow and call requests and to the chat.
     */
    private String userId;
    /**
     * Starts as the argument passed to newInstance and is replaced by each successful profile
     * fetch. The follow request and the "black" event only change fields of whichever object is
     * current.
     */
    private UserInfo userInfo;

    /**
     * Wraps each image URL of userInfo.imgs in an ImgData. setData runs before setupPages so that
     * the pages are built from the new list, which replaces the previous images on every rebind.
     */
    private void bindImages(UserInfo userInfo) {
        List<ScrollViewPagerImpl.ImgData> imgDataList = new ArrayList<>();
        for (String img : userInfo.imgs) {
            imgDataList.add(new ScrollViewPagerImpl.ImgData(img));
        }
        imagePager.setData(imgDataList);
        imagePager.setupPages();
    }

    /**
     * The UserInfo is stored as a Parcelable under "data_page". initView reads it back under the
     * same key, so the two keys must match.
     */
    public static Fragment newInstance(UserInfo userInfo2) {
        Fragment fragment = new UserDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data_page", userInfo2);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void followUser() {
        // The response's follow value is written into userInfo.is_follow before the icon is
        // refreshed. updateFollowState treats "1" as followed and any other value as not followed.
        ApiClient.getInstance().getApiService().followUser(this.userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResultData>() {
            @Override
            public void onSuccess(ResultData t) {
                if (UserDetailsFragment.this.userInfo != null) {
                    UserDetailsFragment.this.userInfo.is_follow = t.follow;
                }
                UserDetailsFragment.this.detailsHolder.updateFollowState();
            }
        });
    }

    // Shows the call guide once, in the form chosen by the server's rule
    private void updateCallGuide(UserInfo userInfo2) {
        // Does nothing once the stored flag is false. Each of the three branches below clears that
        // flag, at once or on click, so the repeated calls from initView and from every onResume
        // fetch stop showing the guide.
        if (UserStore.getInstance().isLoadingDetailsGuideShow()) {
            String str = userInfo2.call_guide_rule;
            // Rule "1" shows the guide and clears the flag at once, and a tap only hides it. Rule
            // "2" shows the guide and clears the flag only when it is tapped, and that tap also
            // starts a call. Any other rule hides the guide and clears the flag.
            if (!str.equals("1")) {
                if (!str.equals("2")) {
                    this.detailsHolder.guideView.setVisibility(8);
                    UserStore.getInstance().setLoadingDetailsGuideShow(false);
                    return;
                }
                this.detailsHolder.guideView.setVisibility(0);
                this.detailsHolder.guideView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDetailsFragment.this.detailsHolder.guideView.setVisibility(8);
                        CallUtils.sendWithRoseCheck(UserDetailsFragment.this.getActivity(), v, UserDetailsFragment.this.userId);
                        UserStore.getInstance().setLoadingDetailsGuideShow(false);
                    }
                });
                return;
            }
            this.detailsHolder.guideView.setVisibility(0);
            UserStore.getInstance().setLoadingDetailsGuideShow(false);
            this.detailsHolder.guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailsFragment.this.detailsHolder.guideView.setVisibility(8);
                }
            });
        }
    }

    private void loadUserInfo() {
        // Runs on every onResume, so the profile is refreshed each time the page comes back to the
        // foreground.
        ApiClient.getInstance().getApiService().getUserProfile(this.userId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<UserInfo>() {
            @Override
            public void onSuccess(UserInfo t) {
                UserDetailsFragment.this.userInfo = t;
                // The order here is the guide check, then the images, then the text fields.
                // userInfo is assigned first, because bindUserInfo ends in updateFollowState,
                // which reads the field and not the parameter.
                UserDetailsFragment.this.updateCallGuide(t);
                UserDetailsFragment.this.bindImages(t);
                UserDetailsFragment.this.detailsHolder.bindUserInfo(UserDetailsFragment.this.userInfo);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_user_details;
    }

    @Override
    protected void bindViews(View view) {
        this.detailsHolder = new DetailsHolder(view);
    }

    @Override
    protected void initView() {
        this.userId = this.activity.getIntent().getStringExtra("intent_data_key");
        // This is the argument put in by newInstance. It is bound straight away below, so the
        // screen shows it before loadUserInfo returns.
        this.userInfo = (UserInfo) getArguments().getParcelable("data_page");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The pager must exist before bindImages, which is called a few lines below and again
        // after each fetch.
        this.imagePager = new ScrollViewPagerImpl(this.activity, this.detailsHolder.imageViewPager, this.detailsHolder.imageRadioGroup);
        this.imagePager.setPointResId(R.drawable.selector_red_scoll_point);
        this.imagePager.setOnClickImgListener(new ScrollViewPagerImpl.OnClickImgListener() {
            @Override
            public void onImgClick(int position, ScrollViewPagerImpl.ImgData imgData) {
                // Opens the full-screen viewer on every image URL held by the pager, starting at
                // the tapped position.
                ActivityNavigator.startActivity(UserDetailsFragment.this.getActivity(), BigImagesActivity.newIntent(UserDetailsFragment.this.getActivity(), UserDetailsFragment.this.imagePager.getImageUrls(), position));
            }
        });
        updateCallGuide(this.userInfo);
        bindImages(this.userInfo);
        this.detailsHolder.bindUserInfo(this.userInfo);
        this.detailsHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtils.sendWithRoseCheck(UserDetailsFragment.this.getActivity(), v, UserDetailsFragment.this.userId);
            }
        });
        this.detailsHolder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A chat only starts once a profile with a nickname is known. The nickname and
                // photo are passed to ImHelper along with userId.
                if (!(UserDetailsFragment.this.userInfo == null || UserDetailsFragment.this.userInfo.nickname == null)) {
                    ImHelper.startChat(view, UserDetailsFragment.this.userId, UserDetailsFragment.this.userInfo.nickname, UserDetailsFragment.this.userInfo.photo);
                }
            }
        });
        this.detailsHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailsFragment.this.followUser();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        String str = message.name;
        // Stores the new block state on the current profile, so the more menu passes the updated
        // is_black the next time it opens.
        if (str.equals("black")) {
            UserInfo userInfo2 = this.userInfo;
            if (userInfo2 != null) {
                userInfo2.is_black = message.data;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // imagePager is only created in initView, so the null check covers lifecycle calls made
        // before that.
        ScrollViewPagerImpl scrollViewPagerImpl = this.imagePager;
        if (scrollViewPagerImpl != null) {
            scrollViewPagerImpl.pauseAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScrollViewPagerImpl scrollViewPagerImpl = this.imagePager;
        if (scrollViewPagerImpl != null) {
            scrollViewPagerImpl.resumeAutoScroll();
        }
        loadUserInfo();
    }

    /**
     * Holds the profile views and binds a UserInfo into them. It is an inner class, so it reads
     * the fragment's userInfo and activity directly.
     */
    private class DetailsHolder extends ViewToolbarHelper {
        private TextView addressText;
        private AppBarLayout appBarLayout;
        private TextView ageText;
        private View anchorLabelView;
        private View anchorPriceLayout;
        private View callButton;
        private TextView chatButton;
        private TextView fansText;
        private TextView followButton;
        private GiftAdapter giftAdapter;
        private RecyclerView giftRecyclerView;
        private TextView giftTitleText;
        private View guideView;
        private TextView heightText;
        private RadioGroup imageRadioGroup;
        private ViewPager imageViewPager;
        private TextView noGiftText;
        private TextView priceText;
        private RatingBar ratingBar;
        private TextView signatureText;
        private CollapsingToolbarLayout toolbarLayout;
        private UserInfoView userInfoView;
        private TextView userIdText;

        DetailsHolder(View itemView) {
            super(itemView);
            // Sets up the toolbar's back action with the user_details_return icon, and adds a
            // "more" action that opens MorePopup with the user's ltid and block state. That action
            // does nothing while userInfo is null.
            configureActionBar(UserDetailsFragment.this.activity, true, R.drawable.user_details_return);
            addEndAction(UserDetailsFragment.this.activity, createDrawableTextView(R.drawable.user_details_more), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserDetailsFragment.this.userInfo != null) {
                        MorePopup.show(UserDetailsFragment.this.getActivity(), UserDetailsFragment.this.detailsHolder.toolbar, UserDetailsFragment.this.userInfo.ltid, UserDetailsFragment.this.userInfo.is_black);
                    }
                }
            });
            this.appBarLayout = (AppBarLayout) findView(R.id.appbarLayout);
            this.toolbarLayout = (CollapsingToolbarLayout) findView(R.id.toolbarLayout);
            this.userInfoView = (UserInfoView) findView(R.id.user_info_view);
            // Starts at 150 here, and bindUserInfo later widens it to 200.
            this.userInfoView.setNicknameMaxWidth(150);
            this.ratingBar = (RatingBar) findView(R.id.ratingBar);
            this.fansText = (TextView) findView(R.id.tv_fans_num);
            this.priceText = (TextView) findView(R.id.tv_rose_price);
            this.anchorPriceLayout = findView(R.id.ll_anchor_price);
            this.ageText = (TextView) findView(R.id.tv_user_age);
            this.heightText = (TextView) findView(R.id.tv_height);
            this.userIdText = (TextView) findView(R.id.tv_userId);
            this.addressText = (TextView) findView(R.id.tv_address);
            this.signatureText = (TextView) findView(R.id.tv_signature);
            this.followButton = (TextView) findView(R.id.tv_follow);
            this.chatButton = (TextView) findView(R.id.tv_chat);
            this.callButton = findView(R.id.bt_call);
            this.guideView = findView(R.id.fl_guide_view);
            this.anchorLabelView = findView(R.id.ll_anchor_label_view);
            this.imageViewPager = (ViewPager) findView(R.id.viewPager_image);
            this.imageRadioGroup = (RadioGroup) findView(R.id.radioGroup_image);
            this.giftTitleText = (TextView) findView(R.id.tv_gift_title);
            this.noGiftText = (TextView) findView(R.id.tv_no_gift);
            this.giftRecyclerView = (RecyclerView) findView(R.id.recyclerView_gift);
            // Orientation 0 is horizontal, so the gifts scroll sideways in a single row.
            this.giftRecyclerView.setLayoutManager(new LinearLayoutManager(UserDetailsFragment.this.getActivity(), 0, false));
            this.giftAdapter = new GiftAdapter(UserDetailsFragment.this.getActivity());
            this.giftRecyclerView.setAdapter(this.giftAdapter);
            // Only passes the toolbar to StatusBarHelper.adjustToolbar. It does not touch the gift
            // list.
            initGiftView();
            setupAppBarListener();
        }

        // Shows the nickname as title only while the app bar is collapsed
        void setupAppBarListener() {
            this.appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, AppBarStateChangeListener.State state) {
                    // COLLAPSED puts the nickname in the toolbar title, and every other state
                    // clears it to an empty string. When userInfo is still null at collapse, the
                    // title is left as it was.
                    switch (state) {
                        case COLLAPSED:
                            if (UserDetailsFragment.this.userInfo != null) {
                                DetailsHolder.this.toolbarLayout.setTitle(UserDetailsFragment.this.userInfo.nickname);
                                return;
                            }
                            return;
                        default:
                            DetailsHolder.this.toolbarLayout.setTitle("");
                            return;
                    }
                }
            });
        }

        /**
         * Copies the profile text into the views and sets visibility with the Android constants 0
         * (VISIBLE), 4 (INVISIBLE, which keeps its space) and 8 (GONE). Chat shows only when chat
         * == 1. Call and follow show only when the stored user is an anchor. The price row, the
         * rating bar and the anchor label are always hidden here.
         */
        void bindUserInfo(UserInfo userInfo) {
            this.userInfoView.applyNicknameStyle(userInfo.nickname, 21, R.color.color_white, true);
            this.userInfoView.setLevelFromString(userInfo.user_level, true);
            this.ratingBar.setRating(userInfo.evaluate_avg_score);
            this.priceText.setText(userInfo.video_price);
            this.fansText.setText(userInfo.fans);
            this.signatureText.setText(userInfo.signature);
            this.addressText.setText(userInfo.country);
            this.ageText.setText(userInfo.age);
            // For example, an ltid of "1024" is shown as "ID:1024".
            this.userIdText.setText(String.format("ID:%s", userInfo.ltid));
            this.heightText.setText(userInfo.height);
            this.chatButton.setVisibility(userInfo.chat == 1 ? 0 : 4);
            this.callButton.setVisibility(UserStore.getInstance().isAnchor() ? 0 : 4);
            this.followButton.setVisibility(UserStore.getInstance().isAnchor() ? 0 : 4);
            this.anchorPriceLayout.setVisibility(8);
            this.ratingBar.setVisibility(4);
            this.userInfoView.setNicknameMaxWidth(200);
            this.giftTitleText.setText(R.string.user_details_gift_send);
            // A null or empty gift list shows the placeholder text instead of the list. Otherwise
            // the adapter is cleared before adding, so that rebinding on each resume does not
            // duplicate gifts.
            if (userInfo.gifts == null || userInfo.gifts.isEmpty()) {
                this.noGiftText.setVisibility(0);
                this.giftRecyclerView.setVisibility(8);
            } else {
                this.noGiftText.setVisibility(8);
                this.giftRecyclerView.setVisibility(0);
                this.giftAdapter.clear();
                this.giftAdapter.addAll(userInfo.gifts);
            }
            this.anchorLabelView.setVisibility(8);
            updateFollowState();
        }

        /**
         * Picks the followed icon when is_follow is exactly "1" and the not-followed icon for any
         * other value. It reads the fragment's userInfo field.
         */
        void updateFollowState() {
            if (this.userInfoView != null) {
                if (TextUtils.equals(UserDetailsFragment.this.userInfo.is_follow, "1")) {
                    this.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fllowed_btn, 0, 0, 0);
                } else {
                    this.followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.not_fllowed_btn, 0, 0, 0);
                }
            }
        }

        void initGiftView() {
            StatusBarHelper.adjustToolbar(UserDetailsFragment.this.activity, this.toolbar);
        }
    }
}
