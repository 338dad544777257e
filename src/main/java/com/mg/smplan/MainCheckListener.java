/*
 * Shared checkbox listener for MainActivity; the mode chooses the behavior. Mode 0 saves the
 * status-bar setting, updates TaskUtils.statusBarShown, pops the category stack and restarts the
 * view. Mode 1 unchecks other date-filter boxes. Any other mode saves the automatic night-mode
 * setting, applies it and restarts the view.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

public final class MainCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final MainActivity activity;

    public MainCheckListener(MainActivity activity, int i) { this.mode = i; this.activity = activity; }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Only a real change is acted on, so a setChecked call with the current value
                // neither saves nor restarts.
                if (isChecked != TaskUtils.statusBarShown) {
                    PrefsHelper repository = SmPlanApp.instance.getRepository();
                    ((SharedPreferences) repository.prefs).edit().putBoolean(((Context) repository.context).getString(2131886538), isChecked).apply();
                    // The static flag is updated before the restart so the restarted view sees the
                    // new value.
                    TaskUtils.statusBarShown = isChecked;
                    activity.popCategoryStack();
                    activity.restartWithViewPopup();
                }
                break;
            case 1:
                // The three date filter checkboxes are mutually exclusive
                if (isChecked) {
                    // Each checked box clears two other boxes chosen by its id, and unchecking
                    // clears nothing. Those setChecked(false) calls fire this listener again with
                    // isChecked false, which returns without further changes.
                    int id = buttonView.getId();
                    if (id == R.id.date_filter_check_due_today) {
                        activity.dueTodayCheck.setChecked(false);
                        activity.upcomingCheck.setChecked(false);
                    } else if (id == R.id.date_filter_check_due_this_week) {
                        activity.dueTodayCheck.setChecked(false);
                        activity.overdueCheck.setChecked(false);
                    } else if (id == R.id.date_filter_check_upcoming) {
                        activity.overdueCheck.setChecked(false);
                        activity.upcomingCheck.setChecked(false);
                    }
                }
                break;
            default:
                if (isChecked != TaskUtils.autoNightMode) {
                    PrefsHelper repository = SmPlanApp.instance.getRepository();
                    if (TaskUtils.autoNightMode != isChecked) {
                        ((SharedPreferences) repository.prefs).edit().putBoolean("prf_auto_nm", isChecked).apply();
                        TaskUtils.autoNightMode = isChecked;
                        // Applies the night mode at once, before the view restarts.
                        repository.applyNightMode(isChecked);
                    }
                    activity.restartWithViewPopup();
                }
                break;
        }
    }
}
