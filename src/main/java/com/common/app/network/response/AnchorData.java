/*
 * Response shape with a user's id, nickname, photo, gender, age and level, start and end strings,
 * and a list of AnchorDataItem entries.
 */
package com.common.app.network.response;

import java.util.List;

public class AnchorData {
    public String end;
    public String ltid;
    public String nickname;
    public String photo;
    public int gender;
    public int age;
    public int user_level;
    public String start;
    public List<AnchorDataItem> data;
}
