package com.common.app.network.response;

/**
 * 钱包(金币)
 */
public class Wallet {
    /**
     * 总金币
     */
    public String total;
    /**
     * 今日收入
     */
    public String today;
    /**
     * 视频直播收入
     */
    public String live;
    /**
     * 礼物收入
     */
    public String gift;

}
