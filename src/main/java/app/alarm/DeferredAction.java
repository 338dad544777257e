package app.alarm;

import android.view.View;

import callback.IntCallback;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.mg.smplan.AlarmUtils;
import com.mg.smplan.IndexListener;
import com.mg.smplan.SmPlanApp;
import com.mg.smplan.TaskListFragment;

/**
 * Runnable whose kind selects what the target is and how the value is applied to it.
 */
public final class DeferredAction implements Runnable {

    public final int kind;
    public final Object target;
    public final int value;

    public DeferredAction(int value, int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        // Kind 0 expects a SideSheetBehavior, 1 an IntCallback, 2 a SmPlanApp and anything else a
        // TaskListFragment; a mismatched target fails the cast.
        switch (kind) {
            case 0:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) target;
                // The view may be gone by the time a posted action runs, so a cleared reference
                // skips the update.
                View view = (View) sideSheetBehavior.p.get();
                if (view != null) {
                    sideSheetBehavior.u(view, false, value);
                }
                return;

            case 1:
                IntCallback callback = (IntCallback) target;
                callback.call(value);
                return;

            case 2:
                SmPlanApp app = (SmPlanApp) target;
                IndexListener indexListener = null;
                // The listener is called only when an activity reference exists and still holds
                // one.
                if (app.activityRef != null) {
                    indexListener = (IndexListener) app.activityRef.get();
                }
                if (indexListener != null) {
                    indexListener.onIndexChanged(value);
                }
                return;
            default:
                // Find the adapter position of the item whose id equals value
                int position = 0;
                // The int value is widened to long for comparison with adapter ids, and the scan
                // stops at the first match.
                long targetId = value;
                TaskListFragment fragment = (TaskListFragment) target;
                for (int i = 0; i < fragment.adapter.a(); i++) {
                    if (fragment.adapter.b(i) == targetId) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    fragment.layoutManager.r0(position);
                    AlarmUtils.animateZoomIn(fragment.layoutManager.q(position));
                }
        }
    }
}
