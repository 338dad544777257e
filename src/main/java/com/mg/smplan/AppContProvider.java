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

import com.mg.smplan.db.TodoDbHelper;

public class AppContProvider extends ContentProvider {
    private SQLiteOpenHelper dbHelper;


    private static final String AUTHORITY1 = "com.mg.smplan.contentprovider";


    public static final Uri baseUri = Uri.parse("content://" + AUTHORITY1 + "/simpletodo_db");
    public static final Uri sbdUri = Uri.parse("content://" + AUTHORITY1 + "/simpletodo_dbSBD");
    public static final Uri taskSyncUri = Uri.parse("content://" + AUTHORITY1 + "/simpletodo_db/TASK_SYNC");
    public static final Uri timeCatUri=Uri.withAppendedPath(baseUri, "Cat/TimeCat/");

    public static final Uri realCatUri=Uri.withAppendedPath(baseUri, "Cat/Real");
    public static final Uri catUri=Uri.withAppendedPath(baseUri, "Cat");
    public static final Uri delTaskLogUri=Uri.withAppendedPath(baseUri, "del_t_log");
    public static final Uri delListLogUri=Uri.withAppendedPath(baseUri, "del_l_log");
    public static final Uri listSyncUri=Uri.withAppendedPath(baseUri, "Cat/LIST_SYNC");
    public static final Uri searchUri=Uri.withAppendedPath(baseUri, "search");
    public static final Uri filtersUri = Uri.parse("content://" + AUTHORITY1 + "/filters");
    public static final Uri updTagUri = Uri.parse("content://" + AUTHORITY1 + "/" + "upd_tag");


    private static final int ALL_ROWS = 10;
    private static final int SINGLE_ROW = 20;

    private static final int POSITION0 = 40;
    private static final int POSITION1 = 50;
    private static final int POSITION2 = 60;
    private static final int POSITION3 = 70;
    private static final int POSITION4 = 80;
    private static final int POSITION5 = 90;
    private static final int POSITION77 = 203;
    private static final int POSITION_COUNTER = 30;

    private static final int SEARCH = 100;
    private static final int SEARCH_WITH_ARGS = 110;
    private static final int CATEGORY_COUNTER = 120;

    private static final int CAT_ALL_ROWS = 140;
    private static final int CAT_SINGLE_ROW = 130;
    private static final int CAT_REAL = 150;

    private static final int CAT_LIST_SYNC = 180;

    private static final int DEL_T_LOG_ALL_ROWS = 160;
    private static final int DEL_L_LOG_ALL_ROWS = 170;
    private static final int TASK_SYNC = 190;
    private static final int TASK_SYNC_COUNTER = 202;
    private static final int UPD_TAG = 204;
    private static final int DEL_T_LOG_SINGLE_ROW = 200;
    private static final int TASK_SYNC_SINGLE_ROW = 201;

    private static final UriMatcher uriMatcher;
    static {
        // Registration order matters where patterns overlap. The del log "/#" paths are added
        // twice; the second add with code 20 is SINGLE_ROW.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * Pattern matching for different query types
         * The # sign is a wildcard for numerics
         */

        uriMatcher.addURI(AUTHORITY1, "simpletodo_db", ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_dbSBD", TASK_SYNC_COUNTER);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/TASK_SYNC", TASK_SYNC);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/TASK_SYNC/#", TASK_SYNC_SINGLE_ROW);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_t_log", DEL_T_LOG_ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_t_log" + "/#", DEL_T_LOG_SINGLE_ROW);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_l_log", DEL_L_LOG_ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_t_log" + "/#", 20);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/del_l_log" + "/#", 20);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db", ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/0", POSITION0);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/1", POSITION1);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/2", POSITION2);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/3", POSITION3);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/4", POSITION4);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/5", POSITION5);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/pos" + "/77", POSITION77);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/" + "search", SEARCH);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/" + "search/", SEARCH_WITH_ARGS);
        uriMatcher.addURI(AUTHORITY1, "filters/#", POSITION_COUNTER);

        uriMatcher.addURI(AUTHORITY1, "upd_tag", UPD_TAG);

        // "#" matches digits only, so the literal pos, Cat, search and del log segments are
        // matched by their own entries and never reach SINGLE_ROW.
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/#", SINGLE_ROW);

        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat/Real", CAT_REAL);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat", CAT_ALL_ROWS);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat"+"/#", CAT_SINGLE_ROW);
        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat"+"/LIST_SYNC", CAT_LIST_SYNC);


