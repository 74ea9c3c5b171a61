/*
 * Groups the VIP plan list with banner entries; it has no logic.
 */
package com.common.app.network.response;

import java.util.List;

public class VipData {

    public List<Vip> vip;
    public List<Banner> banner;

}
