/*
 * Holds a user's full profile as public fields and moves it between Android components through
 * Parcel. The getters derive values instead of storing them: getSex and isMan read the gender
 * string, isAnchor reads business, and getAnchor_price_list marks which listed price matches
 * video_price. Parcel keeps no field names, so writeToParcel and the Parcel constructor must keep
 * the same field order. CREATOR hands the Parcel to that constructor when a MyInfo is read back.
 */
package com.common.app.network.response;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 用户详细信息
 */
public class MyInfo implements Parcelable {
    public String id;               //用户ID
    public String ltid;             //直播唯一ID
    public String nickname;         //昵称
    public String age;              //年龄
    public String gender;           //性别 1.男 0.女
    public String photo;            //头像
    public int is_vip;              //是否Vip
    public String signature;        //个性签名
    public String income;           //获取收益
    public String emotion;          //情感经历
    public String line;             //连麦开关
    public String wechat;           //微信号
    public String purpose;          //交友意愿
    public String label;            //个人标签
    public String vip_expire;       //vip到期时间 0表示不是vip 非0点表示是vip
    public long vip_expire_timestamp;          //vip到期时间 0表示不是vip 非0点表示是vip
    public String label_content;    //个人标签内容
    public String income_content;   //获取收益内容
    public String emotion_content;  //情感经历内容
    public String business;         //主播常用这个字段:0:普通用户 1:普通主播 2:超级主播
    public int live_business;       //1:普通主播 2:超级主播
    public String wurao;            //消息免打扰 1.开启 0.关闭
    public String purpose_content;  //交友意愿内容
    public String height;           //身高
    public String follows;          //关注
    public String fans;             //粉丝
    public String camera;           //前置后置摄像头 0前置 1后置
    public float evaluate_avg_score;//全部评价
    public String call_connect_rate;//接通率
    public String call_accepted_duration;       //平均接听时长(单位：分钟)
    public String min_withdraw_rose;//提现规则:最低起提币
    public String avl_withdraw_rose;//我的余额：可提币
    public String avl_withdraw_dollar;//我的余额：可提币
    public String today_earning_rose;//今日收益
    public String today_earning_dollar;//今日收益
    public int video_price;            //视频价格 0:免费 1:0.15美元 2:0.3美元 3:0.5美元 ****以后就不只有这几种选择*****
    /**
     * Kept private so callers go through getAnchor_price_list, which creates the list when it is
     * missing and refreshes each entry's isSelected flag before returning it.
     */
    private List<CallPrice> anchor_price_list;//视频聊天精准价格
    public int total_gold;        //我的红币
    public String audio_intr; //个人介绍音频url
    public long audio_duration; //个人介绍音频时长
    public String month_call_connect_rate;//月度接通率%
    public TeamBean team;

    public int user_level;    //用户等级
    public int max_level;     //最大等级
    public String next_level_gold;

    public int call_switch;  //为了显示信号布局标签 -1表示无信号 大于等于0表示有信号 0表示可接听 1表示用户忙 2表示勿扰模式
    //视频聊天价格
    public List<CallPrice> getAnchor_price_list() {
        // Creates an empty list on first access so callers never get null. The new list is stored,
        // so later calls and writeToParcel work on the same instance.
        if (anchor_price_list == null) anchor_price_list = new ArrayList<>();
        // Recomputes the flag on every call, so it follows any change to video_price. With
        // video_price 2 and entry prices 1, 2 and 3, only the second entry ends up selected. The
        // entries are changed in place.
        for (CallPrice price: anchor_price_list){
            price.isSelected = price.price == video_price;
        }
        return anchor_price_list;
    }

    /**
     * Returns the localized man label only when gender is exactly "1". Any other value, including
     * null or "0", gives the woman label.
     */
    public String getSex(Context context){
        if(TextUtils.equals(gender,"1")){
            return context.getString(R.string.man);
        }else {
            return context.getString(R.string.woman);
        }
    }

    /**
     * True for every business value other than "0", so both anchor types 1 and 2 count. A null
     * business also counts, because TextUtils.equals treats null as unequal to "0".
     */
    public boolean isAnchor(){
        return !TextUtils.equals(business,"0");
    }

    /**
     * Same rule as getSex: only the string "1" counts as male.
     */
    public boolean isMan(){
        return TextUtils.equals(gender,"1");
    }

