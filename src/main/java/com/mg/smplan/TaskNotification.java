/*
 * Precomputes everything a task reminder notification shows and the intents it fires, all within
 * the constructor. It chooses a time line, a colored sub-label and a style tag from the due time
 * and the snooze, repeat and missed flags. It also builds the open, close and optional full-screen
 * alarm PendingIntents. AlarmPlayer's static loopMode, alarmId and active values are read once at
 * construction. Subclasses supply the builder through getBuilder.
 */
package com.mg.smplan;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;

import androidx.preference.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public abstract class TaskNotification implements Serializable {
    /**
     * The id without its sign, used as the request code so a snoozed id and a normal id map to the
     * same PendingIntent slots.
     */
    public final int absTaskId;
    /**
     * Negative when snoozed. Example: id 7 snoozed gives -7, with absTaskId still 7.
     */
    public final int taskId;
    public final String title;
    public final String subtitle;
    public final int notifId;
    public final long dueTime;
    public final boolean isFuture;
    public final boolean recurring;
    public final boolean sticky;
    public final boolean canSnooze;
    public final boolean hasRepeat;
    public final boolean repeatDue;
    public final ArrayList alarmList;
    public final PendingIntent openPendingIntent;
    public final PendingIntent closePendingIntent;
    public PendingIntent alarmPendingIntent;
    public final String timeText;
    public int textColor;
    public boolean withAlarm;
    public final int snoozeNumber,snoozeMinutes;
    public final boolean isEnabled,isSnoozed;
    /**
     * Stays null unless a branch in the constructor or applyAdvanceStyle sets a sub-label.
     */
    public SpannableString styledText;
    public final AlarmPlayer lazyHelper;
    public String subText = null;
    public abstract NotificationCompat.Builder getBuilder();
    /**
     * True when dueTime is later than the clock at construction.
     */
    public final boolean isPastDue;
    // In loop mode 1 the tone comes from AlarmToneService's player, so the notification stays silent.
    public final boolean muted;
    // A missed alarm offers only Done; an early reminder posts without sound.
    public final boolean hideActions, silentUpdate;
    // The loop mode when the notification was built, handed to AlarmPlayer.setPlaying.
    public final int playbackOptions;
    /**
     * One of OVER_DUE, SAME_TIME, ADV, SNZ, REP or TDY, or null when no style branch runs.
     */
    public String styleTag;
    public final ContextThemeWrapper themeContext;
    public Notification notification;

    public TaskNotification(int id, int snoozeNumber, int snoozeMinutes, long dueTime,
                            long endTime, Context context, String msgTxt, String tone,
                            String rpt, ArrayList alarm_list, boolean withAlarm, boolean recurring,
                            boolean canSnooze, boolean isEnabled, boolean isSnoozed, boolean isFuture, boolean sticky) {
        this.lazyHelper = AlarmPlayer.getInstance(new CursorContextListener(context, 2));
        // An unparsable setting falls back to 30.
        final long reminderTime = TaskUtils.parseIntOr(30,
                PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.settings_reminder), "30"));
        // Values above 5 are read as seconds and values of 5 or less as minutes. Example: "30"
        // gives 30000 ms, and "5" gives 300000 ms.
        long googleDelay = reminderTime * ((reminderTime>5)? 1000L: 60000L );

        this.isFuture = isFuture;
        this.muted = AlarmPlayer.loopMode == 1;
        this.playbackOptions = AlarmPlayer.loopMode;

        // The themed context is created early because applyAdvanceStyle and createCloseIntent read
        // it later in this constructor.
        this.themeContext = new ContextThemeWrapper(context, 2131951631);
        this.absTaskId = Math.abs(id);

        this.taskId = (isSnoozed ? -1 : 1) * absTaskId;
        this.recurring = recurring;
        // A notification built with isFuture set never offers snooze and shows no subtitle.
        this.canSnooze = isFuture ? false: canSnooze;
        this.sticky = sticky;
        this.subtitle = isFuture? null: tone;
        this.withAlarm = withAlarm;
        this.snoozeNumber = snoozeNumber;
        this.snoozeMinutes = snoozeMinutes;
        this.isEnabled = isEnabled;
        this.isSnoozed = isSnoozed;
        this.alarmList = alarm_list;
        // A repeat rule counts only when there is no end time, or the next computed alarm is not
        // past endTime.
        hasRepeat = (rpt!=null && !rpt.isEmpty())?
                (!(endTime==0) && TaskUtils.computeNextAlarm(dueTime,rpt)>endTime)? false:true:false;
        // repeatDue is computed only when a repeat rule counts, and it is false otherwise.
        this.repeatDue = hasRepeat? isRepeatDue(dueTime, sticky, googleDelay,rpt):false;
        styledText = null;
        this.title = msgTxt;
        // notifId is derived from the raw id, before the sign from isSnoozed is applied.
        notifId = computeNotifId(id, dueTime);
        this.dueTime = dueTime;
        // isPastDue must be set before the applyAdvanceStyle calls below, which read it.
        this.isPastDue = dueTime > System.currentTimeMillis();
        this.hideActions = isFuture;
        this.silentUpdate = isPastDue;
        // An id of 0 that is not sticky, or a notification with isFuture set, uses the message
        // itself as the time text.
        if (id == 0 && (!sticky || isFuture)) {
            timeText = msgTxt;
            if(applyAdvanceStyle()){
                if(isFuture){ textColor = TaskUtils.getDateColor(context,0L);styleTag="OVER_DUE";}
                else {textColor = TaskUtils.getDefaultTextColor(context);styleTag="SAME_TIME";}
            }
        }else{
            // Other notifications show the abbreviated weekday and date, a bullet, and then
            // TaskUtils.formatTime.
            timeText = DateUtils.formatDateTime(context, dueTime, DateUtils.FORMAT_ABBREV_ALL|
                    DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_WEEKDAY) + " \u2022 " + TaskUtils.formatTime(dueTime);
            // Sub-labels are chosen in this order: isFuture, then a due time still ahead (set
            // inside applyAdvanceStyle), then snoozed, then repeat due, then the plain due label.
            if(isFuture) {
                this.subText = context.getString(R.string.ddt_chk_miss);
                textColor = ContextCompat.getColor(context,R.color.colorButtonTaskDel);
                styledText = TaskUtils.createColoredText(textColor, subText);
                styleTag="OVER_DUE";
            }else if(applyAdvanceStyle()){
                if(isSnoozed){
                    textColor = ContextCompat.getColor(context,R.color.colorButtonShare);
                    subText = context.getString(R.string.ddt_chk_snzd)+" "+snoozeNumber;
                    styledText = TaskUtils.createColoredText(textColor, subText);
                    styleTag="SNZ";
                }else if(repeatDue){
                    textColor = ContextCompat.getColor(context,R.color.colorButtonReminder);
                    subText = context.getString(R.string.rmdr_chk_next).replace(":","");
                    styledText = TaskUtils.createColoredText(textColor, subText);
                    styleTag="REP";
                }else{
                    textColor = ContextCompat.getColor(context,R.color.colorPrimary);
                    subText = context.getString(R.string.ddt_chk_due);
                    styledText = TaskUtils.createColoredText(textColor, subText);
                    styleTag="TDY";
                }
            }
        }

        Intent openIntent;
        // A single task with at most one alarm entry opens its own task screen by URI. Otherwise
        // MainActivity opens, carrying the current alarm id when it is nonzero.
        if(taskId != 0 && (alarm_list == null || alarm_list.size() <= 1)){
            openIntent = TaskUtils.newTaskIntent(themeContext);
            openIntent.putExtra("com.mg.smplan.CALLING_FROM_PARENT", false);
            openIntent.putExtra("com.mg.smplan.TASK_URI", Uri.parse(AppContProvider.baseUri + "/" + absTaskId));
        }else{
            openIntent = new Intent(themeContext, MainActivity.class);
            int idValue = AlarmPlayer.alarmId;if(idValue != 0)openIntent.putExtra("com.mg.smplan.CUR_NOTIF_ID", idValue);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With FLAG_UPDATE_CURRENT, a later notification for the same task replaces the extras in
        // this request code's PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on
        // Android 12 and later.
        openPendingIntent = PendingIntent.getActivity(themeContext, absTaskId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                PendingIntent.FLAG_IMMUTABLE);
        this.closePendingIntent = createCloseIntent(absTaskId,"com.mg.smplan.close_notif");
        // الـ Alarm PendingIntent (إذا كان الإنذار مفعلاً)
        if (withAlarm) {
            // The alarm screen is prepared only for a nonzero task id while the player is not
            // active. Otherwise withAlarm is cleared, so later readers see no alarm.
            if(!(taskId==0) && !AlarmPlayer.active){
                Intent alarmIntent = new Intent(themeContext, MyAlarmNotifActivity.class);
                Bundle bundle = new Bundle();
                boolean hasAlarmList = alarm_list != null && alarm_list.size()>0;
                String notifTxt = msgTxt;int missingCount = 0;
                if(hasAlarmList){
                    int maxLines = 5; // عدد الأسطر التي تريد عرضها
                    // At most five lines are counted. A list longer than five keeps the total in
                    // its last element. Example: 7 elements ending in "12" give 5 lines, 7 missing
                    // and a header count of 13.
                    int maxLinesToShow = (alarm_list.size() > maxLines)? maxLines:alarm_list.size();
                    if (alarm_list.size() > maxLines) {
                        // the last element holds the total item count
                        String lastElement = (String) alarm_list.get(alarm_list.size() - 1);
                        int totalItems = TaskUtils.parseIntOr(0,lastElement);
                        missingCount = totalItems - maxLines;
                        if (missingCount < 0) missingCount = 0;
                    }
                    int totalCount = maxLinesToShow + 1 + missingCount;
                    notifTxt = totalCount + " "+themeContext.getString(R.string.item) + ":\n 1 " + msgTxt;
                    int index = 0;
                    for (Object alarm : alarm_list) {
                        // Every element except the last is appended after the task's own line.
                        if(index < alarm_list.size()-1){notifTxt += "\n " + " " + alarm;index++;}
                        else break;
                    }if(missingCount>0)notifTxt += "\n + " + missingCount +themeContext.getString(R.string.item)+" "+ themeContext.getString(R.string.missing);
                }
                String finalMsg = subText != null ? subText : "";
                int finalColor = textColor;
                // Dismiss, snooze, postpone and task buttons are all off while the due time is
                // still ahead.
                boolean showDismiss = repeatDue && !isPastDue;
                boolean showSnooze = hasRepeat&& !isPastDue;
                boolean showPostpone = isSnoozed&& !isPastDue;
                boolean showTaskButtons = isEnabled&& !isPastDue;
                bundle.putParcelable("com.mg.smplan.f_alarm",new MyAlarmNotifActivity.NotificationData(
                        taskId, finalMsg, notifTxt, finalColor, showDismiss, showSnooze,
                        showPostpone, showTaskButtons, snoozeNumber, snoozeMinutes,hasAlarmList));
                alarmIntent.putExtras(bundle);
                alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The fixed request code 20 makes every alarm screen intent share one slot, which
                // FLAG_UPDATE_CURRENT fills with the latest notification's data.
                alarmPendingIntent = PendingIntent.getActivity(themeContext, 20, alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                this.alarmPendingIntent = null;
                this.withAlarm = false;
            }
        }
    }//Constructor
    /**
     * The flags start the snooze screen in its own task from a non-activity context and keep it
     * out of recents and the back stack.
     */
    public static Intent createSnoozeIntent(Context context, int taskId) {
        Intent setSnoozeIntent = new Intent(context, SetSnoozeActivity.class);
        setSnoozeIntent.putExtra("com.mg.smplan.t_id", taskId);
        setSnoozeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        return setSnoozeIntent;
    }
    /**
     * A zero id has no task number, so one is derived from the due time. Example: a dueTime of
     * 198000 gives 2. A nonzero id gives its absolute value.
     */
    public static int computeNotifId(int id, long dueTime) {
        if (id == 0) {
            return Math.round(dueTime / 99000.0F);
        }
        return Math.abs(id);
    }
    /**
     * Both modes require the due time to be at least 59000 ms away from now. Duration (sticky)
     * mode adds googleDelay: with the default 30-second setting, the due time must be at least
     * 89000 ms away.
     */
    private boolean isRepeatDue(long dueTime, boolean isDurationMode, long googleDelay,String rpt) {
        long threshold = isDurationMode ? googleDelay : 0L;
        long upper = 59000L;
        return Math.abs(dueTime- System.currentTimeMillis()) >= (threshold + upper) && (isDurationMode ||
                Math.abs(TaskUtils.computeNextAlarm(dueTime,rpt) - System.currentTimeMillis()) >= 0L);
    }
    /**
     * Reads isSnoozed, so it gives the intended signed id only after the constructor has assigned
     * that field. Example: a snoozed task 7 sends -7 under request code 7.
     */
    public final PendingIntent createCloseIntent(int absTaskId, String actionName) {
        Intent intent = new Intent(themeContext, ButtonListener.class);
        int taskIdDeleted = (isSnoozed ? -1 : 1) * Math.abs(absTaskId);
        intent.putExtra("com.mg.smplan.T_ID", taskIdDeleted);
        intent.setAction(actionName);
        return PendingIntent.getBroadcast(themeContext, absTaskId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
    /**
     * When the due time is still ahead, this applies the ADV style and returns false. A true
     * result tells the caller to choose its own style.
     */
    public final boolean applyAdvanceStyle() {
        if(isPastDue){
            textColor = Color.parseColor("#14bd6a");
            subText = themeContext.getString(R.string.before_time);
            styledText = TaskUtils.createColoredText(textColor, subText);
            styleTag="ADV";
            return false;
        }return true;
    }
}
