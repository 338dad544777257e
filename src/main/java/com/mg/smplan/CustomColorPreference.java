/*
 * A preference row whose title text and icon are drawn in the app's blue color. The default
 * preference layout is bound first, and then both views are tinted on each bind.
 */
package com.mg.smplan;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import androidx.core.content.ContextCompat;

public class CustomColorPreference extends Preference {

    public CustomColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Tint the title and the icon with the same color
        int colorToApply = ContextCompat.getColor(getContext(), R.color.colorBlue);
        // Either view can be absent from the bound layout, so each is tinted only when found.
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            title.setTextColor(colorToApply);
        }

        ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);
        if (icon != null) {
            // SRC_IN keeps the icon's shape and alpha but replaces all its colors with the tint.
            icon.setColorFilter(colorToApply, PorterDuff.Mode.SRC_IN);
        }
    }
}
