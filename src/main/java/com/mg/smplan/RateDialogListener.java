/*
 * Handles one rate-dialog button, chosen by which when the listener is built: 0 opens the app's
 * store page, 1 declines, and any other value postpones the prompt. The first two set
 * canceled_or_rated in the prompt's shared preferences. The last records when it asked and raises
 * next_ask_interval.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.lang.ref.WeakReference;

import rating.RatePrefs;

public final class RateDialogListener implements DialogInterface.OnClickListener {
    public final int which;
    public final RatePrefs prefs;

    public RateDialogListener(RatePrefs prefs, int which) {
        this.which = which;
        this.prefs = prefs;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        Uri uri;
        switch (which) {
            case 0:
                // The store app link is tried first. If no activity handles it, the web page is
                // opened only when some app can resolve that intent, and any failure there is
                // ignored.
                RatePrefs prefs = this.prefs;
                ((SharedPreferences) prefs.preferences).edit().putBoolean("canceled_or_rated", true).apply();
                dialog.dismiss();
                Activity activity = (Activity) ((WeakReference) prefs.activityRef).get();
                String packageName = activity.getPackageName();
                uri = Uri.parse("market://details?id=" + packageName);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(1208483840);
                try {
                    activity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException notFound) {
                    try {
                        Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        if (TaskUtils.canResolveIntent(activity, intent2)) {
                            activity.startActivity(intent2);
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
            case 1:
                ((SharedPreferences) this.prefs.preferences).edit().putBoolean("canceled_or_rated", true).apply();
                dialog.dismiss();
                return;
            default:
                // The ask time becomes now and the interval one more than askInterval, so with
                // askInterval 2 the stored next_ask_interval is 3.
                RatePrefs prefs2 = this.prefs;
                SharedPreferences preferences = (SharedPreferences) prefs2.preferences;
                SharedPreferences.Editor editPrefs = preferences.edit();
                editPrefs.putLong("last_rate_ask", System.currentTimeMillis()).apply();
                editPrefs.putInt("next_ask_interval", prefs2.askInterval + 1).apply();
                dialog.dismiss();
                return;
        }
    }
}
