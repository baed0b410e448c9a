/*
 * Bridges Google Play Billing to a Unity game: it connects a BillingClient, caches product details
 * for in-app and subscription products, runs purchase flows and reports every outcome as JSON to
 * the Unity object "SDKInterfaceServer" through its "OnPayUpdate" method. A payment request stores
 * the inside order id, sid, product id and product type in shared fields. tryPay or CheckLostOrder
 * then look for an existing purchase of that product and either process it or launch a billing
 * flow, whose result returns through onPurchasesUpdated. In-app purchases are consumed before the
 * success report, while subscriptions are reported at once. Both report methods clear the
 * per-order fields, so only one order is tracked at a time, and Init must run first because it
 * creates the client.
 */
package com.branovex.framework.google;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the client's purchases listener in billingClientCreate, so results of flows
 * started by launchBillingFlow arrive in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = BillingManager.class.getName();

    /**
     * Built in billingClientCreate and null until Init runs; CheckLostOrder, tryPay and the query
     * methods dereference it without a null check.
     */
    private BillingClient mBillingClient = null;
    private Activity mActivity = null;
    /**
     * Becomes true only when a setup callback reports OK, and false on a failed setup or a
     * disconnect; it gates queries, the cache getters and pay's reconnect path.
     */
    private boolean mBillingConnect = false;
    private boolean mBillingConnecting = false;
    /**
     * Counts failed setup attempts and is reset to 0 on a successful setup, in Init and in
     * onDestroy.
     */
    private int mBillingFailedCount = 0;
    // save query sku
    private String mCacheAllSkuString = null;
    /**
     * In-app product details keyed by product id, filled by INAPP queries in runnableCall and by
     * launchPurchase when an entry is absent; cleared by Init, onDestroy and querySkuDetails.
     */
    private final HashMap<String, ESkuDetail> mAllSkuMap = new HashMap<>();
    /**
     * Subscription details keyed by product id; no shown method clears it, so entries survive Init
     * and later queries.
     */
    private final HashMap<String, ESkuDetail> mAllSubMap = new HashMap<>();
    /**
     * Currency code copied from the cached detail in fbReportdata; ReportFBPurchaseEvent builds
     * its Currency from this field.
     */
    private String mCurrency;
    /**
     * The three mOnce fields describe the order in progress: set by tryPay or CheckLostOrder, read
     * by the asynchronous callbacks and reset by handlePayUpdate or handlePayFailUpdate.
     */
    private String mOnceInsideOrderId;
    private Long mOnceInsideSid;
    private String mOnceProductId;

    /**
     * Product type of the current order; it decides whether a purchase is consumed first and which
     * cache fbReportdata reads, and only handlePayUpdate and Init or onDestroy reset it.
     */
    private String currentPaytype;

    /**
     * Resets connection and order state, then creates a new client that starts connecting; a
     * second call replaces the previous client without ending its connection.
     */
    public void Init(Activity activity) {
        Log.d(TAG,"Init");
        mActivity = activity;

        // Chained assignment sets both flags to false.
        mBillingConnect = mBillingConnecting = false;
        mBillingFailedCount = 0;
        mAllSkuMap.clear();

        mOnceInsideOrderId = "";
        mOnceInsideSid = 0L;
        mOnceProductId = "";
        currentPaytype = "";

        billingClientCreate(activity);
    }

    /**
     * Returns early while not connected, so a client whose setup never succeeded is neither closed
     * nor is its state reset.
     */
    public void onDestroy() {
        if(!mBillingConnect)return;

        Log.d(TAG, "BillingClient can only be used once -- closing connection");
        mBillingClient.endConnection();

        mActivity = null;
        mBillingConnect = mBillingConnecting  = false;
        mBillingFailedCount = 0;
        mAllSkuMap.clear();

        mOnceInsideOrderId = "";
        mOnceInsideSid = 0L;
        mOnceProductId = "";
        currentPaytype = "";
    }

    /**
     * Connects with no callback, so the result is visible only through mBillingConnect.
     */
    public void startConnectGoogle() {
        startConnectBilling(null);
    }

    /**
     * Builds one product-details request for every id in list with the single type skuType and
     * sends it asynchronously; results go into the caches and nothing is returned to the caller.
     */
    public void runnableCall(List <String> list,String skuType) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // Each id becomes one product entry sharing skuType, e.g. ["a","b"] with INAPP
                // gives two INAPP entries.
                for (String it: list) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(it)
                            .setProductType(skuType).build());
                }

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                Log.i(TAG,"querySkuDetailsAsync Size :" + list.size());
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                                // A null result is logged only; no cache changes and nothing
                                // reaches Unity.
                                if (null == billingResult) {
                                    Log.e(TAG, "onSkuDetailsResponse: null BillingResult");
                                    return;
                                }

                                int responseCode = billingResult.getResponseCode();
                                String debugMessage = billingResult.getDebugMessage();

                                Log.i(TAG, "onSkuDetailsResponse:responseCode：=====" + responseCode +"==========" + debugMessage);

                                switch (responseCode) {
                                    case BillingClient.BillingResponseCode.OK:
                                        Log.i(TAG, "onSkuDetailsResponse: " + skuType + ";" + responseCode + " " + debugMessage);
                                        // An OK response with a null list leaves the caches
                                        // untouched.
                                        if (null == queryProductDetailsResult.getProductDetailsList()) {
                                            Log.e(TAG, "onSkuDetailsResponse: Expected " + list.size() + ", Found null SkuDetails. " +
                                                    "Check to see if the SKUs you requested are correctly published " + "in the Google Play Console.");
                                        }else {
                                            // skuType alone chooses which cache receives the
                                            // results.
                                            if(skuType.equals(BillingClient.ProductType.INAPP)) {
                                                // Each detail is converted by fromProduct and stored
                                                // under its product id, replacing an earlier entry
                                                // with the same id.
                                                for (ProductDetails details : queryProductDetailsResult.getProductDetailsList()) {
                                                    Log.i(TAG, "sku{" + details.getProductId() + "} = " + details.toString() + ";" + details.hashCode());
                                                    final ESkuDetail detail = new ESkuDetail();
                                                    detail.fromProduct(details);
                                                    Log.i(TAG, "sku detail:" + detail.toJson());
                                                    mAllSkuMap.put(detail.getProductId(), detail);
                                                }
                                            }else {
                                                // Any type other than INAPP, including an unexpected
                                                // string, lands in the subscription cache.
                                                for (ProductDetails details : queryProductDetailsResult.getProductDetailsList()) {
                                                    Log.i(TAG, "sub{" + details.getProductId() + "} = " + details.toString() + ";" + details.hashCode());
                                                    final ESkuDetail detail = new ESkuDetail();
                                                    detail.fromProduct(details);
                                                    Log.i(TAG, "sku detail:" + detail.toJson());
                                                    mAllSubMap.put(detail.getProductId(), detail);
                                                }
                                            }
                                        }
                                        break;
                                    // Error codes are only logged; the caches keep their previous
                                    // contents.
                                    default:
                                        Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                }
                            }
                        });
            }
        };
        // When not connected the request is dropped without a log; when connected run executes on
        // the calling thread and only the response comes back later.
        if(mBillingConnect) {
            queryRequest.run();
        }
    }

    /**
     * Turns a comma-separated id string into a list and queries it, e.g. "a,,b" becomes ["a","b"]
     * because empty tokens are skipped; nothing happens while disconnected.
     */
    public void querySkuDetails(String all_sku_string,String skuType) {
        if(!mBillingConnect) {
            Log.e(TAG, "BillingConnect is not connect");
            return;
        }
        mCacheAllSkuString = all_sku_string;
        // The in-app cache is emptied whatever skuType is, so a subscription query also leaves
        // in-app entries missing until they are queried again.
        mAllSkuMap.clear();
        Log.i(TAG, "QuerySkuDetails:"+all_sku_string);

        List<String> list = new ArrayList<>();
        String [] sku_strings = all_sku_string.split(",");
        for (String sku : sku_strings) {
            if(null != sku && !sku.equals("")) {
                list.add(sku);
            }
        }
        runnableCall(list,skuType);

    }

    /**
     * Returns the cached in-app detail as JSON, or "" when disconnected or when the id has not
     * been cached; it never starts a query.
     */
    public String getSkuData(String skuId) {
        if(!mBillingConnect) {
            return "";
        }

        if(!mAllSkuMap.containsKey(skuId)) {
            return "";
        }

        ESkuDetail skuDetail = mAllSkuMap.get(skuId);
        if(null == skuDetail) {
            return "";
        }

        return skuDetail.toJson();
    }

    /**
     * Same lookup as getSkuData against the subscription cache.
     */
    public String getSubData(String skuId) {
        if(!mBillingConnect) {
            return "";
        }

        if(!mAllSubMap.containsKey(skuId)) {
            return "";
        }

        ESkuDetail skuDetail = mAllSubMap.get(skuId);
        if(null == skuDetail) {
            return "";
        }

        return skuDetail.toJson();
    }

    /**
     * data is the JSON order parsed by tryPay; when disconnected it reconnects first and pays only
     * if setup succeeds.
     */
    public void pay(String data) {

        if (!mBillingConnect) {
            startConnectBilling(new StartConnectBillingCallBack() {
                @Override
                public void call(boolean success) {
                    if (success) {
                        tryPay(data);
                    } else {
                        // A failed reconnect is reported with -999, the code this class uses for
                        // failures that carry no billing response code.
                        handlePayFailUpdate(-999);
                    }
                }
            });
        } else {
            tryPay(data);
        }
    }

    /**
     * Info is expected as "orderId|sid|productId|type", e.g. "o1|42|gem|inapp"; an empty string or
     * fewer than four parts returns silently, and a non-numeric sid makes Long.parseLong throw.
     */
    public void CheckLostOrder(String Info) {
        Log.e(TAG ," test pay log android the productInfo is " + Info);
        if(Info.isEmpty())
            return;

        // split takes a regex, so the pipe must be escaped to be matched literally.
        String [] infoList = Info.split("\\|");
        if(infoList.length < 4)
            return;

        mOnceInsideOrderId = infoList[0];
        mOnceInsideSid = Long.parseLong(infoList[1]);
        mOnceProductId = infoList[2];
        currentPaytype = infoList[3];

        Log.e(TAG, " test pay log android the productInfo id info " + infoList[0] + " , id 2 " + infoList[1] + " , id 3 is "+infoList[2]);
        // Looks up owned purchases of the stored type; the first one that contains the product is
        // processed, and if none does nothing is reported and the order fields stay set.
        mBillingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(currentPaytype).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // 0 is BillingResponseCode.OK; any other code is forwarded to Unity as a
                        // failure.
                        if (billingResult.getResponseCode() != 0) {
                            handlePayFailUpdate(billingResult.getResponseCode());
                            return;
                        }

                        for (final Purchase purchase : list) {
                            if(!purchase.getProducts().contains(mOnceProductId))
                                continue;

                            Log.e(TAG, "Pay queryPurchases success = " + purchase.isAcknowledged());

                            // In-app purchases go through consumption before being reported; other
                            // types are reported directly.
                            if(currentPaytype.equals(BillingClient.ProductType.INAPP)) {
                                handlePurchase(purchase);
                            }else {
                                handlePayUpdate(purchase, mOnceInsideOrderId, mOnceInsideSid);
                            }
                            return;
                        }
                    }
                });
    }

    /**
     * Parses keys insideOrderId, insideSid, productID and paytype into the order fields; a missing
     * or mistyped key throws JSONException, which is only printed, so Unity gets no message.
     */
    private void tryPay(String data) {
        Log.i(TAG, "Pay = " + data);

        try {
            JSONObject jo = new JSONObject(data);
            mOnceInsideOrderId = jo.getString("insideOrderId");
            mOnceInsideSid = jo.getLong("insideSid");
            mOnceProductId = jo.getString("productID");

            String paytype = jo.getString("paytype");
            currentPaytype = paytype;
            // An unexpected paytype is only logged; the purchase query below still runs with it.
            if(!paytype.equals(BillingClient.ProductType.INAPP) && !paytype.equals(BillingClient.ProductType.SUBS)) {
                Log.e(TAG, "paytype error:!!!! = "+data);
            }

            // Existing purchases of this product are checked before any flow is launched, so an
            // unconsumed in-app purchase is consumed and reported rather than bought again.
            mBillingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(paytype).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list
                        ) {
                            if (billingResult.getResponseCode() != 0) {
                                Log.d(TAG, "handlePayUpdate purchase = error3:" + billingResult.getResponseCode());
                                handlePayFailUpdate(billingResult.getResponseCode());
                                return;
                            }

                            // Only the first owned purchase containing mOnceProductId is handled,
                            // and the return skips launchPurchase.
                            for (final Purchase purchase : list) {
                                if(!purchase.getProducts().contains(mOnceProductId))
                                    continue;

                                if(paytype.equals(BillingClient.ProductType.INAPP)) {
                                    Log.e(TAG, "Pay queryPurchases success = " + purchase.isAcknowledged());
                                    handlePurchase(purchase);
                                }else {
                                    handlePayUpdate(purchase,mOnceInsideOrderId, mOnceInsideSid);
                                }

                                return;
                            }
                            // Reached only when no owned purchase contains the product.
                            launchPurchase(mOnceProductId, mOnceInsideOrderId, mOnceInsideSid,paytype);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches details for the one product, caches them if absent, builds flow parameters by type
     * and opens the purchase screen on mActivity.
     */
    private void launchPurchase(String productID, String insideOrderId, long insideSid,String paytype) {
        Log.d(TAG, "LaunchPurchase purchase ="+paytype+":"  +productID +" insideOrderId = " + insideOrderId + " insideSid =" + insideSid);

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productID)
                        .setProductType(paytype)
                        .build());


        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         QueryProductDetailsResult productDetailsResult) {
                        // Any exception here, for example from a product without subscription
                        // offers, is only logged, so Unity receives no message for it.
                        try {
                            if (billingResult.getResponseCode() != 0) {
                                Log.d(TAG, "handlePayUpdate purchase = error4:" + billingResult.getResponseCode());
                                handlePayFailUpdate(billingResult.getResponseCode());
                                return;
                            }
                            // The break at the end of the loop means only the first returned
                            // product is launched; an empty list launches nothing and reports
                            // nothing.
                            for (ProductDetails skuDetails : productDetailsResult.getProductDetailsList()) {
                                String sku = skuDetails.getProductId();

                                BillingFlowParams billingFlowParams = null;

                                if(paytype.equals(BillingClient.ProductType.SUBS)) {
                                    if (!mAllSubMap.containsKey(sku)) {
                                        final ESkuDetail detail = new ESkuDetail();
                                        detail.fromProduct(skuDetails);
                                        mAllSubMap.put(sku, detail);
                                    }

                                    ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                                    // only the first offer is used
                                    String offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                                    params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(skuDetails)
                                            .setOfferToken(offerToken)
                                            .build());

                                    billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(params)
                                            .setObfuscatedProfileId(insideOrderId)
                                            .setObfuscatedAccountId(String.valueOf(insideSid))
                                            .build();
                                }else {
                                    if (!mAllSkuMap.containsKey(sku)) {
                                        final ESkuDetail detail = new ESkuDetail();
                                        detail.fromProduct(skuDetails);
                                        mAllSkuMap.put(sku, detail);
                                    }

                                    ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                                    params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(skuDetails)
                                            .build());

                                    billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(params)
                                            .build();
                                }

                                // This result covers only starting the flow; the purchase outcome
                                // arrives later in onPurchasesUpdated.
                                final BillingResult respInfo =
                                        mBillingClient.launchBillingFlow(mActivity, billingFlowParams);


                                final int responseCode = respInfo.getResponseCode();
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    Log.d(TAG, "handlePayUpdate purchase = error5:" + responseCode);
                                    handlePayFailUpdate(responseCode);
                                }

                                break;

                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
    }


    /**
     * Rejects purchases not holding the current product with -999; otherwise consumes the purchase
     * token and reports success only after the consume succeeds.
     */
    private void handlePurchase(final Purchase purchase) {
        if(!purchase.getProducts().contains(mOnceProductId)) {
            handlePayFailUpdate(-999);
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() != 0) {
                    Log.d(TAG, "handlePayUpdate purchase = error7:" + billingResult.getResponseCode());
                    handlePayFailUpdate(billingResult.getResponseCode());
                    return;
                }
                // The order fields are read when the consume callback fires, not when
                // handlePurchase was called.
                handlePayUpdate(purchase, mOnceInsideOrderId, mOnceInsideSid);
            }
        };

        mBillingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Pending purchases are enabled for one-time products, and this object is set as the purchases
     * listener before the client is built.
     */
    private void billingClientCreate(Activity activity) {

        PendingPurchasesParams params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(params).setListener(this).build();
        // If the client is already ready no connection is started and mBillingConnect is left
        // false.
        if(mBillingClient.isReady()){
            Log.e(TAG, "Billing Client is already ready!!!!");
            return;
        }

        startConnectBilling(null);
    }

    /**
     * On OK setup it sets the flag, clears the failure count and calls back with true; on failure
     * it clears the flag, counts the failure and calls back with false.
     */
    private void startConnectBilling(final StartConnectBillingCallBack callback) {
        //start connection
        Log.d(TAG, "Billing Start Connect.");
        try {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
                        //success
                        Log.d(TAG, "StartConnectBilling success");
                        mBillingConnect = true;
                        mBillingFailedCount = 0;
                        if (null != callback) {
                            callback.call(true);
                        }
                    } else {//fail
                        mBillingConnect = false;
                        Log.e(TAG, "StartConnectBilling fail");
                        mBillingFailedCount++;
                        if (mBillingFailedCount <= 0) {
                            startConnectBilling(callback);
                        }
                        if (null != callback) {
                            callback.call(false);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.e(TAG, "StartConnectBilling fail");
                    mBillingConnect = false;
                    // The same callback is passed again, so a pay callback can fire once more when
                    // the reconnect after a disconnect completes.
                    startConnectBilling(callback);
                }
            });
        } catch (Exception ex) {
            // An exception from startConnection is logged only; the callback is never invoked in
            // that case.
            Log.e(TAG, "StartConnectBilling error:" + ex.toString());
        }
    }

    /**
     * Sends a failure message with the given code and an empty productId, then clears the order
     * ids; currentPaytype is kept.
     */
    private void handlePayFailUpdate(int code) {
        Log.e(TAG, "handlePayFailUpdate");

        JSONObject data = new JSONObject();
        try {
            data.put("platform", "Google");
            data.put("resultCode", code);
            data.put("productId", "");
            UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnPayUpdate", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mOnceInsideSid = 0L;
        mOnceProductId = "";
        mOnceInsideOrderId = "";
    }

    /**
     * Sends the purchase fields with resultCode 0; putOpt skips null values, so a purchase without
     * an order id yields JSON without "orderId".
     */
    private void handlePayUpdate(Purchase purchase, String insideOrderId, long insideSid) {
        Log.e(TAG, "handlePayUpdate purchase =" + mOnceProductId + " insideOrderId = " + insideOrderId + " insideSid =" + insideSid);
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("platform", "Google");
            jsonData.putOpt("orderId", purchase.getOrderId());
            jsonData.putOpt("packageName", purchase.getPackageName());//APP包名
            jsonData.putOpt("state", purchase.getPurchaseState());//购买状态
            jsonData.putOpt("token", purchase.getPurchaseToken());//支付token
            jsonData.putOpt("time", purchase.getPurchaseTime());//交易完成时间
            jsonData.putOpt("signature", purchase.getSignature());//交易签名
            jsonData.putOpt("insideOrderId", insideOrderId);
            jsonData.putOpt("insideSid", insideSid);
            jsonData.putOpt("productId", mOnceProductId);
            jsonData.put("resultCode", 0);

            UnityPlayer.UnitySendMessage("SDKInterfaceServer", "OnPayUpdate", jsonData.toString());

            // Must run before the fields are cleared below, because fbReportdata looks up the
            // cache by mOnceProductId and currentPaytype.
            fbReportdata(purchase);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mOnceProductId = "";
        mOnceInsideOrderId = "";
        mOnceInsideSid = 0L;
        currentPaytype = "";
    }

    /**
     * Routing uses currentPaytype from the stored order, not the type of each purchase; with
     * currentPaytype reset to "" by Init or a prior report, purchases go to handlePayUpdate.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if(null == billingResult) {
            handlePayFailUpdate(-999);
            return ;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.i(TAG, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result without a list is still reported as a failure with -999.
                if (null == list) {
                    Log.i(TAG, "onPurchasesUpdated: null purchase list");
                    handlePayFailUpdate(-999);
                    return ;
                }

                // Each purchase in the list is handled in turn against the shared order fields.
                for (final Purchase purchase : list) {
                    if(currentPaytype.equals(BillingClient.ProductType.INAPP)) {
                        handlePurchase(purchase);
                    }else {
                        handlePayUpdate(purchase,mOnceInsideOrderId, mOnceInsideSid);
                    }
                }
                break;
            // Cancellation and the other error codes are passed to Unity unchanged, e.g. a cancel
            // sends resultCode USER_CANCELED.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.e(TAG, "onPurchasesUpdated: User canceled the purchase");
                handlePayFailUpdate(billingResult.getResponseCode());
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.e(TAG, "onPurchasesUpdated: The user already owns this item");
                handlePayFailUpdate(billingResult.getResponseCode());
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );

                handlePayFailUpdate(billingResult.getResponseCode());
                break;
            default:
                handlePayFailUpdate(billingResult.getResponseCode());
                break;
        }
    }


    /**
     * Chooses the cache by currentPaytype, stores the product's currency for ReportFBPurchaseEvent
     * and converts the price; without a cached entry it returns and mCurrency keeps its previous
     * value.
     */
    private void fbReportdata(final Purchase purchase) {
        ESkuDetail skuDetail = null;
        if(currentPaytype.equals(BillingClient.ProductType.INAPP)) {
            skuDetail = mAllSkuMap.get(mOnceProductId);
        }else {
            skuDetail = mAllSubMap.get(mOnceProductId);
        }
        if(null == skuDetail) {
            return;
        }

        mCurrency=skuDetail.getPrice_currency_code();
        // Micros are millionths of the currency unit, e.g. 1990000 micros gives 1.99.
        double value      = skuDetail.getPrice_amount_micros() * 1E-6;
        Log.e(TAG, "facebook sdk report params:" + value + " EVENT_PARAM_CURRENCY = " + skuDetail.getPrice_currency_code());

    }

    /**
     * Expects JSON with "amount", "currency" and "detail"; a missing key throws JSONException,
     * which is only printed, and nothing is logged to the events logger.
     */
    public void ReportFBPurchaseEvent(String detail) {
        Log.e(TAG, "ReportFBPurchaseEvent = " + detail);

        try {
            JSONObject jo = new JSONObject(detail);
            double amount = jo.getDouble("amount");
            jo.getString("currency");
            String contentId = jo.getString("detail");
            // The logger is created from mActivity, which onDestroy sets to null.
            AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
            Bundle params = new Bundle();
            params.putString("fb_content", contentId);
            BigDecimal bdamount = new BigDecimal(amount);
            // Requires fbReportdata to have set mCurrency; a null or unknown code makes
            // Currency.getInstance throw, and the JSONException catch does not handle that.
            Currency currencyCode = Currency.getInstance(mCurrency);
            // The event carries the amount, the currency and the "detail" value under the
            // "fb_content" key.
            logger.logPurchase(bdamount,currencyCode,params);
            Log.i(TAG, "fb report  bdamount1 = " + bdamount + " currencyCode" + currencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
