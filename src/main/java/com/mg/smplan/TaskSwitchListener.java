package com.mg.smplan;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

/**
 * One checked-change listener class shared by several NewTaskActivity switches; mode picks what a
 * change updates. Mode 0 sets the enable switch's text, 1 refreshes the date and alarm options, 3
 * sets isPatchAdd and refreshes the title and hint, and 2 swaps the time and all-day frames. Any
 * other mode recolours doneCheck and the switch tint.
 */
public final class TaskSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final NewTaskActivity activity;
    public final int mode;

    public TaskSwitchListener(NewTaskActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        switch (mode) {
            case 0:
                if (isChecked) activity.enableSwitch.setText(2131886619);
                else activity.enableSwitch.setText(2131886618);
                break;
            case 1:
                activity.updateDateTime(activity.taskTime);
                activity.setAlarmOptionsVisible(isChecked);
                break;
            case 3:
                activity.isPatchAdd = isChecked;
                activity.updateTitleForMode();
                activity.updateHint();
                break;
            case 2:
                // When checked, the date and alarm options are reset only if repeat was off.
                // Repeat is then cleared and the time frame replaces the all-day frame.
                if (isChecked) {
                    if (!activity.repeatCheck.isChecked()) {
                        activity.updateDateTime(activity.taskTime);
                        activity.setAlarmOptionsVisible(false);
                    }
                    activity.repeatCheck.setChecked(false);
                    activity.allDayFrame.setVisibility(View.GONE);
                    activity.timeFrame.setVisibility(View.VISIBLE);
                } else {
                    activity.allDayFrame.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the time frame's space, and the all-day icon is tinted only
                    // when a colour is set.
                    activity.timeFrame.setVisibility(View.INVISIBLE);
                    if (activity.colorValue != 0)
                        TaskUtils.setImageTint((ImageView) activity.allDayFrame.getChildAt(0), activity.colorValue);
                }
                break;
            default:
                // The date is refreshed only when a time is set; the checked state picks the
                // default or muted colour for both the text and the button tint.
                if (activity.taskTime != 0) activity.updateDateTime(activity.taskTime);
                int color = isChecked ? TaskUtils.getDefaultTextColor(buttonView.getContext()) : TaskUtils.getMutedColor(buttonView.getContext());
                activity.doneCheck.setTextColor(color);
                androidx.core.widget.CompoundButtonCompat.setButtonTintList(buttonView, ColorStateList.valueOf(color));
                break;
        }
    }
}
