/*
 * Carries a text message for a live room as IM content tagged app:live_message, pairing a room_no
 * with the message text. encode() writes both as UTF-8 JSON, and the byte[] constructor parses
 * that JSON through GsonProvider and copies the two fields. The Parcel path carries them in the
 * order room_no, then message.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.helper.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag("app:live_message")
public class LiveMessage extends MessageContent {

    private String room_no;
    private String message;

    public LiveMessage() {
    }

    public LiveMessage(String room_no, String message) {
        this.room_no = room_no;
        this.message = message;
    }

    /**
     * If parsing or copying throws, the trace is printed and both fields stay null.
     */
    public LiveMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            // The fields are copied from a parsed temporary instance, so the order of the two
            // assignments below does not matter.
            LiveMessage liveMessage = GsonProvider.getGson().fromJson(jsonStr, LiveMessage.class);
            this.message = liveMessage.message;
            this.room_no = liveMessage.room_no;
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

    public String getMessage() {
        return message;
    }

    public String getRoom_no() {
        return room_no;
    }

    @Override
    public String toString() {
        return "LiveMessage{" +
                "room_no='" + room_no + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * room_no goes first, matching the Parcel constructor's read order; swapping one side would
     * swap the two strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.room_no);
        dest.writeString(this.message);
    }

    protected LiveMessage(Parcel in) {
        this.room_no = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<LiveMessage> CREATOR = new Parcelable.Creator<LiveMessage>() {
        @Override
        public LiveMessage createFromParcel(Parcel source) {
            return new LiveMessage(source);
        }

        @Override
        public LiveMessage[] newArray(int size) {
            return new LiveMessage[size];
        }
    };
}
