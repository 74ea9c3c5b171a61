/*
 * A picker entry whose display text is value and whose identity is key. equals matches any
 * RoomPrice with the same key, whatever its mode or value, and otherwise falls back to identity.
 */
package com.common.app.network.response;

import picker.view.model.PickerItem;

public class RoomPrice implements PickerItem {

    public RoomPrice(int key) {
        this.key = key;
    }

    public int key;
    public int mode;
    public String value;

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RoomPrice){
            RoomPrice price = (RoomPrice) obj;
            if (price.key == this.key){
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public String getPickerViewText() {
        return value;
    }
}
