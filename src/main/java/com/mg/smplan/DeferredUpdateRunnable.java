/*
 * Runnable posted by the widget configuration screen: mode 0 re-applies text sizes from the
 * interval bar, and any other mode checks the white radio button.
 */
package com.mg.smplan;

public final class DeferredUpdateRunnable implements Runnable
{
    public final int mode;
    public final NewAppWidgetConfigureActivity activity;

    public DeferredUpdateRunnable(NewAppWidgetConfigureActivity activity, int mode)
    {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run()
    {
        switch (mode)
        {
            case +0:
            {
                NewAppWidgetConfigureActivity activity = this.activity;
                // Integer division buckets progress in steps of 30, for example progress 95 gives
                // scale 3.
                int textScale = activity.intervalBar.getProgress() / 30;
                activity.applyTextSizes(textScale);
            }
            break;

            default:
                activity.whiteRadio.setChecked(true);
                break;
        }
    }
}
