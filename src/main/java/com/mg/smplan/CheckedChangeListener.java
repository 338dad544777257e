/*
 * Toggles a task row between expanded and collapsed when its check state changes, unless the list
 * fragment takes the change as an item click.
 */
package com.mg.smplan;

import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	public final ListAdapter      itemHolder;
	public final TaskListFragment rowHandler;

	public CheckedChangeListener(ListAdapter holder, TaskListFragment handler) {
		itemHolder = holder;
		rowHandler = handler;
	}

	@Override
	public final void onCheckedChanged(CompoundButton pCompoundButton, boolean pIsChecked) {
		ImageView lCheckIcon = itemHolder.actionIcon;

		boolean lItemHandled = false;

		// A non-null tag on the icon skips the fragment call once; the tag is then cleared, so the
		// next change goes through the fragment again.
		if (lCheckIcon.getTag() == null) {
			int lPos = itemHolder.getPosition();
			lItemHandled = rowHandler.handleItemClick(lPos, false, itemHolder.hasVisibleIcons());
		}

		if (!lItemHandled) {
			lCheckIcon.setTag(null);

			TextView lNotesLabel = itemHolder.nameText;

			if (pIsChecked) {
				lCheckIcon.setImageResource(2131230930);
				// Checked shows up to 200 lines of the name, unchecked one line.
				lNotesLabel.setMaxLines(200);
			} else {
				lCheckIcon.setImageResource(2131230932);
				lNotesLabel.setMaxLines(1);
			}
		}
	}
}
