/*
 * Copies each tick of a multi-choice dialog into a shared boolean array at the clicked index, so
 * the positive-button handler reads the final choices.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class CheckedItemsListener implements DialogInterface.OnMultiChoiceClickListener {

    public final boolean[] checked;

    public CheckedItemsListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
