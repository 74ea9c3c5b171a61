package com.common.app.ui.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.TimeUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.DynamicMessage;
import com.common.app.network.response.ListInfo;
import com.common.app.ui.community.details.DynamicDetailsActivity;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Paged list of the comments on the user's posts (DynamicMessage type 1). A row opens the post;
 * its avatar opens the commenter. containerId is the page and initialized means more rows remain.
 */
public class MessageListFragment extends BaseFragment {

    private MessageAdapter adapter;
    private ListHolder holder;

    /** The DynamicMessage type this tab lists: "1" comments. */
    protected String messageType() {
        return "1";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void bindViews(View rootView) {
        holder = new ListHolder(rootView);
    }

    @Override
    protected void initView() {
        adapter = new MessageAdapter();
        holder.recyclerView.setAdapterWithProgress(adapter);
        holder.recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                containerId = 0;
                loadMessages();
            }
        });
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (initialized) {
                    containerId++;
                    loadMessages();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        ApiClient.getInstance().getApiService().getDynamicMessages(messageType(), new ListBody(containerId).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<DynamicMessage>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<DynamicMessage> data) {
                        super.onError(code, msg, data);
                        if (adapter.getCount() == 0) {
                            holder.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<DynamicMessage> data) {
                        if (containerId == 0) {
                            // The messages are seen now: the unread post-message count is cleared
                            // before listeners hear of it.
                            UserStore.getInstance().setPushDynamicMessage(0);
                            UserStore.getInstance().setPushDynamicMessageLastContent(null);
                            EventBus.getDefault().post(new EventMessage("push_dynamic_message"));
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        initialized = adapter.getCount() < data.total;
                        if (!initialized) {
                            adapter.stopMore();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.recyclerView.setRefreshing(false);
                    }
                });
    }

    private class ListHolder extends BaseViewHolder {
        private EasyRecyclerView recyclerView;

        ListHolder(View itemView) {
            super(itemView);
            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(getContext2(), R.color.color_EEEEEE), 2));
        }
    }

    private class MessageAdapter extends RecyclerArrayAdapter<DynamicMessage> {

        MessageAdapter() {
            super(getActivity());
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(parent);
        }
    }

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
            Glide.with(getContext()).load(message.photo).apply(ImageOptions.avatarOptions()).into(avatar);
            nameView.setText(message.nickname);
            userInfoView.setAge(message.age);
            userInfoView.setSex(message.gender);
            userInfoView.setUserLv(message.user_level);
            userInfoView.setVip(message.is_vip);
            // A comment shows its text; a like shows the liked post's text, if any.
            String content = !TextUtils.isEmpty(message.content) ? message.content
                    : message.post != null ? message.post.content : null;
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            contentView.setText(content);
            // time_stamp is in seconds.
            timeView.setText(TimeUtils.formatTime(message.time_stamp * 1000L));
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), message.ltid);
                }
            });
            itemView.setOnClickListener(message.post == null ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getContext(), DynamicDetailsActivity.newIntent(getContext(), message.post));
                }
            });
        }
    }
}
