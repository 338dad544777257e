/*
 * Holds a SyncSettingsFragment behind MarkerInterface and defines no behaviour of its own.
 */
package com.mg.smplan;

public final class SettingsCallback implements MarkerInterface {
    public final OptimizedSettingsActivity.SyncSettingsFragment settings;

    public SettingsCallback(final OptimizedSettingsActivity.SyncSettingsFragment settings) {
        this.settings = settings;
    }
}
