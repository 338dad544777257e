package app.billing;

import TextJoiner.ProductParamsBuilder;

import callbacks.ConsumerRunnable;

import params.PendingPurchaseConfig;

import util.ListUtils;

import tasks.RetryTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.f_2;
import androidx.emoji2.text.p_2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.w_2;
import com.google.android.gms.internal.play_billing.zzbw;
import com.google.android.gms.internal.play_billing.zzjd;
import com.mg.smplan.AlarmUtils;
import com.mg.smplan.SmPlanApp;

import java.util.List;

/**
 * Holds one billing client for the application context, reconnects with a capped backoff, and
 * mirrors purchase results into the int "adsRemoved" in "MySPrefs".
 */
public final class BillingManager {
	private static final int MAX_RETRY  = 5;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final Context appContext;
	public b_2 billingClient;
	public boolean connecting = false;
	public boolean queryInFlight = false;
	public boolean purchaseQueryInFlight = false;
	public static BillingManager instance;
	public int retryCount = 0;
	public android.os.Handler retryHandler;
	public RetryTask retryRunnable;
	
	public final RetryConnectionTask retryTask = new RetryConnectionTask(this, 0);

	public BillingManager(Context context) {
		// Keeps only the application context, so the manager does not hold on to the Activity or
		// Service that created it.
		appContext = context.getApplicationContext();;
	}

	/**
	 * Returns 0 when nothing has been saved yet.
	 */
	public static int readAdsRemoved(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("MySPrefs", Context.MODE_PRIVATE);
		return prefs.getInt("adsRemoved", 0);
	}

	/**
	 * Errors from ending the old connection are swallowed, so the field reset and the retry cancel
	 * below always run.
	 */
	public void disconnect() {
		b_2 oldClient = billingClient;
		if (oldClient != null && oldClient.A()) {
			try {
				oldClient.b();
			} catch (Exception e) {}
		}
		billingClient = null;
		connecting = false;
		cancelRetry();
	}

	public void connect() {
		// Backs off only when both checks report no network. scheduleRetry stops adding attempts
		// after MAX_RETRY.
		if (!AlarmUtils.isNetworkAvailable(appContext, false) && AlarmUtils.getNetworkType(appContext) <= 0 ) {
			connecting = false;
			scheduleRetry();
			return;
		}
		// Stops a second connect from starting while one is already under way.
		if (connecting) {
			return;
		} else {
			connecting = true;
		}
		// Already connected: refreshes product details, purchases and the restore check instead of
		// opening a new connection.
		if (isConnected()) {
			queryProductDetails();
			queryPurchases();
			scheduleRestoreCheck();
			connecting = false;
			return;
		}
		if (billingClient != null) {
			int state;
			synchronized (billingClient.a) {
				state = billingClient.b;
			}
			// 2 = connected, 1 = connecting
			if  (state == 2) {
				connecting = false;
				return;
			}
			if  (billingClient.c() == 1)
				return;
		}

		// The client is built once and then reused. The checks below throw
		// IllegalArgumentException if the context, listener or pending-purchase config is missing.
		if (billingClient == null) {
			Context context = appContext;
			f_2 builder = new f_2(context);
			builder.c = this;
			builder.a = new PendingPurchaseConfig(18);
			if (context == null) {
				throw new IllegalArgumentException("Please provide a valid Context.");
			}
			if (builder.c == null) {
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			}
			if (builder.a == null) {
				throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
			}
			b_2 client;
			if (builder.c != null) {
				PendingPurchaseConfig pendingPurchases = (PendingPurchaseConfig) builder.a;
				BillingManager listener = (BillingManager) builder.c;
				client = builder.a() ? new w_2(pendingPurchases, context, listener, builder)
						: new b_2(pendingPurchases, context, listener, builder);
			} else {
				PendingPurchaseConfig pendingPurchases = (PendingPurchaseConfig) builder.a;
				client = builder.a() ? new w_2(pendingPurchases, context, builder)
						: new b_2(pendingPurchases, context, builder);
			}
			billingClient = client;
		}
		// The connection itself is started from a task posted to the main thread.
		mainHandler.post(new RetryConnectionTask(this, 1));
	}

