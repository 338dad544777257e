/*
 * Drives the app's sync end to end under Robolectric against a LocalTasksServer that is started
 * fresh for each test and whose address is written into the default preferences, so the app's
 * requests reach it. Each test seeds the content provider with lists and tasks, starts
 * MainActivity (often with ACTION_SYNC), then lets idle() pump the main looper until
 * MainActivity.isSyncing drops. It then checks both the server's recorded lists, tasks and
 * requestLog and the local rows. The long test follows one account from sign-in in settings,
 * through the first push, a pulled rename, a remote deletion the user confirms and a local tick
 * pushed as an update, to sign-out.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.tasksync.TaskSyncTask;
import sync.ProductParamsBuilder;
import tasksapi.LocalTasksServer;

/** Sign-in, sync with the Tasks stand-in server, pull-to-refresh, a tick synced, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Robolectric's application, used as the context for the content resolver and for both
     * preference files the tests write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalTasksServer server;

    @Before
    public void setUp() throws Exception {
        // The base URL is read back from the started server rather than built from a port number,
        // and commit() writes it synchronously, so it is stored before any activity in the test
        // body is built.
        server = LocalTasksServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(ProductParamsBuilder.KEY_BASE_URL, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        // Stopping after every test means the next setUp starts with an empty server and an empty
        // requestLog.
        server.stop();
    }

    /** Runs posted work and waits for a running sync to end. */
    static void idle() {
        // At most 400 rounds of a 50 ms sleep put a ceiling of about 20 s on a sync. Exiting is
        // not allowed before i reaches 6, so a sync that was only just posted gets about 300 ms
        // (six sleeps) to set isSyncing before a false flag is believed.
        for (int i = 0; i < 400; i++) {
            // Runs everything posted to the paused main looper so far, including callbacks a
            // background sync has posted during the last sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (i > 5 && !MainActivity.isSyncing) break;
            // The sleep gives a sync on another thread time to progress. An interrupt is rethrown
            // unchecked so idle() needs no throws clause.
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One more pass after the loop runs whatever the sync posted as it finished, whether the
        // loop broke early or ran out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    long addLocal(android.net.Uri uri, ContentValues v) {
        // The inserted row's id is the last segment of the returned URI. A null URI from a refused
        // insert fails here with a NullPointerException.
        return Long.parseLong(app.getContentResolver().insert(uri, v).getLastPathSegment());
    }

    int count(String summary) {
        // Counts rows whose summary matches exactly. The tests use it to tell one copy of a task
        // from a duplicate created by a sync.
        try (Cursor c = app.getContentResolver().query(AppContProvider.baseUri, new String[]{"summary"},
                "summary=?", new String[]{summary}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void signInSyncPullDeleteAskTickSignOut() throws Exception {
        ContentValues list = new ContentValues();
        list.put("_n", "Projects");
        // The new list's id is kept so the second task can be filed under it, while "Buy milk"
        // goes into category 1, which the assertions later expect on the server's "Personal" list.
        long work = addLocal(AppContProvider.catUri, list);
        ContentValues t1 = new ContentValues();
        t1.put("summary", "Buy milk");
        t1.put("category", 1);
        addLocal(AppContProvider.baseUri, t1);
        ContentValues t2 = new ContentValues();
        t2.put("summary", "Write report");
        t2.put("category", work);
        addLocal(AppContProvider.baseUri, t2);

        // Sign in from the settings' sync screen, then "Sync now".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Lets MainActivity's first load finish before the menu is used.
        idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        // The settings screen is built from the intent MainActivity just started, as the system
        // would do.
        OptimizedSettingsActivity s = Robolectric.buildActivity(OptimizedSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        idle();
        ((PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentByTag("root_prf"))
                .findPreference("sync_sub_prf").performClick();
        // The click on sync_sub_prf switches fragments through a transaction that only completes
        // once the looper has run.
        idle();
        PreferenceFragmentCompat sync = (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentByTag("sync_sub_prf");
        LoginPreference login = sync.findPreference("prf_act_v");
        assertNotNull(login.signInButton);
        login.signInButton.performClick();
        // The sign-in button starts an activity for a result. The test answers it with RESULT_OK,
        // handing back the same intent as the result data.
        ShadowActivity.IntentForResult signIn = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        idle();
        assertNotNull(GoogleSignIn.getLastSignedInAccount(app));
        // The fragment is looked up again so the next click goes to whichever instance the manager
        // holds after sign-in.
        sync = (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentByTag("sync_sub_prf");
        sync.findPreference("sync_now").performClick();
        // "Sync now" does not sync in place; it starts an activity with ACTION_SYNC, and main2 is
        // built from that intent to perform the sync.
        Intent syncNow = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SYNC, syncNow.getAction());
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class, syncNow).setup().visible().get();
        idle();
        // The titles are passed as the failure message so a missing list shows what the server
        // does hold.
        assertTrue(server.listTitles().toString(), server.listTitles().contains("Projects"));
        assertEquals("[Write report]", server.taskTitles(server.listId("Projects")).toString());
        assertEquals("[Buy milk]", server.taskTitles(server.listId("Personal")).toString());

        // Another client renames a task; pull-to-refresh brings the new title to the screen.
        String projects = server.listId("Projects");
        server.renameTask(projects, server.taskId(projects, "Write report"), "Write final report");
        // Turning the spinner on first, as a real pull would, lets the check at the end prove that
        // the app turned it off when the sync finished.
        main2.swipeRefresh.setRefreshing(true);
        // The listener the pull gesture calls (SwipeRefreshLayout keeps it private).
        java.lang.reflect.Field pull = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pull.get(main2.swipeRefresh)).onRefresh();
        idle();
        // Exactly one row proves the pulled rename updated the existing task rather than adding a
        // second one.
        assertEquals(1, count("Write final report"));
        assertTrue(SettingsTest.allText(main2.getWindow().getDecorView()).contains("Write final report"));
        assertTrue(!main2.swipeRefresh.isRefreshing());

        // Another client deletes a task; the next sync asks what to do with the local copy.
        String personal = server.listId("Personal");
        server.deleteTask(personal, server.taskId(personal, "Buy milk"));
        assertTrue(shadowOf(main2).clickMenuItem(R.id.action_sync));
        idle();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        assertEquals(main2.getString(R.string.deleted_on_server), ((TextView) ask.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // "Delete" asks once more (SyncDialogListener -> TaskUtils.showActionDialog) before deleting.
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A different, showing dialog proves the first "Delete" opened a confirmation rather than
        // deleting at once.
        assertTrue(confirm != ask && confirm.isShowing());
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion may finish over several posts, so up to 20 idle rounds run until no "Buy
        // milk" row is left.
        for (int i = 0; i < 20 && count("Buy milk") > 0; i++) idle();
        assertEquals(0, count("Buy milk"));
        // The list of server deletions was cleared after the delete, so the next sync does not ask again.
        for (int i = 0; i < 20 && TodoQueryBuilder.queryScalar(app, AppContProvider.DELETE_FOR_SYNC_URI, "count(*)", null, null) > 0; i++) idle();
        assertEquals(0, TodoQueryBuilder.queryScalar(app, AppContProvider.DELETE_FOR_SYNC_URI, "count(*)", null, null));

        // Ticking a synced task done on the main screen changes that task on the server once the
        // undo bar leaves: no second copy there, none pulled back.
        int before = server.requestLog.size();
        // The row's round icon ticks the task (ItemClickListener), with an undo bar.
        main2.tasksContainer.findViewById(R.id.avatar).performClick();
        idle();
        assertNotNull(main2.undoSnackbar);
        main2.undoSnackbar.dismiss();
        // Waits up to 40 idle rounds for the first new request after the snackbar is dismissed,
        // then one more round for any that follow.
        for (int i = 0; i < 40 && server.requestLog.size() == before; i++) idle();
        idle();
        java.util.List<String> pushed = server.requestLog.subList(before, server.requestLog.size());
        // A POST to the list's tasks would create a second copy on the server; the tick must
        // arrive as a change to the existing task instead.
        assertTrue(pushed.toString(), !pushed.contains("POST /lists/" + projects + "/tasks"));
        assertEquals("[Write final report]", server.taskTitles(projects).toString());
        assertTrue(server.taskJson(projects, server.taskId(projects, "Write final report")).contains("completed"));
        assertEquals(1, count("Write final report"));
        // The local row must also keep its ticked state after the push: _st is expected to read 1.
        try (Cursor c = app.getContentResolver().query(AppContProvider.baseUri, new String[]{"_st"}, "summary=?", new String[]{"Write final report"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }

        // Sign out from the settings' sync screen.
        sync = (PreferenceFragmentCompat) s.getSupportFragmentManager().findFragmentByTag("sync_sub_prf");
        login = sync.findPreference("prf_act_v");
        assertEquals(android.view.View.VISIBLE, login.signOutButton.getVisibility());
        login.signOutButton.performClick();
        idle();
        androidx.appcompat.app.AlertDialog out = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Sign-out is confirmed through the positive button of the dialog it opens.
        out.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(android.view.View.VISIBLE, login.signInButton.getVisibility());
        assertEquals(android.view.View.GONE, login.signOutButton.getVisibility());
        assertTrue(!sync.findPreference("sync_now").isVisible());
        // Back to the main screen: the earlier "Sync now" was taken up, so no sync and no sign-in.
        s.onBackPressed();
        // The first back press leaves the sync screen and the second leaves settings, which starts
        // the intent read below.
        s.onBackPressed();
        Intent up = shadowOf(s).getNextStartedActivity();
        assertNull(up.getAction());
        MainActivity main3 = Robolectric.buildActivity(MainActivity.class, up).setup().get();
        idle();
        // Drains every activity main3 started for a result and fails if any of them used request
        // code 1000.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(main3).getNextStartedActivityForResult()) != null; ) {
            assertTrue(r.intent.toString(), r.requestCode != 1000);
        }
    }

    @Test
    public void firstSyncOfAPhoneWithTasksPullsTheAccountsTasks() {
        ContentValues local = new ContentValues();
        local.put("summary", "Buy milk");
        local.put("category", 1);
        addLocal(AppContProvider.baseUri, local);
        server.addTask(server.addList("Shared"), "Call the bank", null, null);
        // The signed-in state is planted directly, as a flag in the default preferences and the
        // account name in MainActivity's private preferences, instead of going through the sign-in
        // screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, true).commit();
        app.getSharedPreferences(MainActivity.class.getName(), android.content.Context.MODE_PRIVATE).edit()
                .putString("google_account", GoogleSignIn.DEFAULT_ACCOUNT_NAME).commit();

        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction(Intent.ACTION_SYNC)).setup();
        idle();
        // The server's task is pulled down exactly once, and the phone's own task is still pushed
        // to "Personal" rather than dropped.
        assertEquals(1, count("Call the bank"));
        assertEquals("[Buy milk]", server.taskTitles(server.listId("Personal")).toString());
    }

    @Test
    public void syncAsksForConsentWhenTheTokenNeedsTheUser() {
        // Signed in earlier (the account is remembered); the token now needs the user's consent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, true).commit();
        app.getSharedPreferences(MainActivity.class.getName(), android.content.Context.MODE_PRIVATE).edit()
                .putString("google_account", GoogleSignIn.DEFAULT_ACCOUNT_NAME).commit();
        // The flag is static, so the finally block turns it off again even when an assertion
        // fails.
        com.google.android.gms.auth.GoogleAuthUtil.requireUserAction = true;
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    new Intent(app, MainActivity.class).setAction(Intent.ACTION_SYNC)).setup().get();
            idle();
            ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
            assertNotNull(consent);
            // The sync starts a consent activity for a result with request code 1001.
            assertEquals(1001, consent.requestCode);
            // An empty requestLog shows that the sync stops before contacting the server at all
            // while the token is unavailable.
            assertTrue(server.requestLog.toString(), server.requestLog.isEmpty());
        } finally {
            com.google.android.gms.auth.GoogleAuthUtil.requireUserAction = false;
        }
    }
}
