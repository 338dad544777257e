/*
 * A preference click handler whose behaviour is fixed by kind. Kind 0 shows a toast with the
 * sync-count preference's title; any other value forwards the sync-now preference key to the
 * settings activity's root-click handler. Both paths return false.
 */
package com.mg.smplan;

import android.widget.Toast;

import androidx.preference.Preference;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final OptimizedSettingsActivity.SyncSettingsFragment group;

    public SettingsClickListener(OptimizedSettingsActivity.SyncSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.group = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference par1) {
        switch (kind) {
            case 0:
                if (group.getActivity() != null) {
                    // Needs an activity for the toast, so nothing shows while the fragment is
                    // detached.
                    Toast.makeText(group.getActivity(), "" + group.syncCountPref.getTitle(), Toast.LENGTH_SHORT).show();
                }
                return false;
            default:
                if (group.navigateListener != null) {
                    String key = group.syncNowPref.getKey();
                    ((OptimizedSettingsActivity) group.navigateListener).onRootPreferenceClicked(key, "");
                }
                return false;
        }
    }
}
