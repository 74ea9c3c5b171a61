/*
 * Describes one payment option for display; nothing in this class sets the isSelect flag.
 */
package com.common.app.network.response;

public class Pay {
    public String key;      //支持的支付方式
    public String name;      //支付方式名称
    public String sub;       //描述
    public String ico;       //图标
    public String url;       //url(H5跳转使用)
    public boolean isSelect;
}
