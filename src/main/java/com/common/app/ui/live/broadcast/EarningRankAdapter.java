/*
 * Binds each Anchor of an earnings ranking to an item_live_rank row: a medal or number for its
 * place, avatar, nickname, level, an earnings line and a tap that opens the user's profile.
 * OnCreateViewHolder makes one EarningRankHolder per call and the recycler reuses holders, so
 * setData rewrites every view it touches on each bind, including backgrounds and the click
 * listener.
 */
package com.common.app.ui.live.broadcast;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Anchor;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import androidx.core.content.ContextCompat;

/**
 * Anchors ranked by earnings, in the order received; the rank shown comes from getDataPosition(), not from the
 * data.
 */
public class EarningRankAdapter extends RecyclerArrayAdapter<Anchor> {

    public EarningRankAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row gets the same holder and layout.
        return new EarningRankHolder(parent);
    }

    private class EarningRankHolder extends BaseViewHolder<Anchor> {
        private TextView rankText;
        private CircleImageView faceImage;
        private UserInfoView userInfoView;
        private TextView goldText;

        EarningRankHolder(ViewGroup parent) {
            super(parent, R.layout.item_live_rank);
            // The four views are looked up once per holder, so each bind only fills them.
            rankText = (TextView) $(R.id.tv_sort);
            faceImage = (CircleImageView) $(R.id.iv_face);
            userInfoView = (UserInfoView) $(R.id.user_info_view);
            goldText = (TextView) $(R.id.tv_gold);
        }

        @Override
        public void setData(final Anchor model) {
            super.setData(model);

            // getDataPosition() of 0, 1 and 2 show a medal background with text cleared; higher values show getDataPosition()
            // + 1, e.g. 3 shows "4". Both text and background are reset each bind because holders
            // are reused.
            switch (getDataPosition()) {
                case 0:
                    rankText.setText(null);
                    rankText.setBackgroundResource(R.drawable.frist_icon);
                    break;
                case 1:
                    rankText.setText(null);
                    rankText.setBackgroundResource(R.drawable.second_icon);
                    break;
                case 2:
                    rankText.setText(null);
                    rankText.setBackgroundResource(R.drawable.third_icon);
                    break;
                default:
                    rankText.setText(String.valueOf(getDataPosition() + 1));
                    rankText.setBackgroundResource(0);
                    break;
            }
            // The avatar comes from model.photo through ImageLoader with the default image
            // options, into the circular image view.
            ImageLoader.getInstance().loadImageWithContext(getContext(), model.photo, faceImage, ImageOptions.defaultOptions());
            // Nickname at size 15 in a fixed dark color; the level is passed as the string form of
            // user_level, e.g. 12 becomes "12".
            userInfoView.showNickname(model.nickname, 15, R.color.color_282828);
            userInfoView.setUserLv(String.valueOf(model.user_level));
            // live_income_s is a format pattern filled with total_earning; the pink text color is
            // set on every bind together with it.
            goldText.setText(String.format(getContext().getString(R.string.live_income_s), model.total_earning));
            goldText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ff4681));

            // Even getDataPosition() values get the light stripe and odd ones transparent, so every row
            // overwrites the background of the row the holder last showed.
            if (getDataPosition() % 2 == 0) {
                itemView.setBackgroundResource(R.color.color_white_5);
            } else {
                itemView.setBackgroundResource(R.color.color_transparent);
            }

            // A new listener is set on each bind so a tap uses this bind's model.ltid, not the one
            // the reused holder showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), model.ltid);
                }
            });
        }
    }
}
