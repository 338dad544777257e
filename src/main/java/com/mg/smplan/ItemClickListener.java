/*
 * Click handler for task rows: a click on the avatar toggles the task's done state, and any other
 * click goes to the list fragment as an item click. The fragment gets the toggle first. Only if it
 * declines does the check box flip and the change reach the database, either at once through
 * DbUpdateCallback or after loading the alarm.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import callbacks.AlarmLoadCallback;
import app.media.MediaEntry;
import state.AlarmTaskState;

public final class ItemClickListener implements View.OnClickListener {
	public final         ListAdapter       itemHolder;
	public final         TaskListFragment  rowHandler;
	public final         boolean           enabled;

	public ItemClickListener(ListAdapter holder, TaskListFragment handler, boolean enabled) {
		itemHolder = holder;
		rowHandler = handler;
		this.enabled = enabled;
	}

	@Override
	public final void onClick(View pView) {
		ListAdapter lItemVh = itemHolder;

		int lViewId = pView.getId();

		if (lViewId == R.id.avatar) {
			int lPos = lItemVh.getPosition();

			// A row without an adapter position counts as unhandled and still toggles.
			boolean lItemWasHandled =
					lPos != RecyclerView.NO_POSITION && rowHandler.handleItemClick(lPos, false, lItemVh.hasVisibleIcons());

			if (!lItemWasHandled) {
				CompoundButton lCheckBox = lItemVh.checkBox;

				lCheckBox.setChecked(!lCheckBox.isChecked());

				View root = lItemVh.itemView;

				boolean isDismissAllowed = TaskUtils.isDismissAllowed;
				View detailsView = lItemVh.firstIcon;

				// The row animation plays unless dismissing is allowed and both the details icon
				// and its grandparent are visible.
				if (!isDismissAllowed || detailsView.getVisibility() != View.VISIBLE ||
				    ((View) detailsView.getParent().getParent()).getVisibility() != View.VISIBLE) {
					Animation animation = AnimationUtils.loadAnimation(root.getContext(),
							2130771996);

					root.startAnimation(animation);
				}

				View anchor = lItemVh.avatar;

				Activity activity = (Activity) anchor.getContext();
				boolean enabled = this.enabled;

				AlarmTaskState state = new AlarmTaskState();
				state.holder = lItemVh;
				state.enabled = enabled;

				DbUpdateCallback notifier  =
						new DbUpdateCallback(activity, state);

				// The avatar holds the task id and the date text holds the snooze time, both as
				// Integer tags.
				int     itemId  = (Integer) anchor.getTag();

				boolean checked = lCheckBox.isChecked();
				boolean isSnoozeView = (lItemVh.tagLayout.getVisibility() == View.VISIBLE);
				boolean isDetailsView = (detailsView.getVisibility() == View.VISIBLE) &&
				                        (lItemVh.detailsContainer.getVisibility() != View.VISIBLE);
				int snoozeTime = (Integer) lItemVh.dateText.getTag();

				if (checked) {
					// Completing a snoozed row with details shown loads the alarm first and passes
					// it to AlarmLoadCallback with code 14. Otherwise the record is updated at
					// once and ActionRunnable is posted for the next animation frame.
					if (isSnoozeView && isDetailsView) {
						TaskUtils.loadAlarmById(activity.getApplicationContext(),
								itemId,
								new AlarmLoadCallback(notifier, 14));
					} else {
						notifier.updateRecord(itemId, snoozeTime, false);

						ActionRunnable task = new ActionRunnable(state, rowHandler, itemId);

						root.postOnAnimation(task);
					}
				} else {
					// Unchecking reopens the task: its row gets status 0, the current time as
					// update time and the result of snoozeAndReschedule. The alarm is then
					// scheduled once at its time and a toast shown. A null entry skips all of
					// this.
					MediaEntry entry = TaskUtils.getAlarmById(activity.getApplicationContext(),
							itemId);

					if (entry != null) {
						Uri tabUri =
								Uri.withAppendedPath(AppContProvider.baseUri, "" + entry.id);
						ContentValues values = new ContentValues();
						values.put("_upd_dt", System.currentTimeMillis());
						values.put("_st", 0);

						Context context = activity.getApplicationContext();
						int result = TaskUtils.snoozeAndReschedule(context, entry);

						values.put("_sn_tacked", result);

						ContentResolver resolver = activity.getContentResolver();
						resolver.update(tabUri, values, null, null);
					}

					if (entry != null) {
						notifier.scheduleOnce(0L, entry.alarmTime);

						TaskUtils.showToast(activity,
								2131886627,
								null,
								2131230915,
								Toast.LENGTH_SHORT);
					}
				}
			}
		} else {
			// Other views use getAdapterPosition and pass true as the second argument; stale
			// positions are ignored.
			int lPos = lItemVh.getAdapterPosition();

			if (lPos != RecyclerView.NO_POSITION) {
				rowHandler.handleItemClick(lPos, true, lItemVh.hasVisibleIcons());
			}
		}
	}
}
