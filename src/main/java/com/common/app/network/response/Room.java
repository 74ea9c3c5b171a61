/*
 * Describes a room, including its host, seat list and viewer-specific flags, and passes it between
 * Android components through Parcel. getType folds type and state into one value, and getToyId
 * reads through the optional egg_device. writeToParcel and the Parcel constructor share one field
 * order that differs from the declaration order. For example, is_buy is written before
 * is_super_manager and mode after is_anchor, so both methods must be edited together. Deprecated
 * fields are still written and read, and dropping one from only one side would misalign every
 * later value.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @description 房间列表，房间信息
 */
public class Room implements Parcelable {

    public String room_no;
    /**
     * The empty-string default here, as on system_notice and signature, holds only for objects
     * made with the no-arg constructor. The Parcel constructor overwrites it with whatever was
     * written, null included.
     */
    public String notice = "";
    public String system_notice = ""; // 新增系统通知
    public String signature = "";  //主播或状态为游戏房
    public String background; // 背景图片
    /**
     * getType returns this value unless type is -1.
     */
    public int state;//1公开秀场 2私密 3游戏
    public String ltid;
    public String nickname;
    public String photo;
    public String room_token;
    public int user_level;      //用户等级
    /**
     * Still parceled right after is_anchor, so its slot in the stream must stay even though the
     * field is deprecated.
     */
    @Deprecated
    public int mode;            //模式 0减币 1免币
    @Deprecated
    public int free_minutes;    //免币分钟数(减币模式，无用)
    public int price;           //豆价格
    public int total;           //总贝壳
    @Deprecated
    public int egg;             //拥有的坠蛋 -1:无坠蛋
    public int is_manager;      //是否是这个房间的管理员 0没 1是
    public int is_super_manager;  //是否是超级管理员 0否 1是
    @Deprecated
    public int is_buy;          // 是否已购买 0没 1是
    public int gold;            //贝壳余额
    public String is_follow;    //是否已关注？
    public int is_anchor;       //是否是主播房间
    public int is_anchor_online;//是否在线 当房间为主播房间生效：0离线，1在线
    public int is_recommend;    //0没关注 1关注
    public String fans;         //粉丝数
    public int is_vip;          //是否VIP
    public String vip_nickname; // vip 昵称
    public String vip_anim;     //VIP消息通知动画地址
    /**
     * Read by getToyId, which tolerates null here; it is still parceled through writeParcelable.
     */
    @Deprecated
    public Egg egg_device;      //砸蛋装置、蛋
    public Anchor anchor;       //主播 -1:没,主播全部内容
    public int bitrate;
    @Deprecated
    public String stpush;       //推流地址
    @Deprecated
    public String stpull;       //拉流地址
    public String next_time;
    /**
     * Besides the noted values 0 and 1, getType treats -1 specially and returns -1 whatever state
     * holds.
     */
    public int type;   //0普通公开房间 1私密房间
    public int age;       //年龄
    public String city;   //城市
    public String country;   //国家
    public String is_black;
    public int is_my;//当前访客是否是登陆用户
    public int is_hostess;//是否为女主播或游戏房间 1是 0否
    public VideoConfig config;
    public int chat;

    /**
     * Parceled as a typed list of Anchor, so Anchor's CREATOR rebuilds each entry; a null list
     * comes back as null.
     */
    public List<Anchor> onseat;

    /**
     * Returns the toy_id of egg_device, or an empty string when there is no egg_device. A null
     * toy_id inside an existing egg_device is returned as is.
     */
    public String getToyId(){
        if(egg_device != null){
            return egg_device.toy_id;
        }else{
            return "";
        }
    }

    // type 为 -1 时返回 -1，否则返回 state
    public int getType() {
        // Example: type 0 with state 3 gives 3, and type -1 with state 3 gives -1. State values
        // pass through unchanged unless type is -1.
        if (type == -1) {
            return -1;
        } else {
            return state;
        }
    }

