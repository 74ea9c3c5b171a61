/*
 * Runs one-time in-app purchases through the Play Billing client and confirms each one with the
 * app server before consuming it. A purchase goes from pay to connectAndBuy, querySkuDetails and
 * launchBillingFlow; the client's purchases listener then passes each returned Purchase to
 * handlePurchase, which posts it to payGoogle and on success tracks revenue, updates the rose
 * balance, notifies the callback and consumes it. connectAndRestore takes a second path for
 * purchases still owned from earlier, verifying them through verifyPurchase with no dialog or
 * callback. Both paths send the productTag and productType stored by the latest pay call and
 * classify a SKU as VIP or rose by the static vipPrefix.
 */
package com.common.app.pay;

import android.app.Activity;
import android.text.TextUtils;

import base.util.log.Logger2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.analytics.AdjustEventTracker;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.app.service.WebManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    private BillingClient billingClient;
    /**
     * Held weakly so a pending purchase does not keep the Activity alive; each use calls get()
     * again, which returns null once the Activity is collected.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Static and overwritten by every constructor from the current package, so package com.x gives
     * com.x.rose. and com.x.vip.; only vipPrefix is read in this class, to classify SKUs.
     */
    public static String rosePrefix;
    public static String vipPrefix;
    /**
     * Set by pay and sent with every server verification, restored purchases included; before any
     * pay call they are the empty string and 0.
     */
    private String productTag = "";
    private int productType = 0;

    public BillingManager(Activity activity) {
        activityRef = new WeakReference<>(activity);
        rosePrefix = activity.getPackageName() + ".rose.";
        vipPrefix = activity.getPackageName() + ".vip.";
        // The client is built here but not connected; connectAndRestore or pay opens the
        // connection.
        initBillingClient();
    }

    /**
     * 初始化billing client
     */
    private void initBillingClient() {
        if (activityRef.get() != null) {
            billingClient = BillingClient.newBuilder(activityRef.get())
                    .setListener((billingResult, list) -> {
                        Logger2.log("pay onPurchasesUpdated code:" + billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
                        // Any non-OK code, including the user closing the Play screen, or a null
                        // list ends in onFail, not onCancel.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (Purchase purchase : list) {
                                // Each purchase in the list is verified separately, each with its
                                // own loading dialog.
                                handlePurchase(purchase);
                            }
                        }else {
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }
    }

    /**
     * 检测订单
     * @param purchase 订单
     */
    private void handlePurchase(final Purchase purchase) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(activityRef.get());
        // "1" means VIP and "2" means rose. Example: with package "com.x", SKU "com.x.vip.month"
        // gives "1" and "com.x.rose.100" gives "2".
        // Billing 4 lists the SKUs of a purchase; an in-app purchase holds exactly one.
        String sku = purchase.getSkus().get(0);
        String type = sku.contains(vipPrefix) ? "1" : "2";
        // The server call runs on an IO thread and its result is handled on the main thread, where
        // the dialog and callback are used.
        ApiClient.getInstance().getApiService().payGoogle(type, sku, purchase.getPurchaseToken(), productTag, productType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>(activityRef.get(), dialog) {
                    @Override
                    public void onError(int code, String message, ResultData data) {
                        super.onError(code, message, data);
                        // The purchase is not consumed on failure, so it stays owned and the next
                        // connectAndRestore sends it to the server again.
                        if (callback != null) {
                            callback.onFail();
                        }
                    }

                    @Override
                    public void onSuccess(ResultData data) {
                        // Revenue is the price returned by the server, not the Play price.
                        new AdjustEventTracker("7qgby0")
                                .setOrderId(purchase.getOrderId())
                                .setRevenue(data.price)
                                .setOrderType(TextUtils.equals(type, "1")?AdjustEventTracker.vipType:AdjustEventTracker.roseType)
                                .track();

                        if (!TextUtils.isEmpty(data.facebook_js)) {
                            WebManager.start(activityRef.get(), data.facebook_js);
                        }
                        // Only rose purchases change the stored balance, taking the server's gold
                        // value; VIP purchases leave it as is.
                        if (TextUtils.equals(type, "2")) {
                            UserStore.getInstance().setBalance(data.gold);
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // Consuming comes last, after the server accepted the purchase, so an
                        // unverified purchase is never consumed and a verified one can be bought
                        // again.
                        consumePurchase(purchase);
                    }
                });
    }

    /**
     * 检测已支付，但是未消费的订单
     */
    private void restorePurchases() {
        // Synchronous lookup of in-app purchases the account still owns, which are the ones not
        // yet consumed.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Logger2.log("pay queryPurchases code:" + result.getBillingResult().getResponseCode());
        if (result.getBillingResult().getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> list = result.getPurchasesList();
            if (list != null) {
                Logger2.log("pay queryPurchases list size:" + list.size());
            }
            if (list != null && !list.isEmpty()) {
                for (Purchase purchase : list) {
                    Logger2.log("pay queryPurchases status:" + purchase.toString());
                    // Pending purchases are skipped and stay owned, so a later restore checks them
                    // again.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        verifyPurchase(purchase);
                    }
                }
            }
        }
    }

    /**
     * 消费代币订单
     * @param purchase 订单
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams params =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
            }
        };
        // The consume result is ignored; if consuming fails the purchase stays owned and comes
        // back in restorePurchases.
        billingClient.consumeAsync(params, listener);
    }

    /**
     * 校验购买的产品
     * @param purchase 订单
     */
    private void verifyPurchase(Purchase purchase) {
        // Same verification as handlePurchase, but it shows no loading dialog and never notifies
        // the callback, because restores run without a user flow.
        // Billing 4 lists the SKUs of a purchase; an in-app purchase holds exactly one.
        String sku = purchase.getSkus().get(0);
        String type = sku.contains(vipPrefix) ? "1" : "2";
        // Sends the tag and type of the last pay call, or the defaults, since a restored purchase
        // carries neither.
        ApiClient.getInstance().getApiService().payGoogle(type, sku, purchase.getPurchaseToken(), productTag, productType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>(activityRef.get()) {
                    @Override
                    public void onSuccess(ResultData data) {
                        new AdjustEventTracker("7qgby0")
                                .setOrderId(purchase.getOrderId())
                                .setRevenue(data.price)
                                .setOrderType(TextUtils.equals(type, "1")?AdjustEventTracker.vipType:AdjustEventTracker.roseType)
                                .track();

                        if (!TextUtils.isEmpty(data.facebook_js)) {
                            WebManager.start(activityRef.get(), data.facebook_js);
                        }
                        if (TextUtils.equals(type, "2")) {
                            UserStore.getInstance().setBalance(data.gold);
                        }

                        consumePurchase(purchase);
                    }
                });
    }

    /**
     * 开启订单消费流程
     * @param skuDetails sku
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        if (activityRef.get() != null) {
            // onCancel fires before the Play purchase screen opens; the outcome arrives later
            // through the purchases listener.
            if (this.callback != null) {
                callback.onCancel();
            }
            // The returned code is only logged; the purchase outcome arrives through the listener
            // built in initBillingClient.
            BillingResult responseCode = this.billingClient.launchBillingFlow(activityRef.get(), billingFlowParams);
            Logger2.log("pay launchBillingFlow code:" + responseCode.getResponseCode());
        }
    }

    /**
     * 发布订单消费流程
     */
    public void pay(final String productId, final String fixedId, String tag, final int type) {
        // Tag and type are stored before connecting because the verification that runs after the
        // purchase reads them. The SKU is the two ids joined: fixedId com.x.rose. and productId
        // 100 give com.x.rose.100, which handlePurchase classifies as rose.
        this.productTag = tag;
        this.productType = type;
        this.connectAndBuy(fixedId + productId);
    }

    /**
     * 连接google server，并检查已购买待消耗的订单
     * 校验通过后消耗这些订单
     *
     */
    public void connectAndRestore() {
        // Each call starts a new connection, and on disconnect it calls itself straight away, with
        // no delay or retry limit.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger2.log("pay onBillingSetupFinished code:" + billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
                // A failed setup is only logged; this path has no callback.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectAndRestore();
            }
        });
    }

    /**
     * 连接google server，并开始查询$itemId的商品信息
     * 如果查询到商品，开始发起购买流程
     *
     * @param itemId $productId
     */
    private void connectAndBuy(final String itemId) {
        // On disconnect the whole buy is retried on a new connection with the same SKU.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger2.log("pay onBillingSetupFinished code:" + billingResult.getResponseCode() + "|" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(itemId);
                }else {
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectAndBuy(itemId);
            }
        });
    }

    /**
     * 检查商品的状态
     *
     * @param itemId $productId
     */
    private void querySkuDetails(final String itemId) {
        // Only one SKU is requested and only the first returned detail is used; an empty result,
        // as for an unknown SKU, reports onFail.
        List<String> itemList = new ArrayList<>();
        itemList.add(itemId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(itemList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), (responseCode, skuDetailsList) -> {
            Logger2.log("pay onSkuDetailsResponse code:" + responseCode.getResponseCode() + "|" + responseCode.getDebugMessage() + "|" + (skuDetailsList == null ? 0 : skuDetailsList.size()));
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                launchBillingFlow(skuDetailsList.get(0));
            }else {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * Optional; each notification checks it for null first, so purchases still complete without
     * one.
     */
    public PayCallback callback;

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * onCancel is called as the purchase screen opens, onSuccess after the server accepts a
     * purchase, and onFail on any failed step of the pay flow.
     */
    public interface PayCallback {
        void onCancel();

        void onSuccess();

        void onFail();
    }


}
