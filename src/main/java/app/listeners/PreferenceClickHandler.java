/*
 * Routes preference clicks by kind. Kind 12 remembers the clicked preference on the settings
 * activity and opens the list selector with the stored list id preselected. Every other kind turns
 * the preference key into an intent and starts it. The fragment's activity must be an
 * OptimizedSettingsActivity. The feedback branch also needs the fragment to be an
 * InfoSettingsFragment, or the cast throws.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.mg.smplan.OpenSourceLicensesActivity;
import com.mg.smplan.OptimizedSettingsActivity;
import com.mg.smplan.R;
import com.mg.smplan.SettingsFragment;
import com.mg.smplan.TaskUtils;

/**
 * Preference clicks of two settings screens. Kind 12 (General): the calendar-list preference
 * opens the list selector; OptimizedSettingsActivity.onCatResult gets the pick and updates this
 * preference. Kind 13 (Info): "more apps" opens the store page, "feedback" a mail draft whose
 * subject names the version, "open source" the licences screen.
 */
public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final int kind;

    public PreferenceClickHandler(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        OptimizedSettingsActivity activity = (OptimizedSettingsActivity) fragment.requireActivity();
        switch (kind) {
            case 12: {
                // This must be set before the selector opens, because the pick arrives later
                // through the activity and not as a result of this call.
                activity.pendingPreference = preference;
                // A missing key yields "-1", which parseIntOr then reads with -1 as its fallback.
                String stored = PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString(preference.getKey(), "-1");
                activity.openCatSelector(activity, "" + preference.getTitle(),
                        TaskUtils.parseIntOr(-1, stored), false, false, true, false);
                return true;
            }
            default: {
                String key = preference.getKey();
                Intent intent;
                if ("pref_more_app".equals(key)) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                } else if ("pref_feed_back".equals(key)) {
                    // ACTION_SENDTO with a bare mailto: URI is answered only by mail apps. The
                    // subject is the app name, a space and the version text.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " "
                                    + ((OptimizedSettingsActivity.InfoSettingsFragment) fragment).getAppVersionText(true));
                } else if ("pref_open_src".equals(key)) {
                    intent = new Intent(activity, OpenSourceLicensesActivity.class);
                } else {
                    // Unknown keys return false, so the preference's default click handling still
                    // runs.
                    return false;
                }
                // With no store or mail app to handle the intent, a long toast appears and the
                // click still counts as handled.
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.event_not_found_msg, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }
    }
}
