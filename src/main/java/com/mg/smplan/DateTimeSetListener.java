package com.mg.smplan;

import java.util.Calendar;

/**
 * Receives the result of the combined date-time picker. The dialog is passed so the host can read
 * its pickers and whether the time was switched off (timeHidden: the all-day choice).
 */
public interface DateTimeSetListener {
    void onDateTimeSet(DateTimePickerDialog dialog, Calendar calendar);
}
