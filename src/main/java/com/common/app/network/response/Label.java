/*
 * Holds two lists of Option tags, bad and good, and passes them through a Parcel as two typed
 * lists.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 印象标签
 */

public class Label implements Parcelable {

    public ArrayList<Option> bad;
    public ArrayList<Option> good;//优质标签

    /**
     * Reads bad before good because writeToParcel writes them in that order; each list is rebuilt
     * with Option.CREATOR, and a list written as null comes back as null.
     */
    protected Label(Parcel in) {
        bad = in.createTypedArrayList(Option.CREATOR);
        good = in.createTypedArrayList(Option.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bad);
        dest.writeTypedList(good);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
}
