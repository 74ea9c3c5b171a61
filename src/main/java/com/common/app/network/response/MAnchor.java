/*
 * Holds an anchor's profile (ids, name, photo, age, level, gender, signature, video) and call
 * state. That state is made of the like count, the call status with 0 meaning idle, the secs value
 * and the wait time. It is parcelled as a fixed sequence of strings and ints, which the protected
 * constructor reads back through CREATOR.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class MAnchor implements Parcelable {

    public String id;
    public String ltid;
    public String nickname;
    public String photo;
    public String age;
    public int user_level;
    public String gender;
    public String signature;
    public String video;

    /*
     * 点赞
     */
    public int like;
    /*
     * 有人请求时，状态，0代表空闲
     */
    public int call;
    /*
     *  当前时间
     */
    public int secs;
    /*
     * 待接通的等待时间
     */
    public int wait;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings, user_level as an int, three strings, then like, call, secs and wait as
     * ints; the constructor reads exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.photo);
        dest.writeString(this.age);
        dest.writeInt(this.user_level);
        dest.writeString(this.gender);
        dest.writeString(this.signature);
        dest.writeString(this.video);
        dest.writeInt(this.like);
        dest.writeInt(this.call);
        dest.writeInt(this.secs);
        dest.writeInt(this.wait);
    }

    /**
     * Leaves every field null or 0, so call starts at 0, the idle state.
     */
    public MAnchor() {
    }

    protected MAnchor(Parcel in) {
        this.id = in.readString();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.photo = in.readString();
        this.age = in.readString();
        this.user_level = in.readInt();
        this.gender = in.readString();
        this.signature = in.readString();
        this.video = in.readString();
        this.like = in.readInt();
        this.call = in.readInt();
        this.secs = in.readInt();
        this.wait = in.readInt();
    }

    public static final Parcelable.Creator<MAnchor> CREATOR = new Parcelable.Creator<MAnchor>() {
        @Override
        public MAnchor createFromParcel(Parcel source) {
            return new MAnchor(source);
        }

        @Override
        public MAnchor[] newArray(int size) {
            return new MAnchor[size];
        }
    };
}
