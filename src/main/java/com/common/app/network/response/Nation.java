package com.common.app.network.response;

/**
 * @description 国家信息
 */
public class Nation {
    public String nation;   //国家
    public String iso;      //国家缩写
}
