/*
 * Handles clicks on the backup screen's export and import preferences by starting the matching
 * BackupManager operation. The pref_export key starts an export with isBackup, and any other key
 * starts an import whose first flag is computed here. Nothing happens without a BackupManager, and
 * the click is always reported as handled.
 */
package com.mg.smplan;

import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import backup.BackupManager;

public final class BackupPreferenceListener implements Preference.OnPreferenceClickListener {
    public final OptimizedSettingsActivity.BackupSettingsFragment fragment;
    public final BackupManager navigator;
    public final boolean isBackup;

    public BackupPreferenceListener(OptimizedSettingsActivity.BackupSettingsFragment backupSettingsFragment, BackupManager backupManager, boolean z) {
        this.fragment = backupSettingsFragment;
        this.navigator = backupManager;
        this.isBackup = z;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        boolean z;
        Fragment fragment = this.fragment;
        BackupManager navigator = this.navigator;
        if (navigator != null) {
            if ("pref_export".equals(preference.getKey())) {
                navigator.startExport(this.isBackup);
            } else {
                // With isBackup the flag is true. Otherwise it is true only on API 32 or lower
                // while backup_warning_shown in the private backup_warning_prefs file is still
                // false. On API 33 and up it is false.
                if (!this.isBackup) {
                    Context requireActivity = fragment.requireActivity();
                    if (Build.VERSION.SDK_INT <= 32) {
                        if (requireActivity.getSharedPreferences("backup_warning_prefs", 0).getBoolean("backup_warning_shown", false)) {
                            z = false;
                        } else {
                            z = true;
                        }
                    } else {
                        z = false;
                    }
                } else {
                    z = true;
                }
                // The second import argument is always false from this listener.
                navigator.startImport(z, false);
            }
        }
        return true;
    }
}
