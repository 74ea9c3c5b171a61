package com.common.app.network.response;

/**
 * Call settings; camera and wurao use the string codes from MyInfo.
 */
public class SettingInfo {
    public String camera;//前置，后置摄像头
    public String wurao;
    public int video;//视频通话模式 0免币 1精准
    public int voice;//语音通话模式 0免币 1精准
}
