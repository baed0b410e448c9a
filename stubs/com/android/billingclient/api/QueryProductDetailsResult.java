package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the answer of queryProductDetailsAsync: the matching catalogue entries.
 */
public final class QueryProductDetailsResult {

    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }
}
