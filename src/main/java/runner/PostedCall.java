/*
 * A Runnable that casts target to the sync settings fragment and, if that fragment is still added,
 * clears the static prefsLocked flag, re-enables or re-shows its sync preferences and puts the
 * account into the account row's summary.
 */
package runner;

import com.mg.smplan.OptimizedSettingsActivity;

/**
 * Posted call; kind 10: a Google account is signed in on the sync settings screen (target: the
 * SyncSettingsFragment, extra: the account's e-mail). Undoes ListPostRunnable 19, which locks the
 * sync settings while signed out: enables and shows them again and shows the account.
 */
public final class PostedCall implements Runnable {
    public final int kind;
    public final Object target;
    public final String extra;

    public PostedCall(int kind, Object target, String extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 10:
            default: {
                // A target of another type throws ClassCastException when the post runs.
                OptimizedSettingsActivity.SyncSettingsFragment syncFragment = (OptimizedSettingsActivity.SyncSettingsFragment) target;
                // The fragment may be gone by the time the post runs.
                if (!syncFragment.isAdded()) break;
                // A static field, so the flag is shared by every settings screen in the process.
                OptimizedSettingsActivity.prefsLocked = false;
                // Each preference is null-checked on its own, so a missing one is skipped without
                // stopping the rest.
                if (syncFragment.syncCountPref != null) syncFragment.syncCountPref.setEnabled(true);
                if (syncFragment.fullSyncPref != null) syncFragment.fullSyncPref.setVisible(true);
                if (syncFragment.fullSyncDescPref != null) syncFragment.fullSyncDescPref.setVisible(true);
                if (syncFragment.snoozeSyncPref != null) syncFragment.snoozeSyncPref.setEnabled(true);
                if (syncFragment.lastSyncTimePref != null) syncFragment.lastSyncTimePref.setVisible(true);
                if (syncFragment.syncNowPref != null) syncFragment.syncNowPref.setVisible(true);
                // A null extra keeps the account summary as it was.
                if (syncFragment.accountPref != null && extra != null) syncFragment.accountPref.setSummary(extra);
                break;
            }
        }
    }
}
