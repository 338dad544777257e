package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class TodoTables {

    /**
     * Null _prnt, _is_ntime and _fl_scrn are read as 0. A _dt stored as text, such as the
     * CURRENT_TIMESTAMP default writes, is turned into epoch seconds by strftime and multiplied by
     * 1000, so readers get milliseconds either way.
     */
    public static final String[] ALL_COLUMNS = {
            "_id",
            "category",
            "summary",
            "_st",
            "_alarm",
            "_ton",
            "_alrm_t",
            "_rept",
            "IFNULL(_prnt,0) as _prnt",
            "IFNULL(_is_ntime,0) as _is_ntime",
            "_upd_dt",
            "_sync_id",
            "_sn_pr",
            "_sn_cnt",
            "_sn_tacked",
            "CASE WHEN typeof(_dt)='text' THEN strftime('%s',_dt)*1000 ELSE _dt END as _dt",
            "description",
            "IFNULL(_fl_scrn,0) as _fl_scrn",
            "_tl_sync_id",
            "_pr_m",
            "_pr_wk",
            "_pr_h_wk",
            "_pr_d",
            "_pr_h",
            "_en_t"};

    public static void insertCategory(SQLiteDatabase db, String cat_name, int i) {
        // the name is bound so that quotes in it cannot break the statement
        db.execSQL("INSERT INTO  Cat(_id,_n) VALUES(?,?);", new Object[]{i, cat_name});
    }

    public static ContentValues buildStatusValues(int status) {
        final ContentValues values = new ContentValues();
        values.put("_st", status);
        // The change time is in epoch milliseconds, the same unit the projection gives for _dt.
        values.put("_upd_dt", System.currentTimeMillis());
        return values;
    }

    public static void rebuildDelTLog(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL("ALTER TABLE del_t_log RENAME TO _del_temp_table ;");
        db.execSQL("create table del_t_log(_d_tls_id text, _ts_id text not null, _td_dt long not null " +
                "DEFAULT CURRENT_TIMESTAMP,UNIQUE(_ts_id  ) ON CONFLICT IGNORE);");
        // Columns are matched by position, and _d_tls_id is set to null for every copied row.
        db.execSQL("INSERT INTO del_t_log SELECT null,_ts_id,_td_dt FROM _del_temp_table;");
        db.execSQL("DROP TABLE _del_temp_table;");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
