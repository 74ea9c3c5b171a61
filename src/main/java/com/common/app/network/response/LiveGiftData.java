/*
 * Holds line, gold, total, wechat and user_level values with a list of Anchor earnings entries.
 */
package com.common.app.network.response;

import java.util.List;

public class LiveGiftData {

    public String line;

    public int gold;

    public int total;

    public List<Anchor> earnings;

    public String wechat;

    public int user_level;
}
