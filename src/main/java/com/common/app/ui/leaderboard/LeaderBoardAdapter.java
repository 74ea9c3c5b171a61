/*
 * Turns UserInfo rows into leaderboard list items, each showing a rank, avatar, nickname, VIP flag
 * and user level, and opens that user's details page when the row is tapped. OnCreateViewHolder
 * builds a UserViewHolder for every view type. The holder looks up its child views once, and
 * setData refills them each time the holder is bound to a row.
 */
package com.common.app.ui.leaderboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class LeaderBoardAdapter extends RecyclerArrayAdapter<UserInfo> {

    LeaderBoardAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent);
    }

    private class UserViewHolder extends BaseViewHolder<UserInfo> {

        private TextView rankView;
        private CircleImageView faceView;
        private TextView nicknameView;
        private UserInfoView userInfoView;

        /**
         * Inflates item_leader_board into the parent and caches its four child views, so binding
         * does no view lookups.
         */
        UserViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_leader_board);
            rankView = $(R.id.tv_rank);
            faceView = $(R.id.iv_face);
            nicknameView = $(R.id.tv_nickname);
            userInfoView = $(R.id.user_info_view);
        }

        @Override
        public void setData(UserInfo data) {
            // The rank comes from the data position, not the adapter position, so the first data
            // row (position 0) reads 4 and the fifth reads 8.
            super.setData(data);
            // the top three are shown in the header, so list rows start at rank 4
            rankView.setText(String.valueOf(getDataPosition()+4));
            // Glide loads the avatar into the circular image view using the shared avatar options.
            Glide.with(getContext()).load(data.photo).apply(ImageOptions.avatarOptions()).into(faceView);
            nicknameView.setText(data.nickname);
            userInfoView.setVip(data.is_vip);
            userInfoView.setUserLv(data.user_level);
            // The listener is replaced on every bind because holders are reused across rows. It
            // captures this row's data, so a tap opens the ltid of the row currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), data.ltid);
                }
            });
        }
    }
}
