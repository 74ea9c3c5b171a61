/*
 * Holds a toy id and type plus vibrate and duration ints, parcelled as two strings followed by two
 * ints in a fixed order.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class Egg implements Parcelable {

    public String toy_id;

    public String toy_type;

    public int vibrate;

    public int duration;

    @Override
    public String toString() {
        return "Egg{" +
                "toy_id='" + toy_id + '\'' +
                ", toy_type='" + toy_type + '\'' +
                ", vibrate=" + vibrate +
                ", duration=" + duration +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.toy_id);
        dest.writeString(this.toy_type);
        dest.writeInt(this.vibrate);
        dest.writeInt(this.duration);
    }

    public Egg() {
    }

    /**
     * Sets only the id and type, so vibrate and duration stay at their default of 0.
     */
    public Egg(String toy_id, String toy_type) {
        this.toy_id = toy_id;
        this.toy_type = toy_type;
    }

    /**
     * Reads in the same order writeToParcel writes; changing one side without the other shifts
     * every later value.
     */
    protected Egg(Parcel in) {
        this.toy_id = in.readString();
        this.toy_type = in.readString();
        this.vibrate = in.readInt();
        this.duration = in.readInt();
    }

    public static final Parcelable.Creator<Egg> CREATOR = new Parcelable.Creator<Egg>() {
        @Override
        public Egg createFromParcel(Parcel source) {
            return new Egg(source);
        }

        @Override
        public Egg[] newArray(int size) {
            return new Egg[size];
        }
    };
}
