/*
 * A CategoryCursorAdapter that inflates task_item rows into ColoredItemViewHolder with the owning
 * fragment, view type and accent. It binds each row's text as the title and the integer as the
 * subtitle.
 */
package com.mg.smplan;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemAdapter extends CategoryCursorAdapter {
    public final BaseListFragment owner;
    public final int viewType;
    public final int accent;

    public SimpleItemAdapter(final BaseListFragment owner, final int layoutId, final int viewType, final int accent) {
        super(layoutId);
        this.owner = owner;
        this.viewType = viewType;
        this.accent = accent;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new ColoredItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.task_item, viewGroup, false), this.owner, this.viewType, this.accent);
    }

    @Override
    public void bindTitle(final BaseItemViewHolder holder, final String text, final int n) {
        // The cast requires holders to be ViewHolderBase; the number shows as decimal text, e.g.
        // 12 becomes "12".
        final ViewHolderBase viewHolderBase = (ViewHolderBase) holder;
        viewHolderBase.titleView.setText(text);
        viewHolderBase.subtitleView.setText(String.valueOf(n));
    }
}
