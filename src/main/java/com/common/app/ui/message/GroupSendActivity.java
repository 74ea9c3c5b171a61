/*
 * Lets the user type one message and send it to a chosen set of users from a server list. onCreate
 * calls loadUsers(0), which fills the text box with the server's msg and the list with its rows.
 * onClickChange calls loadUsers(1), which replaces the rows but leaves the typed text as it is.
 * Choices are kept in each UserInfo's selected field, toggled by row taps, and getSelectedUsers
 * reads them back when the toolbar send action runs. After the content and selection checks, the
 * send action hands the text and users to a new BatchMessageSender.
 */
package com.common.app.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class GroupSendActivity extends BaseActivity {
    /**
     * Holds the content edit box and the recycler view that the send action and load callbacks
     * read.
     */
    private GroupHeader header;
    private UserAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, GroupSendActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_send);
        header = new GroupHeader(this);
        adapter = new UserAdapter(this);
        // Uses plain setAdapter, so no progress view or swipe-refresh is set up here.
        header.recyclerView.setAdapter(adapter);
        loadUsers(0);
    }

    // load users
    private void loadUsers(int type) {
        // type is passed straight to getGroupUsers; only type 0 also sets the message text.
        ApiClient.getInstance().getApiService()
                .getGroupUsers(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<UserInfo>>() {
                    @Override
                    public void onSuccess(ListInfo<UserInfo> listInfo) {
                        // Only the initial load (type 0) overwrites the edit box with
                        // listInfo.msg, so text the user typed survives a reload with type 1.
                        if (type == 0) header.contentEdit.setText(listInfo.msg);
                        // content
                        adapter.clear();
                        adapter.addAll(listInfo.rows);
                    }

                    @Override
                    public void onError(int code, String msg, ListInfo<UserInfo> listInfo) {
                        super.onError(code, msg, listInfo);
                        // error
                        if (adapter.getCount() == 0) {
                            header.recyclerView.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    // change click
    public void onClickChange(View view) {
        // Reloads with type 1, which replaces the rows and keeps the typed message.
        loadUsers(1);
    }

    // group header
    private class GroupHeader extends ActivityToolbarHelper {
        private AppCompatEditText contentEdit;
        private EasyRecyclerView recyclerView;

        GroupHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(GroupSendActivity.this.getString(R.string.group_send)));
            addEndAction(createColoredTextView(GroupSendActivity.this.getString(R.string.live_send),
                    R.color.color_ff4681), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is read at tap time from the adapter's current rows.
                    List<UserInfo> users = getSelectedUsers();
                    // The content check comes first, so with an empty box and no users chosen only
                    // please_input_message is shown. Text made only of spaces is not empty and
                    // passes.
                    if (TextUtils.isEmpty(getContent())) {
                        ToastUtils.show(activity, R.string.please_input_message);
                    } else if (users.isEmpty()) {
                        ToastUtils.show(activity, R.string.please_choose_user);
                    } else {
                        // A new sender is built on every tap with the content as it stands at that
                        // moment.
                        new BatchMessageSender(activity, getContent()).enqueue(users);
                    }
                }
            });
            // views
            contentEdit = findViewById(R.id.et_content);
            recyclerView = findViewById(R.id.easyRecyclerView);
            // setup
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE), 2));
        }

        String getContent() {
            return contentEdit.getEditableText().toString();
        }
    }

    // get selected users
    private List<UserInfo> getSelectedUsers() {
        // Builds a new list on each call, so callers can change it without touching adapter.getAllData().
        List<UserInfo> selectedUsers = new ArrayList<>();
        List<UserInfo> users = adapter.getAllData();
        for (UserInfo user : users) {
            // Only selected == 1 counts; any other value is treated as not chosen.
            if (user.selected == 1) selectedUsers.add(user);
        }
        return selectedUsers;
    }

    // user adapter
    private class UserAdapter extends RecyclerArrayAdapter<UserInfo> {

        UserAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(parent);
        }
    }

    // user view holder
    private class UserViewHolder extends BaseViewHolder<UserInfo> {
        private CircleImageView avatarView = $(R.id.iv_face);
        private TextView nicknameView = $(R.id.tv_nickname);
        private UserInfoView userInfoView = $(R.id.user_info_view);
        private TextView timeView = $(R.id.tv_time);
        private AppCompatCheckedTextView checkBox = $(R.id.tv_select);

        UserViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_group_send);
        }

        @Override
        public void setData(UserInfo user) {
            super.setData(user);
            // setup
            ImageLoader.getInstance().loadImageWithContext(getContext(), user.photo, avatarView, ImageOptions.avatarOptions());
            nicknameView.setText(user.nickname);
            userInfoView.setLevelFromString(user.user_level, false);
            userInfoView.setAge(user.age);
            userInfoView.setSex(user.gender);
            timeView.setText(user.last_online);
            // select
            checkBox.setChecked(user.selected == 1);
            // click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is toggled first, and its new state is then written back to
                    // user.selected. That keeps the choice through rebinding and lets
                    // getSelectedUsers see it.
                    checkBox.setChecked(!checkBox.isChecked());
                    user.selected = checkBox.isChecked() ? 1 : 0;
                }
            });
            // avatar click
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar's own listener takes the tap, so tapping the avatar opens the
                    // profile for user.ltid without toggling the row.
                    ActivityNavigator.startPersonalDetailsActivity(getSelf(), user.ltid);
                }
            });
        }
    }
}
