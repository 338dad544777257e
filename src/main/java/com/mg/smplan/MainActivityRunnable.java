/*
 * Runs a deferred action against MainActivity, and its constructor chooses one of two behaviours.
 * Kind 0 carries a MediaEntry and either switches the sort selection or schedules a DeferredAction
 * on the task list. Kind 1 carries a category label and opens that category's fragment unless the
 * activity is finishing. index and extra hold different values depending on the kind.
 */
package com.mg.smplan;

import android.os.Handler;
import android.text.format.DateUtils;

import app.alarm.DeferredAction;
import app.media.MediaEntry;

import java.io.Serializable;

public final class MainActivityRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public final int index;
    public final int extra;
    public final Serializable payload;  // MediaEntry (kind 0) or String label (kind 1)

    public MainActivityRunnable(MainActivity activity,
                                MediaEntry task,
                                int who,
                                int otherColor) {
        this.kind = 0;
        this.activity = activity;
        this.payload = task;
        this.index = who;
        this.extra = otherColor;
    }

    public MainActivityRunnable(MainActivity activity,
                                int category,
                                String label,
                                int pos) {
        this.kind = 1;
        this.activity = activity;
        this.payload = label;
        this.index = category;
        this.extra = pos;
    }

    @Override
    public final void run() {
        final MainActivity ctx = this.activity;
        switch (kind) {
            case 0: {
                int mode = MainActivity.filterMode;
                int rec;
                if (mode != 0) {
                    MediaEntry e = (MediaEntry) payload;
                    // With a nonzero filter mode: no alarm time gives 5, an alarm today gives 2,
                    // and any other alarm gives 3. In mode 0, rec stays 0, so no switch happens.
                    // Example: mode 1 with an alarm today gives 2, so applySortSelection(index, 2)
                    // runs.
                    if (e.alarmTime == 0) rec = 5;
                    else if (DateUtils.isToday(e.alarmTime)) rec = 2;
                    else rec = 3;
                } else {
                    rec = mode;
                }

                if (MainActivity.filterMode != rec) {
                    ctx.applySortSelection(index, rec);
                    break;
                }
                TaskListFragment tr = ctx.findTasksFragment();
                if (tr != null) {
                    // Otherwise it waits 550 ms and runs a DeferredAction with extra and 3 on the
                    // fragment. The no-argument Handler binds to the calling thread's Looper, so
                    // run must execute on a looper thread.
                    new Handler().postDelayed(new DeferredAction(extra, 3, tr), 550);
                }
                break;
            }
            default: {
                int mode = MainActivity.filterMode;
                if (!ctx.isFinishing()) {
                    // The String cast matches the second constructor, which is the only one that
                    // sets kind 1.
                    ctx.openCategoryFragment(index, extra, (String) payload);
                }
                break;
            }
        }
    }
}
