/*
 * DialogButtonListener calls onConfirmed and onCanceled from dialog buttons.
 */
package com.mg.smplan;

public interface PickerCallback {
    void onConfirmed();
    void onDismissed();
    void onReset();
    void onCanceled();
}
