/*
 * Holds the square that encloses a circle, plus a list of ColorCell items. Center (50, 50) and
 * radius 20 give left and top 30, right and bottom 70.
 */
package com.mg.smplan;

import android.graphics.RectF;

import java.util.ArrayList;

public final class CircleBounds {
    public final ArrayList<ColorCell> items = new ArrayList<>();
    public final RectF bounds;

    public CircleBounds(float centerX, float centerY, float r) {
        bounds = new RectF(centerX - r, centerY - r, centerX + r, centerY + r);
    }
}
