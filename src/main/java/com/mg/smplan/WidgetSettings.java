/*
 * Loads one app widget's display settings from the NewAppWidget preferences file in its
 * constructor. The appwidget_<id> entry is a space-separated string read in the order alpha,
 * displayType, showTitle, showDate, colorIndex, hidden, categoryId, flagged, style. A separate
 * appwidget_ADD_TIME_<id> long holds addTime. Each field is parsed on its own, so a failing entry
 * keeps that field's initializer.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.SharedPreferences;

public final class WidgetSettings {
    public int alpha = 125;
    public boolean showTitle = true;
    public boolean showDate = true;
    public int colorIndex = 0;
    public boolean hidden = false;
    public int displayType = 1;
    public int categoryId = -2;
    public boolean flagged = false;
    public int style = 0;
    public long addTime = 0;

    public WidgetSettings(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("com.mg.smplan.NewAppWidget", Context.MODE_PRIVATE);

        // Space-separated values; missing trailing entries keep their defaults
        String value = prefs.getString("appwidget_" + widgetId, "125 1 true true 0 false -2 false 0");
        // A null value becomes a single space, which splits into an empty array, so every field
        // keeps its initializer.
        if (value == null) value = " ";
        String[] parts = value.split(" ");
        int length = parts.length;

        try {
            // The first three fields have no length check; a short array throws
            // ArrayIndexOutOfBoundsException, which the catch absorbs.
            alpha = TaskUtils.parseIntOr(0, parts[0]);
        } catch (Exception ignore) {
        }
        try {
            displayType = TaskUtils.parseIntOr(0, parts[1]);
        } catch (Exception ignore) {
        }
        try {
            // Boolean.parseBoolean gives false for anything but "true" in any letter case, so a
            // malformed flag turns the field off instead of keeping its default.
            showTitle = Boolean.parseBoolean(parts[2]);
        } catch (Exception ignore) {
        }
        if (length > 3)
            try {
                showDate = Boolean.parseBoolean(parts[3]);
            } catch (Exception ignore) {
            }
        if (length > 4)
            try {
                colorIndex = TaskUtils.parseIntOr(0, parts[4]);
            } catch (Exception ignore) {
            }
        if (length > 5)
            try {
                hidden = Boolean.parseBoolean(parts[5]);
            } catch (Exception ignore) {
            }
        if (length > 6)
            try {
                categoryId = TaskUtils.parseIntOr(0, parts[6]);
            } catch (Exception ignore) {
            }
        if (length > 7)
            try {
                flagged = Boolean.parseBoolean(parts[7]);
            } catch (Exception ignore) {
            }
        if (length > 8)
            try {
                style = TaskUtils.parseIntOr(0, parts[8]);
            } catch (Exception ignore) {
            }

        try {
            // getLong throws if the key holds another type, and the catch then leaves addTime at
            // 0.
            addTime = prefs.getLong("appwidget_ADD_TIME_" + widgetId, 0);
        } catch (Exception ignore) {
        }
    }
}
