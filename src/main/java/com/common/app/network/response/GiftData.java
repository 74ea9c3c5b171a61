/*
 * Holds the coin balance together with the gift list and the bag list, both made of Gift items.
 */
package com.common.app.network.response;

import java.util.ArrayList;

/**
 * 礼物包和礼物列表
 */
public class GiftData {

    public int gold;
    //礼物列表
    public ArrayList<Gift> gifts;
    //礼物包列表
    public ArrayList<Gift> bags;
}
