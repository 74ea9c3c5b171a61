/*
 * Shows a live-room gift popup where the viewer picks one or more anchors from a horizontal list
 * and a gift from a GiftTabPanel, then sends it. setAnchors loads the room's gifts and fills the
 * anchor list; selection state lives on each Anchor and is read back by selectedIds and
 * hasUnselected. On send, the dialog checks that the user is not an anchor, that a gift is chosen
 * and that at least one recipient is selected. Type 1 gifts go through sendBagGift after a stock
 * check; other gifts go through sendLiveGift after a balance check. On success the balance is
 * stored and redrawn, and LiveRewardCallback receives the earnings and the gift.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.helper2.RechargeHelper;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.widget.live.GiftUserView;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiveGiftDialog extends BasePopupWindow implements GiftUserAdapter.OnSelectListener {
    private GiftUserAdapter anchorAdapter;
    private LiveRewardCallback rewardListener;

    /**
     * Groups the anchor list, the select-all toggle and a GiftTabPanel built over the same content
     * view.
     */
    private static class UserListHolder extends BaseViewHolder {
        private RecyclerView recyclerView;
        /**
         * Field initializers run after super(itemView), so findViewById already has a view to
         * search here.
         */
        private GiftUserView allSelectedView = findViewById(R.id.all_selected);
        private GiftTabPanel userPanel;

        UserListHolder(View itemView) {
            super(itemView);
            allSelectedView.applySelection(false, true);
            recyclerView = findViewById(R.id.recyclerView_user);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2(), LinearLayoutManager.HORIZONTAL, false));
            userPanel = new GiftTabPanel(itemView);
        }
    }

    @Override
    public void onSelect(Anchor anchor) {
        panel.allSelectedView.applySelection(!hasUnselected(), true);
    }

    public LiveGiftDialog(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_gift_live_view, null);
    }

    /**
     * Null until initContentView runs, so setAnchors and the handlers depend on that call coming
     * first.
     */
    private UserListHolder panel;

    @Override
    protected void initContentView(View contentView) {
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        panel = new UserListHolder(contentView);
        anchorAdapter = new GiftUserAdapter(context);
        panel.recyclerView.setAdapter(anchorAdapter);
        anchorAdapter.setOnSelectListener(this);
        panel.userPanel.rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeHelper.openRechargeFrom(anchorView, "", 9);
            }
        });
        panel.userPanel.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors cannot send gifts; a toast is shown and nothing else happens.
                if (UserStore.getInstance().isAnchor()) {
                    ToastUtils.show(context, R.string.anchor_not_send_gift);
                    return;
                }
                // Without a selected gift the tap does nothing; without recipients a toast asks
                // the user to choose one.
                if (panel.userPanel.selectedHolder != null) {
                    List<String> ltid = selectedIds();
                    if (!ltid.isEmpty()) {
                        sendGift(context, panel.userPanel.selectedHolder.getGift(), ltid);
                    } else {
                        ToastUtils.show(context, R.string.live_please_choose_user_give);
                    }
                }
            }
        });
        panel.allSelectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.allSelectedView.applySelection(!panel.allSelectedView.isSelected(), true);
                selectAll(panel.allSelectedView.isSelected());
            }
        });
    }

    private void sendGift(Context context, Gift gift, List<String> ltid) {
        // Gifts with is_more equal to 1 may go to only one recipient.
        if (gift.is_more == 1 && ltid.size() > 1) {
            ToastUtils.show(context, R.string.gift_not_send_more_user);
            return;
        }
        if (gift.type == 1) {
            // Stock must cover one item per recipient: a total of 3 with 2 recipients passes, a
            // total of 1 with 2 recipients fails.
            if (gift.total >= ltid.size()) {
                sendGiftToUser(gift, TextUtils.join(",", ltid));
            } else {
                ToastUtils.show(context, R.string.gift_bag_not_enough);
            }
        } else {
            try {
                // The price is parsed from text and multiplied by the recipient count: a price of
                // 10 for 3 anchors needs a balance of at least 30. An unparsable price closes the
                // popup without sending.
                double goldGift = Double.parseDouble(gift.gold);
                double goldSelfAll = UserStore.getInstance().getBalance();
                double goldGiftAll = goldGift * ltid.size();
                if (goldSelfAll < goldGiftAll) {
                    // Confirming opens recharge and closes this popup.
                    new CommonDialog.CommonDialogBuilder(context)
                            .setMessage(context.getString(R.string.balance_not_enough))
                            .setConfirmListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    RechargeHelper.openRechargeFrom(anchorView, "", 9);
                                    dismiss();
                                }
                            }).create().show();
                } else {
                    sendGiftToAnchors(gift, TextUtils.join(",", ltid));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                dismiss();
            }
        }
    }

    public void setAnchors(List<Anchor> anchors) {
        // Reloads the gifts on every call, using the current room number as the first argument;
        // LiveRoomManager.room must already be set.
        panel.userPanel.loadGifts(LiveRoomManager.room.room_no, "");
        anchorAdapter.clear();
        anchorAdapter.addAll(anchors);
        // Select-all is hidden when there are zero or one anchors, since it has nothing to add
        // then.
        if (anchors.isEmpty() || anchors.size() == 1) {
            panel.allSelectedView.setVisibility(View.GONE);
        } else {
            panel.allSelectedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the ids of selected anchors in list order; the caller joins them with commas, for
     * example "a,b".
     */
    private List<String> selectedIds() {
        List<String> ltid = new ArrayList<>();
        for (Anchor anchor : anchorAdapter.getAllData()) {
            if (anchor.isSelected) {
                ltid.add(anchor.ltid);
            }
        }
        return ltid;
    }

    /**
     * Returns false for an empty list, so onSelect then shows select-all as selected.
     */
    private boolean hasUnselected() {
        for (Anchor anchor : anchorAdapter.getAllData()) {
            if (!anchor.isSelected) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the flag on every anchor and redraws the whole list so each row reflects it.
     */
    private void selectAll(boolean selected) {
        for (Anchor anchor : anchorAdapter.getAllData()) {
            anchor.isSelected = selected;
        }
        anchorAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a priced gift to all selected anchors in the current room, passing the loading dialog
     * to BaseObserver. On success it stores the new balance, copies the returned user level onto
     * the room's anchor, redraws the balance and notifies the listener.
     */
    private void sendGiftToAnchors(Gift gift, String users) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().sendLiveGift(gift.id, users, LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveGiftData>(context, dialog) {
                    @Override
                    public void onSuccess(LiveGiftData data) {
                        UserStore.getInstance().setBalance(data.gold);
                        LiveRoomManager.room.anchor.user_level= data.user_level;
                        panel.userPanel.refreshGold();
                        if (rewardListener != null) {
                            rewardListener.onReward(data.earnings, gift);
                        }
                    }
                });
    }

    /**
     * Sends a bag gift with the recipients first, then the gift id, an empty argument and the room
     * number. On success it stores the balance and sets the highlighted cell's count to the
     * returned total before notifying the listener.
     */
    private void sendGiftToUser(Gift gift, String users) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().sendBagGift(users, gift.id, "", LiveRoomManager.room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveGiftData>(context, dialog) {
                    @Override
                    public void onSuccess(LiveGiftData data) {
                        UserStore.getInstance().setBalance(data.gold);
                        panel.userPanel.refreshGold();
                        if (panel.userPanel.selectedHolder != null) {
                            panel.userPanel.selectedHolder.updateTotal(data.total);
                        }
                        if (rewardListener != null) {
                            rewardListener.onReward(data.earnings, gift);
                        }
                    }
                });
    }

    public void setOnRewardSuccessListener(LiveRewardCallback listener) {
        rewardListener = listener;
    }

    /**
     * Receives the earnings list of anchors returned by the server, together with the gift that
     * was sent.
     */
    public interface LiveRewardCallback {
        void onReward(List<Anchor> anchors, Gift gift);
    }
}
