/*
 * Holds one purchase record's details as public mutable fields with no behaviour; whoever fills it
 * sets the fields directly, and nothing checks or converts them.
 */
package com.common.app.google;

public class GooglePurchase {

    public String productId;
    public long purchaseTime;
    public String orderId;
    public String packageName;
    public String purchaseToken;
    public String developerPayload;
    public int purchaseState;
    public String price;
    public String title;
    public String description;
    public String type;
    public String price_currency_code;//支付的货币类型
    public double price_amount_micros;//支付的价格

}
