/*
 * Keeps the signed-in user's profile, session token, flags and notification counters in one
 * private preferences file, reached through a lazily created singleton. Login data arrives via
 * saveLogin, which stores the response fields, connects the IM client and refreshes its user
 * cache. updateInfo later rewrites the profile subset, and logout2 clears only the session fields.
 * Getters read straight from preferences with fixed defaults, and several flags are stored as
 * strings or ints and compared to "1", "2" or "0". Writes use apply, so they land in memory at
 * once and reach disk in the background.
 */
package com.common.app.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.common.app.helper.TimeUtils;
import com.common.app.im.ImHelper;
import com.common.app.network.response.Login;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.App;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.UUID;

public class UserStore {
    /**
     * Volatile so that, under double-checked locking, a thread that sees a non-null instance also
     * sees it fully constructed.
     */
    private static volatile UserStore instance;

    private UserStore() {
    }

    public static UserStore getInstance() {
        // The unlocked check skips synchronizing once the instance exists; the second check inside
        // the lock stops two racing threads from each building one.
        if (instance == null) {
            synchronized (UserStore.class) {
                if (instance == null) {
                    instance = new UserStore();
                }
            }
        }
        return instance;
    }

    private void setUuidImei(String uuidImei) {
        getPreferences().edit().putString("user_uuid_imei", uuidImei).apply();
    }

    private void setLoggedIn(boolean isLoggedIn) {
        getPreferences().edit().putBoolean("is_login", isLoggedIn).apply();
    }

    private void setLoginType(String loginType) {
        getPreferences().edit().putString("user_login_type", loginType).apply();
    }

    private void setAnchor(String anchor) {
        getPreferences().edit().putString("user_anchor", anchor).apply();
    }

    private void setLiveAnchor(int liveAnchor) {
        getPreferences().edit().putInt("user_live_anchor", liveAnchor).apply();
    }

    private void setNickname(String nickname) {
        getPreferences().edit().putString("user_nickname", nickname).apply();
    }

    private void setPhoto(String photo) {
        getPreferences().edit().putString("user_photo", photo).apply();
    }

    private void setSex(String sex) {
        getPreferences().edit().putString("user_sex", sex).apply();
    }

    /**
     * Looked up on every call rather than held, so the application instance must exist before any
     * read or write.
     */
    private SharedPreferences getPreferences() {
        return App.getInstance().getSharedPreferences("data_user", Context.MODE_PRIVATE);
    }

    public boolean isTranslationMessage() {
        // Defaults to true when never set, so translation is on for a fresh install.
        return getPreferences().getBoolean("translation_message", true);
    }

    public boolean isOpenCamera() {
        String open = getPreferences().getString("user_open_camera", "");
        // Stored as a string; only exactly "1" counts as on, so the empty default or any other
        // value reads as off.
        return TextUtils.equals(open, "1");
    }

    public boolean isFemale() {
        String sex = getPreferences().getString("user_sex", "");
        // Only the stored string "2" means female; the empty default and any other value give
        // false.
        return TextUtils.equals(sex, "2");
    }

    /**
     * Stores every login field, then connects the IM client with the new token and seeds its cache
     * with this user's id, name and photo.
     */
    public void saveLogin(Login user) {
        setLoggedIn(true);
        setToken(user.token);
        setUuid(user.ltid);
        setImToken(user.rong_token);
        setNickname(user.nickname);
        setPhoto(user.photo);
        // The timestamp is in seconds; the L suffix makes the product a long, so 60 becomes 60000
        // ms before it is formatted to a string.
        setVipExpire(TimeUtils.format(user.vip_expire_timestamp * 1000L));
        setLoginType(user.reg_type);
        setSex(user.gender);
        setPhone(user.phone);
        setBalance(user.total_gold);
        setFacebook(user.facebook);
        setCamera(user.camera);
        setAnchor(user.business);
        setLiveAnchor(user.live_business);
        setAnchor1v1(user.call_switch);
        // Connects with the token taken straight from the login response, the same value just
        // stored under user_im_token.
        ImHelper.connect(user.rong_token);

        RongIM.getInstance().refreshUserInfoCache(
                new UserInfo(user.ltid, user.nickname, Uri.parse(user.photo)));
    }

