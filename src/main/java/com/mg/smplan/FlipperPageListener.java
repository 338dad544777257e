/*
 * Shows the first or second child of the owner's switcher when the tab at position 0 or 1 is
 * selected. Other positions, unselection and reselection change nothing.
 */
package com.mg.smplan;

public final class FlipperPageListener implements com.google.android.material.tabs.TabLayout.OnTabSelectedListener {

    public final DateTimePickerDialog owner;

    public FlipperPageListener(DateTimePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                owner.switcher.setDisplayedChild(0);
                break;
            case 1:
                owner.switcher.setDisplayedChild(1);
                break;
        }
    }

    @Override
    public final void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
    }
}
