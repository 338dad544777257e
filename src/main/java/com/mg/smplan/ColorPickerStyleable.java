/*
 * Holds two fixed lists of attribute resource ids: one for theme-level attributes and one for
 * color-picker colors and drawables, in declaration order.
 */
package com.mg.smplan;

public abstract class ColorPickerStyleable {
    public static final int[] THEME_ATTRS = {
            R.attr.dividerHorizontal, R.attr.pickerStyle
    };

    public static final int[] COLOR_ATTRS = {
            R.attr.colorUnselected, R.attr.buttonColor, R.attr.colorUnchecked,
            R.attr.hoverBackground, R.attr.spinnerDrawable,
            R.attr.toggleDrawable
    };
}
