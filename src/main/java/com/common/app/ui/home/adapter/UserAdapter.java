/*
 * Binds users into list rows showing photo, name, country, last-online text, age, sex, level and
 * VIP. One extra text field shows either the distance or the formatted registration time,
 * depending on the adapter's showDistance flag. Each holder reads that flag at bind time, which is
 * why UserViewHolder is an inner class and not a static one. Tapping a row opens the user's
 * personal details by ltid.
 */
package com.common.app.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.TimeUtils;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class UserAdapter extends RecyclerArrayAdapter<UserInfo> {
    /**
     * False by default, so the registration-time mode applies unless setShowDistance(true) is
     * called. The flag is read only on bind, so rows already bound keep their old mode until they
     * are bound again.
     */
    private boolean showDistance;

    public UserAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent);
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * Non-static so setData can read the adapter's showDistance.
     */
    private class UserViewHolder extends BaseViewHolder<UserInfo> {
        private ImageView avatar = $(R.id.iv_image);
        private TextView name = $(R.id.tv_name);
        private TextView distance = $(R.id.tv_distance);
        private TextView address = $(R.id.tv_address);
        private TextView onlineTime = $(R.id.tv_online_time);
        private UserInfoView userInfoView = $(R.id.user_info_view);

        UserViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_home_user);
        }

        @Override
        public void setData(UserInfo user) {
            super.setData(user);
            Glide.with(getContext()).load(user.photo).thumbnail(0.1F).apply(ImageOptions.defaultOptions()).into(avatar);
            name.setText(user.nickname);
            address.setText(user.country);
            onlineTime.setText(user.last_online);
            userInfoView.setAge(user.age);
            userInfoView.setSex(user.gender);
            userInfoView.setLevelFromString(user.user_level, false);
            userInfoView.setVip(user.is_vip);
            if (showDistance) {
                // Both branches set background, text and padding, so a recycled row never keeps
                // the other mode's background or padding.
                distance.setBackgroundResource(0);
                distance.setText(user.distance);
                distance.setPadding(0, 0, 0, 0);
            } else {
                // without distance the field shows the registration time
                distance.setBackgroundResource(R.drawable.shape_home_man_register_time_bg);
                distance.setText(TimeUtils.formatRegisterTime(user.reg_time));
                // These padding values are raw pixels, not dp.
                distance.setPadding(2, 0, 2, 0);
            }
            // Set on every bind so a recycled row opens the user bound now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), user.ltid);
                }
            });
        }
    }
}
