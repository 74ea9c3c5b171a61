/*
 * Plain data holder for one VIP plan, with no behaviour.
 */
package com.common.app.network.response;

public class Vip {
    public String id;
    public String name;
    public String desc;
    public String price;
    public String image;
    /**
     * 1：是，0：否
     */
    public int is_recommend;


}
