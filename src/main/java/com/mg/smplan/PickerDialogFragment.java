/*
 * Builds a picker for the host activity, always as a DateTimePickerDialog: time when dialogType is
 * 2, date when it is 1, and combined date and time for any other value, including the default 3.
 * onCreate copies the type, minimum time and current time from the arguments into fields before
 * onCreateDialog reads them. Each builder first gets the fragment's own context. If that path
 * throws, onCreateDialog retries with getDialogContext, which wraps the activity in
 * ResourcesContextWrapper. The activity also receives the result, so it must implement the
 * listener type each builder casts it to.
 */
package com.mg.smplan;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.IllegalFormatConversionException;

public class PickerDialogFragment extends androidx.appcompat.app.AppCompatDialogFragment {
    /**
     * A currentTime of 0 means no preset, so the date-time picker starts at the next whole hour.
     * minTime is passed to the dialog unchanged.
     */
    public Long currentTime = 0L, minTime = 0L;
    public final int theme;
    public int dialogType = 3;

    public PickerDialogFragment() {
        super();
        theme = R.style.DarkAppTheme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireContext throws when the fragment is not attached, and any exception on the first
        // try leads to a second build with the wrapped context.
        switch (dialogType){
            case 2:
                try {
                    return createTimeDialog(requireContext(), (ViewGroup) getView());
                } catch (Exception e){
                    return createTimeDialog(getDialogContext(), (ViewGroup) getView());
                }
            case 1:
                try {
                    return createDateDialog(requireContext(), (ViewGroup) getView());
                } catch (Exception e){
                    return createDateDialog(getDialogContext(), (ViewGroup) getView());
                }
            default:
                try {
                    return createDateTimeDialog(requireContext(), (ViewGroup) getView());
                } catch (Exception e) {
                    return createDateTimeDialog(getDialogContext(), (ViewGroup) getView());
                }
        }
    }

    public final DateTimePickerDialog createDateTimeDialog(Context context, ViewGroup parent){
        final GregorianCalendar c = new GregorianCalendar();

        // Rounds to the next whole hour. At 14:37 the minutes drop to 0 and one hour is added,
        // giving 15:00.
        c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));
        c.add(Calendar.HOUR_OF_DAY, 1);

        if (currentTime != 0)
            c.setTimeInMillis(currentTime);

        // Throws ClassCastException unless the activity implements DateTimeSetListener.
        DateTimeSetListener dateTimeSetListener = (DateTimeSetListener)requireActivity();
        DateTimePickerDialog tdpd;

        try {
            tdpd = new DateTimePickerDialog(context,
                    parent, dateTimeSetListener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), TaskUtils.timeFormat == 24, theme, minTime);
                } catch (Exception e) {
            // Any exception from the first constructor retries with the activity wrapped in the
            // theme. This path passes minute 59 and theme 0 instead of the computed minute and
            // theme.
            tdpd = new DateTimePickerDialog(new ContextThemeWrapper(requireActivity(), theme),
                    parent, dateTimeSetListener,
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
                    59, TaskUtils.timeFormat == 24, 0, minTime);
        }

        return tdpd;
    }

    public final DateTimePickerDialog createDateDialog(Context context, ViewGroup parent){
        // i is the day, m the month and j the year. With no arguments or a missing key, each stays
        // 0.
        int i =0,m=0,j = 0;

        Bundle b = getArguments();

        if(b!=null){

            i = b.getInt("com.mg.smplan.Day");

            m = b.getInt("com.mg.smplan.Month");

            j = b.getInt("com.mg.smplan.Year");

        }

        final DatePickerDialog.OnDateSetListener callBack = (DatePickerDialog.OnDateSetListener) requireActivity();
        DateTimePickerDialog pd = null;
        try {
            pd = new DateTimePickerDialog(context
                    , parent, callBack, j,m, i, theme, minTime);
        }catch (IllegalFormatConversionException e){
            // Only IllegalFormatConversionException retries here, with the theme wrapper. Any
            // other exception reaches the catch in onCreateDialog.
            pd = new DateTimePickerDialog(new ContextThemeWrapper(context, theme)
                    , parent, callBack, j,m, i, theme, minTime);

        }
        // The week start is applied only when the picker exists and shows its calendar view.
        if(pd.datePicker != null && pd.datePicker.getCalendarViewShown()) {
            pd.datePicker.setFirstDayOfWeek(TaskUtils.weekStart);
        }
        return pd;
    }

    public final DateTimePickerDialog createTimeDialog(Context context, ViewGroup parent){

        int hour = 0, minute = 0;
        Bundle b = getArguments();

        if(b!= null){
            // Each key is checked on its own, so an hour can be given without a minute.
            if(b.containsKey("com.mg.smplan.hur")){
                hour = b.getInt("com.mg.smplan.hur");
            }

            if(b.containsKey("com.mg.smplan.min")){
                minute = b.getInt("com.mg.smplan.min");
            }

        }

        final TimePickerDialog.OnTimeSetListener callBack = (TimePickerDialog.OnTimeSetListener)requireActivity();
        // A sum of 0, for example when neither key was supplied, falls back to the next whole
        // hour. At 9:20 this gives hour 10 and minute 0.
        if(hour+minute == 0) {
            final GregorianCalendar c = new GregorianCalendar();
            c.set(Calendar.MINUTE, c.getMinimum(Calendar.MINUTE));

            c.add(Calendar.HOUR_OF_DAY, 1);


            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.getMinimum(Calendar.MINUTE);
        }
        DateTimePickerDialog tdpd = null;
        try {
            tdpd = new DateTimePickerDialog(context,
                    parent, callBack,
                    hour, minute,
                    TaskUtils.timeFormat == 24, theme);

        } catch (IllegalFormatConversionException e) {
            tdpd = new DateTimePickerDialog(new ContextThemeWrapper(context, theme),
                    parent, callBack,
                    hour,minute,
                    TaskUtils.timeFormat == 24, theme);
        }
        return tdpd;
    }

    public final Context getDialogContext(){

        try {
            // On failure, sp mode is switched on and saved under pref_sp_mode, and the plain
            // fragment context is returned.
            return new ResourcesContextWrapper(requireActivity());
        } catch (Exception e) {
            TaskUtils.spMode =true;
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit().putBoolean("pref_sp_mode", TaskUtils.spMode).apply();
            return requireContext();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is optional, and a missing key leaves the field's default value.
        if(getArguments() != null) {
            if (getArguments().containsKey("com.mg.smplan.dialog_type")) {
                this.dialogType = getArguments().getInt("com.mg.smplan.dialog_type");
            }
            if (getArguments().containsKey("com.mg.smplan.MIN_T")) {
                this.minTime = getArguments().getLong("com.mg.smplan.MIN_T");
            }
            if (getArguments().containsKey("com.mg.smplan.cur_T")) {
                this.currentTime = getArguments().getLong("com.mg.smplan.cur_T");
            }
        }
    }
}
