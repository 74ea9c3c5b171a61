/*
 * Plain holder for one call list row: a user id, photo and nickname, an int type, a description, a
 * numeric call time, a uid and a mark.
 */
package com.common.app.network.response;

public class CallRecord {
    public String ltid;
    public String photo;
    public String nickname;
    public int type;
    public String call_desc;
    public long call_time;
    public String uid;
    public int mark;
}
