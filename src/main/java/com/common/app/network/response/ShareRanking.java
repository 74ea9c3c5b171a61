/*
 * Holds one ranking entry: ltid, photo, nickname and total.
 */
package com.common.app.network.response;

public class ShareRanking {
    public String ltid;
    public String photo;
    public String nickname;
    public String total;      //接口返回已转日期【昨日]【单日]【历史】
}
