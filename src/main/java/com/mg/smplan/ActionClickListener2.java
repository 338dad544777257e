/*
 * Click handler for a task-list fragment whose action is fixed by mode. Mode 0 passes the clicked
 * view's Integer tag and the fragment's selected category to the host activity's sort handler. Any
 * other mode starts an import through the host's backup helper.
 */
package com.mg.smplan;

import android.content.Context;
import android.os.Build;
import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
	public final int mode;
	public final TaskListFragment owner;

	public ActionClickListener2(TaskListFragment owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (this.mode) {
			case 0:
				MainActivity main_act = (MainActivity) owner.host;
				main_act.applySortSelection(owner.selectedCategoryId, (Integer) v.getTag());
				return;
			default:
				if (owner.host != null) {
					MainActivity main2 = (MainActivity) owner.host;
                    // The stored warning flag is read only on SDK 32 and below; on newer versions
                    // shouldShow is always false.
                    boolean shouldShow = (Build.VERSION.SDK_INT <= 32)
							&& !main2.getSharedPreferences("backup_warning_prefs", Context.MODE_PRIVATE)
							.getBoolean("backup_warning_shown", false);

                    main2.backupHelper.startImport(shouldShow, true);
                }
        }
    }
}
