/*
 * Layout-change listener that calls the controller's refresh on every layout change of the view it
 * is attached to, so the button's lift follows the bottom bar's new height.
 */
package fastscroll;

import android.view.View;

/**
 * Refreshes the scroll-to-top button when the FAB or the bottom bar is laid out again.
 */
public final class FastScrollLayoutListener implements View.OnLayoutChangeListener {
    public final FastScrollController controller;
    public final int kind;

    public FastScrollLayoutListener(FastScrollController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        controller.refresh();
    }
}
