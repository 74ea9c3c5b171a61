/*
 * Shows a message and a group of user entries with a single cancel button. UserListDialogBuilder
 * creates the dialog at once and writes the message and user list straight into it; create() hands
 * back that same instance. onCreate inflates view_custom_user_dialog and hides the message when it
 * is empty. When the list has entries, onCreate fills the container through UserAdapter, a
 * SelectableItemGroup whose UserViewHolder items show avatar, nickname, sex and age, and call
 * ActivityNavigator.startPersonalDetailsActivity with the user's ltid on click.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.tabs.ItemHolder;
import com.common.app.tabs.SelectableItemGroup;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.UserInfo;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListDialog extends BaseDialog {

    private String message;
    private Context context;
    /**
     * Must be set through the builder before the dialog is shown, because onCreate calls isEmpty()
     * on it and a null list throws.
     */
    private List<UserInfo> users;
    private UserListDialogListener cancelListener;

    private UserListDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context= context;
    }

    private void setMessage(String message) {
        this.message = message;
    }
    private void setOnCancelListener(UserListDialogListener cancel) {
        this.cancelListener = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_user_dialog);
        TextView messageTV = findViewById(R.id.common_dialog_tv_message);
        TextView cancelTV = findViewById(R.id.common_dialog_bt_Cancel);
        LinearLayout customView = findViewById(R.id.common_dialog_ll_view);
        // A null message and an empty message both hide the text view.
        if (TextUtils.isEmpty(message)){
            messageTV.setVisibility(View.GONE);
        }else{
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(message);
        }

        // Dismisses first, then notifies cancelListener if one is set.
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener!=null){
                    cancelListener.onClick(UserListDialog.this, v);
                }
            }
        });

        // An empty list hides the container instead of leaving an empty area.
        if (!users.isEmpty()){
            customView.setVisibility(View.VISIBLE);
            // Built on the container with 3 passed as the column count. refresh() is called last,
            // after the items and the item weight of 100 are set.
            SelectableItemGroup group  = new UserListDialog.UserAdapter(customView, 3);
            group.addItems(users);
            group.setItemWeight(100.0F);
            group.refresh();
        }else{
            customView.setVisibility(View.GONE);
        }
    }

    public interface UserListDialogListener{
        void onClick(UserListDialog dialog, View v);
    }

    public static class UserListDialogBuilder{


        /**
         * Created in the builder's constructor, so setters write straight into the dialog and
         * every create() call returns this same instance.
         */
        UserListDialog dialog;

        public UserListDialogBuilder(Context context) {
            dialog = new UserListDialog(context, R.style.Dialog);
        }

        public UserListDialog create(){
            return dialog;
        }


        public UserListDialogBuilder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public UserListDialogBuilder setUsers(List<UserInfo> users){
            dialog.users = users;
            return this;
        }
    }

    private class UserAdapter extends SelectableItemGroup<UserInfo> {

        UserAdapter(LinearLayout parentView, int columns) {
            super(parentView, columns);
        }

        /**
         * Supplies a new UserViewHolder, inflating item_user_dialog under parentView.
         */
        @Override
        public ItemHolder createItemHolder(ViewGroup parentView) {
            return new UserViewHolder(parentView);
        }
    }

    /**
     * A non-static inner class, so bind() can use UserListDialog.this.getContext() for Glide and
     * navigation.
     */
    private class UserViewHolder extends ItemHolder<UserInfo> {

        private CircleImageView avatar;
        private TextView nickname;
        private UserInfoView userInfoView;

        UserViewHolder(ViewGroup parentView) {
            super(parentView, R.layout.item_user_dialog);
            avatar = findView(R.id.iv_face);
            nickname = findView(R.id.tv_nickname);
            userInfoView = findView(R.id.user_info_view);
        }

        @Override
        public void bind(final UserInfo userInfo) {
            super.bind(userInfo);
            // thumbnail(0.1F) has Glide load the photo at a tenth of its size, shown until the
            // full image arrives. avatarOptions() supplies the rest of the request options.
            Glide.with(UserListDialog.this.getContext()).load(userInfo.photo).thumbnail(0.1F).apply(ImageOptions.avatarOptions()).into(avatar);
            nickname.setText(userInfo.nickname);
            userInfoView.setSex(userInfo.gender);
            userInfoView.setAge(userInfo.age);
            // The listener is replaced on each bind and captures this call's userInfo, so a click
            // opens the user most recently bound to this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(UserListDialog.this.getContext(), userInfo.ltid);
                }
            });
        }
    }
}
