/*
 * Holds studio data for a user, mainly the apply state and whether the photo is the default one,
 * and passes it through Parcel. isAnchor is true unless the private business string is exactly
 * "0"; a null business also counts as an anchor.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class StudioInfo implements Parcelable {

    @Deprecated
    public TeamBean team;
    public ApplyBean apply;
    public int is_default_photo; // 头像是否为默认的  是主播认证的前提
    @Deprecated
    public SuperAnchorRule anchor_ovo;  // 美女OVO超级主播认证规则界面数据
    @Deprecated
    public SuperAnchorRule anchor_live; // 美女语音超级主播认证规则界面数据
    @Deprecated
    private String business; // 家族主播id "0"  不是主播 1. 主播 2.超级主播

    public boolean isAnchor(){
        return !TextUtils.equals(business,"0");
    }
    public StudioInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in declaration order, deprecated ones included, and the Parcel constructor
     * reads them back in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.team, flags);
        dest.writeParcelable(this.apply, flags);
        dest.writeInt(this.is_default_photo);
        dest.writeParcelable(this.anchor_ovo, flags);
        dest.writeParcelable(this.anchor_live, flags);
        dest.writeString(this.business);
    }

    protected StudioInfo(Parcel in) {
        this.team = in.readParcelable(TeamBean.class.getClassLoader());
        this.apply = in.readParcelable(ApplyBean.class.getClassLoader());
        this.is_default_photo = in.readInt();
        this.anchor_ovo = in.readParcelable(SuperAnchorRule.class.getClassLoader());
        this.anchor_live = in.readParcelable(SuperAnchorRule.class.getClassLoader());
        this.business = in.readString();
    }

    public static final Creator<StudioInfo> CREATOR = new Creator<StudioInfo>() {
        @Override
        public StudioInfo createFromParcel(Parcel source) {
            return new StudioInfo(source);
        }

        @Override
        public StudioInfo[] newArray(int size) {
            return new StudioInfo[size];
        }
    };
}
