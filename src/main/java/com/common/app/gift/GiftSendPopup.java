/*
 * Gift panel for sending to a target from a live or party context, using the same layout and
 * GiftTabPanel as AnchorGiftPopup. Unlike AnchorGiftPopup, it has no anchor check on send and
 * passes the server reply to its listener. initContentView wires the recharge and send buttons;
 * show2 must come after it, since it needs the holder. sendGift routes type 1 gifts to sendBagGift
 * and other gifts to sendLiveGift after a balance check. On success, both routes store the new
 * gold in UserStore and refresh the panel.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.helper2.RechargeHelper;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class GiftSendPopup extends BasePopupWindow {

    public interface OnRewardSuccessListener {
        /**
         * Receives both the server reply and the gift, so callers can read gold and total.
         */
        void onRewardSuccess(LiveGiftData giftsData, Gift gift);
    }

    /**
     * Recipient id, used for the send, for recharge and in the self-send check.
     */
    private String targetId;
    private String remark = "";

    private GiftTabPanel holder;
    private OnRewardSuccessListener rewardListener;

    public GiftSendPopup(Context context) {
        super(context);
    }

    /**
     * Loads gifts with the remark first and "" second, the reverse of AnchorGiftPopup.show3.
     */
    public void show2(String targetId, String remark) {
        this.targetId = targetId;
        this.remark = remark;
        holder.loadGifts(remark, "");
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_gift_view, null);
    }

    @Override
    protected void initContentView(View view) {
        // Clears the popup background before the panel is built.
        clearBackground();

        holder = new GiftTabPanel(view);
        holder.rechargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeHelper.openRechargeFrom(anchorView, targetId, 3);
            }
        });
        // Any user may send here, including anchors, as long as a gift tile is selected.
        holder.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //赠送礼物
                if (holder.selectedHolder != null) {
                    sendGift(context, holder.selectedHolder.getGift());
                }
            }
        });
    }

    /**
     * Type 1 goes to the bag send. Any other type needs the stored balance to be at least the
     * parsed gold price. For example, price "100" with a balance of 99.5 shows the recharge
     * dialog.
     */
    private void sendGift(Context context, Gift gift) {
        if (gift.type == 1) {
            sendFreeGift(gift);
        } else {
            try {
                double total = Double.parseDouble(gift.gold);
                if (UserStore.getInstance().getBalance() < total) {
                    new CommonDialog.CommonDialogBuilder(context)
                            .setMessage(context.getString(R.string.balance_not_enough))
                            .setConfirmListener(new CommonDialog.CommonDialogListener() {
                                @Override
                                public void onClick(CommonDialog dialog, View v) {
                                    RechargeHelper.openRechargeFrom(anchorView, targetId, 3);
                                    // Dismisses the gift popup after the recharge screen is opened
                                    // from the dialog.
                                    dismiss();
                                }
                            })
                            .create().show();
                } else {
                    sendPaidGift(gift);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A gold price that cannot be parsed closes the popup instead of sending.
                dismiss();
            }
        }
    }

    private void sendPaidGift(final Gift gift) {
        // Returns without a request when the target is the logged-in user.
        if (TextUtils.equals(targetId, UserStore.getInstance().getUuid()))
            return;
        MessageDialog messageDialog = DialogFactory.showLoadingDialog(context);
        // The argument order here is gift id, then target, then remark, unlike sendBagGift below.
        ApiClient.getInstance().getApiService().sendLiveGift(gift.id, targetId, remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveGiftData>(context, messageDialog) {
                    @Override
                    public void onSuccess(LiveGiftData data) {
                        // Overwrites the stored balance with the gold the server reports.
                        UserStore.getInstance().setBalance(data.gold);
                        holder.refreshGold();
                        if (rewardListener != null) {
                            rewardListener.onRewardSuccess(data, gift);
                        }
                    }
                });
    }

    private void sendFreeGift(final Gift gift) {
        if (TextUtils.equals(targetId, UserStore.getInstance().getUuid()))
            return;
        MessageDialog messageDialog = DialogFactory.showLoadingDialog(context);
        // Sends "" in the third position and the remark in the fourth.
        ApiClient.getInstance().getApiService().sendBagGift(targetId, gift.id, "", remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveGiftData>(context, messageDialog) {
                    @Override
                    public void onSuccess(LiveGiftData data) {
                        UserStore.getInstance().setBalance(data.gold);
                        holder.refreshGold();
                        if (holder.selectedHolder != null) {
                            // Updates the selected tile's remaining count from data.total.
                            holder.selectedHolder.updateTotal(data.total);
                        }
                        if (rewardListener != null) {
                            rewardListener.onRewardSuccess(data, gift);
                        }
                    }
                });
    }

    public void setOnRewardSuccessListener(OnRewardSuccessListener listener) {
        this.rewardListener = listener;
    }
}
