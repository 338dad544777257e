/*
 * Robolectric end-to-end tests of the task editor. Each test reaches NewTaskActivity through a
 * real entry point, such as the main screen's FAB, a list row, the widget's item-tap broadcast or
 * a share intent, by reading the intent the previous screen started and building the editor from
 * it. The tests then act on views, pickers and dialogs and run loopers with idle or settle so
 * posted and background work finishes. They check the outcome through the row the content provider
 * stores and the earliest alarm ShadowAlarmManager holds.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The task editor, started the way the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Runs only what is due now on the main looper, without moving the clock or touching other
     * threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the provider's query thread and the tone lookup finish, then the posted callbacks. */
    static void settle() {
        // Several rounds with short sleeps, about 100 ms in all, since work on another thread may
        // post to a looper only after an earlier round has idled it.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        // A last main-looper pass runs callbacks posted during the final round.
        idle();
    }

    /** Main screen -> FAB -> the editor built with the intent the FAB started. */
    static NewTaskActivity editorFromFab(ActivityController<MainActivity> main) {
        // Robolectric records the started intent instead of launching it; getNextStartedActivity
        // takes it off that record.
        main.get().findViewById(R.id.fab).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        // Fails early if the FAB started anything but the editor.
        assertEquals(NewTaskActivity.class.getName(), started.getComponent().getClassName());
        // Building from the recorded intent gives the editor exactly the extras the FAB put in.
        NewTaskActivity a = Robolectric.buildActivity(NewTaskActivity.class, started).setup().get();
        idle();
        return a;
    }

    /**
     * Today shifted by days, at hour:minute with seconds and milliseconds zeroed so stored times
     * compare exactly; at(1, 9, 0) is tomorrow 09:00:00.000 in the default time zone.
     */
    static Calendar at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** A stored task, as the provider keeps it. */
    static int insertTask(String title, long time, String repeat) {
        // Inserts through the provider into list 1 with the alarm on, and returns the new id from
        // the last segment of the returned URI, such as 5 from a URI ending in /5.
        ContentValues v = new ContentValues();
        v.put("summary", title);
        v.put("category", 1);
        v.put("_alrm_t", time);
        v.put("_alarm", 1);
        v.put("_rept", repeat);
        return Integer.parseInt(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(AppContProvider.baseUri, v).getLastPathSegment());
    }

    static ContentValues row(int id) {
        // Copies every column of the one matching row; null when no row has the id, which the
        // delete check relies on.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppContProvider.baseUri,
                null, "_id=?", new String[]{"" + id}, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            ContentValues v = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        }
    }

    static View textView(View v, String text) {
        // Depth-first search that returns the first TextView whose whole text equals text,
        // checking a parent before its children; null if none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = textView(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The editor of a stored task, started by a tap on its row in the home-screen widget. */
    static NewTaskActivity editorOf(int id) {
        Context context = RuntimeEnvironment.getApplication();
        // The widget's item-tap broadcast goes straight to onReceive; the editor it starts is
        // recorded on the application, not on an activity.
        new NewAppWidget().onReceive(context, new Intent("com.mg.smplan.WD_ITM_CLK").putExtra("com.mg.smplan.EXTRA_ITEM", id));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), started.getComponent().getClassName());
        NewTaskActivity a = Robolectric.buildActivity(NewTaskActivity.class, started).setup().get();
        // Loading the stored task needs the provider's query thread, so settle rather than idle.
        settle();
        return a;
    }

    static DateTimePickerDialog openedPicker(NewTaskActivity a, String tag) {
        // Picker tags include TaskUtils.spMode, so after a mode toggle the same picker shows under
        // the other tag.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag doubles as the failure message.
        assertNotNull(tag, f);
        return (DateTimePickerDialog) f.getDialog();
    }

    /** Taps the row, sets the day in the date picker it opens and presses Set. */
    static void pickDay(NewTaskActivity a, int row, String tag, Calendar day) {
        // Idling after the tap lets the dialog fragment's transaction commit so the picker can be
        // found; only the day changes, the picker's time stays.
        a.findViewById(row).performClick();
        idle();
        DateTimePickerDialog d = openedPicker(a, tag);
        // updateDate takes a zero-based month, which Calendar.MONTH already is.
        d.datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        d.findViewById(R.id.btnSet).performClick();
    }

    @Test
    public void newTaskFromMainScreenWithListAndTimeTomorrow() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues list = new ContentValues();
        list.put("_n", "Errands");
        // The list is created first so its id can be passed back as the picker's answer.
        int listId = Integer.parseInt(context.getContentResolver().insert(AppContProvider.catUri, list).getLastPathSegment());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        NewTaskActivity a = editorFromFab(main);
        a.titleEdit.setText("Buy milk");

        // the list label opens the list picker; its answer comes back as CatSelectorActivity sends it
        a.catSpinner.labelView.performClick();
        // The label starts CatSelectorActivity; the test answers in its place with the list's id,
        // its name and color 0.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(CatSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("com.mg.smplan.rs_ct_d", listId)
                .putExtra("com.mg.smplan.rs_ct_nm", "Errands").putExtra("com.mg.smplan.rs_ct_clr", 0));
        idle();

        // Seconds and milliseconds are zeroed to match the whole-minute time the picker gives.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        a.findViewById(2131296579).performClick(); // add date
        idle();
        // spMode is read now, so the tag matches whichever picker mode is current.
        DateTimePickerDialog d = openedPicker(a, "DateTimePicker" + TaskUtils.spMode);
        d.datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        d.timePicker.setHour(10);
        d.timePicker.setMinute(30);
        d.findViewById(R.id.btnSet).performClick();
        idle();
        a.findViewById(2131296582).performClick(); // save
        settle();
        // Finishing shows the save passed its checks and the editor closed itself.
        assertTrue(a.isFinishing());

        try (Cursor c = context.getContentResolver().query(AppContProvider.baseUri, new String[]{"_id", "category", "_alrm_t", "_alarm"},
                "summary=?", new String[]{"Buy milk"}, null)) {
            assertTrue(c.moveToFirst());
            // Columns come in projection order: 1 is category, 2 the time, 3 the alarm flag.
            assertEquals(listId, c.getInt(1));
            assertEquals(tomorrow.getTimeInMillis(), c.getLong(2));
            assertEquals(1, c.getInt(3));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The earliest scheduled alarm; with no pre-alarm it fires at the task's own time.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("alarm set", alarm);
        assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());

        // back on the main screen the list shows the task
        main.pause().resume();
        // The test relies on the pause and resume to bring the new row into the list, which settle
        // then lets load.
        settle();
        View shown = textView(main.get().getWindow().getDecorView(), "Buy milk");
        assertNotNull(shown);
        assertTrue(shown.isShown());

        // its row opens the editor, which asks for notifications: "Don't allow"; it then shows the card, as Settings does
        while (!(shown.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            // Climbs from the title to the RecyclerView's direct child, the row's root, to reach
            // its details container.
            shown = (View) shown.getParent();
        }
        shown.findViewById(R.id.details_container).performClick();
        // The row's tap starts the editor from the main screen, so its intent is read from there.
        ActivityController<NewTaskActivity> edit = Robolectric.buildActivity(NewTaskActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        settle();
        // The editor asked for a permission on start; the answer reuses that request's code and
        // permissions.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest ask = shadowOf(edit.get()).getLastRequestedPermission();
        edit.get().onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        edit.pause().resume();
        // Built from the same string resources, so the check holds in any locale.
        String off = context.getString(R.string.alarms) + " " + context.getString(R.string.off);
        assertTrue(((TextView) edit.get().sideCard.findViewById(R.id.card_text)).getText().toString().startsWith(off));
        // The settings screen is built from the intent the menu item started and must show the
        // same card text.
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action_settings));
        OptimizedSettingsActivity s = Robolectric.buildActivity(OptimizedSettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) s.sideCard.findViewById(R.id.card_text)).getText().toString().startsWith(off));
    }

    @Test
    public void editTaskFromListRowTitleAndWeeklyRepeat() {
        // Tomorrow 09:00 with no repeat.
        long nine = at(1, 9, 0).getTimeInMillis();
        int id = insertTask("Call Bob", nine, "");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // settle lets the main screen's row query finish before the search.
        settle();
        View title = textView(main.get().getWindow().getDecorView(), "Call Bob");
        assertNotNull("row shown", title);
        View row = title;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.details_container).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), started.getComponent().getClassName());
        NewTaskActivity a = Robolectric.buildActivity(NewTaskActivity.class, started).setup().get();
        settle();
        // The editor shows the stored title once its load has settled.
        assertEquals("Call Bob", a.titleEdit.getText().toString());

        a.titleEdit.setText("Call Bob back");
        a.repeatToggle.performClick(); // interval repeat opens the repeat picker
        idle();
        RepeatDialogFragment picker = (RepeatDialogFragment) a.getSupportFragmentManager().findFragmentByTag("REP_TYPE_FRG");
        assertNotNull(picker);
        picker.unitPicker.setValue(3); // weeks
        picker.countPicker.setValue(1);
        picker.getView().findViewById(R.id.button_save).performClick();
        idle();
        a.findViewById(2131296582).performClick();
        settle();
        assertTrue(a.isFinishing());
        ContentValues v = row(id);
        assertEquals("Call Bob back", v.getAsString("summary"));
        // The test expects "_31" for unit value 3 with count 1.
        assertEquals("_31", v.getAsString("_rept"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        // The repeat change leaves the next alarm at the unchanged time, tomorrow 09:00.
        assertEquals(nine, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void completeRepeatingTaskMovesToItsNextDate() {
        // Yesterday 10:30 and weekly, so the task is overdue when completed.
        Calendar yesterday = at(-1, 10, 30);
        int id = insertTask("Water plants", yesterday.getTimeInMillis(), "_31");
        NewTaskActivity a = editorOf(id);
        assertEquals("Water plants", a.titleEdit.getText().toString());
        a.doneCheck.performClick(); // done
        a.findViewById(2131296582).performClick();
        // Saving a completed repeating task asks whether to move on or complete; the labels are
        // checked as the English strings.
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("complete or next date?", dialog);
        assertEquals("Yes", dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // next date
        settle();
        // The next date is one week after the old one, not after now: yesterday 10:30 gives six
        // days from today at 10:30.
        Calendar next = (Calendar) yesterday.clone();
        next.add(Calendar.DAY_OF_YEAR, 7);
        ContentValues v = row(id);
        assertEquals(next.getTimeInMillis(), (long) v.getAsLong("_alrm_t"));
        // _st stays 0, so the task is still open; the next test sees 1 after completing.
        assertEquals(0, (int) v.getAsInteger("_st"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void completeChoiceMarksARepeatingTaskDone() {
        Calendar yesterday = at(-1, 10, 30);
        int id = insertTask("Gym", yesterday.getTimeInMillis(), "_31");
        NewTaskActivity a = editorOf(id);
        a.doneCheck.performClick();
        a.findViewById(2131296582).performClick();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick(); // complete
        settle();
        assertTrue(a.isFinishing());
        ContentValues v = row(id);
        // Completed: _st becomes 1, the time stays yesterday's and no alarm remains scheduled.
        assertEquals(1, (int) v.getAsInteger("_st"));
        assertEquals(yesterday.getTimeInMillis(), (long) v.getAsLong("_alrm_t"));
        assertEquals(null, shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void savingWithAnEmptyTitleIsRefused() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        NewTaskActivity a = editorFromFab(main);
        // A title of spaces only counts as empty.
        a.titleEdit.setText("   ");
        a.findViewById(2131296582).performClick();
        settle();
        assertFalse(a.isFinishing());
        // The refusal shows a toast with that string resource and stores nothing.
        assertEquals(a.getString(2131886217), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        try (Cursor c = a.getContentResolver().query(AppContProvider.baseUri, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void shareInVoiceInputAndBatchAdd() {
        Context context = RuntimeEnvironment.getApplication();
        // share-in: the subject becomes the title, the text the notes
        NewTaskActivity shared = Robolectric.buildActivity(NewTaskActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Read article")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/a")).setup().get();
        // The share intent starts the editor directly; saving needs no other input.
        idle();
        shared.findViewById(2131296582).performClick();
        settle();
        try (Cursor c = context.getContentResolver().query(AppContProvider.baseUri, new String[]{"description"},
                "summary=?", new String[]{"Read article"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("https://example.org/a", c.getString(0));
        }

        // batch add: the switch, a spoken first line, two typed ones
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        NewTaskActivity a = editorFromFab(main);
        ((android.widget.CompoundButton) a.findViewById(2131296766)).performClick();
        // a device with a speech recognizer
        android.content.pm.ResolveInfo recognizer = new android.content.pm.ResolveInfo();
        // Registers an activity answering ACTION_RECOGNIZE_SPEECH, so resolving that intent finds
        // one.
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognizer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        a.findViewById(2131296733).performClick(); // mic
        Intent voice = shadowOf(a).getNextStartedActivity();
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        java.util.ArrayList<String> heard = new java.util.ArrayList<>();
        heard.add("Eggs");
        // The recognizer's result is delivered as if that activity had returned; the first heard
        // phrase becomes the title.
        shadowOf(a).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                android.speech.RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("Eggs", a.titleEdit.getText().toString());
        // Two typed lines under the spoken one; in batch mode each line becomes a task.
        a.titleEdit.append("\nFlour\nSugar");
        a.findViewById(2131296582).performClick();
        settle();
        int parent;
        try (Cursor c = context.getContentResolver().query(AppContProvider.baseUri, new String[]{"_id"},
                "summary=?", new String[]{"Eggs"}, null)) {
            assertTrue(c.moveToFirst());
            parent = c.getInt(0);
        }
        // The first line is stored as the parent; the other lines point to it through _prnt,
        // sorted by summary so their order is fixed.
        try (Cursor c = context.getContentResolver().query(AppContProvider.baseUri, new String[]{"summary"},
                "_prnt=?", new String[]{"" + parent}, "summary")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Flour", c.getString(0));
            c.moveToNext();
            assertEquals("Sugar", c.getString(0));
        }
    }

    @Test
    public void discardAfterConfirmShareOutAndDelete() {
        int id = insertTask("Pay rent", at(2, 8, 0).getTimeInMillis(), "");
        NewTaskActivity unchanged = editorOf(id);
        unchanged.onBackPressed(); // nothing changed: no question
        idle();
        assertTrue(unchanged.isFinishing());
        NewTaskActivity a = editorOf(id);
        a.titleEdit.setText("Pay the rent");
        // A changed title makes back ask first; the positive button discards the edit, so the
        // stored title is unchanged.
        a.onBackPressed();
        idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals("Pay rent", row(id).getAsString("summary"));

        NewTaskActivity b = editorOf(id);
        // The toolbar menu of a stored task offers share and delete; both are run through
        // performIdentifierAction.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) b.findViewById(2131296789)).getMenu();
        assertTrue(menu.findItem(2131296665).isVisible());
        menu.performIdentifierAction(2131296665, 0); // share
        Intent chooser = shadowOf(b).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Pay rent"));
        assertTrue(menu.findItem(2131296663).isVisible());
        menu.performIdentifierAction(2131296663, 0); // delete
        // settle lets the provider's delete finish before the row is read again.
        settle();
        assertEquals(null, row(id));
    }

    /** The device's tones: Robolectric's media framework resolves none. */
    @Implements(RingtoneManager.class)
    public static class DeviceTones {
        /**
         * Returns a Ringtone made without running its constructor, so the editor gets a tone
         * object for any URI.
         */
        @Implementation
        protected static Ringtone getRingtone(Context context, android.net.Uri uri) {
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }

    @Implements(Ringtone.class)
    public static class DeviceTone {
        /**
         * A fixed title the ringtone test can check against.
         */
        @Implementation
        protected String getTitle(Context context) {
            return "Chime";
        }
    }

    @Test
    @Config(shadows = {DeviceTones.class, DeviceTone.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void preAlarmSnoozeRingtoneAndRepeatEndDate() {
        // Three days ahead at 09:00, so the one-day pre-alarm still lies in the future.
        Calendar time = at(3, 9, 0);
        int id = insertTask("Dentist", time.getTimeInMillis(), "_41"); // every day
        NewTaskActivity a = editorOf(id);

        a.findViewById(2131296345).performClick(); // pre-alarms
        idle();
        CheckableDialogFragment pre = (CheckableDialogFragment) a.getSupportFragmentManager().findFragmentByTag("AdveAlarmFrag_tag");
        ((android.widget.CheckBox) pre.getView().findViewById(R.id.currentDate)).setChecked(true); // one day before
        // Confirms the pre-alarm choice.
        pre.getView().findViewById(R.id.button1).performClick();
        idle();

        a.findViewById(2131296788).performClick(); // snooze
        idle();
        SnoozeDialogFragment snooze = (SnoozeDialogFragment) a.getSupportFragmentManager().findFragmentByTag("SNOOZE_FRG");
        assertTrue(snooze.getDialog().isShowing());
        snooze.enableSwitch.setChecked(false);
        snooze.amountPicker.setValue(2); // 10 minutes
        snooze.unitPicker.setValue(1); // 2 times
        snooze.getView().findViewById(R.id.button_save).performClick();
        idle();

        a.findViewById(2131296351).performClick(); // ringtone
        // The ringtone row starts the system picker; the test returns a content URI as its pick.
        Intent tone = shadowOf(a).getNextStartedActivity();
        assertEquals("android.intent.action.RINGTONE_PICKER", tone.getAction());
        android.net.Uri picked = android.net.Uri.parse("content://media/internal/audio/media/7");
        shadowOf(a).receiveResult(tone, Activity.RESULT_OK, new Intent().putExtra("android.intent.extra.ringtone.PICKED_URI", picked));
        settle();
        // The ringtone label shows the tone's title, which the shadow fixes as Chime.
        assertEquals("Chime", a.ringtoneText.getText().toString());

        Calendar endDay = at(10, 0, 0);
        pickDay(a, 2131296546, "datePicker" + TaskUtils.spMode + "_ET", endDay); // repeat end date
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // lays the row out
        // isUnchanged(true) must see the new end date as an edit, with nothing else changed.
        assertFalse("an end date alone is a change", a.isUnchanged(true));
        // The end date and time read on one line each, and the row's edit button is on screen.
        assertEquals(1, ((TextView) a.findViewById(R.id.txt_end_date)).getLineCount());
        assertEquals(1, ((TextView) a.findViewById(R.id.txt_end_time)).getLineCount());
        View edit = a.findViewById(R.id.frame_end_edit);
        int[] at = new int[2];
        edit.getLocationInWindow(at);
        // The button's right edge must stay within the window's width.
        assertTrue(at[0] + edit.getWidth() <= a.getWindow().getDecorView().getWidth());

        a.findViewById(2131296582).performClick();
        settle();
        ContentValues v = row(id);
        // Pre-alarm of one day and zero hours; snooze of 10 minutes, twice, as the picker values
        // map them.
        assertEquals(1, (int) v.getAsInteger("_pr_d"));
        assertEquals(0, (int) v.getAsInteger("_pr_h"));
        assertEquals(10, (int) v.getAsInteger("_sn_pr"));
        assertEquals(2, (int) v.getAsInteger("_sn_cnt"));
        assertEquals(picked.toString(), v.getAsString("_ton"));
        Calendar endSaved = Calendar.getInstance();
        endSaved.setTimeInMillis(v.getAsLong("_en_t"));
        // Only the day is compared, since the picker set only the date.
        assertEquals(endDay.get(Calendar.DAY_OF_YEAR), endSaved.get(Calendar.DAY_OF_YEAR));
        time.add(Calendar.DAY_OF_YEAR, -1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        // Daily task at day 3 09:00 with a one-day pre-alarm: the earliest alarm is day 2 09:00.
        assertEquals("the pre-alarm a day before", time.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void repeatEndDateKeepsItsDistanceWhenTheDateMovesPastIt() {
        int id = insertTask("Gym", at(3, 9, 0).getTimeInMillis(), "_41"); // every day
        NewTaskActivity a = editorOf(id);
        Calendar endDay = at(10, 0, 0);
        pickDay(a, 2131296546, "datePicker" + TaskUtils.spMode + "_ET", endDay); // repeat end date
        idle();
        // Distance of the end from the task time, taken right after the end date is set.
        long distance = a.repeatEndTime - a.taskTime;

        // Day 12 lies past the day-10 end date.
        Calendar moved = at(12, 9, 0); // past the end date
        pickDay(a, 2131296537, "datePicker" + TaskUtils.spMode, moved); // date row
        idle();
        a.findViewById(2131296582).performClick();
        settle();
        ContentValues v = row(id);
        assertEquals(moved.getTimeInMillis(), (long) v.getAsLong("_alrm_t"));
        // Saved end minus saved time must equal the old distance, so an end about seven days after
        // day 3 ends up about seven days after day 12.
        assertEquals("the end keeps its distance", distance, v.getAsLong("_en_t") - v.getAsLong("_alrm_t"));
    }

    /**
     * Fixed 360dp width and native text measuring, so the one-line checks test real label widths.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weekdayBoxesShowTheirDaysAndChecks() {
        // Repeat "135" checks the weekday boxes whose tags are among those characters.
        int id = insertTask("Water plants", at(2, 9, 0).getTimeInMillis(), "135");
        NewTaskActivity a = editorOf(id);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // lays the boxes out
        for (int i = 0; i < 7; i++) {
            android.widget.CheckBox box = (android.widget.CheckBox) a.weekdayBox.getChildAt(i);
            assertEquals(box.getText().toString(), 1, box.getLineCount());
            // A box is checked exactly when "135" contains its tag: tag 3 checked, tag 2 not.
            assertEquals("135".contains(box.getTag().toString()), box.isChecked());
        }
    }

    @Test
    public void pickerModeToggleAndAllDay() {
        // spMode is static state the toggle flips, so its value is read first and the tags are
        // built from it.
        boolean mode = TaskUtils.spMode;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        NewTaskActivity a = editorFromFab(main);
        a.titleEdit.setText("Holiday");
        a.findViewById(2131296579).performClick();
        idle();
        DateTimePickerDialog d = openedPicker(a, "DateTimePicker" + mode);
        ((com.google.android.material.button.MaterialButton) d.findViewById(R.id.buttonToggle)).performClick();
        // The toggle closes the picker and reopens it in the other mode, under the other tag.
        idle();
        assertEquals(!mode, TaskUtils.spMode);
        DateTimePickerDialog other = openedPicker(a, "DateTimePicker" + !mode);
        assertTrue(other.isShowing());
        ((android.widget.CompoundButton) other.findViewById(R.id.timeswitch)).performClick(); // no time: all day
        other.findViewById(R.id.btnSet).performClick();
        idle();
        assertTrue(a.allDayCheck.isChecked());
        a.findViewById(2131296582).performClick();
        settle();
        try (Cursor c = a.getContentResolver().query(AppContProvider.baseUri, new String[]{"_is_ntime", "_alrm_t"},
                "summary=?", new String[]{"Holiday"}, null)) {
            assertTrue(c.moveToFirst());
            // All day stores _is_ntime 1 and the time as 23:59 of the picked day.
            assertEquals(1, c.getInt(0));
            Calendar t = Calendar.getInstance();
            t.setTimeInMillis(c.getLong(1));
            assertEquals(23, t.get(Calendar.HOUR_OF_DAY));
            assertEquals(59, t.get(Calendar.MINUTE));
        }
    }

    @Test
    public void pickerModeToggleReopensAJanuaryDateAndAMidnightTime() {
        boolean mode = TaskUtils.spMode;
        int id = insertTask("Tax return", at(2, 9, 15).getTimeInMillis(), "");
        NewTaskActivity a = editorOf(id);
        // The stored time, day 2 09:15, which the reopen checks compare against.
        long before = a.taskTime;
        // Next year, so January 5 is in the future whatever today is.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

        a.findViewById(2131296537).performClick(); // date row
        idle();
        DateTimePickerDialog date = openedPicker(a, "datePicker" + mode);
        date.datePicker.updateDate(year, Calendar.JANUARY, 5);
        // The toggle carries the picked but unset date into the reopened picker.
        date.findViewById(R.id.buttonToggle).performClick();
        idle();
        DateTimePickerDialog again = openedPicker(a, "datePicker" + !mode);
        // Year, month and day must all carry over, January being month 0.
        assertEquals(year, again.datePicker.getYear());
        assertEquals(Calendar.JANUARY, again.datePicker.getMonth());
        assertEquals(5, again.datePicker.getDayOfMonth());
        assertEquals("reopening sets no date", before, a.taskTime);
        again.dismiss();
        idle();

        a.findViewById(2131296364).performClick(); // time
        idle();
        // The first toggle flipped spMode, so the time picker now uses the other tag.
        DateTimePickerDialog time = openedPicker(a, "time_picker" + !mode);
        time.timePicker.setHour(0);
        time.timePicker.setMinute(0);
        time.findViewById(R.id.buttonToggle).performClick();
        idle();
        // at midnight, too, the toggle reopens the picker (which treats 00:00 as unset)
        assertTrue(openedPicker(a, "time_picker" + mode).isShowing());
        assertEquals("reopening sets no time", before, a.taskTime);
        // The second toggle flipped spMode back to its starting value.
        assertEquals(mode, TaskUtils.spMode);
    }

    @Test
    public void rotationKeepsUnsavedChanges() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.fab).performClick();
        ActivityController<NewTaskActivity> c = Robolectric.buildActivity(NewTaskActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        idle();
        c.get().titleEdit.setText("Rotate me");
        c.get().findViewById(2131296579).performClick();
        idle();
        DateTimePickerDialog d = openedPicker(c.get(), "DateTimePicker" + TaskUtils.spMode);
        Calendar tomorrow = at(1, 11, 0);
        d.datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        d.timePicker.setHour(11);
        d.timePicker.setMinute(0);
        d.findViewById(R.id.btnSet).performClick();
        idle();
        // recreate destroys and rebuilds the editor as a configuration change would; the title and
        // picked time must survive through saved state.
        c.recreate();
        settle();
        assertEquals("Rotate me", c.get().titleEdit.getText().toString());
        // taskTime holds the picked moment in milliseconds, tomorrow 11:00.
        assertEquals(tomorrow.getTimeInMillis(), c.get().taskTime);

        int id = insertTask("Old title", at(2, 8, 0).getTimeInMillis(), "");
        Context context = RuntimeEnvironment.getApplication();
        new NewAppWidget().onReceive(context, new Intent("com.mg.smplan.WD_ITM_CLK").putExtra("com.mg.smplan.EXTRA_ITEM", id));
        ActivityController<NewTaskActivity> e = Robolectric.buildActivity(NewTaskActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        settle();
        e.get().titleEdit.setText("New title");
        // An editor of a stored task, recreated with an unsaved title, must still save into the
        // same row.
        e.recreate();
        settle();
        assertEquals("New title", e.get().titleEdit.getText().toString());
        e.get().findViewById(2131296582).performClick();
        settle();
        // The saved row gets the title typed before the recreate.
        assertEquals("New title", row(id).getAsString("summary"));
    }
}
