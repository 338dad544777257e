/*
 * Cancel listener for dialogs that undoes a pending UI change, where kind decides how target is
 * cast and what gets reset. Kind 0 checks a TaskViewHolder's complete switch again. Kind 1 hides
 * an OptimizedSettingsActivity's content layout. Any other value than 0, 1 or 2, negative ones
 * included, calls onCanceled on a PickerCallback when it is not null.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class CancelDispatcher implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelDispatcher(Object obj , int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                ((TaskViewHolder) this.target).completeSwitch.setChecked(true);
                break;
            case 1:
                ((OptimizedSettingsActivity) this.target).contentLayout.setVisibility(8);
                break;
            case 2:
                // Kind 2 reaches the row through the DbUpdateCallback's listener; when that is
                // present the row becomes visible again and its check box is cleared, and a null
                // listener does nothing.
                state.AlarmTaskState timePicker = (state.AlarmTaskState) ((DbUpdateCallback) this.target).listener;
                if (timePicker != null) {
                    ListAdapter holder = (ListAdapter) timePicker.holder;
                    holder.itemView.setVisibility(0);
                    holder.checkBox.setChecked(false);
                    break;
                }
                break;
            default:
                PickerCallback callback = (PickerCallback) this.target;
                if (callback != null) {
                    callback.onCanceled();
                    break;
                }
                break;
        }
    }
}
