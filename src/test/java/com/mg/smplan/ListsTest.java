/*
 * Drives the list picker, the add-list dialog and the list manager through Robolectric with
 * clicks, menu actions and touch events, then checks the provider's rows and each screen's
 * results. Every test builds its activity, runs the main looper with idle() so posted work lands,
 * and reads the database through listName() and count(). Work that the code moves to a background
 * thread, such as loaders and alarm clearing, is awaited with waitFor(). managerRow() also waits,
 * because a manager row only appears once its loader finishes. The picker and manager rows are
 * found by their shown title, after layout() gives the RecyclerView a fixed 800 by 2400 pixel size
 * so that it binds its children.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pick a list from the editor, add a list with a colour, manage the lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The application context is shared by every helper; Robolectric gives each test a fresh
     * application and database.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void idle() {
        // Runs only the tasks already due on the main looper and does not advance the clock, so
        // delayed work stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread while background work (AsyncTasks, loaders) brings the condition about. */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Runs at most 100 rounds, each one advancing the looper clock by 100 ms and sleeping 25
        // ms of real time so that other threads can finish. If the condition never holds, it
        // returns without failing, so callers must assert the condition again afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static void layout(View v) {
        // Both specs are EXACTLY, so the view takes 800 by 2400 pixels whatever its layout
        // parameters ask for, and a RecyclerView lays out as many rows as fit in that height.
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 800, 2400);
    }

    private String listName(long id) {
        // Reads the _n column of the list with that _id from the lists table, and returns null
        // when no such row exists.
        try (Cursor c = ctx.getContentResolver().query(AppContProvider.realCatUri, new String[]{"_n"}, "_id=?", new String[]{"" + id}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int count(String where, String... args) {
        // Returns the number of rows of the lists table that match the where clause and its ?
        // arguments.
        return TodoQueryBuilder.queryScalar(ctx, AppContProvider.realCatUri, "count(*)", where, args);
    }

    /** The picker's row showing the name; it is clicked as the user taps it. */
    private View rowNamed(RecyclerView list, String name) {
        // Only rows attached as children after layout are searched, so a row below the 2400-pixel
        // height is not found and the method fails.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            android.widget.TextView title = row.findViewById(R.id.item_title);
            // contentEquals compares the title's CharSequence by its characters, so a styled or
            // spanned title still matches the plain name.
            if (title != null && name.contentEquals(title.getText())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private CatSelectorActivity startPicker(Intent intent) {
        // setup() takes the activity through create, start and resume. The extra idle() then runs
        // the work those steps post, such as fragment transactions.
        CatSelectorActivity picker = Robolectric.buildActivity(CatSelectorActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    @Test
    public void editorListLabelOpensPickerAndThePickedListShowsOnTheTask() {
        // Switches list 3 off, so that the picker can be checked for leaving out disabled lists.
        ContentValues off = new ContentValues();
        off.put("_c_enbl", 0);
        ctx.getContentResolver().update(AppContProvider.categoryUri(3), off, null, null);
        NewTaskActivity editor = Robolectric.buildActivity(NewTaskActivity.class,
                new Intent(ctx, NewTaskActivity.class)).setup().get();
        idle();
        editor.catSpinner.labelView.performClick();
        // The label click must start the picker for a result, because the editor's list is set
        // later through receiveResult().
        Intent toPicker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CatSelectorActivity.class.getName(), toPicker.getComponent().getClassName());

        CatSelectorActivity picker = startPicker(toPicker);
        CategorySelectorFragment fragment = (CategorySelectorFragment) picker.getSupportFragmentManager().findFragmentByTag("CatFragmentSelected");
        // the editor's picker offers the enabled lists and no "all lists" row
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) ids.add(fragment.adapter.getItemId(i));
        // The sorted ids expect the database to start with lists 0 to 4. List 3 is missing because
        // it was switched off above, and no "all lists" row is added.
        assertEquals(java.util.Arrays.asList(0L, 1L, 2L, 4L), ids.stream().sorted().collect(java.util.stream.Collectors.toList()));
        // The unsorted check shows that list 0 is the first row of the picker.
        assertEquals(0L, (long) ids.get(0));
        String target = listName(2);
        rowNamed(fragment.list, target).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // -9 is only a default, so a missing extra fails the check instead of matching a real id.
        assertEquals(2, result.getIntExtra("com.mg.smplan.rs_ct_d", -9));

        // Hands the picker's result back to the editor under the same intent it was started with,
        // as the system would do after the picker finishes.
        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, result);
        idle();
        assertEquals(2, editor.catSpinner.getSelected_val());
        assertEquals(target, editor.catSpinner.labelView.getText().toString());
    }

    @Test
    public void addListWithColourThenSameNameIsRefused() {
        // The actv_lbl extra opens the picker in the mode whose cardLayout opens the add dialog.
        // The same intent is reused later for the second attempt.
        Intent intent = new Intent(ctx, CatSelectorActivity.class).putExtra("com.mg.smplan.actv_lbl", "List");
        CatSelectorActivity picker = startPicker(intent);
        picker.findViewById(R.id.cardLayout).performClick();
        idle();
        // The dialog is a fragment added under the ADD_CAT_DIALOG tag, so the test reaches its
        // fields directly.
        AddCategoryDialog dialog = (AddCategoryDialog) picker.getSupportFragmentManager().findFragmentByTag("ADD_CAT_DIALOG");
        assertNotNull(dialog);
        dialog.nameEdit.setText("Errands");
        // tap the first colour of the grid, as it is drawn
        MyColorPicker grid = dialog.colorPicker;
        layout(grid);
        // The grid is drawn once before the touch. The touch then uses the centre coordinates held
        // by the chosen cell.
        grid.draw(new Canvas(Bitmap.createBitmap(800, 2400, Bitmap.Config.ARGB_8888)));
        ColorCell cell = grid.levels.get(0).items.get(2);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.centerX, cell.centerY, 0));
        grid.draw(new Canvas(Bitmap.createBitmap(800, 2400, Bitmap.Config.ARGB_8888)));
        // Advances the clock by one second, so that delayed work queued by the touch runs before
        // the save.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        dialog.getView().findViewById(R.id.save_button).performClick();
        idle();

        // The colour is stored as a hex string. Comparing it through TaskUtils.toHexColor keeps
        // the check independent of how the int colour is written.
        assertEquals(1, count("_n=? AND _c_clr=?", "Errands", TaskUtils.toHexColor(cell.color)));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Errands", result.getStringExtra("com.mg.smplan.rs_ct_nm"));

        CatSelectorActivity again = startPicker(intent);
        again.findViewById(R.id.cardLayout).performClick();
        idle();
        AddCategoryDialog second = (AddCategoryDialog) again.getSupportFragmentManager().findFragmentByTag("ADD_CAT_DIALOG");
        // The name differs only by case and a trailing space. The check below shows that such a
        // name counts as a duplicate.
        second.nameEdit.setText("errands ");
        second.getView().findViewById(R.id.save_button).performClick();
        idle();
        // SQLite's LIKE without wildcards compares ASCII letters without regard to case, so this
        // counts every list named errands in any case. Exactly one list must still exist.
        assertEquals(1, count("_n LIKE ?", "errands"));
        // The dialog refuses the name by showing its result card with the existing list's name,
        // rather than saving a new list.
        assertEquals(View.VISIBLE, second.resultCard.getVisibility());
        assertEquals("Errands", second.resultName.getText().toString());
    }

    /** The manager's row of the list, once its loader (on a background thread) shows it. */
    private TaskViewHolder managerRow(CatListActivity manager, String name) {
        TaskViewHolder[] row = new TaskViewHolder[1];
        // The manager is laid out again on every round, because its rows bind only after the
        // loader delivers its cursor on the main looper.
        waitFor(() -> {
            layout(manager.listView);
            for (int i = 0; i < manager.categoryAdapter.getItemCount(); i++) {
                TaskViewHolder h = (TaskViewHolder) manager.listView.findViewHolderForAdapterPosition(i);
                // findViewHolderForAdapterPosition returns null for positions not laid out, so
                // those are skipped.
                if (h != null && name.contentEquals(h.titleView.getText())) row[0] = h;
            }
            return row[0] != null;
        });
        // waitFor does not fail by itself, so a missing row is reported here.
        if (row[0] == null) throw new AssertionError("no row " + name);
        return row[0];
    }

    @Test
    public void manageListsRenameDisableReorderDelete() {
        ContentValues v = new ContentValues();
        v.put("_n", "Errands");
        v.put("_c_clr", "#f28b82");
        // The large order value places the new list after the seeded ones in the manager's order.
        v.put("_c_ord", 10000);
        // The provider's insert returns a URI ending in the new row's id.
        long id = Long.parseLong(ctx.getContentResolver().insert(AppContProvider.catUri, v).getLastPathSegment());
        ContentValues task = new ContentValues();
        task.put("summary", "Dentist");
        // The task goes into list 1, not into the new list. This is why the new list can later be
        // deleted with a plain confirmation.
        task.put("category", 1);
        ctx.getContentResolver().insert(AppContProvider.baseUri, task);
        CatListActivity manager = Robolectric.buildActivity(CatListActivity.class,
                new Intent(ctx, CatListActivity.class).putExtra("com.mg.smplan.ct_id", (int) id)).setup().get();
        idle();

        // every card's title and counts read on its colour (default and palette colours)
        layout(manager.listView);
        for (int i = 0; i < manager.listView.getChildCount(); i++) {
            TaskViewHolder h = (TaskViewHolder) manager.listView.getChildViewHolder(manager.listView.getChildAt(i));
            int card = ((com.google.android.material.card.MaterialCardView) h.itemView).getCardBackgroundColor().getDefaultColor();
            for (android.widget.TextView text : new android.widget.TextView[]{h.titleView, h.timeView, h.countView}) {
                // Each of the three texts must have a contrast ratio of at least 4.5 against its
                // card's background colour. The failure message names the row and the text.
                assertTrue(h.titleView.getText() + ": " + text.getText(), androidx.core.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(), card) >= 4.5);
            }
        }

        // a change of sort restarts the manager; the new one keeps the caller's list and answers
        // the caller (MainActivity's request 560) in the old one's place
        shadowOf(manager).clickMenuItem(R.id.cat_list_sort);
        idle();
        // Picks the first sort order. The drag check later reads the lists in SORT_ORDERS[0], so
        // it assumes this order matches the adapter's.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();
        Intent restart = shadowOf(manager).getNextStartedActivity();
        assertTrue(manager.isFinishing());
        // FORWARD_RESULT makes the new manager return its result to the original caller, because
        // this instance is finishing.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals(id, restart.getIntExtra("com.mg.smplan.ct_id", 0));
        // From here on, the test drives the rebuilt manager, not the finishing one.
        manager = Robolectric.buildActivity(CatListActivity.class, restart).setup().get();
        idle();
        ShadowDialog.getLatestDialog().dismiss();

        // rename from the row menu
        TaskViewHolder row = managerRow(manager, "Errands");
        // Runs the row's popup-menu item directly, without opening the popup.
        row.menuView.getMenu().performIdentifierAction(R.id.rename, 0);
        idle();
        AddCategoryDialog dialog = (AddCategoryDialog) manager.getSupportFragmentManager().findFragmentByTag("ADD_CAT_DIALOG");
        dialog.nameEdit.setText("Chores");
        // the colour wheel: touching a colour of the inner ring selects that colour
        dialog.expandIcon.performClick();
        idle();
        MyColorPicker wheel = dialog.colorPicker;
        // Measuring with 0 for both specs means UNSPECIFIED, so the wheel chooses its own size
        // before it is laid out at that size.
        wheel.measure(0, 0);
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        for (ColorCell cell : wheel.expandedLevels.get(1).items) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.centerX, cell.centerY, 0));
            // After each touch, the selected cell must have the touched cell's colour. Colours are
            // compared as hex strings.
            assertEquals(TaskUtils.toHexColor(cell.color), TaskUtils.toHexColor(wheel.selectedCell.color));
        }
        dialog.getView().findViewById(R.id.save_button).performClick();
        idle();
        assertEquals("Chores", listName(id));
        assertEquals(0, count("_n=?", "Errands"));

        // switch it off
        row = managerRow(manager, "Chores");
        // No alarm dialog appears here, since the list holds no tasks. The provider row is
        // switched off at once.
        row.completeSwitch.performClick();
        idle();
        assertEquals(1, count("_id=? AND _c_enbl=0", "" + id));

        // drag it one row up by its handle and drop it: the new order is kept
        row = managerRow(manager, "Chores");
        int from = row.getAdapterPosition();
        RecyclerView list = manager.listView;
        float x = 0, y = 0;
        // Adds up each parent's offset until the RecyclerView is reached, which gives the handle's
        // position in the list's coordinates. The half width and height added below move the touch
        // to the handle's centre.
        for (View p = row.iconView; p != list; p = (View) p.getParent()) {
            x += p.getLeft();
            y += p.getTop();
        }
        x += row.iconView.getWidth() / 2f;
        y += row.iconView.getHeight() / 2f;
        // 1.3 row heights is enough to pass the centre of the row above, so the drag swaps exactly
        // one place.
        float up = row.itemView.getHeight() * 1.3f;
        now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves spaced 20 ms apart, with the clock advanced each time, let the drag helper
        // see a gradual drag instead of a jump.
        for (int step = 1; step <= 20; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y - step * up / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, y - up, 0));
        // Two seconds let the drop animation and the write of the new order finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The list must not already be near the top, so that the position one row up is a real row
        // and not the first.
        assertTrue(from > 1);
        try (Cursor c = ctx.getContentResolver().query(AppContProvider.catUri, null, null, null, CatListActivity.SORT_ORDERS[0])) {
            // For example, if the row started at position 5, the lists table in SORT_ORDERS[0]
            // must now hold this list's id at position 4.
            c.moveToPosition(from - 1);
            assertEquals(id, c.getLong(c.getColumnIndexOrThrow("_id")));
        }

        // delete it (no tasks: a plain confirmation)
        row = managerRow(manager, "Chores");
        // The switch is clicked a second time before the delete.
        row.completeSwitch.performClick();
        idle();
        row = managerRow(manager, "Chores");
        row.menuView.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, count("_id=?", "" + id));

        // delete the items of a list: the message says what goes, and the list stays
        managerRow(manager, listName(1)).menuView.getMenu().performIdentifierAction(R.id.delete_items, 0);
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString();
        // The message starts with the count of tasks to go, here the one Dentist task of list 1.
        assertTrue(message, message.startsWith("These items will be deleted (1 tasks)\n"));
        assertEquals("No", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tasks are deleted in the background. This waits until list 1 has none left, and the
        // next line asserts it again because waitFor may time out silently.
        waitFor(() -> TodoQueryBuilder.queryScalar(ctx, AppContProvider.baseUri, "count(*)", "category=1", null) == 0);
        assertEquals(0, TodoQueryBuilder.queryScalar(ctx, AppContProvider.baseUri, "count(*)", "category=1", null));
        // Deleting a list's items leaves the list row itself in place.
        assertEquals(1, count("_id=1"));
        manager.onBackPressed();
        // The result is read from the manager after back is pressed.
        assertEquals(-2, shadowOf(manager).getResultIntent().getIntExtra("com.mg.smplan.ct_id", 0));
    }

    @Test
    public void disablingAListWithPendingAlarmsAsksFirst() {
        ContentValues task = new ContentValues();
        task.put("summary", "Dentist");
        task.put("category", 1);
        task.put("_alarm", 1);
        // The alarm time is 24 hours ahead, so the alarm is still pending.
        task.put("_alrm_t", System.currentTimeMillis() + 86_400_000L);
        ctx.getContentResolver().insert(AppContProvider.baseUri, task);
        // Started without a ct_id extra, unlike the manager in the test above.
        CatListActivity manager = Robolectric.buildActivity(CatListActivity.class).setup().get();
        idle();
        TaskViewHolder row = managerRow(manager, listName(1));
        row.completeSwitch.performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The first dialog lists the single task with a pending alarm. The list is not switched
        // off until the user agrees.
        assertEquals(1, ask.getListView().getCount());
        assertEquals(1, count("_id=1 AND _c_enbl=1"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Agreeing opens a second, distinct confirmation. Only its positive button starts the
        // clearing.
        assertTrue(confirm != ask && confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the alarms are cleared in the background, then the list is switched off
        waitFor(() -> count("_id=1 AND _c_enbl=0") == 1);
        assertEquals(1, count("_id=1 AND _c_enbl=0"));
    }
}
