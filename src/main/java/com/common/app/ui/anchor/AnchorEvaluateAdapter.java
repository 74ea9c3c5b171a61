/*
 * Shows a list of UserInfo entries as round avatar images only, one per item. RecyclerArrayAdapter
 * holds the data, OnCreateViewHolder makes a new AnchorEvaluateHolder for each item view, and
 * setData binds each entry's photo into that holder's CircleImageView.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.common.app.network.response.UserInfo;
import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * 文件描述：评价用户头像列表
 */
public class AnchorEvaluateAdapter extends RecyclerArrayAdapter<UserInfo> {
    public AnchorEvaluateAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<UserInfo> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnchorEvaluateHolder(parent);
    }

    /**
     * Static, so it keeps no reference to the adapter; it inflates item_user_anchor_evaluate and
     * looks up the avatar view once, so later binds reuse it.
     */
    private static class AnchorEvaluateHolder extends BaseViewHolder<UserInfo> {
        private CircleImageView avatarView;

        AnchorEvaluateHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_anchor_evaluate);
            avatarView = (CircleImageView) $(R.id.iv_face);
        }

        @Override
        public void setData(UserInfo info) {
            super.setData(info);
            // The avatar loads with defaultOptions and Glide's thumbnail(0.1f), the same as in
            // UserEvaluateAdapter.
            Glide.with(getContext())
                    .load(info.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultOptions())
                    .into(avatarView);
        }
    }
}