	public boolean isConnected() {
		b_2 client = billingClient;
		if (client != null) {
			int state;
			synchronized (client.a) {
				state = client.b;
			}
			// 2 = connected
			if (state == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any nonzero response code resets the saved value and the badge to 0. With code 0, each
	 * purchase is handled by its state, and purchases are queried again in every case.
	 */
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		int code = result.a;

		if (code == 1) {
			saveAdsRemoved(0);
			SmPlanApp.instance.setBadgeCount(0);
		} else if (code != 0) {
			saveAdsRemoved(0);
			SmPlanApp.instance.setBadgeCount(0);
		} else if (purchases != null && !purchases.isEmpty()) {
			for (Purchase purchase : purchases) {
				if (purchase.b() == 1) {
					if (purchase.a().contains("remove_ads_prd")) {
						// An unacknowledged purchase is acknowledged first. The saved value
						// becomes 1 only on the path where it is already acknowledged.
						if (!purchase.c.optBoolean("acknowledged", true)) {
							// Reads "token" and falls back to "purchaseToken".
							String token = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
							if (token == null) {
								throw new IllegalArgumentException("Purchase token must be set");
							}
							p_2 acknowledgeParams = new p_2();
							acknowledgeParams.j = token;
							billingClient.a(acknowledgeParams, new BillingSetupListener(this));
						} else {
							if (readAdsRemoved(appContext) != 1) {
								saveAdsRemoved(1);
							}
						}
					}
				} else if (purchase.b() == 2) {
					saveAdsRemoved(2);
					SmPlanApp.instance.setBadgeCount(2);
				} else if (purchase.b() == 0) {
					saveAdsRemoved(0);
					SmPlanApp.instance.setBadgeCount(4);
				}
			}

		}
		queryPurchases();
	}

	public void cancelRetry() {
		if (retryHandler != null && retryRunnable != null)
			retryHandler.removeCallbacks(retryRunnable);
	}
	
	/**
	 * Only one product query runs at a time. If there is no connection, this request is dropped
	 * and connect is called instead.
	 */
	public void queryProductDetails() {
		if (queryInFlight)
			return;
		
		if (billingClient == null || !isConnected()) {
			connect();
			return;
		} else {
			queryInFlight = true;
		}

		j_2 paramsBuilder = new j_2();
		ProductParamsBuilder product = new ProductParamsBuilder(20, false);
		product.productId = "remove_ads_prd";
		product.productType = "inapp";
		paramsBuilder.a(ListUtils.of(product.build()));
		if (paramsBuilder.a == null) {
			throw new IllegalArgumentException("Product list must be set to a non empty list.");
		}
		j_2 queryParams = new j_2(paramsBuilder);

		billingClient.e(queryParams, new BillingSetupListener(this));
	}

	/**
	 * Only one purchase query runs at a time. Without a connection, it triggers connect and
	 * returns without querying.
	 */
	public void queryPurchases() {
		if (purchaseQueryInFlight)
			return;
		
		if (!isConnected()) {
			connect();
			return;
		} else {
			purchaseQueryInFlight = true;
		}

		b_2 client = billingClient;
		PurchaseHandler handler = new PurchaseHandler(this);
		// if the query could not be started, the handler gets an error result with an empty list
		if (b_2.h(new com.android.billingclient.api.p_2(client, handler), 30000L,
				new ConsumerRunnable(14, client, handler), client.n(), client.g()) == null) {
			BillingResult result = client.q();
			client.D(9, result, zzjd.MISSING_RESULT_FROM_EXECUTE_ASYNC);
			handler.onQueryPurchasesResponse(result, zzbw.zzk());
		}
	}
	
	/**
	 * Replaces any pending restore task. A new one is posted 10 s later only when the saved value
	 * is 2.
	 */
	public void scheduleRestoreCheck() {
		cancelRetry();
		retryHandler = new Handler(Looper.getMainLooper());
		retryRunnable = new RetryTask(this, 1);

		if (BillingManager.readAdsRemoved(appContext) == 2) {
			retryHandler.postDelayed(retryRunnable, 10_000);
		}
	}
	
	public void scheduleRetry() {
		if (retryCount >= MAX_RETRY) return;

		retryCount++;
		// Doubles per attempt: retryCount 1 gives 2 s, 3 gives 8 s, 5 gives 32 s. With MAX_RETRY
		// 5, the 60 s cap is never reached.
		long delay = Math.min(1000L * (long) Math.pow(2, retryCount), 60_000);
		// Removing first leaves at most one retry pending.
		mainHandler.removeCallbacks(retryTask);
		mainHandler.postDelayed(retryTask, delay);
	}
	
	/**
	 * apply() writes in the background, and readAdsRemoved sees the new value at once.
	 */
	public void saveAdsRemoved(int value) {
		SharedPreferences prefs = appContext.getSharedPreferences("MySPrefs", Context.MODE_PRIVATE);
		prefs.edit()
				.putInt("adsRemoved", value)
				.apply();
	}
}
