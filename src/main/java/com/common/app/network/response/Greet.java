/*
 * Describes one greeting group: a name, a max count, a type code, sw and its GreetInfo items.
 */
package com.common.app.network.response;

import java.util.List;

public class Greet {

    public String name;

    public int max;
    //-1：上传图片 1：上传语音 2:上传视频）
    public int type;

    public int sw;

    public List<GreetInfo> items;

}
