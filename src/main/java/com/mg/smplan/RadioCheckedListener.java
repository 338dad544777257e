/*
 * Turns radio-group choices into the shared sort settings in TaskUtils, then asks the main
 * activity to show its current category again. The field group maps its three buttons to 0, 1 or
 * 2, with any other id giving 2, and refreshes the fragment's labels; the order group maps
 * ascending to 0 and anything else to 1.
 */
package com.mg.smplan;

import android.widget.RadioGroup;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final SortOptionsFragment owner;

    public RadioCheckedListener(SortOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        SortOptionsFragment fragment = owner;
        int groupId = radioGroup.getId();
        if (groupId == R.id.listSortByRadioGroup) {
            if (checkedId == R.id.listSortByCreateTimeRadioButton) {
                TaskUtils.sortField = 0;
            } else if (checkedId == R.id.listSortByEndTimeRadioButton) {
                TaskUtils.sortField = 1;
            } else {
                TaskUtils.sortField = 2;
            }
            fragment.updateLabels();
        } else if (groupId == R.id.listSortOrderRadioGroup) {
            if (checkedId == R.id.listSortOrderAscRadioButton) {
                TaskUtils.sortOrder = 0;
            } else {
                TaskUtils.sortOrder = 1;
            }
        }
        ((MainActivity) fragment.listener).showCategory(((MainActivity) fragment.listener).getCurrentCategoryId());
    }
}
