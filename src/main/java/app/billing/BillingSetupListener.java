package app.billing;

import TextJoiner.ProductParamsBuilder;

import com.android.billingclient.api.i_2;

/**
 * On a successful acknowledgement marks the ads as removed and queries purchases again;
 * on a product details response clears the pending query flag.
 */
public final class BillingSetupListener implements i_2, com.android.billingclient.api.a_2 {
    public final BillingManager owner;

    public BillingSetupListener(BillingManager owner) {
        this.owner = owner;
    }

    @Override
    public void a(final com.android.billingclient.api.e_2 result) {
        BillingManager manager = owner;
        // Ads are marked removed only on result code 0, but purchases are queried again on any
        // code.
        if (result.a == 0) {
            manager.saveAdsRemoved(1);
        }
        manager.queryPurchases();
    }

    @Override
    public void b(final com.android.billingclient.api.e_2 result, final ProductParamsBuilder purchases) {
        // Clears the query flag on every response, success or not.
        owner.queryInFlight = false;
    }
}
