/*
 * Holds an account's profile, its tokens, its vip and business state, and its counters, and
 * parcels every field so the object can be handed between components. Most values are Strings even
 * when they carry numbers. isSetSex reads gender to tell whether a sex has been chosen.
 * writeToParcel and the Parcel constructor must list the fields in identical order with matching
 * read and write types.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Login implements Parcelable {

    public String id, ltid, photo, phone, last_online, token, rong_token, nickname,
            location, age, user_level, business, cover, gender, height, weight, vip_expire, reg_time, reg_type, is_vip;
    public String camera;//自拍秀谱

    public String facebook;//facebook 详情

    public String user_type;//1：anchor ; 0:user
    public String business_status;//0:离线  1：忙碌 2：在线
    public int live_business;//用于显示开播入口： 1: anchor 0: user
    public int call_switch;//通话开关 1开 0 关
    public long vip_expire_timestamp;

    public int total_gold;//总收益，主播专用

    public int is_completed;//是否完成新手任务   0：未完全  1：完成

    /**
     * Returns true only for gender "1" or "2"; "0" and any other string give false, so "3" returns
     * false. gender must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public boolean isSetSex() {
        switch (gender) {
            case "1":
            case "2":
                return true;
            case "0":
            default:
                return false;

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order differs from the field declarations above. The constructor follows this write
        // order, not the declarations, so a new field must go at the same position in both
        // methods.
        dest.writeString(this.id);
        dest.writeString(this.ltid);
        dest.writeString(this.phone);
        dest.writeString(this.nickname);
        dest.writeString(this.age);
        dest.writeString(this.gender);
        dest.writeString(this.height);
        dest.writeString(this.weight);
        dest.writeString(this.cover);
        dest.writeString(this.photo);
        dest.writeString(this.reg_time);
        dest.writeString(this.reg_type);
        dest.writeString(this.is_vip);
        dest.writeString(this.vip_expire);
        // The expiry timestamp is the only long, so this writeLong pairs with the readLong at the
        // same position in the constructor.
        dest.writeLong(this.vip_expire_timestamp);
        dest.writeString(this.user_type);
        dest.writeString(this.user_level);
        dest.writeString(this.last_online);
        dest.writeString(this.token);
        dest.writeString(this.rong_token);
        dest.writeString(this.location);
        dest.writeString(this.business);
        // live_business and call_switch are ints placed between runs of strings; writing either as
        // a string would shift every read after it.
        dest.writeInt(this.live_business);
        dest.writeInt(this.call_switch);
        dest.writeString(this.business_status);
        dest.writeInt(this.total_gold);
        dest.writeString(this.camera);
        dest.writeString(this.facebook);
        dest.writeInt(this.is_completed);
    }

    public Login() {
    }

    protected Login(Parcel in) {
        this.id = in.readString();
        this.ltid = in.readString();
        this.phone = in.readString();
        this.nickname = in.readString();
        this.age = in.readString();
        this.gender = in.readString();
        this.height = in.readString();
        this.weight = in.readString();
        this.cover = in.readString();
        this.photo = in.readString();
        this.reg_time = in.readString();
        this.reg_type = in.readString();
        this.is_vip = in.readString();
        this.vip_expire = in.readString();
        this.vip_expire_timestamp = in.readLong();
        this.user_type = in.readString();
        this.user_level = in.readString();
        this.last_online = in.readString();
        this.token = in.readString();
        this.rong_token = in.readString();
        this.location = in.readString();
        this.business = in.readString();
        this.live_business = in.readInt();
        this.call_switch = in.readInt();
        this.business_status = in.readString();
        this.total_gold = in.readInt();
        this.camera = in.readString();
        this.facebook = in.readString();
        this.is_completed = in.readInt();
    }

    public static final Parcelable.Creator<Login> CREATOR = new Parcelable.Creator<Login>() {
        @Override
        public Login createFromParcel(Parcel source) {
            return new Login(source);
        }

        @Override
        public Login[] newArray(int size) {
            return new Login[size];
        }
    };
}
