/*
 * Plain data record for one withdrawal entry, with amounts held as strings and two timestamps.
 */
package com.common.app.network.response;

/**
 * 提现记录
 */
public class WithdrawRecord {
    /**
     * 提现记录ID
     */
    public String id;
    /**
     * 业务描述
     */
    public String desc;
    public int type;
    public String amount;
    /**
     * 提现时间
     */
    public long timestamp;
    /**
     * 提交提现的时间
     */
    public long apply_timestamp;
    /**
     * 状态,0处理中，1成功，2失败
     */
    public int state;
    public String rose;
    public String price;

}
