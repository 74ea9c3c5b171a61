/*
 * Binds Gift items into grid cells and reports each selection to a PopupCallback. Each
 * GiftViewHolder shows a gift either as a counted item (type 1) or as a priced item, and adds a
 * timed label and toy icon to egg-support gifts. On bind (for a default gift) or on click, the
 * holder hands itself to the listener, which moves the highlight. The listener must be set before
 * items are bound, because a default gift selects itself in setData only when a listener is
 * present.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.RichTextBuilder;
import com.common.app.network.response.Gift;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends RecyclerArrayAdapter<Gift> {
    /**
     * Shared by every holder of this adapter; while it is null, bound cells neither auto-select
     * nor react to taps.
     */
    private com.common.app.gift.PopupCallback listener;

    GiftAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(parent);
    }

    public class GiftViewHolder extends BaseViewHolder<Gift> {
        /**
         * The gift last bound to this holder, returned by getGift when sending; holders are
         * recycled, so it changes on every rebind.
         */
        private Gift gift;
        private TextView nameView;
        private ImageView iconView;
        private TextView priceView;
        private View backgroundView;
        private ImageView toyView;

        GiftViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_gift);
            nameView = $(R.id.tv_name);
            iconView = $(R.id.iv_icon);
            priceView = $(R.id.tv_price);
            backgroundView = $(R.id.bg_view);
            toyView = $(R.id.iv_toy_gift);
        }

        public Gift getGift() {
            return gift;
        }

        /**
         * Only swaps the background between the highlighted drawable and transparent; the listener
         * tracks which holder is currently selected.
         */
        void highlight(boolean highlight) {
            backgroundView.setBackgroundResource(highlight ? R.drawable.shape_white_ffa400_gift_on : R.color.color_transparent);
        }

        @Override
        public void setData(Gift gift) {
            super.setData(gift);
            this.gift = gift;
            // Type 1 shows the remaining count with no icon; any other type shows the gold price,
            // the rose label and a small rose icon on the left. The drawables are always reset so
            // a recycled cell does not keep the other branch's icon.
            if (gift.type == 1) {
                priceView.setText(String.format(getContext().getString(R.string.gift_num_s), String.valueOf(gift.total)));
                priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                priceView.setText(String.format("%s %s", gift.gold, getContext().getString(R.string.rose)));
                priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_small_rose, 0, 0, 0);
            }
            // The toy icon and the timed name both depend on is_egg_support being exactly 1;
            // gift.egg must be non-null in that case because its duration is read.
            toyView.setVisibility(gift.is_egg_support == 1 ? View.VISIBLE : View.GONE);
            if (gift.is_egg_support == 1) {
                nameView.setText(gift.name);
                // Name in white followed by the formatted duration in yellow, joined into one
                // styled text.
                List<RichTextBuilder.TextSegment> segments = new ArrayList<>();
                segments.add(new RichTextBuilder.TextSegment(gift.name, "#ffffff"));
                segments.add(new RichTextBuilder.TextSegment(
                        String.format(getContext().getString(R.string.second_s), String.valueOf(gift.egg.duration)), "#FFE400"));
                nameView.setText(RichTextBuilder.buildRichText(segments));
            } else {
                nameView.setText(gift.name);
            }
            Glide.with(getContext()).load(gift.image).apply(ImageOptions.defaultOptions()).into(iconView);
            // A default gift selects itself as soon as its cell binds, so the first gift starts
            // highlighted without a tap; this repeats whenever that cell is rebound.
            if (gift.isDefault && listener != null) {
                listener.select(this);
            }
            // A new click listener is set on each bind so it captures this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.select(GiftViewHolder.this);
                    }
                }
            });
        }

        /**
         * Overwrites the stored count and always redraws it in count format, whatever the gift
         * type.
         */
        void updateTotal(int total) {
            gift.total = total;
            priceView.setText(String.format(getContext().getString(R.string.gift_num_s), String.valueOf(gift.total)));
        }
    }

    /**
     * Call before items are added so default gifts can select themselves when bound.
     */
    void setOnChooseGiftListener(com.common.app.gift.PopupCallback listener) {
        this.listener = listener;
    }
}
