/*
 * Shows tasks from a content-provider Uri in a staggered grid and keeps an empty-state panel, a
 * selection mode and a fast-scroll button in step with the list. onCreate reads the Uri and
 * category from the arguments and switches to search mode for search Uris. onViewCreated starts
 * loader 0, and its cursor goes to TaskAdapter. When that cursor is empty, the panel is inflated
 * from a stub and loaders 2 and 3 are restarted, and their counts set the panel's two buttons. The
 * scroll position is saved in onPause and restored in onResume.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Locale;

import fastscroll.FastScrollController;
import fastscroll.FastScrollLayoutListener;
import loaders.QueryLoader;

public class TaskListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public Uri queryUri;
    public String searchText = null;
    public int selectedCategoryId = -2;
    public String categoryName = null;
    public int categoryColor = 0;

    /**
     * Compared in onCreateLoader with the current category and MainActivity.filterMode to decide
     * whether the adapter's selected type is kept or reset to -1.
     */
    public static int lastCategoryId = -1,lastTheme = -1;

    public TaskAdapter adapter;

    public RecyclerView recyclerView;
    public ViewGroup emptyView;
    public TextView emptySubtitle;
    public TextView emptyTitle;
    public MaterialButton primaryButton,secondaryButton;
    public View emptyBackground;

    public MyStaggedGridLayoutManager layoutManager;

    public boolean isSearch;
    /**
     * Static, so one saved position is shared by all instances of this fragment.
     */
    public static int savedPosition;
    public int savedScrollOffset;

    public View rootView;

    public ActionMode actionMode;
    /** When set, the action mode shows every bulk action whatever the list type. */
    public boolean showAllActions;
    public MainActivityRef host;

    public FastScrollController fastScroller;
    public final com.google.android.material.internal.TaskSelectionCallback viewHelper = new com.google.android.material.internal.TaskSelectionCallback(this);

    /**
     * Removes pending handler work and detaches the global layout listeners. An observer is used
     * only while it is alive, because removing a listener from a dead ViewTreeObserver throws.
     * Setting the field to null lets onCreateView build a new controller.
     */
    public final void releaseFastScroll() {
        if (fastScroller != null) {
            fastScroller.handler.removeCallbacksAndMessages(null);

            if (fastScroller.listView != null) {
                fastScroller.listView.removeCallbacks(null);
            }
            if (fastScroller.buttonView != null && fastScroller.buttonLayoutListener != null) {
                ViewTreeObserver v = fastScroller.buttonView.getViewTreeObserver();
                if (v.isAlive())
                    v.removeOnGlobalLayoutListener(fastScroller.buttonLayoutListener);
            }
            if (fastScroller.listLayoutListener != null && fastScroller.listView != null) {
                ViewTreeObserver v = fastScroller.listView.getViewTreeObserver();
                if (v.isAlive())
                    v.removeOnGlobalLayoutListener(fastScroller.listLayoutListener);
            }
            fastScroller = null;
        }
    }
    public final void toggleSelection(int pos, boolean animate) {
        // -1 is RecyclerView's no-position value, so the call is ignored. Otherwise actionMode
        // must already be set.
        if (pos != -1) {
            TaskAdapter adp = adapter;

            // Flips the selection flag: a present entry is removed rather than stored as false, so
            // size() counts only selected items.
            if (adp.selectedPositions.get(pos, false)) {
                adp.selectedPositions.delete(pos);
            } else {
                adp.selectedPositions.put(pos, true);
            }
            adp.notifyItemChanged(pos);
            // With animate, the item's collapsed flag is flipped in the same way.
            if (animate) {
                if (adp.collapsedPositions.get(pos, false)) {
                    adp.collapsedPositions.delete(pos);
                } else {
                    adp.collapsedPositions.put(pos, true);
                }
            }
            // When the count reaches 0, the action mode ends. Otherwise the title shows the count,
            // for example 3, and the menu is refreshed.
            int count = adapter.selectedPositions.size();
            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
        }
    }

    /**
     * Returns true only when the click was used to toggle a selection. Otherwise, for a checked
     * item with a nonzero id such as 42, it opens NewTaskActivity with the Uri baseUri/42 for
     * request code 550 and returns false.
     */
    public final boolean handleItemClick(int position, boolean isChecked, boolean animate) {
        if (actionMode != null) {
            toggleSelection(position,animate);
            return true;
        }
        if (isChecked) {
            int taskId = (int) adapter.getItemId(position);
            if (taskId != 0) {
                // The host is cast to MainActivity, so the host must be that class and not just
                // any MainActivityRef.
                MainActivity activity = (MainActivity) host;
                Intent intent = new Intent(activity, NewTaskActivity.class);
                Uri uri = Uri.parse(AppContProvider.baseUri + "/" + taskId);
                intent.putExtra("com.mg.smplan.CALLING_FROM_PARENT", true);
                intent.putExtra("com.mg.smplan.TASK_URI", uri);
                intent.putExtra("com.mg.smplan.SL_CT_ID", activity.getCurrentCategoryId());

                activity.startActivityForResult(intent, 550);
            }
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement MainActivityRef throws at once.
        if (context instanceof MainActivityRef) {
            host = (MainActivityRef) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("com.mg.smplan.QUERY_URI")) {
                queryUri = bundle.getParcelable("com.mg.smplan.QUERY_URI");
            }
            if (bundle.containsKey("com.mg.smplan.SEL_CAT")) {
                selectedCategoryId = bundle.getInt("com.mg.smplan.SEL_CAT");
            }
            if (bundle.containsKey("com.mg.smplan.SEL_CAT_CLR")) {
                categoryColor = bundle.getInt("com.mg.smplan.SEL_CAT_CLR");
            }
            if (bundle.containsKey("com.mg.smplan.SEL_CAT_NM")) {
                categoryName = bundle.getString("com.mg.smplan.SEL_CAT_NM");
            }
        }
        // The search text is the last path segment only when the Uri has exactly three segments.
        // queryUri is then replaced with the plain search Uri, so the loader always queries that
        // base Uri.
        isSearch = (queryUri != null && queryUri.toString().startsWith(AppContProvider.searchUri.toString()));

        if (isSearch) {
            if (queryUri.getPathSegments().size() == 3) {
                searchText = queryUri.getLastPathSegment();
            } else {
                searchText = null;
            }
            queryUri = AppContProvider.searchUri;
        } else {
            searchText = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_task_list, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        // Two columns when TaskUtils.snoozeMode is above 1, otherwise one.
        layoutManager = new MyStaggedGridLayoutManager(TaskUtils.snoozeMode > 1? 2: 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TaskAdapter(requireActivity(),this,this);
        // Stable ids must be set before the adapter is attached to the RecyclerView.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        ImageButton fastScrollButton = rootView.findViewById(R.id.scroll_to_top_button);
        // The fast-scroll button is on by default when the preference has never been set.
        boolean enableFastScroll = ((SharedPreferences) SmPlanApp.instance.getRepository().prefs).getBoolean("pref_fast_scroll_button", true);

        if (enableFastScroll) {
            // The controller is created only if none exists. The same listener watches layout
            // changes of the fab and the bottom view, when those views exist.
            if (fastScroller == null) {
                fastScroller = new FastScrollController(recyclerView, fastScrollButton);
                View fab = requireActivity().findViewById(R.id.fab);
                View bvm = requireActivity().findViewById(R.id.bvm);

                fastScroller.fabView = fab;
                fastScroller.bottomView = bvm;

                FastScrollLayoutListener listener = new FastScrollLayoutListener(fastScroller, 0);
                if (fab != null)
                    fab.addOnLayoutChangeListener(listener);
                if (bvm != null)
                    bvm.addOnLayoutChangeListener(listener);

                fastScroller.refresh();
            }
            recyclerView.post(new app.tasks.ListPostRunnable(this, 22));
        } else {
            // With the preference off, any earlier controller is released and the button is
            // hidden.
            releaseFastScroll();
            fastScrollButton.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Loader 0 loads the task list. Loaders 1, 2 and 3 are count queries handled separately.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller holds views from the layout being destroyed. emptyView is cleared so the
        // next empty result inflates the stub of the new layout.
        releaseFastScroll();
        emptyView = null;
    }

    @Override
    public void onPause() {
        // Records the first visible position for each span. Only span 0 is kept.
        int[] arrPos = layoutManager.findFirstVisibleItemPositions(null);
        savedPosition= arrPos[0];
        View view = recyclerView.getChildAt(0);
        // The offset is the first child's top minus the top padding. onResume passes it back to
        // scrollToPositionWithOffset so the same pixel position returns.
        savedScrollOffset = view == null ? 0 : view.getTop() - recyclerView.getPaddingTop();

        recyclerView.clearAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedPosition != -1) {
            // scroll to the saved position with the saved offset
            layoutManager.scrollToPositionWithOffset(savedPosition, savedScrollOffset);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        String selection = null;

        // Loader 3 counts every row under baseUri with no filter, and the result decides whether
        // the secondary button shows.
        if (loaderId == 3) {
            String[] columns = new String[]{"count(*) AS total_all"};

            return new QueryLoader(recyclerView.getContext(),
                    AppContProvider.baseUri
                    , null, null, columns);
        }
        // Loaders 1 and 2 count the rows with _st 0 and _st 1 within the current category. A
        // single result row carries both counts.
        if (loaderId == 1 || loaderId == 2) {

            selection = TodoQueryBuilder.categoryCondition(selectedCategoryId);

            String[] columns = new String[]{
                    "count(case when _st=0  then 0 else null end)",
                    "count(case when _st=1  then 1 else null end)"
            };

            return new QueryLoader(recyclerView.getContext(),
                AppContProvider.baseUri
                , selection, null, columns);

        }

        // Outside search, the category condition filters the list. A search with no text lists
        // everything under the search Uri.
        String baseSelection = (!isSearch) ? TodoQueryBuilder.categoryCondition(selectedCategoryId) : null;

        if ((isSearch && searchText == null)) {
            baseSelection = null;
        } else if (isSearch) {
            // Backslashes are doubled before % and _ get their backslash, so the escapes added
            // here are not doubled again. For example, a%b coming out of escape becomes a\%b.
            String escapedSearch = AppContProvider.escape(searchText).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            // The search text goes through AppContProvider.escape before it is placed in the LIKE
            // pattern, its % and _ taken literally, and matches summary or description.
            baseSelection = "(summary LIKE '%" + escapedSearch + "%' ESCAPE '\\' OR description LIKE '%" + escapedSearch + "%' ESCAPE '\\')";
        }

        // The adapter's selected type carries over only when neither the category nor the filter
        // mode has changed since the last load. Otherwise both adapter markers are reset to -1.
        if (!isSearch && lastCategoryId == selectedCategoryId && lastTheme == MainActivity.filterMode) {
            if (adapter.selectedType[0] >= 0) {
                selection = "" + adapter.selectedType[0];
            }
        } else {
            adapter.defaultSelection[0] = -1;
            adapter.selectedType[0] = -1;
        }
        return new QueryLoader(recyclerView.getContext(), queryUri, baseSelection, selection, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = (Cursor) data;
        // Loader 3 only sets secondaryButton, which exists after an empty main result has inflated
        // the panel.
        if (loader.getId() == 3) {
            if (cursor != null && cursor.moveToFirst()) {
                int totalAll = cursor.getInt(cursor.getColumnIndexOrThrow("total_all"));
                secondaryButton.setVisibility(totalAll == 0 ? View.VISIBLE : View.GONE);
            }
            return;
        }
        if (loader.getId() == 1 || loader.getId() == 2) {
            if (cursor != null && cursor.moveToFirst()) {
                int countZero = cursor.getInt(0);
                int countOne = cursor.getInt(1);

                // The _st 0 count takes priority. For counts 0 and 4, the button reads the done
                // label with 4 and gets tag 6, and for 2 and 4 it shows the won label with 2 and
                // gets tag 0.
                if (countZero + countOne > 0) {
                    primaryButton.setVisibility(View.VISIBLE);
                    if (countZero > 0) {
                        primaryButton.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.won), countZero));
                        primaryButton.setTag(0);
                    } else if (countOne > 0) {
                        primaryButton.setText(String.format(Locale.getDefault(), "%s %d", getString(R.string.done), countOne));
                        primaryButton.setTag(6);
                    }
                } else {
                    primaryButton.setVisibility(View.GONE);
                }
            }
            return;
        }
        // An empty search string reaches the adapter as null.
        if (searchText != null && searchText.isEmpty()) {
            adapter.searchQuery = null;
        } else {
            adapter.searchQuery = searchText;
        }

        // The replaced cursor is closed here, because swapCursor hands it back to the caller.
        Cursor oldCursor = adapter.swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
        if (cursor.getCount() == 0) {

            // The panel is inflated once per view. After inflate, the stub is no longer in the
            // layout, so later lookups find nothing and reuse the cached views.
            if (emptyView == null) {
                ViewStub stub = rootView.findViewById(R.id.categoryEmptyStub);

                if (stub != null) {
                    emptyView = (ViewGroup)stub.inflate();
                }
                if (emptyView != null) {
                    emptyTitle = emptyView.findViewById(R.id.empty_title);
                    emptyBackground = emptyView.findViewById(R.id.empty_view_bkg);
                    emptySubtitle = emptyView.findViewById(R.id.empty_subtitle);
                    primaryButton = emptyView.findViewById(R.id.empty_primary_button);
                    secondaryButton = emptyView.findViewById(R.id.empty_secondary_button);

                    ActionClickListener2 listener = new ActionClickListener2(this, 0);
                    primaryButton.setOnClickListener(listener);
                    if (secondaryButton != null)
                        secondaryButton.setOnClickListener(new ActionClickListener2(this, 1));
                }
            }

            // In search, the background and the title share the surface color. Otherwise they
            // share a color derived from the filter mode, either with alpha 125 or darkened by
            // 0.6, depending on TaskUtils.translucentColors.
            if (isSearch) {
                int color = androidx.core.content.ContextCompat.getColor(recyclerView.getContext(), R.color.md_theme_surface);
                emptyBackground.setBackgroundColor(color);
                emptyTitle.setTextColor(color);
            } else {
                if (getContext() != null) {
                    emptyTitle.setText(TodoQueryBuilder.getTypeLabel(getContext(), MainActivity.filterMode));
                } else {
                    emptyTitle.setText(TodoQueryBuilder.getTypeLabel(SmPlanApp.instance, MainActivity.filterMode));
                }
                int colorItem;
                if (TaskUtils.translucentColors) {
                    colorItem = TaskUtils.withAlpha(TaskUtils.getColorByType(getContext(), MainActivity.filterMode), 125);
                } else
                    colorItem = TaskUtils.darkenColor(TaskUtils.getColorByType(getContext(), MainActivity.filterMode), 0.6F);
                emptyBackground.setBackgroundColor(colorItem);
                emptyTitle.setTextColor(colorItem);
            }

            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.clearAnimation();
            if (isSearch) {
                emptyTitle.setText(searchText);
            }
            // The subtitle is hidden in search or when category names are hidden. Otherwise it
            // shows the category name on the category color with alpha 155.
            if (isSearch || TaskUtils.hideCategoryName) {
                emptySubtitle.setVisibility(View.GONE);
            } else {
                emptySubtitle.setVisibility(View.VISIBLE);
                if (categoryName != null && !categoryName.isEmpty()) {
                    int alphaColor = TaskUtils.withAlpha(categoryColor, 155);
                    emptySubtitle.setText(categoryName);
                    emptySubtitle.setBackgroundColor(alphaColor);
                }
            }
            // Outside search, the count loaders run again so the buttons reflect current totals.
            // Search hides both buttons.
            if (!isSearch) {
                LoaderManager.getInstance(this).restartLoader(2, null, this);
                LoaderManager.getInstance(this).restartLoader(3, null, this);
            } else {
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
            }
        } else {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
                if (recyclerView.getVisibility() != View.VISIBLE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
            // When a selected type is set and viewMode is not 0, viewMode is reset and the list
            // scrolls to the adapter's default selection.
            if (adapter.selectedType[0] != -1 && adapter.viewMode != 0) {
                adapter.viewMode = 0;
                layoutManager.scrollToPosition(adapter.defaultSelection[0]);
            }
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter's reference to the cursor the loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends any open action mode and clears host, so no method uses the activity after detach.
        if (actionMode != null) {
            actionMode.finish();
        }
        host = null;
    }

    /**
     * Maps positions to ids and skips id 0. Ids 3, 0 and 7 give "_id in(3,7)", and if no id is
     * kept the result is an empty string.
     */
    public static String buildIdSelection(TaskListFragment fragment, ArrayList<Integer> positions) {
        StringBuilder selectionBuilder = new StringBuilder();
        for (Integer position : positions) {
            int id = (int) fragment.adapter.getItemId(position);
            if (id != 0) {
                selectionBuilder.append(id).append(",");
            }
        }

        String selection = selectionBuilder.toString();
        // The builder holds only ids and commas, so text left after removing commas means at least
        // one id. Then the trailing comma is dropped.
        if (!selection.replace(",", "").isEmpty()) {
            selectionBuilder = new StringBuilder(selectionBuilder.substring(0, selectionBuilder.length() - 1));
            return "_id in(" + selectionBuilder + ")";
        } else {
            return selectionBuilder.toString();
        }
    }
}
