/*
 * Lists post messages of one type, comments by default, as a paged list. requestPage sends
 * messageType with the given form to the message API. createRowHolder gives each row a
 * MessageHolder. onFirstPage resets the stored unread post-message state. LikeListFragment
 * overrides only messageType, so both tabs share the request path and the row layout.
 */
package com.common.app.ui.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.PagedListFragment;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseResponse;
import com.common.app.network.response.DynamicMessage;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.community.details.DynamicDetailsActivity;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import io.reactivex.Observable;

/**
 * Paged list of the comments on the user's posts (DynamicMessage type 1). A row opens the post;
 * its avatar opens the commenter.
 */
public class MessageListFragment extends PagedListFragment<DynamicMessage> {

    /** The DynamicMessage type this tab lists: "1" comments. */
    protected String messageType() {
        // requestPage reads this on every page request, so a subclass changes the whole tab by
        // overriding it alone.
        return "1";
    }

    @Override
    protected Observable<BaseResponse<ListInfo<DynamicMessage>>> requestPage(Map<String, String> form) {
        // The form passes through unchanged; only the type comes from this class.
        return ApiClient.getInstance().getApiService().getDynamicMessages(messageType(), form);
    }

    @Override
    protected void onFirstPage() {
        // The messages are seen now: the unread post-message count is cleared before listeners
        // hear of it.
        UserStore.getInstance().setPushDynamicMessage(0);
        // The stored last content is cleared along with the count, so both are reset before the
        // event below is posted.
        UserStore.getInstance().setPushDynamicMessageLastContent(null);
        EventBus.getDefault().post(new EventMessage("push_dynamic_message"));
    }

    @Override
    protected com.jude.easyrecyclerview.adapter.BaseViewHolder<DynamicMessage> createRowHolder(ViewGroup parent) {
        return new MessageHolder(parent);
    }

    /**
     * Binds one DynamicMessage to item_comment. Views are looked up once here and reused as the
     * row is recycled, so setData has to reset every view it touches.
     */
    private class MessageHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<DynamicMessage> {
        private ImageView avatar;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private UserInfoView userInfoView;

        MessageHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment);
            avatar = $(R.id.iv_face);
            nameView = $(R.id.tv_name);
            contentView = $(R.id.tv_content);
            timeView = $(R.id.tv_time);
            userInfoView = $(R.id.user_info_view);
        }

        @Override
        public void setData(final DynamicMessage message) {
            super.setData(message);
            // Loads the avatar from message.photo with the shared avatar options; Glide replaces
            // any image left on the view from the row's earlier binding.
            Glide.with(getContext()).load(message.photo).apply(ImageOptions.avatarOptions()).into(avatar);
            nameView.setText(message.nickname);
            userInfoView.setAge(message.age);
            userInfoView.setSex(message.gender);
            userInfoView.setUserLv(message.user_level);
            userInfoView.setVip(message.is_vip);
            // A comment shows its text; a like shows the liked post's text, if any.
            String content = !TextUtils.isEmpty(message.content) ? message.content
                    : message.post != null ? message.post.content : null;
            // Visibility is set on every bind, both ways, because a recycled row may still be
            // hidden from an earlier message. For example, a like on a post whose content is empty
            // leaves content null and hides the line.
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            contentView.setText(content);
            // time_stamp is in seconds.
            timeView.setText(TimeUtils.formatTime(message.time_stamp * 1000L));
            // A new listener on each bind captures this message, so a recycled row opens the
            // current commenter's ltid.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), message.ltid);
                }
            });
            // With no post the listener is set to null, which clears any listener a recycled row
            // still holds, so the tap does nothing instead of opening another row's post.
            itemView.setOnClickListener(message.post == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getContext(), DynamicDetailsActivity.newIntent(getContext(), message.post));
                }
            });
        }
    }
}
