package android.app;

/**
 * Notification style for media playback notifications.
 */
public class Notification$MediaStyle extends Notification.Style
{
    // Stub class: loading it always fails.
    static {
        // The if (true) guard is needed because javac rejects a static initializer that cannot
        // complete normally.
        if (true) throw new NoClassDefFoundError();
    }

    /**
     * Sets the indices of the notification's actions to show in the compact view.
     */
    public native Notification$MediaStyle setShowActionsInCompactView(int... actions);
}
