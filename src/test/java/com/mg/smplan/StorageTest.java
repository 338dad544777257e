/*
 * Tests for the SQLite store behind the app's content provider, using only ContentResolver calls
 * and, in one case, a raw database file. The first test checks that a fresh store holds four
 * default lists, the first being the personal list, and that new lists and tasks keep their list
 * link, alarm time and a zero default status. The second writes a version-4 schema by hand under
 * the provider's database file name, with one list and one task. It then starts MainActivity so
 * the provider opens and upgrades the file, and checks that the task keeps its list and that a
 * newer column reads 0.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database behind the provider, created on first use with its default lists. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void providerCreatesDefaultListsAndStoresListsAndTasks() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // Sorting by _id puts the first default list first, so its name can be compared with the
        // personal list's string resource.
        try (Cursor lists = resolver.query(AppContProvider.realCatUri, new String[]{"_id", "_n"}, null, null, "_id")) {
            assertEquals(4, lists.getCount());
            lists.moveToFirst();
            assertEquals(context.getString(R.string.personalTextView), lists.getString(1));
        }
        ContentValues list = new ContentValues();
        list.put("_n", "Errands");
        // The insert URI ends in the new row's id; since it follows the four default lists, it
        // must be greater than 4.
        long listId = Long.parseLong(resolver.insert(AppContProvider.catUri, list).getLastPathSegment());
        assertTrue(listId > 4);

        ContentValues task = new ContentValues();
        task.put("summary", "Buy milk");
        task.put("category", listId);
        task.put("_alrm_t", 1_900_000_000_000L);
        resolver.insert(AppContProvider.baseUri, task);
        try (Cursor c = resolver.query(AppContProvider.baseUri, new String[]{"category", "_alrm_t", "_st"},
                "summary=?", new String[]{"Buy milk"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(listId, c.getLong(0));
            assertEquals(1_900_000_000_000L, c.getLong(1));
            // Status was not supplied on insert, so 0 comes from the column default.
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void versionFourDatabaseUpgradesAtStartKeepingListsAndTasks() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet in a fresh test sandbox, and
        // openOrCreateDatabase needs it.
        context.getDatabasePath("simpletodo_db.db").getParentFile().mkdirs();
        // The database is closed before MainActivity starts, so the provider's own open sees
        // version 4 and runs its upgrade on this file.
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("simpletodo_db.db"), null)) {
            db.execSQL("create table todo(_id integer primary key autoincrement, category int not null, summary text not null, "
                    + "description text, _dt long not null DEFAULT CURRENT_TIMESTAMP, _st integer not null DEFAULT 0, "
                    + "_alarm integer not null DEFAULT 0, _ton text, _alrm_t long not null DEFAULT 0, _rept text, "
                    + "_is_ntime integer not null DEFAULT 0, _prnt int, _upd_dt long not null DEFAULT CURRENT_TIMESTAMP, "
                    + "_sync_id text, _sn_pr integer not null DEFAULT 0, _sn_cnt integer not null DEFAULT 0, "
                    + "_sn_tacked integer not null DEFAULT 0)");
            db.execSQL("create table Cat(_id integer primary key autoincrement, _n text not null, _cd long not null "
                    + "DEFAULT CURRENT_TIMESTAMP, _c_upd_dt long not null DEFAULT CURRENT_TIMESTAMP, _c_sync_id text, _c_clr text)");
            db.execSQL("create table del_l_log(_ll_id integer not null, _ls_id text not null, _ld_dt long not null DEFAULT CURRENT_TIMESTAMP)");
            db.execSQL("create table del_t_log(_ts_id text not null, _td_dt long not null DEFAULT CURRENT_TIMESTAMP)");
            ContentValues list = new ContentValues();
            list.put("_n", "Errands");
            ContentValues task = new ContentValues();
            // The task's category is the list row id that insert returns, so the test can later
            // check that the upgrade kept this link.
            task.put("category", db.insert("Cat", null, list));
            task.put("summary", "Buy milk");
            db.insert("todo", null, task);
            db.setVersion(4);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        try (Cursor c = context.getContentResolver().query(AppContProvider.baseUri, new String[]{"category", "_en_t"},
                "summary=?", new String[]{"Buy milk"}, null)) {
            assertTrue(c.moveToFirst());
            // _en_t is not in the version-4 schema, so reading 0 for the old row shows the upgrade
            // added it with that value.
            assertEquals(0, c.getLong(1));
            // Looks up the task's list by the id it still holds; finding "Errands" shows that list
            // rows and task links both survived the upgrade.
            try (Cursor lists = context.getContentResolver().query(AppContProvider.realCatUri, new String[]{"_n"},
                    "_id=?", new String[]{c.getString(0)}, null)) {
                assertTrue(lists.moveToFirst());
                assertEquals("Errands", lists.getString(0));
            }
        }
    }
}
