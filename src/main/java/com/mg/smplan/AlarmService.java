/*
 * Handles one fired task alarm. It reads the task id from the intent, where a negative id marks a
 * snooze instance, loads the task and records the snooze taken. It then shows the notification and
 * schedules what follows through AlarmReceiver.setAlarm: the next snooze, capped by the next
 * repeat, and for the main alarm of a repeating task the next repeat itself. Other alarm tasks
 * from TaskUtils.queryAlarmTasks get up to three notifications of their own plus a "+ N tasks"
 * summary. Both branches end by completing the wakeful intent.
 */
package com.mg.smplan;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.mg.smplan.model.Task;

public class AlarmService extends IntentService {


    public AlarmService() {
        super("AlarmService");
    }

    private void scheduleNextSnooze(Task t, long lastMaxTime){//schedules the next snooze instance if it comes before lastMaxTime (-1: no limit)
        if(t.getSnoozePeriod()!=0){
            int maxSN=t.getSnoozeCount();
            int nextSN=t.getSnoozeTaken()+1;
            // Snoozes are left while the count exceeds those taken. Example: count 3, taken 1
            // gives nextSN 2, and 3-1=2>0, so the alarm goes at alarmTime plus period*2 through
            // addInterval. With taken 3, 3-3=0 and nothing is scheduled.
            if(maxSN-(nextSN-1)>0){
                long nextTime=TaskUtils.addInterval(t.getAlarmTime(), t.getSnoozePeriod()*nextSN);

                if(lastMaxTime==-1 || nextTime<lastMaxTime){
                    // The copy carries a negative id, so AlarmService knows on firing that it is a
                    // snooze. Math.abs keeps the id negative even when t's id already is. The copy
                    // also records nextSN as its taken count.
                    Task t0=new Task(-1*Math.abs(t.getId()),
                            t.getCategory(), t.getSummary(),t.getDescription(), t.getType(), t.getTone(), nextTime,
                            t.getRepeat(),t.getDate(), t.getStatus(), t.getPriority(), t.getUpdateDate(),
                            t.getSnoozePeriod(), maxSN, nextSN);
                    AlarmReceiver as=new AlarmReceiver();
                    as.setAlarm(getApplicationContext(), t0);
                }
            }
        }
    }



