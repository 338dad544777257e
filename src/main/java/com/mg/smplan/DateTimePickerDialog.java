/*
 * Shows a dialog with a date picker, a time picker or both, and turns the picked values into a
 * Calendar. Each constructor sets which listener or callback exists and then calls inflateLayout.
 * inflateLayout uses those fields to choose between a ViewSwitcher, which shows one picker at a
 * time, and a side-by-side LinearLayout. The picker init methods then inflate their stubs inside
 * whichever container was chosen. The combined constructor also wires a tab bar and a time switch,
 * and buildCalendar reads the result back from the pickers.
 */
package com.mg.smplan;

import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;

public final class DateTimePickerDialog
		extends androidx.appcompat.app.AlertDialog {
	/**
	 * Lower bound for the date picker in epoch milliseconds; 0 leaves the picker without a
	 * minimum.
	 */
	public final long minDateMillis;
	public final Context context;
	public final ViewGroup parent;
	/**
	 * Only the combined constructor sets this, and a non-null callback is one condition for the
	 * two-pane layout.
	 */
	public DateTimeSetListener callback;
	public OnDateSetListener dateListener;
	public OnTimeSetListener timeListener;
	/**
	 * inflateLayout sets exactly one of switcher and linearContainer, and later code branches on
	 * which one is non-null.
	 */
	public ViewSwitcher switcher;
	public LinearLayout linearContainer;
	public TimePicker timePicker;
	public DatePicker datePicker;
	public boolean isTwoPane;
	/**
	 * When true, buildCalendar ignores the time picker and uses 23:59.
	 */
	public boolean timeHidden;

	public DateTimePickerDialog(Context context, ViewGroup parent, DateTimeSetListener callback,
								int yearInit, int monthOfYearInit, int dayOfMonthInit,
								int hourOfDayInit, int minuteInit,
								boolean is24HourView, int theme, long minDateMillis) {
		super(context, computeTheme2(context, theme));
		this.minDateMillis = minDateMillis;
		this.context = context;
		this.parent = parent;
		this.callback = callback;
		// Both listeners must be null before inflateLayout runs, because its two-pane check
		// requires that neither is set.
		dateListener = null;
		timeListener = null;

        // The pickers are initialised after inflateLayout because their stubs live inside the
        // container it has just chosen.
        View contentView = inflateLayout();
        initTimePicker(contentView, hourOfDayInit, minuteInit, is24HourView);
        initDatePicker(yearInit, monthOfYearInit, dayOfMonthInit);

        TabLayout tabs = ((ViewStub) contentView
				.findViewById(R.id.tabs_stub)).inflate().findViewById(R.id.tabs);
		if (switcher != null) {
            switcher.setInAnimation(context, android.R.anim.slide_in_left);
            switcher.setOutAnimation(context, android.R.anim.slide_out_right);
        }
		// Without a switcher, both pickers are visible side by side, so the tab bar is hidden
		// instead of wired to page flips.
		if (switcher != null)
			tabs.addOnTabSelectedListener(new FlipperPageListener(this));
		else tabs.setVisibility(View.GONE);

		SwitchMaterial toggle = (SwitchMaterial) contentView.findViewById(R.id.timeswitch);
		TextView timeLabel = (TextView) contentView.findViewById(R.id.btnTime);

		// TaskUtils.timeFormat of 24 selects the h24 label; any other value selects h12.
		if (TaskUtils.timeFormat == 24)
			timeLabel.setText(R.string.h24);
		else
			timeLabel.setText(R.string.h12);
		// In the side-by-side layout the time switch is stretched to the full width of its parent.
		if (switcher == null && isTwoPane) {
			ViewGroup.LayoutParams params = toggle.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			toggle.setLayoutParams(params);
		}
		toggle.setOnCheckedChangeListener(new TabToggleListener(this, timeLabel, tabs));
	}

	/**
	 * Returns a non-zero theme unchanged. For 0, both dialog-theme attributes are resolved into
	 * the same TypedValue, so the resource id of whichever lookup succeeds last is returned.
	 */
	public static int computeTheme2(Context context, int theme) {
		int useTheme = theme;
		if (useTheme == 0) {
			TypedValue outValue = new TypedValue();
			Resources.Theme r = context.getTheme();
			r.resolveAttribute(android.R.attr.datePickerDialogTheme, outValue, true);
			r.resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
			useTheme = outValue.resourceId;
		}
		return useTheme;
	}

	/**
	 * Starts from the current moment and copies the date picker's date if one exists. The time
	 * comes from the time picker, or is 23:59 when there is none or it is hidden, and seconds and
	 * milliseconds are zeroed. For example, a date-only dialog set to 5 March yields 5 March
	 * 23:59:00.000.
	 */
	public Calendar buildCalendar() {
		Calendar cal = Calendar.getInstance();
		if (datePicker != null) {
			cal.set(Calendar.YEAR, datePicker.getYear());
			cal.set(Calendar.MONTH, datePicker.getMonth());
			cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		}
		int hour = 23, minute = 59;
		if (timePicker != null && !timeHidden) {
			// getHour and getMinute exist only from API 23, so older versions use the current-hour
			// and current-minute getters.
			if (Build.VERSION.SDK_INT < 23) {
				hour = timePicker.getCurrentHour();
				minute = timePicker.getCurrentMinute();
			} else {
				hour = timePicker.getHour();
				minute = timePicker.getMinute();
			}
		}
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Inflates the shared layout into parent, picks the container, sets the result as the dialog
	 * view and wires the Set, Cancel and mode toggle buttons.
	 */
	public View inflateLayout() {
		View field = LayoutInflater.from(context).inflate(R.layout.datetime_pickers, parent);
		isTwoPane = context.getResources().getBoolean(R.bool.two_panel);
		// The side-by-side container is used only for the combined dialog on two-pane screens
		// while TaskUtils.spMode is on. Every other case gets the switcher.
		if (isTwoPane && callback != null && dateListener == null && timeListener == null && TaskUtils.spMode) {
			linearContainer = (LinearLayout) ((ViewStub) field
					.findViewById(R.id.myLinear_stub)).inflate();
		} else {
			switcher = (ViewSwitcher) ((ViewStub) field
					.findViewById(R.id.switcher_stub)).inflate();
		}
		setView(field);

		// A single listener built with mode 8 serves both the Set and the Cancel button.
		View.OnClickListener clickListener = new PickerButtonListener(this, 8);
		Button pick = (Button) field.findViewById(R.id.btnSet);
		Button cancel = (Button) field.findViewById(R.id.btnCancel);
		pick.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);

		MaterialButton materialButton = (MaterialButton) field.findViewById(R.id.buttonToggle);
		materialButton.setVisibility(View.VISIBLE);
		// The toggle starts from TaskUtils.spMode, and its changes go to a ToggleHandler with mode
		// 2.
		materialButton.setChecked(TaskUtils.spMode);
		materialButton.addOnCheckedChangeListener(new ToggleHandler(this, 2));
		return field;
	}

	/**
	 * The date stub is inflated in whichever container exists, and TaskUtils.spMode then picks
	 * which of the two picker stubs inside it is inflated.
	 */
	public void initDatePicker(int yearInit, int monthOfYearInit, int dayOfMonthInit) {
		boolean showDateNow = (dateListener != null);
		View dateStub;
		if (switcher != null)
			dateStub = ((ViewStub) switcher
					.findViewById(R.id.date_stub)).inflate();
		else dateStub = ((ViewStub) linearContainer
				.findViewById(R.id.date_stub)).inflate();

		if (TaskUtils.spMode)
			datePicker = (DatePicker) ((ViewStub) dateStub
					.findViewById(R.id.datePicker2_stub)).inflate();
		else
			datePicker = (DatePicker) ((ViewStub) dateStub
					.findViewById(R.id.datePicker_stub)).inflate();
		// In spMode, focus is kept off the picker's child views and TaskUtils.disableEditTexts is
		// applied to the picker.
		if (TaskUtils.spMode && datePicker != null) {
			datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
			TaskUtils.disableEditTexts(datePicker);
		}
		if (datePicker != null) {
			datePicker.init(yearInit, monthOfYearInit, dayOfMonthInit, null);
			datePicker.setCalendarViewShown(false);
			datePicker.setSpinnersShown(true);
			datePicker.setFirstDayOfWeek(TaskUtils.weekStart);
            if (minDateMillis != 0)
                datePicker.setMinDate(minDateMillis);
        }

		// dateListener is set only by the date-only constructor, which always gets a switcher, so
		// here the switcher moves to its second child.
		if (showDateNow)
			switcher.setDisplayedChild(1);
	}

	/**
	 * With a switcher, the picker stubs are looked up directly in field; without one, the time
	 * stub is inflated first and the picker is looked up inside it.
	 */
	public void initTimePicker(View field, int hourOfDayInit, int minuteInit, boolean is24HourView) {
		if (switcher == null)
			field = ((ViewStub) field
					.findViewById(R.id.time_stub)).inflate();
		if (TaskUtils.spMode)
			timePicker = (TimePicker) ((ViewStub) field
					.findViewById(R.id.timePicker2_stub)).inflate();
		else
			timePicker = (TimePicker) ((ViewStub) field
					.findViewById(R.id.timePicker_stub)).inflate();
		if (TaskUtils.spMode && timePicker != null) {
			timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
			TaskUtils.disableEditTexts(timePicker);
		}
		if (timePicker != null) {
			timePicker.setIs24HourView(is24HourView);
		}
		// The setter choice switches at SDK 23 while buildCalendar's getter choice switches below
		// 23; both pairs of methods exist on API 23.
		if (Build.VERSION.SDK_INT <= 23) {
			timePicker.setCurrentHour(hourOfDayInit);
			timePicker.setCurrentMinute(minuteInit);
		} else {
			timePicker.setHour(hourOfDayInit);
			timePicker.setMinute(minuteInit);
		}
	}

	/**
	 * Time-only dialog: only timeListener is set, so inflateLayout picks the switcher, and no date
	 * picker, tabs or time switch are set up.
	 */
	public DateTimePickerDialog(Context context, ViewGroup parent, OnTimeSetListener listener,
								int hourOfDay, int minute,
								boolean is24HourView, int theme) {
		super(context, computeTheme2(context, theme));
		minDateMillis = 0;

		this.context = context;
		this.parent = parent;
		timeListener = listener;
        View contentView = inflateLayout();

        initTimePicker(contentView, hourOfDay, minute, is24HourView);
	}

	/**
	 * Date-only dialog: only dateListener is set, so inflateLayout picks the switcher and
	 * initDatePicker then switches to its second child.
	 */
	public DateTimePickerDialog(Context context, ViewGroup parent, OnDateSetListener listener,
								int year, int monthOfYear, int dayOfMonth, int theme,
								long minDateMillis) {
		super(context, computeTheme2(context, theme));

		this.context = context;
		this.parent = parent;
		this.minDateMillis = minDateMillis;
		dateListener = listener;
        inflateLayout();

        initDatePicker(year, monthOfYear, dayOfMonth);
    }
}
