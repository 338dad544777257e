package com.mg.smplan;

import android.graphics.RectF;

/**
 * One colour circle of MyColorPicker: its centre, radius and colour, and whether it is one of the
 * main colours. The hit rectangle is built on the first touch and kept until layout rebuilds the
 * cells.
 */
public final class ColorCell {
    public final float radius;
    public final float centerX;
    public final float centerY;
    public final int color;
    public final boolean mainColor;
    public RectF bounds;

    public ColorCell(float radius, float centerX, int color, boolean mainColor, float centerY) {
        this.radius = radius;
        this.centerX = centerX;
        this.color = color;
        this.mainColor = mainColor;
        this.centerY = centerY;
    }
}
