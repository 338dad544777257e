/*
 * Row holder with a subtitle, a side indicator and a background strip, colored from the item name.
 * Highlighting paints the row with normalColor and the indicator with highlightColor. The normal
 * look clears the row background and paints both the strip and the indicator in the name's color.
 */
package com.mg.smplan;

import android.view.View;

public final class ColoredItemViewHolder extends ViewHolderBase {
    public final int highlightColor;
    public final int normalColor;
    public final View indicator;
    public final View background;

    public ColoredItemViewHolder(final View v, final BaseListFragment listener, final int queryMode, final int filterMode) {
        super(v, listener);
        // The queryMode and filterMode arguments are stored and used as color ints.
        this.highlightColor = queryMode;
        this.normalColor = filterMode;
        this.indicator = v.findViewById(R.id.indicator);
        this.background = v.findViewById(R.id.bg);
    }

    @Override
    public final void applyHighlight() {
        this.background.setBackgroundColor(this.resolveColor());
        this.itemView.setBackgroundColor(this.normalColor);
        this.indicator.setBackgroundColor(this.highlightColor);
        this.titleView.setTextAppearance(R.style.TextAppearance_NoteCard_Highlighted);
        this.subtitleView.setTextAppearance(R.style.TextAppearance_NoteCard_Highlighted);
    }

    @Override
    public final void applyNormal() {
        this.titleView.setTextAppearance(R.style.TextAppearanceList);
        this.subtitleView.setTextAppearance(R.style.TextAppearanceList);
        // 0 is a fully transparent color, so the row shows whatever lies behind it.
        this.itemView.setBackgroundColor(0);
        this.background.setBackgroundColor(this.resolveColor());
        this.indicator.setBackgroundColor(this.resolveColor());
    }
}
