/*
 * Robolectric tests that drive the settings screen from the main screen's menu and check that each
 * choice takes effect in the rest of the app. The helpers form one path: addTask seeds the
 * provider, openSettings follows the menu intent into OptimizedSettingsActivity, open clicks a
 * root preference and returns the sub-screen fragment, and idle pumps the main looper between
 * steps. The tests cover time format, first day of the week, the status-bar notification, the
 * default alarm tone, backup export and import, and the info entries. The static values in
 * TaskUtils are shared, so several tests clear them and call loadSettings to prove the stored
 * value is read back.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import app.billing.BillingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The settings screen opened from the main screen's menu, backup, remove-ads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main looper fifteen times with a short real sleep between passes, so work on
     * background threads can finish and post its results back before the next assertion; a single
     * idle would miss results that arrive later.
     */
    static void idle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(40); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Walks the view tree depth first and joins the text of every shown TextView, each followed by
     * '|'. isShown also requires every ancestor to be visible, so hidden rows and collapsed panels
     * add nothing.
     */
    static String allText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Inserts a task into list 1 with the given alarm time in milliseconds; a zero alarm gives a
     * task with no date.
     */
    void addTask(String summary, long alarm) {
        ContentValues task = new ContentValues();
        task.put("summary", summary);
        task.put("category", 1);
        task.put("_alrm_t", alarm);
        app.getContentResolver().insert(AppContProvider.baseUri, task);
    }

    /**
     * Clicks the settings menu item, checks that the started intent targets
     * OptimizedSettingsActivity, and builds that activity from the same intent so it starts
     * exactly as the menu launched it.
     */
    OptimizedSettingsActivity openSettings(MainActivity main) {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(OptimizedSettingsActivity.class.getName(), i.getComponent().getClassName());
        OptimizedSettingsActivity s = Robolectric.buildActivity(OptimizedSettingsActivity.class, i).setup().get();
        idle();
        return s;
    }

    /**
     * Relies on the root screen being added under the tag "root_prf" and each sub-screen under its
     * own preference key; if the key has no matching fragment, the lookup returns null and the
     * caller fails on first use.
     */
    static PreferenceFragmentCompat open(OptimizedSettingsActivity s, String key) {
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentByTag("root_prf");
        root.findPreference(key).performClick();
        idle();
        return (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentByTag(key);
    }

    @Test
    public void timeFormatAndStatusBarSwitch() {
        // The task is set for tomorrow at 15:30, so the main list shows a time that reads
        // differently in 12-hour and 24-hour form.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 15);
        c.set(Calendar.MINUTE, 30);
        addTask("Dentist", c.getTimeInMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        String before = allText(main.getWindow().getDecorView());

        OptimizedSettingsActivity s = openSettings(main);
        PreferenceFragmentCompat general = open(s, "gen_sub_prf");
        ListPreference tf = general.findPreference("time_format");
        // setValue alone does not notify the change listener, so the listener is called first and
        // the value is stored only if it accepts, just as a real pick would do.
        if (tf.callChangeListener("24")) tf.setValue("24");
        ListPreference firstDay = general.findPreference(s.getString(R.string.prf_first_day));
        // Finds the entry value that sits at the same index as the "Monday" label; this works only
        // while the test runs with English entry labels.
        String monday = firstDay.getEntryValues()[java.util.Arrays.asList(firstDay.getEntries()).indexOf("Monday")].toString();
        if (firstDay.callChangeListener(monday)) firstDay.setValue(monday);
        idle();
        // The first back press leaves the general sub-screen and the second leaves settings; the
        // second one starts an intent back to the main screen, which is then rebuilt from it.
        s.onBackPressed();
        s.onBackPressed();
        Intent up = shadowOf(s).getNextStartedActivity();
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class, up).setup().visible().get();
        idle();
        String after = allText(main2.getWindow().getDecorView());
        // The editor's date picker starts the week on Monday, now and after a restart.
        NewTaskActivity editor = EditorTest.editorFromFab(Robolectric.buildActivity(MainActivity.class).setup());
        editor.findViewById(2131296579).performClick(); // add date
        idle();
        assertEquals(Calendar.MONDAY, EditorTest.openedPicker(editor, "DateTimePicker" + TaskUtils.spMode).datePicker.getFirstDayOfWeek());
        // Resetting the shared static to Sunday and then reloading shows that Monday was stored,
        // not just held in memory.
        TaskUtils.weekStart = Calendar.SUNDAY;
        SmPlanApp.instance.getRepository().loadSettings();
        assertEquals(Calendar.MONDAY, TaskUtils.weekStart);

        // Notification permission is granted up front; without it, turning the switch on would
        // post nothing and the count would stay at zero.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        OptimizedSettingsActivity s2 = openSettings(main2);
        PreferenceFragmentCompat notif = open(s2, "notif_sub_prf");
        TwoStatePreference status = notif.findPreference(s2.getString(R.string.prf_status_bar));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Each click on the switch toggles it: the first posts one notification in the "status"
        // category, and the second removes it.
        assertEquals(0, shadowOf(nm).size());
        status.performClick();
        idle();
        assertEquals(1, shadowOf(nm).size());
        assertEquals("status", shadowOf(nm).getAllNotifications().get(0).category);
        status.performClick();
        idle();
        assertEquals(0, shadowOf(nm).size());
        // The time check before the change accepts both a padded and an unpadded hour, because the
        // 12-hour pattern may give either form.
        assertTrue(before, before.contains("03:30 PM") || before.contains("3:30 PM"));
        assertTrue(after, after.contains("15:30"));
    }

    /**
     * Picking a tone in settings must set the tone that alarms fall back to, and it must survive a
     * reload of the settings.
     */
    @Test
    public void alarmTonePickedInSettingsIsTheDefaultTone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        OptimizedSettingsActivity s = openSettings(main);
        PreferenceFragmentCompat tone = open(s, "tone_sub_prf");
        tone.findPreference(s.getString(R.string.prf_sound_key)).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(android.media.RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        String picked = "content://media/internal/audio/media/7";
        // Answers the ringtone picker as the system would, with RESULT_OK and the chosen URI in
        // the picked-URI extra.
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, android.net.Uri.parse(picked)));
        idle();
        // The tone alarms fall back to and new tasks start with, now and after a restart.
        assertEquals(picked, TaskUtils.lastRingtone);
        TaskUtils.lastRingtone = null;
        SmPlanApp.instance.getRepository().loadSettings();
        assertEquals(picked, TaskUtils.lastRingtone);
    }

    /**
     * Counts the tasks whose summary matches exactly; the cursor is closed by try-with-resources
     * even when an assertion fails.
     */
    int count(String summary) {
        try (android.database.Cursor c = app.getContentResolver().query(AppContProvider.baseUri, new String[]{"summary"},
                "summary=?", new String[]{summary}, null)) {
            return c.getCount();
        }
    }

    /**
     * Export, delete one task, then import: the deleted task comes back and the others are not
     * copied, so an import adds only tasks that are missing.
     */
    @Test
    public void backupExportDeleteImportRestoresOnce() throws Exception {
        addTask("One", 0);
        addTask("Two", 0);
        addTask("Three", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        OptimizedSettingsActivity s = openSettings(main);
        PreferenceFragmentCompat backup = open(s, "backup_prf");
        // The backup goes to a plain file in the cache directory; a file URI stands where the
        // document picker would return a content URI.
        java.io.File file = new java.io.File(app.getCacheDir(), "tasks.sp");
        android.net.Uri uri = android.net.Uri.fromFile(file);

        backup.findPreference("pref_export").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult save = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.getAction());
        assertEquals(2001, save.requestCode);
        // Answers the create-document request with the file's URI; the export writes there, so the
        // file must be non-empty and contain the app version fields.
        shadowOf(s).receiveResult(save.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertTrue(file.length() > 0);
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("\"version_name\":\"1.0\",\"version_code\":1"));

        app.getContentResolver().delete(AppContProvider.baseUri, "summary=?", new String[]{"Two"});
        assertEquals(0, count("Two"));

        backup.findPreference("pref_import").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        assertEquals(2002, open.requestCode);
        // Answers the open-document request with the same file, so the import reads exactly what
        // was exported.
        shadowOf(s).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(s.getString(R.string.backup_import_rst_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("One"));
        assertEquals(1, count("Two"));
        assertEquals(1, count("Three"));

        // A second import in the same screen adds nothing and still reports success.
        org.robolectric.shadows.ShadowToast.reset();
        backup.findPreference("pref_import").performClick();
        open = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(s.getString(R.string.backup_import_rst_ok), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("Two"));
        // Three tasks in total shows that the second import added no duplicates of any task.
        assertEquals(3, TodoQueryBuilder.countTodos(app, null));
    }

    /**
     * With billing connected and no purchase, ads stay in place; the test then follows each info
     * entry to where it leads.
     */
    @Test
    public void removeAdsUnpaidConsentLicencesRateFeedback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Billing was reached at the start and answered: no purchase, so ads stay.
        assertTrue(BillingManager.instance.isConnected());
        assertEquals(0, BillingManager.readAdsRemoved(app));
        // One child in the banner container means an ad view was added, which happens only while
        // ads are not removed.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.bvm)).getChildCount());

        OptimizedSettingsActivity s = openSettings(main);
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentByTag("root_prf");
        assertFalse(root.findPreference("pref_no_ads_purchased").isVisible());
        // Consent is not required here, so the privacy-options entry stays hidden.
        assertFalse(root.findPreference("pref_eu_ads_settings").isVisible());

        PreferenceFragmentCompat info = open(s, "info_sub_prf");
        info.findPreference("pref_open_src").performClick();
        Intent licences = shadowOf(s).getNextStartedActivity();
        OpenSourceLicensesActivity l = Robolectric.buildActivity(OpenSourceLicensesActivity.class, licences).setup().get();
        String text = ((TextView) l.findViewById(R.id.licenses_text)).getText().toString();
        // An empty text or one starting with "Error" would mean the licence text could not be
        // loaded.
        assertFalse(text, text.isEmpty() || text.startsWith("Error"));
        assertEquals("Open Source Licenses", l.getSupportActionBar().getTitle());
        assertTrue((l.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Version 1.0", info.findPreference("pref_app_ver").getSummary().toString());

        info.findPreference("pref_more_app").performClick();
        assertEquals("market://details?id=com.mg.smplan", shadowOf(s).getNextStartedActivity().getDataString());
        info.findPreference("pref_feed_back").performClick();
        Intent mail = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject ends with the version name and code joined by an underscore.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Version 1.0_1"));
    }
}
