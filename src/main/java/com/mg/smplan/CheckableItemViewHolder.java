/*
 * Row holder with an icon and a checkbox, where the highlighted state means a checked box and a
 * highlighted title style.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class CheckableItemViewHolder extends BaseItemViewHolder {
    public final int level;
    public final ImageView iconView;
    public final AppCompatCheckBox checkBox;

    public CheckableItemViewHolder(final View v, final BaseListFragment listener, final int appearanceResId) {
        super(v, listener);
        // Stores the appearanceResId argument as is; nothing in this class reads it.
        this.level = appearanceResId;
        this.iconView = v.findViewById(R.id.icon);
        this.checkBox = v.findViewById(R.id.checkBox);
    }

    @Override 
    public final void applyHighlight() {
        this.checkBox.setChecked(true);
        // Highlighting also enables the row. applyNormal does not disable it again, so the row
        // stays enabled afterwards.
        this.itemView.setEnabled(true);
        this.titleView.setTextAppearance(R.style.TextAppearance_NoteCard_Highlighted);
    }

    @Override 
    public final void applyNormal() {
        this.checkBox.setChecked(false);
        this.titleView.setTextAppearance(R.style.TextAppearanceList);
    }
}
