/*
 * Stand-in for Umeng's configuration entry (com.umeng.commonsdk.UMConfigure): see MobclickAgent.
 * Nothing is collected or sent.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
