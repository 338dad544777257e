package app.alarm;

import com.mg.smplan.IndexListener;
import com.mg.smplan.OnValueListener;
import com.mg.smplan.SmPlanApp;
import com.mg.smplan.TaskListFragment;
import com.mg.smplan.TaskUtils;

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
        // Kind 1 expects an OnValueListener, 2 a SmPlanApp and anything else a TaskListFragment; a
        // mismatched target fails the cast.
        switch (kind) {
            case 1:
                OnValueListener callback = (OnValueListener) target;
                callback.onValueSelected(value);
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
                int position = -1;
                // The int value is widened to long for comparison with adapter ids, and the scan
                // stops at the first match.
                long targetId = value;
                TaskListFragment fragment = (TaskListFragment) target;
                for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
                    if (fragment.adapter.getItemId(i) == targetId) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    fragment.layoutManager.scrollToPosition(position);
                    TaskUtils.animateZoomIn(fragment.layoutManager.findViewByPosition(position));
                }
        }
    }
}
