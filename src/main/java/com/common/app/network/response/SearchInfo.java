/*
 * Groups a nation list with a list of hot users.
 */
package com.common.app.network.response;

import java.util.List;

public class SearchInfo {
    public List<Nation> nations;
    public List<UserInfo> hot;
}
