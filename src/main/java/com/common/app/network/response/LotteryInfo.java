/*
 * Holds the max, min, val and price ints and a rules text.
 */
package com.common.app.network.response;

public class LotteryInfo {

    public int max;

    public int min;

    public String rules;

    public int val;

    public int price;
}
