/*
 * Bundles two UserCall records (sent and received), a list of UserInfo entries and a message
 * string, and carries them between Android components as a Parcelable. Nested objects are written
 * through their own Parcelable code, so UserCall and UserInfo must themselves implement
 * Parcelable.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CallData implements Parcelable {

    public UserCall sent;
    public UserCall received;
    public ArrayList<UserInfo> rec;
    public String msg;

    public CallData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * sent and received are written with writeParcelable, which also accepts null. rec goes
     * through writeTypedList as a length followed by each element.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.sent, flags);
        dest.writeParcelable(this.received, flags);
        dest.writeTypedList(this.rec);
    }

    /**
     * The UserCall class loader lets readParcelable locate UserCall's CREATOR. rec is rebuilt
     * through UserInfo.CREATOR in the order it was written.
     */
    protected CallData(Parcel in) {
        this.sent = in.readParcelable(UserCall.class.getClassLoader());
        this.received = in.readParcelable(UserCall.class.getClassLoader());
        this.rec = in.createTypedArrayList(UserInfo.CREATOR);
    }

    /**
     * Framework factory that rebuilds CallData instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CallData> CREATOR = new Parcelable.Creator<CallData>() {
        @Override
        public CallData createFromParcel(Parcel source) {
            return new CallData(source);
        }

        @Override
        public CallData[] newArray(int size) {
            return new CallData[size];
        }
    };
}
