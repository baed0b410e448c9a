package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the Play Billing client. It connects only when the Play Store package
 * (com.android.vending) is installed on the device, else setup answers BILLING_UNAVAILABLE;
 * endConnection ends it, and every call made while not connected answers SERVICE_DISCONNECTED.
 * Answers come synchronously (the listener runs before the call returns), except the outcome of a
 * purchase flow, which is posted to the main looper.
 *
 * The Play Store's side is kept here in static state that only a test's own calls change: the
 * catalogue (addToCatalogue), whether the next purchase is paid (setNextPurchasePaid), and the
 * purchases the user owns. Unpaid flows end USER_CANCELED. resetPlayStore clears it all.
 */
public class BillingClient {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private static final List<ProductDetails> catalogue = new ArrayList<>();
    private static final Map<String, List<Purchase>> ownedByType = new HashMap<>();
    private static boolean nextPurchasePaid;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Test hook: puts a product in the catalogue, replacing one with the same id and type. */
    public static void addToCatalogue(ProductDetails details) {
        Iterator<ProductDetails> it = catalogue.iterator();
        while (it.hasNext()) {
            ProductDetails entry = it.next();
            if (entry.getProductId().equals(details.getProductId())
                    && entry.getProductType().equals(details.getProductType())) {
                it.remove();
            }
        }
        catalogue.add(details);
    }

    /** Test hook: the next purchase flow is paid for instead of being canceled. */
    public static void setNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** Test hook: empties the catalogue and the owned purchases and clears the paid flag. */
    public static void resetPlayStore() {
        catalogue.clear();
        ownedByType.clear();
        nextPurchasePaid = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ready = false;
            listener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE,
                    "Play Store is not installed"));
            return;
        }
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        if (!ready) {
            listener.onProductDetailsResponse(disconnected(), new QueryProductDetailsResult(found));
            return;
        }
        for (ProductDetails entry : catalogue) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                if (entry.getProductId().equals(product.getProductId())
                        && entry.getProductType().equals(product.getProductType())) {
                    found.add(entry);
                    break;
                }
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found));
    }

    /**
     * Returns OK (the purchase screen opened) and then posts the outcome to the main looper:
     * USER_CANCELED with no purchases, or, when a test said the next purchase is paid, OK with a
     * new Purchase of the first product, which the user owns from then on until it is consumed.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        final ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase"),
                            null);
                    return;
                }
                Purchase purchase = new Purchase(product.getProductId(), UUID.randomUUID().toString(),
                        newOrderId(), context.getPackageName(), System.currentTimeMillis());
                List<Purchase> owned = ownedByType.get(product.getProductType());
                if (owned == null) {
                    owned = new ArrayList<>();
                    ownedByType.put(product.getProductType(), owned);
                }
                owned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), purchases);
            return;
        }
        List<Purchase> owned = ownedByType.get(params.getProductType());
        if (owned != null) {
            purchases.addAll(owned);
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            listener.onConsumeResponse(disconnected(), token);
            return;
        }
        for (List<Purchase> owned : ownedByType.values()) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    listener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
                    return;
                }
            }
        }
        listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED,
                "No owned purchase has this token"), token);
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected");
    }

    private static String newOrderId() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return String.format(Locale.ROOT, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
    }

    public static final class Builder {

        private final Context context;
        private PendingPurchasesParams pendingPurchasesParams;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Throws IllegalArgumentException without a listener or without pending purchases enabled
         * for one-time products.
         */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException("pending purchases must be enabled for one-time products");
            }
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    /** Response codes of billing answers. */
    public static final class BillingResponseCode {

        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class ProductType {

        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
