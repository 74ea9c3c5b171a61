/*
 * Describes the family a user belongs to, with its ids, name, description, contact and review
 * state, and carries it through Parcel. isNoTeam decides membership from id alone: null, empty or
 * "0" means no family, and anything else counts as one. The seven fields are written and read in
 * declaration order, so both methods must change together.
 */
package com.common.app.network.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TeamBean implements Parcelable {
    public String id; // "0",   // 家族ID(>0),
    public String name; // "",  // 家族名称,
    public String ghid;// "",   // 公会ID(>0),
    public String desc; // "",   // 家族简介,
    public int is_chairman; // 0,         // 是否会长 0:否 1.是,
    public String email; // "",       // 联系邮箱,
    public int state;      // 状态 0未认证 1已认证
    // 多语言：
    // 0:未申请（可申请）；  = [ "apply"： 00 ]
    // 1:已申请，等待审核（不能申请，需等待）；
    // = [ "studio_apply"： 01 ]
    // 2:审核拒绝，需要重新申请状态（可申请）；
    // = [ "studio_apply_failure"： 02 ]
    // 3:审核通过（不能申请）；
    // = [ "studio_apply_applying"： 03 ]
    public boolean isNoTeam(){
        // Example: id null, "" or "0" returns true; "12" returns false, and so does " 0" with a
        // space, since it is not equal to "0".
        if(id == null || TextUtils.isEmpty(id)){
            return true;
        }
        return TextUtils.equals(id,"0");
    }
    public TeamBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.ghid);
        dest.writeString(this.desc);
        dest.writeInt(this.is_chairman);
        dest.writeString(this.email);
        dest.writeInt(this.state);
    }

    protected TeamBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.ghid = in.readString();
        this.desc = in.readString();
        this.is_chairman = in.readInt();
        this.email = in.readString();
        this.state = in.readInt();
    }

    public static final Creator<TeamBean> CREATOR = new Creator<TeamBean>() {
        @Override
        public TeamBean createFromParcel(Parcel source) {
            return new TeamBean(source);
        }

        @Override
        public TeamBean[] newArray(int size) {
            return new TeamBean[size];
        }
    };
}