    /**
     * Clears only the login flag, token and balance, and re-arms the loading guide; uuid,
     * nickname, photo, phone and the other profile keys stay stored.
     */
    public void logout2() {
        setLoggedIn(false);
        setToken("");
        setBalance(0);
        setLoadingDetailsGuideShow(true);
        RongIM.getInstance().logout();
    }

    public void setAnchor1v1(int anchor1v1) {
        getPreferences().edit().putInt("user_anchor_1v1", anchor1v1).apply();
    }

    public void setBalance(int balance) {
        getPreferences().edit().putInt("user_balance", balance).apply();
    }

    public void setImToken(String token) {
        getPreferences().edit().putString("user_im_token", token).apply();
    }

    public void setLoadingDetailsGuideShow(boolean isShow) {
        getPreferences().edit().putBoolean("loading_details_guide_show", isShow).apply();
    }

    public void setMatchHeartGuide(boolean isShow) {
        getPreferences().edit().putBoolean("match_heart_guide", isShow).apply();
    }

    public void setPushCallMessage(int count) {
        getPreferences().edit().putInt("push_call_message", count).apply();
    }

    public void setPushDynamicMessageLastContent(String content) {
        getPreferences().edit().putString("push_dynamic_message_last_content", content).apply();
    }

    public void setPushDynamicMessage(int count) {
        getPreferences().edit().putInt("push_dynamic_message", count).apply();
    }

    public void setPushLookMessageLastContent(String content) {
        getPreferences().edit().putString("push_look_message_last_content", content).apply();
    }

    public void setPushLookMessage(int count) {
        getPreferences().edit().putInt("push_look_message", count).apply();
    }

    public void setPushSystemMessageLastContent(String content) {
        getPreferences().edit().putString("push_system_message_last_content", content).apply();
    }

    public void setPushSystemMessage(int count) {
        getPreferences().edit().putInt("push_system_message", count).apply();
    }

    public void setToken(String token) {
        getPreferences().edit().putString("user_token", token).apply();
    }

    public void setTranslationMessage(boolean isTranslation) {
        getPreferences().edit().putBoolean("translation_message", isTranslation).apply();
    }

    public void setUserAct(int act) {
        getPreferences().edit().putInt("user_act", act).apply();
    }

    public void setFacebook(String uuid) {
        getPreferences().edit().putString("user_facebook", uuid).apply();
    }

    /**
     * Returns a constant 0 and reads no preference.
     */
    public int getDefaultCode() {
        return 0;
    }

    public int getBalance() {
        return getPreferences().getInt("user_balance", 0);
    }

    public String getFacebook() {
        return getPreferences().getString("user_facebook", "");
    }

    public void setCamera(String open) {
        getPreferences().edit().putString("user_open_camera", open).apply();
    }

    public String getImToken() {
        return getPreferences().getString("user_im_token", "");
    }

    public void setPhone(String phone) {
        getPreferences().edit().putString("user_phone", phone).apply();
    }

