/*
 * Shows UserInfo entries as avatar and nickname tiles and opens a user's personal details when a
 * tile is tapped. The adapter only creates UserEvaluateHolder views; each bind loads the photo,
 * sets the nickname and sets a click listener that carries that item's ltid.
 */
package com.common.app.ui.anchor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.network.response.UserInfo;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class UserEvaluateAdapter extends RecyclerArrayAdapter<UserInfo> {
    public UserEvaluateAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserEvaluateHolder(parent);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter; it inflates
     * item_user_evaluate and looks up the avatar and name views once.
     */
    private class UserEvaluateHolder extends BaseViewHolder<UserInfo>{
        private ImageView avatarView;
        private TextView nicknameView;

        UserEvaluateHolder(ViewGroup parent) {
            super(parent, R.layout.item_user_evaluate);
            avatarView=(ImageView) $(R.id.iv_face);
            nicknameView=(TextView) $(R.id.tv_nickname);
        }

        @Override
        public void setData(final UserInfo info) {
            super.setData(info);
            // Glide is given the holder's getContext() and an image at 0.1 of its size.
            Glide.with(getContext())
                    .load(info.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.defaultOptions())
                    .into(avatarView);
            nicknameView.setText(info.nickname);
            // The listener is replaced on every bind, so a recycled view opens the user it now
            // shows, not the one it held before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), info.ltid);
                }
            });
        }
    }
}
