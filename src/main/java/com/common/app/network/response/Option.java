package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One choice of a server list (labels, report reasons, profile fields). selector is the local
 * checked state; star and data group rating labels by star count.
 */
public class Option implements Parcelable {

    public String id;
    public String name;
    public String star;
    public List<Option> data;
    public boolean selector;

    public Option() {
    }

    /** A local choice (an age, a height): its name is its id. */
    public Option(String name) {
        this.id = name;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.star);
        dest.writeTypedList(this.data);
        dest.writeByte(this.selector ? (byte) 1 : (byte) 0);
    }

    protected Option(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.star = in.readString();
        this.data = in.createTypedArrayList(Option.CREATOR);
        this.selector = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
