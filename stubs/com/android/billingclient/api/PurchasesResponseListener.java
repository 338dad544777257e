// Stand-in for Google Play Billing Library (com.android.billingclient:billing, not served by the
// registry). It answers "unpaid": no purchases and no products; only a test's own call
// (BillingClient.addTestPurchase) may add a purchase. Only the members the app calls are here.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
