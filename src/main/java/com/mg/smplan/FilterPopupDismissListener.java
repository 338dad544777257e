/*
 * Cleans up MainActivity when the filter popup closes. It hides the scrim behind the popup and
 * makes it neither focusable nor clickable, then detaches the filter, sort and order check
 * listeners from their toggle groups. The listeners passed in must be the ones that were added, or
 * removal leaves the originals attached.
 */
package com.mg.smplan;

import android.widget.PopupWindow;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class FilterPopupDismissListener implements PopupWindow.OnDismissListener {
    public final MainActivity activity;
    public final MaterialButtonToggleGroup filterGroup;
    public final MaterialButtonToggleGroup.OnButtonCheckedListener filterListener;
    public final MaterialButtonToggleGroup sortGroup;
    public final MaterialButtonToggleGroup.OnButtonCheckedListener sortListener;
    public final MaterialButtonToggleGroup orderGroup;
    public final MaterialButtonToggleGroup.OnButtonCheckedListener orderListener;

    public FilterPopupDismissListener(MainActivity activity, MaterialButtonToggleGroup filterGroup, FilterToggleListener filterListener,
            MaterialButtonToggleGroup sortGroup, SortToggleListener sortListener,
            MaterialButtonToggleGroup orderGroup, OrderToggleListener orderListener) {
        this.activity = activity;
        this.filterGroup = filterGroup;
        this.filterListener = filterListener;
        this.sortGroup = sortGroup;
        this.sortListener = sortListener;
        this.orderGroup = orderGroup;
        this.orderListener = orderListener;
    }

    @Override
    public final void onDismiss() {
        MainActivity activity = this.activity;
        // The scrim is made non-interactive as well as GONE, so it no longer takes focus or
        // clicks.
        activity.popupScrim.setFocusable(false);
        activity.popupScrim.setClickable(false);
        activity.popupScrim.setVisibility(8);
        // Detach the check listeners registered while the popup was shown
        filterGroup.removeOnButtonCheckedListener(filterListener);
        sortGroup.removeOnButtonCheckedListener(sortListener);
        orderGroup.removeOnButtonCheckedListener(orderListener);
    }
}
