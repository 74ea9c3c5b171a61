package com.common.app.network.response;

public class RoseRecord {
    public int id;
    public String desc; //描述
    public int type;//动账类型 1=收入 2=支出
    public String gold; //红币
    public String time; //时间
    /**
     * type 1 gets "+", any other type gets "-". For example, type 2 with gold "50" gives "-50".
     */
    public String getGold(){
        return type==1 ? "+" +gold : "-" + gold;
    }
}
