/*
 * Binds Anchor items to rows that show a circular avatar and a level icon, and reports a row tap
 * to an optional OnLookUserListener. RecyclerArrayAdapter calls OnCreateViewHolder to build each
 * row, and the holder's setData fills it from the item.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper2.LevelIcons;
import com.common.app.network.response.Anchor;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class RankAdapter extends RecyclerArrayAdapter<Anchor> {

    /**
     * Read when a row is tapped, not when it is bound, so setting it after rows are already bound
     * still takes effect.
     */
    private OnLookUserListener clickListener;

    public RankAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankViewHolder(parent);
    }

    public void setOnClickLookUserListener(OnLookUserListener clickLookUserListener) {
        this.clickListener = clickLookUserListener;
    }

    private class RankViewHolder extends BaseViewHolder<Anchor> {

        private CircleImageView avatar;

        private ImageView levelIcon;

        RankViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_rank);
            avatar = (CircleImageView) $(R.id.iv_face);
            levelIcon = (ImageView) $(R.id.iv_lv);
        }

        @Override
        public void setData(Anchor item) {
            super.setData(item);
            // The avatar is loaded from the item's photo with the shared avatar options.
            ImageLoader.getInstance().loadImageWithContext(getContext(), item.photo, avatar, ImageOptions.avatarOptions());

            // LevelIcons maps the user's level to a drawable resource id.
            levelIcon.setImageResource(LevelIcons.getLevelIcon(item.user_level));

            // The click handler is replaced on every bind, so a recycled row reports the item it
            // currently shows, not one it showed earlier.
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onLookUser(item);
                }
            });
        }
    }


}
