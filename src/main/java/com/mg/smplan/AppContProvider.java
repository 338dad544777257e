package com.mg.smplan;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.database.TodoDbHelper;

public class AppContProvider extends ContentProvider {
    /**
     * Created in onCreate; every operation opens the database through it.
     */
    private SQLiteOpenHelper dbHelper;


    /**
     * Every URI below and every matcher pattern is built on this authority.
     */
    private static final String AUTHORITY1 = "com.mg.smplan.contentprovider";


    /**
     * Root of the task table, and the notification URI that nearly every cursor returned here
     * watches.
     */
    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY1 + "/simpletodo_db");
    public static final Uri sbdUri = Uri.parse("content://" + AUTHORITY1 + "/simpletodo_dbSBD");
    public static final Uri taskSyncUri = Uri.parse("content://" + AUTHORITY1 + "/simpletodo_db/TASK_SYNC");
    /**
     * The trailing slash lets callers append a filter number, as in Cat/TimeCat/2, which matches
     * CATEGORY_COUNTER.
     */
    public static final Uri timeCatUri=Uri.withAppendedPath(baseUri, "Cat/TimeCat/");

    public static final Uri realCatUri=Uri.withAppendedPath(baseUri, "Cat/Real");
    public static final Uri catUri=Uri.withAppendedPath(baseUri, "Cat");
    public static final Uri delTaskLogUri=Uri.withAppendedPath(baseUri, "del_t_log");
    public static final Uri delListLogUri=Uri.withAppendedPath(baseUri, "del_l_log");
    public static final Uri listSyncUri=Uri.withAppendedPath(baseUri, "Cat/LIST_SYNC");
    public static final Uri searchUri=Uri.withAppendedPath(baseUri, "search");
    /**
     * Lives outside baseUri: filters/N returns N count rows, one per filter.
     */
    public static final Uri filtersUri = Uri.parse("content://" + AUTHORITY1 + "/filters");
    /**
     * Also outside baseUri; the query returns the newest change stamp across the task, list and
     * deletion-log tables.
     */
    public static final Uri updTagUri = Uri.parse("content://" + AUTHORITY1 + "/" + "upd_tag");
    public static final Uri syncListsUri = Uri.withAppendedPath(baseUri, "sync_l");
    public static final Uri syncStateUri = Uri.withAppendedPath(baseUri, "sync_state");
    public static final Uri delForSyncUri = Uri.withAppendedPath(baseUri, "dl_f_sync");
    public static final Uri syncLogsUri = Uri.withAppendedPath(baseUri, "sync_logs");
    /**
     * Table ds_notf. ALARMS_SUMMARY, one level below, joins it with the task titles.
     */
    public static final Uri alarmsUri = Uri.withAppendedPath(baseUri, "ds_notf");
    public static final Uri warningsSummaryUri = Uri.withAppendedPath(baseUri, "ds_notf/summary");
    public static final Uri summaryUri = Uri.withAppendedPath(baseUri, "summary");

    // The names the callers use for the URIs above.
    public static final Uri ALARM_URI = baseUri, ALARM_ITEM_URI = baseUri, contentUri = baseUri, CONTENT_URI = baseUri,
            TASKS_URI = baseUri, tasksUri = baseUri, TASK_BASE_URI = baseUri, TODO_TAG_URI = baseUri, j = baseUri;
    public static final Uri TODO_URI = taskSyncUri;
    public static final Uri CATEGORY_URI = realCatUri, ENABLED_TASKS_URI = realCatUri, CATEGORY_TAG_URI = realCatUri;
    /**
     * Cat/PUSH matches CAT_PUSH, a read-only query for the lists still to be sent.
     */
    public static final Uri CATEGORY_UPDATE_URI = listSyncUri, CATEGORY_PUSH_URI = Uri.withAppendedPath(baseUri, "Cat/PUSH");
    public static final Uri CATEGORIES_URI = catUri, catsUri = catUri;
    public static final Uri STATUS_URI = sbdUri, TIME_STATUS_URI = sbdUri;
    public static final Uri SYNC_URI = delTaskLogUri, DELETED_TASKS_URI = delTaskLogUri, DELETED_LISTS_URI = delListLogUri;
    public static final Uri SEARCH_URI = searchUri;
    public static final Uri SYNC_LISTS_URI = syncListsUri, SYNC_STATE_URI = syncStateUri;
    public static final Uri DELETE_FOR_SYNC_URI = delForSyncUri, SYNC_DELETE_URI = delForSyncUri, BULK_DELETE_URI = syncLogsUri;
    public static final Uri ALARMS_URI = alarmsUri, WARNINGS_URI = alarmsUri, WARNINGS_SUMMARY_URI = warningsSummaryUri;
    public static final Uri SUMMARY_URI = summaryUri;
    // The sync work tables (created by TaskSyncTask through SQL_URI) and raw SQL.
    public static final Uri SQL_URI = Uri.withAppendedPath(baseUri, "sql"), SYNC_TMP_URI = Uri.withAppendedPath(baseUri, "SYNC_TMP_TBL"),
            SYNC_TMP_LISTS_URI = Uri.withAppendedPath(baseUri, "SYNC_TMP_LISTS"), API_DEL_TMP_URI = Uri.withAppendedPath(baseUri, "API_DEL_TMP_TBL"),
            PENDING_LOCAL_URI = Uri.withAppendedPath(baseUri, "LCL_TMP_TBL"), PENDING_REMOTE_URI = Uri.withAppendedPath(baseUri, "SYNC_TMP_TBL/pending");

    /**
     * Example: categoryUri(5) gives simpletodo_db/Cat/5, which matches CAT_SINGLE_ROW. A negative
     * id puts a '-' in the segment, and '#' only matches digits, so such a URI ends in the Unknown
     * URI exception.
     */
    public static Uri categoryUri(long id) {
        return Uri.withAppendedPath(catUri, "" + id);
    }

    /** Doubles single quotes, for text placed inside an SQL string literal. */
    public static String escape(String text) {
        // Example: "it's" becomes "it''s"; null comes back as null.
        return text == null ? null : text.replace("'", "''");
    }


    /**
     * The codes only need to differ from one another, since the matcher and the switches compare
     * them for equality alone.
     */
    private static final int ALL_ROWS = 10;
    private static final int SINGLE_ROW = 20;

    /**
     * Codes for the task views at simpletodo_db/pos/N. Position 5 shares a code with position 4.
     */
    private static final int POSITION0 = 40;
    private static final int POSITION1 = 50;
    private static final int POSITION2 = 60;
    private static final int POSITION3 = 70;
    private static final int POSITION4 = 80;
    private static final int POSITION5 = 90;
    private static final int POSITION77 = 203;
    /**
     * Code for filters/#, where the number is how many filter counts to return.
     */
    private static final int POSITION_COUNTER = 30;

    /**
     * Codes for the list paths under simpletodo_db/Cat.
     */
    private static final int SEARCH = 100;
    private static final int SEARCH_WITH_ARGS = 110;
    private static final int CATEGORY_COUNTER = 120;

    private static final int CAT_ALL_ROWS = 140;
    private static final int CAT_SINGLE_ROW = 130;
    private static final int CAT_REAL = 150;

    private static final int CAT_LIST_SYNC = 180;

    /**
     * Codes for the deletion logs and for the task paths used by sync.
     */
    private static final int DEL_T_LOG_ALL_ROWS = 160;
    private static final int DEL_L_LOG_ALL_ROWS = 170;
    private static final int TASK_SYNC = 190;
    private static final int TASK_SYNC_COUNTER = 202;
    private static final int UPD_TAG = 204;
    private static final int DEL_T_LOG_SINGLE_ROW = 200;
    private static final int TASK_SYNC_SINGLE_ROW = 201;
    private static final int SYNC_LISTS = 205;
    private static final int SYNC_STATE = 206;
    private static final int DEL_FOR_SYNC = 207;
    private static final int SYNC_LOGS = 208;
    /**
     * Codes for the alarm, summary, raw SQL, sync work table and list push URIs.
     */
    private static final int ALARMS = 209;
    private static final int ALARMS_SUMMARY = 210;
    private static final int SUMMARY = 211;
    private static final int SQL_RAW = 212;
    private static final int SYNC_TMP = 213;
    private static final int API_DEL_TMP = 214;
    private static final int SYNC_TMP_LISTS = 215;
    private static final int PENDING_LOCAL = 216;
    private static final int PENDING_REMOTE = 217;
    private static final int CAT_PUSH = 218;

    /**
     * Built once in the static block and only read afterwards.
     */
    private static final UriMatcher uriMatcher;
    static {
        // Registration order matters where patterns overlap.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * Pattern matching for different query types
         * The # sign is a wildcard for numerics
         */

        uriMatcher.addURI(AUTHORITY1, "simpletodo_db", ALL_ROWS);
        // Example: simpletodo_dbSBD is its own top-level path, so it never competes with the
        // simpletodo_db patterns.
        uriMatcher.addURI(AUTHORITY1, "simpletodo_dbSBD", TASK_SYNC_COUNTER);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/TASK_SYNC", TASK_SYNC);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/TASK_SYNC/#", TASK_SYNC_SINGLE_ROW);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_t_log", DEL_T_LOG_ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_t_log" + "/#", DEL_T_LOG_SINGLE_ROW);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_l_log", DEL_L_LOG_ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db", ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/0", POSITION0);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/1", POSITION1);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/2", POSITION2);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/3", POSITION3);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/4", POSITION4);
        // pos/5 maps to the same code as pos/4. The query reads the number back from the path, so
        // pos/5 still builds the position-5 query. pos/6 maps to POSITION5, which builds the state
        // "1" view.
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/5", POSITION4);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/6", POSITION5);
        // pos/77 gets its own code but shares the five-position union with pos/0.
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/77", POSITION77);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/" + "search", SEARCH);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/" + "search/", SEARCH_WITH_ARGS);
        // filters/N is read as the number of filter counts, not as a row id.
        uriMatcher.addURI(AUTHORITY1, "filters/#", POSITION_COUNTER);

        uriMatcher.addURI(AUTHORITY1, "upd_tag", UPD_TAG);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/sync_l", SYNC_LISTS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/sync_state", SYNC_STATE);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/dl_f_sync", DEL_FOR_SYNC);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/sync_logs", SYNC_LOGS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/ds_notf", ALARMS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/ds_notf/summary", ALARMS_SUMMARY);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/summary", SUMMARY);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/sql", SQL_RAW);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/SYNC_TMP_TBL", SYNC_TMP);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/API_DEL_TMP_TBL", API_DEL_TMP);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/SYNC_TMP_LISTS", SYNC_TMP_LISTS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/LCL_TMP_TBL", PENDING_LOCAL);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/SYNC_TMP_TBL/pending", PENDING_REMOTE);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat/PUSH", CAT_PUSH);

        // simpletodo_db/N addresses task N. The named paths above are not numeric, so they never
        // reach this code.
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/#", SINGLE_ROW);

        // Cat/Real returns the raw Cat rows, while Cat/# addresses one list and Cat alone returns
        // the counted list view.
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat/Real", CAT_REAL);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat", CAT_ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat"+"/#", CAT_SINGLE_ROW);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat"+"/LIST_SYNC", CAT_LIST_SYNC);


        // Cat/TimeCat/N is the list view with counts under filter N.
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat/TimeCat"+"/#", CATEGORY_COUNTER);
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {

        String table;
        // The code is kept because it is checked again after the switch to decide whether lists
        // get stamped.
        int match=uriMatcher.match(uri);
        switch (match) {
            case SINGLE_ROW: {
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
            }
            // Plain task deletes, including TASK_SYNC, keep the caller's selection as it is.
            case ALL_ROWS:
            case TASK_SYNC: {
                table="todo";
                break;
            }


            case TASK_SYNC_SINGLE_ROW: {
                table = "todo";
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
                break;
            }
            case DEL_T_LOG_ALL_ROWS: {
                table = "del_t_log";
                break;
            }
            case DEL_T_LOG_SINGLE_ROW: {
                table = "del_t_log";
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
                break;
            }
            case DEL_L_LOG_ALL_ROWS: {
                table = "del_l_log";
                break;
            }
            case CAT_SINGLE_ROW: {
                table = "Cat";
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
                break;
            }
            case CAT_ALL_ROWS:
            case CAT_LIST_SYNC: {
                table = "Cat";
                break;
            }
            // Counter URIs delete from Cat with the caller's selection; the filter number in the
            // path is not used.
            case CATEGORY_COUNTER: {
                table = "Cat";
                break;
            }
            // sync_l is reached through two URIs with the same effect.
            case SYNC_LISTS:
            case SYNC_STATE: {
                table = "sync_l";
                break;
            }
            case DEL_FOR_SYNC: {
                table = "dl_f_sync";
                break;
            }
            case SYNC_LOGS: {
                // Pending remote deletes of both kinds.
                dbHelper.getWritableDatabase().delete("del_l_log", selection, selectionArgs);
                // Only the del_t_log rows are counted in the return value.
                table = "del_t_log";
                break;
            }
            // Deleting through the summary URI clears ds_notf itself.
            case ALARMS:
            case ALARMS_SUMMARY: {
                table = "ds_notf";
                break;
            }
            case SYNC_TMP:
            case API_DEL_TMP:
            case SYNC_TMP_LISTS: {
                table = syncTable(match);
                break;
            }
            // Any other code cannot be deleted through and throws, including the position views,
            // search, summary, counters and the pending tables.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        // Lists are touched before the rows are deleted, while the subquery can still find them.
        if(match==SINGLE_ROW || match==ALL_ROWS)touchCategories(selection, selectionArgs);
        int rowsDeleted = sqlDB.delete(table,selection, selectionArgs);
        // Observers of the exact URI are told even when nothing was deleted.
        if(getContext()!=null)
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public final String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        // With no null-column hack, an empty ContentValues cannot make a row, and
        // SQLiteDatabase.insert then returns -1.
        String nonNullColumn = null;
        String table;

        // Only table-level URIs accept inserts; every single-row URI throws.
        switch (uriMatcher.match(uri)) {
            case ALL_ROWS:
            case TASK_SYNC: {
                table = "todo";
                break;
            }
            // Inserting through a counter URI adds a list to Cat.
            case CATEGORY_COUNTER: {
                table = "Cat";
                break;
            }
            case CAT_ALL_ROWS:
            case CAT_LIST_SYNC: {
                table = "Cat";
                break;
            }
            case DEL_T_LOG_ALL_ROWS: {
                table = "del_t_log";
                break;
            }
            case DEL_L_LOG_ALL_ROWS: {
                table = "del_l_log";
                break;
            }
            case SYNC_LISTS: {
                table = "sync_l";
                break;
            }
            case DEL_FOR_SYNC: {
                table = "dl_f_sync";
                break;
            }
            // Only ALARMS inserts into ds_notf; the summary URI throws.
            case ALARMS: {
                table = "ds_notf";
                break;
            }
            case SYNC_TMP:
            case API_DEL_TMP:
            case SYNC_TMP_LISTS: {
                table = syncTable(uriMatcher.match(uri));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long id = sqlDB.insert(table, nonNullColumn, values);
        if(getContext()!=null)
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns a relative URI such as simpletodo_db/42, whose last segment is the new row id. A
        // failed insert gives simpletodo_db/-1.
        return Uri.parse("simpletodo_db/"+ id);
    }

    @Override
    public final boolean onCreate() {
        // SQLiteOpenHelper opens or creates the database only when first asked, so this does not
        // touch the disk.
        dbHelper = new TodoDbHelper(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Defaults to the task table; cases that read other tables replace it.
        queryBuilder.setTables("todo");
        int position;
        int match=uriMatcher.match(uri);


        switch (match) {
            case ALL_ROWS: {
                queryBuilder.setTables("todo");
                break;
            }
            // Position 77 and position 0 both union positions 1 to 5. The flag passed on records
            // which of the two URIs was matched.
            case POSITION77:
            case POSITION0:{
                // Each subquery gets state "0" and the caller's selection inlined. For a union,
                // projection, selectionArgs and sortOrder play no part, so the selection must
                // carry its values as literals.
                String[] qs=new String[5];
                qs[0]= TaskQueries.positionQueryExtended(getContext(), 1, "0", selection, true,
                        match==POSITION77);
                qs[1]=TaskQueries.positionQueryExtended(getContext(), 2, "0", selection, true,
                        match==POSITION77);
                qs[2]=TaskQueries.positionQueryExtended(getContext(), 3, "0", selection, true,
                                match==POSITION77);
                qs[3]=TaskQueries.positionQueryExtended(getContext(), 4, "0", selection, true,
                        match==POSITION77);
                qs[4]=TaskQueries.positionQueryExtended(getContext(), 5, "0", selection, true,
                        match==POSITION77);
                // The whole union is sorted once by type, then alarm time, then the user's sort
                // field.
                String qStr =queryBuilder.buildUnionQuery(qs, defaultSortOrder(), null);

                Cursor c= dbHelper.getReadableDatabase().rawQuery(qStr, null);


                if (getContext()!=null) {
                    // Any change notified under baseUri tells this cursor to reload.
                    c.setNotificationUri(getContext().getContentResolver(),baseUri);
                }


                return c;
            }
            case POSITION1:
            case POSITION2:
            case POSITION3:
            case POSITION4: {
                // Example: pos/5 matched POSITION4, but the number read here is 5, so the
                // position-5 query runs.
                position=Integer.valueOf(uri.getLastPathSegment());

                // A one-element union is just that query with the ORDER BY added.
                String qStr =queryBuilder.buildUnionQuery(new String[]{
                        TaskQueries.positionQuery(getContext(), position, "0", selection, false)
                }, defaultSortOrder(), null);
                Cursor c= dbHelper.getReadableDatabase().rawQuery(qStr, null);

                if (getContext()!=null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }

                return c;
            }
            case POSITION5: {
                // Asks for position 0 with state "1", newest alarm first, then by type and the
                // user's sort field.
                String qStr =queryBuilder.buildUnionQuery(new String[]{
                        TaskQueries.positionQuery(getContext(), 0, "1", selection, false)
                }, appendSortOrder("_alrm_t desc,type desc,"), null);
                Cursor c= dbHelper.getReadableDatabase().rawQuery(qStr, null);

                if (getContext()!=null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }

                return c;
            }
            case SEARCH_WITH_ARGS:
            case SEARCH: {
                String state="0";


                // The same five positions as POSITION0, built with positionQuery instead of the
                // extended form.
                String  qStr =queryBuilder.buildUnionQuery(new String[]{
                        TaskQueries.positionQuery(getContext(), 1, state, selection, true),
                        TaskQueries.positionQuery(getContext(), 2, state, selection, true),
                        TaskQueries.positionQuery(getContext(), 3, state, selection, true),
                        TaskQueries.positionQuery(getContext(), 4, state, selection, true),
                        TaskQueries.positionQuery(getContext(), 5, state, selection, true)
                }, defaultSortOrder(), null);

                Cursor c= dbHelper.getReadableDatabase().rawQuery(qStr, null);


                if (getContext()!=null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }


                return c;

            }
            case POSITION_COUNTER: {
                // Example: filters/3 returns three count rows, for filters 0, 1 and 2.
                Cursor c = queryPositionCounts(Integer.valueOf(uri.getLastPathSegment()), selection);
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;

            }

            case SINGLE_ROW: {
                String rowID= uri.getLastPathSegment();
                // simpletodo_db/0 adds no _id clause, so it reads every task that passes the
                // caller's selection.
                if(Integer.valueOf(rowID)!=0)
                queryBuilder.appendWhere("_id=" + rowID);
                Cursor c=null;
                if(c==null){
                    c = queryBuilder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null,
                        null, sortOrder);

                }
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case CATEGORY_COUNTER:
            case CAT_ALL_ROWS: {
                queryBuilder.setTables("Cat,todo");
                // The counter URI's number picks the filter; the plain Cat URI uses filter 0.
                String filter = TaskUtils.getFilterSelection(
                        Integer.valueOf(match == CATEGORY_COUNTER ? uri.getLastPathSegment() : "0"));
                String joinWhere = " WHERE todo.category=Cat._id AND " + filter;
                String where = " WHERE " + filter;
                // Fallback names when there is no context. Either name is placed inside quoted
                // SQL.
                String defaultListName = "Default";
                String allListsName = "All lists";
                if (getContext() != null) {
                    // the names go into SQL literals, so quotes are doubled
                    defaultListName = getContext().getString(R.string.default_list).replace("'", "''");
                    allListsName = getContext().getString(R.string.name_all_lists).replace("'", "''");
                }
                // lists that have no matching tasks
                String emptyListsQuery = "SELECT Cat._id AS  _id,_n,0 AS tasks_count,0 AS H,Cat._cd AS C, IFNULL(_c_clr,'0') AS _c_clr FROM Cat WHERE Cat._id not in (select distinct category FROM todo"
                        + where + ")";
                // Three branches: row 0 for the default list (H 1), real lists with matching tasks
                // counted per _n, and real lists with none, counted as 0.
                String listsQuery = queryBuilder.buildUnionQuery(new String[]{
                        "SELECT 0 AS _id,'" + defaultListName + "' AS  _n,count(*)  AS tasks_count,1  AS H,0 AS C,'"
                                + TaskUtils.defColor + "' AS _c_clr FROM todo" + where
                                + (!where.isEmpty() ? " AND category=0" : " WHERE category=0 OR category is null"),
                        "SELECT Cat._id AS  _id,_n,count(*)  AS tasks_count,0  AS H,Cat._cd AS C, IFNULL(_c_clr,'0') AS _c_clr FROM Cat,todo"
                                + joinWhere + " GROUP BY _n",
                        emptyListsQuery}, null, null);
                // Rows end sorted with H highest first: "All lists" (H 2, counter only), the
                // default list (H 1), then real lists (H 0) by C or the caller's order, then by
                // name.
                String fullQuery;
                if (match == CAT_ALL_ROWS) {
                    // the second copy counts the rows with _st=1 into cnt_dn
                    String countedQuery = listsQuery.replace("SELECT ", "SELECT  0 as cnt_dn,");
                    // Example, where the filter text contains _st=0: a list with 3 open and 2 done
                    // tasks gives 3 and 0 from the first copy and 0 and 2 from the second. The
                    // group then sums these to tasks_count 3 and cnt_dn 2.
                    fullQuery = "Select sum(cnt_dn)  as cnt_dn, _id,_n,sum(tasks_count) as tasks_count,H,C,_c_clr from("
                            + countedQuery + " union all " + countedQuery.replace(" UNION ALL "
                            + emptyListsQuery.replace("SELECT ", "SELECT  0 as cnt_dn,"), "").replace("_st=0", "_st=1")
                            .replace("count(*)", "0").replace(" 0 as cnt_dn", " count(*) as cnt_dn")
                            + ") group by _id,_n,H,C,_c_clr";
                } else {
                    // Row -1 is blank and is removed again by the outer filter. Row -2 counts
                    // every task under the filter as "All lists".
                    fullQuery = "SELECT -1  AS  _id,''  AS  _n,-1 AS tasks_count,3  AS H,0 AS C,'0' AS _c_clr Union All SELECT -2  AS  _id,'"
                            + allListsName + "'  AS  _n,count(*)  AS tasks_count,2  AS H,0 AS C,'0' AS _c_clr FROM todo" + where
                            + " Union All " + listsQuery;
                }
                // Each row also gets its list's enabled flag and order and its count of pending alarms
                // (a_cnt, as the disable dialog lists them); the blank row -1 is left out, the selection filters the rows and the sort
                // order sorts the lists below the fixed rows (H).
                Cursor c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM (SELECT q.*,IFNULL(Cat._c_enbl,1) AS _c_enbl,IFNULL(Cat._c_ord,0) AS _c_ord,q.C AS _cd,"
                        + "(SELECT count(*) FROM todo WHERE todo.category=q._id AND " + TaskUtils.buildAlarmQuery(System.currentTimeMillis(), true, false) + ") AS a_cnt FROM (" + fullQuery + ") q LEFT JOIN Cat ON Cat._id=q._id) WHERE _id!=-1"
                        + (android.text.TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")") + " ORDER BY H DESC," + (android.text.TextUtils.isEmpty(sortOrder) ? "C ASC" : sortOrder) + ",_n ASC", selectionArgs);
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case CAT_REAL: {
                // Plain list rows with the caller's projection, selection, arguments and order.
                queryBuilder.setTables("Cat");
                Cursor c = null;
                if (c == null) {
                    c = queryBuilder.query(dbHelper.getReadableDatabase(),
                            projection, selection, selectionArgs, null,
                            null, sortOrder);
                }
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case CAT_SINGLE_ROW: {
                queryBuilder.setTables("Cat");
                String rowID= uri.getLastPathSegment();
                // An id of 0 or less adds no _id clause, so Cat/0 reads every list that passes the
                // selection.
                if(Integer.valueOf(rowID)>0)
                queryBuilder.appendWhere("_id=" + rowID);
                Cursor c=null;
                if(c==null){
                    c = queryBuilder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null,
                        null, sortOrder);

                }
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case DEL_T_LOG_ALL_ROWS: {
                // Deleted-task log rows, read as stored.
                queryBuilder.setTables("del_t_log");
                Cursor c = null;
                if (c == null) {
                    c = queryBuilder.query(dbHelper.getReadableDatabase(),
                            projection, selection, selectionArgs, null,
                            null, sortOrder);
                }
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case DEL_L_LOG_ALL_ROWS: {
                // Deleted-list log rows, read as stored.
                queryBuilder.setTables("del_l_log");
                Cursor c = null;
                if (c == null) {
                    c = queryBuilder.query(dbHelper.getReadableDatabase(),
                            projection, selection, selectionArgs, null,
                            null, sortOrder);
                }
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case TASK_SYNC_COUNTER: {
                // Returns four rows keyed by TT. Rows 1 and 2 hold the task counts under filters 1
                // and 2; rows 3 and 4 hold the earliest _alrm_t under filters 2 and 3. No
                // notification URI is set.
                return dbHelper.getReadableDatabase().rawQuery(queryBuilder.buildUnionQuery(new String[]{
                        "SELECT  1  AS  TT , count(_id)  AS  CNT  FROM todo WHERE " + TaskUtils.getFilterSelection(1),
                        "SELECT  2  AS  TT , count(_id)  AS  CNT  FROM todo WHERE " + TaskUtils.getFilterSelection(2),
                        "SELECT  3  AS  TT , min(_alrm_t) AS  CNT  FROM todo WHERE " + TaskUtils.getFilterSelection(2),
                        "SELECT  4  AS  TT , min(_alrm_t) AS  CNT  FROM todo WHERE " + TaskUtils.getFilterSelection(3)
                }, null, null), null);
            }
            case SYNC_LISTS:
            case DEL_FOR_SYNC:
            case ALARMS:
            case SUMMARY: {
                // SUMMARY joins each task with its list; the left outer join keeps tasks that have
                // no Cat row.
                queryBuilder.setTables(match == SYNC_LISTS ? "sync_l" : match == DEL_FOR_SYNC ? "dl_f_sync" : match == ALARMS ? "ds_notf"
                        : "todo LEFT OUTER JOIN Cat ON (todo.category=Cat._id)");
                Cursor c = queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case SYNC_TMP:
            case API_DEL_TMP:
            case SYNC_TMP_LISTS: {
                // The sync work tables are read without a notification URI.
                queryBuilder.setTables(syncTable(match));
                return queryBuilder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            }
            case PENDING_LOCAL: {
                // Local rows to push; a row left without a remote id (push-only mode) is created. The
                // list's remote id is read now, so a list pushed just before gets its own tasks.
                return dbHelper.getReadableDatabase().rawQuery("SELECT list_id,list_lcl_id,list_name,_c_enbl,lcl_id,id,title,status,note,settings,"
                        + "_alrm_t,_upd_dt,_is_ntime,deleted,CASE WHEN op_type=0 AND ifnull(id,'')='' THEN 1 ELSE op_type END AS op_type,"
                        + "ifnull(nullif((SELECT Cat._c_sync_id FROM Cat WHERE Cat._id=list_lcl_id),''),SYNC_ID_FROM_LCL) AS SYNC_ID_FROM_LCL FROM LCL_TMP_TBL", null);
            }
            case PENDING_REMOTE: {
                // Remote rows to apply: 4 new here, 5 newer than the local copy.
                return dbHelper.getReadableDatabase().rawQuery("SELECT * FROM SYNC_TMP_TBL WHERE op_type IN (4,5)", null);
            }
            // The same URI runs raw SQL in bulkInsert; reading it returns only these ids.
            case SQL_RAW: {
                // Remote ids of the lists deleted here, to delete on the server.
                return dbHelper.getReadableDatabase().rawQuery("SELECT DISTINCT _ls_id FROM del_l_log WHERE ifnull(_ls_id,'')!=''", null);
            }
            // A list whose remote id has no row in sync_l is compared with 0.
            case CAT_PUSH: {
                // Lists never sent, or changed since the last sync of their tasks.
                return dbHelper.getReadableDatabase().rawQuery("SELECT _id,_n,_c_sync_id FROM Cat WHERE ifnull(_c_sync_id,'')=''"
                        + " OR _c_upd_dt>ifnull((SELECT _lcl_upd_dt FROM sync_l WHERE _sl_id=Cat._c_sync_id),0)", null);
            }
            // A task that is gone leaves an empty summary; rows come in _tm order.
            case ALARMS_SUMMARY: {
                // One row per alarm that could not be shown, with the task's title.
                return dbHelper.getReadableDatabase().rawQuery("SELECT ds_notf._id AS _id, IFNULL(todo.summary,'') AS summary FROM ds_notf"
                        + " LEFT OUTER JOIN todo ON (todo._id=ds_notf._id) ORDER BY ds_notf._tm", null);
            }
            // MAX skips the NULL given by an empty table, so the result is NULL only when all four
            // are empty.
            case UPD_TAG:{
                // The newest change stamp (ms) across all four tables; default text stamps are left out.
                return dbHelper.getReadableDatabase().rawQuery("SELECT  MAX(mx) AS mx FROM " +
                        "(" +
                        "SELECT  MAX(_upd_dt) AS mx FROM todo WHERE typeof(_upd_dt)!='text' union all " +
                        "SELECT  MAX(_c_upd_dt) AS mx FROM Cat WHERE typeof(_c_upd_dt)!='text' union all " +
                        "SELECT  MAX(_td_dt) AS mx FROM del_t_log WHERE typeof(_td_dt)!='text' union all " +
                        "SELECT  MAX(_ld_dt) AS mx FROM del_l_log WHERE typeof(_ld_dt)!='text'" +
                        ")", null);
            }

            // TASK_SYNC, CAT_LIST_SYNC, the single-row sync and log URIs, SYNC_STATE and SYNC_LOGS
            // cannot be read and throw.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }


        Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null,
                null, sortOrder);
        ContentResolver cr = null;
        if (getContext() != null) {
            cr = getContext().getContentResolver();
            cursor.setNotificationUri(cr, baseUri);
        }
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table;

        int match=uriMatcher.match(uri);

        switch (match) {
            // Narrows to one task like SINGLE_ROW, but adds no _upd_dt stamp, so the values keep
            // the _upd_dt they carry.
            case TASK_SYNC_SINGLE_ROW: {
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
                table = "todo";
                break;
            }
            case DEL_T_LOG_ALL_ROWS: {
                table = "del_t_log";
                break;
            }
            case DEL_L_LOG_ALL_ROWS: {
                table = "del_l_log";
                break;
            }
            // All list URIs update Cat with the caller's selection as given.
            case CAT_ALL_ROWS:
            case CAT_REAL:
            case CAT_LIST_SYNC:
            case CATEGORY_COUNTER: {
                table = "Cat";
                break;
            }
            case SYNC_LISTS: {
                table = "sync_l";
                break;
            }
            case SYNC_TMP:
            case API_DEL_TMP:
            case SYNC_TMP_LISTS: {
                table = syncTable(match);
                break;
            }
            // Table-wide task updates are not stamped with _upd_dt, but they do touch the lists
            // afterwards.
            case ALL_ROWS:
            case TASK_SYNC: {
                table = "todo";
                break;
            }
            // Example: updating simpletodo_db/7 gives the selection "_id=7" and sets _upd_dt to
            // now. Cat/7 gets the same clause on Cat but no stamp.
            case SINGLE_ROW:
            case CAT_SINGLE_ROW: {
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
                table = "todo";
                if(match==CAT_SINGLE_ROW){
                    table = "Cat";
                    break;
                }
                values = stampUpdateTime(values);
                break;
            }
            // Position, search, summary, log single-row and the pending and raw SQL URIs cannot be
            // updated and throw.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();


        int rowsUpdated = sqlDB.update(table,
                values,
                selection,
                selectionArgs);
        if(getContext()!=null)
        getContext().getContentResolver().notifyChange(uri, null);
        // Runs after the update, so the subquery sees the rows' new values. It goes through
        // listSyncUri, which matches CAT_LIST_SYNC, so this call never reaches itself again.
        if(rowsUpdated!=0 && (match==SINGLE_ROW || match==ALL_ROWS))touchCategories(selection, selectionArgs);
        return rowsUpdated;
    }

    /**
     * Changes the caller's ContentValues in place, replacing any _upd_dt the caller set with the
     * current time in ms.
     */
    private ContentValues stampUpdateTime(ContentValues cv) {
        if (cv.containsKey("_upd_dt")) cv.remove("_upd_dt");
        cv.put("_upd_dt", System.currentTimeMillis());
        return cv;
    }

    /**
     * Builds one count query per filter index from 0 to positionCount-1 and joins them with UNION
     * ALL, so equal counts stay as separate rows.
     */
    private Cursor queryPositionCounts(int positionCount, String selection) {
        String qStr = "SELECT  count(*)  FROM  todo  WHERE " + (selection != null && !selection.isEmpty() ? (selection + " AND ") : "") + " ";
        String query;
        String[] qs=new String[positionCount];
        for (int i=0; i<positionCount;i++) {
            query = TaskUtils.getFilterSelection(i);
            qs[i]=qStr + query;
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        qStr =queryBuilder.buildUnionQuery(qs, null, null);
        // No arguments are bound, so the selection must carry its values inline.
        Cursor c = dbHelper.getReadableDatabase().rawQuery(qStr, null);
        return c;
    }
    /**
     * Any code besides SYNC_TMP and API_DEL_TMP gives SYNC_TMP_LISTS; the callers pass only the
     * three sync codes.
     */
    private static String syncTable(int match) {
        return match == SYNC_TMP ? "SYNC_TMP_TBL" : match == API_DEL_TMP ? "API_DEL_TMP_TBL" : "SYNC_TMP_LISTS";
    }

    /**
     * SQL_URI runs each value's sql_str (TaskSyncTask's work tables and reconcile steps).
     * SYNC_STATE_URI fills LCL_TMP_TBL with the local rows to push (see fillLocalSyncTable).
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = uriMatcher.match(uri);
        if (match == SQL_RAW) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Statements run one by one in array order. sql_args is split at every comma into
            // separate bind values; for example "a,b" binds two. A failing statement throws, and
            // the statements before it stay applied.
            for (ContentValues v : values) {
                db.execSQL(v.getAsString("sql_str"), v.containsKey("sql_args") ? v.getAsString("sql_args").split(",") : new Object[0]);
            }
            // A single notification on baseUri follows the whole batch.
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(baseUri, null);
            }
            return values.length;
        }
        if (match == SYNC_STATE) {
            // Only the first ContentValues is read. A missing re_ins_del counts as false, since
            // Boolean.TRUE.equals(null) is false.
            fillLocalSyncTable(values[0].getAsString("api_default_list_id"), values[0].getAsString("default_list_api_name"),
                    Boolean.TRUE.equals(values[0].getAsBoolean("re_ins_del")));
            return 1;
        }
        // Any other URI falls back to the platform default, which calls insert once per value.
        return super.bulkInsert(uri, values);
    }

    /**
     * Refills LCL_TMP_TBL (created by TaskSyncTask) with the tasks that were never synced or
     * changed after the last sync of their list, and, unless reInsert (push-only mode, where every
     * row is sent as new), with the local deletions of del_t_log. settings holds the marker and
     * "hour minute _alarm _rept _is_ntime _prnt _sn_pr _sn_cnt _sn_tacked _ton", the order
     * TaskSyncTask.applyTaskRow reads back.
     */
    private void fillLocalSyncTable(String defaultListId, String defaultListName, boolean reInsert) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Without a context the marker is empty, so settings then starts with the separating
        // space.
        String marker = getContext() != null ? getContext().getString(R.string.str_split1) : "";
        // The task's own remote list id wins, then its list's, then the default id bound at the ?;
        // empty strings count as missing through nullif. Each copy of this text adds one
        // placeholder.
        String listId = "ifnull(nullif(todo._tl_sync_id,''),ifnull(nullif(Cat._c_sync_id,''),?))";
        // Emptied first, so each call holds only this run's rows.
        db.execSQL("DELETE FROM LCL_TMP_TBL");
        // The five bound values must follow the placeholders in order: list id, default list name,
        // marker, list id, list id. Hours and minutes come from _alrm_t in ms, converted to local
        // time and cast to int. Example: 09:05 gives "marker 9 5 ...", and an empty _rept or _ton
        // gives the text null.
        db.execSQL("INSERT INTO LCL_TMP_TBL(list_id,list_lcl_id,list_name,_c_enbl,lcl_id,id,title,status,note,settings,_alrm_t,_upd_dt,"
                + "_is_ntime,deleted,op_type,SYNC_ID_FROM_LCL) SELECT " + listId + ",todo.category,ifnull(Cat._n,?),ifnull(Cat._c_enbl,1),"
                + "todo._id,todo._sync_id,todo.summary,CASE WHEN todo._st=1 THEN 'completed' ELSE 'needsAction' END,todo.description,"
                + "? || ' ' || CAST(strftime('%H',todo._alrm_t/1000,'unixepoch','localtime') AS INT) || ' '"
                + " || CAST(strftime('%M',todo._alrm_t/1000,'unixepoch','localtime') AS INT) || ' ' || todo._alarm || ' '"
                + " || ifnull(nullif(todo._rept,''),'null') || ' ' || todo._is_ntime || ' ' || ifnull(todo._prnt,0) || ' ' || todo._sn_pr"
                + " || ' ' || todo._sn_cnt || ' ' || todo._sn_tacked || ' ' || ifnull(nullif(todo._ton,''),'null'),"
                + "todo._alrm_t,todo._upd_dt,todo._is_ntime,0,0," + listId
                + " FROM todo LEFT OUTER JOIN Cat ON (todo.category=Cat._id) WHERE ifnull(todo._sync_id,'')=''"
                + " OR todo._upd_dt>ifnull((SELECT _lcl_upd_dt FROM sync_l WHERE _sl_id=" + listId + "),0)",
                new Object[]{defaultListId, defaultListName, marker, defaultListId, defaultListId});
        // In push-only mode deletions are left out, since every row is sent as new.
        if (!reInsert) {
            // Each log row becomes a deletion with deleted 1, local ids -1 and 0, the remote task
            // id _ts_id and the stamp _td_dt. A missing list id falls back to the default list.
            db.execSQL("INSERT INTO LCL_TMP_TBL(list_id,list_lcl_id,list_name,_c_enbl,lcl_id,id,title,status,note,settings,_alrm_t,_upd_dt,"
                    + "_is_ntime,deleted,op_type,SYNC_ID_FROM_LCL) SELECT ifnull(_d_tls_id,?),-1,'',1,0,_ts_id,'','needsAction','','',0,_td_dt,0,1,0,"
                    + "ifnull(_d_tls_id,?) FROM del_t_log", new Object[]{defaultListId, defaultListId});
        }
    }

    public static Uri positionUri(int position){
        // Example: positionUri(5) gives simpletodo_db/pos/5, which matches the POSITION4 code.
        return Uri.withAppendedPath(AppContProvider.baseUri, "pos" + "/" + position);
    }
    private String defaultSortOrder() {
        // Example: with sortField 0 and sortOrder 0, this gives "type ASC,_alrm_t ASC,summary
        // ASC".
        return appendSortOrder("type ASC,"+
                        "_alrm_t ASC,");
    }
    /**
     * The prefix must end with a comma, since the user's sort term is added straight after it.
     * sortField 0 sorts by summary, 1 by _dt, any other value by _upd_dt. sortOrder 0 sorts
     * ascending, any other value descending.
     */
    private String appendSortOrder(String sortOrderPrefix) {
        String sortBy;

        if(TaskUtils.sortField==0)sortBy= "summary";
        else if(TaskUtils.sortField==1)sortBy="_dt";
        else sortBy="_upd_dt";

        return sortOrderPrefix +(TaskUtils.sortOrder==0
                        ? sortBy+ " ASC"
                        : sortBy+ " DESC"
        );
    }
    private void touchCategories(String selection, String[] selectionArgs) {
        // Stamp the update time of every list that holds tasks matched by the selection.

        ContentValues cv = new ContentValues();
        cv.put("_c_upd_dt", System.currentTimeMillis());
        update( AppContProvider.listSyncUri,  cv,  String.format(
                "%s in (select distinct %s FROM %s%s)",
                "_id",
                "category",
                "todo",
                selection!=null?" WHERE "+selection:"")
                , selectionArgs);

    }
    /**
     * Same narrowing as the inline switch cases. Example: path .../12 with "_st=0" gives "_id=12
     * and _st=0", and an empty selection gives "_id=12".
     */
    private String appendIdClause(String selection, Uri uri) {
        if (selection != null && selection.trim().length() > 0) {
            selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
        } else {
            selection = "_id=" + uri.getLastPathSegment();
        }
        return selection;
    }
}
