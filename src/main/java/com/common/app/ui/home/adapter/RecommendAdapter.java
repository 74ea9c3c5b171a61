/*
 * Binds recommended users into cards whose height is set once, when each holder is created, from
 * the two-column item width. Each bind loads the photo as a thumbnail-first image, sets name and
 * country, shows the new tag only for newer == 1, and picks an online, offline or busy icon from
 * business_status. It then shows the popular label only for is_recommend == 1, and tapping the
 * card opens the user's personal details by ltid.
 */
package com.common.app.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.google.android.material.card.MaterialCardView;
import com.mobi.ensugar.R;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class RecommendAdapter extends RecyclerArrayAdapter<UserInfo> {

    public RecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecommendViewHolder(parent);
    }

    /**
     * Static, so the holder reads its context only through getContext().
     */
    private static class RecommendViewHolder extends BaseViewHolder<UserInfo> {
        private ImageView image = $(R.id.iv_image);
        private TextView name = $(R.id.tv_name);
        private ImageView label = $(R.id.iv_label);
        private ImageView freeIcon = $(R.id.iv_free);
        private TextView address = $(R.id.tv_address);
        private MaterialCardView cardView = $(R.id.cardView);
        private TextView newTag = $(R.id.tv_new);

        RecommendViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_home_recommend);
            // The height depends only on screen width, so it is set once per holder, and recycled
            // holders keep it across binds.
            adjustCardHeight();
        }

        void adjustCardHeight() {
            // The cast requires the card's parent to be a FrameLayout. Any other parent makes this
            // throw ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            // Dividing the two-column item width by 0.8411215 gives every card the same height. A
            // 180 px width gives 214 px.
            layoutParams.height = DisplayUtils.pxToDp(DisplayUtils.getItemWidth(getContext(), 15.0F, 2), 0.8411215F);
            cardView.setLayoutParams(layoutParams);
        }

        @Override
        public void setData(UserInfo user) {
            super.setData(user);
            // thumbnail(0.1F) shows a tenth-size version of the image while the full one loads.
            Glide.with(getContext()).load(user.photo).thumbnail(0.1F).apply(ImageOptions.defaultOptions()).into(image);
            name.setText(user.nickname);
            address.setText(user.country);
            // Only the value 1 shows the tag. Any other value hides it, so a recycled card never
            // keeps the previous user's tag.
            newTag.setVisibility(user.newer == 1 ? View.VISIBLE : View.GONE);
            // A null business_status is switched on as an empty string. Every
            // value other than "0" and "3" shows the busy icon.
            switch (user.business_status == null ? "" : user.business_status) {
                case "0":
                    // 在线
                    freeIcon.setVisibility(View.VISIBLE);
                    freeIcon.setImageResource(R.drawable.online_icon);
                    break;
                case "3":
                    // 离线
                    freeIcon.setVisibility(View.VISIBLE);
                    freeIcon.setImageResource(R.drawable.offline_icon);
                    break;
                default:
                    // 忙碌中
                    freeIcon.setVisibility(View.VISIBLE);
                    freeIcon.setImageResource(R.drawable.busy_icon);
                    break;
            }
            // The else branch hides the label again, because a recycled card may still show it
            // from an earlier user.
            if (user.is_recommend == 1) {
                label.setVisibility(View.VISIBLE);
                label.setImageResource(R.drawable.popular_anchor_icon);
            } else {
                label.setVisibility(View.GONE);
            }
            // Replaced on every bind so the tap follows the user bound now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), user.ltid);
                }
            });
        }
    }
}
