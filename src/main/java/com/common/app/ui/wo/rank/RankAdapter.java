/*
 * Binds ranked users to list rows, with a medal picture for the first three positions and a number
 * from the fourth down. Each row also shows the avatar, nickname, level, VIP mark and total
 * earnings. Tapping a row opens that user's details by ltid.
 */
package com.common.app.ui.wo.rank;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.network.response.UserInfo;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class RankAdapter extends RecyclerArrayAdapter<UserInfo> {

    RankAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankViewHolder(parent);
    }

    private class RankViewHolder extends BaseViewHolder<UserInfo> {
        private TextView rankText;
        private CircleImageView avatar;
        private UserInfoView userInfoView;
        private TextView incomeText;

        RankViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_income);
            rankText = $(R.id.tv_rank);
            avatar = $(R.id.iv_face);
            userInfoView = $(R.id.user_info_view);
            incomeText = $(R.id.tv_income_rose);
        }

        @Override
        public void setData(final UserInfo data) {
            super.setData(data);
            // Rows are recycled and the medal cases set no text, so without this clear a row
            // reused from a numbered position would keep its old number.
            rankText.setText(null);
            // The rank comes from the row's position in the data, not from a UserInfo field, so
            // the order the list arrives in is the ranking shown.
            switch (getDataPosition()) {
                case 0:
                    rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.the_first, 0, 0, 0);
                    break;
                case 1:
                    rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.the_second, 0, 0, 0);
                    break;
                case 2:
                    rankText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.the_third, 0, 0, 0);
                    break;
                // Also clears any medal drawable left from an earlier bind. The shown number is
                // getDataPosition() + 1, so a value of 3 displays "4".
                default:
                    rankText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rankText.setText(String.valueOf(getDataPosition() + 1));
                    break;
            }
            Glide.with(getContext())
                    .load(data.photo)
                    .apply(ImageOptions.avatarOptions())
                    .into(avatar);
            userInfoView.setNickname(data.nickname);
            userInfoView.setUserLv(data.user_level);
            userInfoView.setVip(data.is_vip);
            // The earnings value is put into the rose_s string template through String.format.
            incomeText.setText(String.format(getContext().getString(R.string.rose_s), data.total_earning));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bind replaces the listener, so a recycled row opens the user it now
                    // shows.
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), data.ltid);
                }
            });
        }
    }
}
