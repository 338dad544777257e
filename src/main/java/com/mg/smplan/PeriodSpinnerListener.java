/*
 * Spinner listener that updates the widget configuration preview for the chosen period. For each
 * position it sets label and subtitle visibility, computes a sample start and end time relative to
 * now, and picks the subtitle colors. It then formats both dates into the subtitles. Finally it
 * shows the toggle only for position 0, sets the summary text and reapplies the background.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class PeriodSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final NewAppWidgetConfigureActivity activity;
    public final ArrayList items;
    public final LinearLayout container;

    public PeriodSpinnerListener(NewAppWidgetConfigureActivity activity, ArrayList items, LinearLayout container) {
        this.activity = activity;
        this.items = items;
        this.container = container;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        long endTime;
        long startTime;
        boolean showCalendar;
        NewAppWidgetConfigureActivity activity = this.activity;
        View label = activity.firstLabel;
        byte visibility;
        // The two labels show only for position 0 with the toggle box checked; visibility 0 is
        // View.VISIBLE and 8 is View.GONE.
        if (position == 0 && activity.toggleCheckBox.isChecked()) {
            visibility = 0;
        } else {
            visibility = 8;
        }

        label.setVisibility(visibility);
        label = activity.secondLabel;
        if (position == 0 && activity.toggleCheckBox.isChecked()) {
            visibility = 0;
        } else {
            visibility = 8;
        }

        label.setVisibility(visibility);
        // Both subtitles are shown by default; only position 5 hides them again.
        activity.firstSubtitle.setVisibility(0);
        activity.secondSubtitle.setVisibility(0);
        // Position 1 previews a past range, from 7 days (604800000 ms) ago to 2 hours (7200000 ms)
        // ago, with colors computed for time 0.
        if (position == 1) {
            startTime = System.currentTimeMillis() - 604800000L;
            endTime = System.currentTimeMillis() - 7200000L;
            activity.firstSubtitle.setTextColor(TaskUtils.getDateColor(activity.getApplicationContext(), (long)0));
            activity.secondSubtitle.setTextColor(TaskUtils.getDateColor(activity.getApplicationContext(), (long)0));
            showCalendar = false;
        } else if (position == 2) {
            // Position 2 runs from ten minutes (600000 ms) before the start of today up to now,
            // and sets its own summary text.
            startTime = TaskUtils.startOfDay(System.currentTimeMillis()) - (long)600000;
            endTime = System.currentTimeMillis();
            activity.summaryLabel.setText((CharSequence)activity.getString(2131886082));
            activity.firstSubtitle.setTextColor(TaskUtils.getDefaultTextColor(activity.getApplicationContext()));
            activity.secondSubtitle.setTextColor(TaskUtils.getDefaultTextColor(activity.getApplicationContext()));
            showCalendar = true;
        } else if (position == 3) {
            // Position 3 starts three hours (10800000 ms) after addOneDay(now) and ends one day
            // (86400000 ms) from now.
            startTime = TaskUtils.addOneDay(System.currentTimeMillis()) + (long)10800000;
            endTime = System.currentTimeMillis() + (long)86400000;
            activity.firstSubtitle.setTextColor(TaskUtils.getDefaultTextColor(activity.getApplicationContext()));
            activity.secondSubtitle.setTextColor(TaskUtils.getDefaultTextColor(activity.getApplicationContext()));
            activity.summaryLabel.setText((CharSequence)activity.getString(2131886305));
            showCalendar = true;
        } else if (position == 4) {
            // Position 4 runs from 3 days (259200000 ms) to 32 days (2764800000 ms) ahead.
            startTime = System.currentTimeMillis() + (long)259200000;
            endTime = System.currentTimeMillis() + (long)2764800000L;
            activity.firstSubtitle.setTextColor(TaskUtils.getDefaultTextColor(activity.getApplicationContext()));
            activity.secondSubtitle.setTextColor(TaskUtils.getDefaultTextColor(activity.getApplicationContext()));
            showCalendar = false;
        } else if (position == 5) {
            // Position 5 has no dates: both times are 0, so the text update below is skipped.
            activity.firstSubtitle.setVisibility(8);
            activity.secondSubtitle.setVisibility(8);
            startTime = (long)0;
            endTime = (long)0;
            showCalendar = false;
        } else {
            // Position 0 and any position above 5 start 7 days ago, end 14400 ms from now, and set
            // both label texts with " 1" appended.
            startTime = System.currentTimeMillis() - (long)604800000;
            endTime = System.currentTimeMillis() + (long)14400;
            activity.firstLabel.setText((CharSequence)(activity.getString(2131886081) + " 1"));
            activity.secondLabel.setText((CharSequence)(activity.getString(2131886082) + " 1"));
            activity.firstSubtitle.setTextColor(TaskUtils.getDateColor(activity.getApplicationContext(), (long)0));
            activity.secondSubtitle.setTextColor(TaskUtils.getDefaultTextColor(activity.getApplicationContext()));
            showCalendar = false;
        }

        // A zero sum is the no-date case that position 5 sets up.
        if (startTime + endTime != 0L) {
            TextView subtitle = activity.firstSubtitle;
            CharSequence dateText = TaskUtils.buildDateText(activity.getApplicationContext(), startTime, false, false, false, "", false);
            subtitle.setText(dateText);
            subtitle = activity.secondSubtitle;
            // Only the second date may include the calendar part, which happens for positions 2
            // and 3.
            dateText = TaskUtils.buildDateText(activity.getApplicationContext(), endTime, showCalendar, false, false, "", false);
            subtitle.setText(dateText);
        }

        View toggle = activity.toggleCheckBox;
        byte toggleVisibility = 8;
        // The toggle check box is offered only for position 0.
        if (position == 0) {
            toggleVisibility = 0;
        }

        toggle.setVisibility(toggleVisibility);
        // Positions 2 and 3 keep the summary set above; every other position needs a matching
        // entry in items.
        if (position != 2 && position != 3) {
            TextView summary = activity.summaryLabel;
            summary.setText((CharSequence)this.items.get(position));
        }

        // The preview background is reapplied after every selection.
        activity.applyBackgroundColor(this.container);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
