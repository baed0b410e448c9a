package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Play catalogue product. A test makes one with inApp (a one-time product with its
 * price) or subscription (one offer with an offer token and one pricing phase) and puts it in the
 * catalogue with BillingClient.addToCatalogue. A one-time product has no subscription offers
 * (null) and a subscription has no one-time offer (null).
 */
public final class ProductDetails {

    private final String productId;
    private final String productType;
    private final String title;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    private ProductDetails(String productId, String productType, String title, String name,
                           String description, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails,
                           List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.name = name;
        this.description = description;
        this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
        this.subscriptionOfferDetails = subscriptionOfferDetails;
    }

    /** A one-time ("inapp") product priced at priceAmountMicros millionths of priceCurrencyCode. */
    public static ProductDetails inApp(String productId, String title, String name, String description,
                                       long priceAmountMicros, String priceCurrencyCode,
                                       String formattedPrice) {
        // The library has no public way to build product details, which come only from a query, so
        // these factories exist only in the stub.
        return new ProductDetails(productId, BillingClient.ProductType.INAPP, title, name, description,
                new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode, formattedPrice),
                null);
    }

    /** A subscription ("subs") with one offer, whose single pricing phase has the given price. */
    public static ProductDetails subscription(String productId, String title, String name,
                                              String description, String offerToken,
                                              long priceAmountMicros, String priceCurrencyCode,
                                              String formattedPrice) {
        PricingPhase phase = new PricingPhase(priceAmountMicros, priceCurrencyCode, formattedPrice);
        SubscriptionOfferDetails offer = new SubscriptionOfferDetails(offerToken,
                new PricingPhases(Collections.singletonList(phase)));
        return new ProductDetails(productId, BillingClient.ProductType.SUBS, title, name, description,
                null, Collections.singletonList(offer));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    /** The price that a one-time offer and a subscription's pricing phase both carry. */
    public abstract static class Price {

        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        private Price(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {

        private OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode,
                                            String formattedPrice) {
            super(priceAmountMicros, priceCurrencyCode, formattedPrice);
        }
    }

    /**
     * Carries only the offer token and pricing phases, while the library's offer also reports a
     * base plan id, an offer id and offer tags.
     */
    public static final class SubscriptionOfferDetails {

        private final String offerToken;
        private final PricingPhases pricingPhases;

        private SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {

        private final List<PricingPhase> pricingPhaseList;

        private PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    /**
     * Unlike the library's pricing phase, this one has no billing period, recurrence mode or
     * billing cycle count, only a price.
     */
    public static final class PricingPhase extends Price {

        private PricingPhase(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            super(priceAmountMicros, priceCurrencyCode, formattedPrice);
        }
    }
}
