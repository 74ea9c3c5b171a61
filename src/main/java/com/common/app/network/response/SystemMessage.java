/*
 * Holds one system message, with its time kept both as a number and as text.
 */
package com.common.app.network.response;

public class SystemMessage {
    public int id;
    public String title;
    public String content;
    public long time_stamp;//时间
    public String time;//时间
}
