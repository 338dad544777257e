// Stand-in for Google Play Billing Library (com.android.billingclient:billing, not served by the
// registry). It answers "unpaid": no purchases and no products; only a test's own call
// (BillingClient.addTestPurchase) may add a purchase. Only the members the app calls are here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
        this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
        return productDetailsList;
    }

    public List<Object> getUnfetchedProductList() {
        return new ArrayList<>();
    }
}
