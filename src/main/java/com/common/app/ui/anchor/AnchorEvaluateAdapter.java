package com.common.app.ui.anchor;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.common.app.network.response.UserInfo;
import com.common.app.helper.ImageOptions;
import com.jude.easyrecyclerview.b.a_2;
import com.jude.easyrecyclerview.b.e_2;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 文件描述：评价用户头像列表
 */
public class AnchorEvaluateAdapter extends e_2<UserInfo> {
    public AnchorEvaluateAdapter(Context context) {
        super(context);
    }

    @Override
    public a_2<UserInfo> b(ViewGroup parent, int viewType) {
        return new AnchorEvaluateHolder(parent);
    }

    /**
     * Static, so it holds no reference to the adapter. It shows only the avatar and has no click
     * handling.
     */
    private static class AnchorEvaluateHolder extends a_2<UserInfo> {
        private CircleImageView avatarView;

        AnchorEvaluateHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_anchor_evaluate);
            avatarView = (CircleImageView) a(R.id.iv_face);
        }

        @Override
        public void f(UserInfo info) {
            super.f(info);
            // The avatar loads with defaultOptions and Glide's B0(0.1f), the same as in
            // UserEvaluateAdapter.
            Glide.with(b())
                    .load(info.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultOptions())
                    .into(avatarView);
        }
    }
}
