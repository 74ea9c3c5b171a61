/*
 * Plain holder for call numbers: a maximum call duration, gold and egg amounts, a countdown start
 * in seconds, an int type and a gift string.
 */
package com.common.app.network.response;

public class CallKeeping {
    public long max_call_duration;
    public int gold;
    public int egg;
    public long start_count_down_seconds;
    public int      type;
    public String   in_gift;
}
