/*
 * Closes the widget configuration. Any button other than cancel reads the form, saves the values
 * as one space-separated string under "appwidget_" plus the widget id, draws that widget at once
 * and returns RESULT_OK with its id.
 */
package com.mg.smplan;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Buttons of the widget configuration. Cancel leaves without a widget; select stores the widget's
 * settings in the order WidgetSettings reads them (alpha, displayType, showTitle, showDate,
 * colorIndex, hidden, categoryId, flagged, style), draws the widget and returns its id.
 */
public final class WidgetConfigClickListener implements View.OnClickListener {
    public final NewAppWidgetConfigureActivity activity;

    public WidgetConfigClickListener(NewAppWidgetConfigureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NewAppWidgetConfigureActivity a = this.activity;
        // Every button other than cancel counts as select.
        if (v.getId() == R.id.cancel_Btn) {
            a.setResult(Activity.RESULT_CANCELED);
            a.finish();
            return;
        }
        // Transparency never goes below 10, as on the preview.
        int alpha = Math.max(a.alphaSeekBar.getProgress(), 10);
        // Steps of 30 on the slider map to a display type: progress 65 gives 65 / 30 = 2, and
        // integer division drops the rest.
        int displayType = a.intervalBar.getProgress() / 30;
        boolean showTitle = a.toggleCheckBox.isChecked();
        // Black and the dark list colour draw the dark widget.
        boolean dark = a.blackRadio.isChecked() || a.customRadio1.isChecked();
        int filter = a.colorSpinner.getSelectedItemPosition();
        boolean rowColor = a.enableCheckBox.isChecked();
        int categoryId = a.categoryView.getSelected_val();
        // Either custom radio sets listColor, while only customRadio1 also counts as dark.
        boolean listColor = a.customRadio1.isChecked() || a.customRadio2.isChecked();
        int radius = a.radiusSeekBar.getProgress();
        // Nine values are written in a fixed order, with booleans as "true" or "false", for
        // example "80 2 true false 2 true 5 false 8". The string carries no names, so its order is
        // the only key to the values.
        a.getSharedPreferences("com.mg.smplan.NewAppWidget", Context.MODE_PRIVATE).edit()
                .putString("appwidget_" + a.widgetId, alpha + " " + displayType + " " + showTitle + " " + dark + " "
                        + filter + " " + rowColor + " " + categoryId + " " + listColor + " " + radius)
                .apply();
        // The "today" and "tomorrow" widgets keep the day they were made for.
        if (filter == 2 || filter == 3) NewAppWidgetConfigureActivity.saveAddTime(a.widgetId, a, filter);
        // The configuration activity has to draw the first view itself; this call updates only
        // this widget.
        new NewAppWidget().onUpdate(a, AppWidgetManager.getInstance(a), new int[]{a.widgetId});
        // Returning RESULT_OK with the id extra keeps the new widget, while the cancel path leaves
        // the launcher to remove it.
        a.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, a.widgetId));
        a.finish();
    }
}
