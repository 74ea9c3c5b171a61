/*
 * Holds one post's author details, text, media list and counters, and can be passed between
 * Android components in a Parcel. writeToParcel and the Parcel constructor form a pair, and
 * CREATOR calls that constructor. The constructor must read each field in exactly the order and
 * with the same type it was written, so a new field needs a matching line at the same position in
 * both methods.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Dynamic implements Parcelable {

    public String type;
    public String photo;
    public String nickname;

    public int user_level;
    public String age;
    public String gender;
    public String content; // 文字内容
    /**
     * Starts as an empty string, but unparcelling overwrites it with whatever was written, which
     * can be null.
     */
    public String location = "";
    public int like_count, comments_count;
    public String time;
    public String cover_url;

    public ArrayList<String> media;

    public String id, ltid;

    public String topic;
    /**
     * Kept as a String although it carries the codes 0, 1 and 2, so it is written and read with
     * writeString rather than writeInt.
     */
    public String business_status; // 0：不接单；1:接单但是忙 2:接单并且在线

    public int is_like;
    public int is_vip;



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is ltid, nickname, age, gender, photo, location, id, content, type, time,
        // then four ints, then topic, business_status, media, cover_url and is_vip; the
        // constructor below follows the same sequence.
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.age);
        dest.writeString(this.gender);
        dest.writeString(this.photo);
        dest.writeString(this.location);
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.type);
        dest.writeString(this.time);
        dest.writeInt(this.user_level);
        dest.writeInt(this.like_count);
        dest.writeInt(this.is_like);
        dest.writeInt(this.comments_count);
        dest.writeString(this.topic);
        dest.writeString(this.business_status);
        dest.writeStringList(this.media);
        dest.writeString(this.cover_url);
        dest.writeInt(this.is_vip);
    }

    public Dynamic() {
    }

    protected Dynamic(Parcel in) {
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.age = in.readString();
        this.gender = in.readString();
        this.photo = in.readString();
        this.location = in.readString();
        this.id = in.readString();
        this.content = in.readString();
        this.type = in.readString();
        this.time = in.readString();
        this.user_level = in.readInt();
        this.like_count = in.readInt();
        this.is_like = in.readInt();
        this.comments_count = in.readInt();
        this.topic = in.readString();
        this.business_status = in.readString();
        // createStringArrayList reads what writeStringList wrote, and a media list written as null
        // comes back as null.
        this.media = in.createStringArrayList();
        this.cover_url = in.readString();
        this.is_vip = in.readInt();
    }

    public static final Parcelable.Creator<Dynamic> CREATOR = new Parcelable.Creator<Dynamic>() {
        @Override
        public Dynamic createFromParcel(Parcel source) {
            return new Dynamic(source);
        }

        @Override
        public Dynamic[] newArray(int size) {
            return new Dynamic[size];
        }
    };
}
