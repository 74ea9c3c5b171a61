package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video of a user's album. A video shows cover_url; price above 0 makes it paid, and
 * is_buy 1 means the viewer has bought it.
 */
public class Album implements Parcelable {

    public int id;
    public String url;
    public String cover_url;
    public int price;
    public int is_buy;

    public Album() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.cover_url);
        dest.writeInt(this.price);
        dest.writeInt(this.is_buy);
    }

    protected Album(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.cover_url = in.readString();
        this.price = in.readInt();
        this.is_buy = in.readInt();
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
