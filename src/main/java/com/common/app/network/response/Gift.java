/*
 * Describes one gift entry: its price kept as a string, an optional animation, an optional nested
 * Egg and a default-selection flag. Equality is decided by id alone, and equals accepts either
 * another Gift or a bare id String. The whole entry, including the Egg, round-trips through a
 * Parcel.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Gift implements Parcelable {

    public String id;
    public String name;
    public String gold;
    public String image;
    public int total;
    public int type;// 1：普通 2：暴击礼物 3：高爆礼物
    public String anim;
    public int is_egg_support;// 1:蛋壳支持 0.不支持
    public int is_more;
    public Egg egg;
    //默认选中的礼物
    public boolean isDefault;

    @Override
    public boolean equals(Object obj) {
        String id;
        if (obj instanceof String) {
            id = (String) obj;
        } else if (obj instanceof Gift) {
            id = ((Gift) obj).id;
        } else {
            id = "";
        }
        return TextUtils.equals(id, this.id);
    }

    /**
     * Parses gold as a decimal int, so "520" gives 520; a null or non-numeric gold throws
     * NumberFormatException.
     */
    public int getGiftRose() {
        return Integer.parseInt(this.gold);
    }

    /**
     * True when anim is neither null nor empty.
     */
    public boolean isShowAnim() {
        return !TextUtils.isEmpty(anim);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.gold);
        dest.writeString(this.image);
        dest.writeInt(this.total);
        dest.writeInt(this.type);
        dest.writeString(this.anim);
        dest.writeInt(this.is_egg_support);
        dest.writeInt(this.is_more);
        // A null egg is written as a null marker and read back as null; readParcelable uses Egg's
        // class loader to find its CREATOR.
        dest.writeParcelable(this.egg, flags);
        // The boolean goes through a byte, 1 for true and 0 for false, and the constructor treats
        // any non-zero byte as true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    public Gift() {
    }

    protected Gift(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.gold = in.readString();
        this.image = in.readString();
        this.total = in.readInt();
        this.type = in.readInt();
        this.anim = in.readString();
        this.is_egg_support = in.readInt();
        this.is_more = in.readInt();
        this.egg = in.readParcelable(Egg.class.getClassLoader());
        this.isDefault = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            return new Gift(source);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
