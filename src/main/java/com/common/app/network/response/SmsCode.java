/*
 * Holds a single code string taken from the response.
 */
package com.common.app.network.response;

/**
 * @description 短信验证码
 */
public class SmsCode {
    public String code;
}
