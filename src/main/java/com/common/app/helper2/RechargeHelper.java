package com.common.app.helper2;

import android.view.View;

import com.common.app.helper.ActivityNavigator;
import com.common.app.ui.wo.recharge.RechargeRoseActivity;
import com.common.app.ui.wo.recharge.RechargeVipActivity;

/**
 * Opens a recharge screen from a tapped view. The target user id and the source code (where the
 * recharge was started) go to the screen, which reports them with the purchase.
 */
public class RechargeHelper {

    /** Page type of the VIP recharge screen; any other type opens the roses screen. */
    public static final int PAGE_VIP = 1;

    public static void openRechargeFrom(View view, String targetId, int source) {
        ActivityNavigator.startActivity(view.getContext(),
                RechargeRoseActivity.createIntent(view.getContext(), targetId, source));
    }

    public static void openRechargePage(View view, int type, String targetId, int source) {
        if (type == PAGE_VIP) {
            ActivityNavigator.startActivity(view.getContext(),
                    RechargeVipActivity.createIntent(view.getContext(), targetId, source));
        } else {
            openRechargeFrom(view, targetId, source);
        }
    }

    public static void openRecharge(View view) {
        openRechargeFrom(view, "", 0);
    }
}
