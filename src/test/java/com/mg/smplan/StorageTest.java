package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J23: the database behind the provider, created on first use with its default lists. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void providerCreatesDefaultListsAndStoresListsAndTasks() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor lists = resolver.query(AppContProvider.realCatUri, new String[]{"_id", "_n"}, null, null, "_id")) {
            assertEquals(4, lists.getCount());
            lists.moveToFirst();
            assertEquals(context.getString(R.string.personalTextView), lists.getString(1));
        }
        ContentValues list = new ContentValues();
        list.put("_n", "Errands");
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
            assertEquals(0, c.getInt(2));
        }
    }
}
