package app.billing;

import android.app.Activity;
import android.content.SharedPreferences;

import com.mg.smplan.SettingsFragment;

/**
 * Runs one deferred call chosen by {@code kind}: starts the Play billing purchase flow
 * for the carried activity and params (0), or forwards a preference change to a settings
 * fragment (other values).
 */
public final class DelayedTask implements Runnable {
    /** Which deferred call to perform; see the class javadoc. */
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;

    public DelayedTask(Object target, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                BillingManager b=(BillingManager) target;
                // billingClient is not checked for null here; the task is posted only from the
                // product details callback.
                b.billingClient.launchBillingFlow( (Activity) arg1, (com.android.billingclient.api.BillingFlowParams) arg2);
                return;
            }

            default -> {
                SettingsFragment fragment = (SettingsFragment) target;
                SharedPreferences sharedPreferences = (SharedPreferences) arg1;
                String preference = (String) arg2;
                fragment.getClass();
                try {
                    fragment.onPrefChanged(sharedPreferences, preference);
                    return;
                } catch (IllegalStateException ignored) {
                    return;
                }
            }
        }
    }

}
