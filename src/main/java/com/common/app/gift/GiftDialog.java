/*
 * Shows a gift panel in a popup and reports the chosen gift through RewardListener when send is
 * tapped. createContentView inflates the layout, and initContentView wraps it in a GiftPanel.
 * loadGifts, refreshGold and setSendEnabled pass straight to that panel, so initContentView must
 * run before any of them.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.common.app.common.base.BasePopupWindow;
import com.common.app.network.response.Gift;
import com.mobi.ensugar.R;

public class GiftDialog extends BasePopupWindow {
    private RewardListener rewardListener;

    public GiftDialog(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_anchor_gift_view, null);
    }

    /**
     * Null until initContentView runs.
     */
    private GiftPanel panel;

    @Override
    protected void initContentView(View contentView) {
        clearBackground();
        panel = new GiftPanel(contentView);
        panel.sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed on every send tap; if no gift is selected or no listener
                // is set, nothing is reported.
                if (panel.selectedHolder != null && rewardListener != null) {
                    rewardListener.onReward(panel.selectedHolder.getGift());
                }
                dismiss();
            }
        });
    }

    public void loadGifts(String channelUserName) {
        panel.loadGifts(channelUserName);
    }

    public void refreshGold() {
        panel.refreshGold();
    }

    public void setSendEnabled(boolean enabled) {
        panel.setSendEnabled(enabled);
    }

    public void setOnRewardSuccessListener(RewardListener listener) {
        rewardListener = listener;
    }

    public interface RewardListener {
        void onReward(Gift gift);
    }
}
