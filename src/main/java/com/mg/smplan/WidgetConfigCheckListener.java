/*
 * Restyles the widget configuration screen whenever a watched check box changes. The toggle and
 * info views get their backgrounds again, the options layout gets its background color, and the
 * enable check box is relabelled with on or off.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public final class WidgetConfigCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final View infoView, toggleView;
    public final LinearLayout optionsLayout;
    public final NewAppWidgetConfigureActivity activity;
    public WidgetConfigCheckListener(NewAppWidgetConfigureActivity activity, View toggleView, View infoView,
                                     LinearLayout optionsLayout){
        super();
        this.activity = activity;
        this.toggleView = toggleView;
        this.infoView = infoView;
        this.optionsLayout = optionsLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.applyBackgrounds(toggleView, infoView);
        activity.applyBackgroundColor(optionsLayout);
        // The label follows activity.enableCheckBox's own state, not the isChecked argument, so it
        // stays right whichever button fired the event.
        activity.enableCheckBox.setText(activity.getString(R.string.wdgt_enable) + " " + activity.getString(activity.enableCheckBox.isChecked() ? R.string.on : R.string.off));
    }
}
