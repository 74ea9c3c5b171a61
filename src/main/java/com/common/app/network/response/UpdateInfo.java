package com.common.app.network.response;

import android.text.TextUtils;

public class UpdateInfo {
    public String versionName;
    public int versionCode;
    public String describe;//描述
    @Deprecated
    public int upgrade;//0可选更新 1强制更新
    public String storeUrl;     // 商店地址
    public String url;          // apk 地址
    public int updateType;      // 升级类型 0:无更新 1:商店更新 2:商店强制更新 3:引导 apk 更新 4:引导 apk 强制更新
                                // 不用[Deprecated]方法获取更新类型 过期的更新类型

    public boolean isMustUpdate() {
        // Only types 2 and 4 are forced. Types 1 and 3 are optional.
        return updateType == 2 || updateType == 4;
    }

    /**
     * Store types need storeUrl and apk types need url. Type 0 or an unknown type never allows an
     * update.
     */
    public boolean isUpdateAble() {
        switch (updateType) {
            case 1:
            case 2:
                return !TextUtils.isEmpty(storeUrl);
            case 3:
            case 4:
                return !TextUtils.isEmpty(url);
            default:
                return false;
        }
    }
}
