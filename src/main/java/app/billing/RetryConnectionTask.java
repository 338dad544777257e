package app.billing;

/**
 * Connects the billing client ({@code kind == 0}) or, when a client exists but is not
 * ready yet, starts its connection again ({@code kind != 0}).
 */
public final class RetryConnectionTask implements Runnable {
    /** Which step to run; see the class comment. */
    public final int kind;
    public final BillingManager owner;

    public RetryConnectionTask(BillingManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // kind 0 connects afresh; any other value only restarts a connection on the existing
        // client, or clears the connecting flag when there is nothing to restart.
        switch (kind) {
            case 0 -> owner.connect();
            default -> {
                BillingManager manager = owner;
                com.android.billingclient.api.BillingClient billingClient = manager.billingClient;
                if (billingClient == null) {
                    manager.connecting = false;
                } else if (billingClient.isReady()) {
                    // A ready client ends the retry cycle, so the retry counter starts from zero
                    // at the next failure.
                    manager.retryCount = 0;
                    manager.connecting = false;
                } else {
                    try {
                        manager.billingClient.startConnection(new PurchaseHandler(manager));
                    } catch (Exception e) {
                        manager.disconnect();
                        manager.scheduleRetry();
                    }
                }
            }
        }
    }
}
