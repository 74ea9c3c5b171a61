package com.common.app.network.response;

/**
 * One coin package from PayData.roses; price is kept as the server string.
 */
public class Rose {
    public String id;
    public String vip;      //红币类型 1是普通红币 2是VIP红币
    public String rose;     //红币
    public String price;    //支付价格
    public String desc;     //描述
    public String name;     //套餐名称
    public String image;
    public int is_recommend;//推荐赠品 0: 否 1:是
}
