/*
 * Collects assorted result values as public fields with no logic. Any field left unset keeps
 * Java's default value, null or zero.
 */
package com.common.app.network.response;

public class ResultData {

    public String follow;
    public int total;
    public int count;
    public String wechat;
    public int sec;
    public String line;
    public int is_like;
    public int sw;
    public int trace;
    public int gold; //余额
    public int allow;//红币是否可批量坠蛋
    public double price; //用盲盒的钱购买盲盒
    public String text;
    public String black;//0否 1是  答案词
    public String facebook_js;
    public int call_switch; //通话开关

}
