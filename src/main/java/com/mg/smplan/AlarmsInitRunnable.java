/*
 * Re-arms every alarm on the calling worker thread. A finally block stops the service even when
 * rescheduling throws.
 */
package com.mg.smplan;

/**
 * Body of the "AlarmsInitThread" of InitTasksService: re-arms every alarm, then ends the service.
 */
public final class AlarmsInitRunnable implements Runnable {
    public final InitTasksService service;

    public AlarmsInitRunnable(InitTasksService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            TaskUtils.rescheduleAlarms(service.getApplicationContext());
        } finally {
            // finishing is set before the service stops, and stopForeground runs only when
            // useForeground is set.
            service.finishing = true;
            if (service.useForeground) service.stopForeground(true);
            service.stopSelf();
        }
    }
}
