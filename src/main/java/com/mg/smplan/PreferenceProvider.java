/*
 * Static access to the default SharedPreferences of the application object; the private
 * constructor keeps the class from being instantiated.
 */
package com.mg.smplan;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's default shared preferences, the ones the settings screens write.
 */
public final class PreferenceProvider {
    private PreferenceProvider() {}

    public static SharedPreferences getPrefs() {
        // SmPlanApp.instance must already be set when this is called.
        return PreferenceManager.getDefaultSharedPreferences(SmPlanApp.instance);
    }
}
