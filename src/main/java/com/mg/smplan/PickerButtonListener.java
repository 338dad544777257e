/*
 * Sends a click inside one of three picker dialogs, chosen by kind, from the dialog to its host.
 * Only button1, btnSet or button_save passes data on. For kinds 3 and 13 the fragment's listener
 * is cast to NewTaskActivity, so those fragments must be hosted by the task editor.
 */
package com.mg.smplan;

import android.view.View;

import java.util.Calendar;

/**
 * Button listener of the editor's picker dialogs; kind chooses the owner: 3 the pre-alarm dialog
 * (CheckableDialogFragment), 8 DateTimePickerDialog, 13 RepeatDialogFragment. The set or save
 * button hands the result to the host, and every button closes the dialog.
 */
public final class PickerButtonListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public PickerButtonListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onClick(View view) {
        int id = view.getId();
        // An unknown kind matches no case, so the click does nothing and the dialog stays open.
        switch (kind) {
            case 3: {
                CheckableDialogFragment fragment = (CheckableDialogFragment) owner;
                // OK passes the five pre-alarm flags (0 or 1) to the editor.
                if (id == R.id.button1 && fragment.listener != null) {
                    ((NewTaskActivity) fragment.listener).setSnoozeList(fragment.selected);
                }
                fragment.dismiss();
                break;
            }
            case 8: {
                DateTimePickerDialog dialog = (DateTimePickerDialog) owner;
                if (id == R.id.btnSet) {
                    // The calendar is built from the pickers before the dialog is dismissed.
                    Calendar c = dialog.buildCalendar();
                    dialog.dismiss();
                    // Only the first listener that is set receives the result: the time listener
                    // before the date listener, and that before the combined callback. With none
                    // set, the chosen value is dropped.
                    if (dialog.timeListener != null) {
                        dialog.timeListener.onTimeSet(dialog.timePicker, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                    } else if (dialog.dateListener != null) {
                        // Calendar.MONTH is zero-based, so March is passed as 2, as DatePicker's
                        // onDateSet expects.
                        dialog.dateListener.onDateSet(dialog.datePicker, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                                c.get(Calendar.DAY_OF_MONTH));
                    } else if (dialog.callback != null) {
                        dialog.callback.onDateTimeSet(dialog, c);
                    }
                } else {
                    dialog.dismiss();
                }
                break;
            }
            case 13: {
                // For unit value 2 and count 14 the code is "_214", with the digits joined without
                // a separator.
                RepeatDialogFragment fragment = (RepeatDialogFragment) owner;
                // The repeat code is "_" + unit + count, as TaskUtils.parseRepeatCode reads it.
                if (id == R.id.button_save) {
                    // saved is already true when dismiss() below closes the fragment, so a save
                    // can be told apart from any other close.
                    fragment.saved = true;
                    ((NewTaskActivity) fragment.listener).onRepeatSelected(
                            "_" + fragment.unitPicker.getValue() + fragment.countPicker.getValue());
                }
                fragment.dismiss();
                break;
            }
        }
    }
}
