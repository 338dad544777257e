/*
 * Started with a wakeful intent, it asks the SmPlanApp application to mute the alarm, then
 * completes the intent through AlarmMuteReceiver and ignores any exception from that call.
 */
package com.mg.smplan;

import android.app.IntentService;
import android.content.Intent;

public class AlarmMuteService extends IntentService {

    public AlarmMuteService() {
        super("AlarmService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        SmPlanApp app=(SmPlanApp)getApplication();
        app.muteAlarm();
        try {
            AlarmMuteReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
        }
    }

}
