/*
 * Click handler for notification-settings preferences. Mode 0 shows a long toast built from two
 * string resources and opens the system battery-optimization settings. Any other mode forwards the
 * key and title to OptimizedSettingsActivity.onRootPreferenceClicked.
 */
package com.mg.smplan;

import android.content.Intent;
import android.widget.Toast;

import androidx.preference.Preference;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final OptimizedSettingsActivity.NotificationSettingsFragment fragment;

    public PreferenceClickListener(OptimizedSettingsActivity.NotificationSettingsFragment notificationSettingsFragment, int i) {
        this.mode = i;
        this.fragment = notificationSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        OptimizedSettingsActivity.NotificationSettingsFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                Toast.makeText(fragment.requireContext(), fragment.getString(2131886142, fragment.getString(2131886466)), 1).show();
                fragment.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                return true;
            default:
                Marker navigateListener = fragment.navigateListener;
                // Returning false lets the preference continue with its default click handling.
                if (navigateListener == null) return false;
                ((OptimizedSettingsActivity) navigateListener).onRootPreferenceClicked(preference.getKey(), "" + preference.getTitle());
                return false;
        }
    }
}
