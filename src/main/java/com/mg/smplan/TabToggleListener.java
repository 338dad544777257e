/*
 * Switches the owner dialog between its time picker and a label. Checking hides the picker and
 * shows the label in its place, unchecking shows the picker again, and the state is stored in
 * owner.timeHidden. When a tab layout was supplied, the first tab is then selected.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public final class TabToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final DateTimePickerDialog owner;
    public final TextView labelView;
    public final TabLayout tabLayout;

    public TabToggleListener(DateTimePickerDialog owner, TextView labelView, TabLayout tabLayout) {
        this.owner = owner;
        this.labelView = labelView;
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // INVISIBLE rather than GONE keeps each view's space, so the swap does not shift the
            // layout.
            owner.timePicker.setVisibility(View.INVISIBLE);
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.INVISIBLE);
            owner.timePicker.setVisibility(View.VISIBLE);
        }
        owner.timeHidden = isChecked;
        if (tabLayout != null){
            // Selects the first tab when any tabs exist, or null when there are none.
            int t = tabLayout.getTabCount();
            tabLayout.selectTab((t > 0 ? tabLayout.getTabAt(0) : null));
        }
    }
}