    public String getUuidImei() {
        String uuid = getPreferences().getString("user_uuid_imei", "");
        // An empty stored value counts as absent, so a random UUID is generated and saved, and
        // later calls return that same id until the preferences are cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            setUuidImei(uuid);
        }
        return uuid;
    }

    public String getLoginType() {
        // Falls back to "0" when no login type has been stored.
        return getPreferences().getString("user_login_type", "0");
    }

    public void setUuid(String uuid) {
        getPreferences().edit().putString("user_uuid", uuid).apply();
    }

    public String getPhone() {
        return getPreferences().getString("user_phone", "");
    }

    public void setVipExpire(String vipExpire) {
        getPreferences().edit().putString("user_vip_expire", vipExpire).apply();
    }

    /**
     * Phone number with all but the last four characters replaced by "*".
     */
    public String getMaskedPhone() {
        char[] chars = getPhone().toCharArray();
        int length = chars.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Keeps the last four positions and masks the rest, so "123456" gives "**3456". With
            // four or fewer characters, length - 4 is at most 0 and nothing is masked; an empty
            // phone yields an empty string.
            if (length - 4 <= i) {
                sb.append(chars[i]);
            } else {
                sb.append("*");
            }
        }
        return sb.toString();
    }

    /**
     * Refreshes the profile fields from a profile response without touching the login flag, token,
     * phone, login type or IM connection, then updates the IM user cache.
     */
    public void updateInfo(MyInfo myInfo) {
        setNickname(myInfo.nickname);
        setPhoto(myInfo.photo);
        setVipExpire(TimeUtils.format(myInfo.vip_expire_timestamp * 1000L));
        setBalance(myInfo.total_gold);
        setCamera(myInfo.camera);
        setSex(myInfo.gender);
        setAnchor(myInfo.business);
        setLiveAnchor(myInfo.live_business);
        setAnchor1v1(myInfo.call_switch);

        // 刷新聊天
        RongIM.getInstance().refreshUserInfoCache(
                new UserInfo(myInfo.ltid, myInfo.nickname, Uri.parse(myInfo.photo)));
    }

    public int getPushCallMessage() {
        return getPreferences().getInt("push_call_message", 0);
    }

    public int getPushDynamicMessage() {
        return getPreferences().getInt("push_dynamic_message", 0);
    }

    public int getPushLookMessage() {
        return getPreferences().getInt("push_look_message", 0);
    }

    public int getPushSystemMessage() {
        return getPreferences().getInt("push_system_message", 0);
    }

    public void increaseCallRefuseTimes() {
        // Reads the count, adds one and writes it back; the count starts from 0 when never stored.
        int times = getCallRefuseTimes();
        times++;
        getPreferences().edit().putInt("call_refuse_times", times).apply();
    }

    public int getCallRefuseTimes() {
        return getPreferences().getInt("call_refuse_times", 0);
    }

    public String getToken() {
        return getPreferences().getString("user_token", "");
    }

    public String getNickname() {
        return getPreferences().getString("user_nickname", "");
    }

    public String getPhoto() {
        return getPreferences().getString("user_photo", "");
    }

    public String getUuid() {
        return getPreferences().getString("user_uuid", "");
    }

    public boolean isCurrentUser(String uuid) {
        // Compares against the stored uuid, which is empty before any login.
        return TextUtils.equals(uuid, getUuid());
    }

    public boolean isUserAct() {
        int act = getPreferences().getInt("user_act", 0);
        // Only the stored int 1 counts; the default 0 and any other value give false.
        return act == 1;
    }

    public boolean isAnchor1v1() {
        return getPreferences().getInt("user_anchor_1v1", 0) == 1;
    }

    public boolean isAnchor() {
        String business = getPreferences().getString("user_anchor", "");
        // Only the exact string "0" means not an anchor, so the empty default before any save
        // reads as an anchor.
        return !TextUtils.equals(business, "0");
    }

    public boolean isLoadingDetailsGuideShow() {
        // Defaults to true, and logout2 sets it back to true.
        return getPreferences().getBoolean("loading_details_guide_show", true);
    }

    public boolean isLiveAnchor() {
        return getPreferences().getInt("user_live_anchor", 0) == 1;
    }

    public boolean isLoggedIn() {
        return getPreferences().getBoolean("is_login", false);
    }

    public boolean isMatchHeartGuide() {
        // Defaults to true until setMatchHeartGuide stores otherwise.
        return getPreferences().getBoolean("match_heart_guide", true);
    }

}
