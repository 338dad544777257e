package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import org.robolectric.shadows.ShadowAlarmManager;

/** J7–J9: the task editor, started the way the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the provider's async queries run, then the posted callbacks. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        }
        idle();
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.isShown();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Main screen -> FAB -> the editor built with the intent the FAB started. */
    static NewTaskActivity editorFromFab(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.fab).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), started.getComponent().getClassName());
        NewTaskActivity a = Robolectric.buildActivity(NewTaskActivity.class, started).setup().get();
        idle();
        return a;
    }

    static DateTimePickerDialog openedPicker(NewTaskActivity a, String tag) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        return (DateTimePickerDialog) f.getDialog();
    }

    @Test
    public void newTaskFromMainScreenWithListAndTimeTomorrow() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues list = new ContentValues();
        list.put("_n", "Errands");
        int listId = Integer.parseInt(context.getContentResolver().insert(AppContProvider.catUri, list).getLastPathSegment());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        NewTaskActivity a = editorFromFab(main);
        a.titleEdit.setText("Buy milk");

        // the list label opens the list picker; its answer comes back as CatSelectorActivity sends it
        a.catSpinner.labelView.performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(CatSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("com.mg.smplan.rs_ct_d", listId)
                .putExtra("com.mg.smplan.rs_ct_nm", "Errands").putExtra("com.mg.smplan.rs_ct_clr", 0));
        idle();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 10);
        tomorrow.set(Calendar.MINUTE, 30);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        a.findViewById(2131296579).performClick(); // add date
        idle();
        DateTimePickerDialog d = openedPicker(a, "DateTimePicker" + TaskUtils.spMode);
        d.datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        d.timePicker.setHour(10);
        d.timePicker.setMinute(30);
        d.findViewById(R.id.btnSet).performClick();
        idle();
        a.findViewById(2131296582).performClick(); // save
        settle();
        assertTrue(a.isFinishing());

        try (Cursor c = context.getContentResolver().query(AppContProvider.baseUri, new String[]{"_id", "category", "_alrm_t", "_alarm"},
                "summary=?", new String[]{"Buy milk"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(listId, c.getInt(1));
            assertEquals(tomorrow.getTimeInMillis(), c.getLong(2));
            assertEquals(1, c.getInt(3));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("alarm set", alarm);
        assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());

        // back on the main screen the list shows the task
        main.pause().resume();
        settle();
        assertTrue(shows(main.get().getWindow().getDecorView(), "Buy milk"));
    }
}
