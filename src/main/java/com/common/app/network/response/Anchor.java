/*
 * Profile and state for one participant: id, photo, seat, level, role flags (anchor, hostess,
 * manager, VIP), follow state and microphone state. Instances are built from the logged-in user in
 * UserStore, from a Room, or from a UserCall. Identity is ltid alone, because equals and hashCode
 * both use only that field. The mike getters and setters are backed by 0/1 integer flags. The
 * class is Parcelable, so writeToParcel and the Parcel constructor must keep exactly the same
 * field sequence.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.common.app.account2.UserStore;

public class Anchor implements Parcelable {

    public Anchor() {
    }

    /**
     * No factory method sets this. It defaults to false and is parceled as a single byte.
     */
    public boolean isSelected;

    /**
     * Fills only ltid, photo and nickname from the current UserStore instance. Every other field
     * keeps its default, including is_open_mike, which is 1.
     */
    public static Anchor createAnchor() {
        Anchor anchor = new Anchor();
        anchor.ltid = UserStore.getInstance().getUuid();
        anchor.photo = UserStore.getInstance().getPhoto();
        anchor.nickname = UserStore.getInstance().getNickname();
        return anchor;
    }

    /**
     * Copies identity, level, manager, VIP, anchor, hostess and is_my fields from the room. Seat,
     * follow state and both mike flags stay at their defaults.
     */
    public static Anchor createAnchor(Room room) {
        Anchor anchor = new Anchor();
        anchor.ltid = room.ltid;
        anchor.photo = room.photo;
        anchor.nickname = room.nickname;
        anchor.user_level = room.user_level;

        anchor.is_manager = room.is_manager;
        anchor.is_super_manager = room.is_super_manager;

        anchor.is_vip = room.is_vip;
        anchor.vip_anim = room.vip_anim;
        anchor.vip_nickname = room.vip_nickname;

        anchor.is_anchor = room.is_anchor;
        anchor.is_hostess = room.is_hostess;

        anchor.is_my = room.is_my;

        return anchor;
    }

    /**
     * Builds the same three-field anchor from UserStore that the no-argument createAnchor builds.
     */
    public static Anchor createUserAnchor() {
        Anchor anchor = new Anchor();
        anchor.ltid = UserStore.getInstance().getUuid();
        anchor.photo = UserStore.getInstance().getPhoto();
        anchor.nickname = UserStore.getInstance().getNickname();
        return anchor;
    }

    /**
     * Copies ltid, photo and nickname from the call. is_anchor_online becomes 0 when
     * caller.isMyPay() is true and 1 when it is false.
     */
    public static Anchor createAnchor(UserCall caller) {
        Anchor anchor = new Anchor();
        anchor.ltid = caller.ltid;
        anchor.photo = caller.photo;
        anchor.nickname = caller.nickname;

        anchor.is_anchor_online = caller.isMyPay() ? 0 : 1;

        return anchor;
    }

    /**
     * Only the value 1 counts as true; 0 or any other number reads as false.
     */
    public boolean isOnMike() {
        return is_on_mike == 1;
    }

    /**
     * Because is_open_mike starts at 1, a new Anchor reports true here until setIsOpenMike(false)
     * runs or a parcel supplies another value.
     */
    public boolean isOpenMike() {
        return is_open_mike == 1;
    }

    /**
     * Stores the boolean as 1 or 0, so isOnMike() reads back what was set.
     */
    public void setIsOnMike(boolean on) {
        is_on_mike = on ? 1 : 0;
    }

    /**
     * Stores the boolean as 1 or 0, matching the only value isOpenMike() accepts as true.
     */
    public void setIsOpenMike(boolean open) {
        is_open_mike = open ? 1 : 0;
    }

    public String ltid;
    public String photo;
    public int seat;
    public String nickname;
    public int user_level;
    public int is_follow;
    public int        is_hostin;
    public String     business;
    public String     total_expense;
    public String     gold;
    public float      evaluate_avg_score;
    public String     signature;
    public int        is_anchor;
    public int        is_onseat;//是否上麦
    public int        gift_total;//總送禮數
    public int        is_hostess;
    public int is_kick;
    /**
     * Defaults to 1, while every other int flag here defaults to 0.
     */
    public int is_open_mike = 1;
    public int is_on_mike;


    public int is_manager;
    public int is_super_manager;

    public int is_vip;
    public String vip_anim;
    public String vip_nickname;
    public int is_my;
    public int chat;
    public boolean        isShowVieo;
    public int        is_anchor_online;
    public int manage_btn;
    public int hostess_btn;
    public String total_earning;

    /**
     * Must read in exactly writeToParcel's sequence, not declaration order. Booleans come back
     * from single bytes, where any nonzero byte means true.
     */
    protected Anchor(Parcel in) {
        this.ltid = in.readString();
        this.photo = in.readString();
        this.seat = in.readInt();
        this.nickname = in.readString();
        this.user_level = in.readInt();
        this.is_follow = in.readInt();
        this.is_hostin = in.readInt();
        this.business = in.readString();
        this.total_expense = in.readString();
        this.gold = in.readString();
        this.evaluate_avg_score = in.readFloat();
        this.signature = in.readString();
        this.isSelected = in.readByte() != 0;
        this.is_anchor = in.readInt();
        this.is_onseat = in.readInt();
        this.gift_total = in.readInt();
        this.is_hostess = in.readInt();
        this.is_kick = in.readInt();
        this.is_open_mike = in.readInt();
        this.is_on_mike = in.readInt();
        this.is_manager = in.readInt();
        this.is_vip = in.readInt();
        this.vip_anim = in.readString();
        this.vip_nickname = in.readString();
        this.is_my = in.readInt();
        this.chat = in.readInt();
        this.isShowVieo = in.readByte() != 0;
        this.is_anchor_online = in.readInt();
        this.is_super_manager = in.readInt();
        this.manage_btn = in.readInt();
        this.hostess_btn = in.readInt();
        this.total_earning = in.readString();
    }

    /**
     * Minimal instance holding only the id, which is enough for equality checks because equals
     * depends solely on ltid.
     */
    public Anchor(String ltid) {
        this.ltid = ltid;
    }

    /**
     * Accepts either another Anchor or a bare id String, so anchor.equals(idString) compares ids
     * directly. For null or any other type, the empty string is compared against ltid.
     */
    @Override
    public boolean equals(Object obj) {
        String uuid = "";
        if (obj instanceof String) {
            uuid = (String) obj;
        } else if (obj instanceof Anchor) {
            uuid = ((Anchor) obj).ltid;
        }
        return TextUtils.equals(uuid, ltid);
    }

    @Override
    public int hashCode() {
        return ltid == null ? 0 : ltid.hashCode();
    }

    @Override
    public String toString() {
        // Lists every parceled field in parcel order, for logging and debugging.
        return "Anchor{" +
                "ltid='" + ltid + '\'' +
                ", photo='" + photo + '\'' +
                ", seat=" + seat +
                ", nickname='" + nickname + '\'' +
                ", user_level=" + user_level +
                ", is_follow=" + is_follow +
                ", is_hostin=" + is_hostin +
                ", business='" + business + '\'' +
                ", total_expense='" + total_expense + '\'' +
                ", gold='" + gold + '\'' +
                ", evaluate_avg_score=" + evaluate_avg_score +
                ", signature='" + signature + '\'' +
                ", isSelected=" + isSelected +
                ", is_anchor=" + is_anchor +
                ", is_onseat=" + is_onseat +
                ", gift_total=" + gift_total +
                ", is_hostess=" + is_hostess +
                ", is_kick=" + is_kick +
                ", is_open_mike=" + is_open_mike +
                ", is_on_mike=" + is_on_mike +
                ", is_manager=" + is_manager +
                ", is_vip=" + is_vip +
                ", vip_anim='" + vip_anim + '\'' +
                ", vip_nickname='" + vip_nickname + '\'' +
                ", is_my=" + is_my +
                ", chat=" + chat +
                ", isShowVieo=" + isShowVieo +
                ", is_anchor_online=" + is_anchor_online +
                ", is_super_manager=" + is_super_manager +
                ", manage_btn=" + manage_btn +
                ", hostess_btn=" + hostess_btn +
                ", total_earning='" + total_earning + '\'' +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ltid);
        dest.writeString(this.photo);
        dest.writeInt(this.seat);
        dest.writeString(this.nickname);
        dest.writeInt(this.user_level);
        dest.writeInt(this.is_follow);
        dest.writeInt(this.is_hostin);
        dest.writeString(this.business);
        dest.writeString(this.total_expense);
        dest.writeString(this.gold);
        dest.writeFloat(this.evaluate_avg_score);
        dest.writeString(this.signature);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.is_anchor);
        dest.writeInt(this.is_onseat);
        dest.writeInt(this.gift_total);
        dest.writeInt(this.is_hostess);
        dest.writeInt(this.is_kick);
        dest.writeInt(this.is_open_mike);
        dest.writeInt(this.is_on_mike);
        dest.writeInt(this.is_manager);
        dest.writeInt(this.is_vip);
        dest.writeString(this.vip_anim);
        dest.writeString(this.vip_nickname);
        dest.writeInt(this.is_my);
        dest.writeInt(this.chat);
        dest.writeByte(this.isShowVieo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.is_anchor_online);
        dest.writeInt(this.is_super_manager);
        dest.writeInt(this.manage_btn);
        dest.writeInt(this.hostess_btn);
        dest.writeString(this.total_earning);
    }

    /**
     * Framework factory that rebuilds Anchor instances and arrays through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Anchor> CREATOR = new Parcelable.Creator<Anchor>() {
        @Override
        public Anchor createFromParcel(Parcel source) {
            return new Anchor(source);
        }

        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }
    };
}
