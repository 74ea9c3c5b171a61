/*
 * Holds a list of Banner items, a list of UserInfo items and a type code.
 */
package com.common.app.network.response;

import java.util.List;

public class HomeData {

    public List<Banner> banners;

    public List<UserInfo> user;

    public int type;
}
