/*
 * Shows the same paged gift grid as GiftPanel, but adds bag pages after the gift pages and ties
 * them to a TabLayout: tab 0 for gifts, tab 1 for the bag. loadGifts fetches for a room key and
 * room, stores the gold balance and rebuilds everything in bindData. The pager and the tabs drive
 * each other: any page at or past the gift page count selects tab 1, and choosing tab 1 jumps to
 * the first bag page. Taps on every page go to select, and LiveGiftDialog wires the public
 * sendView, rechargeView and selectedHolder.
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
import com.google.android.material.tabs.TabLayout;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class GiftTabPanel extends BaseViewHolder implements PopupCallback {
    private TextView goldView;
    private RadioGroup indicatorGroup;
    /**
     * Public so the owning dialog can attach the recharge action.
     */
    public TextView rechargeView;
    /**
     * Highlighted gift or bag entry, read by LiveGiftDialog on send and after a bag send; null
     * until the first selection.
     */
    public GiftAdapter.GiftViewHolder selectedHolder;
    public TextView sendView;
    private View popView;
    private ViewPager pager;
    private TabLayout tabLayout;

    GiftTabPanel(View itemView) {
        super(itemView);
        goldView = findChildView(R.id.tv_gold);
        pager = findViewById(R.id.viewPager);
        indicatorGroup = findViewById(R.id.radioGroup);
        tabLayout = findViewById(R.id.tabLayout);
        rechargeView = findViewById(R.id.tv_recharge);
        sendView = findViewById(R.id.tv_send);
        popView = findViewById(R.id.pop_view);
        // Swallow clicks on the panel itself
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Shows the cached balance before any network result arrives.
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
     * Gift pages and bag pages both use GiftAdapter and all report to this panel, so only one item
     * is highlighted across both sections.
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
        // data.gifts must hold at least one entry here, since get(0) is read to mark the default
        // gift.
        data.gifts.get(0).isDefault = true;
        // Eight gifts per page
        int pageCount = (data.gifts.size() - 1) / 8 + 1;
        List<View> pageList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            int fromIndex = i * 8;
            int toIndex = Math.min(fromIndex + 8, data.gifts.size());
            RecyclerView page = createGridPage(new ArrayList<>(data.gifts.subList(fromIndex, toIndex)));
            pageList.add(page);
        }

        // Bag pages follow the gift pages; an empty bag still gets one page
        List<View> bagList = new ArrayList<>();
        if (data.bags != null && !data.bags.isEmpty()) {
            // Example: 9 bag entries gives 8 / 8 + 1 = 2 bag pages, holding entries 0 to 7 and
            // entry 8.
            int bagPageCount = (data.bags.size() - 1) / 8 + 1;
            for (int ii = 0; ii < bagPageCount; ii++) {
                int fromIndex = ii * 8;
                int toIndex = Math.min(fromIndex + 8, data.bags.size());
                RecyclerView page = createGridPage(new ArrayList<>(data.bags.subList(fromIndex, toIndex)));
                bagList.add(page);
            }
        } else {
            // The empty page gives tab 1 a real target at index pageCount even when the bag is
            // empty.
            RecyclerView page = createGridPage(new ArrayList<>(new ArrayList<Gift>()));
            bagList.add(page);
        }
        // Pages are ordered gifts first, then bags; any index below pageCount is a gift page.
        pageList.addAll(bagList);

        // One dot per page across both sections, for example 3 gift pages plus 2 bag pages gives 5
        // dots.
        final List<RadioButton> indicators = createIndicators(pageList.size());
        indicators.get(0).setChecked(true);
        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter<>(pageList);
        // Listeners from an earlier load are removed before new ones are added, so stale handlers
        // holding old indicators and old counts do not pile up.
        pager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        pager.setAdapter(pagerAdapter);
        // Effectively-final copy so the anonymous listeners can capture the gift page count.
        int finalPageCount = pageCount;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (indicators.size() > 0) {
                    indicators.get(position).setChecked(true);
                }
                // With 3 gift pages, positions 0 to 2 select tab 0 and position 3 or higher
                // selects tab 1.
                if(position >= finalPageCount) {
                    selectTab(1);
                } else  {
                    selectTab(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 moves the pager only from a bag page, back to the first gift page, so a
                // swipe among gift pages is not undone. Tab 1 always jumps to the first bag page.
                // Selecting a tab that is already selected goes to onTabReselected, which does
                // nothing, so swiping between bag pages does not snap back.
                if(tab.getPosition() == 0) {
                    if(pager.getCurrentItem() >= finalPageCount) {
                        pager.setCurrentItem(0);
                    }
                } else {
                    pager.setCurrentItem(finalPageCount);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // Starts on tab 0 to match page 0.
        selectTab(0);
    }

    @Override
    public void select(GiftAdapter.GiftViewHolder holder) {
        if (selectedHolder != null) {
            selectedHolder.highlight(false);
        }
        selectedHolder = holder;
        selectedHolder.highlight(true);
    }

    void refreshGold() {
        goldView.setText(String.valueOf(UserStore.getInstance().getBalance()));
    }

    /**
     * Unlike GiftPanel, bindData is called even when the gift list is empty.
     */
    void loadGifts(String roomKey, String room) {
        ApiClient.getInstance().getApiService().getGifts(roomKey, room)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<GiftData>() {
                    @Override
                    public void onSuccess(GiftData data) {
                        UserStore.getInstance().setBalance(data.gold);
                        refreshGold();
                        bindData(data);
                    }
                });
    }

    /**
     * The TabLayout must already contain a tab at the given index, since getTabAt is dereferenced
     * directly.
     */
    void selectTab(int index) {
        tabLayout.getTabAt(index).select();
    }
}