    @Override
    public final void onHandleIntent(Intent intent) {
        Bundle extras=intent.getExtras();
        int taskId=0;

        if(extras!=null){
            try{
                taskId=extras.getInt("com.mg.smplan.ID");
                if(taskId==0)taskId=extras.getInt("id");//fall back to the "id" extra
            }catch (Exception ex){
                try{
                    taskId=extras.getInt("id");
                }catch (Exception ex1){
                }
            }
        }
        boolean fromReceiver=false;

        // Main and snooze alarms both load the same stored row, since the sign only marks the kind
        // of alarm.
        Task t=TaskUtils.getTask(getApplicationContext(), Math.abs(taskId));
        if(t!=null){
            boolean main=taskId>0;
            int sn=0;
            // The snooze is counted and saved before the notification and the scheduling below, so
            // both see the new count.
            if(taskId<0){
                sn=t.getSnoozeTaken()+1;
                t.setSnoozeTaken(sn);
                TaskUtils.saveSnoozeTaken(getApplicationContext(), t.getId(), t.getSnoozeTaken());
            }
            App application=(App)getApplication();
            // Example for a snooze with count 2: after the second snooze, taken is 2 and 2-2>=0,
            // so it is still shown. The snooze flag is false, because 2-2 is not greater than 0.
            if(taskId>0 || (taskId<0 && t.getSnoozePeriod()!=0 && t.getSnoozeCount()-t.getSnoozeTaken()>=0)) {

                application.showAlarmNotification(taskId, t.getSummary(), t.getTone(), t.getRepeat(), t.getAlarmTime(), true,
                        t.getSnoozePeriod() != 0 && (t.getSnoozeCount() - t.getSnoozeTaken()) > 0, t.getSnoozeTaken());
            }

            // -1 means no upper limit for scheduleNextSnooze.
            long lastMaxTime=-1;
            if(t.getRepeat()!=null &&  !t.getRepeat().trim().isEmpty()){
                lastMaxTime=TaskUtils.nextRepeatTime(t.getAlarmTime(), t.getRepeat());
                scheduleNextSnooze(t, lastMaxTime);

                if(main){//only the main task schedules its next repeat
                    AlarmReceiver as=new AlarmReceiver();
                    Task t0=new Task(Math.abs(t.getId()),
                            t.getCategory(), t.getSummary(),t.getDescription(), t.getType(), t.getTone(), lastMaxTime,
                            t.getRepeat(),t.getDate(), t.getStatus(), t.getPriority(), t.getUpdateDate(),
                            t.getSnoozePeriod(), t.getSnoozeCount(), t.getSnoozeTaken()+1);
                    as.setAlarm(getApplicationContext(), t0);
                }
            }
            else{
                // A task without a repeat snoozes with no time cap.
                scheduleNextSnooze(t, -1l);
            }
            // A snooze alarm narrows the other tasks with snoozeSelection, while a main alarm
            // passes an empty extra selection.
            Cursor c=TaskUtils.queryAlarmTasks(getApplicationContext(), t, (taskId<0)?TaskUtils.snoozeSelection():"");
            if(c != null)
                try{
                    if (c.moveToFirst()) {
                        int totalCount=c.getCount();
                        int count=0;
                        // Zeroing snoozeTaken makes scheduleNextSnooze compute nextSN 1, so the
                        // first snooze slot after the alarm time is scheduled. Afterwards
                        // snoozeTaken is set to the snooze count n.
                        if(c.getCount()!=0 && taskId<0 && !t.checkTime(System.currentTimeMillis())){
                            fromReceiver=true;
                            int n=t.getSnoozeCount();
                            t.setSnoozeTaken(0);

                            scheduleNextSnooze(t, lastMaxTime);
                            t.setSnoozeTaken(n);
                        }
                        while (!c.isAfterLast() && count<3) {//no more than 3 separate notifications, the rest are summed up below
                            count++;

                            // Row ids take the sign of the firing alarm. fromReceiver can be true
                            // only for the first row, because it is cleared after each pass.
                            application.showAlarmNotification((taskId<0)?-1*Math.abs(c.getInt(c.getColumnIndex("_id"))):Math.abs(c.getInt(c.getColumnIndex("_id"))),
                                    c.getString(c.getColumnIndex("summary")),
                                    c.getString(c.getColumnIndex("_ton")),
                                    c.getString(c.getColumnIndex("_rept")),
                                    c.getLong(c.getColumnIndex("_alrm_t")),
                                    fromReceiver, c.getInt(c.getColumnIndex("_sn_pr")) != 0 &&
                                            c.getInt(c.getColumnIndex("_sn_cnt")) - c.getInt(c.getColumnIndex("_sn_tacked")) > 0,
                                    c.getInt(c.getColumnIndex("_sn_tacked")) + 1);
                            c.moveToNext();
                            fromReceiver=false;
                        }
                        // Example: 5 rows give three single notifications, then one "+ 2 tasks"
                        // notification with id 0 and no tone or repeat.
                        if((totalCount-count)>0){
                            application.showAlarmNotification(0, " + " + (totalCount - count) + " " + getString(R.string.tasks),
                                    null, null, System.currentTimeMillis(),
                                     false, false, 0);
                        }

                    }
                }
                finally {
                    if (c != null) {
                        c.close();
                    }
                }
            ((App)getApplication()).updateStatusBar(true);
            // Releases the wakeful hold on the intent; any exception from that call is ignored.
            try{
                AlarmReceiver.completeWakefulIntent(intent);
            }catch (Exception ex){

            }

        }
        else{
            // No stored task matched the id, so only the wakeful intent is completed.
            try{
                AlarmReceiver.completeWakefulIntent(intent);
            }catch (Exception ex){

            }
        }

    }
}
