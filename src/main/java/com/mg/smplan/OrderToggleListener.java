/*
 * When a sort-order button becomes checked, its tag is read as the new order. Only a change is
 * handled: it is stored in the shared static TaskUtils.sortOrder, saved as a string preference,
 * and the current category is shown again.
 */
package com.mg.smplan;

import android.content.SharedPreferences;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Sort-order buttons of the view-options popup; tag 0 is ascending, 1 descending, saved as
 * "pref_order".
 */
public final class OrderToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MainActivity activity;

    public OrderToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports the button that was unchecked; only the checked one carries the
        // new value.
        if (isChecked) {
            int order = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
            // An unchanged value skips both the preference write and the list reload.
            if (order != TaskUtils.sortOrder) {
                // The static is set before the reload below, so the in-memory value and the saved
                // preference agree by then.
                TaskUtils.sortOrder = order;
                ((SharedPreferences) SmPlanApp.instance.getRepository().prefs).edit().putString("pref_order", "" + order).apply();
                activity.showCategory(activity.getCurrentCategoryId());
            }
        }
    }
}
