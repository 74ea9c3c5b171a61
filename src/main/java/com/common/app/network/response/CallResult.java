/*
 * Call summary holding duration text, two UserInfo lists, a payer flag, a price, a user's id,
 * nickname and photo, a call number and a Label. isMyPay turns the is_my flag into a boolean. The
 * class is Parcelable, and writeToParcel and the Parcel constructor use a sequence that differs
 * from field declaration order. Only those two methods need to agree with each other.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CallResult implements Parcelable {
    public String call_duration;
    public ArrayList<UserInfo> rec;
    public ArrayList<UserInfo> nrec;
    // 1 for my pay
    public int is_my;
    public int price;
    public String ltid;
    public String nickname;
    public String photo;
    public String call_no;

    public Label label;

    /**
     * Only exactly 1 returns true; 0 or any other value returns false.
     */
    public boolean isMyPay() {
        return is_my == 1;
    }

    public CallResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the scalars first, then both UserInfo lists via writeTypedList, then call_no, then
     * label as a nullable Parcelable. This requires Label to implement Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.call_duration);
        dest.writeInt(this.is_my);
        dest.writeInt(this.price);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.photo);
        dest.writeTypedList(this.rec);
        dest.writeTypedList(this.nrec);
        dest.writeString(this.call_no);
        dest.writeParcelable(this.label, flags);
    }

    /**
     * Mirrors writeToParcel's sequence. Both lists are rebuilt through UserInfo.CREATOR, and label
     * is rebuilt using Label's class loader.
     */
    protected CallResult(Parcel in) {
        this.call_duration = in.readString();
        this.is_my = in.readInt();
        this.price = in.readInt();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.photo = in.readString();
        this.rec = in.createTypedArrayList(UserInfo.CREATOR);
        this.nrec = in.createTypedArrayList(UserInfo.CREATOR);
        this.call_no = in.readString();
        this.label = in.readParcelable(Label.class.getClassLoader());
    }

    /**
     * Framework factory that rebuilds CallResult instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CallResult> CREATOR = new Parcelable.Creator<CallResult>() {
        @Override
        public CallResult createFromParcel(Parcel source) {
            return new CallResult(source);
        }

        @Override
        public CallResult[] newArray(int size) {
            return new CallResult[size];
        }
    };
}
