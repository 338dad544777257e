/*
 * Drives the main task list through the same steps a user takes: search, sort, view options,
 * theme, row taps, and multi-select actions. Each test inserts tasks straight through the content
 * provider, starts MainActivity, and compares the titles the adapter shows, or the _st and _alrm_t
 * columns, with the expected outcome. Because loads and updates land from background threads,
 * settle() runs the main looper repeatedly with short sleeps, and list() calls settle() before
 * every read. Static state of the screen survives between tests, so freshProcess() resets it
 * before each one. Screens that recreate themselves are followed through their ActivityController,
 * whose get() returns the new instance.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen's search, sort, view options, theme and row actions, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until background work (AsyncTask, AsyncQueryHandler) has landed. */
    private static void settle() {
        // Takes about one second of real time whether or not the work has already finished,
        // because it polls 20 rounds with 50 ms sleeps. It has no condition to stop on.
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than swallowed, and the loop goes on.
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    private static long addTask(String summary, String notes) {
        ContentValues v = new ContentValues();
        v.put("summary", summary);
        v.put("description", notes);
        // Every task goes into list 1. Its id comes from the last segment of the returned URI.
        v.put("category", 1);
        return Long.parseLong(ctx().getContentResolver().insert(AppContProvider.baseUri, v).getLastPathSegment());
    }

    private static int status(long id) {
        try (Cursor c = ctx().getContentResolver().query(AppContProvider.baseUri, new String[]{"_st"}, "_id=" + id, null, null)) {
            // Returns -1 when no task has that id as well as when _st is -1, so a -1 result does
            // not show whether the row was removed or kept.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static TaskListFragment list(MainActivity activity) {
        settle();
        TaskListFragment f = activity.findTasksFragment();
        RecyclerView rv = f.recyclerView;
        // The exact 1080 by 2400 pixel size makes the RecyclerView bind enough rows to hold every
        // task these tests insert.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2400);
        return f;
    }

    /** The titles of the task rows the list shows, top to bottom (header rows left out). */
    private static List<String> titles(MainActivity activity) {
        TaskListFragment f = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < f.adapter.getItemCount(); i++) {
            // Header rows have ids of 0 or less and are skipped. The title is read from the
            // adapter's cursor at its current row, so this relies on getItemId(i) leaving the
            // cursor at row i.
            if (f.adapter.getItemId(i) > 0) {
                titles.add(f.adapter.cursor.getString(f.adapter.cursor.getColumnIndexOrThrow("summary")));
            }
        }
        return titles;
    }

    /** Picks an item of the multi-select action mode and confirms its dialog. */
    private static void confirmAction(TaskListFragment f, int itemId) {
        // Calls the action-mode callback directly with the menu item. The action mode must already
        // be open from long clicks, or f.actionMode is null.
        f.viewHelper.onActionItemClicked(f.actionMode, f.actionMode.getMenu().findItem(itemId));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ListAdapter row(MainActivity activity, long id) {
        // Works by item id, so it returns null for a task that is not laid out or not shown.
        return (ListAdapter) list(activity).recyclerView.findViewHolderForItemId(id);
    }

    @Before
    public void freshProcess() {
        // Statics of the main screen live as long as the process; each test is a new start.
        MainActivity.filterMode = 0;
        TaskListFragment.savedPosition = -1;
        TaskUtils.textSizeLevel = 2;
    }

    @Test
    public void searchShowsOnlyTheMatchingTasks() {
        long milk = addTask("Buy milk", null);
        addTask("Call mom", null);
        addTask("Post office", "buy stamps");
        MainActivity activity = start();
        assertEquals(3, titles(activity).size());

        activity.searchMenuItem.expandActionView();
        ((SearchView) activity.searchMenuItem.getActionView()).setQuery("buy", false);
        idle();

        List<String> shown = titles(activity);
        assertEquals(2, shown.size());
        assertTrue(shown.contains("Buy milk"));
        // "buy" matches a title in a different case and also matches the notes of "Post office",
        // so both titles and notes are searched without regard to case.
        assertTrue(shown.contains("Post office"));
        // The match is coloured in the row.
        Spanned title = (Spanned) row(activity, milk).titleText.getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // The single coloured span is 3 characters long, the length of "buy", so only the match is
        // marked and not the whole title.
        assertEquals(3, title.getSpanEnd(marks[0]) - title.getSpanStart(marks[0]));

        activity.searchMenuItem.collapseActionView();
        idle();
        // Closing the search view restores the unfiltered list.
        assertEquals(3, titles(activity).size());
    }

    @Test
    public void searchTakesTheTypedTextLiterally() {
        addTask("50% off shoes", null);
        addTask("500 pens", null);
        addTask("Mom's call", "a_b");
        addTask("axb", null);
        MainActivity activity = start();
        activity.searchMenuItem.expandActionView();
        SearchView searchView = (SearchView) activity.searchMenuItem.getActionView();

        // % and _ are wildcards in SQL LIKE. "50%" must not match "500 pens", and "a_b" must not
        // match "axb", so both are taken as plain characters.
        searchView.setQuery("50%", false);
        assertEquals(List.of("50% off shoes"), titles(activity));
        searchView.setQuery("a_b", false);
        assertEquals(List.of("Mom's call"), titles(activity));
        // An apostrophe in the query must neither break the statement nor match the wrong tasks.
        searchView.setQuery("'s", false);
        assertEquals(List.of("Mom's call"), titles(activity));
        // A query that no task contains gives an empty list rather than every task.
        searchView.setQuery("50/", false);
        assertEquals(List.of(), titles(activity));
    }

    @Test
    public void sortByTitleReversesWhenTheOrderFlips() {
        addTask("Bravo", null);
        addTask("Charlie", null);
        addTask("Alpha", null);
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        idle();
        SortOptionsFragment dialog = (SortOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("SORT_OPTIONS");
        View view = dialog.getView();
        view.findViewById(R.id.listSortByCreateTimeRadioButton).performClick();
        view.findViewById(R.id.listSortOrderAscRadioButton).performClick();
        idle();
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), titles(activity));

        view.findViewById(R.id.listSortOrderDescRadioButton).performClick();
        idle();
        assertEquals(List.of("Charlie", "Bravo", "Alpha"), titles(activity));

        dialog.dismiss();
        idle();
        // The chosen sort is saved as a string preference once the dialog is dismissed.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(ctx()).getString("pref_sort", null));
    }

    @Test
    public void viewOptionsFilterShowsTheDoneTasks() {
        addTask("Open task", null);
        long done = addTask("Done task", null);
        ContentValues st = new ContentValues();
        st.put("_st", 1);
        // _st 1 marks a task done. Done tasks are hidden from the default list, as the next check
        // shows.
        ctx().getContentResolver().update(Uri.withAppendedPath(AppContProvider.baseUri, "" + done), st, null, null);
        MainActivity activity = start();
        assertEquals(List.of("Open task"), titles(activity));

        shadowOf(activity).clickMenuItem(R.id.action_view);
        idle();
        assertTrue(activity.popupMenu.isShowing());
        activity.popupMenu.getContentView().findViewById(R.id.filter_done).performClick();
        // Tapping the done filter sets filterMode to 6, which shows only the done task.
        assertEquals(6, MainActivity.filterMode);
        assertEquals(List.of("Done task"), titles(activity));

        // The date filter boxes exclude each other.
        activity.overdueCheck.setChecked(true);
        activity.dueTodayCheck.setChecked(true);
        assertFalse(activity.overdueCheck.isChecked());
        // Checking the due-today box clears the overdue box, so only the last one picked stays
        // checked.
        assertTrue(activity.dueTodayCheck.isChecked());

        activity.popupMenu.dismiss();
        // Dismissing the popup also hides the scrim behind it.
        assertEquals(View.GONE, activity.popupScrim.getVisibility());
    }

    @Test
    public void statusBarSwitchRestartsTheScreenAndNightThemeIsApplied() {
        // The controller is kept so that get() can return the activity that replaces this one
        // after a recreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity first = controller.get();
        shadowOf(first).clickMenuItem(R.id.action_view);
        idle();
        ((CompoundButton) first.popupMenu.getContentView().findViewById(R.id.status_bar_switch)).setChecked(true);
        idle();
        // The switch stores its state under the prf_mold string resource key before the screen
        // restarts.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx()).getBoolean(ctx().getString(R.string.prf_mold), false));

        // The rebuilt screen opens the view options again.
        MainActivity restarted = controller.get();
        assertTrue(restarted != first);
        // The showViewPopup flag makes the rebuilt screen open the view options again.
        assertTrue(restarted.popupMenu.isShowing());

        restarted.popupMenu.getContentView().findViewById(R.id.theme_night).performClick();
        // (The restart is queued; AppCompat queues one more for the night mode, which Robolectric
        // cannot run nested, so the test stops before running them.)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(TaskUtils.nightMode);
        assertTrue(restarted.showViewPopup);
        // Picking night turns off automatic night mode and stores the choice as NIGHT.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx()).getBoolean("prf_auto_nm", true));
        assertEquals("NIGHT", PreferenceManager.getDefaultSharedPreferences(ctx()).getString("pref_sel_lok", null));
    }

    @Test
    public void viewOptionsColumnsAndTextSizeChangeTheList() {
        long id = addTask("Trip", "passport");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // Two columns is the layout at the starting state set in freshProcess().
        assertEquals(2, list(activity).layoutManager.getSpanCount());
        float notesSize = row(activity, id).nameText.getTextSize();
        float titleSize = row(activity, id).titleText.getTextSize();

        shadowOf(activity).clickMenuItem(R.id.action_view);
        idle();
        View popup = activity.popupMenu.getContentView();
        popup.findViewById(R.id.view_columns_1).performClick();
        idle();
        // The column choice applies to the current screen without a restart.
        assertEquals(1, list(activity).layoutManager.getSpanCount());

        ((android.widget.SeekBar) popup.findViewById(R.id.text_size_seek)).setProgress(4);
        // The text size change takes effect through the unit button, which restarts the screen.
        // The new sizes are therefore read from the rebuilt activity.
        popup.findViewById(R.id.text_size_unit1).performClick();
        idle();
        MainActivity restarted = controller.get();
        assertTrue(restarted != activity);
        assertTrue(row(restarted, id).nameText.getTextSize() > notesSize);
        assertTrue(row(restarted, id).titleText.getTextSize() > titleSize);
        // The rebuilt screen keeps the seek bar at the chosen level.
        assertEquals(4, ((android.widget.SeekBar) restarted.popupMenu.getContentView().findViewById(R.id.text_size_seek)).getProgress());
    }

    @Test
    public void tappingTheRowOpensTheTaskInTheEditor() {
        long id = addTask("Buy milk", null);
        MainActivity activity = start();

        row(activity, id).rootGroup.performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the task as a content URI made of baseUri and the task id.
        assertEquals(Uri.parse(AppContProvider.baseUri + "/" + id), editor.getParcelableExtra("com.mg.smplan.TASK_URI"));
    }

    @Test
    public void checkMarksTheTaskDoneAndUndoBringsItBack() {
        long milk = addTask("Buy milk", null);
        addTask("Call mom", null);
        MainActivity activity = start();

        // Tapping the avatar, rather than the row, toggles done. The list hides the task once it
        // is marked done.
        row(activity, milk).avatar.performClick();
        settle();
        assertEquals(1, status(milk));
        assertEquals(List.of("Call mom"), titles(activity));

        assertTrue(activity.undoSnackbar.isShown());
        // Taps the undo action inside the snackbar, which writes the status back to open.
        activity.undoSnackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
        assertEquals(0, status(milk));
        assertEquals(2, titles(activity).size());
    }

    @Test
    public void uncheckingADoneTaskOpensItAgain() {
        long id = addTask("Buy milk", null);
        ContentValues st = new ContentValues();
        st.put("_st", 1);
        ctx().getContentResolver().update(Uri.withAppendedPath(AppContProvider.baseUri, "" + id), st, null, null);
        MainActivity activity = start();
        // The drawer's "completed" row.
        activity.listView.performItemClick(null, 6, 6);
        assertEquals(List.of("Buy milk"), titles(activity));

        row(activity, id).avatar.performClick();
        settle();
        assertEquals(0, status(id));
        // Once unchecked, the task is open again and leaves the done-only list.
        assertEquals(List.of(), titles(activity));
        assertEquals(ctx().getString(2131886627), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bulkDoneMovesARepeatingTaskOnAndClosesThePlainOne() {
        long due = System.currentTimeMillis() + 3600_000L;
        ContentValues v = new ContentValues();
        v.put("summary", "Water plants");
        v.put("category", 1);
        v.put("_alrm_t", due);
        v.put("_alarm", 1);
        // The _rept value together with a future alarm makes this a repeating task.
        v.put("_rept", "1234567");
        long plants = Long.parseLong(ctx().getContentResolver().insert(AppContProvider.baseUri, v).getLastPathSegment());
        long milk = addTask("Buy milk", null);
        MainActivity activity = start();

        // Long-clicking two avatars opens the multi-select action mode with both tasks selected.
        row(activity, plants).avatar.performLongClick();
        row(activity, milk).avatar.performLongClick();
        TaskListFragment f = activity.findTasksFragment();
        confirmAction(f, R.id.action_done_repeating);
        settle();

        assertEquals(1, status(milk));
        try (Cursor c = ctx().getContentResolver().query(AppContProvider.baseUri, new String[]{"_st", "_alrm_t"}, "_id=" + plants, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
            // The repeating task is not closed. It stays open with its alarm moved past the old
            // due time, while the plain task is marked done.
            assertTrue(c.getLong(1) > due);
        }
        assertEquals(List.of("Water plants"), titles(activity));
    }

    @Test
    public void emptyDatabaseOffersToRestoreABackup() throws Exception {
        MainActivity activity = start();
        TaskListFragment f = list(activity);
        // With no tasks at all, the empty view shows only the restore button.
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
        assertEquals(View.GONE, f.primaryButton.getVisibility());
        assertEquals(View.VISIBLE, f.secondaryButton.getVisibility());

        f.secondaryButton.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The restore button starts the document picker under request code 2002, and the result is
        // fed back under the same intent below.
        assertEquals(2002, picker.requestCode);

        // The restored tasks show when the import ends.
        java.io.File file = new java.io.File(ctx().getCacheDir(), "tasks.sp");
        // A minimal backup with one task is written to the cache directory. Its URI is returned as
        // the picked document.
        java.nio.file.Files.writeString(file.toPath(), "{\"tasks\":[{\"summary\":\"Restored task\"}]}");
        shadowOf(activity).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(List.of("Restored task"), titles(activity));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void aDatedRowReadsInTwoColumns() {
        ContentValues v = new ContentValues();
        v.put("summary", "Pay electricity bill");
        v.put("category", 1);
        // The alarm time was 21 hours ago, so the row shows an overdue date.
        v.put("_alrm_t", System.currentTimeMillis() - 21 * 3600_000L);
        v.put("_alarm", 1);
        long id = Long.parseLong(ctx().getContentResolver().insert(AppContProvider.baseUri, v).getLastPathSegment());
        MainActivity activity = start();
        settle();
        // Half a second of clock lets the layout run at the 360dp screen width that the qualifiers
        // set, rather than at the test's fixed size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // layout at the screen's width
        TaskListFragment f = activity.findTasksFragment();
        assertEquals(2, f.layoutManager.getSpanCount());
        ListAdapter row = (ListAdapter) f.recyclerView.findViewHolderForItemId(id);
        // The time and the date must each fit on one line in a two-column row at this width.
        assertEquals(1, row.timeText.getLineCount());
        assertEquals(View.VISIBLE, row.dateText.getVisibility());
        assertEquals(1, row.dateText.getLineCount());
    }

    @Test
    public void copyPutsTheSelectedTasksOnTheClipboard() {
        long milk = addTask("Buy milk", "2 litres");
        addTask("Call mom", null);
        long post = addTask("Post office", null);
        MainActivity activity = start();

        row(activity, milk).avatar.performLongClick();
        row(activity, post).avatar.performLongClick();
        TaskListFragment f = activity.findTasksFragment();
        confirmAction(f, R.id.action_copy);
        idle();

        ClipboardManager clipboard = (ClipboardManager) ctx().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Each copied task is its title, then a newline, then its notes when it has any. Tasks
        // that are not selected are left out.
        assertTrue(copied.contains("Buy milk\n2 litres"));
        assertTrue(copied.contains("Post office"));
        assertFalse(copied.contains("Call mom"));
        // The action mode closes once the copy is done.
        assertNull(activity.findTasksFragment().actionMode);
    }

    @Test
    public void expandShowsTheWholeNotes() {
        long id = addTask("Trip", "passport\ntickets\ncharger");
        MainActivity activity = start();
        ListAdapter holder = row(activity, id);
        assertEquals(View.VISIBLE, holder.menuButton.getVisibility());
        // A row with notes shows the menu button and starts with its notes cut to one line.
        assertEquals(1, holder.nameText.getMaxLines());

        holder.menuButton.performClick();
        // The button expands the notes to 200 lines, which is enough to show all three lines.
        assertEquals(200, holder.nameText.getMaxLines());
    }

    @Test
    public void selectingTwoTasksAndDeletingThemRemovesBothRows() {
        long milk = addTask("Buy milk", null);
        long mom = addTask("Call mom", null);
        long post = addTask("Post office", null);
        MainActivity activity = start();

        row(activity, milk).avatar.performLongClick();
        row(activity, mom).avatar.performLongClick();
        TaskListFragment f = activity.findTasksFragment();
        // The action mode's title is the number of selected tasks.
        assertEquals("2", f.actionMode.getTitle().toString());

        confirmAction(f, R.id.action_restore);
        settle();

        assertEquals(-1, status(milk));
        assertEquals(-1, status(mom));
        // The unselected task keeps status 0. See status() for why -1 above also holds for removed
        // rows.
        assertEquals(0, status(post));
        assertEquals(List.of("Post office"), titles(activity));
        // The action mode closes after the delete.
        assertNull(activity.findTasksFragment().actionMode);
    }

    @Test
    public void bulkCompleteThenUndoneFromTheActionMode() {
        long milk = addTask("Buy milk", null);
        long mom = addTask("Call mom", null);
        MainActivity activity = start();

        row(activity, milk).avatar.performLongClick();
        row(activity, mom).avatar.performLongClick();
        TaskListFragment f = activity.findTasksFragment();
        confirmAction(f, R.id.action_done_all);
        settle();
        assertEquals(1, status(milk));
        assertEquals(1, status(mom));

        // The empty list offers the done tasks; its button switches to them.
        TaskListFragment empty = list(activity);
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
        // After every task is done, the empty view also offers the primary button, which leads to
        // the done tasks.
        assertEquals(View.VISIBLE, empty.primaryButton.getVisibility());
        empty.primaryButton.performClick();
        idle();
        // The button sets the same filter mode, 6, as the view options' done filter.
        assertEquals(6, MainActivity.filterMode);
        assertEquals(2, titles(activity).size());

        row(activity, milk).avatar.performLongClick();
        f = activity.findTasksFragment();
        // With done tasks selected, the action mode offers undone.
        assertNotNull(f.actionMode.getMenu().findItem(R.id.action_undone));
        confirmAction(f, R.id.action_undone);
        settle();
        assertEquals(0, status(milk));
        // Only the selected task is reopened. The other stays done.
        assertEquals(1, status(mom));
    }

    @Test
    public void checkingARepeatingTaskMovesItToItsNextDateOnceTheUndoBarLeaves() {
        long due = System.currentTimeMillis() + 3600_000L;
        ContentValues v = new ContentValues();
        v.put("summary", "Water plants");
        v.put("category", 1);
        v.put("_alrm_t", due);
        v.put("_alarm", 1);
        v.put("_rept", "1234567");
        long id = Long.parseLong(ctx().getContentResolver().insert(AppContProvider.baseUri, v).getLastPathSegment());
        MainActivity activity = start();

        row(activity, id).avatar.performClick();
        settle();
        // At first the task leaves the list like a plain done task, while the undo bar is still
        // showing.
        assertEquals(List.of(), titles(activity));
        // Dismissing the snackbar ends the chance to undo. Only then is the task moved to its next
        // date.
        activity.undoSnackbar.dismiss();
        settle();

        try (Cursor c = ctx().getContentResolver().query(AppContProvider.baseUri, new String[]{"_st", "_alrm_t"}, "_id=" + id, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
            // The task is open again with an alarm later than the old one, so it returns to the
            // list.
            assertTrue(c.getLong(1) > due);
        }
        assertEquals(List.of("Water plants"), titles(activity));
    }
}
