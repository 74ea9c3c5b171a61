/*
 * One price option with a limit value and a selected flag, parceled together with that selection
 * state.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CallPrice implements Parcelable {

    public int price;
    public int limited;
    /**
     * Written to the parcel as a single byte and read back as true for any nonzero byte.
     */
    public boolean isSelected;

    public CallPrice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes price, then limited, then the flag byte, and the Parcel constructor reads them in
     * that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.price);
        dest.writeInt(this.limited);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected CallPrice(Parcel in) {
        this.price = in.readInt();
        this.limited = in.readInt();
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Framework factory that rebuilds CallPrice instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CallPrice> CREATOR = new Parcelable.Creator<CallPrice>() {
        @Override
        public CallPrice createFromParcel(Parcel source) {
            return new CallPrice(source);
        }

        @Override
        public CallPrice[] newArray(int size) {
            return new CallPrice[size];
        }
    };
}
