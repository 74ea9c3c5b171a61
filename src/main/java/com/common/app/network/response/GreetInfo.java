package com.common.app.network.response;

/**
 * 问候语，语音，视频
 */
public class GreetInfo {

    public String content;

    //-1 离线下载 0：待审核  1:合格  2：不合格
    public int state;

    public int id;

    /**
     * This is separate from Greet.type, which applies to the whole group.
     */
    public int content_type;

    public int duration;
}
