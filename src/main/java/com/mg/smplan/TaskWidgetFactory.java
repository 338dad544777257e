/*
 * Supplies the rows of an app-widget list from the task provider. The constructor builds themed
 * templates once: a header and three row variants that differ only in the time line (hidden, info
 * color, alert color), sized from text sizes stored for the widget id. onDataSetChanged refills
 * items with at most 40 cursor rows under the app's own binder identity, skipping empty headers
 * and appending a "+N" row for the rest. getViewAt then clones one template per row and fills in
 * title, click intent, optional color and time, so the templates themselves stay unchanged.
 */
package com.mg.smplan;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static androidx.core.content.ContextCompat.getColor;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;

import androidx.core.graphics.ColorUtils;

import app.media.TaggedValue;

public final class TaskWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Rows for the list, refilled by onDataSetChanged; a negative id marks a header row and id 0
     * the trailing "+N" row.
     */
    public final ArrayList<TaggedValue> items = new ArrayList<>();
    public final Context context;
    public final int titleViewId = R.id.widget_item_title;
    /**
     * True when header rows are shown; it also selects the query path for viewType 0.
     */
    public final boolean enabled;
    public final int timeViewId = R.id.widget_item_time;
    public final int rootViewId = R.id.widget_item_root;
    public final int headerViewId = R.id.header_title;
    public final boolean darkTheme;
    public final int headerTextSize;
    public final int headerColor;
    public final int filter;
    /**
     * Picks the row style in getViewAt and the provider path queried in onDataSetChanged.
     */
    public final int viewType;
    public final boolean showColor;
    public final RemoteViews headerViews;
    public final RemoteViews normalViews;
    public final RemoteViews upcomingViews;
    public final RemoteViews overdueViews;

    public TaskWidgetFactory(Context context, int appWidgetId, boolean enabled, boolean darkTheme, int viewType, boolean showColor, int filter) {
        this.context = context;
        this.darkTheme = darkTheme;
        this.viewType = viewType;
        this.showColor = showColor;
        this.headerViews = new RemoteViews(context.getPackageName(), R.layout.widget_row_header);
        final RemoteViews clonedRemoteView = new RemoteViews(context.getPackageName(), R.layout.widget_list_item);
        // Index 0 is the header size, 1 the title size and 2 the time size, all applied as pixels.
        final int[] sizeArr = NewAppWidgetConfigureActivity.getTextSizes(context, appWidgetId);
        headerTextSize = sizeArr[0];
        final int titleSize = sizeArr[1];
        final int detailsSize = sizeArr[2];

        this.enabled = enabled;
        this.filter = filter;

        final int alertColor;
        final int infoColor;
        final int textColor;
        // Dark and light themes differ in the time colors, the header text and background colors,
        // and which extra view of the row is visible.
        if (darkTheme) {
            alertColor = Color.parseColor("#ff8f8f");
            infoColor = Color.parseColor("#90CAF9");
            headerColor = getColor(context, R.color.primary_light);
            textColor = getColor(context, R.color.secondary);

            clonedRemoteView.setViewVisibility(R.id.widget_list_header_extra, GONE);
            clonedRemoteView.setViewVisibility(R.id.widget_list_img_extra, VISIBLE);
            headerViews.setInt(rootViewId, "setBackgroundColor", getColor(context, R.color.primary_dark));
        } else {
            alertColor = Color.parseColor("#ffcc0000");
            infoColor = Color.parseColor("#ff0091ea");
            headerColor = getColor(context, R.color.primary);
            textColor = getColor(context, R.color.secondary_light);

            clonedRemoteView.setViewVisibility(R.id.widget_list_header_extra, VISIBLE);
            clonedRemoteView.setViewVisibility(R.id.widget_list_img_extra, GONE);
            headerViews.setInt(rootViewId, "setBackgroundColor", getColor(context, R.color.primary_super_light));
        }
        // add base values
        // title styling
        clonedRemoteView.setTextColor(titleViewId, textColor);
        // Styling applied to the base before cloning is shared by all three row templates.
        clonedRemoteView.setTextViewTextSize(titleViewId, TypedValue.COMPLEX_UNIT_PX, titleSize);
        // time styling
        clonedRemoteView.setTextViewTextSize(timeViewId, TypedValue.COMPLEX_UNIT_PX, detailsSize);
        // widget-type
        this.normalViews = cloneViews(clonedRemoteView);
        // The normal template hides the time line and is used for rows without a time.
        this.normalViews.setViewVisibility(timeViewId, GONE);
        // upcoming-view
        this.upcomingViews = cloneViews(clonedRemoteView);
        // Upcoming and overdue templates both show the time line and differ only in its color.
        upcomingViews.setTextColor(timeViewId, infoColor);
        upcomingViews.setViewVisibility(timeViewId, VISIBLE);
        // overdue-view
        this.overdueViews = cloneViews(clonedRemoteView);
        overdueViews.setTextColor(timeViewId, alertColor);
        overdueViews.setViewVisibility(timeViewId, VISIBLE);
    }

    /**
     * Each row gets its own copy, so per-row text and intents never leak into the shared
     * templates.
     */
    public static RemoteViews cloneViews(RemoteViews views) {
        // From API 28 the copy constructor does the copy; older versions use RemoteViews.clone().
        if (Build.VERSION.SDK_INT >= 28) {
            return new RemoteViews(views);
        }
        return views.clone();
    }

    /**
     * Invoked on factory creation. Do nothing.
     */
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Drops the rows when the factory is destroyed, so getCount then returns 0.
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // predefine if its a header row
        try {
            // A negative id becomes a header only when headers are enabled; otherwise such a row
            // is drawn like any item.
            if (enabled && ((TaggedValue) items.get(position)).id < 0) {
                final RemoteViews header = cloneViews(headerViews);
                header.setTextColor(headerViewId, headerColor);
                header.setTextViewText(headerViewId, ((TaggedValue) items.get(position)).label);
                header.setTextViewTextSize(headerViewId, TypedValue.COMPLEX_UNIT_PX, headerTextSize);
                return header;
            }
            // take widget times into account
            switch (viewType) {
                // viewType fixes the row style: 3 and 4 are always upcoming, 1 always overdue, 5
                // title only; any other value, e.g. 0 or 2, picks the style per row in
                // buildItemView.
                case 3:
                case 4: {
                    RemoteViews view = cloneViews(upcomingViews);
                    bindTime(view, position);
                    bindTitle(view, position);
                    return view;
                }
                case 1: {
                    RemoteViews view = cloneViews(overdueViews);
                    bindTime(view, position);
                    bindTitle(view, position);
                    return view;
                }
                case 5: {
                    RemoteViews view = cloneViews(normalViews);
                    bindTitle(view, position);
                    return view;
                }
                default: {
                    return buildItemView(position);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // A position beyond the current items, e.g. after the list shrank, yields null instead
            // of an exception.
            return null;
        }
    }

    public final RemoteViews buildItemView(int position) {
        // no-head
        RemoteViews view;
        // Rows with id 0, such as the "+N" row, or with timestamp 0 get the template without time;
        // others are overdue when the timestamp is before now, e.g. an hour ago, and upcoming
        // otherwise, e.g. an hour ahead.
        if (items.get(position).id == 0 || items.get(position).timestamp == 0) {
            view = cloneViews(normalViews);
        } else {
            // support for multiple detail layouts
            if (items.get(position).timestamp < System.currentTimeMillis()) {
                // over-due view
                view = cloneViews(overdueViews);
            } else {
                view = cloneViews(upcomingViews);
            }
            // row content
            bindTime(view, position);
        }
        bindTitle(view, position);
        return view;
    }

    public final void bindTitle(RemoteViews view, int position) {
        String title = items.get(position).label;

        view.setTextViewText(titleViewId, title);
        // click event
        Intent intent = new Intent().putExtra("com.mg.smplan.EXTRA_ITEM", items.get(position).id);
        view.setOnClickFillInIntent(rootViewId, intent);
        // color coding
        if (showColor) {
            String col_res = items.get(position).tag;

            int color;
            try {
                if (darkTheme) {
                    color = TaskUtils.parseDarkColor(col_res);
                } else {
                    color = TaskUtils.parseColorSafe(col_res);
                }
                // The tag color is parsed for the theme and set to alpha 125 of 255, about half
                // transparent; if parsing throws, the background becomes opaque white.
                color = ColorUtils.setAlphaComponent(color, 125);
            } catch (Exception e) {
                color = Color.WHITE;
            }
            view.setInt(rootViewId, "setBackgroundColor", color);
        }
    }

    public final void bindTime(RemoteViews view, int position) {
        // Date text comes from the row's timestamp and flag, the flag being the provider's
        // _is_ntime column.
        SpannableString date = TaskUtils.buildDateText(context, items.get(position).timestamp,
                items.get(position).flag, false, false, "", false);
        view.setTextViewText(timeViewId, date);
    }

    /**
     * Returns number of different view types, which is two here.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Shows a loading view. Do nothing so the default one is shown.
     */
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * @return the row's id, or 0 when it can't be read
     */
    @Override
    public long getItemId(int i) {
        // Any failure, including an index out of range, yields 0, the same id the "+N" row has.
        try {
            return items.get(i).id;
        } catch (Exception x) {
            return 0;
        }
    }

    @Override
    public boolean hasStableIds() {
        // Returning true tells the host that the same id means the same row across reloads.
        return true;
    }

    /**
     * Called when underlying data changes. Reload all data
     */
    @Override
    public void onDataSetChanged() {
        // Rows are always rebuilt from scratch; clearing first prevents duplicates on repeated
        // refreshes.
        if (items.size() > 0) {
            items.clear();
        }
        // The provider query runs with this app's identity rather than the caller's; the token is
        // restored after the cursor is closed.
        final long ident = Binder.clearCallingIdentity();

        final String whereClause = TodoQueryBuilder.categoryCondition(filter);

        int widgetType = viewType;
        // Type 0 without headers is queried as 77; the other types are the provider's positions.
        if (widgetType == 0) {
            if (!enabled) {
                widgetType = 77;
            }
        }
        final ContentResolver cr = context.getContentResolver();
        // E.g. viewType 3 queries "pos/3", and viewType 0 with headers off queries "pos/77".
        String path = "pos/" + widgetType;
        Cursor cur = cr.query(Uri.withAppendedPath(AppContProvider.baseUri, path),
                null, whereClause, null, "WIDGET");
        try {
            if (cur != null && cur.moveToFirst()) {
                // At most 40 cursor rows are read; x counts them down, and skipped headers count
                // toward the 40 as well.
                final int mn = 40;
                int x = mn;
                int id;
                String text = "";
                boolean add;
                while (!cur.isAfterLast() && x != 0) {
                    add = true;
                    // Column 1 holds the row id; a negative value marks a header, whose H_COUNT
                    // decides whether it is kept.
                    String h_no = "" + cur.getInt(cur.getColumnIndexOrThrow("H_COUNT"));
                    // header rows without a count are skipped
                    if (cur.getInt(1) < 0 && (h_no.isEmpty() || TextUtils.equals(h_no, "0"))) {
                        h_no = "0";
                    }
                    // A header with H_COUNT 0 or below is dropped, so empty groups get no header
                    // row.
                    if (cur.getInt(1) < 0 && TaskUtils.parseIntOr(
                            0, h_no) <= 0) {
                        add = false;
                    }
                    if (add) {
                        id = cur.getInt(1);
                        if (cur.getInt(1) < 0) {
                            // The header label is built from the G, summary, type and H_COUNT
                            // columns.
                            text = TaskUtils.getAlarmLabel(context, cur.getString(cur.getColumnIndexOrThrow("G")),
                                    cur.getString(cur.getColumnIndexOrThrow("summary")),
                                    cur.getInt(cur.getColumnIndexOrThrow("type")), cur.getInt(cur.getColumnIndexOrThrow("H_COUNT")));
                        } else {
                            text = cur.getString(cur.getColumnIndexOrThrow("summary"));
                            if (text != null) {
                                try {
                                    // Line breaks in the summary become ".. ", e.g. a summary
                                    // "Buy" and "milk" on two lines becomes "Buy.. milk".
                                    text = text.replace(TextUtils.htmlEncode("\n"), ".. ");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                        // Time, no-time flag and color are read for every kept row, headers
                        // included.
                        long timestamp = cur.getLong(cur.getColumnIndexOrThrow("_alrm_t"));
                        boolean flag = cur.getInt(cur.getColumnIndexOrThrow("_is_ntime")) == 1;
                        String color = cur.getString(cur.getColumnIndexOrThrow("_c_clr"));
                        items.add(new TaggedValue(id, text, timestamp, flag, color));
                    }
                    x--;
                    cur.moveToNext();
                }
                // remaining count
                if ((cur.getCount() - mn) > 0) {
                    text = "+" + (cur.getCount() - mn) + " " + context.getString
                            (R.string.txt_many_tasks);
                    items.add(new TaggedValue(0,
                            text, 0, true, "#fefefe"));
                }
            }
        } finally {
            // The cursor is closed in finally even if reading a column throws.
            if (cur != null) {
                cur.close();
            }
        }
        Binder.restoreCallingIdentity(ident);
    }
}
