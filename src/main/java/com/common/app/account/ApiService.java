/*
 * Declares the server's HTTP endpoints, which ApiClient turns into a Retrofit proxy. Each method
 * maps to one request whose path is resolved against BaseUrlConfig.BASE_URL. @Query values go into
 * the URL, and @Field or @FieldMap values go into a form-encoded body. Every method except
 * fetchUrl returns an Observable<BaseResponse<T>> from the RxJava2 adapter. Nothing is sent until
 * subscription, each subscription sends its own request, and the request runs on the subscribing
 * thread, so callers add subscribeOn as LocationHelper does.
 */
package com.common.app.account;

import io.reactivex.Observable;

import com.common.app.network.base.BaseResponse;
import com.common.app.network.response.Album;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.DynamicMessage;
import com.common.app.network.response.Blacklist;
import com.common.app.network.response.CallData;
import com.common.app.network.response.CallKeeping;
import com.common.app.network.response.CallRecord;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Chat;
import com.common.app.network.response.Comment;
import com.common.app.network.response.Config;
import com.common.app.network.response.CountryData;
import com.common.app.network.response.Evaluate;
import com.common.app.network.response.GiftData;
import com.common.app.network.response.GreetData;
import com.common.app.network.response.HomeData;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.LiveGiftData;
import com.common.app.network.response.LiveIncome;
import com.common.app.network.response.LiveRoom;
import com.common.app.network.response.LiveRoomInfo;
import com.common.app.network.response.Login;
import com.common.app.network.response.Lottery;
import com.common.app.network.response.LotteryInfo;
import com.common.app.network.response.MAnchor;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.Nation;
import com.common.app.network.response.Option;
import com.common.app.network.response.Pay;
import com.common.app.network.response.PayData;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.Room;
import com.common.app.network.response.Rose;
import com.common.app.network.response.RoseRecord;
import com.common.app.network.response.SearchInfo;
import com.common.app.network.response.SettingInfo;
import com.common.app.network.response.Share;
import com.common.app.network.response.ShareDetails;
import com.common.app.network.response.Show1V1View;
import com.common.app.network.response.SmsCode;
import com.common.app.network.response.StudioInfo;
import com.common.app.network.response.SystemMessage;
import com.common.app.network.response.Task;
import com.common.app.network.response.TeamBean;
import com.common.app.network.response.UpdateInfo;
import com.common.app.network.response.UserInfo;
import com.common.app.network.response.VipData;
import com.common.app.network.response.Wallet;
import com.common.app.network.response.Withdraw;
import com.common.app.network.response.WithdrawRecord;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * loginWithPhone, loginWithFacebook and login all POST to the same "login" path and differ
     * only in the form fields they send. A null phone or password is left out of the body, not
     * sent empty.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseResponse<Login>> loginWithPhone(@Field("phone") String phone,
                                                   @Field("password") String password);

    @FormUrlEncoded
    @POST("login")
    Observable<BaseResponse<Login>> loginWithFacebook(@Field("facebook") String facebook);

    /**
     * A GET whose two values travel in the query string; a null nextTime or roomNo is simply
     * omitted from the URL.
     */
    @GET("room/close")
    Observable<BaseResponse<Object>> closeRoom(@Query("next_time") String nextTime,
                                               @Query("room_no") String roomNo);

    @POST("login")
    Observable<BaseResponse<Login>> login();

    @FormUrlEncoded
    @POST("studio/apply")
    Observable<BaseResponse<Object>> applyStudio(@Field("type") String type,
                                                 @Field("path") String path);

    @GET("live/profile")
    Observable<BaseResponse<Anchor>> getLiveProfile(@Query("ltid") String ltid,
                                                    @Query("room") String room);

    /**
     * Primitive int parameters are always sent, so 0 arrives as "0"; only null object values can
     * be left out.
     */
    @GET("message/barrage")
    Observable<BaseResponse<ListInfo<UserInfo>>> getBarrageMessages(@Query("gift_barrage") int gift_barrage,
                                                                    @Query("lottery_barrage") int lottery_barrage);

    /**
     * Sends the same three fields as sendGift, plus room_no, but to gift/send_bag_gift.
     */
    @FormUrlEncoded
    @POST("gift/send_bag_gift")
    Observable<BaseResponse<LiveGiftData>> sendBagGift(@Field("ltid") String ltid,
                                                       @Field("gift_id") String gift_id,
                                                       @Field("call_no") String call_no,
                                                       @Field("room_no") String roomNo);

    /**
     * The leading slash makes Retrofit resolve this path against the host root of BASE_URL,
     * dropping any path segments BASE_URL carries; the other paths here are relative.
     */
    @FormUrlEncoded
    @POST("/destiny/report")
    Observable<BaseResponse<Object>> reportDestiny(@Field("anchor") String anchor,
                                                   @Field("type") int type);

    @FormUrlEncoded
    @POST("user/follow")
    Observable<BaseResponse<ResultData>> followUser(@Field("ltid") String ltid);

    @GET("index/check_version")
    Observable<BaseResponse<UpdateInfo>> checkVersion();

    @GET("call/hangup")
    Observable<BaseResponse<CallResult>> hangupCall(@Query("call_no") String callNo);

    /**
     * Decodes to a plain List rather than the ListInfo wrapper that the paged lists use.
     */
    @GET("v2/nations")
    Observable<BaseResponse<List<Nation>>> getNations();

    @GET("user/before_search")
    Observable<BaseResponse<SearchInfo>> getSearchInfo();

    @GET("channel")
    Observable<BaseResponse<ListInfo<Room>>> getChannels(@Query("type") int type,
                                                         @QueryMap Map<String, String> params);

    /**
     * Pairs with removeRoomManager: same method, same two query fields, different path.
     */
    @GET("room/add_manager")
    Observable<BaseResponse<Object>> addRoomManager(@Query("ltid") String ltid,
                                                    @Query("room_no") String roomNo);

    /**
     * joinRoom, joinLive, getRoomTicket and checkRoomTicket all decode into the same Room type.
     */
    @GET("room/join")
    Observable<BaseResponse<Room>> joinRoom(@Query("room") String room);

    @GET("my/withdraw_info")
    Observable<BaseResponse<Withdraw>> getWithdrawInfo();

    @GET("call/machine_act")
    Observable<BaseResponse<Object>> machineAct(@Query("act") int act);

    /**
     * time is sent as a string form field exactly as the caller formats it.
     */
    @FormUrlEncoded
    @POST("live/kick_user")
    Observable<BaseResponse<Object>> kickUser(@Field("room") String room,
                                              @Field("ltid") String ltid,
                                              @Field("time") String time);

    @GET("gift/gifts")
    Observable<BaseResponse<GiftData>> getGifts(@Query("room_no") String roomNo,
                                                @Query("call_no") String callNo);

    @GET("room/my")
    Observable<BaseResponse<Room>> getMyRoom(@Query("type") int type);

    @GET("index/golds")
    Observable<BaseResponse<List<Rose>>> getGolds();

    @GET("my/withdraw_log")
    Observable<BaseResponse<ListInfo<WithdrawRecord>>> getWithdrawLog(@QueryMap Map<String, String> params);

    @GET("index/check_access_permission")
    Observable<BaseResponse<ResultData>> checkAccessPermission();

    @GET("live/refresh_token")
    Observable<BaseResponse<LiveRoom>> refreshLiveToken(@Query("room") String room);

    @GET("message/system")
    Observable<BaseResponse<ListInfo<SystemMessage>>> getSystemMessages(@QueryMap Map<String, String> params);

    /**
     * The amount goes as a string form field, so its formatting is up to the caller.
     */
    @FormUrlEncoded
    @POST("my/withdraw")
    Observable<BaseResponse<Withdraw>> withdraw(@Field("rose") String rose);

    @GET("my/fans")
    Observable<BaseResponse<ListInfo<UserInfo>>> getFans(@QueryMap Map<String, String> params);

    /**
     * Scoped to a room, unlike getWealthyRanking, which takes only a filter.
     */
    @GET("live/wealthy")
    Observable<BaseResponse<ListInfo<Anchor>>> getWealthyUsers(@Query("room") String room,
                                                               @Query("filter") String filter);
    /**
     * Shares the my/binding path with bindFacebook, and both return Login; only the form fields
     * differ.
     */
    @FormUrlEncoded
    @POST("my/binding")
    Observable<BaseResponse<Login>> bindPhone(@Field("phone") String phone,
                                              @Field("verify") String verify);

    /**
     * tx and rx are always sent as integers, as in keepCall.
     */
    @GET("room/earning")
    Observable<BaseResponse<LiveIncome>> getRoomEarning(@Query("room") String room,
                                                        @Query("tx") int tx,
                                                        @Query("rx") int rx);

    @FormUrlEncoded
    @POST("studio/price")
    Observable<BaseResponse<Object>> setStudioPrice(@Field("price") int price);

    /**
     * The automatic greets are created and switched by POST forms, listed by getAutomaticGreets,
     * and deleted by a GET with the id in the query.
     */
    @FormUrlEncoded
    @POST("studio/create_automatic")
    Observable<BaseResponse<Object>> createAutomaticGreet(@Field("type") int type,
                                                         @Field("content_type") int content_type,
                                                         @Field("content") String content,
                                                         @Field("duration") int duration);

    @GET("index/simple")
    Observable<BaseResponse<UserInfo>> getSimpleUserInfo(@Query("ltid") String ltid);

    @GET("index/products")
    Observable<BaseResponse<List<Pay>>> getProducts(@Query("type") int type);

    /**
     * keyword and iso are added before the map entries; if the map also holds one of those keys,
     * both copies are sent.
     */
    @GET("user/search")
    Observable<BaseResponse<ListInfo<UserInfo>>> searchUsers(@Query("keyword") String keyword,
                                                             @Query("iso") String iso,
                                                             @QueryMap Map<String, String> params);

    /**
     * Sent under the form name "switch", which cannot be a Java parameter name.
     */
    @FormUrlEncoded
    @POST("my/setting_1v1_switch")
    Observable<BaseResponse<ResultData>> set1v1Switch(@Field("switch") int switchState);

    @GET("room/ranking_earning")
    Observable<BaseResponse<ListInfo<Anchor>>> getRoomRanking(@Query("filter") String filter);

    @GET("my/black_list")
    Observable<BaseResponse<ListInfo<Blacklist>>> getBlacklist(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("studio/join")
    Observable<BaseResponse<TeamBean>> joinStudio(@Field("ghid") String ghid);

    @GET("user/chat")
    Observable<BaseResponse<Chat>> getChat(@Query("ltid") String ltid);

    /**
     * The text travels URL-encoded in the query string, so longer texts make longer URLs.
     */
    @GET("translate/text")
    Observable<BaseResponse<ResultData>> translateText(@Query("text") String text,
                                                       @Query("target") String target);

    @GET("index/recharge_tips")
    Observable<BaseResponse<Object>> getRechargeTips();

    @GET("task/index")
    Observable<BaseResponse<ListInfo<Task>>> getTasks();

    /**
     * Same two fields as loginWithPhone, but posted to the v2 register path.
     */
    @FormUrlEncoded
    @POST("v2/register")
    Observable<BaseResponse<Login>> register(@Field("phone") String phone,
                                             @Field("password") String password);

    @GET("user/evaluates")
    Observable<BaseResponse<ListInfo<Evaluate>>> getEvaluates(@Query("ltid") String ltid,
                                                              @QueryMap Map<String, String> params);

    /**
     * Any of the five string fields left null is dropped from the form, so a report can omit
     * post_id, image or room.
     */
    @FormUrlEncoded
    @POST("user/report")
    Observable<BaseResponse<Object>> reportUser(@Field("ltid") String ltid,
                                                @Field("reason") String reason,
                                                @Field("image") String image,
                                                @Field("post_id") String post_id,
                                                @Field("room") String room);

    @GET("album")
    Observable<BaseResponse<ListInfo<Album>>> getAlbums(@Query("type") String type,
                                                        @Query("ltid") String ltid,
                                                        @QueryMap Map<String, String> params);

    /**
     * v is a primitive, so it is always present in the query.
     */
    @GET("room/ticket")
    Observable<BaseResponse<Room>> getRoomTicket(@Query("room") String room,
                                                 @Query("v") int v);

    @GET("user/profile")
    Observable<BaseResponse<UserInfo>> getUserProfile(@Query("ltid") String ltid);

    @GET("my/records")
    Observable<BaseResponse<ListInfo<RoseRecord>>> getRoseRecords(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("my/feedback")
    Observable<BaseResponse<Object>> sendFeedback(@Field("content") String content);

    @GET("index/cycode")
    Observable<BaseResponse<List<CountryData>>> getCountryCodes();

    @GET("ranking/wealthy")
    Observable<BaseResponse<ListInfo<UserInfo>>> getWealthyRanking(@Query("filter") String filter);

    /**
     * submitReviewResult and submitReviewReason both key on call_no, one with an int result and
     * one with a label string.
     */
    @FormUrlEncoded
    @POST("user/reviewres")
    Observable<BaseResponse<Object>> submitReviewResult(@Field("call_no") String callNo,
                                                        @Field("res") int res);

    @FormUrlEncoded
    @POST("album/upload")
    Observable<BaseResponse<Object>> uploadAlbum(@Field("type") int type,
                                                 @Field("image") String image);

    @GET("live/join")
    Observable<BaseResponse<Room>> joinLive(@Query("room") String room);

    @FormUrlEncoded
    @POST("my/binding")
    Observable<BaseResponse<Login>> bindFacebook(@Field("facebook") String facebook);

    @GET("configure/loading")
    Observable<BaseResponse<Config>> getLoadingConfig();

    /**
     * Every entry of the map becomes a form field; a null map or a null value in it is rejected
     * before sending.
     */
    @FormUrlEncoded
    @POST("login/forgot")
    Observable<BaseResponse<Object>> forgotPassword(@FieldMap Map<String, String> params);

    /**
     * origin is an int and always sent; null string fields such as anchor_id are left out.
     */
    @FormUrlEncoded
    @POST("pay/google")
    Observable<BaseResponse<ResultData>> payGoogle(@Field("type") String type,
                                                   @Field("product_id") String product_id,
                                                   @Field("pay_token") String pay_token,
                                                   @Field("anchor_id") String anchor_id,
                                                   @Field("origin") int origin);

    /**
     * Unlike deleteAutomaticGreet, this delete sends its id as a form field in a POST.
     */
    @FormUrlEncoded
    @POST("album/delete")
    Observable<BaseResponse<Object>> deleteAlbum(@Field("id") int id);

    @GET("my/unbind_bank")
    Observable<BaseResponse<Object>> unbindBank();

    @GET("activity/lottery_rules")
    Observable<BaseResponse<LotteryInfo>> getLotteryRules();

    /**
     * acceptCall and startVideoCall both decode into CallData; hangupCall returns CallResult
     * instead.
     */
    @GET("call/accept")
    Observable<BaseResponse<CallData>> acceptCall(@Query("call_no") String callNo);

    /**
     * Takes the same tx and rx integers as getRoomEarning, alongside the call number.
     */
    @GET("call/keeping")
    Observable<BaseResponse<CallKeeping>> keepCall(@Query("call_no") String callNo,
                                                   @Query("tx") int tx,
                                                   @Query("rx") int rx);

    @GET("live/refresh_room_info")
    Observable<BaseResponse<LiveRoomInfo>> refreshRoomInfo(@Query("room") String room);

    @GET("user/users")
    Observable<BaseResponse<ListInfo<UserInfo>>> getUsers(@Query("type") int type,
                                                          @Query("iso") String iso,
                                                          @QueryMap Map<String, String> params);

    /**
     * The caller supplies the URL: an absolute one is used as is, and a relative one is resolved
     * against BASE_URL. It returns a plain Call, so the caller must execute or enqueue it and
     * close the body. The raw ResponseBody bypasses Gson, but ApiClient's interceptors and cache
     * still apply.
     */
    @GET
    Call<ResponseBody> fetchUrl(@Url String url);

    @GET("message/call_logs")
    Observable<BaseResponse<ListInfo<CallRecord>>> getCallLogs(@QueryMap Map<String, String> params);

    /**
     * A GET that returns the same Login payload as the login calls.
     */
    @GET("my/refresh_token")
    Observable<BaseResponse<Login>> refreshToken();

    @GET("index/labels")
    Observable<BaseResponse<List<Option>>> getLabels(@Query("type") String type);

    @GET("room/remove_manager")
    Observable<BaseResponse<Object>> removeRoomManager(@Query("ltid") String ltid,
                                                       @Query("room_no") String roomNo);

    @GET("index/gold")
    Observable<BaseResponse<PayData>> getGoldPayData();

    @GET("call/machine")
    Observable<BaseResponse<Show1V1View>> getMachineView();

    /**
     * Both flags are primitive ints and always appear in the query.
     */
    @GET("fcm")
    Observable<BaseResponse<Object>> setFcmSettings(@Query("fcm") int fcm, @Query("rong") int rong);

    /**
     * score is a float turned into text with its string form, e.g. 4.5f is sent as "4.5".
     */
    @FormUrlEncoded
    @POST("user/evaluate")
    Observable<BaseResponse<Object>> evaluateUser(@Field("ltid") String ltid,
                                                  @Field("score") float score,
                                                  @Field("content") String content,
                                                  @Field("desc") String desc);

    /**
     * One generic name/value pair per call; the payload decodes as a String.
     */
    @FormUrlEncoded
    @POST("my/profile")
    Observable<BaseResponse<String>> updateProfile(@Field("name") String name,
                                                   @Field("value") String value);

    @GET("live/goout")
    Observable<BaseResponse<Object>> goOut(@Query("room") String room);

    /**
     * The Java parameter is named room but is sent under the form name room_no; the argument order
     * differs from sendGift.
     */
    @FormUrlEncoded
    @POST("live/send_gift")
    Observable<BaseResponse<LiveGiftData>> sendLiveGift(@Field("gift_id") String giftId,
                                                        @Field("ltid") String ltid,
                                                        @Field("room_no") String room);

    /**
     * Despite the get prefix, this is a form POST carrying type.
     */
    @FormUrlEncoded
    @POST("my/setting")
    Observable<BaseResponse<SettingInfo>> getSettings(@Field("type") int type);


    @GET("room/check_ticket")
    Observable<BaseResponse<Room>> checkRoomTicket(@Query("room") String room);

    /**
     * The only method with a fixed header: "cache: 0" is added to this request, where ApiClient's
     * interceptors receive it.
     */
    @GET("destiny/anchor")
    @Headers("cache:0")
    Observable<BaseResponse<ListInfo<MAnchor>>> getDestinyAnchors(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("studio/switch_automatic")
    Observable<BaseResponse<ResultData>> switchAutomatic(@Field("type") int type);

    /**
     * Same room/online path as getOnlineRank, which adds a type and decodes each entry as Anchor
     * instead of UserInfo.
     */
    @GET("room/online")
    Observable<BaseResponse<ListInfo<UserInfo>>> getOnlineUsers(@Query("room_no") String room,
                                                                @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("gift/send")
    Observable<BaseResponse<LiveGiftData>> sendGift(@Field("ltid") String ltid,
                                                    @Field("gift_id") String gift_id,
                                                    @Field("call_no") String call_no);


    @GET("group/users")
    Observable<BaseResponse<ListInfo<UserInfo>>> getGroupUsers(@Query("toggle") int toggle);

    @GET("my/wallet")
    Observable<BaseResponse<Wallet>> getWallet();

    @GET("my/follows")
    Observable<BaseResponse<ListInfo<UserInfo>>> getFollows(@QueryMap Map<String, String> params);

    @GET("message/looks")
    Observable<BaseResponse<ListInfo<UserInfo>>> getLooks(@QueryMap Map<String, String> params);

    @GET("live/outseat")
    Observable<BaseResponse<Object>> outSeat(@Query("room") String room);

    @GET("index/sms")
    Observable<BaseResponse<SmsCode>> getSmsCode(@Query("country_code") String country_code,
                                                 @Query("phone") String phone,
                                                 @Query("type") int type);

    /**
     * Hits the same "my" path as getMyInfo but adds latest with whatever integer is passed,
     * despite the parameter name.
     */
    @GET("my")
    Observable<BaseResponse<MyInfo>> getMyInfoSince(@Query("latest") int noUse);

    @GET("studio/info")
    Observable<BaseResponse<StudioInfo>> getStudioInfo();

    @GET("live/onseat")
    Observable<BaseResponse<Anchor>> takeSeat(@Query("room") String room,
                                              @Query("seat") int seat);

    /**
     * A form POST built entirely from the map, decoding into the same Withdraw type as withdraw.
     */
    @FormUrlEncoded
    @POST("my/account")
    Observable<BaseResponse<Withdraw>> updateAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/black")
    Observable<BaseResponse<ResultData>> blockUser(@Field("ltid") String ltid);

    @GET("live/hostin")
    Observable<BaseResponse<List<Anchor>>> getHostIn(@Query("room") String room);

    @FormUrlEncoded
    @POST("group/report")
    Observable<BaseResponse<Object>> reportGroup(@Field("msg") String msg,
                                                 @Field("target") String target);

    @GET("destiny/state")
    Observable<BaseResponse<Object>> setDestinyState(@Query("state") int state);


    /**
     * num is a string form field, formatted by the caller.
     */
    @FormUrlEncoded
    @POST("activity/lottery")
    Observable<BaseResponse<Lottery>> drawLottery(@Field("num") String num);

    @GET("my")
    Observable<BaseResponse<MyInfo>> getMyInfo();


    @GET("studio/automatic")
    Observable<BaseResponse<GreetData>> getAutomaticGreets();


    /**
     * Values are Objects turned into text with their string form, e.g. Integer 3 becomes "3"; null
     * values are rejected.
     */
    @GET("trace")
    Observable<BaseResponse<Object>> trace(@QueryMap Map<String, Object> params);


    @GET("v2/allhotanchors")
    Observable<BaseResponse<ListInfo<HomeData>>> getHotAnchors(@Query("iso") String iso,
                                                               @QueryMap Map<String, String> params);

    @GET("studio/delete_automatic")
    Observable<BaseResponse<Object>> deleteAutomaticGreet(@Query("id") int id);

    /**
     * The doubles are written with their default string form, e.g. 113.5 becomes "113.5";
     * LocationHelper fills these from an Address.
     */
    @GET("my/geo")
    Observable<BaseResponse<Object>> updateGeo(@Query("longitude") double longitude,
                                               @Query("latitude") double latitude,
                                               @Query("country") String country,
                                               @Query("city") String city,
                                               @Query("iso") String iso);

    @GET("call/video")
    Observable<BaseResponse<CallData>> startVideoCall(@Query("ltid") String ltid,
                                                      @Query("push") String push);

    @GET("ranking/glamour")
    Observable<BaseResponse<ListInfo<UserInfo>>> getGlamourRanking(@Query("filter") String filter);

    @GET("index/vip")
    Observable<BaseResponse<VipData>> getVipData();

    /**
     * signature and notice are strings that are dropped if null, while type is always sent.
     */
    @FormUrlEncoded
    @POST("room/open")
    Observable<BaseResponse<Room>> openRoom(@Field("signature") String signature,
                                            @Field("notice") String notice,
                                            @Field("type") int type);

    @FormUrlEncoded
    @POST("user/reviewreason")
    Observable<BaseResponse<Object>> submitReviewReason(@Field("call_no") String callNo,
                                                        @Field("label") String label);

    @FormUrlEncoded
    @POST("dynamic/publish")
    Observable<BaseResponse<Object>> publishDynamic(@FieldMap Map<String, String> params);

    /**
     * getCommentList keys on the post id, and getReplyList keys on the comment cid; both add the
     * map's entries after that.
     */
    @GET("dynamic/comments")
    Observable<BaseResponse<ListInfo<Comment>>> getCommentList(@Query("id") String id,
                                                               @QueryMap Map<String, String> params);

    @GET("dynamic/replies")
    Observable<BaseResponse<ListInfo<Comment>>> getReplyList(@Query("cid") String cid,
                                                             @QueryMap Map<String, String> params);

    /**
     * id is the post, cid the comment answered; either may be empty.
     */
    @FormUrlEncoded
    @POST("dynamic/comment")
    Observable<BaseResponse<Object>> addComment(@Field("id") String id,
                                                @Field("cid") String cid,
                                                @Field("content") String content);

    /**
     * type is sent as a string form field next to the id.
     */
    @FormUrlEncoded
    @POST("dynamic/like")
    Observable<BaseResponse<ResultData>> likeDynamic(@Field("id") String id,
                                                     @Field("type") String type);

    @GET("share/info")
    Observable<BaseResponse<Share>> getShareInfo();

    @GET("share/details")
    Observable<BaseResponse<ListInfo<ShareDetails>>> getInviteDetails(@QueryMap Map<String, String> params);

    /**
     * type "0" withdraws value in money, "1" exchanges it for roses.
     */
    @FormUrlEncoded
    @POST("share/withdraw")
    Observable<BaseResponse<Withdraw>> applyWithdraw(@Field("type") String type,
                                                     @Field("value") String value);

    /**
     * Takes the same room and filter query pair as getWealthyUsers, on a different path.
     */
    @GET("live/popular")
    Observable<BaseResponse<ListInfo<Anchor>>> getPopularRank(@Query("room") String room,
                                                              @Query("filter") String filter);

    /**
     * Adds a type string to the room/online query and decodes the entries as Anchor.
     */
    @GET("room/online")
    Observable<BaseResponse<ListInfo<Anchor>>> getOnlineRank(@Query("room_no") String room,
                                                             @Query("type") String type,
                                                             @QueryMap Map<String, String> params);

    /**
     * type "1": comments on my posts; "2": likes.
     */
    @GET("dynamic/messages")
    Observable<BaseResponse<ListInfo<DynamicMessage>>> getDynamicMessages(@Query("type") String type,
                                                                          @QueryMap Map<String, String> params);

    /**
     * type "0": invite income withdrawn to the bank; "1": exchanged for roses.
     */
    @GET("share/withdraw_log")
    Observable<BaseResponse<ListInfo<WithdrawRecord>>> getShareWithdrawLog(@Query("type") String type,
                                                                          @QueryMap Map<String, String> params);
}
