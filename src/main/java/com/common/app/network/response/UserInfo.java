/*
 * Carries a user profile as sent by the server and passes it between Android components as a
 * Parcelable. Most flags and counts arrive as strings, and a few are ints, longs or a float. The
 * lists hold nested Parcelable types (Evaluate, Barrage, Gift), and the object also nests a Room
 * and, recursively, another UserInfo in user. The parcel constructor and writeToParcel must keep
 * the same field order, which differs from the declaration order because user_label, chat and
 * later fields come at the end, so new fields should be appended at the same place in both.
 * isAnchor derives the anchor role from the business string alone.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class UserInfo implements Parcelable {

    /**
     * id : 11
     * ltid : 11
     * age : 25
     * gender : 1
     * is_vip : 0
     * user_level : VIPn
     * is_recommend : 0
     * is_top : 置顶
     * reg_time : 1639127602690
     * last_online : 2天3小时前
     * last_online_time_stamp : 1639182097
     * timestamp : 1642595056887
     * business_status : 0
     * signature :
     * business : 0
     * distance : 27815.99km
     * label : 0
     * height : 135 cm
     * gold : 33
     * call_guide_rule :
     * imgs : []
     * is_black : 0
     * is_report : 0
     * is_follow : 0
     * income : 0
     * emotion : 1
     * purpose : 5
     * evaluate : []
     * labels : 1
     * evaluate_avg_score : 0.0
     * evaluate_total : 0
     * voice_price : 15
     * video_price : 15
     * voice_path :
     * video_path :
     * cover_url :
     * evaluates : []
     * audio_intr :
     * room : null
     */

    public String id;
    public String ltid;
    public String nickname;
    public String age;
    /**
     * 1：男，2：女
     */
    public String gender;
    public String photo;
    /**
     * 是否vip
     */
    public int is_vip;
    /**
     * 0：普通用户；VIPn表示vip等级
     */
    public String user_level;
    /**
     * 是否推荐用户
     */
    public int is_recommend;
    /**
     * 推荐标签“置顶”
     */
    public String is_top;
    /**
     * The sample above shows a 13-digit value here but a 10-digit one for last_online_time_stamp,
     * so the two timestamps may not share a unit.
     */
    public long reg_time;
    /**
     * 用户是否在线或最后上线时间文案
     */
    public String last_online;
    /**
     * 最后上线的时间戳
     */
    public long last_online_time_stamp;
    /**
     * 服务器时间戳
     */
    public long timestamp;
    /**
     * 用户的业务类型，0：用户，1：主播
     */
    public String business_status;
    /**
     * 包含我的用户标签
     */
    public String user_label;
    /**
     * 个性签名
     */
    public String signature;
    /**
     * 0：用户，1：主播
     */
    public String business;
    /**
     * 距离
     */
    public String distance;
    /**
     * 未匹配到标签情况，空数组默认1，表示“他（她）什么都没有留下”，2表示“他（她）在等你，快来聊天吧”
     */
    public int label;
    public String height;
    /**
     * 金币
     */
    public String gold;
    /**
     * 提问公式
     */
    public String call_guide_rule;
    /**
     * 图片
     */
    public List<String> imgs;
    /**
     * 黑名单：是否
     */
    public String is_black;
    /**
     * 举报：是否
     */
    public String is_report;
    /**
     * 关注：是否
     */
    public String is_follow;
    /**
     * 工资id
     */
    public String income;
    /**
     * 感情状态id
     */
    public String emotion;
    /**
     * 交友目的id
     */
    public String purpose;
    /**
     * Parcelled with Evaluate.CREATOR; a null list is written as a -1 count and comes back as
     * null.
     */
    public List<Evaluate> evaluate;
    /**
     * 标签id
     */
    public String labels;
    /**
     * 平均评分级别
     */
    public float evaluate_avg_score;
    /**
     * 评价总人数
     */
    public String evaluate_total;
    /**
     * 语音金币
     */
    public String voice_price;
    /**
     * 视频金币
     */
    public String video_price;
    public String voice_path;
    public String video_path;
    public String cover_url;
    /**
     * Holds Barrage items, separate from the Evaluate list in evaluate.
     */
    public List<Barrage> evaluates;
    public String audio_intr;
    public Room room;
    /**
     * A nested profile of the same type, written and read recursively through writeParcelable and
     * readParcelable; a null value survives the round trip.
     */
    public UserInfo user;
    /**
     * 列表中是否选中，本地加的字段
     */
    public int selected;
    public int type;
    public String buser_nickname;
    public String gift_name;
    /**
     * 粉丝数
     */
    public String fans;
    public int audio_duration;
    /**
     * 我的主播bc列表，是否聊天，是发送过微信，电话，指定的url等直播，1-是，0-否
     */
    public int chat;
    public String city;
    public String country;
    /**
     * 总收入
     */
    public String total_earning;
    public List<Gift> gifts;
    public long recharge_time;
    /**
     * 充值玫瑰花
     */
    public String recharge_rose = "";
    /**
     * 是否为新人（单身）, 1是，0否
     */
    public int newer;

    /**
     * Only recharge_rose starts non-null (as an empty string); every other field keeps its Java
     * default until it is assigned.
     */
    public UserInfo() {
    }


    /**
     * Reads fields in the same order writeToParcel writes them; any mismatch in type or position
     * shifts every later read.
     */
    protected UserInfo(Parcel in) {
        id = in.readString();
        ltid = in.readString();
        nickname = in.readString();
        age = in.readString();
        gender = in.readString();
        photo = in.readString();
        is_vip = in.readInt();
        user_level = in.readString();
        is_recommend = in.readInt();
        is_top = in.readString();
        reg_time = in.readLong();
        last_online = in.readString();
        last_online_time_stamp = in.readLong();
        timestamp = in.readLong();
        business_status = in.readString();
        signature = in.readString();
        business = in.readString();
        distance = in.readString();
        label = in.readInt();
        height = in.readString();
        gold = in.readString();
        call_guide_rule = in.readString();
        // Returns null when a null list was written.
        imgs = in.createStringArrayList();
        is_black = in.readString();
        is_report = in.readString();
        is_follow = in.readString();
        income = in.readString();
        emotion = in.readString();
        purpose = in.readString();
        evaluate = in.createTypedArrayList(Evaluate.CREATOR);
        labels = in.readString();
        evaluate_avg_score = in.readFloat();
        evaluate_total = in.readString();
        voice_price = in.readString();
        video_price = in.readString();
        voice_path = in.readString();
        video_path = in.readString();
        cover_url = in.readString();
        evaluates = in.createTypedArrayList(Barrage.CREATOR);
        audio_intr = in.readString();
        room = in.readParcelable(Room.class.getClassLoader());
        // Uses UserInfo's class loader, so the nested user is rebuilt through this same
        // constructor.
        user = in.readParcelable(UserInfo.class.getClassLoader());
        selected = in.readInt();
        type = in.readInt();
        buser_nickname = in.readString();
        gift_name = in.readString();
        fans = in.readString();
        audio_duration = in.readInt();
        // user_label is read here, after audio_duration, rather than at its declared place, and
        // writeToParcel writes it at the same point.
        user_label = in.readString();
        city = in.readString();
        country = in.readString();
        total_earning = in.readString();
        chat = in.readInt();
        gifts = in.createTypedArrayList(Gift.CREATOR);
        recharge_time = in.readLong();
        // The parcelled value replaces the empty-string initializer, so null can come back if null
        // was written.
        recharge_rose = in.readString();
        newer = in.readInt();

    }


    /**
     * TextUtils.equals treats null as unequal to "0", so "0" gives false while "1", any other
     * string or null gives true. business_status is not consulted.
     */
    public boolean isAnchor() {
        return !TextUtils.equals(business, "0");
    }


    /**
     * Write order here defines the stream layout that the Parcel constructor reads back field by
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(ltid);
        dest.writeString(nickname);
        dest.writeString(age);
        dest.writeString(gender);
        dest.writeString(photo);
        dest.writeInt(is_vip);
        dest.writeString(user_level);
        dest.writeInt(is_recommend);
        dest.writeString(is_top);
        dest.writeLong(reg_time);
        dest.writeString(last_online);
        dest.writeLong(last_online_time_stamp);
        dest.writeLong(timestamp);
        dest.writeString(business_status);
        dest.writeString(signature);
        dest.writeString(business);
        dest.writeString(distance);
        dest.writeInt(label);
        dest.writeString(height);
        dest.writeString(gold);
        dest.writeString(call_guide_rule);
        // A null list is written as a -1 count, which createStringArrayList turns back into null.
        dest.writeStringList(imgs);
        dest.writeString(is_black);
        dest.writeString(is_report);
        dest.writeString(is_follow);
        dest.writeString(income);
        dest.writeString(emotion);
        dest.writeString(purpose);
        // Each element is flattened through its own writeToParcel, and the matching read uses
        // Evaluate.CREATOR.
        dest.writeTypedList(evaluate);
        dest.writeString(labels);
        dest.writeFloat(evaluate_avg_score);
        dest.writeString(evaluate_total);
        dest.writeString(voice_price);
        dest.writeString(video_price);
        dest.writeString(voice_path);
        dest.writeString(video_path);
        dest.writeString(cover_url);
        dest.writeTypedList(evaluates);
        dest.writeString(audio_intr);
        dest.writeParcelable(room, flags);
        dest.writeParcelable(user, flags);
        dest.writeInt(selected);
        dest.writeInt(type);
        dest.writeString(buser_nickname);
        dest.writeString(gift_name);
        dest.writeString(fans);
        dest.writeInt(audio_duration);
        dest.writeString(user_label);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(total_earning);
        dest.writeInt(chat);
        dest.writeTypedList(gifts);
        dest.writeLong(recharge_time);
        dest.writeString(recharge_rose);
        dest.writeInt(newer);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
