/*
 * Robolectric tests for what happens at app start and on the main screen. They check that the
 * first run writes default settings based on the locale and loads them into TaskUtils, that
 * billing connects and records no purchase, and that the splash screen opens MainActivity after a
 * delay unless it is paused. They also check that the main list groups tasks under headers, that
 * the drawer filters by list, and how the rate dialog's three buttons change what is stored. task
 * seeds tasks through the provider, settle lets the background loaders deliver, and rows reads the
 * visible rows through StartApp.text.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.BillingManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** App start, the main screen (launcher -> SplashActivity -> MainActivity), the rate dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class StartTest {
    /**
     * One day in milliseconds, used to place the last rate prompt just past a given number of
     * days.
     */
    static final long DAY = 86_400_000L;
    final SmPlanApp app = (SmPlanApp) RuntimeEnvironment.getApplication();

    /** Runs the main thread while the loaders work on their background threads. */
    static void settle() throws InterruptedException {
        // Same pumping as StartApp.start: forty 100 ms clock advances with a short real sleep, so
        // loader results posted from other threads are handled.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }

    /**
     * Inserts a task with no date into the given list number.
     */
    void task(String summary, int list) {
        ContentValues v = new ContentValues();
        v.put("summary", summary);
        v.put("category", list);
        app.getContentResolver().insert(AppContProvider.baseUri, v);
    }

    /** The texts of each shown row of a list. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(StartApp.text(list.getChildAt(i)));
        return rows;
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void appStartWritesDefaultsLoadsSettingsAndConnectsBillingUnpaid() throws Exception {
        SharedPreferences prefs = (SharedPreferences) app.getRepository().prefs;
        assertFalse(prefs.getBoolean("first_Run", true));
        // A French calendar starts on Monday and shows 24-hour time: written on the first run, then loaded.
        assertEquals("2", prefs.getString(app.getString(R.string.pref_week), null));
        assertEquals("24", prefs.getString(app.getString(R.string.pref_time_field), null));
        assertEquals(2, TaskUtils.weekStart);
        assertEquals("HH:mm", TaskUtils.timePattern);
        // Billing connects asynchronously, so the connection check waits for settle.
        settle();
        assertTrue(app.backgroundManager.isConnected());
        SharedPreferences billing = app.backgroundManager.appContext.getSharedPreferences("MySPrefs", 0);
        // The default of -1 would show that nothing was written; 0 means billing answered and
        // recorded that ads are not removed.
        assertEquals(0, billing.getInt("adsRemoved", -1));
    }

    @Test
    public void launcherOpensMainScreenWithTasksUnderHeadersAndDrawerPicksAList() throws Exception {
        task("Buy milk", 1);
        task("Call Bob", 2);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Right after setup the splash screen has started nothing; only the 250 ms clock advance
        // lets its delayed launch run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        assertEquals(app.getString(R.string.all_lists), main.toolbar.getTitle().toString());
        // Dateless tasks appear under a "No date" header that holds their count, and each row
        // shows its summary and its list name.
        assertEquals(Arrays.asList("No date 2", "Buy milk | Personal", "Call Bob | Work"), rows(main.findTasksFragment().recyclerView));
        assertEquals("Active", main.listAdapter.getItem(0));
        // The first drawer entry counts active tasks, here both seeded tasks.
        assertEquals(2, main.listAdapter.counts[0]);
        assertNotNull(main.adView); // ads are not removed

        RecyclerView lists = main.findViewById(R.id.lists_container).findViewById(R.id.list_view);
        assertTrue(rows(lists).containsAll(Arrays.asList("All lists", "Default", "Personal", "Shopping")));
        // Drawer rows are found by their text, so a click picks the row by its list name and not
        // by its position.
        lists.getChildAt(rows(lists).indexOf("Personal")).performClick();
        settle();
        assertEquals("Personal", main.toolbar.getTitle().toString());
        assertEquals(Arrays.asList("No date 1", "Buy milk | Personal"), rows(main.findTasksFragment().recyclerView));
        // After filtering to one list, the drawer count drops to that list's tasks and goes back
        // to 2 when all lists are shown again.
        assertEquals(1, main.listAdapter.counts[0]); // the drawer counts follow the list shown
        lists.getChildAt(rows(lists).indexOf("All lists")).performClick();
        settle();
        assertEquals(2, main.listAdapter.counts[0]);
    }

    @Test
    public void leavingTheSplashBeforeItsTimeCancelsTheLaunchUntilItResumes() {
        org.robolectric.android.controller.ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Pausing 100 ms into the wait and then advancing 500 ms proves the pending launch was
        // cancelled and not just delayed; after resume, a full 250 ms brings it back.
        splash.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateDialogPostponesOpensTheStoreOrStopsAsking() throws Exception {
        SharedPreferences rate = app.getSharedPreferences("rate_prefs", 0);
        // A last prompt just over three days ago makes MainActivity show the rate dialog during
        // setup.
        rate.edit().putLong("last_rate_ask", System.currentTimeMillis() - 3 * DAY - 1000).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button postpones: the stored interval becomes 4 days and the last-prompt
        // time is set to now.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(4, rate.getInt("next_ask_interval", 0));
        assertTrue(rate.getLong("last_rate_ask", 0) > System.currentTimeMillis() - 60_000);

        // Just over four days matches the new interval, so the dialog appears again; the positive
        // button opens the store page and stops further prompts.
        rate.edit().putLong("last_rate_ask", System.currentTimeMillis() - 4 * DAY - 1000).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.mg.smplan", store.getDataString());
        assertTrue(rate.getBoolean("canceled_or_rated", false));

        // Clearing the flag and setting the last prompt near zero brings the dialog back; the
        // negative button opens nothing but also sets the flag, so the next start shows no dialog.
        rate.edit().putBoolean("canceled_or_rated", false).putLong("last_rate_ask", 1).apply();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(rate.getBoolean("canceled_or_rated", false));
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
