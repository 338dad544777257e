package backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mg.smplan.DelayedRunnable;
import com.mg.smplan.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages data backup, restore, and export functionalities for the application.
 * <p>
 * This manager handles:
 * <ul>
 * <li>Exporting database entries (Categories and Tasks) into a JSON file.</li>
 * <li>Importing data from a JSON file into the local SQLite database.</li>
 * <li>Duplicate handling during import.</li>
 * </ul>
 * <p>
 * It utilizes Android's Storage Access Framework (SAF) for file pickers.
 */
public final class BackupManager {

    /** Single-thread executor for file I/O tasks. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Flag indicating if a backup or restore operation is currently in progress. */
    public volatile boolean busy = false;

    /**
     * Flags holding the argument last passed to {@link #startExport} and {@link #startImport}.
     */
    public boolean exportFlag = false;
    /**
     * These flags only record the last argument; nothing in this class reads them.
     */
    public boolean importFlag = false;

    /** The parent activity context. */
    public final Activity activity;

    /** The application's SQLite database instance. */
    public final SQLiteDatabase database;

    static {
        // The result is discarded, so this static block has no effect.
        TimeUnit.HOURS.toMillis(24L);
    }

    /**
     * Constructs the {@code BackupManager} with the required Activity and Database references.
     *
     * @param activity The activity context to access resources and start intents.
     * @param database The database instance for querying and inserting data.
     */
    public BackupManager(Activity activity, SQLiteDatabase database) {
        this.activity = activity;
        this.database = database;
    }

