/*
 * Wraps one Adjust event created from a token. The chained setters log each value and attach an
 * order id, an order-type callback parameter and a revenue, and track() then sends that event to
 * Adjust. vipType and roseType are the string values offered for setOrderType.
 */
package com.common.app.analytics;

import base.util.log.Logger2;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustEventTracker {
    private AdjustEvent event;
    private String orderTypeKey = "order_type";
    private String orderPriceKey = "order_price";
    private String registerIdKey = "register_id";

    public AdjustEventTracker(String eventToken) {
        event = new AdjustEvent(eventToken);
    }

    public void track() {
        Adjust.trackEvent(event);
    }

    public AdjustEventTracker setOrderId(String orderId) {
        Logger2.a("adjust setOrderId orderId:"+orderId);
        event.setOrderId(orderId);
        return this;
    }

    public AdjustEventTracker setOrderType(String type) {
        Logger2.a("adjust setOrderType type:"+type);
        event.addCallbackParameter(orderTypeKey, type);
        return this;
    }

    public AdjustEventTracker setRevenue(double revenue) {
        Logger2.a("adjust setRevenue revenue:"+revenue);
        // Revenue is always recorded with the currency code "USD", whatever amount is passed.
        event.setRevenue(revenue, "USD");
        return this;
    }

    public static String vipType = "vip";
    public static String roseType = "rose";
}
