/*
 * Draws a tinted icon in place of a run of text, taking the icon from a menu item or from a given
 * drawable. Each constructor fills the fields and then calls buildDrawable once, which tints a
 * copy of the icon and sizes it to its intrinsic dimensions. getSize reserves width and widens the
 * line metrics for that icon, and draw paints it centred in the line.
 */
package com.mg.smplan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.view.MenuItem;

public final class MenuIconSpan extends ReplacementSpan {
    /**
     * Shared by every instance; getSize copies the incoming paint into it before reading font
     * metrics.
     */
    public static final Paint measurePaint = new Paint();
    public final Drawable drawable;
    public final MenuItem menuItem;
    public final int tintColor;
    public final float spacing;
    public final Drawable iconDrawable;

    public MenuIconSpan(MenuItem item, int color, int spacingDp) {
        drawable=null;
        this.menuItem = item;
        this.tintColor = color;
        this.spacing = spacingDp;
        // buildDrawable reads drawable, menuItem and tintColor, so they must be assigned before
        // this call.
        this.iconDrawable = buildDrawable();
    }

    /**
     * Prefers the explicit drawable; otherwise takes a new drawable from the menu icon's constant
     * state. mutate is called before tinting, and null is returned when neither source gives a
     * drawable.
     */
    public final Drawable buildDrawable() {
        Drawable d = null;

        if (drawable != null)
            d=drawable;
        else if((menuItem!=null) && (menuItem.getIcon()!=null) && (menuItem.getIcon().getConstantState()!=null))
            d = menuItem.getIcon().getConstantState().newDrawable();
        if (d != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(d.mutate(), tintColor);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }

        return null;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom,
                     Paint paint) {

        // For example, top 0, bottom 60 and an icon 40 px high move the drawing 10 px down.
        Drawable d = iconDrawable;
        canvas.save();
        // centre the icon vertically within the line
        canvas.translate(x, (bottom - d.getBounds().bottom + top) / 2);

        d.draw(canvas);
        canvas.restore();
    }

    /**
     * With fm given, ascent and descent are widened to fit the icon, plus half the spacing. For
     * ascent -20, descent 5, top -24, bottom 6, an icon 40 high and spacing 8: ascent becomes
     * min(-24, -7-24)-4 = -35 and descent becomes max(6, 7+6)+4 = 17.
     */
    @Override
    public int getSize(Paint paint,
                       CharSequence text,
                       int start,
                       int end,
                       Paint.FontMetricsInt fm) {

        measurePaint.set(paint);

        final float gap = spacing;
        final Drawable d = iconDrawable;

        if (fm != null) {
            measurePaint.getFontMetricsInt(fm);

            Rect b = d.getBounds();
            int lineHeight = fm.descent - fm.ascent;

            int add = (int) gap / 2;

            fm.ascent = Math.min(fm.top, (lineHeight - b.bottom) / 2 + fm.top) - add;
            fm.descent = Math.max(fm.bottom, (b.bottom - lineHeight) / 2 + fm.bottom) + add;
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }

        // Width is the icon width plus three quarters of the spacing when TaskUtils.iconsOnLeft is
        // set; a 40 px icon with spacing 8 gives 46.
        return (int)(d.getBounds().right+(TaskUtils.iconsOnLeft? gap-gap/4:0));
    }

    public MenuIconSpan(Drawable source, int color, int spacingDp) {
        this.drawable = source;
        this.menuItem = null;
        this.tintColor = color;
        this.spacing = spacingDp;
        this.iconDrawable = buildDrawable();
    }
}
