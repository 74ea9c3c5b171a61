/*
 * Holds one user's review: an id, the reviewer's ltid, nickname, age, gender, photo and vip flag,
 * the text content and a list of label strings. writeToParcel stores it in a Parcel, and CREATOR
 * rebuilds it through the protected Parcel constructor.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Evaluate implements Parcelable {

    public int id;

    public String ltid;

    public List<String> labels;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order is id, ltid, nickname, age, gender, content, photo, is_vip, labels; the
        // Parcel constructor reads the same sequence, so both must change together even though the
        // fields are declared in a different order.
        dest.writeInt(this.id);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.age);
        dest.writeString(this.gender);
        dest.writeString(this.content);
        dest.writeString(this.photo);
        dest.writeInt(this.is_vip);
        dest.writeStringList(this.labels);
    }

    protected Evaluate(Parcel in) {
        this.id = in.readInt();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.age = in.readString();
        this.gender = in.readString();
        this.content = in.readString();
        this.photo = in.readString();
        this.is_vip = in.readInt();
        // labels comes back as an ArrayList, or as null if a null list was written.
        this.labels = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Evaluate> CREATOR = new Parcelable.Creator<Evaluate>() {
        @Override
        public Evaluate createFromParcel(Parcel source) {
            return new Evaluate(source);
        }

        @Override
        public Evaluate[] newArray(int size) {
            return new Evaluate[size];
        }
    };

    public Evaluate() {
    }

    public String nickname;

    public String age;

    public String gender;

    public String content;

    public String photo;

    public int is_vip;
}
