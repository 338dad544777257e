/*
 * Serves two roles, each needing its own kind of target. As a CursorConsumer it reads status
 * counts from a cursor and shows the status bar on a Context target. As a ResultCallback it sets a
 * Preference target's summary and, with withIcon, a tinted icon. Each method casts target to the
 * type it needs, so an instance works only in the role that matches its target.
 */
package com.mg.smplan;

import android.content.Context;
import android.database.Cursor;

import androidx.preference.Preference;

public final class PreferenceBinder implements CursorConsumer, ResultCallback {
    public final Object target;
    public final boolean withIcon;

    public PreferenceBinder(Context target, boolean withIcon) {
        this.target = target;
        this.withIcon = withIcon;
    }

    @Override
    public void accept(Cursor c) {
        status.StatusCounts status = TaskUtils.readStatusCounts(c);
        // withIcon forces the flag to true; otherwise the flag is true only when TaskUtils reports
        // the counts as changed.
        boolean u = withIcon || TaskUtils.statusBarChanged(status);

        TaskUtils.showStatusBar((Context) target, status, u);
    }

    @Override
    public void onResult(String tag, String version) {
        app.ui.TypedDispatcher fun = OptimizedSettingsActivity.summaryProvider;
        if (withIcon) {
            // version is parsed as a colour under the current dark-mode setting, and that colour
            // tints the ok drawable used as the icon.
            int color = TaskUtils.parseColor(((Preference) target).getContext(), version, TaskUtils.darkMode);
            ((Preference) target).setSummary(tag);
            ((Preference) target).setIcon(TaskUtils.getTintedDrawable(R.drawable.ok,
                    ((Preference) target).getContext(), color));
		} else {
			((Preference)target).setIcon(null);
			((Preference)target).setSummary(tag);
		}
	}

	public PreferenceBinder(boolean withIcon, Preference target) {
		this.withIcon = withIcon;
		this.target = target;
	}
}
