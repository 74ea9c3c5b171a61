/*
 * Represents a gift shown in a chat as IM content tagged app:gift, holding the gift's name and
 * logo and the sender's photo and nickname. Unlike the other tags here, it also sets the ISCOUNTED
 * flag. encode() and the byte[] constructor form a UTF-8 JSON round trip through GsonProvider, and
 * the Parcel methods carry the same four strings in matching order. GiftMessageProvider renders
 * this type in the chat list.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.common.app.helper.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

@MessageTag(value = "app:gift", flag = MessageTag.ISCOUNTED)
public class GiftMessage extends MessageContent {

    private String giftName;
    private String giftLogo;
    private String photo;
    private String nickname;

    public GiftMessage() {
    }

    public GiftMessage(String giftName, String giftLogo, String photo, String nickname) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.photo = photo;
        this.nickname = nickname;
    }

    /**
     * Leaves photo and nickname null. No setters exist for them, so they can only come from the
     * four-argument constructor, JSON or a Parcel.
     */
    public GiftMessage(String giftName, String giftLogo) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
    }

    /**
     * Reads the parsed copy through its getters. An exception anywhere is printed and leaves all
     * fields null.
     */
    public GiftMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            GiftMessage gift = GsonProvider.getGson().fromJson(jsonStr, GiftMessage.class);
            this.giftName = gift.getGiftName();
            this.giftLogo = gift.getGiftLogo();
            this.photo = gift.getPhoto();
            this.nickname = gift.getNickname();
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

    public String getGiftLogo() {
        return giftLogo;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setGiftLogo(String giftLogo) {
        this.giftLogo = giftLogo;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    @Override
    public String toString() {
        return "GiftMessage{" +
                "giftName='" + giftName + '\'' +
                ", giftLogo='" + giftLogo + '\'' +
                ", photo='" + photo + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order giftName, giftLogo, photo, nickname must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftName);
        dest.writeString(this.giftLogo);
        dest.writeString(this.photo);
        dest.writeString(this.nickname);
    }

    protected GiftMessage(Parcel in) {
        this.giftName = in.readString();
        this.giftLogo = in.readString();
        this.photo = in.readString();
        this.nickname = in.readString();
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GiftMessage> CREATOR = new Parcelable.Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel source) {
            return new GiftMessage(source);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };
}
