/*
 * Binds a list of UserInfo into rows that show an avatar, a nickname, age and sex. Tapping a row
 * opens that user's detail page. FollowedFragment and FollowersFragment both use this adapter,
 * filling it page by page.
 */
package com.common.app.ui.wo.fan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.network.response.UserInfo;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FansAdapter extends RecyclerArrayAdapter<UserInfo> {
    public FansAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row layout, so viewType is not used.
        return new FanViewHolder(parent);
    }

    private class FanViewHolder extends BaseViewHolder<UserInfo> {

        private CircleImageView avatar;
        private TextView nicknameView;
        private UserInfoView userInfoView;

        FanViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_fans);
            avatar = $(R.id.iv_face);
            nicknameView = $(R.id.tv_name);
            userInfoView = $(R.id.user_info_view);
        }

        @Override
        public void setData(UserInfo data) {
            super.setData(data);
            // The avatar is loaded into a circular view with the shared avatar options.
            ImageLoader.getInstance().loadImageWithContext(getContext(), data.photo, avatar, ImageOptions.avatarOptions());
            nicknameView.setText(data.nickname);
            userInfoView.setAge(data.age);
            userInfoView.setSex(data.gender);
            // The listener is set again on every bind. A recycled row therefore opens the user it
            // now shows, not the one it was first made for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user's ltid value is what the detail page is given.
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), data.ltid);
                }
            });
        }
    }

}
