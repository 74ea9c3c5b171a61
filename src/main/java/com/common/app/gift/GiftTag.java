/*
 * Holds a gift tag as public type, label and numeric value fields, filled by the constructor.
 */
package com.common.app.gift;

public class GiftTag {
    public int type;
    public String label;
    public int value;

    public GiftTag(int type, String label, int value) {
        this.type = type;
        this.label = label;
        this.value = value;
    }
}
