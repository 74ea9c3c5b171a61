/*
 * Holds one call's details and passes them between Android components as a Parcelable. The details
 * are the call kind, the peer's identity, pricing, timing, a token and an optional nested
 * VideoConfig. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a field that is added or moved has to change in both methods at the same position. The
 * platform rebuilds instances from that stream through CREATOR.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class UserCall implements Parcelable {
    /**
     * 1：语音通话；2：视频通话
     */
    public int type;
    /**
     * 通话id，用于开通未付费通话用
     */
    public String call_no;
    public String ltid;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 头像
     */
    public String photo;
    /**
     * 通话开始时间戳
     */
    public long call_time;
    /**
     * 是否代付, 1是，0否
     */
    public int is_my;
    /**
     * 通话消耗金币
     */
    public int minutely_price;
    /**
     * 当前大头像
     */
    public String cover;
    /**
     * 金币
     */
    public int gold;
    /**
     * 动态token
     */
    public String call_token;
    /**
     * 免费通话时间，单位分钟
     */
    public int free_minutes;

    public String call_msg;

    public VideoConfig config;

    /**
     * 对方接通到取消的时间间隔
     */
    public int wait_time = 10;

    /**
     * Leaves wait_time at its initializer value of 10 and every other field at its Java default,
     * for code that fills the public fields directly.
     */
    public UserCall() {
    }

    /**
     * Returns true only when is_my is exactly 1; the default 0 and any other value give false.
     */
    public boolean isMyPay() {
        return is_my == 1;
    }

    @Override
    public String toString() {
        // Leaves out call_msg, config and wait_time, and prints free_minutes inside quotes even
        // though it is an int.
        return "UserCall{" +
                "type=" + type +
                ", call_no='" + call_no + '\'' +
                ", ltid='" + ltid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", photo='" + photo + '\'' +
                ", call_time=" + call_time +
                ", is_my=" + is_my +
                ", minutely_price=" + minutely_price +
                ", cover='" + cover + '\'' +
                ", gold=" + gold +
                ", call_token='" + call_token + '\'' +
                ", free_minutes='" + free_minutes + '\'' +
                '}';
    }


    /**
     * Each read must match the type and position of the matching write in writeToParcel, or every
     * later field is read from the wrong offset. The value read for wait_time replaces the
     * initializer of 10.
     */
    protected UserCall(Parcel in) {
        type = in.readInt();
        call_no = in.readString();
        ltid = in.readString();
        nickname = in.readString();
        photo = in.readString();
        call_time = in.readLong();
        is_my = in.readInt();
        minutely_price = in.readInt();
        cover = in.readString();
        gold = in.readInt();
        call_token = in.readString();
        free_minutes = in.readInt();
        call_msg = in.readString();
        // Gives back null when writeToParcel wrote a null config.
        config = in.readParcelable(VideoConfig.class.getClassLoader());
        wait_time = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(call_no);
        dest.writeString(ltid);
        dest.writeString(nickname);
        dest.writeString(photo);
        dest.writeLong(call_time);
        dest.writeInt(is_my);
        dest.writeInt(minutely_price);
        dest.writeString(cover);
        dest.writeInt(gold);
        dest.writeString(call_token);
        dest.writeInt(free_minutes);
        dest.writeString(call_msg);
        // Accepts a null config and writes a marker that readParcelable turns back into null.
        dest.writeParcelable(config, flags);
        dest.writeInt(wait_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Under the Parcelable contract the platform finds this static field by name and uses it to
     * rebuild UserCall objects and arrays.
     */
    public static final Creator<UserCall> CREATOR = new Creator<UserCall>() {
        @Override
        public UserCall createFromParcel(Parcel in) {
            return new UserCall(in);
        }

        @Override
        public UserCall[] newArray(int size) {
            return new UserCall[size];
        }
    };
}
