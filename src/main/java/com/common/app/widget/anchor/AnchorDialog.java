/*
 * Shows a tappable profile card for one user in a live room, with a menu of actions that depends
 * on who is looking and what role they hold. The Builder writes the target user, the viewer's own
 * user, a manager flag and the room id straight into the dialog. onCreate then binds the views and
 * builds the menu from the target's flags. Each menu tap is routed through onMenuItemClick by item
 * type, which posts an EventBus event, sends a room message through LiveRoomManager, or calls the
 * API and broadcasts the result.
 */
package com.common.app.widget.anchor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.call.CallUtils;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.ToastUtils;
import com.common.app.tabs.ItemHolder;
import com.common.app.tabs.SelectableItemGroup;
import com.common.app.gift.GiftTag;
import com.common.app.im.ImHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.RoomMessage;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AnchorDialog extends Dialog {
    /**
     * Room that every room message and API call in this dialog targets; stays null unless
     * setRoomId is called.
     */
    private String roomId;
    /**
     * The viewer's own user, attached as the sender of every outgoing RoomMessage.
     */
    private Anchor myAnchor;
    /**
     * The user whose card is shown; must be set before the dialog is first shown, because bind and
     * buildMenuItems read its fields without a null check.
     */
    private Anchor anchor;
    /**
     * Switches the menu between the manager set (set or cancel manager) and the ordinary set
     * (video call, mic, lower seat).
     */
    private boolean manager;
    /**
     * Kept for the loading dialogs, API observers and call helper that need a Context outside view
     * code.
     */
    private Context context;
    /**
     * Null until onCreate runs, which toggleFollow checks before touching the follow button.
     */
    private AnchorViews views;

    /**
     * Each setter writes directly into one dialog instance, so build returns that same object each
     * time it is called. Setters called after show do not re-bind the views.
     */
    public static class Builder {
        AnchorDialog dialog;

        public Builder(Context context) {
            dialog = new AnchorDialog(context, R.style.Dialog);
        }

        public AnchorDialog build() {
            return dialog;
        }

        public Builder setAnchor(Anchor anchor) {
            dialog.anchor = anchor;
            return this;
        }

        public Builder setManager(boolean manager) {
            dialog.manager = manager;
            return this;
        }

        public Builder setMyAnchor(Anchor anchor) {
            dialog.myAnchor = anchor;
            return this;
        }

        public Builder setRoomId(String roomId) {
            dialog.roomId = roomId;
            return this;
        }
    }

    /**
     * Private, so instances come only from Builder, which always passes the Dialog style.
     */
    private AnchorDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_anchor_dialog);
        // Must come after setContentView, because the AnchorViews constructor looks up every child
        // with findViewById.
        views = new AnchorViews();

        views.bind(anchor);
    }

    /**
     * Entry order here is display order. For example, a target with is_anchor 1 seen by a
     * non-anchor, not in manager mode, with is_my 0, anchorOnSeat false, is_onseat 0 and is_kick 0
     * gives send gift, video call and @, so three items.
     */
    private List<GiftTag> buildMenuItems(Anchor anchor) {
        List<GiftTag> menuItems = new ArrayList<>();

        // Gift and video-call entries appear only when the target is an anchor and the current
        // user, read from UserStore, is not.
        if (anchor.is_anchor == 1 && !UserStore.getInstance().isAnchor()) {
            menuItems.add(new GiftTag(1, getContext().getString(R.string.user_send_gift), R.drawable.live_gift_btn));
            // Video call is left out in manager mode, on the viewer's own card (is_my 1), and
            // while an anchor is on a seat in the room.
            if (!manager && anchor.is_my != 1 && !LiveRoomManager.anchorOnSeat) {
                menuItems.add(new GiftTag(2, getContext().getString(R.string.user_call_video), R.drawable.live_call_vodeo));
            }
        }

        // Mic and lower-seat entries need a seated target, and they appear only outside manager
        // mode.
        if (!manager && anchor.is_onseat == 1) {
            menuItems.add(new GiftTag(3, getContext().getString(R.string.close_mike), R.drawable.party_close_mike));
            menuItems.add(new GiftTag(4, getContext().getString(R.string.party_lower_seat), R.drawable.patry_remove_icon));

        }
        if (manager) {
            // manage_btn 1 offers set manager and 2 offers cancel; any other value adds neither.
            if (anchor.manage_btn == 1) {
                menuItems.add(new GiftTag(6, getContext().getString(R.string.setting_manage), R.drawable.setting_administrator));
            } else if (anchor.manage_btn == 2) {
                menuItems.add(new GiftTag(7, getContext().getString(R.string.cancel_manage), R.drawable.cancel_administrator));
            }
        }
        // Added unconditionally, so the list is never empty.
        menuItems.add(new GiftTag(8, getContext().getString(R.string.at_user), R.drawable.live_chat_with));
        if (anchor.is_kick == 1) {
            menuItems.add(new GiftTag(11, getContext().getString(R.string.user_kick), R.drawable.host_kick_room));
        }
        return menuItems;
    }

    /**
     * Holds the dialog's child views. It can only be constructed after the content view is set.
     */
    class AnchorViews {
        private View topView;
        private TextView followButton;
        private ImageView closeButton;
        private CircleImageView avatar;
        private TextView nicknameView;
        private UserInfoView userInfoView;
        private TextView signatureView;
        private View anchorLayout;
        private View otherLayout;

        private TextView consumeView;
        private TextView wealthView;
        private TextView userIdView;
        private TextView chatButton;
        private LinearLayout menuLayout;

        public AnchorViews() {
            this.topView = findViewById(R.id.ll_top_view);
            this.followButton = findViewById(R.id.tv_follow);
            this.closeButton = findViewById(R.id.iv_close);
            this.avatar = findViewById(R.id.iv_face);
            this.nicknameView = findViewById(R.id.tv_nickname);
            this.userInfoView = findViewById(R.id.user_info_view);
            this.signatureView = findViewById(R.id.tv_signature);
            this.anchorLayout = findViewById(R.id.ll_anchor_view);
            this.otherLayout = findViewById(R.id.ll_other_view);
            this.consumeView = findViewById(R.id.tv_consume);
            this.wealthView = findViewById(R.id.tv_wealth);
            this.userIdView = findViewById(R.id.tv_user_id);
            this.chatButton = findViewById(R.id.tv_chat);
            this.menuLayout = findViewById(R.id.ll_menu_view);
        }

        void bind(final Anchor anchor) {
            // Hidden when the viewer already follows the target; toggleFollow later resets it from
            // the server's answer.
            followButton.setVisibility(anchor.is_follow == 1 ? View.GONE : View.VISIBLE);
            ImageLoader.getInstance().loadImageWithContext(getContext(), anchor.photo, avatar, ImageOptions.defaultOptions());

            nicknameView.setText(anchor.nickname);
            userInfoView.setUserLv(String.valueOf(anchor.user_level));
            userInfoView.setNicknameMaxWidth(200);
            userIdView.setText(String.format("ID:%s", anchor.ltid));
            // Anchors show their signature. Other users get the spend and wealth panel and a
            // different top background instead.
            if (anchor.is_anchor == 1) {
                anchorLayout.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.GONE);
                signatureView.setText(anchor.signature);
            } else {

                anchorLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);

                topView.setBackgroundResource(R.drawable.shape_1fc2ff_007aec_grad_top_radius_6);
                // The same rose_s format is filled once with total_expense and once with gold.
                consumeView.setText(String.format(getContext().getString(R.string.rose_s), anchor.total_expense));
                wealthView.setText(String.format(getContext().getString(R.string.rose_s), anchor.gold));
            }
            // INVISIBLE rather than GONE, so the chat button keeps its space in the layout when
            // hidden.
            chatButton.setVisibility(anchor.chat == 1 ? View.VISIBLE : View.INVISIBLE);
            // Lays the menu out four per row.
            MenuAdapter menuAdapter = new MenuAdapter(this, menuLayout, 4, anchor);
            List<GiftTag> menuItems = buildMenuItems(anchor);
            // With fewer than four entries the row is centered rather than left-aligned.
            if (menuItems.size() < 4) {
                menuAdapter.setGravity(Gravity.CENTER);
            }
            menuAdapter.setItemWeight(28.0F);
            menuAdapter.addItems(menuItems);
            menuAdapter.refresh();

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnchorDialog.this.dismiss();
                }
            });
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow();
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile page for the target's ltid and leaves this dialog open.
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), anchor.ltid);
                }
            });
            chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed only from the success callback, so it stays up if
                    // starting the chat does not succeed.
                    ImHelper.startChat(v, anchor.ltid, anchor.nickname, anchor.photo, new ImHelper.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            AnchorDialog.this.dismiss();
                        }
                    }, true);
                }
            });
        }


        /**
         * Keeps the anchor passed to bind so every click is dispatched with that same user.
         */
        class MenuAdapter extends SelectableItemGroup<GiftTag> {
            final Anchor anchor;
            final AnchorViews anchorViews;

            MenuAdapter(AnchorViews anchorViews, LinearLayout parentView, int columnCount, Anchor anchor) {
                super(parentView, columnCount);
                this.anchorViews = anchorViews;
                this.anchor = anchor;
            }

            class MenuItemHolder extends ItemHolder<GiftTag> {

                final MenuAdapter adapter;

                MenuItemHolder(MenuAdapter adapter, ViewGroup parent, int layResId) {
                    super(parent, layResId);
                    this.adapter = adapter;
                }

                @Override
                public void bind(GiftTag item) {
                    super.bind(item);
                    TextView pairView = (TextView) findView(R.id.tv_menu);
                    pairView.setText(item.label);
                    // The GiftTag's value is used as a drawable resource and drawn above the
                    // label.
                    pairView.setCompoundDrawablesWithIntrinsicBounds(0, item.value, 0, 0);
                    pairView.setOnClickListener(new MenuItemClickListener(this, item));
                }

                class MenuItemClickListener implements View.OnClickListener {
                    final MenuItemHolder holder;
                    final GiftTag item;

                    MenuItemClickListener(MenuItemHolder holder, GiftTag item) {
                        this.holder = holder;
                        this.item = item;
                    }

                    @Override
                    public void onClick(View v) {
                        MenuAdapter adapter = holder.adapter;
                        // Hands off to the outer dialog, which decides the action from the item's
                        // type.
                        onMenuItemClick(adapter.anchor, item, v);
                    }
                }
            }

            @Override
            public ItemHolder createItemHolder(ViewGroup parent) {
                // Each menu entry is inflated from item_user_menu.
                return new MenuItemHolder(this, parent, R.layout.item_user_menu);
            }
        }
    }

    // Item types are the ids given to the entries in buildMenuItems
    final void onMenuItemClick(Anchor anchor, GiftTag item, View v) {
        // Only types 1, 2, 3, 4, 6, 7, 8 and 11 are produced by buildMenuItems. Any other type
        // matches no case, does nothing and leaves the dialog open.
        switch (item.type) {
            case 1:
                // The whole target is serialized to JSON as the event payload, so the receiver
                // rebuilds the user from that string.
                EventBus.getDefault().post(new EventMessage("live_send_gift", GsonProvider.getGson().toJson(anchor)));
                dismiss();
                break;
            case 2:
                // The clicked view is passed along with the context and the target's ltid.
                CallUtils.sendWithRoseCheck(context, v, anchor.ltid);
                dismiss();
                break;
            case 3:
                RoomMessage roomMessage = new RoomMessage();
                // The viewer's own user goes out as sender and the target is identified only by
                // ltid.
                roomMessage.type = 15;
                roomMessage.anchor = myAnchor;
                roomMessage.ltid = anchor.ltid;
                LiveRoomManager.sendRoomMessageTo(roomId, roomMessage);
                dismiss();
                break;
            case 4:
                RoomMessage roomMessage1 = new RoomMessage();
                roomMessage1.anchor = myAnchor;
                roomMessage1.type = 32;
                roomMessage1.ltid = this.anchor.ltid;
                LiveRoomManager.sendRoomMessageTo(roomId, roomMessage1);
                dismiss();
                break;
            case 6:
                // Unlike most cases, there is no dismiss here. addManage and cancelManage dismiss
                // only in their success callbacks, so the dialog stays open if the request fails.
                addManage(anchor);
                break;
            case 7:
                cancelManage(anchor);
                break;
            case 8:
                EventBus.getDefault().post(new EventMessage("live_open_send_at_message_view", anchor.nickname));
                dismiss();
                break;
            case 11:
                // Dismisses right away without waiting for the request, which is why kickUser's
                // success handler does not dismiss again.
                kickUser(anchor);
                dismiss();
                break;
        }
    }

    /**
     * Shows a loading dialog and hands it to the observer. The request runs on the IO scheduler
     * and the result is delivered on the main thread. On success it broadcasts a type 18 room
     * message naming the target, posts the same message as JSON on EventBus, and closes the
     * dialog.
     */
    private void addManage(final Anchor target) {
        final MessageDialog progressDialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().addRoomManager(target.ltid, roomId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(context, progressDialog) {

            @Override
            public void onSuccess(Object data) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 18;
                roomMessage.anchor = myAnchor;
                roomMessage.ltid = target.ltid;
                roomMessage.nickname = target.nickname;
                LiveRoomManager.sendRoomMessageTo(roomId, roomMessage);
                EventBus.getDefault().post(new EventMessage("live_add_manage", GsonProvider.getGson().toJson(roomMessage)));
                AnchorDialog.this.dismiss();
            }
        });
    }

    /**
     * Mirrors addManage, but calls removeRoomManager, broadcasts type 19 and posts under
     * live_cancel_manage.
     */
    private void cancelManage(final Anchor target) {
        final MessageDialog progressDialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().removeRoomManager(target.ltid, roomId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(context, progressDialog) {
            @Override
            public void onSuccess(Object data) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 19;
                roomMessage.anchor = myAnchor;
                roomMessage.ltid = target.ltid;
                roomMessage.nickname = target.nickname;
                LiveRoomManager.sendRoomMessageTo(roomId, roomMessage);
                EventBus.getDefault().post(new EventMessage("live_cancel_manage", GsonProvider.getGson().toJson(roomMessage)));
                AnchorDialog.this.dismiss();
            }
        });
    }

    /**
     * Same request pattern as addManage, with room id first and target ltid second. On success it
     * broadcasts type 24 and posts live_kick_user; the dialog has already been dismissed by the
     * caller.
     */
    private void kickUser(final Anchor target) {
        final MessageDialog progressDialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().kickUser(roomId, target.ltid, "1").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(context, progressDialog) {
            @Override
            public void onSuccess(Object data) {
                RoomMessage roomMessage = new RoomMessage();
                roomMessage.type = 24;
                roomMessage.anchor = myAnchor;
                roomMessage.ltid = target.ltid;
                roomMessage.nickname = target.nickname;
                LiveRoomManager.sendRoomMessageTo(roomId, roomMessage);
                EventBus.getDefault().post(new EventMessage("live_kick_user", GsonProvider.getGson().toJson(roomMessage)));
            }
        });
    }

    /**
     * Returns early if called before onCreate, because views is still null then. The button's
     * visibility comes from the response, not from local state, so it matches whatever the server
     * reports.
     */
    private void toggleFollow() {
        if (anchor == null || views == null) return;
        ApiClient.getInstance().getApiService().followUser(anchor.ltid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResultData>() {

            @Override
            public void onSuccess(ResultData data) {
                ToastUtils.showToast(AnchorDialog.this.getContext(), R.string.api_success);
                // Hidden only when follow is exactly "1". TextUtils.equals handles null, so a null
                // or any other value shows the button again.
                views.followButton.setVisibility(TextUtils.equals(data.follow, "1") ? View.GONE : View.VISIBLE);
            }
        });
    }
}
