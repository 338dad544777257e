/*
 * Decides on each call whether the rate dialog is due, from three values in a private prefs file,
 * and shows it on the held activity. Each of the three dialog buttons gets a RateDialogListener
 * built with this object and its own kind, 0, 1 or 2.
 */
package rating;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.mg.smplan.R;
import com.mg.smplan.RateDialogListener;

import java.lang.ref.WeakReference;

/**
 * State of the "rate this app" request, kept in the prefs file "rate_prefs": "canceled_or_rated"
 * ends it, "last_rate_ask" is the last time it was shown or postponed, "next_ask_interval" the
 * days to wait after that.
 */
public final class RatePrefs {
    public final Object preferences;
    public final Object activityRef;
    public final int askInterval;

    public RatePrefs(Activity activity) {
        this.preferences = activity.getSharedPreferences("rate_prefs", Context.MODE_PRIVATE);
        // The weak reference lets the activity be collected while this object lives; showIfDue
        // then finds null and shows nothing.
        this.activityRef = new WeakReference<>(activity);
        // Read once here, so a later change to the interval only counts for a RatePrefs built
        // after it; 3 days when unset.
        this.askInterval = ((SharedPreferences) preferences).getInt("next_ask_interval", 3);
    }

    /**
     * Shows the dialog when it is due. The first call only records the time, so the first ask comes
     * askInterval days after the first start.
     */
    public final void showIfDue() {
        SharedPreferences prefs = (SharedPreferences) preferences;
        if (prefs.getBoolean("canceled_or_rated", false)) {
            return;
        }
        long last = prefs.getLong("last_rate_ask", 0L);
        long now = System.currentTimeMillis();
        if (last == 0L) {
            prefs.edit().putLong("last_rate_ask", now).apply();
            return;
        }
        Activity activity = (Activity) ((WeakReference) activityRef).get();
        // The long constant keeps the product in long: 3 days is 259200000 ms, so an ask recorded
        // at time T is next due at T + 259200000.
        if (activity == null || now - last < askInterval * 86400000L) {
            return;
        }
        // Not cancelable, so the dialog closes only through one of its three buttons.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new RateDialogListener(this, 0))
                .setNegativeButton(R.string.rate_never, new RateDialogListener(this, 1))
                .setNeutralButton(R.string.rate_later, new RateDialogListener(this, 2))
                .setCancelable(false)
                .show();
    }
}
