/*
 * Wraps a single UserCall in its call field, nothing else.
 */
package com.common.app.network.response;

public class Show1V1View {
    public UserCall call;   //通话记录
}
