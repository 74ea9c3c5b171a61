package com.common.app.helper2;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.mobi.ensugar.R;

/**
 * VIP badges. A VIP level of 0 or less has no badge and gives 0.
 */
public class VipIcons {

    @DrawableRes
    public static int getSmallVipIcon(int vipLevel) {
        return vipLevel > 0 ? R.drawable.ic_vip_small : 0;
    }

    /** The picture of a VIP package on the recharge screen. */
    @DrawableRes
    public static int getLargeVipIcon(String vipId) {
        return TextUtils.isEmpty(vipId) ? 0 : R.drawable.ic_vip_large;
    }
}
