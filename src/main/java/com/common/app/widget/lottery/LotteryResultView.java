/*
 * Shows the outcome of a lottery draw: a four-column grid of won gifts, or a no-win message when
 * the list is empty, plus a confirm button. The view starts hidden. showGifts makes it visible and
 * fills the grid through GiftAdapter and GiftViewHolder, and the confirm button hides it again
 * before it calls the caller's listener.
 */
package com.common.app.widget.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Gift;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.mobi.ensugar.R;

import java.util.List;

public class LotteryResultView extends FrameLayout {

    private RecyclerView recyclerView;
    private GiftAdapter adapter;
    private TextView winningTitle;
    private TextView notWinText;
    private TextView confirmButton;


    public LotteryResultView(Context context) {
        this(context, null);
    }

    public LotteryResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added with addView, so the layout becomes a
        // single child of this frame.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_lottery_result, this, false);

        winningTitle = view.findViewById(R.id.tv_winning_title);
        notWinText = view.findViewById(R.id.tv_not_win);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        confirmButton = view.findViewById(R.id.tv_confirm);
        adapter = new GiftAdapter(getContext());
        recyclerView.setAdapter(adapter);
        addView(view);

        // Stays hidden until showGifts is called.
        setVisibility(View.GONE);
    }

    public void showGifts(List<Gift> gifts) {
        setVisibility(View.VISIBLE);

        // The list must be non-null. An empty one shows only the no-win text and leaves the
        // adapter's earlier items in place, while a non-empty one replaces every item in the grid.
        if (gifts.isEmpty()) {
            notWinText.setVisibility(View.VISIBLE);
            winningTitle.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            notWinText.setVisibility(View.GONE);
            winningTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.clear();
            adapter.addAll(gifts);
        }
    }

    public void setOnConfirmListener(OnClickListener listener) {
        // Each call installs a new click handler in place of the previous one. The view is hidden
        // before the listener runs, and the listener is called without a null check, so it must be
        // non-null.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                listener.onClick(v);
            }
        });
    }

    private class GiftAdapter extends RecyclerArrayAdapter<Gift> {

        GiftAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Gift> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(parent);
        }
    }

    private class GiftViewHolder extends BaseViewHolder<Gift> {
        private TextView nameView = $(R.id.tv_name);
        private ImageView iconView = $(R.id.iv_icon);
        private TextView priceView = $(R.id.tv_price);

        GiftViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_lottery);
        }

        @Override
        public void setData(Gift data) {
            // Sets the name, loads the icon image and puts the gift count into the gift_num_s
            // format string; data.total is turned into a String with String.valueOf before
            // formatting.
            super.setData(data);
            nameView.setText(data.name);
            ImageLoader.getInstance().loadImageWithContext(getContext(), data.image, iconView, ImageOptions.defaultOptions());
            priceView.setText(String.format(getContext().getString(R.string.gift_num_s), String.valueOf(data.total)));
        }
    }
}
