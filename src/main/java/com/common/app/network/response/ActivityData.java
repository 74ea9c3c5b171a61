/*
 * Entry holding an image, name, link, an int type and an icon id, and comparing entries loosely by
 * type or by content.
 */
package com.common.app.network.response;

import android.text.TextUtils;

public class ActivityData {
    public String img;
    public String name;
    public String url;
    public int type;

    public int iconId;

    public ActivityData(int type, int iconId) {
        this.type = type;
        this.iconId = iconId;
    }

    /**
     * Two entries match when their types are equal, or when both img and url match.
     * TextUtils.equals treats two nulls as equal, so entries with null img and null url also match
     * each other.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  ActivityData) {
            ActivityData data = (ActivityData) obj;
            return data.type == type || (TextUtils.equals(data.img, img) && TextUtils.equals(data.url, url));
        }
        return false;
    }
}
