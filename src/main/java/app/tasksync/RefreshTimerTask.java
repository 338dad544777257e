/*
 * Runs on a Timer thread and picks its work by the kind given at construction. Kind 0 treats the
 * target as a TaskSyncTask and shows its status, direction and progress counts. Any other kind
 * treats the target as a MyAlarmNotifActivity and calls onTimerTick. A target that does not match
 * its kind fails with ClassCastException.
 */
package app.tasksync;

import com.mg.smplan.MyAlarmNotifActivity;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask {
    public final int kind;
    public final Object target;

    public RefreshTimerTask(Object obj, int i) {
    	this.kind = i;
    	this.target = obj;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (kind) {
            case 0: {
                TaskSyncTask taskSyncTask = (TaskSyncTask) obj;
                String str = "\n" + taskSyncTask.progressLabel + " " + taskSyncTask.progress + " - " + taskSyncTask.total;
                // Each counter line is added only when its sum is above zero. For example,
                // progress 3 and total 10 add "\n" + progressLabel + " 3 - 10", while subProgress
                // 0 and subTotal 0 add nothing.
                taskSyncTask.showMessage(taskSyncTask.status + "  " + taskSyncTask.direction + (taskSyncTask.progress + taskSyncTask.total > 0 ? str : "") + (taskSyncTask.subTotal + taskSyncTask.subProgress > 0 ? "\n" + taskSyncTask.localLabel + " " + taskSyncTask.subProgress + " - " + taskSyncTask.subTotal : ""));
                return;
            }
            default: {
                ((MyAlarmNotifActivity) obj).onTimerTick();
                return;
            }
        }
    }
}
