package com.common.app.widget.online;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper2.LevelIcons;
import com.common.app.network.response.Anchor;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.jude.easyrecyclerview.b.e_2;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * List of ranked anchors showing avatar and level icon. Tapping a row passes its Anchor to the
 * look-user listener.
 */
public class RankAdapter extends e_2<Anchor> {

    private OnLookUserListener clickListener;

    public RankAdapter(Context context) {
        super(context);
    }

    @Override
    public com.jude.easyrecyclerview.b.a_2 b(ViewGroup parent, int viewType) {
        return new RankViewHolder(parent);
    }

    public void setOnClickLookUserListener(OnLookUserListener clickLookUserListener) {
        this.clickListener = clickLookUserListener;
    }

    private class RankViewHolder extends com.jude.easyrecyclerview.b.a_2<Anchor> {

        private CircleImageView avatar;

        private ImageView levelIcon;

        RankViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_rank);
            avatar = (CircleImageView) a(R.id.iv_face);
            levelIcon = (ImageView) a(R.id.iv_lv);
        }

        @Override
        public void f(Anchor item) {
            super.f(item);
            ImageLoader.getInstance().loadImageWithContext(b(), item.photo, avatar, ImageOptions.avatarOptions());

            // The level icon is chosen from user_level. The avatar above comes from photo.
            levelIcon.setImageResource(LevelIcons.getLevelIcon(item.user_level));

            // The click listener is set on every bind so it captures the current item.
            // clickListener is read at tap time, so it may be set after binding.
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onLookUser(item);
                }
            });
        }
    }


}
