/*
 * Callback taking two ints, through which SnoozeDialogFragment reports the chosen snooze period
 * and count.
 */
package com.mg.smplan;

public interface RangeSelectionListener {
    void onRangeSelected(int value1, int value2);
}
