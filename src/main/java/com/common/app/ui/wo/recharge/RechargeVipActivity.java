/*
 * Shows VIP plans under a banner carousel and starts a plan purchase on tap. loadVips fetches one
 * VipData that holds both the plans and the banners. On success it refills the adapter, rebuilds
 * the banner pages and then connects billing. A banner tap opens a web view only when that banner
 * has a link, and auto-scroll is paused in onPause and resumed in onResume. Tapping a plan's price
 * logs an event, shows a loading dialog and calls BillingManager.pay with the VIP prefix; the
 * PayCallback methods close the dialog, and success finishes the activity.
 */
package com.common.app.ui.wo.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.common.app.account.ApiClient;
import com.common.app.analytics.AdjustEventTracker;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.scollviewpager.ScrollViewPagerImpl;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Banner;
import com.common.app.network.response.Vip;
import com.common.app.network.response.VipData;
import com.common.app.pay.BillingManager;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper2.VipIcons;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * Registered as the billing callback in onCreate, so purchase results come back through the three
 * PayCallback methods.
 */
public class RechargeVipActivity extends BaseActivity implements BillingManager.PayCallback {

    private BillingManager presenter;
    /**
     * Read from the launching intent and forwarded unchanged to pay; dataKeyTwo is 0 when the
     * extra is missing.
     */
    private String dataKey;
    private int dataKeyTwo;
    /**
     * Null until the first buyVip, which is why each callback checks it before dismissing.
     */
    private MessageDialog loadingDialog;
    private VipAdapter adapter;
    private VipHeader header;
    /**
     * Drives the banner carousel; it is created in onCreate after the header, because it needs the
     * header's viewPager and radioGroup.
     */
    private ScrollViewPagerImpl bannerPager;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, String dataKey, int dataKeyTwo) {
        return new Intent(context, RechargeVipActivity.class)
                .putExtra("intent_data_key", dataKey)
                .putExtra("intent_data_key_two", dataKeyTwo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_vip);
        // Must follow setContentView because the constructor finds views in activity_recharge_vip
        // and also resizes the banner card.
        header = new VipHeader(this);

        dataKey = getIntent().getStringExtra("intent_data_key");
        dataKeyTwo = getIntent().getIntExtra("intent_data_key_two", 0);
        adapter = new VipAdapter(this);
        presenter = new BillingManager(this);
        presenter.setCallback(this);
        // The adapter is attached before any data arrives; loadVips fills it later.
        header.recyclerView.setAdapter(adapter);
        // A refresh reloads plans and banners together and, on success, connects billing again.
        header.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVips();
            }
        });

        // The radioGroup serves as the page indicator, using the point drawable set on the next
        // line.
        bannerPager = new ScrollViewPagerImpl(this, header.viewPager, header.radioGroup);
        bannerPager.setPointResId(R.drawable.selector_scoll_vip_point);
        bannerPager.setOnClickImgListener(new ScrollViewPagerImpl.OnClickImgListener() {
            @Override
            public void onImgClick(int position, ScrollViewPagerImpl.ImgData img) {
                // Banners without a link are ignored on tap, so an empty linkUrl never opens an
                // empty web page.
                if (!TextUtils.isEmpty(img.linkUrl)) {
                    ActivityNavigator.startActivity(getSelf(),
                            WebViewActivity.createIntent(getSelf(),
                                    new WebViewActivity.WebData(img.title, img.linkUrl)));
                }
            }
        });

        loadVips();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scroll runs only while the screen is in the foreground, matching the pause in
        // onPause.
        if (bannerPager != null) bannerPager.resumeAutoScroll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerPager != null) bannerPager.pauseAutoScroll();
    }

    /**
     * Converts the server banners into carousel items and rebuilds the pages; an empty list gives
     * the pager no items.
     */
    private void showBanners(List<Banner> bannerList) {
        List<ScrollViewPagerImpl.ImgData> datas = new ArrayList<>();
        for (Banner banner : bannerList) {
            // Fields are passed in the order url, image, title after an empty first value, and
            // that order must match the ImgData constructor.
            datas.add(new ScrollViewPagerImpl.ImgData("", banner.url, banner.image, banner.title));
        }
        // setData comes before setupPages, so the pages are built from this new list.
        bannerPager.setData(datas);
        bannerPager.setupPages();
    }

    private void loadVips() {
        // One request returns both lists; the io and main-thread schedulers keep the network off
        // the UI thread and the view updates on it.
        ApiClient.getInstance().getApiService().getVipData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<VipData>() {
                    @Override
                    public void onSuccess(VipData data) {
                        // Clearing first keeps a refresh from appending plans a second time.
                        adapter.clear();
                        adapter.addAll(data.vip);
                        // Banners are rebuilt on every successful load, including pull-to-refresh.
                        showBanners(data.banner);
                        // Billing is contacted only after a successful load, never when the
                        // request fails.
                        presenter.connectAndRestore();
                    }

                    @Override
                    public void onError(int code, String errMsg, VipData data) {
                        super.onError(code, errMsg, data);
                        header.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and error, so the spinner always stops.
                        header.loadingView.setRefreshing(false);
                    }
                });
    }

    /**
     * Called from a row's price button with the Vip bound to that row.
     */
    private void buyVip(Vip data) {
        new AdjustEventTracker("vmy799")
                .setOrderType(AdjustEventTracker.vipType)
                .track();
        loadingDialog = DialogFactory.showLoadingDialog(getSelf());
        // The VIP prefix marks this order as a plan purchase rather than a rose package.
        presenter.pay(data.id, BillingManager.vipPrefix, dataKey, dataKeyTwo);
    }

    @Override
    public void onCancel() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        if (loadingDialog != null) loadingDialog.dismiss();;
        // Finishing on success returns to the caller; cancel and failure leave the screen open for
        // another try.
        finish();
    }

    @Override
    public void onFail() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Binds one Vip to item_recharge_vip: name, price, an icon chosen by plan id and a recommended
     * badge.
     */
    private class VipViewHolder extends BaseViewHolder<Vip> {

        private TextView nameText, payText;
        private ImageView vipImage, bestImage;

        VipViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_recharge_vip);
            nameText = $(R.id.tv_name);
            payText = $(R.id.tv_pay);
            vipImage = $(R.id.iv_vip);
            bestImage = $(R.id.iv_best);
        }

        @Override
        public void setData(Vip data) {
            super.setData(data);
            nameText.setText(data.name);
            // Example: a price of 9.99 appears as $9.99, with the dollar sign fixed.
            payText.setText(String.format("%s%s", "$", data.price));
            // The icon comes from VipIcons by plan id, so a new plan id needs a matching entry
            // there.
            vipImage.setImageResource(VipIcons.getLargeVipIcon(data.id));
            // Only is_recommend equal to 1 shows the badge; any other value uses INVISIBLE, so the
            // row keeps the badge's space and stays aligned.
            bestImage.setVisibility(data.is_recommend  == 1 ? View.VISIBLE : View.INVISIBLE);

            // Only the price button starts a purchase, not the whole row; the listener is set
            // again on each bind because holders are recycled.
            payText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyVip(data);
                }
            });
        }
    }

    private class VipAdapter extends RecyclerArrayAdapter<Vip> {

        VipAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Vip> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new VipViewHolder(parent);
        }
    }

    /**
     * Sets up the toolbar title and finds the list, loading view, banner card, pager and indicator
     * group that the activity uses directly.
     */
    private class VipHeader extends ActivityToolbarHelper {

        private EasyRecyclerView recyclerView;
        private LoadingView loadingView;
        private MaterialCardView cardView;
        private ViewPager viewPager;
        private RadioGroup radioGroup;

        VipHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(RechargeVipActivity.this.getString(R.string.recharge_vip)));
            recyclerView = findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The transparent divider works only as a 10dp gap between plan cards.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_transparent),
                    (int) DisplayUtils.dpToPx(activity, 10.0F)));
            loadingView = findViewById(R.id.loading_view);
            cardView = findViewById(R.id.cardView);
            viewPager = findViewById(R.id.viewPager);
            radioGroup = findViewById(R.id.radioGroup);

            // Runs once in the constructor, after cardView is found, so the card has its height
            // before the first layout.
            adjustCardHeight();
        }

        // 固定card宽高比
        void adjustCardHeight() {
            // The cast requires the card's parent in the layout to be a LinearLayout; any other
            // parent throws ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
            // The height is computed from the width returned by getItemWidth for 32.0F and 1,
            // together with the constant passed as the second argument.
            params.height = DisplayUtils.pxToDp(
                    DisplayUtils.getItemWidth(RechargeVipActivity.this.getSelf(), 32.0F, 1), 1.8641304f);
            cardView.setLayoutParams(params);
        }
    }
}
