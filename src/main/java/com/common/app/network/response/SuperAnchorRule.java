/*
 * Carries an image and a text for a rule screen and makes them Parcelable. The two strings are
 * written and read in the same order, image first, and either may be null.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class SuperAnchorRule implements Parcelable {
    public String image;
    public String text;

    public SuperAnchorRule() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.text);
    }

    protected SuperAnchorRule(Parcel in) {
        this.image = in.readString();
        this.text = in.readString();
    }

    /**
     * Declared with the explicit Parcelable.Creator type, which matches Creator as used in the
     * other classes.
     */
    public static final Parcelable.Creator<SuperAnchorRule> CREATOR = new Parcelable.Creator<SuperAnchorRule>() {
        @Override
        public SuperAnchorRule createFromParcel(Parcel source) {
            return new SuperAnchorRule(source);
        }

        @Override
        public SuperAnchorRule[] newArray(int size) {
            return new SuperAnchorRule[size];
        }
    };
}