    /**
     * Empty constructor for building a MyInfo field by field; the Parcel constructor below is the
     * other way to create one.
     */
    public MyInfo() {
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.ltid);
        dest.writeString(this.nickname);
        dest.writeString(this.age);
        dest.writeString(this.gender);
        dest.writeString(this.photo);
        dest.writeInt(this.is_vip);
        dest.writeString(this.signature);
        dest.writeString(this.income);
        dest.writeString(this.emotion);
        dest.writeString(this.line);
        dest.writeString(this.wechat);
        dest.writeString(this.purpose);
        dest.writeString(this.label);
        dest.writeString(this.vip_expire);
        dest.writeLong(this.vip_expire_timestamp);
        dest.writeString(this.label_content);
        dest.writeString(this.income_content);
        dest.writeString(this.emotion_content);
        dest.writeString(this.business);
        dest.writeInt(this.live_business);
        dest.writeString(this.wurao);
        dest.writeString(this.purpose_content);
        dest.writeString(this.height);
        dest.writeString(this.follows);
        dest.writeString(this.fans);
        dest.writeString(this.camera);
        dest.writeFloat(this.evaluate_avg_score);
        dest.writeString(this.call_connect_rate);
        dest.writeString(this.call_accepted_duration);
        dest.writeString(this.min_withdraw_rose);
        dest.writeString(this.avl_withdraw_rose);
        dest.writeString(this.avl_withdraw_dollar);
        dest.writeString(this.today_earning_rose);
        dest.writeString(this.today_earning_dollar);
        dest.writeInt(this.video_price);
        // writeList stores each element with its own type tag, which the reader resolves through
        // CallPrice's class loader.
        dest.writeList(this.anchor_price_list);
        dest.writeInt(this.total_gold);
        dest.writeString(this.audio_intr);
        // A null team is written as a null marker and comes back as null from readParcelable.
        dest.writeParcelable(this.team, flags);
        dest.writeInt(this.user_level);
        dest.writeInt(this.max_level);
        dest.writeString(this.next_level_gold);
        dest.writeInt(this.call_switch);
        // audio_duration is written after call_switch, even though it is declared earlier.
        // The reader follows this order.
        dest.writeLong(this.audio_duration);
        dest.writeString(this.month_call_connect_rate);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. readString returns null wherever a null was
     * written, so string fields keep their nulls across the round trip.
     */
    protected MyInfo(Parcel in) {
        this.id = in.readString();
        this.ltid = in.readString();
        this.nickname = in.readString();
        this.age = in.readString();
        this.gender = in.readString();
        this.photo = in.readString();
        this.is_vip = in.readInt();
        this.signature = in.readString();
        this.income = in.readString();
        this.emotion = in.readString();
        this.line = in.readString();
        this.wechat = in.readString();
        this.purpose = in.readString();
        this.label = in.readString();
        this.vip_expire = in.readString();
        this.vip_expire_timestamp = in.readLong();
        this.label_content = in.readString();
        this.income_content = in.readString();
        this.emotion_content = in.readString();
        this.business = in.readString();
        this.live_business = in.readInt();
        this.wurao = in.readString();
        this.purpose_content = in.readString();
        this.height = in.readString();
        this.follows = in.readString();
        this.fans = in.readString();
        this.camera = in.readString();
        this.evaluate_avg_score = in.readFloat();
        this.call_connect_rate = in.readString();
        this.call_accepted_duration = in.readString();
        this.min_withdraw_rose = in.readString();
        this.avl_withdraw_rose = in.readString();
        this.avl_withdraw_dollar = in.readString();
        this.today_earning_rose = in.readString();
        this.today_earning_dollar = in.readString();
        this.video_price = in.readInt();
        // readList appends into the list it is given, so a fresh list is created first. The class
        // loader lets the Parcel rebuild the CallPrice elements.
        this.anchor_price_list = new ArrayList<CallPrice>();
        in.readList(this.anchor_price_list, CallPrice.class.getClassLoader());
        this.total_gold = in.readInt();
        this.audio_intr = in.readString();
        this.team = in.readParcelable(TeamBean.class.getClassLoader());
        this.user_level = in.readInt();
        this.max_level = in.readInt();
        this.next_level_gold = in.readString();
        this.call_switch = in.readInt();
        this.audio_duration = in.readLong();
        this.month_call_connect_rate = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild MyInfo objects, both single
     * objects and arrays.
     */
    public static final Creator<MyInfo> CREATOR = new Creator<MyInfo>() {
        @Override
        public MyInfo createFromParcel(Parcel source) {
            return new MyInfo(source);
        }

        @Override
        public MyInfo[] newArray(int size) {
            return new MyInfo[size];
        }
    };
}
