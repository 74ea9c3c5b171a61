/*
 * A comment with author profile fields, content, time and a reply count, plus nested replies that
 * are themselves Comment objects. The class is Parcelable and handles nesting recursively.
 * writeTypedList writes each reply through its own writeToParcel, and the constructor rebuilds the
 * replies with Comment.CREATOR. Parcel order starts with the author fields instead of following
 * declaration order.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Comment implements Parcelable {
    public String cid;
    public String content;
    public String ltid;
    public String photo;
    public String nickname;
    public String gender;
    public String age;
    public int user_level;
    public int is_vip;
    public String time;
    public int reply_count;
    /**
     * Replies use this same type, so a reply can hold further replies, and parceling recurses to
     * whatever depth is present.
     */
    public List<Comment> replies;
    public String     business_status;

    public Comment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the author fields first, then cid, content, time, reply_count and the replies list.
     * The constructor must read in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.age);
        dest.writeString(this.gender);
        dest.writeString(this.photo);
        dest.writeInt(this.is_vip);
        dest.writeInt(this.user_level);
        dest.writeString(this.business_status);
        dest.writeString(this.cid);
        dest.writeString(this.content);
        dest.writeString(this.time);
        dest.writeInt(this.reply_count);
        // A null list is written as a null marker and is read back as null, not as an empty list.
        dest.writeTypedList(this.replies);
    }

    protected Comment(Parcel in) {
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.age = in.readString();
        this.gender = in.readString();
        this.photo = in.readString();
        this.is_vip = in.readInt();
        this.user_level = in.readInt();
        this.business_status = in.readString();
        this.cid = in.readString();
        this.content = in.readString();
        this.time = in.readString();
        this.reply_count = in.readInt();
        // Rebuilds each reply through Comment.CREATOR, which recurses into that reply's own
        // replies.
        this.replies = in.createTypedArrayList(Comment.CREATOR);
    }

    /**
     * Framework factory that rebuilds Comment instances and arrays from a Parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
