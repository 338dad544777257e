package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.preference.PreferenceManager;

import com.mg.smplan.TaskUtils;
import com.mg.smplan.R;

public final class TodoDbHelper extends SQLiteOpenHelper {
    private static final int VERSION = 14;
    /**
     * Kept because onCreate and onUpgrade receive only the database, yet they need string
     * resources and the default shared preferences.
     */
    public final Context appContext;

    public TodoDbHelper(Context context) {
        super(context, "simpletodo_db.db", null, VERSION);
        appContext = context;
    }

    /**
     * Ids are fixed at 1 to 4, and the names are read from the given context's string resources at
     * call time, so they follow the language in effect then.
     */
    public static void insertDefaultCategories(Context context, SQLiteDatabase db) {
        TodoTables.insertCategory(db, context.getString(R.string.personalTextView), 1);
        TodoTables.insertCategory(db, context.getString(R.string.workTextView), 2);
        TodoTables.insertCategory(db, context.getString(R.string.shoppingTextView), 3);
        TodoTables.insertCategory(db, context.getString(R.string.othertextview), 4);
    }

    // Recreates the todo table and copies the old rows; null lists copy every column as is
    public static void rebuildTodoTable(SQLiteDatabase db, String inpColList, String outpColList) {
        // With "*" the rows are copied by position, so the old table must have the new table's
        // columns in the same order. An empty output list lets INSERT fill every column in
        // declared order.
        if (inpColList == null) inpColList = "*";
        if (outpColList == null) outpColList = "";
        else
            outpColList = "(" + outpColList + ")";
        // The rename, create, copy and drop are committed together by setTransactionSuccessful
        // before endTransaction.
        db.beginTransaction();
        db.execSQL("ALTER TABLE todo RENAME TO _temp_table;");

        // This must match the layout in onCreate. Rows sharing a _sync_id are dropped silently by
        // ON CONFLICT IGNORE, so only the first such row is kept.
        db.execSQL("create table todo(_id integer primary key autoincrement, category int not null, " +
                "summary text not null," + "description text , _dt long not null DEFAULT CURRENT_TIMESTAMP, " +
                "_st integer not null DEFAULT 0,  _alarm integer not null DEFAULT 0,  _ton text, " +
                "_alrm_t long not null DEFAULT 0,_rept text,_is_ntime integer not null DEFAULT 0,  " +
                "_prnt int,_upd_dt long not null DEFAULT CURRENT_TIMESTAMP, _sync_id text,_sn_pr integer " +
                "not null DEFAULT 0,  _sn_cnt integer not null DEFAULT 0,  _sn_tacked integer not null " +
                "DEFAULT 0,  _fl_scrn integer not null DEFAULT 0,  _tl_sync_id TEXT,_pr_m integer not null " +
                "DEFAULT 0,  _pr_wk integer not null DEFAULT 0,  _pr_h_wk integer not null DEFAULT 0,  " +
                "_pr_d integer not null DEFAULT 0,  _pr_h integer not null DEFAULT 0,_en_t long not null " +
                "DEFAULT 0,UNIQUE(_sync_id  ) ON CONFLICT IGNORE);");

        db.execSQL("INSERT INTO todo" + outpColList + " SELECT " + inpColList + " FROM _temp_table");
        db.execSQL("DROP TABLE _temp_table");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.setVersion(VERSION);
        // This must stay column for column identical to the table built in rebuildTodoTable.
        db.execSQL("create table todo(_id integer primary key autoincrement, category int not null, " +
                "summary text not null,description text , _dt long not null DEFAULT CURRENT_TIMESTAMP, " +
                "_st integer not null DEFAULT 0,  _alarm integer not null DEFAULT 0,  _ton text, " +
                "_alrm_t long not null DEFAULT 0,_rept text,_is_ntime integer not null DEFAULT 0,  " +
                "_prnt int,_upd_dt long not null DEFAULT CURRENT_TIMESTAMP, _sync_id text,_sn_pr integer " +
                "not null DEFAULT 0,  _sn_cnt integer not null DEFAULT 0,  _sn_tacked integer not null " +
                "DEFAULT 0,  _fl_scrn integer not null DEFAULT 0,  _tl_sync_id TEXT,_pr_m integer not null " +
                "DEFAULT 0,  _pr_wk integer not null DEFAULT 0,  _pr_h_wk integer not null DEFAULT 0,  " +
                "_pr_d integer not null DEFAULT 0,  _pr_h integer not null DEFAULT 0,_en_t long not null " +
                "DEFAULT 0,UNIQUE(_sync_id  ) ON CONFLICT IGNORE);");
        db.execSQL("create table Cat(_id integer primary key autoincrement, _n text not null, " +
                "_cd long not null DEFAULT CURRENT_TIMESTAMP,_c_upd_dt long not null DEFAULT CURRENT_TIMESTAMP, " +
                "_c_sync_id text,_c_clr text,_c_ord integer not null default 0,_c_min_upd text," +
                "_c_enbl integer not null default 1,_c_hsv TEXT ,UNIQUE(_n  ) ON CONFLICT IGNORE);");
        db.execSQL("create table del_l_log(_ll_id integer not null, _ls_id text not null, " +
                "_ld_dt long not null DEFAULT CURRENT_TIMESTAMP,UNIQUE(_ls_id  ) ON CONFLICT IGNORE);");
        db.execSQL("create table del_t_log(_d_tls_id text, _ts_id text not null, " +
                "_td_dt long not null DEFAULT CURRENT_TIMESTAMP,UNIQUE(_ts_id  ) ON CONFLICT IGNORE);");
        // REPLACE on _w_id keeps at most one row per id; inserting an existing id overwrites that
        // row.
        db.execSQL("create table t_wi(_w_id integer not null UNIQUE ON CONFLICT REPLACE, " +
                "_w_tm long not null ,_t_tm long not null );");
        db.execSQL("create table  sync_l(_sl_id TEXT NOT NULL UNIQUE ON CONFLICT ignore , _upd_dt TEXT ," +
                "_lcl_upd_dt LONG not null default 0,_lt_tg TEXT );");
        db.execSQL("create table dl_f_sync(_ds_id TEXT NOT NULL UNIQUE ON CONFLICT ignore  );");
        db.execSQL("create table  ds_notf(_id integer NOT NULL , _tm long not null DEFAULT 0  );");
        insertDefaultCategories(appContext, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // When the versions are equal or reversed, every step is skipped, and onDowngrade does
        // nothing either.
        if (newVersion > oldVersion) {
            // Version 1 lacks these columns; adding them here lets later steps read them.
            if (oldVersion < 2) {
                db.beginTransaction();
                db.execSQL(" alter table todo add _prnt int ;");
                db.execSQL(" alter table todo add _is_ntime int not null default 0;");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (oldVersion < 3) {
                // For old version 2 the list ends with _prnt,_is_ntime, and the input side reads
                // IFNULL(_is_ntime,0) so nulls fit the not null column. For old version 1 the list
                // stops at _rept, so _prnt and _is_ntime take the new defaults.
                String inpTodoTableColList = "_id,category,summary,description,_dt,_st,_alarm,_ton,_alrm_t,_rept"
                        + (oldVersion > 1 ? ",_prnt,_is_ntime" : "");
                rebuildTodoTable(db,
                        inpTodoTableColList.replace("_is_ntime", "IFNULL(_is_ntime,0) AS _is_ntime"),
                        inpTodoTableColList
                );
                db.beginTransaction();
                // Rows already in del_l_log are discarded, and the table starts empty.
                db.execSQL("DROP TABLE IF EXISTS del_l_log");
                db.execSQL("create table del_l_log(_ll_id integer not null, _ls_id text not null, " +
                        "_ld_dt long not null DEFAULT CURRENT_TIMESTAMP,UNIQUE(_ls_id  ) ON CONFLICT IGNORE);");
                db.execSQL("create table if not exists del_t_log(_d_tls_id text, _ts_id text not null, _td_dt long not null DEFAULT CURRENT_TIMESTAMP,UNIQUE(_ts_id  ) ON CONFLICT IGNORE);");
                // Runs after del_t_log is sure to exist, because the rebuild renames that table.
                TodoTables.rebuildDelTLog(db);
                // Cat is recreated empty and then refilled by insertDefaultCategories once this
                // transaction is committed.
                db.execSQL("DROP TABLE IF EXISTS Cat");
                db.execSQL("create table Cat(_id integer primary key autoincrement, _n text not null, " +
                        "_cd long not null DEFAULT CURRENT_TIMESTAMP,_c_upd_dt long not null DEFAULT CURRENT_TIMESTAMP, " +
                        "_c_sync_id text,_c_clr text,_c_ord integer not null default 0,_c_min_upd text," +
                        "_c_enbl integer not null default 1,_c_hsv TEXT ,UNIQUE(_n  ) ON CONFLICT IGNORE);");
                db.setTransactionSuccessful();
                db.endTransaction();
                insertDefaultCategories(appContext, db);
                db.beginTransaction();
                db.execSQL("UPDATE todo SET _sn_pr=0 where _sn_cnt is null");
                db.execSQL("UPDATE todo SET _sn_cnt=0 where _sn_pr is null");
                db.execSQL("UPDATE todo SET _sn_tacked=0 where _sn_tacked is null");
                db.execSQL("UPDATE todo SET _is_ntime=0 where _is_ntime is null");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            // Only a version 3 Cat lacks _c_clr; older ones were recreated above with it.
            if (oldVersion == 3) {
                db.execSQL(" alter table Cat add _c_clr text;");
            }
            // Example: old version 5 gets _c_ord and _c_min_upd here but not _c_clr, because each
            // gate is tested independently.
            if (oldVersion < 6 && oldVersion >= 3)
                db.execSQL(" alter table Cat add _c_ord integer;");
            if (oldVersion < 7 && oldVersion >= 3)
                db.execSQL(" alter table Cat add _c_min_upd text;");
            // Any old version below 8 loses its t_wi rows, because the table is dropped and
            // recreated.
            if (oldVersion < 8) {
                db.execSQL("DROP TABLE IF EXISTS t_wi");
                db.execSQL("create table t_wi(_w_id integer not null UNIQUE ON CONFLICT REPLACE, " +
                        "_w_tm long not null ,_t_tm long not null );");
            }
            // Below 3, the tables rebuilt above already hold the columns added from here on.
            if (oldVersion < 9 && oldVersion >= 3) {
                db.execSQL(" alter table todo add _fl_scrn integer not null default 0;");
            }
            if (oldVersion < 11 && oldVersion >= 3) {
                db.execSQL(" alter table Cat add _c_enbl integer not null default 1;");
            }
            // Replaces the s_lg table with sync_l and dl_f_sync. These are created without IF NOT
            // EXISTS, so they must not already exist at versions below 12.
            if (oldVersion < 12) {
                db.execSQL("DROP TABLE IF EXISTS s_lg");

                db.execSQL("create table  sync_l(_sl_id TEXT NOT NULL UNIQUE ON CONFLICT ignore , _upd_dt TEXT ," +
                        "_lcl_upd_dt LONG not null default 0,_lt_tg TEXT );");
                db.execSQL("create table dl_f_sync(_ds_id TEXT NOT NULL UNIQUE ON CONFLICT ignore  );");
                TodoTables.rebuildDelTLog(db);

                // Below 3 these columns already exist from the rebuilt tables, so adding them
                // again would fail.
                if (oldVersion >= 3) db.execSQL("ALTER TABLE todo ADD _tl_sync_id TEXT;");
                if (oldVersion >= 3) db.execSQL("ALTER TABLE Cat ADD _c_hsv TEXT ;");
                // Each task takes the smallest non-empty _c_sync_id of its category. Example: if
                // category 2 has _c_sync_id 'x', its tasks get 'x'; if its sync id is null or
                // empty, ifnull keeps the task's current value.
                db.execSQL("update  todo set _tl_sync_id=ifnull((select min(ifnull(Cat._c_sync_id,'')) " +
                        "from Cat where ifnull(Cat._c_sync_id,'')!='' and Cat._id=category),_tl_sync_id);");

                // Tasks in category 0 get the stored default list id, passed as a bound argument,
                // but only if the preference is non-null and non-empty.
                String tasks_def_list_id = PreferenceManager.getDefaultSharedPreferences(appContext).getString("strd_api_def_list_id", null);
                if (tasks_def_list_id != null && !tasks_def_list_id.isEmpty()) {
                    db.execSQL("update  todo set _tl_sync_id=? where category=0", new Object[]{tasks_def_list_id});
                }
            }
            if (oldVersion < 13) {
                db.execSQL("create table  ds_notf(_id integer NOT NULL , _tm long not null DEFAULT 0  );");
            }
            // Below 3 these six columns already exist from the rebuild, so they are added only to
            // newer tables.
            if (oldVersion < 14 && oldVersion >= 3) {
                db.execSQL(" alter table todo add _pr_m integer not null DEFAULT 0;");
                db.execSQL(" alter table todo add _pr_wk integer not null DEFAULT 0;");
                db.execSQL(" alter table todo add _pr_h_wk integer not null DEFAULT 0;");
                db.execSQL(" alter table todo add _pr_d integer not null DEFAULT 0;");
                db.execSQL(" alter table todo add _pr_h integer not null DEFAULT 0;");
                db.execSQL(" alter table todo add _en_t long not null DEFAULT 0;");
            }
            // Runs once the steps above have brought a version 4 table to the current layout, which
            // the rebuild's null column lists need.
            if (oldVersion == 4) {
                rebuildTodoTable(db, null, null);
            }
            // Runs after every upgrade, whatever the old version was.
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit().putInt("prf_wt_msg", 2).apply();
            TaskUtils.notificationId = 2;
        }
    }

    /**
     * The base method throws on a downgrade. This empty override leaves the schema as it is and
     * lets the open go ahead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
