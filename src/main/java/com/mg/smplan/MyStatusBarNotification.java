/*
 * Started with a wakeful intent, it refreshes the status bar notification through
 * SmPlanApp.updateStatusBar(true), then completes the intent and ignores any exception from that
 * step.
 */
package com.mg.smplan;

import android.app.IntentService;
import android.content.Intent;

public class MyStatusBarNotification extends IntentService {

    public MyStatusBarNotification() {
        super("MyStatusBarNotification");
    }

    @Override
    public final void onHandleIntent(Intent intent) {

        ((SmPlanApp)getApplication()).updateStatusBar(true);
        try{
            MyStatusBarNotifReceiver.completeWakefulIntent(intent);
        }catch (Exception ex){

        }

    }
}
