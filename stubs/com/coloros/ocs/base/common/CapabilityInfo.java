/*
 * Stand-in for com.coloros.ocs.base.common.CapabilityInfo (OPPO/HeyTap OCS push SDK, not served
 * here): the capabilities a service reports to its authentication listener, carried as a Bundle
 * through a Parcel.
 */
package com.coloros.ocs.base.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CapabilityInfo implements Parcelable {

    public static final Creator<CapabilityInfo> CREATOR = new Creator<CapabilityInfo>() {
        @Override
        public CapabilityInfo createFromParcel(Parcel in) {
            return new CapabilityInfo(in.readBundle(CapabilityInfo.class.getClassLoader()));
        }

        @Override
        public CapabilityInfo[] newArray(int size) {
            return new CapabilityInfo[size];
        }
    };

    private final Bundle capabilities;

    public CapabilityInfo(Bundle capabilities) {
        this.capabilities = capabilities == null ? new Bundle() : capabilities;
    }

    public Bundle getCapabilities() {
        return capabilities;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(capabilities);
    }
}
