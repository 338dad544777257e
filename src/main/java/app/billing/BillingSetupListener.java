package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

/**
 * On a successful acknowledgement marks the ads as removed and queries purchases again;
 * on a product details response clears the pending query flag.
 */
public final class BillingSetupListener implements ProductDetailsResponseListener, AcknowledgePurchaseResponseListener {
    public final BillingManager owner;

    public BillingSetupListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult result) {
        BillingManager manager = owner;
        // Ads are marked removed only on result code 0, but purchases are queried again on any
        // code.
        if (result.getResponseCode() == 0) {
            manager.saveAdsRemoved(1);
        }
        manager.queryPurchases();
    }

    @Override
    public void onProductDetailsResponse(final BillingResult result, final QueryProductDetailsResult purchases) {
        // Clears the query flag on every response, success or not.
        owner.queryInFlight = false;
    }
}
