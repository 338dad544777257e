/*
 * Plain value holder: all five fields are final and set only by the constructor, so a state cannot
 * change after it is built. context is kept as an Activity, not a plain Context.
 */
package com.mg.smplan;

import android.app.Activity;

/**
 * What AlarmCleanupTask needs after its background step: the screen, the bulk action type, the
 * selection, whether to refresh the alarms, and who to tell when done.
 */
public final class AlarmCleanupState {
    public final Activity context;
    public final int type;
    public final String path;
    public final boolean notify;
    public final PickerCallback callback;

    public AlarmCleanupState(Activity context, int type, String path, boolean notify, PickerCallback callback) {
        this.context = context;
        this.type = type;
        this.path = path;
        this.notify = notify;
        this.callback = callback;
    }
}
