/*
 * A nickname and content pair that can be parceled and formatted into a single display line.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Barrage implements Parcelable {
    public String nickname;
    public String content;

    public Barrage() {
    }
    /**
     * Joins nickname, a separator character and content. Java string concatenation turns a null
     * field into the text null.
     */
    public String getBarageString() {
        return nickname + "\uff1a" + content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nickname and then content, and the Parcel constructor reads them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.content);
    }

    protected Barrage(Parcel in) {
        this.nickname = in.readString();
        this.content = in.readString();
    }

    /**
     * Framework factory that rebuilds Barrage instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Barrage> CREATOR = new Parcelable.Creator<Barrage>() {
        @Override
        public Barrage createFromParcel(Parcel source) {
            return new Barrage(source);
        }

        @Override
        public Barrage[] newArray(int size) {
            return new Barrage[size];
        }
    };
}
