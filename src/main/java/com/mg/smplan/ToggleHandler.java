/*
 * Checked-change listener whose kind picks the target: 0 is NewTaskActivity's repeat toggle, 1 its
 * note toggle, and anything else a DateTimePickerDialog switch. The repeat toggle swaps the
 * weekday box and repeat options and recomputes alarmTime, the note toggle shows the note field
 * and moves focus, and the dialog switch flips TaskUtils.spMode and reopens the picker through
 * whichever listener is set.
 */
package com.mg.smplan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.view.View;

import java.util.Calendar;

public final class ToggleHandler implements com.google.android.material.button.MaterialButton.OnCheckedChangeListener {
    public final int kind;

    public final Object target;

    public ToggleHandler(Object activity, int type) {
        this.kind = type;
        target = activity;
    }


    @Override
    public final void onCheckedChanged(com.google.android.material.button.MaterialButton button, boolean checked) {
        onToggle(checked);
    }

    public final void onToggle(boolean checked) {
        switch (kind) {
            case 0: {
                NewTaskActivity activity = (NewTaskActivity) target;
                if (checked) {
                    // Checking with no repeat text opens the picker instead of swapping the
                    // panels, but the icon below still switches to the on state.
                    if (activity.repeatTypeText.getText() == null || activity.repeatTypeText.getText().toString().isEmpty()) {
                        activity.showRepPicker(null);
                    } else {
                        TaskUtils.animateHide(activity.getApplicationContext(), activity.weekdayBox, android.R.anim.slide_out_right, 0);
                        TaskUtils.showWithAnimation(activity.getApplicationContext(), activity.repeatOptionsGroup, android.R.anim.slide_in_left, 0);
                        // The tag holds the repeat code; startTime stays 0 when the tag is empty
                        // or parseRepeatCode returns null, otherwise it is the next recurrence
                        // after taskTime.
                        final String repeatCode = (String) activity.repeatTypeText.getTag();
                        long startTime = 0L;
                        if (repeatCode != null && !repeatCode.isEmpty()) {
                            long baseTime = activity.taskTime;
                            int[] tokens = TaskUtils.parseRepeatCode(repeatCode);
                            if (tokens != null) {
                                startTime = TaskUtils.nextRecurrence(baseTime, tokens);
                            }
                        }
                        activity.alarmTime = startTime;
                        activity.updateRepeatRule((String) activity.repeatTypeText.getTag());
                    }
                    activity.repeatToggle.setIcon(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_repeat_on));
                    activity.repeatToggle.setIconTint(ColorStateList.valueOf(TaskUtils.getAccentColor(activity)));
                } else {
                    int mode = NewTaskActivity.DEFAULT_MODE;
                    long alarmTime = 0L;
                    // Unchecking reverses the swap and recomputes alarmTime from repeatString,
                    // which gives 0 when that string is empty.
                    TaskUtils.animateHide(activity.getApplicationContext(), activity.repeatOptionsGroup, android.R.anim.slide_out_right, 0);
                    TaskUtils.showWithAnimation(activity.getApplicationContext(), activity.weekdayBox, android.R.anim.slide_in_left, 0);
                    if (activity.repeatString != null && !activity.repeatString.isEmpty()) {
                        alarmTime = TaskUtils.nextRepeatTime(activity.taskTime, activity.repeatString);
                    }
                    activity.alarmTime = alarmTime;
                    activity.updateRepeatRule(activity.repeatString);
                    activity.repeatToggle.setIcon(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.ic_repeat));
                    activity.repeatToggle.setIconTint(ColorStateList.valueOf(TaskUtils.getDefaultTextColor(activity)));
                }
                break;
            }
            case 1: {
                int mode = NewTaskActivity.DEFAULT_MODE;
                NewTaskActivity activity = (NewTaskActivity) target;
                activity.updateRepeatIcon(checked);
                // The note field is shown only while checked.
                activity.noteEdit.setVisibility(checked ? View.VISIBLE : View.GONE);
                try {
                    boolean hasNote = activity.noteEdit.getText() != null && activity.noteEdit.getText().toString().trim().length() > 0;
                    // A note with text, or a null-pointer failure reading it, returns early and
                    // leaves focus as it is.
                    if (hasNote) return;
                } catch (NullPointerException ignored) {
                    return;
                }
                boolean shouldFocus = checked;
                if (shouldFocus) {
                    if (activity.showKeyboard) {
                        if (activity.getNoteText().trim().isEmpty()) {
                            activity.noteEdit.requestFocus();
                            // FocusRunnable is posted after the focus request, so it runs once the
                            // field has been laid out.
                            activity.noteEdit.post(new FocusRunnable(activity.noteEdit, 2));
                        } else {
                            activity.titleEdit.clearFocus();
                            activity.noteEdit.requestFocus();
                        }
                    } else {
                        activity.titleEdit.clearFocus();
                        activity.noteEdit.requestFocus();
                    }
                } else {
                    activity.noteEdit.clearFocus();
                    activity.noteEdit.setEnabled(false);
                    // Disabling and re-enabling at once drops the focus and leaves the field
                    // enabled.
                    activity.noteEdit.setEnabled(true);
                }
                break;
            }
            default: {
                DateTimePickerDialog dialog = (DateTimePickerDialog) target;
                // The calendar is built before dismiss, while the dialog still holds the picked
                // values.
                Calendar calendar = dialog.buildCalendar();
                dialog.dismiss();
                TaskUtils.spMode = !TaskUtils.spMode;
                if (dialog.timeListener != null) {
                    // Fields are passed negated with a null view, and only the first non-null of
                    // timeListener, dateListener and callback is called: 14:30 gives
                    // onTimeSet(null, -14, -30), and the zero-based month makes March -2.
                    dialog.timeListener.onTimeSet(null, -calendar.get(Calendar.HOUR_OF_DAY), -calendar.get(Calendar.MINUTE));
                } else if (dialog.dateListener != null) {
                    dialog.dateListener.onDateSet(null, -calendar.get(Calendar.YEAR), -calendar.get(Calendar.MONTH), -calendar.get(Calendar.DAY_OF_MONTH));
                } else if (dialog.callback != null) {
                    ((NewTaskActivity) dialog.callback).showDateTimePicker();
                }
                break;
            }
        }
    }
}
