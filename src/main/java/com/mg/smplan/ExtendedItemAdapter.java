/*
 * A SimpleItemAdapter variant that inflates task_item1 rows into ColorViewHolder. It passes the
 * holder the width and depth kept here plus the inherited owner, accent and layout id, and fixes
 * the parent's view type to 0.
 */
package com.mg.smplan;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ExtendedItemAdapter extends SimpleItemAdapter {
    public final int depth;
    public final int width;

    public ExtendedItemAdapter(BaseListFragment owner, int width, int depth, int accent, int layoutId) {
        super(owner, layoutId, 0, accent);
        this.depth = depth;
        this.width = width;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.task_item1, viewGroup, false), this.owner, this.width, this.depth, this.accent, this.layoutId);
    }
}
