/*
 * Exercises the home-screen widget under Robolectric by doing by hand the host's part. It creates
 * the widget through the shadow AppWidgetManager, runs NewAppWidgetConfigureActivity with the
 * widget's id, and binds NewAppWidgetUpdateService with the intent found in the widget's last
 * RemoteViews. rows() inflates each factory row as a launcher would, and intentIn() digs intents
 * out of private RemoteViews fields. headers collects header texts across all rows() calls made in
 * one test. One test follows a widget from list choice through refresh to a row click; the other
 * checks the configuration preview and the WidgetSettings it saves.
 */
package com.mg.smplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A placed widget, configured for one list, shows and refreshes that list's tasks. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * This list is never cleared, so it collects the headers of every rows() call in a test; JUnit
     * creates a new instance for each test, which gives each test a fresh list.
     */
    private final List<String> headers = new ArrayList<>();

    private static void idle() {
        // Only a single pass over the looper, with no waiting for background work, unlike the
        // idle() in SyncTest.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long insert(Uri uri, ContentValues v) {
        // The new row's id is the last path segment of the returned URI; a null URI throws here.
        return Long.parseLong(ctx.getContentResolver().insert(uri, v).getLastPathSegment());
    }

    private long task(String title, long list) {
        ContentValues v = new ContentValues();
        v.put("summary", title);
        v.put("category", list);
        // The alarm is set 3,600,000 ms (one hour) ahead, so these tasks are dated. "Buy milk",
        // inserted without _alrm_t, is the only undated task, which gives the "no date" header its
        // count of 1.
        v.put("_alrm_t", System.currentTimeMillis() + 3_600_000L);
        return insert(AppContProvider.baseUri, v);
    }

    /** What the home screen does with the widget's list: binds its service and reads the rows. */
    private List<String> rows(RemoteViewsService.RemoteViewsFactory factory, List<RemoteViews> views) {
        // The data is reloaded first, as a host does before asking for the count.
        factory.onDataSetChanged();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews rv = factory.getViewAt(i);
            // Each row is inflated into a throwaway FrameLayout parent so its views can be read.
            View row = rv.apply(ctx, new FrameLayout(ctx));
            TextView title = row.findViewById(R.id.widget_item_title);
            // Header rows only add their text to headers.
            if (row.findViewById(R.id.header_title) != null) headers.add(((TextView) row.findViewById(R.id.header_title)).getText().toString());
            // Only rows that have a task title add to both lists, so index i in titles and in
            // views refers to the same row, which the click lookup later relies on.
            if (title != null) {
                titles.add(title.getText().toString());
                views.add(rv);
            }
        }
        return titles;
    }

    /**
     * The intent a RemoteViews action carries (the list's service, a row's click fill-in); the
     * home screen reads it there, which Robolectric's widget host does not do.
     */
    private static Intent intentIn(RemoteViews views, String actionName) throws IllegalAccessException {
        // mActions is a private field of RemoteViews. An action is matched by a substring of its
        // class's simple name, such as "Adapter" for the list's service intent or "Click" for a
        // row's fill-in.
        for (Object action : (List<?>) ReflectionHelpers.getField(views, "mActions")) {
            if (!action.getClass().getSimpleName().contains(actionName)) continue;
            for (java.lang.reflect.Field f : action.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object value = f.get(action);
                if (value instanceof Intent) return (Intent) value;
                // On newer platform versions a click is held in a RemoteResponse, whose private
                // mFillIntent carries the intent.
                if (value instanceof RemoteViews.RemoteResponse) return ReflectionHelpers.getField(value, "mFillIntent");
            }
        }
        // null when no action matches, which makes the caller fail on its next use of the intent.
        return null;
    }

    @Test
    public void configuredWidgetShowsItsListRefreshesAndOpensATask() throws Exception {
        ContentValues list = new ContentValues();
        list.put("_n", "Errands");
        list.put("_c_clr", "#ff0000");
        long errands = insert(AppContProvider.catUri, list);
        ContentValues undated = new ContentValues();
        undated.put("summary", "Buy milk");
        undated.put("category", errands);
        insert(AppContProvider.baseUri, undated);
        task("Post letter", errands);
        // A task in another list that the configured widget must leave out.
        task("Other list", 1);

        // the home screen places the widget and starts its configuration
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        int widgetId = shadowOf(manager).createWidget(NewAppWidget.class, R.layout.log_widget_provider);
        NewAppWidgetConfigureActivity config = Robolectric.buildActivity(NewAppWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(ctx, NewAppWidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        // Advancing the clock by a second also runs work that the activity posted with a delay
        // during setup.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // pick the list through the list picker
        config.categoryView.labelView.performClick();
        Intent toPicker = shadowOf(config).getNextStartedActivityForResult().intent;
        CatSelectorActivity picker = Robolectric.buildActivity(CatSelectorActivity.class, toPicker).setup().get();
        idle();
        RecyclerView rowsView = ((CategorySelectorFragment) picker.getSupportFragmentManager().findFragmentByTag("CatFragmentSelected")).list;
        // RecyclerView creates its children only when it is laid out. A fixed 800 by 2400 size
        // leaves room for every list row, so the loop below can find "Errands".
        rowsView.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        rowsView.layout(0, 0, 800, 2400);
        for (int i = 0; i < rowsView.getChildCount(); i++) {
            TextView t = rowsView.getChildAt(i).findViewById(R.id.item_title);
            // getText() returns a CharSequence, hence contentEquals rather than equals.
            if ("Errands".contentEquals(t.getText())) rowsView.getChildAt(i).performClick();
        }
        // The picker's result intent is handed back to the configuration activity, as the system
        // would deliver it.
        shadowOf(config).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertEquals(errands, config.categoryView.getSelected_val());
        assertEquals("Errands", config.selectionLabel.getText().toString());

        config.findViewById(R.id.select_Btn).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());

        // the widget's list: its service, bound with the intent the widget set on its list view
        java.util.Map<Integer, Object> infos = ReflectionHelpers.getField(shadowOf(manager), "widgetInfos");
        Intent serviceIntent = intentIn(ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews"), "Adapter");
        assertEquals(NewAppWidgetUpdateService.class.getName(), serviceIntent.getComponent().getClassName());
        // The service is created with the bound intent and then asked for its factory, the step
        // the system performs when a host binds it.
        RemoteViewsService.RemoteViewsFactory factory = ReflectionHelpers.callInstanceMethod(
                Robolectric.buildService(NewAppWidgetUpdateService.class, serviceIntent).create().get(), "onGetViewFactory",
                ReflectionHelpers.ClassParameter.from(Intent.class, serviceIntent));
        List<RemoteViews> views = new ArrayList<>();
        List<String> titles = rows(factory, views);
        // Two rows: "Other list" belongs to list 1 and is left out.
        assertEquals(2, titles.size());
        assertTrue(titles.contains("Buy milk") && titles.contains("Post letter"));
        // headers name the date groups, as the main list's do, not the list
        assertTrue(headers.toString(), headers.contains(ctx.getString(R.string.filter_no_date) + " 1"));

        // a third task: the refresh broadcast the app sends after a task change reaches the widget,
        // and its list reloads (the home screen's part: onDataSetChanged)
        long third = task("Pay rent", errands);
        TaskUtils.updateWidgets(-1, ctx, false);
        idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must carry the widget's update action.
        assertEquals("com.mg.smplan.MY_APPWIDGET_UPD", sent.get(sent.size() - 1).getAction());
        // Clearing views keeps indexes aligned with the reloaded titles; headers, by contrast,
        // keeps growing.
        views.clear();
        titles = rows(factory, views);
        assertEquals(3, titles.size());
        assertTrue(titles.contains("Pay rent"));

        // a tap on that row: the widget's click template filled in by the row
        Intent fillIn = intentIn(views.get(titles.indexOf("Pay rent")), "Click");
        // Rebuilds the broadcast a host sends on a tap: the template's action and the widget id,
        // completed by the row's fill-in.
        Intent click = new Intent(ctx, NewAppWidget.class).setAction("com.mg.smplan.WD_ITM_CLK")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // With flags 0, fillIn copies only the fields that click leaves unset and merges in the
        // row's extras.
        click.fillIn(fillIn, 0);
        ctx.sendBroadcast(click);
        idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), opened.getComponent().getClassName());
        // The opened task's URI is baseUri with the id of "Pay rent" appended.
        assertEquals(Uri.withAppendedPath(AppContProvider.baseUri, "" + third), opened.getParcelableExtra("com.mg.smplan.TASK_URI"));
    }

    /** A finger dragged along the bar to its right end. */
    private static void dragToEnd(android.widget.SeekBar bar) {
        // Down at the middle, two moves and an up at the right edge, 50 ms apart. The bar must
        // already be laid out, or its width is 0 and every event lands at x = 0.
        long t = android.os.SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    @Test
    public void configurationPreviewFollowsTheControlsAndSaveKeepsThem() {
        AppWidgetManager manager = AppWidgetManager.getInstance(ctx);
        int widgetId = shadowOf(manager).createWidget(NewAppWidget.class, R.layout.log_widget_provider);
        NewAppWidgetConfigureActivity config = Robolectric.buildActivity(NewAppWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(ctx, NewAppWidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        config.findViewById(R.id.radio3).performClick();
        dragToEnd(config.alphaSeekBar);
        dragToEnd(config.intervalBar);
        idle();
        // After choosing radio3 and dragging the alpha bar to its end, the preview background
        // reads fully opaque white.
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.GradientDrawable) config.previewLayout.getBackground()).getColor().getDefaultColor());
        assertEquals(NewAppWidgetConfigureActivity.getTextSizes(ctx, 2)[0], config.firstTitle.getTextSize(), 0.01f);
        // the preview's texts read on the black and on the white theme
        for (int radio : new int[]{R.id.radio1, R.id.radio3}) {
            config.findViewById(radio).performClick();
            idle();
            int back = ((android.graphics.drawable.GradientDrawable) config.previewLayout.getBackground()).getColor().getDefaultColor();
            for (TextView text : new TextView[]{config.selectionLabel, config.firstTitle, config.firstLabel}) {
                // Each preview text must reach a contrast ratio of at least 3 against the
                // background under both themes.
                assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(), back) >= 3);
            }
        }

        config.findViewById(R.id.select_Btn).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Settings are read back from storage for this widget id, so the test checks what was
        // saved rather than the activity's fields.
        WidgetSettings saved = new WidgetSettings(ctx, widgetId);
        // The alpha bar dragged to its end is saved as 255, the maximum for one byte.
        assertEquals(255, saved.alpha);
        assertEquals(2, saved.displayType);
        assertEquals(false, saved.showDate);
    }
}
