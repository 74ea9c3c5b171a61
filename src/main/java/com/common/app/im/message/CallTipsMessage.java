/*
 * Holds a call-related tip as IM content tagged app:call_tips, with three public string fields,
 * tips, call_no and type. These are assigned directly, since the class offers no setters or field
 * constructor. encode() turns the object into UTF-8 JSON, and the byte[] constructor reverses that
 * through Gson by copying each field from a parsed temporary instance.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.helper.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag("app:call_tips")
public class CallTipsMessage extends MessageContent {
    public String tips;
    public String call_no;
    public String type;

    public CallTipsMessage() {
    }

    /**
     * Decode failures are printed and swallowed, leaving all three fields null.
     */
    public CallTipsMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            // The values are copied from a parsed copy rather than assigned to this object,
            // because a constructor cannot replace its own instance.
            CallTipsMessage callMessage = GsonProvider.getGson().fromJson(jsonStr, CallTipsMessage.class);
            this.tips = callMessage.tips;
            this.call_no = callMessage.call_no;
            this.type = callMessage.type;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        try {
            String jsonStr = GsonProvider.getGson().toJson(this);
            return jsonStr.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "CallTipsMessage{" +
                "tips='" + tips + '\'' +
                ", call_no='" + call_no + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order tips, call_no, type mirrors the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tips);
        dest.writeString(this.call_no);
        dest.writeString(this.type);
    }

    protected CallTipsMessage(Parcel in) {
        this.tips = in.readString();
        this.call_no = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<CallTipsMessage> CREATOR = new Parcelable.Creator<CallTipsMessage>() {
        @Override
        public CallTipsMessage createFromParcel(Parcel source) {
            return new CallTipsMessage(source);
        }

        @Override
        public CallTipsMessage[] newArray(int size) {
            return new CallTipsMessage[size];
        }
    };
}
