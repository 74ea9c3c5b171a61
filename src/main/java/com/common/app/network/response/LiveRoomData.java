/*
 * Describes one live room: its numeric id, room number, name, banner, a total, the anchors seated
 * in it, and the optional logo, background and notice strings. It is parcelled field by field,
 * with anchors written as a typed list of Anchor items.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LiveRoomData implements Parcelable {

    public int room_id;

    public String room_no;

    public String name;

    public String banner;

    public int total;

    public List<Anchor> anchors;

    /*
     * 房间LOGO,被移除直播间LOGO可能不存在
     */
    public String logo;
    /*
     * 房间背景图长连接,房间获取为空时，使用默认图
     */
    public String background;
    /**
     * 房间通告
     */
    public String notice;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.room_id);
        dest.writeString(this.room_no);
        dest.writeString(this.name);
        dest.writeString(this.banner);
        dest.writeInt(this.total);
        // writeTypedList writes each Anchor through its own writeToParcel, and the constructor
        // rebuilds the list with Anchor.CREATOR.
        dest.writeTypedList(this.anchors);
        dest.writeString(this.logo);
        dest.writeString(this.background);
        dest.writeString(this.notice);
    }

    public LiveRoomData() {
    }

    /**
     * Must read the same sequence writeToParcel writes: an int, three strings, an int, the anchor
     * list, then three strings. A mismatch in type or position misreads every later field.
     */
    protected LiveRoomData(Parcel in) {
        this.room_id = in.readInt();
        this.room_no = in.readString();
        this.name = in.readString();
        this.banner = in.readString();
        this.total = in.readInt();
        this.anchors = in.createTypedArrayList(Anchor.CREATOR);
        this.logo = in.readString();
        this.background = in.readString();
        this.notice = in.readString();
    }

    public static final Parcelable.Creator<LiveRoomData> CREATOR = new Parcelable.Creator<LiveRoomData>() {
        @Override
        public LiveRoomData createFromParcel(Parcel source) {
            return new LiveRoomData(source);
        }

        @Override
        public LiveRoomData[] newArray(int size) {
            return new LiveRoomData[size];
        }
    };
}
