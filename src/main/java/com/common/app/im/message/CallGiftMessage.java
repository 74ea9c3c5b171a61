/*
 * Carries a gift sent during a call as IM content tagged app:call_gift, holding the gift's name,
 * logo, id and effect settings plus the sender's uid, photo and name. encode() turns the object
 * into UTF-8 JSON, and the byte[] constructor rebuilds an instance from that JSON by letting Gson
 * parse a temporary copy and then copying each field across. A separate Parcel path writes and
 * reads the same eleven fields in a fixed order. Equality looks only at the gift name.
 */
package com.common.app.im.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.app.helper.GsonProvider;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import base.util.log.Logger2;

@MessageTag(value = "app:call_gift")
public class CallGiftMessage extends MessageContent {
    private String giftName;
    private String giftLogo;
    private String uid;
    private String sentPhoto;
    private String sentName;

    /**
     * No constructor parameter or setter fills this, so it comes only from decoded JSON or a
     * Parcel and otherwise stays 0.
     */
    private int receiveGold;
    private String giftId;
    private int vibrate;//震动
    private int duration;//送礼物特效停留的时间
    private int is_egg_support;//是否支持彩蛋
    private String giftAnim;//当前礼物所关联的特效

    public CallGiftMessage() {
    }

    public CallGiftMessage(String giftName, String giftLogo, String uid) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.uid = uid;
    }

    /**
     * Leaves giftId, giftAnim and the int settings at their defaults, null or 0.
     */
    public CallGiftMessage(String giftName, String giftLogo, String uid, String sentPhoto, String sentName) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.uid = uid;
        this.sentPhoto = sentPhoto;
        this.sentName = sentName;
    }

    /**
     * Sets every field except receiveGold. The three ints arrive as is_egg_support, vibrate,
     * duration, which differs from their declaration order, and because all are int a swapped
     * argument still compiles.
     */
    public CallGiftMessage(String giftName, String giftLogo, String uid, String sentPhoto, String sentName, String giftId, String giftAnim, int is_egg_support, int vibrate, int duration) {
        this.giftName = giftName;
        this.giftLogo = giftLogo;
        this.uid = uid;
        this.sentPhoto = sentPhoto;
        this.sentName = sentName;
        this.giftId = giftId;
        this.giftAnim = giftAnim;
        this.is_egg_support = is_egg_support;
        this.vibrate = vibrate;
        this.duration = duration;
    }

    /**
     * Decodes a payload produced by encode(). Any exception while parsing or copying is printed
     * and swallowed, which leaves every field at its default instead of failing the caller.
     */
    public CallGiftMessage(byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            // Logs the raw JSON before parsing, so payloads that then fail to parse still appear
            // in the log.
            Logger2.log("im json:" + jsonStr);
            // Gson fills a throwaway instance because a constructor cannot replace itself. Its
            // fields are then copied one by one, so a field added to the class must also be copied
            // here or it is lost on decode.
            CallGiftMessage callGift = GsonProvider.getGson().fromJson(jsonStr, CallGiftMessage.class);
            this.giftName = callGift.giftName;
            this.giftLogo = callGift.giftLogo;
            this.uid = callGift.uid;
            this.sentPhoto = callGift.sentPhoto;
            this.sentName = callGift.sentName;
            this.receiveGold = callGift.receiveGold;
            this.giftId = callGift.giftId;
            this.giftAnim = callGift.giftAnim;
            this.is_egg_support = callGift.is_egg_support;
            this.duration = callGift.duration;
            this.vibrate = callGift.vibrate;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two messages are equal when their gift names match, and TextUtils.equals treats two nulls as
     * equal. For example, two messages both named Rose but with different uids are equal. Any
     * other object falls back to the superclass's equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CallGiftMessage) {
            return TextUtils.equals(((CallGiftMessage) obj).giftName, this.giftName);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Serializes through the same GsonProvider the byte[] constructor parses with, which keeps the
     * two directions symmetric. Returns null if serialization throws.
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

    public int getDuration() {
        return duration;
    }

    public String getGiftAnim() {
        return giftAnim;
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftLogo() {
        return giftLogo;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getIs_egg_support() {
        return is_egg_support;
    }

    public int getReceiveGold() {
        return receiveGold;
    }

    public String getSentName() {
        return sentName;
    }

    public String getSentPhoto() {
        return sentPhoto;
    }

    public String getUid() {
        return uid;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setGiftAnim(String giftAnim) {
        this.giftAnim = giftAnim;
    }

    public void setGiftLogo(String giftLogo) {
        this.giftLogo = giftLogo;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setSentName(String sentName) {
        this.sentName = sentName;
    }

    public void setSentPhoto(String sentPhoto) {
        this.sentPhoto = sentPhoto;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "CallGiftMessage{" +
                "giftName='" + giftName + '\'' +
                ", giftLogo='" + giftLogo + '\'' +
                ", uid='" + uid + '\'' +
                ", sentPhoto='" + sentPhoto + '\'' +
                ", sentName='" + sentName + '\'' +
                ", receiveGold=" + receiveGold +
                ", giftId='" + giftId + '\'' +
                ", vibrate=" + vibrate +
                ", duration=" + duration +
                ", is_egg_support=" + is_egg_support +
                ", giftAnim='" + giftAnim + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them, for example
     * receiveGold as an int between sentName and giftId. Changing the order on one side only
     * shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftName);
        dest.writeString(this.giftLogo);
        dest.writeString(this.uid);
        dest.writeString(this.sentPhoto);
        dest.writeString(this.sentName);
        dest.writeInt(this.receiveGold);
        dest.writeString(this.giftId);
        dest.writeInt(this.vibrate);
        dest.writeInt(this.duration);
        dest.writeInt(this.is_egg_support);
        dest.writeString(this.giftAnim);
    }

    protected CallGiftMessage(Parcel in) {
        this.giftName = in.readString();
        this.giftLogo = in.readString();
        this.uid = in.readString();
        this.sentPhoto = in.readString();
        this.sentName = in.readString();
        this.receiveGold = in.readInt();
        this.giftId = in.readString();
        this.vibrate = in.readInt();
        this.duration = in.readInt();
        this.is_egg_support = in.readInt();
        this.giftAnim = in.readString();
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<CallGiftMessage> CREATOR = new Parcelable.Creator<CallGiftMessage>() {
        @Override
        public CallGiftMessage createFromParcel(Parcel source) {
            return new CallGiftMessage(source);
        }

        @Override
        public CallGiftMessage[] newArray(int size) {
            return new CallGiftMessage[size];
        }
    };
}
