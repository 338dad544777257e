/*
 * Timer task that, when run, calls TaskUtils.muteAlarm for this request code with the context of
 * the controller's host.
 */
package com.mg.smplan;

import java.util.TimerTask;

public final class ScheduledAlarmTask extends TimerTask {

    public final AlarmPlayer controller;
    public final int requestCode;

    public ScheduledAlarmTask(AlarmPlayer controller, int requestCode) {
        this.controller = controller;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        TaskUtils.muteAlarm(controller.host.getContext(), requestCode, false, true);
    }
}
