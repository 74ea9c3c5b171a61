/*
 * Holds a member's role flags, level and two tokens for a live room. It is parcelled as two
 * strings followed by four ints in a fixed order. isAnchor reads the role flag as true only for
 * the exact value 1.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveRoom implements Parcelable {
    /**
     * 是否是主播字段（用于是否可以设置背景和封面): 1: 是
     */
    public int is_anchor;

    public int is_hostess;

    /*
     *
     * 用户等级
     */
    public int user_level;

    /*
     *
     * 是否是管理员
     */
    public int is_manager;

    public String room_token; // 直播间token
    public String rtm_token; // 后台配置直播间随机产生一个rtm_token

    /**
     * Any value other than 1, such as 0 or 2, counts as not an anchor.
     */
    public boolean isAnchor() {
        return is_anchor == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tokens are written first, then is_anchor, is_hostess, user_level and is_manager; the
        // constructor reads them in this same order.
        dest.writeString(this.room_token);
        dest.writeString(this.rtm_token);
        dest.writeInt(this.is_anchor);
        dest.writeInt(this.is_hostess);
        dest.writeInt(this.user_level);
        dest.writeInt(this.is_manager);
    }

    public LiveRoom() {
    }

    protected LiveRoom(Parcel in) {
        this.room_token = in.readString();
        this.rtm_token = in.readString();
        this.is_anchor = in.readInt();
        this.is_hostess = in.readInt();
        this.user_level = in.readInt();
        this.is_manager = in.readInt();
    }

    public static final Parcelable.Creator<LiveRoom> CREATOR = new Parcelable.Creator<LiveRoom>() {
        @Override
        public LiveRoom createFromParcel(Parcel source) {
            return new LiveRoom(source);
        }

        @Override
        public LiveRoom[] newArray(int size) {
            return new LiveRoom[size];
        }
    };
}
