/*
 * A list item holder that colors its card and both text lines. It uses one pair of colors for the
 * highlighted state and another for the normal state, and all four are fixed at construction.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;

public final class ColorViewHolder extends ViewHolderBase {
    public final int selectedCardColor;
    public final int selectedTextColor;
    public final int textColor;
    public final int cardColor;

    public ColorViewHolder(View itemView, final BaseListFragment fragment, int selected_text_color, int text_color,
                    int selected_card_color, int card_color) {
        super(itemView, fragment);

        textColor = text_color;
        selectedTextColor = selected_text_color;
        selectedCardColor = selected_card_color;
        cardColor = card_color;
    }

    @Override
    public final void applyHighlight() {
        ((CardView) itemView).setCardBackgroundColor(selectedCardColor);
        titleView.setTextColor(selectedTextColor);
        subtitleView.setTextColor(selectedTextColor);
    }

    @Override
    public final void applyNormal() {
        // An item with a blank color gets the plain card color. Otherwise blendARGB with ratio
        // 0.66 mixes about two thirds card color with one third of the item's own resolved color.
        if (TaskUtils.isBlankColor(itemName)) {
            ((CardView) itemView).setCardBackgroundColor(cardColor);
        } else {
            ((CardView) itemView).setCardBackgroundColor(ColorUtils.blendARGB(resolveColor(), cardColor, .66f));
        }

        titleView.setTextColor(textColor);
        subtitleView.setTextColor(textColor);
    }
}
