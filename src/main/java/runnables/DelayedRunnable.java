package runnables;

import android.widget.LinearLayout;

import com.mg.smplan.NewAppWidgetConfigureActivity;

/**
 * Work posted to run after layout. Kind 7: the first widget preview of
 * NewAppWidgetConfigureActivity (background, transparency, corners, row colour and radio tints).
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DelayedRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        if (kind == 7) {
            NewAppWidgetConfigureActivity activity = (NewAppWidgetConfigureActivity) target;
            activity.applyPreviewAlpha(Math.max(activity.alphaSeekBar.getProgress(), 10));
            activity.applyBackgroundColor((LinearLayout) arg);
            activity.updateRadioTints();
        }
    }
}
