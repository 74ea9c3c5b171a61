/*
 * Wraps a call signal as IM content tagged app:call, with an int type, a UserCall payload and an
 * optional text msg. encode() writes it as UTF-8 JSON, and the byte[] constructor parses that JSON
 * with Gson and copies the three fields across. The Parcel methods carry the same fields, with the
 * UserCall nested as a Parcelable.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.helper.GsonProvider;
import com.common.app.network.response.UserCall;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag("app:call")
public class CallMessage extends MessageContent {
    public int type;
    public UserCall userCall;
    public String msg;

    public CallMessage() {
    }

    /**
     * Leaves msg null.
     */
    public CallMessage(int type, UserCall userCall) {
        this.type = type;
        this.userCall = userCall;
    }

    /**
     * On any exception while parsing or copying, the stack trace is printed and the fields stay at
     * 0 and null.
     */
    public CallMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            CallMessage callMessage = GsonProvider.getGson().fromJson(jsonStr, CallMessage.class);
            this.type = callMessage.type;
            this.userCall = callMessage.userCall;
            this.msg = callMessage.msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if Gson throws.
     */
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
        return "CallMessage{" +
                "type=" + type +
                ", userCall=" + userCall +
                ", msg='" + msg + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order type, userCall, msg must match the Parcel constructor, which needs UserCall's
     * class loader to recreate the nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.userCall, flags);
        dest.writeString(this.msg);
    }

    protected CallMessage(Parcel in) {
        this.type = in.readInt();
        this.userCall = in.readParcelable(UserCall.class.getClassLoader());
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<CallMessage> CREATOR = new Parcelable.Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel source) {
            return new CallMessage(source);
        }

        @Override
        public CallMessage[] newArray(int size) {
            return new CallMessage[size];
        }
    };
}