    /**
     * Helper method to read data from an InputStream into a String.
     *
     * @param is The input stream to read from.
     * @return The decoded UTF-8 string.
     * @throws IOException If an I/O error occurs.
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The stream is copied in 4096-byte chunks and decoded once at the end, so a multi-byte
        // UTF-8 character split across chunks is still decoded correctly.
        byte[] buffer = new byte[4096];
        int length;
        // Auto-close stream when done
        try (InputStream auto = is) {
            while ((length = auto.read(buffer, 0, buffer.length)) != -1) {
                result.write(buffer, 0, length);
            }
            result.flush();
        }
        return new String(result.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Queries the database for all Categories and Tasks and creates a JSON representation.
     * <p>
     * The export includes app metadata (app name, version) and skips columns
     * that are missing from the cursor.
     * </p>
     *
     * @return A {@link JSONObject} containing all exported data.
     * @throws JSONException If data serialization fails.
     */
    public final JSONObject exportJson() throws JSONException {
        // A failure in the app-info block below leaves the categories and tasks in the result;
        // only app_info is omitted.
        Context context = activity;
        JSONObject root = new JSONObject();
        JSONArray categoriesArray = new JSONArray();

        // --- Export Categories ---
        String catQuery = "SELECT * FROM Cat";
        try (Cursor catCursor = database.rawQuery(catQuery, null)) {

            // Define columns to verify existence before querying
            String[] catExplicitCols = {
                    "_id", "_n", "_cd", "_c_upd_dt",
                    "_c_clr", "_c_ord", "_c_enbl", "_c_hsv"
            };

            // A column missing from the cursor, or a value that fails to read, is left out of that
            // row's object instead of failing the export; importJson then reads the missing key as
            // 0 or "".
            while (catCursor.moveToNext()) {
                JSONObject catObj = new JSONObject();
                for (String colName : catExplicitCols) {
                    int columnIndex = catCursor.getColumnIndex(colName);
                    if (columnIndex != -1) {
                        try {
                            // Integer, long or text depending on the column
                            if (colName.equals("_id") || colName.equals("_c_ord") || colName.equals("_c_enbl"))
                                catObj.put(colName, catCursor.getInt(columnIndex));
                            else if (colName.equals("_cd") || colName.equals("_c_upd_dt"))
                                catObj.put(colName, catCursor.getLong(columnIndex));
                            else catObj.put(colName, catCursor.getString(columnIndex));
                        } catch (Exception ignored) {
                        }
                    }
                }
                // Every row is added, even one whose object stayed empty.
                categoriesArray.put(catObj);
            }
        }

        // --- Export Tasks ---
        JSONArray tasksArray = new JSONArray();
        String taskQuery = "SELECT * FROM todo";
        try (Cursor todoCursor = database.rawQuery(taskQuery, null)) {

            // Define task columns to verify
            String[] todoExplicitCols = {
                    "category", "summary", "description",
                    "_dt", "_st", "_alarm",
                    "_ton", "_alrm_t", "_rept",
                    "_is_ntime", "_upd_dt", "_sn_pr",
                    "_sn_cnt", "_sn_tacked", "_fl_scrn",
                    "_pr_m", "_pr_wk", "_pr_h_wk",
                    "_pr_d", "_pr_h", "_en_t"
            };

            while (todoCursor.moveToNext()) {
                JSONObject todoObj = new JSONObject();
                for (String colName : todoExplicitCols) {
                    int columnIndex = todoCursor.getColumnIndex(colName);
                    if (columnIndex != -1) {
                        try {
                            // These names must match the INTEGER columns of the temporary table in
                            // importJson. The same applies to the long and text lists below.
                            if (colName.equals("category") || colName.equals("_st")
                                    || colName.equals("_alarm") || colName.equals("_is_ntime")
                                    || colName.equals("_sn_pr") || colName.equals("_sn_cnt")
                                    || colName.equals("_sn_tacked") || colName.equals("_fl_scrn")
                                    || colName.equals("_pr_m") || colName.equals("_pr_wk")
                                    || colName.equals("_pr_h_wk") || colName.equals("_pr_d")
                                    || colName.equals("_pr_h")) {
                                todoObj.put(colName, todoCursor.getInt(columnIndex));
                            } else if (colName.equals("_dt") || colName.equals("_alrm_t")
                                    || colName.equals("_upd_dt") || colName.equals("_en_t")) {
                                todoObj.put(colName, todoCursor.getLong(columnIndex));
                            } else {
                                // The remaining fields (summary, description, _ton, _rept) are
                                // read as text and may be null; a put with a null value removes
                                // the key.
                                todoObj.put(colName, todoCursor.getString(columnIndex));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                tasksArray.put(todoObj);
            }
        }

        // Assemble the final JSON
        root.put("categories", categoriesArray);
        root.put("tasks", tasksArray);

        // Add App Info
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            JSONObject appInfoObj = new JSONObject();
            appInfoObj.put("app_name", context.getString(R.string.backup_app_name_title));
            appInfoObj.put("version_name", versionName);
            appInfoObj.put("version_code", versionCode);
            // This value is fixed at 14 and is not read from the database.
            appInfoObj.put("db_version_code", 14);
            root.put("app_info", appInfoObj);
        } catch (Exception e) {
            /*ignore*/
        }
        return root;
    }

    /**
     * Parses backup JSON data and imports it into the database.
     * <p>
     * This implementation uses a <b>Temporary Table</b> strategy.
     * It inserts all tasks into a temp table, then performs a single "Merge Insert"
     * query to copy them to the main table, skipping tasks whose category,
     * summary and description already exist there.
     * </p>
     *
     * @param root The JSON object containing the backup data.
     */
    public final void importJson(JSONObject root) {
        // These reads are discarded, so the app info in a backup has no effect on the import.
        JSONObject appInfo = root.optJSONObject("app_info");
        if (appInfo != null) {
            appInfo.optString("app_name");
            appInfo.optString("version_name");
            appInfo.optInt("version_code");
            appInfo.optInt("db_version_code");
        }

        JSONArray categories = root.optJSONArray("categories");
        JSONArray tasks = root.optJSONArray("tasks");

        // Map to keep track of Old Backup ID -> New Database ID relationship
        // Used to fix foreign keys for imported tasks
        Map<Integer, Integer> idMapping = new HashMap<>();
        String sql;

        // Every insert below runs in one transaction; any exception rolls back both the categories
        // and the tasks.
        database.beginTransaction();
        try {
            // 1. Create Temporary Table for staging data
            String tempTableName = "temp_imported_tasks";
            // The temp table has no constraints, so every task in the backup is staged, including
            // tasks that duplicate each other.
            sql = "CREATE TEMPORARY TABLE " + tempTableName + " (" +
                    "category INTEGER,summary TEXT,description TEXT,_dt INTEGER,_st INTEGER,_alarm INTEGER,_ton TEXT,_alrm_t INTEGER,_rept TEXT," +
                    "_is_ntime INTEGER,_upd_dt INTEGER,_sn_pr INTEGER,_sn_cnt INTEGER,_sn_tacked INTEGER,_fl_scrn INTEGER,_pr_m INTEGER,_pr_wk INTEGER,_pr_h_wk INTEGER,_pr_d INTEGER,_pr_h INTEGER,_en_t INTEGER);";
            // A table left on the connection by an earlier import is dropped first, so a second
            // import starts with an empty staging table.
            database.execSQL("DROP TABLE IF EXISTS " + tempTableName);
            database.execSQL(sql);

            // 2. Process Categories
            if (categories != null) {
                // Cache existing categories by name to avoid duplicates and map IDs correctly
                Map<String, Integer> existingCatsMap = new HashMap<>();
                try (Cursor cursor = database.rawQuery("SELECT _id, _n FROM Cat", null)) {
                    if (cursor != null) {
                        int idIdx = cursor.getColumnIndexOrThrow("_id");
                        int nameIdx = cursor.getColumnIndexOrThrow("_n");
                        while (cursor.moveToNext()) {
                            // If two categories share a name, the later row's id wins.
                            existingCatsMap.put(cursor.getString(nameIdx), cursor.getInt(idIdx));
                        }
                    }
                }

                // Insert new categories or map existing ones
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject catJson = categories.getJSONObject(i);
                    String name = catJson.optString("_n");
                    // A category without _id is read as 0. Tasks whose category is 0 are never
                    // remapped, so such a category gets no task links.
                    int oldId = catJson.optInt("_id");

                    // Categories are matched by name only; the other fields of an existing
                    // category are kept unchanged.
                    if (existingCatsMap.containsKey(name)) {
                        idMapping.put(oldId, existingCatsMap.get(name));
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("_n", name);
                        cv.put("_cd", catJson.optLong("_cd"));
                        cv.put("_c_upd_dt", catJson.optLong("_c_upd_dt"));
                        cv.put("_c_clr", catJson.optString("_c_clr"));
                        cv.put("_c_ord", catJson.optInt("_c_ord"));
                        cv.put("_c_enbl", catJson.optInt("_c_enbl"));
                        cv.put("_c_hsv", catJson.optString("_c_hsv"));
                        long newId = database.insert("Cat", null, cv);
                        // If the insert fails, the category is left unmapped, and its tasks fall
                        // back to category 0.
                        if (newId != -1) idMapping.put(oldId, (int) newId);
                    }
                }
            }

            // 3. Insert Tasks into Temporary Table
            if (tasks != null) {
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject taskJson = tasks.getJSONObject(i);
                    String summary = taskJson.optString("summary");
                    String description = taskJson.optString("description", null);
                    int oldCategoryId = taskJson.optInt("category");
                    // A task whose category is 0, or whose category id is not in the mapping, is
                    // stored with category 0.
                    int newCategoryId = 0;

                    // Re-map Category ID
                    if (oldCategoryId != 0) {
                        Integer mappedId = idMapping.get(oldCategoryId);
                        if (mappedId != null) newCategoryId = mappedId;
                    }

                    ContentValues taskCv = new ContentValues();
                    taskCv.put("category", newCategoryId);
                    taskCv.put("summary", summary);
                    taskCv.put("description", description);
                    taskCv.put("_dt", taskJson.optLong("_dt"));
                    taskCv.put("_st", taskJson.optInt("_st"));
                    taskCv.put("_alarm", taskJson.optInt("_alarm"));
                    taskCv.put("_ton", taskJson.optString("_ton"));
                    taskCv.put("_alrm_t", taskJson.optLong("_alrm_t"));
                    taskCv.put("_rept", taskJson.optString("_rept"));
                    taskCv.put("_is_ntime", taskJson.optInt("_is_ntime"));
                    taskCv.put("_upd_dt", taskJson.optLong("_upd_dt"));
                    taskCv.put("_sn_pr", taskJson.optInt("_sn_pr"));
                    taskCv.put("_sn_cnt", taskJson.optInt("_sn_cnt"));
                    taskCv.put("_sn_tacked", taskJson.optInt("_sn_tacked"));
                    taskCv.put("_fl_scrn", taskJson.optInt("_fl_scrn"));
                    taskCv.put("_pr_m", taskJson.optInt("_pr_m"));
                    taskCv.put("_pr_wk", taskJson.optInt("_pr_wk"));
                    taskCv.put("_pr_h_wk", taskJson.optInt("_pr_h_wk"));
                    taskCv.put("_pr_d", taskJson.optInt("_pr_d"));
                    taskCv.put("_pr_h", taskJson.optInt("_pr_h"));
                    taskCv.put("_en_t", taskJson.optLong("_en_t"));
                    // The insert result is not checked; a failed row is dropped without any error.
                    database.insert(tempTableName, null, taskCv);
                }
            }

            // 4. Migrate Data from Temp Table to Final Table (INSERT INTO ... SELECT)
            // Duplicates are filtered out in SQL.
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append("todo").append(" (");
            sb.append("category").append(", ");
            sb.append("summary").append(", ");
            sb.append("description").append(", ");
            sb.append("_dt").append(", ");
            sb.append("_st").append(", ");
            sb.append("_alarm").append(", ");
            sb.append("_ton").append(", ");
            sb.append("_alrm_t").append(", ");
            sb.append("_rept").append(", ");
            sb.append("_is_ntime").append(", ");
            sb.append("_upd_dt").append(", ");
            sb.append("_sn_pr").append(", ");
            sb.append("_sn_cnt").append(", ");
            sb.append("_sn_tacked").append(", ");
            sb.append("_fl_scrn").append(", ");
            sb.append("_pr_m").append(", ");
            sb.append("_pr_wk").append(", ");
            sb.append("_pr_h_wk").append(", ");
            sb.append("_pr_d").append(", ");
            sb.append("_pr_h").append(", ");
            sb.append("_en_t").append(") ");
            sb.append("SELECT ");
            sb.append("tmp.").append("category").append(", ");
            sb.append("tmp.").append("summary").append(", ");
            sb.append("tmp.").append("description").append(", ");
            sb.append("tmp.").append("_dt").append(", ");
            sb.append("tmp.").append("_st").append(", ");
            sb.append("tmp.").append("_alarm").append(", ");
            sb.append("tmp.").append("_ton").append(", ");
            sb.append("tmp.").append("_alrm_t").append(", ");
            sb.append("tmp.").append("_rept").append(", ");
            sb.append("tmp.").append("_is_ntime").append(", ");
            sb.append("tmp.").append("_upd_dt").append(", ");
            sb.append("tmp.").append("_sn_pr").append(", ");
            sb.append("tmp.").append("_sn_cnt").append(", ");
            sb.append("tmp.").append("_sn_tacked").append(", ");
            sb.append("tmp.").append("_fl_scrn").append(", ");
            sb.append("tmp.").append("_pr_m").append(", ");
            sb.append("tmp.").append("_pr_wk").append(", ");
            sb.append("tmp.").append("_pr_h_wk").append(", ");
            sb.append("tmp.").append("_pr_d").append(", ");
            sb.append("tmp.").append("_pr_h").append(", ");
            sb.append("tmp.").append("_en_t");
            sb.append(" FROM ").append(tempTableName).append(" AS tmp");
            // A task is skipped when an existing task has the same category, summary and
            // description. A task without notes is exported without the key and read back as NULL;
            // IS also matches two NULL descriptions, where = never matches. Duplicates within the backup itself are all
            // inserted, because the check only looks at rows present before this statement.
            sb.append(" WHERE NOT EXISTS (SELECT 1 FROM ").append("todo").append(" AS existing");
            sb.append(" WHERE existing.").append("category").append(" = tmp.").append("category");
            sb.append(" AND existing.").append("summary").append(" = tmp.").append("summary");
            sb.append(" AND existing.").append("description").append(" IS tmp.").append("description");
            sb.append(");");

            database.execSQL(sb.toString());
            // Without this call, endTransaction rolls back every change made in the transaction.
            database.setTransactionSuccessful();

        } catch (Exception e) {
            // Rethrown after the rollback below, so the caller reports the failure instead of
            // success.
            throw new RuntimeException(e);
        } finally {
            database.endTransaction();
            // SQLite drops the temp table when the connection is closed
        }
    }

    /**
     * Starts the file picker to export data.
     * <p>
     * Prepares a filename based on the current timestamp and launches
     * an Intent to create a file via Storage Access Framework.
     * </p>
     *
     * @param fromrfmessage value stored in {@link #exportFlag}.
     */
    public final void startExport(boolean fromrfmessage) {
        Activity act = activity;
        if (busy) {
            showMessage(act.getString(R.string.backup_msg0));
            return;
        }
        this.exportFlag = fromrfmessage;
        // The file name uses the device's local time, for example 20240102_030405.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String defaultFileName = "backup_" + timestamp + ".sp";
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered when creating the file. The import picker only accepts
        // application/octet-stream, so the ".sp" file must be stored with that type to be found
        // later.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, defaultFileName);
        try {
            // The request codes 2001 (export) and 2002 (import) must match the activity's result
            // handling.
            act.startActivityForResult(intent, 2001);
        } catch (Exception e) {
            showMessage(act.getString(R.string.backup_export_fail_head) + " " + act.getString(R.string.backup_export_file_pkr));
        }
    }

    /**
     * Starts the file picker to import data.
     *
     * @param fromrfmessage value stored in {@link #importFlag}.
     * @param show_toast    {@code true} if a hint toast should be shown first.
     */
    public final void startImport(boolean fromrfmessage, boolean show_toast) {
        Activity act = activity;
        if (busy) {
            showMessage(act.getString(R.string.backup_msg0));
            return;
        }
        if (show_toast) Toast.makeText(act, R.string.backup_choose_file, Toast.LENGTH_LONG).show();
        this.importFlag = fromrfmessage;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        // Only documents stored on the device are offered.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        try {
            act.startActivityForResult(intent, 2002);
        } catch (Exception e) {
            showMessage(act.getString(R.string.backup_import_fail_head) + " " + act.getString(R.string.backup_export_file_pkr));
        }
    }

    /**
     * Posts a message to be displayed on the UI thread.
     *
     * @param text The message text to display.
     */
    public final void showMessage(String text) {
        Activity act = activity;
        // The message is shown on the UI thread, because export and import run on the executor
        // thread.
        Runnable showMsg = new DelayedRunnable(1, this, text);
        act.runOnUiThread(showMsg);
    }
}
