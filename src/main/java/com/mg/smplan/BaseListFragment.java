/*
 * Shows a cursor-backed list of categories in a RecyclerView, keeps the selected row and that
 * category's id, name and color, and reports each selection to the host through
 * CatFragmentListener. The lifecycle sets things up in order. onAttach demands the listener and
 * onCreate reads the arguments. onCreateView builds the list and an optional slide-in layout
 * animation. onViewCreated resolves colors, runs the subclass hooks, attaches the adapter and
 * starts loader 0. Each cursor the loader delivers goes through swapCursor, which applies the
 * pending animation once, finds the row for catId again and notifies the listener. Subclasses
 * supply the header, footer, list setup and adapter, and may override the URI, selection, layout
 * and hooks.
 */
package com.mg.smplan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import loaders.QueryLoader;

public abstract class BaseListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Index of the selected adapter row; it may come from the arguments and is recomputed in
     * swapCursor when the row there no longer carries catId.
     */
    public int position;
    public String catName = null;
    /**
     * Stays -2 until the arguments or a selection supply an id; swapCursor compares it with
     * adapter item ids to find the selected row.
     */
    public int catId = -2;
    public int catColor = 0;

    public CatFragmentListener listener;

    public RecyclerView list;
    public View emptyView;

    public LinearLayoutManager layoutManager;
    public CategoryCursorAdapter adapter;

    /**
     * Only read in onCreateView, so it must be set before the view is built to get a slide-in on
     * the first data; it is cleared once the animation is applied or the loader resets.
     */
    public boolean animate = false;
    public Animation slideAnimation = null;
    public LayoutAnimationController layoutAnimation;

    public int colorPrimary;
    public int colorAccent;
    public int colorSelected;

    // ---- Extension hooks ----
    public Uri getItemUri(long id) {
        // onCreateLoader passes MainActivity.filterMode here, so the queried URI follows the
        // current filter mode, e.g. mode 3 gives timeCatUri with "3" appended.
        return Uri.withAppendedPath(AppContProvider.timeCatUri, String.valueOf(id));
    }

    public String getSelection() {
        // Default filter keeps rows whose _c_enbl is 1 or null.
        return " IFNULL(_c_enbl,1)=1 ";
    }

    public int getLayoutRes() {
        return R.layout.fragment_list;
    }

    public int getRecyclerId() {
        return R.id.list_view;
    }

    public abstract void setupHeader(View view);

    public abstract void setupFooter(View view);

    public abstract void setupList();

    public abstract CategoryCursorAdapter createAdapter();

    /**
     * Hook called from selectItem and swapCursor with the row about to become selected.
     */
    public void onPositionSelected(int pos) {
    }

    /**
     * Hook called from swapCursor when the list has more than four items and the selection is past
     * the first row and not above the first fully visible one.
     */
    public void onListShown() {
    }

    /**
     * Hook called from swapCursor whenever the onListShown condition fails, including a non-empty
     * list.
     */
    public void onEmptyList() {
    }

    public int getColorRes() {
        return R.color.app_color_blue;
    }

    // ---- Arguments ----
    public void restoreState(Bundle b) {
        // A null bundle leaves every default in place, and each key only overwrites its field when
        // present.
        if (b != null) {
            if (b.containsKey("com.mg.smplan.ct_id")) {
                catId = b.getInt("com.mg.smplan.ct_id");
            }
            if (b.containsKey("com.mg.smplan.SAVED_PO")) {
                position = b.getInt("com.mg.smplan.SAVED_PO");
            }
            if (b.containsKey("com.mg.smplan.ct_nm")) {
                catName = b.getString("com.mg.smplan.ct_nm");
            }
            if (b.containsKey("com.mg.smplan.ct_clr")) {
                catColor = b.getInt("com.mg.smplan.ct_clr");
            }
        }
    }

    // ---- Selection helpers ----
    public void selectItem(int pos, int color, String label) {
        // The hook runs while this.position still holds the previous selection.
        onPositionSelected(pos);
        this.position = pos;
        list.smoothScrollToPosition(pos);
        adapter.setSelectedPosition(pos);

        // The category id is the adapter's stable item id for the row, narrowed to int.
        catId = (int) adapter.getItemId(pos);
        this.catName = label;
        this.catColor = color;
        this.position = pos;
        // requireActivity throws IllegalStateException when the fragment is not attached; that
        // case skips the preference defaults but still notifies the listener below.
        try {
            ((BaseActivity) requireActivity()).getClass();
            PrefsHelper h = SmPlanApp.instance.getRepository();
            // Stores defaults for the current filter mode and the newly selected category id.
            h.ensureDefaults(MainActivity.filterMode, catId);
        } catch (IllegalStateException ignored) {
        }

        listener.onCatSelected(catId, position, catName, catColor);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CatFragmentListener, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof CatFragmentListener) {
            listener = (CatFragmentListener) context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnCatFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only the fragment arguments are read here; savedInstanceState is not consulted.
        restoreState(args);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the URI for the current filter mode with the subclass selection, ordered by _cd
        // ascending, with no selection arguments.
        return new QueryLoader(requireContext(), getItemUri(MainActivity.filterMode), getSelection(), "_cd ASC", null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutRes(), container, false);
        // The view with getRecyclerId must be a RecyclerView inside the getLayoutRes layout, or
        // this cast throws.
        list = (RecyclerView) v.findViewById(getRecyclerId());
        requireContext();
        layoutManager = new LinearLayoutManager(requireContext());
        list.setLayoutManager(layoutManager);
        if (animate) {
            // Slide direction follows TaskUtils.iconsOnLeft: the platform left slide when true,
            // the app's right slide otherwise.
            slideAnimation = AnimationUtils.loadAnimation(requireContext(), TaskUtils.iconsOnLeft ? android.R.anim.slide_in_left : R.anim.slide_in_right);
            layoutAnimation = new LayoutAnimationController(slideAnimation);
        } else {
            layoutAnimation = null;
            slideAnimation = null;
        }
        return v;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so that swapCursor's null check skips callbacks after detach.
        listener = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cur = (Cursor) data;
        swapCursor(cur);
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's cursor and drops the animation state, so a restarted load does
        // not animate.
        adapter.swapCursor(null);
        animate = false;
        layoutAnimation = null;
        slideAnimation = null;
    }

    @Override
    public final void onPause() {
        // Stops any running animation and drops the prepared one, so data arriving after resume is
        // not animated.
        list.clearAnimation();
        layoutAnimation = null;
        slideAnimation = null;
        super.onPause();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        colorPrimary = ContextCompat
                .getColor(view.getContext(), getColorRes());
        colorAccent = ContextCompat
                .getColor(view.getContext(), R.color.app_color_slate);

        // Filter mode 0 uses a color cached in TaskUtils.futureColor and resolved from resources
        // only the first time. Other modes get their color from TaskUtils.getColorByType.
        if (MainActivity.filterMode == 0) {
            Context ctx = view.getContext();
            if (TaskUtils.futureColor == 0) {
                TaskUtils.futureColor = ContextCompat.getColor(ctx, R.color.app_color_ochre);
            }
            colorSelected = TaskUtils.futureColor;
        } else {
            colorSelected = TaskUtils.getColorByType(view.getContext(), MainActivity.filterMode);
        }
        // The hooks run before createAdapter, and the adapter is attached before initLoader, so
        // the first cursor, which may arrive at once, finds a non-null adapter.
        findEmptyView(view);
        setupHeader(view);
        setupFooter(view);
        setupList();
        adapter = createAdapter();
        // Stable ids are required because selection compares getItemId with catId.
        adapter.setHasStableIds(true);
        list.setAdapter(adapter);
        // Loader id 0 is reused across view recreation, so an existing loader redelivers its last
        // cursor instead of querying again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    public void findEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty);
    }

    public void swapCursor(Cursor cursor) {
        // Skips cursors delivered while the fragment is not added.
        if (!isAdded()) {
            return;
        }
        adapter.swapCursor(cursor);

        // The layout animation is applied to one data load only and then discarded.
        if (layoutAnimation != null) {
            list.setLayoutAnimation(layoutAnimation);
            animate = false;
            layoutAnimation = null;
            slideAnimation = null;
        }

        if (list != null) {
            if (isAdded()) {
                // Searches for catId again when the stored position is negative or now holds
                // another id, e.g. row 3 with id 7 while catId is 9.
                if (position < 0 || adapter.getItemId(position) != catId) {
                    this.position = TaskUtils.findCategoryPosition(adapter, catId, true);
                }
                onPositionSelected(position);
                // Example: eight items, position 2, first fully visible row 1 calls onListShown;
                // position 0 always calls onEmptyList.
                if (adapter.getItemCount() > 4 && position > 0 && position >= layoutManager.findFirstCompletelyVisibleItemPosition()) {
                    onListShown();
                } else {
                    onEmptyList();
                }
                list.scrollToPosition(position);
                adapter.setSelectedPosition(position);
                if (listener != null) {
                    // With no name yet, it looks up the name and color string for catId, parses
                    // the color for the current night mode, caches both and then notifies.
                    if (catName == null || catName.isEmpty()) {
                        final Context context = list.getContext();
                        final String[] names = TaskUtils.getCategoryInfo(context, catId);
                        int color = TaskUtils.parseColor(context, names[1], TaskUtils.nightMode);
                        catName = names[0];
                        catColor = color;
                        listener.onCatSelected(catId, position, catName, color);
                    }
                    else{
                        listener.onCatSelected(catId, position, catName, catColor);
                    }

                }
            }
        }
    }

}
