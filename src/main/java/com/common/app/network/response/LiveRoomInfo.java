/*
 * Holds the seat count, the ltids and Anchor details of users on seats, plus total, lottery_egg
 * and page activity entries.
 */
package com.common.app.network.response;

import java.util.List;

public class LiveRoomInfo {

    public int anchor_total;

    //上麦的ltid的列表
    public List<String> anchors;

    //上几个麦的具体用户信息的列表
    public List<Anchor> onseat;

    public int lottery_egg;

    public int total;

    public List<ActivityData> in_page;
}
