// Stand-in for Google Play Billing Library (com.android.billingclient:billing, not served by the
// registry). It answers "unpaid": no purchases and no products; only a test's own call
// (BillingClient.addTestPurchase) may add a purchase. Only the members the app calls are here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client. The stand-in connects at once (no Play Store behind it), knows no products
 * and reports no purchases, so the app stays unpaid. Listeners are called on the main thread, as
 * Play Billing does.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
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
        public static final int NETWORK_ERROR = 12;

        private BillingResponseCode() {}
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;

        private ConnectionState() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {}
    }

    /** Purchases a test has added; nothing else ever adds one. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    /** Not in Play Billing: lets a test's own call make the stand-in report a purchase. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** Not in Play Billing: removes the purchases a test added. */
    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    private static synchronized List<Purchase> currentPurchases() {
        return new ArrayList<>(testPurchases);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private int connectionState = ConnectionState.DISCONNECTED;

    /**
     * The context is ignored and no service is bound, unlike Play Billing, which uses it to
     * connect to the Play Store's billing service.
     */
    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (isReady()) {
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionState == ConnectionState.CONNECTING) {
                    connectionState = ConnectionState.CONNECTED;
                    // Setup here always succeeds after one main-looper pass with nothing behind
                    // it, unlike Play Billing, whose result depends on reaching the Play Store.
                    listener.onBillingSetupFinished(result(BillingResponseCode.OK));
                }
            }
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final int code = isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The params are ignored and the list is always empty, whereas Play Billing
                // returns details for the products it is asked about.
                listener.onProductDetailsResponse(result(code), new QueryProductDetailsResult(new ArrayList<ProductDetails>()));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final boolean ready = isReady();
        // Only purchases added through addTestPurchase come back, whatever product type the params
        // name; Play Billing returns the user's purchases of that type.
        final List<Purchase> purchases = ready ? currentPurchases() : new ArrayList<Purchase>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), purchases);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final int code = isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The params are ignored and no purchase changes state here; Play Billing marks
                // the given purchase acknowledged.
                listener.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    /** No Play Store here: the purchase screen cannot open, and nothing is bought. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return result(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (pendingPurchasesParams == null) throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(context, listener);
        }
    }
}
