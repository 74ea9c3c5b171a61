/*
 * One list entry holding a user's id, nickname, photo and gender, plus both a numeric time stamp
 * and a time string.
 */
package com.common.app.network.response;

public class Blacklist {
    public String ltid;
    public String nickname;
    public String photo;
    public long time_stamp;
    public String gender;
    public String time;
}
