/*
 * Turns an expand-button click into a toggle of the row holder's selectCheckBox, so the check box
 * listener is the one place that changes the notes' size.
 */
package com.mg.smplan;

import android.view.View;

/**
 * The expand button of a task row with long notes: it flips the row's notes check box, whose
 * listener expands or collapses the notes.
 */
public final class NotesExpandClickListener implements View.OnClickListener {
    public final ListAdapter holder;

    public NotesExpandClickListener(ListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.selectCheckBox.toggle();
    }
}
