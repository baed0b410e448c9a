/*
 * Unlike the library, the stub keeps only the chosen product details and drops the account id,
 * profile id and offer token.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the parameters of launchBillingFlow: the products to buy. The obfuscated account
 * and profile ids and the offer token are accepted but not kept, since the stand-in's purchases
 * do not carry them.
 */
public final class BillingFlowParams {

    private final List<ProductDetailsParams> productDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        this.productDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<ProductDetailsParams> getProductDetailsParamsList() {
        return productDetailsParamsList;
    }

    public static final class Builder {

        private List<ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        /**
         * Ignored here, while the library keeps this id and returns it on the purchase's account
         * identifiers.
         */
        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            return this;
        }

        /** Throws IllegalArgumentException when no product was given. */
        public BillingFlowParams build() {
            if (productDetailsParamsList.isEmpty()) {
                throw new IllegalArgumentException("a billing flow needs at least one product");
            }
            return new BillingFlowParams(productDetailsParamsList);
        }
    }

    public static final class ProductDetailsParams {

        private final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        ProductDetails getProductDetails() {
            return productDetails;
        }

        public static final class Builder {

            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /**
             * Ignored here, while the library uses the offer token to pick which subscription
             * offer the flow buys.
             */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            /** Throws IllegalArgumentException when no product details were set. */
            public ProductDetailsParams build() {
                if (productDetails == null) {
                    throw new IllegalArgumentException("product details are required");
                }
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