        uriMatcher.addURI(AUTHORITY1, "simpletodo_db/Cat/TimeCat"+"/#", CATEGORY_COUNTER);
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {

        String table;
        int match=uriMatcher.match(uri);
        switch (match) {
            case SINGLE_ROW: {
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
            }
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
                table = "todo";
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
                break;
            }
            case CATEGORY_COUNTER: {
                table = "Cat";
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsDeleted = sqlDB.delete(table,selection, selectionArgs);
        if(getContext()!=null)
        getContext().getContentResolver().notifyChange(uri, null);
        // Lists are touched after the rows are deleted, so the subquery can only find tasks that
        // the selection still matches.
        if(rowsDeleted!=0 && (match==SINGLE_ROW || match==ALL_ROWS))touchCategories(selection, selectionArgs);
        return rowsDeleted;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        String nonNullColumn = null;
        String table;

        switch (uriMatcher.match(uri)) {
            case ALL_ROWS:
            case TASK_SYNC: {
                table = "todo";
                break;
            }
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
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long id = sqlDB.insert(table, nonNullColumn, values);
        if(getContext()!=null)
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse("simpletodo_db/"+ id);
    }

    @Override
    public final boolean onCreate() {
        dbHelper = new TodoDbHelper(getContext());
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("todo");
        int position;
        int match=uriMatcher.match(uri);


        switch (match) {
            case ALL_ROWS: {
                queryBuilder.setTables("todo");
                break;
            }
            // Position 77 and position 0 both union positions 1 to 4. The flag passed on records
            // which of the two URIs was matched.
            case POSITION77:
            case POSITION0:{
                String[] qs=new String[4];
                qs[0]= TaskQueries.positionQueryExtended(getContext(), 1, "0", selection, true,
                        match==POSITION77);
                qs[1]=TaskQueries.positionQueryExtended(getContext(), 2, "0", selection, true,
                        match==POSITION77);
                qs[2]=TaskQueries.positionQueryExtended(getContext(), 3, "0", selection, true,
                                match==POSITION77);
                qs[3]=TaskQueries.positionQueryExtended(getContext(), 4, "0", selection, true,
                        match==POSITION77);
                String qStr =queryBuilder.buildUnionQuery(qs, defaultSortOrder(), null);

                Cursor c= dbHelper.getReadableDatabase().rawQuery(qStr, null);


                if (getContext()!=null) {
                    c.setNotificationUri(getContext().getContentResolver(),baseUri);
                }


                return c;
            }
            case POSITION1:
            case POSITION2:
            case POSITION3:
            case POSITION4: {
                // The number at the end of the path picks the single position query.
                position=Integer.valueOf(uri.getLastPathSegment());

                String qStr =queryBuilder.buildUnionQuery(new String[]{
                        TaskQueries.positionQuery(getContext(), position, "0", selection, false)
                }, defaultSortOrder(), null);
                Cursor c= dbHelper.getReadableDatabase().rawQuery(qStr, null);

                if (getContext()!=null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }

                return c;
            }
            // Position 5 is the only query run with state "1", and it sorts by alarm time
            // descending first.
            case POSITION5: {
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
                Cursor c = queryPositionCounts(Integer.valueOf(uri.getLastPathSegment()), selection);
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;

            }

            case SINGLE_ROW: {
                String rowID= uri.getLastPathSegment();
                // Id 0 drops the _id restriction and queries the whole table. A non-numeric
                // segment cannot reach here because "#" matched it.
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
                // The counter URI takes the position filter from the path, while the all-lists URI
                // always uses position 0. The resulting filter is spliced into every branch.
                String filter = SqlFilters.positionFilter(
                        Integer.valueOf(match == CATEGORY_COUNTER ? uri.getLastPathSegment() : "0"));
                String joinWhere = " WHERE todo.category=Cat._id AND " + filter;
                String where = " WHERE " + filter;
                String defaultListName = "Default";
                String allListsName = "All lists";
                if (getContext() != null) {
                    // the names go into SQL literals, so quotes are doubled
                    defaultListName = getContext().getString(R.string.name_default_list).replace("'", "''");
                    allListsName = getContext().getString(R.string.name_all_lists).replace("'", "''");
                }
                // lists that have no matching tasks
                String emptyListsQuery = "SELECT Cat._id AS  _id,_n,0 AS tasks_count,0 AS H,Cat._cd AS C, IFNULL(_c_clr,'0') AS _c_clr FROM Cat WHERE Cat._id not in (select distinct category FROM todo"
                        + where + ")";
                String listsQuery = queryBuilder.buildUnionQuery(new String[]{
                        "SELECT 0 AS _id,'" + defaultListName + "' AS  _n,count(*)  AS tasks_count,1  AS H,0 AS C,'"
                                + AppSettings.defaultListColor + "' AS _c_clr FROM todo" + where
                                + (!where.isEmpty() ? " AND category=0" : " WHERE category=0 OR category is null"),
                        "SELECT Cat._id AS  _id,_n,count(*)  AS tasks_count,0  AS H,Cat._cd AS C, IFNULL(_c_clr,'0') AS _c_clr FROM Cat,todo"
                                + joinWhere + " GROUP BY _n",
                        emptyListsQuery}, null, null);
                String fullQuery;
                if (match == CAT_ALL_ROWS) {
                    // the second copy counts the rows with _st=1 into cnt_dn
                    String countedQuery = listsQuery.replace("SELECT ", "SELECT  0 as cnt_dn,");
                    fullQuery = "Select sum(cnt_dn)  as cnt_dn, _id,_n,sum(tasks_count) as tasks_count,H,C,_c_clr from("
                            + countedQuery + " union all " + countedQuery.replace(" UNION ALL "
                            + emptyListsQuery.replace("SELECT ", "SELECT  0 as cnt_dn,"), "").replace("_st=0", "_st=1")
                            .replace("count(*)", "0").replace(" 0 as cnt_dn", " count(*) as cnt_dn")
                            + ") group by _id,_n,H,C,_c_clr";
                } else {
                    // The counter variant puts two extra rows first, with H 3 and H 2, so they
                    // sort above the default list (H 1) and real lists (H 0).
                    fullQuery = "SELECT -1  AS  _id,''  AS  _n,-1 AS tasks_count,3  AS H,0 AS C,'0' AS _c_clr Union All SELECT -2  AS  _id,'"
                            + allListsName + "'  AS  _n,count(*)  AS tasks_count,2  AS H,0 AS C,'0' AS _c_clr FROM todo" + where
                            + " Union All " + listsQuery;
                }
                Cursor c = dbHelper.getReadableDatabase().rawQuery(fullQuery + " ORDER BY H DESC,C ASC,_n ASC", null);
                if (getContext() != null) {
                    c.setNotificationUri(getContext().getContentResolver(), baseUri);
                }
                return c;
            }
            case CAT_REAL: {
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
                // Only a positive id adds an _id filter; zero or a negative id returns every Cat
                // row that matches the selection.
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
                return dbHelper.getReadableDatabase().rawQuery(queryBuilder.buildUnionQuery(new String[]{
                        "SELECT  1  AS  TT , count(_id)  AS  CNT  FROM todo WHERE " + SqlFilters.positionFilter(1),
                        "SELECT  2  AS  TT , count(_id)  AS  CNT  FROM todo WHERE " + SqlFilters.positionFilter(2),
                        "SELECT  3  AS  TT , min(_alrm_t) AS  CNT  FROM todo WHERE " + SqlFilters.positionFilter(2),
                        "SELECT  4  AS  TT , min(_alrm_t) AS  CNT  FROM todo WHERE " + SqlFilters.positionFilter(3)
                }, null, null), null);
            }
            case UPD_TAG:{
                // The newest change stamp across all four tables.
                return dbHelper.getReadableDatabase().rawQuery("SELECT  MAX(mx) AS mx FROM " +
                        "(" +
                        "SELECT  MAX(_upd_dt) AS mx FROM todo union all " +
                        "SELECT  MAX(_c_upd_dt) AS mx FROM Cat union all " +
                        "SELECT  MAX(_td_dt) AS mx FROM del_t_log union all " +
                        "SELECT  MAX(_ld_dt) AS mx FROM del_l_log" +
                        ")", null);
            }

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }


        // Only ALL_ROWS breaks out of the switch to reach this query.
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
            case CAT_ALL_ROWS:
            case CAT_LIST_SYNC:
            case CATEGORY_COUNTER: {
                table = "Cat";
                break;
            }
            case ALL_ROWS:
            case TASK_SYNC: {
                table = "todo";
                break;
            }
            case SINGLE_ROW:
            case CAT_SINGLE_ROW: {
                if (selection != null && selection.trim().length() > 0) {
                    selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
                } else {
                    selection = "_id=" + uri.getLastPathSegment();
                }
                // A single task row gets a fresh _upd_dt. A single list row updates Cat with
                // values left as given.
                table = "todo";
                if(match==CAT_SINGLE_ROW){
                    table = "Cat";
                    break;
                }
                values = stampUpdateTime(values);
                break;
            }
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
        // Only the single-row and all-rows task URIs touch lists. The update goes through the
        // list-sync URI, whose code is not in this condition, so the call does not loop back into
        // itself.
        if(rowsUpdated!=0 && (match==SINGLE_ROW || match==ALL_ROWS))touchCategories(selection, selectionArgs);
        return rowsUpdated;
    }

    /**
     * Any caller-supplied _upd_dt is replaced with the current time. The same ContentValues object
     * is changed in place.
     */
    private ContentValues stampUpdateTime(ContentValues cv) {
        if (cv.containsKey("_upd_dt")) cv.remove("_upd_dt");
        cv.put("_upd_dt", System.currentTimeMillis());
        return cv;
    }

    private Cursor queryPositionCounts(int positionCount, String selection) {
        // Gives one count row per position from 0 up to positionCount minus 1. A count of 0 makes
        // an empty union.
        String qStr = "SELECT  count(*)  FROM  todo  WHERE " + (selection != null && !selection.isEmpty() ? (selection + " AND ") : "") + " ";
        String query;
        String[] qs=new String[positionCount];
        for (int i=0; i<positionCount;i++) {
            query = SqlFilters.positionFilter(i);
            qs[i]=qStr + query;
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        qStr =queryBuilder.buildUnionQuery(qs, null, null);
        Cursor c = dbHelper.getReadableDatabase().rawQuery(qStr, null);
        return c;
    }
    public static Uri positionUri(int position){
        return Uri.withAppendedPath(AppContProvider.baseUri, "pos" + "/" + position);
    }
    private String defaultSortOrder() {
        return appendSortOrder("type ASC,"+
                        "_alrm_t ASC,");
    }
    private String appendSortOrder(String sortOrderPrefix) {
        String sortBy;

        // sortBy 0 sorts by summary, 1 by _dt, and any other value by _upd_dt. sortOrder 0 is
        // ascending and any other value is descending.
        if(AppSettings.sortBy==0)sortBy= "summary";
        else if(AppSettings.sortBy==1)sortBy="_dt";
        else sortBy="_upd_dt";

        return sortOrderPrefix +(AppSettings.sortOrder==0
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
    private String appendIdClause(String selection, Uri uri) {
        if (selection != null && selection.trim().length() > 0) {
            selection = "_id=" + uri.getLastPathSegment() + " and " + selection;
        } else {
            selection = "_id=" + uri.getLastPathSegment();
        }
        return selection;
    }
}
