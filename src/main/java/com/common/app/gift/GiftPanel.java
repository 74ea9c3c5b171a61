/*
 * Fetches the gift list for a channel user and splits it into pages of eight. Each page is a
 * four-column grid inside a ViewPager, with one dot indicator per page. loadGifts fetches on an io
 * thread, stores the returned gold balance, updates the balance text and then calls bindData to
 * build the pages. Every page's GiftAdapter reports taps back through select, which moves the
 * highlight from the previous holder to the new one. selectedHolder and sendView are read and
 * wired by the owning dialog.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.tabs.ViewListPagerAdapter;
import com.common.app.helper.DisplayUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Gift;
import com.common.app.network.response.GiftData;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GiftPanel extends BaseViewHolder implements PopupCallback {
    private TextView goldView;
    private ViewPager pager;
    private RadioGroup indicatorGroup;
    /**
     * Holder of the highlighted gift, read by the dialog on send; null until the first selection.
     */
    GiftAdapter.GiftViewHolder selectedHolder;
    /**
     * Package-visible so the dialog can attach the send handler.
     */
    TextView sendView;
    private View popView;

    GiftPanel(View itemView) {
        super(itemView);
        goldView = findChildView(R.id.tv_gold);
        pager = findViewById(R.id.viewPager);
        indicatorGroup = findViewById(R.id.radioGroup);
        sendView = findViewById(R.id.tv_send);
        popView = findViewById(R.id.pop_view);
        // Swallow clicks on the panel itself
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Shows the cached balance right away, before any network result arrives.
        refreshGold();
    }

    @SuppressLint("ClickableViewAccessibility")
    private List<RadioButton> createIndicators(int size) {
        indicatorGroup.removeAllViews();
        List<RadioButton> indicators = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            RadioButton indicator = new RadioButton(getContext2());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams((int) DisplayUtils.dpToPx(getContext2(), 6.0F),
                    (int) DisplayUtils.dpToPx(getContext2(), 6.0F));
            params.setMargins((int) DisplayUtils.dpToPx(getContext2(), 2.0F), 0, (int) DisplayUtils.dpToPx(getContext2(), 2.0F), 0);
            indicator.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            indicator.setBackgroundResource(R.drawable.selector_gift_indicator);
            // Indicators only follow the pager and ignore touches
            indicator.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            indicators.add(indicator);
            indicatorGroup.addView(indicator, params);
        }
        return indicators;
    }

    /**
     * Each page has its own adapter, but all of them report back to this panel, so a selection on
     * one page clears the highlight on another. The listener is attached before items are added.
     */
    private RecyclerView createGridPage(ArrayList<Gift> gifts) {
        RecyclerView recyclerView = new RecyclerView(getContext2());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext2(), 4));
        GiftAdapter adapter = new GiftAdapter(getContext2());
        adapter.setOnChooseGiftListener(this);
        recyclerView.setAdapter(adapter);
        adapter.addAll(gifts);
        return recyclerView;
    }

    private void bindData(GiftData data) {
        // Flags the first gift as default so it highlights itself when bound; get(0) needs a
        // non-empty list, which loadGifts checks before calling.
        data.gifts.get(0).isDefault = true;
        // Eight gifts per page
        int pageCount = (data.gifts.size() - 1) / 8 + 1;
        List<View> pageList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            int fromIndex = i * 8;
            // The last page takes whatever remains: with 17 gifts, page 2 spans index 16 to 17 and
            // holds one gift.
            int toIndex = Math.min(fromIndex + 8, data.gifts.size());
            // The subList view is copied so each page owns its own list.
            RecyclerView page = createGridPage(new ArrayList<>(data.gifts.subList(fromIndex, toIndex)));
            pageList.add(page);
        }
        final List<RadioButton> indicators = createIndicators(pageList.size());
        // Checks the first dot to match the pager's initial page 0.
        indicators.get(0).setChecked(true);
        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter<>(pageList);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (indicators.size() > 0) {
                    indicators.get(position).setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void select(GiftAdapter.GiftViewHolder holder) {
        if (selectedHolder != null) {
            selectedHolder.highlight(false);
        }
        selectedHolder = holder;
        selectedHolder.highlight(true);
    }

    /**
     * Reads the balance cached in UserStore; loadGifts updates that cache before calling this.
     */
    void refreshGold() {
        goldView.setText(String.valueOf(UserStore.getInstance().getBalance()));
    }

    /**
     * Requests gifts with an empty first argument and the channel user name. The result is handled
     * on the main thread, and the balance is stored before the pages are rebuilt. An empty gift
     * list updates only the balance and leaves the pager as it was.
     */
    void loadGifts(String channelUserName) {
        ApiClient.getInstance().getApiService().getGifts("", channelUserName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GiftData>() {
                    @Override
                    public void onSuccess(GiftData data) {
                        UserStore.getInstance().setBalance(data.gold);
                        refreshGold();
                        if (!data.gifts.isEmpty()) {
                            bindData(data);
                        }
                    }
                });
    }

    /**
     * Toggles both the enabled state and the background, gradient when enabled and grey when
     * disabled.
     */
    void setSendEnabled(boolean enabled) {
        sendView.setEnabled(enabled);
        sendView.setBackgroundResource(enabled ? R.drawable.shape_ff814c_ff2067_grad_14 : R.drawable.shape_cccccc_radius_14);
    }
}
