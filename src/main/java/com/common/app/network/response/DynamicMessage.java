/*
 * Holds one comment or like notification: who acted, when, the comment text or object, and the
 * post it refers to.
 */
package com.common.app.network.response;

/**
 * 动态消息
 */
public class DynamicMessage {

    public int id;//评论id//动态ID
    public int type;//1: 评论; 2:点赞
    public String photo, nickname, age, gender;
    public long time_stamp; // 评论的时间戳
    public String content;//评论内容
    public String ltid;
    public Comment comment;

    public Dynamic post;//被评论的贴子详情
    public int is_vip;
    public int user_level;
}
