/*
 * One entry in AnchorData's list, pairing an icon reference with a name and a value, all stored as
 * strings.
 */
package com.common.app.network.response;

public class AnchorDataItem {
    public String icon;
    public String value;
    public String name;
}