    /**
     * No-arg constructor, which keeps the empty-string defaults above.
     */
    public Room() {
    }

    /**
     * Zero: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write here has a matching read at the same position in the Parcel constructor, so
     * change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.room_no);
        dest.writeString(this.notice);
        dest.writeString(this.system_notice);
        dest.writeString(this.signature);
        dest.writeString(this.background);
        dest.writeInt(this.state);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.photo);
        dest.writeString(this.room_token);
        dest.writeInt(this.user_level);
        dest.writeInt(this.price);
        dest.writeInt(this.total);
        dest.writeInt(this.egg);
        dest.writeInt(this.is_manager);
        dest.writeInt(this.is_buy);
        dest.writeInt(this.is_super_manager);
        dest.writeInt(this.gold);
        dest.writeString(this.is_follow);
        dest.writeInt(this.is_anchor);
        dest.writeInt(this.mode);
        dest.writeInt(this.free_minutes);
        dest.writeInt(this.is_vip);
        dest.writeString(this.vip_anim);
        dest.writeString(this.vip_nickname);
        // Nested objects go through writeParcelable, which records the class name so
        // readParcelable can rebuild them with the given class loader. A null is written as a
        // marker and read back as null.
        dest.writeParcelable(this.egg_device, flags);
        dest.writeParcelable(this.anchor, flags);
        dest.writeInt(this.is_anchor_online);
        dest.writeInt(this.is_recommend);
        dest.writeInt(this.bitrate);
        dest.writeString(this.stpush);
        dest.writeString(this.stpull);
        dest.writeInt(this.type);
        dest.writeInt(this.age);
        dest.writeString(this.fans);
        dest.writeString(this.next_time);
        dest.writeString(this.is_black);
        dest.writeInt(this.is_my);
        dest.writeInt(this.is_hostess);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeParcelable(this.config, flags);
        dest.writeInt(this.chat);
        // writeTypedList writes no per-element class names, so the reader must name Anchor.CREATOR
        // explicitly, as it does.
        dest.writeTypedList(this.onseat);
    }

    /**
     * Reads fields in writeToParcel's order; a single read out of place shifts every later value.
     */
    protected Room(Parcel in) {
        this.room_no = in.readString();
        this.notice = in.readString();
        this.system_notice = in.readString();
        this.signature = in.readString();
        this.background = in.readString();
        this.state = in.readInt();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.photo = in.readString();
        this.room_token = in.readString();
        this.user_level = in.readInt();
        this.price = in.readInt();
        this.total = in.readInt();
        this.egg = in.readInt();
        this.is_manager = in.readInt();
        this.is_buy = in.readInt();
        this.is_super_manager = in.readInt();
        this.gold = in.readInt();
        this.is_follow = in.readString();
        this.is_anchor = in.readInt();
        this.mode = in.readInt();
        this.free_minutes = in.readInt();
        this.is_vip = in.readInt();
        this.vip_anim = in.readString();
        this.vip_nickname = in.readString();
        this.egg_device = in.readParcelable(Egg.class.getClassLoader());
        this.anchor = in.readParcelable(Anchor.class.getClassLoader());
        this.is_anchor_online = in.readInt();
        this.is_recommend = in.readInt();
        this.bitrate = in.readInt();
        this.stpush = in.readString();
        this.stpull = in.readString();
        this.type = in.readInt();
        this.age = in.readInt();
        this.fans = in.readString();
        this.next_time = in.readString();
        this.is_black = in.readString();
        this.is_my = in.readInt();
        this.is_hostess = in.readInt();
        this.city = in.readString();
        this.country = in.readString();
        this.config = in.readParcelable(VideoConfig.class.getClassLoader());
        this.chat = in.readInt();
        // createTypedArrayList returns null when a null list was written, so onseat can be null
        // after unparceling.
        this.onseat = in.createTypedArrayList(Anchor.CREATOR);
    }

    /**
     * Static CREATOR that Android finds by name to rebuild Room objects and arrays of them.
     */
    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
}
