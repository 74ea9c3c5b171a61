package com.common.app.network.response;

import java.util.List;

/**
 * Invite page data; ranking is described by the field comment as the top ten.
 */
public class Share {

    public String url;          //邀请分享http url
    public String qrcode;       //原图邀请二维码
    public String href;         //url,其中 XXXXXX会替换成每个用户专属邀请码
    public String rate;         //邀请得币比例
    public String avl_total;  //累计礼物
    public String rules;      //邀请规则-url
    public List<ShareRanking> ranking; //邀请排行榜前十

}
