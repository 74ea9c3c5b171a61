/*
 * Delivers a push notice as IM content tagged app:push with two public strings, type and content.
 * It round-trips through UTF-8 JSON via encode() and the byte[] constructor, and through a Parcel
 * with type written before content.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.helper.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag("app:push")
public class PushMessage extends MessageContent {
    public String type;
    public String content;

    public PushMessage() {
    }

    /**
     * Any exception while decoding is printed and both fields are left null rather than thrown to
     * the caller.
     */
    public PushMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            PushMessage pushMessage = GsonProvider.getGson().fromJson(jsonStr, PushMessage.class);
            this.type = pushMessage.type;
            this.content = pushMessage.content;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of bytes when Gson throws.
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
        return "PushMessage{" +
                "type='" + type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must keep type before content to match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.content);
    }

    protected PushMessage(Parcel in) {
        this.type = in.readString();
        this.content = in.readString();
    }

    /**
     * Used by the platform to recreate a PushMessage through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}
