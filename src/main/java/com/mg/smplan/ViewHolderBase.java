/*
 * Adds a subtitle view, found by its description id, to the base row holder for rows that show two
 * lines of text.
 */
package com.mg.smplan;

import android.view.View;

import com.google.android.material.textview.MaterialTextView;

public abstract class ViewHolderBase extends BaseItemViewHolder {
    public final MaterialTextView subtitleView;

    public ViewHolderBase(final View v, final BaseListFragment listener) {
        super(v, listener);
        this.subtitleView = v.findViewById(R.id.description);
    }
}
