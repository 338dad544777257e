/*
 * Shared value-change listener for RepeatDialogFragment's two pickers. A unit change resets the
 * count picker's range to that unit's limit. A count change refreshes the unit labels' plural
 * forms. Either way the summary line is rewritten.
 */
package com.mg.smplan;

import android.widget.NumberPicker;

public final class SnoozePickerChangeListener implements NumberPicker.OnValueChangeListener {
    public final RepeatDialogFragment owner;

    public SnoozePickerChangeListener(RepeatDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        RepeatDialogFragment self = this.owner;

        if(picker.getId() == R.id.unit) {
            // Recalculate count picker limits based on the selected unit
            int maxCount = RepeatDialogFragment.maxCountForUnit(newVal);
            // Displayed values are cleared before the range changes so the picker shows plain
            // numbers over the new range.
            self.countPicker.setDisplayedValues(null);
            self.countPicker.setMinValue(1);
            // For example, switching to unit 6 allows 1 to 120, and switching to unit 1 allows 1
            // to 6.
            self.countPicker.setMaxValue(maxCount);
            self.countPicker.setWrapSelectorWheel(true);
        } else {
            self.refreshUnitLabels(oldVal, newVal);
        }
        // Runs after the range or labels change, so the summary uses the picker values as they
        // stand after that.
        self.updateSummary();
    }
}
