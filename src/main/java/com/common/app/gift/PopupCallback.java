/*
 * Callback interface for handing a selected GiftAdapter.GiftViewHolder onward.
 */
package com.common.app.gift;

public interface PopupCallback {
    void select(GiftAdapter.GiftViewHolder viewHolder);
}
