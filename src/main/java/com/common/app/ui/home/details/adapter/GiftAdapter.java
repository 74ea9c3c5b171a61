/*
 * Lists gifts as tiles, each showing the gift image through the shared ImageLoader and a count
 * label. The holder is static and reads nothing from the adapter, so each binding depends only on
 * the Gift passed in.
 */
package com.common.app.ui.home.details.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.network.response.Gift;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class GiftAdapter extends RecyclerArrayAdapter<Gift> {

    public GiftAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(parent);
    }

    private static class GiftViewHolder extends BaseViewHolder<Gift> {

        private ImageView giftImage;
        private TextView numView;

        GiftViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_gift_use);
            giftImage = $(R.id.iv_image);
            numView = $(R.id.tv_num);
        }

        @Override
        public void setData(Gift gift) {
            super.setData(gift);
            ImageLoader.getInstance().loadImageWithContext(
                    getContext(),
                    gift.image,
                    giftImage,
                    ImageOptions.defaultOptions()
            );
            // Writes the total as "x" followed by its number; for example, a total of 12 shows
            // "x12".
            numView.setText(String.format("x%s", String.valueOf(gift.total)));
        }
    }
}
