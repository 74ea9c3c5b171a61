package com.common.app.network.response;

/**
 * @description socket 推送的内容
 */
public class Push {
    public String type;//消息类型 1普通消息 2礼物 4关注 8连麦申请 16连麦邀请 17取消邀请 18同意邀请 19拒绝邀请 20断开连麦 21同意上麦 22拒绝连麦申请 23禁言/解禁 24下麦/抱下麦 25踢出房间
    public String content;//消息对象
}
