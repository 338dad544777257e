package com.mg.smplan;

import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Filter buttons of the view-options popup; each button's tag is the period filter it shows.
 */
public final class FilterToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MainActivity activity;

    public FilterToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (isChecked) {
            int mode = Integer.parseInt(group.findViewById(checkedId).getTag().toString());
            if (mode != MainActivity.filterMode) {
                activity.setFilterMode(activity.getCurrentCategoryId(), mode);
            }
        }
    }
}
