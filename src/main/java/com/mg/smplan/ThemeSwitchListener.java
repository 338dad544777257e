/*
 * Reacts to the widget theme radio choice by picking one of two palettes of seven colours and
 * swapping which of onView and offView is shown. It then asks the activity to refresh its colour
 * options, radio tints and preview transparency before setting the text colours of the preview's
 * titles, labels, subtitles, selection and summary, the colour bar and the header, footer and
 * container backgrounds. The palette is fixed by checkedId alone, so any id other than radio3 or
 * radio4 gets the second one.
 */
package com.mg.smplan;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

public final class ThemeSwitchListener implements RadioGroup.OnCheckedChangeListener
{
    public final NewAppWidgetConfigureActivity activity;
    public final TextView onView;
    public final TextView offView;
    public final ImageView colorBar;
    public final View headerView;
    public final View footerView;
    public final LinearLayout container;

    public ThemeSwitchListener(NewAppWidgetConfigureActivity activity, TextView onView,
                        TextView offView, ImageView colorBar, View headerView,
                        View footerView, LinearLayout container)
    {
        super();
        this.activity = activity;
        this.onView = onView;
        this.offView = offView;
        this.colorBar = colorBar;
        this.headerView = headerView;
        this.footerView = footerView;
        this.container = container;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        int selectionLabelColor;
        int summaryColor;
        int barColor;
        int alarmTitleColor;
        int currentTitleColor;
        int titleColor;
        int footerLabelColor;

        // White and the list's light colour take the dark-text palette; black and the list's dark
        // colour take the light-text palette.
        if (checkedId == R.id.radio4 || checkedId == R.id.radio3)
        {
            selectionLabelColor = androidx.core.content.ContextCompat.getColor(activity, R.color.sel_day_dark_plan);
            summaryColor = androidx.core.content.ContextCompat.getColor(activity, R.color.summary_dark_third_item);
            barColor = androidx.core.content.ContextCompat.getColor(activity, R.color.color_bar_dark);
            // Color.parseColor reads eight hex digits as alpha then RGB, so the "de" prefix gives
            // these two colours partial opacity, while the "ff" prefix in the other branch makes
            // them opaque.
            alarmTitleColor = Color.parseColor("#de" + "ff4444");
            currentTitleColor = Color.parseColor("#de" + "33b5e5");
            titleColor = androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.label_dark_color);
            footerLabelColor = androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.label_dark_alt_color);
            onView.setVisibility(View.GONE);
            offView.setVisibility(View.VISIBLE);
        }
        else
        {
            selectionLabelColor = androidx.core.content.ContextCompat.getColor(activity, R.color.sel_day_light_plan);
            summaryColor = androidx.core.content.ContextCompat.getColor(activity, R.color.summary_light_third_item);
            barColor = androidx.core.content.ContextCompat.getColor(activity, R.color.color_bar_light);
            alarmTitleColor = Color.parseColor("#ff" + "cc0000");
            currentTitleColor = Color.parseColor("#ff" + "0091ea");
            titleColor = androidx.core.content.ContextCompat.getColor(activity, R.color.label_light_color);
            footerLabelColor = androidx.core.content.ContextCompat.getColor(activity.getApplicationContext(), R.color.label_light_alt_color);
            onView.setVisibility(View.VISIBLE);
            offView.setVisibility(View.GONE);
        }

        // The activity refreshes run before the colours below are set; applyPreviewAlpha
        // re-applies the seek bar's current transparency to the preview.
        activity.updateColorOptions();
        activity.updateRadioTints();
        activity.applyPreviewAlpha(activity.alphaSeekBar.getProgress());
        activity.firstTitle.setTextColor(footerLabelColor);
        activity.secondTitle.setTextColor(footerLabelColor);
        activity.firstLabel.setTextColor(titleColor);
        activity.secondLabel.setTextColor(titleColor);
        activity.firstSubtitle.setTextColor(currentTitleColor);
        activity.secondSubtitle.setTextColor(alarmTitleColor);
        activity.selectionLabel.setTextColor(selectionLabelColor);
        activity.summaryLabel.setTextColor(summaryColor);
        activity.summaryLabel.setTextColor(summaryColor);
        colorBar.setBackgroundColor(barColor);
        // Backgrounds are re-applied last, after the colour bar, through the activity's own
        // helpers for header, footer and container.
        activity.applyBackgrounds(headerView, footerView);
        activity.applyBackgroundColor(container);
    }
}
