/*
 * Switches NewTaskActivity's details area between expanded and collapsed when a switch changes.
 * Checked shows the button and label, hides the icon and sets the summary alone. Unchecked
 * reverses the visibility and folds the label text into the summary. Each state sets a different
 * top drawable on iconTextView, tinted with the same color.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class DetailsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final NewTaskActivity activity;
    public final int color;
    public final Button button;
    public final TextView label;
    public final ImageView icon;

    public DetailsToggleListener(NewTaskActivity activity, int color, Button button, TextView label, ImageView icon) {
        this.activity = activity;
        this.color = color;
        this.button = button;
        this.label = label;
        this.icon = icon;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        NewTaskActivity activity = this.activity;
        int color = this.color;
        // Held as a View, since only its visibility changes.
        View button = this.button;
        TextView label = this.label;
        ImageView icon = this.icon;
        if (isChecked) {
            activity.iconTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                    TaskUtils.getTintedDrawable(2131230930, activity.getApplicationContext(), color), null, null);
            activity.summaryView.setText(activity.summaryText);
            // 0 is VISIBLE and 8 is GONE, so hidden views take no layout space.
            button.setVisibility(0);
            label.setVisibility(0);
            icon.setVisibility(8);
        } else {
            activity.iconTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                    TaskUtils.getTintedDrawable(2131230973, activity.getApplicationContext(), color), null, null);
            // The label is hidden in this state, so its text is kept by prefixing it to the
            // summary with two spaces. For example, label "Work" and summary "Today" give "Work
            // Today".
            activity.summaryView.setText(String.format("%s  %s", label.getText(), activity.summaryText));
            icon.setVisibility(0);
            button.setVisibility(8);
            label.setVisibility(8);
        }
    }
}
