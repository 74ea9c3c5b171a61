/*
 * Country entry holding a name, ISO code, calling code and a default flag, Parcelable so it can
 * pass between components. The no-argument constructor pre-fills fallback values, and
 * CountryData.getDefaultCountry returns such an instance when no entry is flagged as default.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CountryCode implements Parcelable {
    public String country;
    public String iso;
    public String code;
    public int is_default;

    /**
     * Fallback values are country "United States" and code "1", while iso stays null and
     * is_default stays 0. The Parcel constructor does not apply these values.
     */
    public CountryCode() {
        country = "United States";
        code = "1";
    }

    /**
     * Only is_default == 1 marks the default entry; any other value returns false.
     */
    public boolean isDefault() {
        return is_default == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes country, iso, code and then is_default, and the Parcel constructor reads them in that
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.iso);
        dest.writeString(this.code);
        dest.writeInt(this.is_default);
    }

    protected CountryCode(Parcel in) {
        this.country = in.readString();
        this.iso = in.readString();
        this.code = in.readString();
        this.is_default = in.readInt();
    }

    /**
     * Framework factory that rebuilds CountryCode instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CountryCode> CREATOR = new Parcelable.Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel source) {
            return new CountryCode(source);
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };
}
