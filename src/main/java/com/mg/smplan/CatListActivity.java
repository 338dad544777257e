package com.mg.smplan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list manager: every list with its counts, enable switch and row menu (edit, delete, delete
 * items), reorder by drag in manual order, sort choice and "add list". It is opened with the id of
 * the list shown on the main screen (extra com.mg.smplan.ct_id) and returns the list to show
 * (result extra com.mg.smplan.ct_id; -2 when that list was deleted or disabled).
 */
public class CatListActivity extends BaseActivity
        implements TaskActionCallback, LoaderManager.LoaderCallbacks<Cursor>, EditResultCallback {
    /** Rows as grid cards (with the date line) instead of the list layout. */
    public static boolean useGridLayout = false;
    /** Manual order (sort choice 0): rows can be dragged. */
    public boolean sortByOrder = true;
    public int initialCatId = -2, resultCatId = -2;
    public CategoryAdapter categoryAdapter;
    public ItemTouchHelper itemTouchHelper;
    public LinearLayoutManager layoutManager;
    public RecyclerView listView;

    /** Sort orders of the choices in the sort dialog (pref prf_ct_srt). */
    public static final String[] SORT_ORDERS = {"_c_ord ASC", "_n COLLATE NOCASE ASC", "_cd DESC"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_list);
        setSupportActionBar(findViewById(R.id.cat_list_toolbar));
        initialCatId = getIntent().getIntExtra("com.mg.smplan.ct_id", -2);
        resultCatId = initialCatId;
        sortByOrder = getSortChoice() == 0;
        listView = findViewById(R.id.cat_list);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        categoryAdapter = new CategoryAdapter(this, this, false, sortByOrder);
        // The adapter reads the cursor row that getItemId has positioned.
        categoryAdapter.setHasStableIds(true);
        listView.setAdapter(categoryAdapter);
        itemTouchHelper = new ItemTouchHelper(new RecyclerConfig(sortByOrder ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0));
        itemTouchHelper.attachToRecyclerView(listView);
        LoaderManager.getInstance(this).initLoader(1, null, this);
        // Set when the screen was restarted by a change of the sort choice.
        if (getIntent().getBooleanExtra("com.mg.smplan.reshw_srt_dlg", false)) showSortDialog();
    }

    public final int getSortChoice() {
        int choice = ((SharedPreferences) SmPlanApp.instance.getRepository().prefs).getInt("prf_ct_srt", 0);
        return choice < 0 || choice >= SORT_ORDERS.length ? 0 : choice;
    }

    public final void showSortDialog() {
        String[] labels = {getString(R.string.sort_lists_manual), getString(R.string.sort_lists_name), getString(R.string.sort_lists_newest)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.sort_lists)
                .setSingleChoiceItems(labels, getSortChoice(), new DialogClickHandler(this, 0))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.cat_list_add, 0, R.string.add_list).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, R.id.cat_list_sort, 1, R.string.sort_lists);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cat_list_add) {
            showAddCategoryDialog(this, null, null, 0);
            return true;
        } else if (item.getItemId() == R.id.cat_list_sort) {
            showSortDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, AppContProvider.catUri, null, null, null, SORT_ORDERS[getSortChoice()]);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        categoryAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        categoryAdapter.swapCursor(null);
    }

    /** Number of tasks of the list. */
    public static int countCategoryItems(CatListActivity activity, int catId) {
        return TodoQueryBuilder.queryScalar(activity, AppContProvider.baseUri, "count(*)", "category=?", new String[]{"" + catId});
    }

    /**
     * Asks, then deletes the items of the list at the row position; extraWhere limits them to
     * the active (" and _st=0") or completed (" and _st=1") ones.
     */
    public final void confirmDelete(int position, String title, int count, String filterText, String extraWhere) {
        int catId = (int) categoryAdapter.getItemId(position);
        TaskUtils.showActionDialog(this, null, 0, title, null,
                getString(R.string.delete_items_prefix) + " (" + count + " " + getString(2131886628) + ")\n" + filterText,
                "category =" + catId + extraWhere, false);
    }

    /** Deletes the list row; its items are gone already. */
    public final void deleteCategory(int catId) {
        getContentResolver().delete(AppContProvider.categoryUri(catId), null, null);
        if (catId == initialCatId) resultCatId = -2;
        TaskUtils.updateWidgets(catId, this, false);
    }

    /** The list was switched off (_c_enbl=0): the main screen leaves it and widgets redraw. */
    public final void disableCategory(int catId) {
        if (catId == initialCatId) resultCatId = -2;
        TaskUtils.updateWidgets(catId, this, false);
    }

    /**
     * The list was switched on again: its alarms are armed again (InitTasksService), widgets that
     * show it redraw, and its row flashes in the list manager.
     */
    public static void launchCategory(Context context, int catId) {
        TaskUtils.startServiceSafely(context, new Intent(context, InitTasksService.class).setAction("com.mg.smplan.str_init"));
        TaskUtils.updateWidgets(catId, context, false);
        if (context instanceof CatListActivity) ((CatListActivity) context).categoryAdapter.pendingScrollId = catId;
    }

    /** Row tap: back to the main screen showing this list. */
    public final void openCategory(int catId) {
        resultCatId = catId;
        finishWithResult();
    }

    public final void finishWithResult() {
        setResult(RESULT_OK, new Intent().putExtra("com.mg.smplan.ct_id", resultCatId));
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onSelected(int newId) {
        categoryAdapter.pendingScrollId = newId;
    }

    @Override
    public void onSaved(int id, int color, String result) {
        categoryAdapter.pendingScrollId = id;
    }
}
