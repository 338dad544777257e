/*
 * Handles two toggle groups, chosen by mode. Mode 0 maps the checked button to a snooze style from
 * 0 to 4, saves it when changed and restarts the activity view. Any other mode maps it to a snooze
 * mode from 1 to 3, saves it when changed and refreshes the list. Unchecking is ignored in both.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.SharedPreferences;

public final class ToggleListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int mode;
    public final MainActivity activity;

    public ToggleListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(com.google.android.material.button.MaterialButtonToggleGroup group, final int checkedId, final boolean isChecked) {
        final MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                final int filterMode = MainActivity.filterMode;
                activity.getClass();
                if (isChecked) {
                    // The first listed id gives 0 and the second keeps 1. The third and any
                    // unlisted id give 2, the fourth gives 3 and the fifth gives 4.
                    int i = 1;
                    if (checkedId == 2131296903) {
                        i = 0;
                    } else if (checkedId != 2131296904) {
                        if (checkedId != 2131296905) {
                            if (checkedId == 2131296906) {
                                i = 3;
                            } else if (checkedId == 2131296907) {
                                i = 4;
                            } else {
                                i = 2;
                            }
                        } else {
                            i = 2;
                        }
                    }
                    final PrefsHelper helper = SmPlanApp.instance.getRepository();
                    // Writes only when the style changes and keeps the TaskUtils copy equal to the
                    // stored value; the restart below happens either way.
                    if (TaskUtils.snoozeStyle != i) {
                        ((SharedPreferences) helper.prefs).edit().putInt(((Context) helper.context).getString(R.string.pref_snooze_style), i).apply();
                        TaskUtils.snoozeStyle = i;
                    }
                    activity.restartWithViewPopup();
                }
                return;
            }
            default: {
                final int filterMode = MainActivity.filterMode;
                activity.getClass();
                if (isChecked) {
                    // An unlisted id keeps 1, the first listed id gives 2 and the second gives 3.
                    int snoozeMode = 1;
                    if (checkedId == 2131296874) {
                        snoozeMode = 2;
                    } else if (checkedId == 2131296875) {
                        snoozeMode = 3;
                    }
                    final PrefsHelper helper = SmPlanApp.instance.getRepository();
                    if (TaskUtils.snoozeMode != snoozeMode) {
                        ((SharedPreferences) helper.prefs).edit().putInt(((Context) helper.context).getString(R.string.prf_upd_tg), snoozeMode).apply();
                        TaskUtils.snoozeMode = snoozeMode;
                    }
                    // Unlike style changes, a mode change only refreshes the list and does not
                    // restart the view.
                    activity.refreshList();
                }
            }
        }
    }
}
