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
import com.jude.easyrecyclerview.b.e_2;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Adapter for the rows below the podium. Both list fragments pass it only the rows from index 3
 * on.
 */
public class LeaderBoardAdapter extends e_2<UserInfo> {

    LeaderBoardAdapter(Context context) {
        super(context);
    }

    @Override
    public com.jude.easyrecyclerview.b.a_2 b(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent);
    }

    private class UserViewHolder extends com.jude.easyrecyclerview.b.a_2<UserInfo> {

        private TextView rankView;
        private CircleImageView faceView;
        private TextView nicknameView;
        private UserInfoView userInfoView;

        UserViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_leader_board);
            rankView = a(R.id.tv_rank);
            faceView = a(R.id.iv_face);
            nicknameView = a(R.id.tv_nickname);
            userInfoView = a(R.id.user_info_view);
        }

        @Override
        public void f(UserInfo data) {
            super.f(data);
            // the top three are shown in the header, so list rows start at rank 4
            rankView.setText(String.valueOf(c()+4));
            Glide.with(b()).load(data.photo).apply(ImageOptions.avatarOptions()).into(faceView);
            nicknameView.setText(data.nickname);
            userInfoView.setVip(data.is_vip);
            userInfoView.setUserLv(data.user_level);
            // The listener is set again on every bind, so a recycled row opens the profile of the
            // user it now shows, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startPersonalDetailsActivity(b(), data.ltid);
                }
            });
        }
    }
}
