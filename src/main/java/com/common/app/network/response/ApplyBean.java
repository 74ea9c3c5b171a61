/*
 * State returned for an application: several int states and switches, voice and video paths, a
 * cover URL and a reason string, with most fields marked deprecated but still declared. The class
 * is Parcelable. writeToParcel writes ten fields in a fixed order, and the Parcel constructor
 * reads them back in the same order.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyBean implements Parcelable {
    /**
     * Deprecated fields still hold slots in the parcel layout. Removing one means deleting it at
     * the same position in both writeToParcel and the Parcel constructor.
     */
    @Deprecated
    public int voice_state;
    public int video_state;
    @Deprecated
    public int anchor_ovo_state;
    @Deprecated
    public int anchor_live_state;
    @Deprecated
    public String voice_path;
    public String video_path;

    @Deprecated
    public int voice_switch;

    @Deprecated
    public String cover_url;
    @Deprecated
    public int call_switch;
    @Deprecated
    public int video_switch;

    public String reason;

    public ApplyBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four int states, then the two path strings, voice_switch, cover_url, and finally
     * call_switch and video_switch. The constructor below must follow the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.voice_state);
        dest.writeInt(this.video_state);
        dest.writeInt(this.anchor_ovo_state);
        dest.writeInt(this.anchor_live_state);
        dest.writeString(this.voice_path);
        dest.writeString(this.video_path);
        dest.writeInt(this.voice_switch);
        dest.writeString(this.cover_url);
        dest.writeInt(this.call_switch);
        dest.writeInt(this.video_switch);
    }

    /**
     * Reads back in writeToParcel's sequence. Any mismatch would shift ints and strings into the
     * wrong fields for every later read.
     */
    protected ApplyBean(Parcel in) {
        this.voice_state = in.readInt();
        this.video_state = in.readInt();
        this.anchor_ovo_state = in.readInt();
        this.anchor_live_state = in.readInt();
        this.voice_path = in.readString();
        this.video_path = in.readString();
        this.voice_switch = in.readInt();
        this.cover_url = in.readString();
        this.call_switch = in.readInt();
        this.video_switch = in.readInt();
    }

    /**
     * Framework factory that rebuilds ApplyBean instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ApplyBean> CREATOR = new Parcelable.Creator<ApplyBean>() {
        @Override
        public ApplyBean createFromParcel(Parcel source) {
            return new ApplyBean(source);
        }

        @Override
        public ApplyBean[] newArray(int size) {
            return new ApplyBean[size];
        }
    };
}
