/*
 * Shows a gift panel for a chosen recipient and sends the selected gift, either from the user's
 * bag or paid from their balance. initContentView builds a GiftTabPanel from pop_gift_view and
 * wires its recharge and send buttons. show3 then stores the recipient and remark and asks the
 * panel to load gifts, so it needs the holder that initContentView creates. The send path goes
 * from sendGift to sendFreeGift or sendPaidGift. Each of those writes the server's gold value into
 * UserStore, refreshes the panel and notifies the reward listener.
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
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Gift;
import com.common.app.network.response.LiveGiftData;
import com.common.app.helper2.RechargeHelper;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AnchorGiftPopup extends BasePopupWindow {
    /**
     * Recipient id, used as the send target, as the recharge argument and in the self-send check;
     * null until show3 runs.
     */
    private String targetId;
    private String remark = "";
    private com.common.app.gift.GiftTabPanel holder;
    private com.common.app.gift.AnchorGiftPopup.OnRewardSuccessListener rewardListener;

    public AnchorGiftPopup(Context context) {
        super(context);
    }

    /**
     * Loads gifts with an empty first argument and the remark second; GiftSendPopup passes remark
     * first and "" second.
     */
    public void show3(String targetId, String remark) {
        this.targetId = targetId;
        this.remark = remark;
        holder.loadGifts("", remark);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_gift_view, null);
    }

    /**
     * Runs before show3 can work, because it is the only place holder is assigned.
     */
    protected void initContentView(View view) {
        this.clearBackground();
        this.holder = new com.common.app.gift.GiftTabPanel(view);
        this.holder.rechargeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the current targetId and the fixed source value 3, the same call the
                // low-balance dialog makes.
                RechargeHelper.openRechargeFrom(anchorView, targetId, 3);
            }
        });
        this.holder.sendView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An anchor account gets a toast and cannot send gifts from this popup.
                if (UserStore.getInstance().isAnchor()) {
                    ToastUtils.show(context, R.string.anchor_not_send_gift);
                } else {
                    // With no gift tile selected, tapping send does nothing.
                    if (holder.selectedHolder != null) {
                        sendGift(context, holder.selectedHolder.getGift());
                    }

                }
            }
        });
    }

    /**
     * Type 1 gifts take the bag route with no balance check. Any other type parses gold as a
     * double and compares it with the stored balance. For example, gold "50" with a balance of 30
     * opens the recharge dialog, while a balance of 80 sends.
     */
    private void sendGift(Context context, Gift gift) {
        if (gift.type == 1) {
            this.sendFreeGift(gift);
        } else {
            try {
                double total = Double.parseDouble(gift.gold);
                if (UserStore.getInstance().getBalance() < total) {
                    (new CommonDialog.CommonDialogBuilder(context)).setMessage(context.getString(R.string.balance_not_enough)).setConfirmListener(new CommonDialog.CommonDialogListener() {
                        public void onClick(CommonDialog dialog, View v) {
                            RechargeHelper.openRechargeFrom(anchorView, targetId, 3);
                            // Closes the gift popup once the recharge screen has been opened.
                            dismiss();
                        }
                    }).create().show();
                } else {
                    this.sendPaidGift(gift);
                }
            } catch (NumberFormatException e) {
                // A gold string that is not a number closes the popup without sending anything.
                e.printStackTrace();
                this.dismiss();
            }

        }
    }

    private void sendPaidGift(final Gift gift) {
        // Sending to the user's own uuid returns quietly, before any dialog or request.
        if (TextUtils.equals(targetId, UserStore.getInstance().getUuid()))
            return;
        // The loading dialog is handed to BaseObserver together with the context.
        MessageDialog messageDialog = DialogFactory.showLoadingDialog(context);
        ApiClient.getInstance().getApiService().sendGift(targetId, gift.id, remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveGiftData>(context, messageDialog) {
                    @Override
                    public void onSuccess(LiveGiftData data) {
                        // Takes the balance from the server's reply rather than subtracting the
                        // price locally.
                        UserStore.getInstance().setBalance(data.gold);
                        refreshGiftCount();
                        if (rewardListener != null) {
                            rewardListener.onRewardSuccess(gift);
                        }
                    }
                });
    }

    private void sendFreeGift(final Gift gift) {
        if (TextUtils.equals(targetId, UserStore.getInstance().getUuid()))
            return;
        MessageDialog messageDialog = DialogFactory.showLoadingDialog(context);
        // The remark goes as the third argument and "" as the fourth; GiftSendPopup uses the
        // reverse order.
        ApiClient.getInstance().getApiService().sendBagGift(targetId, gift.id, remark, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LiveGiftData>(context, messageDialog) {
                    @Override
                    public void onSuccess(LiveGiftData data) {
                        UserStore.getInstance().setBalance(data.gold);
                        holder.refreshGold();
                        if (holder.selectedHolder != null) {
                            // Shows the bag count the server returned for the gift just sent.
                            holder.selectedHolder.updateTotal(data.total);
                        }
                        if (rewardListener != null) {
                            rewardListener.onRewardSuccess(gift);
                        }
                    }
                });
    }

    /**
     * Redraws the gold shown in the panel from the stored balance.
     */
    public void refreshGiftCount() {
        this.holder.refreshGold();
    }

    public void setOnRewardSuccessListener(OnRewardSuccessListener listener) {
        this.rewardListener = listener;
    }

    /**
     * The callback receives only the sent gift, not the server reply.
     */
    public interface OnRewardSuccessListener {
        void onRewardSuccess(Gift gift);
    }
}
