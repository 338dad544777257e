/*
 * When a sort-field button becomes checked, its tag is read as the field index. Only a change is
 * handled: it is stored in the shared static TaskUtils.sortField, saved as a string preference,
 * and the current category is shown again.
 */
package com.mg.smplan;

import android.content.SharedPreferences;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Sort-field buttons of the view-options popup; each button's tag is the field index, saved as
 * "pref_sort".
 */
public final class SortToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MainActivity activity;

    public SortToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports the button that was unchecked; only the checked one carries the
        // new field.
        if (isChecked) {
            int field = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
            // An unchanged field skips both the preference write and the list reload.
            if (field != TaskUtils.sortField) {
                // The static is set before the reload below, so the in-memory field and the saved
                // preference agree by then.
                TaskUtils.sortField = field;
                ((SharedPreferences) SmPlanApp.instance.getRepository().prefs).edit().putString("pref_sort", "" + field).apply();
                activity.showCategory(activity.getCurrentCategoryId());
            }
        }
    }
}
