/*
 * Keeps one Play Billing connection for the one-time product remove_ads_prd and stores its
 * purchase state as the adsRemoved int in the MySPrefs preferences. connect() builds the client on
 * first use and posts the connection step to the main thread. queryProductDetails() and
 * queryPurchases() fall back to connect() when not connected. onPurchasesUpdated() acknowledges
 * and records purchases, then re-queries. There are two retry paths: scheduleRetry() backs off
 * with retryTask on mainHandler, and scheduleRestoreCheck() uses retryHandler with retryRunnable.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mg.smplan.TaskUtils;
import com.mg.smplan.SmPlanApp;

import java.util.List;

public final class BillingManager implements PurchasesUpdatedListener {
	/**
	 * Caps the backoff attempts; with retryCount at most 5, the longest delay in scheduleRetry()
	 * is 2^5 seconds, or 32 s.
	 */
	private static final int MAX_RETRY  = 5;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Context appContext;
	public BillingClient billingClient;
	public boolean connecting = false;
	public boolean queryInFlight = false;
	public boolean purchaseQueryInFlight = false;
	public static BillingManager instance;
	public int retryCount = 0;
	public android.os.Handler retryHandler;
	public RetryConnectionTask retryRunnable;
	
	public final RetryConnectionTask retryTask = new RetryConnectionTask(this, 0);

	public BillingManager(Context context) {
		// The application context outlives any Activity passed in, so the manager can be held
		// long-term.
		appContext = context.getApplicationContext();;
	}

	/**
	 * Returns 0 when nothing is stored; onPurchasesUpdated writes 1 for an acknowledged purchase,
	 * 2 for a pending one and 0 otherwise.
	 */
	public static int readAdsRemoved(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MySPrefs", Context.MODE_PRIVATE);
		return prefs.getInt("adsRemoved", 0);
	}

	public void disconnect() {
		BillingClient oldClient = billingClient;
		// endConnection() is tried only on a ready client, and any exception from it is dropped,
		// so the fields below are still reset.
		if (oldClient != null && oldClient.isReady()) {
			try {
				oldClient.endConnection();
			} catch (Exception e) {}
		}
		// Clearing the client makes the next connect() build a fresh one.
		billingClient = null;
		connecting = false;
		cancelRetry();
	}

	public void connect() {
		if (!TaskUtils.isNetworkAvailable(appContext, false) && TaskUtils.getNetworkType(appContext) <= 0 ) {
			connecting = false;
			scheduleRetry();
			return;
		}
		// Stops a second attempt from starting while one is underway.
		if (connecting) {
			return;
		} else {
			connecting = true;
		}
		// When already connected, product and purchase data are refreshed directly instead of
		// reconnecting.
		if (isConnected()) {
			queryProductDetails();
			queryPurchases();
			scheduleRestoreCheck();
			connecting = false;
			return;
		}
		if (billingClient != null) {
			int state;
			synchronized (billingClient) {
				state = billingClient.getConnectionState();
			}
			// 2 = connected, 1 = connecting
			if  (state == 2) {
				connecting = false;
				return;
			}
			if  (billingClient.getConnectionState() == 1)
				return;
		}

		// The client is built once and then reused; the builder gets this listener and
		// pending-purchase support for one-time products before build().
		if (billingClient == null) {
			Context context = appContext;
			BillingClient.Builder builder = BillingClient.newBuilder(context);
			builder.setListener(this);
			builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
			if (context == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			BillingClient client = builder.build();
			billingClient = client;
		}
		// The connection step runs later on the main looper through a RetryConnectionTask, so
		// connect() returns before it starts.
		mainHandler.post(new RetryConnectionTask(this, 1));
	}

	public boolean isConnected() {
		BillingClient client = billingClient;
		if (client != null) {
			int state;
			synchronized (client) {
				state = client.getConnectionState();
			}
			// 2 = connected
			if (state == 2) {
				return true;
			}
		}
		return false;
	}

	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		int code = result.getResponseCode();

		// Response code 1 is a user cancel; it and every other non-OK code reset the stored flag
		// and the badge to 0.
		if (code == 1) {
			saveAdsRemoved(0);
			SmPlanApp.instance.setBadgeCount(0);
		} else if (code != 0) {
			saveAdsRemoved(0);
			SmPlanApp.instance.setBadgeCount(0);
		} else if (purchases != null && !purchases.isEmpty()) {
			for (Purchase purchase : purchases) {
				// In Play Billing, purchase state 1 is PURCHASED, 2 is PENDING and 0 is
				// unspecified.
				if (purchase.getPurchaseState() == 1) {
					if (purchase.getProducts().contains("remove_ads_prd")) {
						// An unacknowledged purchase is sent for acknowledgement, and this branch
						// does not write the flag itself.
						if (!purchase.isAcknowledged()) {
							String token = purchase.getPurchaseToken();
							if (token == null) {
								throw new IllegalArgumentException("Purchase token must be set");
							}
							AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(token).build();
							billingClient.acknowledgePurchase(acknowledgeParams, new BillingSetupListener(this));
						} else {
							if (readAdsRemoved(appContext) != 1) {
								saveAdsRemoved(1);
							}
						}
					}
				} else if (purchase.getPurchaseState() == 2) {
					saveAdsRemoved(2);
					SmPlanApp.instance.setBadgeCount(2);
				} else if (purchase.getPurchaseState() == 0) {
					saveAdsRemoved(0);
					SmPlanApp.instance.setBadgeCount(4);
				}
			}

		}
		// Runs after every callback, so the stored state is checked again against what the client
		// reports.
		queryPurchases();
	}

	/**
	 * Removes only the restore check; a retryTask posted on mainHandler by scheduleRetry() stays
	 * pending.
	 */
	public void cancelRetry() {
		if (retryHandler != null && retryRunnable != null)
			retryHandler.removeCallbacks(retryRunnable);
	}
	
	public void queryProductDetails() {
		if (queryInFlight)
			return;
		
		// queryInFlight is set only after the connection check, so a call that falls through to
		// connect() does not block a later attempt.
		if (billingClient == null || !isConnected()) {
			connect();
			return;
		} else {
			queryInFlight = true;
		}

		QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
		QueryProductDetailsParams.Product.Builder product = QueryProductDetailsParams.Product.newBuilder();
		product.setProductId("remove_ads_prd");
		product.setProductType("inapp");
		paramsBuilder.setProductList(List.of(product.build()));
		QueryProductDetailsParams queryParams = paramsBuilder.build();

		billingClient.queryProductDetailsAsync(queryParams, new BillingSetupListener(this));
	}

	public void queryPurchases() {
		if (purchaseQueryInFlight)
			return;
		
		if (!isConnected()) {
			connect();
			return;
		} else {
			purchaseQueryInFlight = true;
		}

		// Reading the field into a local keeps the async call on the client that was just checked.
		BillingClient client = billingClient;
		PurchaseHandler handler = new PurchaseHandler(this);
		client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), handler);
	}
	
	public void scheduleRestoreCheck() {
		cancelRetry();
		retryHandler = new Handler(Looper.getMainLooper());
		retryRunnable = new RetryConnectionTask(this, 1);

		// Only a stored pending state (2) gets a follow-up 10 s later; otherwise the method just
		// clears any earlier one.
		if (BillingManager.readAdsRemoved(appContext) == 2) {
			retryHandler.postDelayed(retryRunnable, 10_000);
		}
	}
	
	public void scheduleRetry() {
		if (retryCount >= MAX_RETRY) return;

		retryCount++;
		// The delay doubles each time: retryCount 1 gives 2 s, 3 gives 8 s and 5 gives 32 s, so
		// under MAX_RETRY the 60 s cap is never reached.
		long delay = Math.min(1000L * (long) Math.pow(2, retryCount), 60_000);
		// Removing the task first keeps a single pending retryTask instead of stacking copies.
		mainHandler.removeCallbacks(retryTask);
		mainHandler.postDelayed(retryTask, delay);
	}
	
	public void saveAdsRemoved(int value) {
		SharedPreferences prefs = appContext.getSharedPreferences("MySPrefs", Context.MODE_PRIVATE);
		// apply() updates memory at once and writes to disk later, so a readAdsRemoved() right
		// afterwards already sees the new value.
		prefs.edit()
				.putInt("adsRemoved", value)
				.apply();
	}
}
