/*
 * When a theme button is checked, maps it to NIGHT, WHITE or BLUE and turns off automatic night
 * mode if the switch is on and auto mode was enabled. It then resets the cached theme colors,
 * applies the theme through the shared PrefsHelper and restarts the activity view.
 */
package com.mg.smplan;

import android.content.SharedPreferences;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ThemeToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MainActivity activity;
    public final MaterialButton button;
    public final SwitchMaterial toggle;

    public ThemeToggleListener(final MainActivity activity, final MaterialButton button, final SwitchMaterial toggle) {
        this.activity = activity;
        this.button = button;
        this.toggle = toggle;
    }

    @Override
    public final void onButtonChecked(final MaterialButtonToggleGroup group, final int n, final boolean b) {
        final int filterMode = MainActivity.filterMode;
        final MainActivity activity = this.activity;
        activity.getClass();
        if (b) {
            String s;
            // The button passed in gives NIGHT, one fixed id gives WHITE, and every other id gives
            // BLUE.
            if (n == this.button.getId()) {
                s = "NIGHT";
            } else if (n == 2131296417) {
                s = "WHITE";
            } else {
                s = "BLUE";
            }
            if (this.toggle.isChecked()) {
                final PrefsHelper helper = SmPlanApp.instance.getRepository();
                if (TaskUtils.autoNightMode) {
                    ((SharedPreferences) helper.prefs).edit().putBoolean("prf_auto_nm", false).apply();
                    TaskUtils.autoNightMode = false;
                    // Restores the theme remembered when auto mode started, before applyTheme
                    // below selects the new one.
                    helper.applyNightMode(false);
                }
            }
            // Zeroing both cached colors lets the restarted view resolve them again for the new
            // theme.
            MainActivity.themeColorSecondary = (MainActivity.themeColorPrimary = 0);
            SmPlanApp.instance.getRepository().applyTheme(s);
            activity.restartWithViewPopup();
        }
    }
}
