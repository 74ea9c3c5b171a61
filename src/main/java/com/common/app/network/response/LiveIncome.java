/*
 * Holds income totals (total, daily, weekly), the pricing mode and price, ban and billing state,
 * timing values in seconds and durations, and page activity entries.
 */
package com.common.app.network.response;

import java.util.List;

public class LiveIncome {

    public int lottery_egg;

    public int is_anchor_online;

    public int total;

    public int daily;

    public int weekly;

    //0:计时，1：计次
    public int mode;

    public int price;

    public int price_mode;

    public int is_banned;

    public List<ActivityData> in_page;

    public int count;

    public int free_minutes;

    public long start_count_down_seconds;

    public long max_live_duration;

    public int billing_state;
}
