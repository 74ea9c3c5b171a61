/*
 * Registration request body holding a password, phone, SMS code and a latest flag, and able to
 * move between Android components as a Parcelable. writeToParcel and the Parcel constructor handle
 * the four fields in the same order, which that format requires.
 */
package com.common.app.network.body;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.network.base.BaseBody;

public class RegisterBody extends BaseBody implements Parcelable {
    public String password;
    public String phone;
    public String sms_code;
    /**
     * Starts at 1 for new instances, and the Parcel constructor replaces it with whatever value
     * was written.
     */
    public int latest = 1;

    public RegisterBody() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.password);
        dest.writeString(this.phone);
        dest.writeString(this.sms_code);
        dest.writeInt(this.latest);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field must be added
     * at the same position in both methods.
     */
    protected RegisterBody(Parcel in) {
        this.password = in.readString();
        this.phone = in.readString();
        this.sms_code = in.readString();
        this.latest = in.readInt();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<RegisterBody> CREATOR = new Parcelable.Creator<RegisterBody>() {
        @Override
        public RegisterBody createFromParcel(Parcel source) {
            return new RegisterBody(source);
        }

        @Override
        public RegisterBody[] newArray(int size) {
            return new RegisterBody[size];
        }
    };
}
