/*
 * Reacts to billing client connection events and purchase query results by updating shared state
 * on the owning BillingManager. A successful setup triggers product and purchase queries. The
 * purchase result is reduced to one ads-removed status, which is stored, acknowledged when needed
 * and turned into a badge count when it changes.
 */
package app.billing;

import app.ui.TypedDispatcher;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.mg.smplan.SmPlanApp;

import java.util.List;

/**
 * Handles connection and purchase query responses for {@link BillingManager}.
 */
public final class PurchaseHandler implements BillingClientStateListener, PurchasesResponseListener {
    public final BillingManager owner;

    public PurchaseHandler(BillingManager owner) {
        this.owner = owner;
    }

    /**
     * Clears the client after its connection was lost and schedules a reconnect.
     */
    public void onBillingServiceDisconnected() {
        BillingManager manager = owner;
        // The client is dropped and connecting is cleared before scheduleRetry, so the retry
        // starts from a not-connected state.
        manager.billingClient = null;
        manager.connecting = false;
        manager.scheduleRetry();
    }


    /**
     * Resets connection state after setup; on success loads product details and purchases,
     * otherwise disconnects.
     */
    public void onBillingSetupFinished(BillingResult billingResult) {
        BillingManager manager = owner;
        manager.connecting = false;
        // Only a zero response code resets retryCount. A failure disconnects without scheduling a
        // retry here.
        if (billingResult.getResponseCode() == 0) {
            manager.retryCount = 0;
            manager.queryProductDetails();
            manager.queryPurchases();
            manager.scheduleRestoreCheck();
        } else {
            manager.disconnect();
        }
    }

    /** Reflects a remove_ads_prd purchase, acknowledges it if needed, and notifies on status change. */
    public void onQueryPurchasesResponse(BillingResult result, final List<Purchase> list) {
        BillingManager manager = owner;
        // Cleared first so that the flag is reset on both the failure path and the success path.
        manager.purchaseQueryInFlight = false;
        if (result.getResponseCode() != 0) {
            manager.cancelRetry();
            SmPlanApp.instance.setBadgeCount(0);
            return;
        }
        int oldStatus = BillingManager.readAdsRemoved(manager.appContext);
        // 0 = none, 1 = purchased, 2 = pending
        int newStatus = 0;
        // Only the first purchase that lists remove_ads_prd is examined. The break ends the loop
        // even when its state is neither 1 nor 2, which leaves the status at 0.
        if (!list.isEmpty()) {
            for (final Purchase purchase : list) {
                if (purchase != null && purchase.getProducts().contains("remove_ads_prd")) {
                    if (purchase.getPurchaseState() == 1) {
                        newStatus = 1;
                        if (!purchase.isAcknowledged()) {
                            if (!purchase.isAcknowledged()) {
                                // When not connected, no acknowledgement is sent now and connect()
                                // is called instead. On success, onBillingSetupFinished queries
                                // purchases again, which comes back to this purchase.
                                if (manager.billingClient != null && manager.isConnected()) {
                                    String token = purchase.getPurchaseToken();
                                    if (token == null) {
                                        throw new IllegalArgumentException("Purchase token must be set");
                                    }
                                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(token).build();
                                    manager.billingClient.acknowledgePurchase(params, new TypedDispatcher(6));
                                } else {
                                    manager.connect();
                                }
                            }
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        newStatus = 2;
                    }
                    break;
                }
            }
        }
        // The status is saved on every successful response, even when it has not changed.
        manager.saveAdsRemoved(newStatus);
        boolean changed = newStatus != oldStatus;
        int badgeCount = 0;
        if (changed) {
            if (newStatus == 1) {
                badgeCount = 1;
            } else if (newStatus == 2) {
                badgeCount = 2;
            } else if (newStatus == 0) {
                // Badge codes follow the transition: to 1 gives 1, to 2 gives 2, from 2 to 0 gives
                // 3, and from any other old status to 0 gives 4. For example, old 2 and new 0
                // yields 3, while an unchanged status sets no badge.
                badgeCount = (oldStatus == 2) ? 3 : 4;
            }
        } else {
            changed = false;
        }
        if (changed && badgeCount != 0) {
            SmPlanApp.instance.setBadgeCount(badgeCount);
        }
        // A pending purchase keeps a restore check scheduled, and any other status cancels the
        // retry.
        if (newStatus == 2) {
            manager.scheduleRestoreCheck();
        } else {
            manager.cancelRetry();
        }
    }
}
