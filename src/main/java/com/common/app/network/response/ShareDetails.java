package com.common.app.network.response;

/**
 * Invited anchor row. Amounts are strings; timestamp is a number.
 */
public class ShareDetails {
    public String id;//主播ID
    public String nickname;//主播昵称
    public String deduct_price;//已抽成余额
    public String recharge_price;//充值总金额
    public String state;//认证状态 0未认证 1已认证
    public long timestamp;//注册时间
}
