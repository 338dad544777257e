/*
 * Base row holder for lists: it finds the row title, routes a tap on the whole row to the fragment
 * through a ClickListener, and derives a color from the item name. Subclasses supply the
 * highlighted and normal looks.
 */
package com.mg.smplan;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {
    public final Context context;
    public final MaterialTextView titleView;
    /**
     * Not set by this class; it must be filled in before resolveColor is called.
     */
    public String itemName;

    public BaseItemViewHolder(final View v, final BaseListFragment listener) {
        super(v);
        this.context = v.getContext();
        this.titleView = v.findViewById(R.id.item_title);
        // The 1 tells the shared ClickListener which kind of row tap this is.
        v.setOnClickListener(new listeners.ClickListener(1, this, listener));
    }

    public abstract void applyHighlight();
    
    public abstract void applyNormal();
    
    /**
     * @return the color for this item's name
     */
    public final int resolveColor() {
        // The color depends on both the name and the global TaskUtils.darkMode flag.
        return TaskUtils.parseColor(this.context, this.itemName, TaskUtils.darkMode);
    }
}
