/*
 * Static wrappers around Android 12 (API 31) window and notification calls, so callers must check
 * the SDK level first. setForegroundBehavior marks a foreground service notification as deferred.
 */
package com.mg.smplan;

import android.app.Notification;
import android.view.RoundedCorner;
import android.view.WindowInsets;

/** Small helpers for rounded corners and foreground service behaviour. */
public abstract class WindowCorners {
    public static RoundedCorner getTopLeftCorner(WindowInsets
                                                         windowInsets) {
        // getRoundedCorner returns null when the display has no rounded corner at that position.
        return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets
                                                          windowInsets) {
        return  windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static void setForegroundBehavior(Notification.Builder builder) {
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_DEFERRED);
    }
}
