/*
 * Robolectric tests that drive a task's reminder from end to end: a task is inserted through the
 * content provider and armed with AlarmReceiver.setAlarm, its alarm is fired through the shadow
 * AlarmManager, and the started AlarmToneService posts the reminder whose actions are then sent.
 * Shared fields hold the application, its alarm and notification managers, and the last tone
 * service built, which fireReminder sets and later checks read. Because the provider and tone
 * player finish their work off the main thread, checks poll through waitFor instead of asserting
 * at once. The static AlarmPlayer state is reset before every test so one test's tone cannot leak
 * into another.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import app.media.MediaEntry;

/** Reminders fire, their actions, the status-bar summary, re-arming after boot. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private static final String TONE = "content://media/internal/audio/media/1";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(AlarmManager.class);
    private final NotificationManager notificationManager = app.getSystemService(NotificationManager.class);

    /** A task due in one minute, repeating daily, snoozing every 10 minutes, armed as the editor arms it. */
    private MediaEntry armTaskDueInOneMinute() {
        return armTaskDueInOneMinute(0);
    }

    /**
     * The fullScreen flag is passed straight into the entry, so a value of 1 makes the posted
     * reminder carry a full-screen intent.
     */
    private MediaEntry armTaskDueInOneMinute(int fullScreen) {
        // Wall-clock time is used because fireDueAlarm asserts that the armed trigger equals this
        // due time exactly.
        long due = System.currentTimeMillis() + 60_000L;
        MediaEntry edited = new MediaEntry(0, 1, "Call the dentist", 0, 1, TONE,
                due, "11", 0, 0, System.currentTimeMillis(), null, 10, 3, 0, "", fullScreen, null,
                0, 0, 0, 0, 0, 0L);
        // The provider returns the new row's URI; its last segment is the assigned id, and parsing
        // it fails with an exception if the insert returned no URI.
        String id = app.getContentResolver().insert(AppContProvider.baseUri, TaskUtils.toContentValues(edited))
                .getLastPathSegment();
        // Re-reading the row gives the entry its real id, which setAlarm puts into the alarm
        // intent and which armedAt, doneState and missedCount later match on.
        MediaEntry saved = TaskUtils.getAlarmById(app, Integer.parseInt(id));
        AlarmReceiver.setAlarm(app, saved);
        return saved;
    }

    /**
     * Lets Robolectric's clock run a minute and the system deliver the due alarm; returns the service start.
     * (Robolectric moves SystemClock, not the wall clock the app reads, so the app sees the alarm a minute early.)
     */
    private Intent fireDueAlarm(long due) {
        // Only the earliest scheduled alarm is taken, so the task's alarm must be the next one due
        // for the assertion below to hold.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(due, alarm.getTriggerAtMs());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Sending the alarm's PendingIntent queues the broadcast; the following idle delivers it
        // to AlarmReceiver, which then starts the tone service.
        shadowOf(alarmManager).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started no service, which fireReminder treats as a failure.
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the main looper while the provider's worker thread and AsyncTasks finish, until the check holds. */
    private static void waitFor(java.util.function.BooleanSupplier check) throws InterruptedException {
        // At most 100 rounds of 50 ms, so a check that never holds gives up after about five
        // seconds without failing; callers assert the result afterwards.
        for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle after the check holds lets callbacks posted by the finishing work run
        // before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches on the title text, so the tone service's foreground notification and the status-bar
     * summary are skipped; returns null once the reminder has been cancelled.
     */
    private Notification reminder() {
        for (Notification n : shadowOf(notificationManager).getAllNotifications()) {
            if ("Call the dentist".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Set by fireReminder and read by later checks on the foreground notification and on whether
     * the service stopped itself.
     */
    private AlarmToneService toneService;

    /** A fresh process: no tone playing; the user allowed notifications; the tone exists on the device. */
    @Before
    public void freshProcess() {
        // AlarmPlayer's static fields outlive a single test; clearing them keeps the alarmId and
        // instance checks from seeing an earlier test's tone.
        AlarmPlayer.instance = null;
        AlarmPlayer.alarmId = 0;
        AlarmPlayer.lastId = 0;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The shadow media player only plays data sources it has been told about; this registers
        // the tone URI as a 30 000 ms clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(TONE), null), new MediaInfo(30_000, 0));
    }

    /** The task's alarm goes off: AlarmReceiver starts the tone service, which posts the reminder. */
    private Notification fireReminder(MediaEntry task) throws Exception {
        Intent toneStart = fireDueAlarm(task.alarmTime);
        assertNotNull(toneStart);
        assertEquals(new ComponentName(app, AlarmToneService.class), toneStart.getComponent());
        assertEquals("com.mg.smplan.act_ply", toneStart.getAction());
        // The service is built with the very intent AlarmReceiver started it with, then created
        // and given start id 1 as the system would.
        toneService = Robolectric.buildService(AlarmToneService.class, toneStart).create().startCommand(0, 1).get();
        waitFor(() -> reminder() != null);
        return reminder();
    }

    /**
     * Reads the row again from the provider so it reflects changes made by the action handlers,
     * not the entry held by the test.
     */
    private int doneState(MediaEntry task) {
        return TaskUtils.getAlarmById(app, task.id).done;
    }

    @Test
    public void dueAlarmPostsReminderWithActionsAndStartsTone() throws Exception {
        MediaEntry task = armTaskDueInOneMinute(1); // the task asks for the full-screen alarm
        Notification reminder = fireReminder(task);
        assertNotNull(reminder);
        // The actions are expected in the order Done, Repeat, Snooze; later tests index them by
        // these positions.
        assertEquals(3, reminder.actions.length);
        assertEquals("com.mg.smplan.done_task_button_clicked", shadowOf(reminder.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("com.mg.smplan.repeat_task_button_clicked", shadowOf(reminder.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals(new ComponentName(app, SetSnoozeActivity.class), shadowOf(reminder.actions[2].actionIntent).getSavedIntent().getComponent());
        assertEquals("Snooze", reminder.actions[2].title.toString());
        assertEquals(task.id, AlarmPlayer.alarmId);
        // The player is prepared asynchronously, so playback is polled rather than checked at
        // once.
        waitFor(() -> AlarmPlayer.instance.mediaPlayer != null && AlarmPlayer.instance.mediaPlayer.isPlaying());
        assertTrue(AlarmPlayer.instance.mediaPlayer.isPlaying());

        Intent alarmScreen = shadowOf(reminder.fullScreenIntent).getSavedIntent();
        assertEquals(new ComponentName(app, MyAlarmNotifActivity.class), alarmScreen.getComponent());
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true); // the alarm screen shows over the lock screen
        // setup runs the activity through create, start and resume, so the greeting text is
        // already filled in from the alarm intent.
        MyAlarmNotifActivity screen = Robolectric.buildActivity(MyAlarmNotifActivity.class, alarmScreen).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.txt_helo)).getText().toString().contains("Call the dentist"));
    }

    @Test
    public void snoozeButtonsSwitchedOffInSettingsLeaveSnoozeOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OptimizedSettingsActivity s = new SettingsTest().openSettings(main);
        androidx.preference.TwoStatePreference buttons = SettingsTest.open(s, "gen_sub_prf")
                .findPreference(s.getString(R.string.prf_show_snooze_buttons));
        // The snooze buttons are on by default; the click turns them off before the reminder is
        // posted.
        assertTrue(buttons.isChecked());
        buttons.performClick();
        Notification reminder = fireReminder(armTaskDueInOneMinute());
        // Only Done and Repeat remain once the snooze buttons are off.
        assertEquals(2, reminder.actions.length);
    }

    @Test
    public void closeOnToneNotificationStopsToneAndKeepsReminder() throws Exception {
        MediaEntry task = armTaskDueInOneMinute();
        fireReminder(task);
        waitFor(() -> AlarmPlayer.instance.mediaPlayer != null && AlarmPlayer.instance.mediaPlayer.isPlaying());
        // The tone runs in a foreground service whose own notification carries a single action
        // that stops the tone.
        Notification tone = shadowOf(toneService).getLastForegroundNotification();
        assertEquals(1, tone.actions.length);
        tone.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the tone resets alarmId to 0 and drops the player instance, while the task's
        // reminder notification stays posted.
        assertEquals(0, AlarmPlayer.alarmId);
        assertNull(AlarmPlayer.instance);
        assertTrue(shadowOf(toneService).isStoppedBySelf());
        assertNotNull(reminder());
    }

    @Test
    public void withNotificationsOffAlarmIsRecordedAndSilent() throws Exception {
        // Denying the notification permission makes the alarm record the task in the alarms table
        // instead of posting a reminder or playing the tone.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MediaEntry task = armTaskDueInOneMinute();
        fireReminder(task);
        waitFor(() -> missedCount(task) > 0);
        // Exactly one row: firing the alarm once must not record it twice.
        assertEquals(1, missedCount(task));
        assertEquals(0, AlarmPlayer.alarmId);
        assertTrue(shadowOf(toneService).isStoppedBySelf());
    }

    private int missedCount(MediaEntry task) {
        // Counts rows in the alarms table whose _id equals the task's id; an empty result gives 0.
        try (android.database.Cursor c = app.getContentResolver().query(AppContProvider.ALARMS_URI, null,
                "_id=?", new String[]{"" + task.id}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void doneActionMarksTaskDoneAndClearsReminder() throws Exception {
        MediaEntry task = armTaskDueInOneMinute();
        Notification reminder = fireReminder(task);
        assertEquals("Done", reminder.actions[0].title.toString());
        reminder.actions[0].actionIntent.send();
        // The done handler works asynchronously, so the row's done field is polled until it turns
        // 1.
        waitFor(() -> doneState(task) == 1);
        assertEquals(1, doneState(task));
        assertNull(reminder());
        // Marking the task done also cancels its alarm.
        assertNull(armedAt(task));
        assertEquals(0, AlarmPlayer.alarmId);
    }

    @Test
    public void repeatActionMovesTaskToItsNextTimeAndArmsIt() throws Exception {
        MediaEntry task = armTaskDueInOneMinute();
        Notification reminder = fireReminder(task);
        reminder.actions[1].actionIntent.send();
        // Polled until the stored alarm time changes, because the repeat handler rewrites the row
        // off the main thread.
        waitFor(() -> TaskUtils.getAlarmById(app, task.id).alarmTime != task.alarmTime);
        long next = TaskUtils.getAlarmById(app, task.id).alarmTime;
        assertTrue(next > task.alarmTime);
        assertEquals(0, doneState(task));
        // The task stays not done and its alarm is re-armed at exactly the new stored time.
        assertEquals(Long.valueOf(next), armedAt(task));
        assertNull(reminder());
        assertEquals(0, AlarmPlayer.alarmId);
    }

    @Test
    public void snoozeActionRearmsAlarmTenMinutesLater() throws Exception {
        MediaEntry task = armTaskDueInOneMinute();
        Notification reminder = fireReminder(task);
        reminder.actions[2].actionIntent.send();
        // The snooze action opens SetSnoozeActivity instead of broadcasting, so the started
        // activity intent is checked.
        Intent snooze = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, SetSnoozeActivity.class), snooze.getComponent());
        SetSnoozeActivity activity = Robolectric.buildActivity(SetSnoozeActivity.class, snooze).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a dialog fragment added under the tag SNOOZE_FRG once the main looper has
        // run.
        SnoozeDialogFragment picker = (SnoozeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SNOOZE_FRG");
        picker.amountPicker.setValue(2); // 10 minutes
        // Captured before saving, so a trigger ten minutes after the save must lie between 10 and
        // 11 minutes after this value.
        long now = System.currentTimeMillis();
        picker.getDialog().findViewById(R.id.button_save).performClick();
        // The snooze alarm is armed under the negated task id, which snoozeAlarm looks for.
        waitFor(() -> snoozeAlarm(task) != null);
        ShadowAlarmManager.ScheduledAlarm alarm = snoozeAlarm(task);
        assertNotNull(alarm);
        assertTrue(alarm.getTriggerAtMs() - now >= 10 * 60_000L);
        assertTrue(alarm.getTriggerAtMs() - now < 11 * 60_000L);
        assertNull(reminder());
    }

    /** Opens the task from its widget row and deletes it there; returns the main screen the editor opens with its undo bar. */
    private MainActivity deleteInEditor(MediaEntry task) {
        // The editor is opened on the task and its delete menu item is run; the editor then starts
        // the main screen, which is built from that intent so it shows the undo bar.
        NewTaskActivity editor = EditorTest.editorOf(task.id);
        ((androidx.appcompat.widget.Toolbar) editor.findViewById(2131296789)).getMenu().performIdentifierAction(2131296663, 0);
        EditorTest.settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        EditorTest.settle();
        return main;
    }

    @Test
    public void taskDeletedInTheEditorKeepsItsAlarmOnlyWhenUndone() throws Exception {
        MediaEntry task = armTaskDueInOneMinute();
        // Pressing the undo action restores the task, so its row reappears in the widget list.
        deleteInEditor(task).undoSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> EditorTest.row(task.id) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the bar goes; alarms start the tone service at once from 30 s after boot
        // After undo the alarm stays armed at the task's original due time.
        assertEquals(Long.valueOf(task.alarmTime), armedAt(task));

        // Deleted again: its time comes while the undo bar still shows, and the alarm finds no task; then the bar goes.
        deleteInEditor(task);
        // Clearing earlier started services makes the next read return the one this broadcast
        // starts.
        shadowOf(app).clearStartedServices();
        // Fires AlarmReceiver directly with the task's id while the task is deleted and the undo
        // bar still shows.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("com.mg.smplan.ID", task.id));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(AlarmToneService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        EditorTest.settle();
        // Once the bar has gone and the tone service has run without a task, no alarm may remain
        // armed for the deleted task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(armedAt(task));
    }

    @Test
    public void statusBarSummaryShowsCountsAndButtonsAndSchedulesItsRefresh() throws Exception {
        // The user has "status bar reminder" on; the settings load as at process start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_color), true).commit();
        // Loads the setting just written, as process start would, so the status-bar summary is
        // enabled.
        new PrefsHelper(app).loadSettings();
        long now = System.currentTimeMillis();
        long later = now + 60_000L;
        // One task an hour overdue and one due in a minute give one overdue and, on the same day,
        // one due today.
        insertTask("Overdue report", now - 3_600_000L);
        insertTask("Water plants", later);
        // If the later task falls on the next day the summary shows no today line, so the checks
        // below branch on this value.
        int today = day(later).equals(day(now)) ? 1 : 0; // 0 only in the last minute of a day

        // The status-bar refresh alarm goes off.
        app.sendBroadcast(new Intent(app, MyStatusBarNotifReceiver.class));
        // The summary is posted under id 7701, so the test polls for that id rather than matching
        // a title.
        waitFor(() -> shadowOf(notificationManager).getNotification(7701) != null);
        Notification summary = shadowOf(notificationManager).getNotification(7701);
        assertNotNull(summary);
        // Inflating the RemoteViews into a throwaway parent gives real views whose text and click
        // handlers can be checked.
        View view = summary.contentView.apply(app, new FrameLayout(app));
        String todayText = ((TextView) view.findViewById(R.id.todayTextView)).getText().toString();
        String dateText = ((TextView) view.findViewById(R.id.dateTextView)).getText().toString();
        if (today == 1) {
            assertEquals(app.getString(R.string.today) + " 1", todayText);
            assertEquals(app.getString(R.string.overdue) + " 1", dateText);
        } else {
            // With nothing due today the overdue count moves up into the first line.
            assertEquals(app.getString(R.string.overdue) + " 1", todayText);
        }

        // Clicking a button sends its PendingIntent, so the activity it opens is read from the
        // started activities.
        view.findViewById(R.id.daddButton).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, NewTaskActivity.class), add.getComponent());
        view.findViewById(R.id.settingsButton).performClick();
        assertEquals(new ComponentName(app, OptimizedSettingsActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        if (today == 1) {
            boolean refresh = false;
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
                // The refresh alarm must target MyStatusBarNotifReceiver and go off 2000 ms after
                // the later task's due time, for example due 12:01:00.000 gives 12:01:02.000.
                refresh |= new ComponentName(app, MyStatusBarNotifReceiver.class).equals(shadowOf(a.operation).getSavedIntent().getComponent())
                        && a.getTriggerAtMs() == later + 2000L;
            }
            assertTrue("refresh when the task falls due", refresh);
        }
    }

    @Test
    public void bootAndListReenableRearmPendingAlarms() throws Exception {
        MediaEntry task = armTaskDueInOneMinute();
        rebootClearsAlarms();
        // The boot broadcast is limited to the app's package so only its own receiver gets it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        waitFor(() -> armedAt(task) != null);
        assertEquals(task.alarmTime, armedAt(task).longValue());

        // InitTasksService (str_init), which CatListActivity starts when a list is switched on again.
        rebootClearsAlarms();
        // The same re-arming is reached by starting InitTasksService with the str_init action.
        Robolectric.buildService(InitTasksService.class, new Intent(app, InitTasksService.class)
                .setAction("com.mg.smplan.str_init")).create().startCommand(0, 1);
        waitFor(() -> armedAt(task) != null);
        assertEquals(task.alarmTime, armedAt(task).longValue());
    }

    private void rebootClearsAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            // Cancelling each alarm by its own PendingIntent removes it from the shadow, standing
            // in for a reboot that drops all alarms.
            alarmManager.cancel(a.operation);
        }
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    /** When the task's own alarm goes off, or null when it is not armed. */
    private Long armedAt(MediaEntry task) {
        // Returns the trigger of the first alarm whose intent carries the task's id; an intent
        // without the id extra reads as 0.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("com.mg.smplan.ID", 0) == task.id) {
                return a.getTriggerAtMs();
            }
        }
        return null;
    }

    private static LocalDate day(long millis) {
        // Uses the device's default time zone, so the same-day check follows local midnight.
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private void insertTask(String summary, long due) {
        // A task with no tone and no repeat rule, created now, is enough for the summary counts.
        MediaEntry task = new MediaEntry(0, 1, summary, 0, 1, null, due, null, 0, 0, System.currentTimeMillis(), null,
                0, 0, 0, "", 0, null, 0, 0, 0, 0, 0, 0L);
        app.getContentResolver().insert(AppContProvider.baseUri, TaskUtils.toContentValues(task));
    }

    /** The armed alarm of the task's snooze copy (id negated). */
    private ShadowAlarmManager.ScheduledAlarm snoozeAlarm(MediaEntry task) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            // Matches the negated id, so the task's own alarm under its positive id is never
            // returned here.
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("com.mg.smplan.ID", 0) == -task.id) {
                return a;
            }
        }
        return null;
    }
}
