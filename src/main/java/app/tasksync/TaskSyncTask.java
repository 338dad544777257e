package app.tasksync;

import sync.ProductParamsBuilder;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.mg.smplan.AlarmReceiver;
import com.mg.smplan.TaskUtils;
import com.mg.smplan.AppContProvider;
import com.mg.smplan.MainActivity;
import com.mg.smplan.PrefsHelper;
import com.mg.smplan.R;
import com.mg.smplan.SmPlanApp;
import com.mg.smplan.TodoQueryBuilder;
import com.mg.smplan.data_models.MyApiTask;
import com.mg.smplan.data_models.MyApiTasks;
import com.mg.smplan.data_models.MyTaskList;
import com.mg.smplan.data_models.MyTaskLists;
import app.media.MediaEntry;
import app.tasks.ListPostRunnable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

/**
 * Raw AsyncTask whose doInBackground returns Boolean.TRUE or Boolean.FALSE to onPostExecute. An
 * AsyncTask executes only once, so each sync after the first needs a fresh instance, which
 * startSync creates.
 */
public final class TaskSyncTask extends AsyncTask {

    /**
     * Remote id of the user's default list, read from the "strd_api_def_list_id" preference or
     * fetched in runSync. It is static so the static taskToValues can read it, and it is spliced
     * into SQL as a quoted literal by sqlLiteral.
     */
    public static String defaultListId;
    /**
     * Set by startSync before execute and cleared in onPostExecute; while true, startSync starts
     * nothing.
     */
    public static boolean running;
    /**
     * Last task created by startSync; reused only while it is still PENDING.
     */
    public static TaskSyncTask instance;
    /**
     * Arrow text for the progress display: "   <<" while downloading, "   >>" while pushing lists.
     */
    public String direction;
    /**
     * Filled by hasRemoteChanges: key is a remote list id, value is that list's stored update
     * time, or null for a list not yet stored locally. runSync uses it on incremental syncs to
     * fetch only these lists.
     */
    public HashMap<String, String> listUpdates;
    public Timer timer;
    /**
     * Starts TRUE and is overwritten in doInBackground before runSync reads it.
     */
    public Boolean remoteChanged = Boolean.TRUE;
    /**
     * Starts true; doInBackground recomputes it from the deletion-log counts and the stored
     * fingerprint.
     */
    public boolean localChanged;
    /**
     * Weak so a finished activity is not held by the background task; every use calls get() again.
     */
    public final WeakReference<MainActivity> activityRef;
    public final boolean pushOnly;
    public final String failMessage;
    public final String startMessage;
    public final String progressLabel;
    /**
     * Text that marks where per-task settings begin inside a remote note; settingsMarkerLower is
     * the English lower-case copy, and both forms are matched and stripped.
     */
    public final String settingsMarker;
    public final String settingsMarkerLower;
    public final ProductParamsBuilder client;
    public PrefsHelper prefs;
    /**
     * From "pref_full_sync"; when true, cursorToTask appends the local settings text to the
     * uploaded note.
     */
    public final boolean fullSync;
    /**
     * Etag of the whole remote list collection saved after the previous sync, or "" when none is
     * stored; hasRemoteChanges compares it with the current etag.
     */
    public final String listsTag;
    /**
     * Row counts of the deleted-lists and deleted-tasks logs, taken once at construction; any
     * nonzero count forces localChanged in doInBackground.
     */
    public final int deletedListCount;
    public final int deletedTaskCount;
    public final boolean firstSync;
    public final boolean activityChanged;
    /**
     * Set by saveSyncState; pushTasks uses it as the completion time of finished tasks and falls
     * back to the current time while it is still 0.
     */
    public long syncTime;
    /**
     * Filled by applyTaskRow with entries whose alarm should be set, and consumed at the end of
     * runSync.
     */
    public final ArrayList<MediaEntry> alarmTasks;
    /**
     * Repeating entries collected by applyTaskRow; runSync advances any past alarm, schedules it
     * and then clears this list.
     */
    public final ArrayList<MediaEntry> repeatTasks;
    /**
     * Progress counters written as work proceeds: progress out of total counts lists, and
     * subProgress out of subTotal counts tasks within the current list.
     */
    public int progress;
    public int total;
    public int subProgress;
    public int subTotal;
    public String defaultListName;
    public final SyncCallback callback;
    public final ContentResolver resolver;
    public String status;
    public String remoteLabel;
    public String localLabel;

    /**
     * Captures every string resource, preference value and count up front, so the background
     * thread needs the activity only for the labels and dialogs in doInBackground.
     */
    public TaskSyncTask(MainActivity mainActivity, SyncCallback cb, boolean onlyPushChanges) {
        localChanged = true;
        activityRef = new WeakReference<>(mainActivity);
        this.pushOnly = onlyPushChanges;
        failMessage = mainActivity.getString(R.string.str_msg_sync_comp);
        startMessage = mainActivity.getString(R.string.msg_sync_started);
        progressLabel = mainActivity.getString(R.string.str_progress);
        settingsMarker = mainActivity.getString(R.string.str_split1);
        settingsMarkerLower = settingsMarker.toLowerCase(Locale.ENGLISH);
        client = mainActivity.syncSession;
        prefs = new PrefsHelper(mainActivity.getApplicationContext());
        // The preference helper exposes its store as a plain field, which is why every read in
        // this class casts it to SharedPreferences.
        this.fullSync = ((SharedPreferences) prefs.prefs).getBoolean("pref_full_sync", false);
        String tag = ((SharedPreferences) prefs.prefs).getString("all_api_lists_tag", "");
        listsTag = tag != null ? tag : "";
        deletedListCount = TodoQueryBuilder.queryScalar(SmPlanApp.instance, AppContProvider.DELETED_LISTS_URI, "count(*)", null, null);
        deletedTaskCount = TodoQueryBuilder.queryScalar(SmPlanApp.instance, AppContProvider.DELETED_TASKS_URI, "count(*)", null, null);
        this.firstSync = TodoQueryBuilder.countTodos(SmPlanApp.instance, null) + deletedListCount + deletedTaskCount == 0;
        this.activityChanged = ((SharedPreferences) prefs.prefs).getBoolean("act_changed", false);
        syncTime = 0L;
        alarmTasks = new ArrayList<>();
        repeatTasks = new ArrayList<>();
        progress = 0;
        total = 0;
        subProgress = 0;
        subTotal = 0;
        defaultListName = mainActivity.getString(R.string.title_def_list);
        this.callback = cb;
        this.resolver = mainActivity.getContentResolver();
        status = mainActivity.getString(R.string.str_colon);
        remoteLabel = mainActivity.getString(R.string.msg_built_rm_list);
        localLabel = mainActivity.getString(R.string.msg_built_lcl_list);
    }

    /**
     * Returns an RFC 3339 UTC string with milliseconds, e.g. 1000 gives a time of 00:00:01.000 on
     * the epoch day followed by 'Z'. It returns null for 0, so an unset time leaves the field out
     * of the request body.
     */
    public static String formatTimestamp(long j) {
        if (j == 0L) {
            return null;
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date(j));
    }

    /**
     * Turns one remote task into a row for SYNC_TMP_TBL or API_DEL_TMP_TBL. lcl_id is -1 and
     * op_type is 0, and prepareSyncTables later fills the real local id and operation. Settings
     * start empty, and cleanTable later splits them out of the note.
     */
    public static ContentValues taskToValues(String listId, int listLclId, String listName,
                                             MyApiTask t, int isDeleted) {
        ContentValues v = new ContentValues();
        v.put("list_id", listId);
        v.put("list_lcl_id", listLclId);
        v.put("list_name", listName == null ? "" : listName);
        v.put("_c_enbl", 1);
        v.put("lcl_id", -1);
        v.put("id", t.id);
        v.put("title", t.title);
        v.put("status", t.status);
        v.put("note", t.notes == null ? "" : t.notes);
        v.put("settings", "");
        v.put("_alrm_t", parseTimestamp(t.due));
        v.put("_upd_dt", parseTimestamp(t.updated));
        // A due value made only of year, month and day digits marks the task as having no time of
        // day (1); a full timestamp gives 0.
        v.put("_is_ntime", (t.due != null && t.due.matches("^\\d{4}-\\d{2}-\\d{2}$")) ? 1 : 0);
        v.put("deleted", isDeleted);
        v.put("op_type", 0);
        // A local list id of 0 marks the default list, so its link column gets defaultListId at
        // once; other rows get null, and prepareSyncTables fills them from SYNC_TMP_LISTS.
        if (listLclId == 0) {
            v.put("SYNC_ID_FROM_LCL", defaultListId);
        } else {
            v.putNull("SYNC_ID_FROM_LCL");
        }
        return v;
    }

    /**
     * Adds a row to the synced-lists table for a newly seen remote list, keeping the raw update
     * string and the tasks etag that hasRemoteChanges later compares.
     */
    public static ContentProviderOperation insertListOp(String syncId, String updated, String etag) {
        return ContentProviderOperation.newInsert(AppContProvider.SYNC_LISTS_URI)
                .withValue("_sl_id", syncId)
                .withValue("_upd_dt", updated)
                .withValue("_lt_tg", etag)
                .build();
    }

    public static String computeSyncTag() {
        String tagA = "";
        try (Cursor c = SmPlanApp.instance.getContentResolver().query(
                AppContProvider.TODO_TAG_URI,
                new String[]{"sum(round(ifnull(_upd_dt,0)/1000))||'.'||sum(_id)"},
                null, null, null)) {
            if (c != null && c.moveToFirst()) tagA = c.getString(0);
        }
        if (tagA == null) tagA = "";

        String tagCat = "";
        try (Cursor c = SmPlanApp.instance.getContentResolver().query(
                AppContProvider.CATEGORY_TAG_URI,
                new String[]{"sum(round(ifnull(_c_upd_dt,0)/1000))||'.'||sum(_id)"},
                null, null, null)) {
            if (c != null && c.moveToFirst()) tagCat = "L" + c.getString(0);
        }
        return tagA + tagCat;
    }

    /**
     * Stores the remote id on local category _id; the update time is written only when the server
     * returned one, otherwise _c_upd_dt keeps its old value.
     */
    public static ContentProviderOperation updateCategoryOp(String syncId, String updated, long lclId) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(AppContProvider.CATEGORY_URI)
                .withValue("_c_sync_id", syncId);
        if (updated != null) b.withValue("_c_upd_dt", parseTimestamp(updated));
        return b.withSelection("_id=?", new String[]{"" + lclId}).build();
    }

    public static ContentProviderOperation clearTodoSyncOp(long todoId) {
        return ContentProviderOperation.newUpdate(AppContProvider.TODO_URI)
                .withValue("_sync_id", null).withValue("_tl_sync_id", null)
                .withSelection("_id=?", new String[]{"" + todoId}).build();
    }

    public static ContentProviderOperation updateTodoSyncOp(long todoId, String syncId,
                                                            String listId, String updated) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(AppContProvider.TODO_URI)
                .withValue("_sync_id", syncId).withValue("_tl_sync_id", listId);
        if (updated != null) b.withValue("_upd_dt", parseTimestamp(updated));
        return b.withSelection("_id=?", new String[]{"" + todoId}).build();
    }

    /**
     * Refreshes the stored update string and tasks etag of an already known synced list, matched
     * by its remote id.
     */
    public static ContentProviderOperation updateListSyncOp(String listId, String updated, String etag) {
        return ContentProviderOperation.newUpdate(AppContProvider.SYNC_LISTS_URI)
                .withValue("_upd_dt", updated).withValue("_lt_tg", etag)
                .withSelection("_sl_id=?", new String[]{listId + ""}).build();
    }

    /**
     * A null date gives 0. On API 26 and later, Instant.parse accepts any ISO-8601 instant, and
     * other input goes on to the older path. The older path needs exactly three fractional digits
     * and returns 0 when parsing fails.
     */
    public static long parseTimestamp(String isoDate) {
        if (isoDate == null) return 0;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                // On API 26 and later this also accepts instants without fractional seconds, which
                // the pattern below rejects.
                return java.time.Instant.parse(isoDate).toEpochMilli();
            } catch (java.time.format.DateTimeParseException e) {
                // not an instant; the older path below handles it
            }
        }
        try {
            // A new SimpleDateFormat per call, because the class is not thread-safe and this
            // method is static.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = sdf.parse(isoDate);
            return (d != null) ? d.getTime() : 0;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /**
     * Only one task runs at a time. A task that already ran is replaced by a new one, because an
     * AsyncTask can be executed only once.
     */
    public static void startSync(MainActivity ma_local, SyncCallback cb, boolean pushChangesOnly) {
        if (!running || instance == null) {
            // A task that was constructed but never executed is reused with its original activity
            // and callback; a running or finished one is replaced.
            if (instance == null || instance.getStatus() != Status.PENDING) {
                instance = new TaskSyncTask(ma_local, cb, pushChangesOnly);
            }
            // running goes true before execute so a second call from the same thread does nothing;
            // onPostExecute resets it.
            running = true;
            instance.execute(new Void[0]);
        }
    }

    public final void applyTaskRow(Cursor remoteCursor) {
        String note = remoteCursor.getString(remoteCursor.getColumnIndexOrThrow("note"));
        String settings = remoteCursor.getString(remoteCursor.getColumnIndexOrThrow("settings"));
        String id = remoteCursor.getString(remoteCursor.getColumnIndexOrThrow("id"));
        int enabled = remoteCursor.getInt(remoteCursor.getColumnIndexOrThrow("_c_enbl"));
        int listLclId = remoteCursor.getInt(remoteCursor.getColumnIndexOrThrow("list_lcl_id"));
        int taskLclId = remoteCursor.getInt(remoteCursor.getColumnIndexOrThrow("lcl_id"));
        String title = remoteCursor.getString(remoteCursor.getColumnIndexOrThrow("title"));
        int isNoTime = remoteCursor.getInt(remoteCursor.getColumnIndexOrThrow("_is_ntime"));
        long alarmTime = remoteCursor.getLong(remoteCursor.getColumnIndexOrThrow("_alrm_t"));
        String status = remoteCursor.getString(remoteCursor.getColumnIndexOrThrow("status"));
        long timeUpd = remoteCursor.getLong(remoteCursor.getColumnIndexOrThrow("_upd_dt"));
        String sidFromLcl = remoteCursor.getString(remoteCursor.getColumnIndexOrThrow("SYNC_ID_FROM_LCL"));

        int alarmHour = 0;
        int alarmTimeInDay = 0;
        int dsize = 0;
        String alarmRepeatsMode = null;
        int alarmWeekDay = 0;
        int alarmMonthDay = 0;
        int alarmMonth = 0;
        int alarmYear = 0;
        String suff = null;
        // After the marker is stripped, settings hold space-separated values: hour, minute, a size
        // value, repeat mode, no-time flag, week day, month day, month, year and summary. For
        // example "8 30 2 _15 0 0 0 0 0 0" gives hour 8, minute 30, size 2 and repeat "_15".
        if (settings != null && settings.trim().length() > 0) {
            // values read before a failure are kept, the rest stay at their defaults
            try {
                final String[] ts = settings.replace(settingsMarker, "").replace(settingsMarkerLower, "").trim().split(" ");
                alarmHour = TaskUtils.parseIntOr(0, ts[0]);
                alarmTimeInDay = TaskUtils.parseIntOr(0, ts[1]);
                dsize = TaskUtils.parseIntOr(0, ts[2]);
                // "null" and "0" both mean no repeat mode.
                alarmRepeatsMode = ((!TextUtils.equals(ts[3], "null")) ? (!TextUtils.equals(ts[3], "0") ? (ts[3].trim()) : null) : null);
                // The no-time flag from settings is read only when the remote row already had
                // none; a row with a real time of day keeps 0.
                if (isNoTime == 1) {
                    isNoTime = TaskUtils.parseIntOr(0, ts[4]);
                }
                alarmWeekDay = TaskUtils.parseIntOr(0, ts[5]);
                alarmMonthDay = TaskUtils.parseIntOr(0, ts[6]);
                alarmMonth = TaskUtils.parseIntOr(0, ts[7]);
                alarmYear = TaskUtils.parseIntOr(0, ts[8]);
                // When the summary field is absent or "0", the shared TaskUtils.lastSummary is
                // used instead.
                suff = ((!TextUtils.equals(ts[9], "null") && !TextUtils.equals(ts[9], "0")) ? (ts[9].trim()) : (TaskUtils.lastSummary));
            } catch (Exception e) {
            }
        } else {
            // A task without settings is treated as having no time of day.
            isNoTime = 1;
        }

        // The day comes from the remote timestamp and the time of day from settings, in the
        // device's time zone. A no-time task gets 23:59, so for hour 8 and minute 30 the alarm
        // moves to 08:30 on the same local day.
        if (alarmTime != 0L) {
            Calendar c1 = Calendar.getInstance();
            if (isNoTime == 1) {
                alarmHour = 23;
                alarmTimeInDay = 59;
            }
            c1.clear();
            c1.setTimeInMillis(alarmTime);
            c1.set(Calendar.HOUR_OF_DAY, alarmHour);
            c1.set(Calendar.MINUTE, alarmTimeInDay);
            c1.set(Calendar.SECOND, 0);
            c1.set(Calendar.MILLISECOND, 0);
            alarmTime = c1.getTimeInMillis();
        }
        // Repeat modes are normalized only when the task has an alarm; anything that is not
        // digits, ignoring underscores, becomes null, which drops the repeat.
        if (alarmTime > 0L && alarmRepeatsMode != null && !alarmRepeatsMode.trim().isEmpty()) {
            String normalized = null;
            if (TextUtils.isDigitsOnly(alarmRepeatsMode.replace("_", "").trim())) {
                try {
                    // Interval form. For "_15", digits are "15", the unit is 1, and the count is
                    // the substring from 1 to length-1 of the underscored text, here "5", giving
                    // "_15". For "_230" the unit is 2 and the count is "30". A unit outside 1 to 6
                    // or a count outside 1 to 60 leaves normalized null.
                    if (alarmRepeatsMode.startsWith("_")) {
                        // "_" followed by a unit (1-6) and a count (1-60)
                        String digits = alarmRepeatsMode.replace("_", "");
                        int repr = TaskUtils.parseIntOr(0, digits.substring(0, 1));
                        int count = TaskUtils.parseIntOr(0, alarmRepeatsMode.replace("_", "").substring(1, alarmRepeatsMode.length() - 1));
                        if (repr <= 6 && repr >= 1 && count <= 60 && count >= 1) {
                            normalized = "_" + repr + count;
                        }
                    } else {
                        // Week-day form. Longer than seven characters is cut to seven, and the
                        // digits are sorted, so "531" becomes "135". A single character is kept as
                        // it is.
                        String days = alarmRepeatsMode.trim();
                        if (days.length() != 1) {
                            if (days.length() > 7) {
                                days = days.substring(0, 7);
                            }
                            ArrayList<String> alrdl = new ArrayList<>();
                            boolean lc = TaskUtils.parseIntOr(-1, days) != -1;
                            for (int i = 0; i < days.length(); i++) {
                                String s = String.valueOf(days.charAt(i));
                                if (lc || "1234567".contains(s)) {
                                    alrdl.add(s);
                                }
                            }
                            if (alrdl.size() > 0) {
                                Collections.sort(alrdl);
                                StringBuilder sb = new StringBuilder();
                                for (String v : alrdl) sb.append(v);
                                normalized = sb.toString();
                            }
                        } else {
                            normalized = days;
                        }
                    }
                } catch (Exception e) {
                    normalized = null;
                }
            }
            alarmRepeatsMode = normalized;
        }

        // The done flag is 1 only for a completed and enabled row. The size value and repeat mode
        // are dropped when there is no alarm time.
        MediaEntry ai = new MediaEntry(listLclId, title, (TextUtils.equals(status, "completed") ? 1 : 0) * enabled,
                alarmTime <= 0L ? 0 : dsize, suff, alarmTime, alarmTime <= 0L ? null : alarmRepeatsMode, isNoTime,
                timeUpd, id, alarmMonthDay, alarmMonth, alarmYear, note, prefs.getBooleanFlag() ? 1 : 0, 0, 0, 0, 0,
                0, 0L);
        ai.listSyncId = sidFromLcl;
        // The week day from settings is carried in the entry's parent field.
        ai.parent = alarmWeekDay;
        ai.id = taskLclId;
        ai.syncId = id;
        // A row without a remote id carries no list sync id.
        if (id == null) {
            ai.listSyncId = null;
        }
        // A negative local list id means no local category was matched, so the task goes to
        // category 0 under the default remote list.
        if (listLclId < 0) {
            ai.category = 0;
            ai.listSyncId = defaultListId;
        }
        int op_action = remoteCursor.getInt(remoteCursor.getColumnIndexOrThrow("op_type"));
        ContentResolver resolver = this.resolver;
        int savedId;
        // op_type 4 inserts; the new _id comes from the last path segment of the returned URI, and
        // the row's own id is kept when the provider returns null.
        if (op_action == 4) {
            Uri uri = resolver.insert(AppContProvider.TODO_URI, TaskUtils.toContentValues(ai));
            savedId = uri != null ? TaskUtils.parseIntOr(0, uri.getLastPathSegment()) : ai.id;
            ai.id = savedId;
        } else if (op_action == 5) {
            if (ai.id > 0) {
                StringBuilder builder = new StringBuilder();
                resolver.update(AppContProvider.TODO_URI, TaskUtils.toContentValues(ai), "_id=?",
                        new String[]{builder.append(ai.id).toString()});
                savedId = ai.id;
            } else {
                if (id != null && !id.isEmpty()) {
                    resolver.update(AppContProvider.TODO_URI, TaskUtils.toContentValues(ai), "_sync_id=?", new String[]{id});
                }
                savedId = 0;
            }
        } else {
            savedId = 0;
        }
        // Only written, enabled rows are queued. A repeating task goes to repeatTasks, and it can
        // also enter alarmTasks below.
        if (savedId > 0 && enabled == 1) {
            try {
                if (ai.hasRepeat()) {
                    repeatTasks.add(ai);
                }
            } catch (Exception e) {
            }
            try {
                // A past alarm is queued only if it repeats; a zero or past one-shot alarm ends
                // the method here.
                if (ai.id > 0 && ai.alarmOn == 1) {
                    if (ai.alarmTime < System.currentTimeMillis()) {
                        if (ai.alarmTime == 0L) {
                            return;
                        }
                        if (!ai.hasRepeat()) {
                            return;
                        }
                    }
                    alarmTasks.add(ai);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes remote lists. Each row from the SQL_URI query supplies a remote list id in its first
     * column, and a DELETE is sent for it. An IOException for one list is ignored so the rest
     * still go; an auth exception stops the loop and reaches doInBackground.
     */
    public final void deleteRemoteLists() throws UserRecoverableAuthException {
        subProgress = 0;
        subTotal = 0;
        progress = 0;
        total = 0;
        Cursor remoteCursor = this.resolver.query(AppContProvider.SQL_URI, null, null, null, null);
        if (remoteCursor != null) {
            try {
                if (remoteCursor.moveToFirst()) {
                    this.total = remoteCursor.getCount();
                    while (!remoteCursor.isAfterLast()) {
                        try {
                            String listId = remoteCursor.getString(0);
                            new ApiRequest(client, "DELETE",
                                    "/users/@me/lists/" + ProductParamsBuilder.encodePath(client, listId), null).execute();
                        } catch (UserRecoverableAuthException aue) {
                            throw aue;
                        } catch (IOException e) {
                        }
                        this.progress++;
                        remoteCursor.moveToNext();
                    }
                }
            } finally {
                remoteCursor.close();
            }
        }
    }

    /**
     * Uploads categories from CATEGORY_PUSH_URI. A category with a remote id is PATCHed and one
     * without is POSTed. The remote id, update time and tasks etag are gathered into one batch and
     * applied in the finally block. That way lists already pushed are recorded even when an
     * exception ends the loop, including an IOException from fetchListEtag, which is not caught
     * here.
     */
    public final void pushLists() throws IOException, UserRecoverableAuthException {
        this.direction = "   >>";
        this.subTotal = 0;
        this.subProgress = 0;
        this.total = 0;
        this.progress = 0;
        Cursor taskCursor = this.resolver.query(AppContProvider.CATEGORY_PUSH_URI, null, null, null, null);
        if (taskCursor != null) {
            ArrayList<ContentProviderOperation> sl = null;
            try {
                if (taskCursor.moveToFirst()) {
                    this.total = taskCursor.getCount();
                    sl = new ArrayList<>();
                    this.subProgress = 0;
                    this.subTotal = 0;
                    this.progress = 0;
                    while (!taskCursor.isAfterLast()) {
                        MyTaskList tl = new MyTaskList();
                        String sls_id = taskCursor.getString(taskCursor.getColumnIndexOrThrow("_c_sync_id"));
                        tl.title = taskCursor.getString(taskCursor.getColumnIndexOrThrow("_n"));
                        // elng is true when the category is already linked to a remote list.
                        boolean elng = sls_id != null && !sls_id.isEmpty();
                        MyTaskList saved = null;
                        try {
                            if (elng) {
                                tl.id = sls_id;
                                ApiRequest request = new ApiRequest(client, "PATCH",
                                        "/users/@me/lists/" + ProductParamsBuilder.encodePath(client, sls_id), MyTaskList.class);
                                request.setBody(tl);
                                saved = (MyTaskList) request.execute();
                            } else {
                                ApiRequest request = new ApiRequest(client, "POST", "/users/@me/lists", MyTaskList.class);
                                request.setBody(tl);
                                saved = (MyTaskList) request.execute();
                            }
                        } catch (UserRecoverableAuthException aue) {
                            throw aue;
                        } catch (IOException ey) {
                        }
                        if (saved != null) {
                            int stt = taskCursor.getInt(taskCursor.getColumnIndexOrThrow("_id"));
                            // Only rows with a real local _id can take back the remote id.
                            if (stt > 0) {
                                if (saved.id != null && !saved.id.isEmpty()) {
                                    sl.add(updateCategoryOp(saved.id, saved.updated, stt));
                                }
                            }
                            String updated = saved.updated;
                            if (updated != null) {
                                // A linked list updates its synced-list row under the old id; a
                                // new list gets a new row under the id the server assigned.
                                if (elng) {
                                    sl.add(updateListSyncOp(sls_id, updated, fetchListEtag(saved.id)));
                                } else {
                                    sl.add(insertListOp(saved.id, updated, fetchListEtag(saved.id)));
                                }
                            }
                        }
                        this.progress++;
                        taskCursor.moveToNext();
                    }
                }
            } finally {
                taskCursor.close();
                this.applyBatch(sl, AppContProvider.CATEGORY_URI);
            }
        }
    }

    /**
     * Sends pending local tasks from PENDING_LOCAL_URI according to op_type: 1 creates, 2 patches
     * only the status, 3 patches the whole task, and deleted rows are DELETEd. The id changes the
     * server returns are applied in one batch in finally, so partial progress is saved even if an
     * auth exception stops the loop.
     */
    public final void pushTasks() throws UserRecoverableAuthException {
        this.total = 0;
        this.progress = 0;
        Cursor tl = this.resolver.query(AppContProvider.PENDING_LOCAL_URI, null, null, null, null);
        this.subProgress = 0;
        if (tl != null) {
            ArrayList<ContentProviderOperation> nl = null;
            try {
                if (tl.moveToFirst()) {
                    this.subTotal = tl.getCount();
                    nl = new ArrayList<>();
                    // One completion time is used for every task in this push: the time
                    // saveSyncState recorded, or now.
                    long utm = this.syncTime;
                    if (utm == 0L) {
                        utm = System.currentTimeMillis();
                    }
                    while (!tl.isAfterLast()) {
                        String tl_sync_id = tl.getString(tl.getColumnIndexOrThrow("SYNC_ID_FROM_LCL"));
                        // Rows with no remote list id are skipped without counting toward
                        // subProgress.
                        if (tl_sync_id == null || tl_sync_id.isEmpty()) {
                            tl.moveToNext();
                            continue;
                        }
                        int tl_id_lcl = tl.getInt(tl.getColumnIndexOrThrow("lcl_id"));
                        String oas_tid = tl.getString(tl.getColumnIndexOrThrow("id"));
                        boolean garbage = tl.getInt(tl.getColumnIndexOrThrow("deleted")) == 1;
                        int nas_op = tl.getInt(tl.getColumnIndexOrThrow("op_type"));
                        try {
                            if (!garbage) {
                                MyApiTask bnat = null;
                                int clearId = 0;
                                // op_type 1 POSTs the full task. Its IOException is caught by the
                                // per-row handler further down, so the loop moves on to the next
                                // row.
                                if (nas_op == 1) {
                                    ApiRequest request = new ApiRequest(client, "POST",
                                            "/lists/" + ProductParamsBuilder.encodePath(client, tl_sync_id) + "/tasks",
                                            MyApiTask.class);
                                    request.setBody(cursorToTask(tl, utm));
                                    bnat = (MyApiTask) request.execute();
                                } else if (nas_op == 2) {
                                    // A status change needs a remote id. Only the status and the
                                    // completion time go up; reopening a task sends "needsAction"
                                    // with no completion time.
                                    if (oas_tid != null && !oas_tid.trim().isEmpty()) {
                                        MyApiTask patch = new MyApiTask();
                                        String nr = tl.getString(tl.getColumnIndexOrThrow("status"));
                                        if ("completed".equals(nr)) {
                                            patch.status = nr;
                                            patch.completed = formatTimestamp(utm);
                                        } else {
                                            patch.status = "needsAction";
                                            patch.completed = null;
                                        }
                                        try {
                                            ApiRequest request = new ApiRequest(client, "PATCH",
                                                    "/lists/" + ProductParamsBuilder.encodePath(client, tl_sync_id)
                                                    + "/tasks/" + ProductParamsBuilder.encodePath(client, oas_tid),
                                                    MyApiTask.class);
                                            request.setBody(patch);
                                            bnat = (MyApiTask) request.execute();
                                        } catch (UserRecoverableAuthException aue) {
                                            throw aue;
                                        } catch (Exception ey) {
                                            if ((ey + " " + ey.getMessage()).contains("Task not found")) {
                                                clearId = tl_id_lcl;
                                            }
                                        }
                                    }
                                } else if (nas_op == 3 && oas_tid != null && !oas_tid.trim().isEmpty()) {
                                    try {
                                        MyApiTask task = cursorToTask(tl, utm);
                                        ApiRequest request = new ApiRequest(client, "PATCH",
                                                "/lists/" + ProductParamsBuilder.encodePath(client, tl_sync_id)
                                                + "/tasks/" + ProductParamsBuilder.encodePath(client, oas_tid),
                                                MyApiTask.class);
                                        request.setBody(task);
                                        bnat = (MyApiTask) request.execute();
                                    } catch (UserRecoverableAuthException aue) {
                                        throw aue;
                                    } catch (Exception ey) {
                                        if ((ey + " " + ey.getMessage()).contains("Task not found")) {
                                            clearId = tl_id_lcl;
                                        }
                                    }
                                }
                                // Detaching wins over a returned task; otherwise the remote id and
                                // update time from the response are recorded on the local row.
                                if (clearId > 0) {
                                    nl.add(clearTodoSyncOp(clearId));
                                } else if (bnat != null) {
                                    String nas_tid = bnat.id;
                                    if (nas_tid != null && tl_id_lcl > 0 && !nas_tid.isEmpty()) {
                                        nl.add(updateTodoSyncOp(tl_id_lcl, nas_tid, tl_sync_id, bnat.updated));
                                    }
                                }
                            } else if (oas_tid != null) {
                                if (!oas_tid.trim().isEmpty()) {
                                    new ApiRequest(client, "DELETE",
                                            "/lists/" + ProductParamsBuilder.encodePath(client, tl_sync_id)
                                            + "/tasks/" + ProductParamsBuilder.encodePath(client, oas_tid), null)
                                            .execute();
                                }
                            }
                        } catch (UserRecoverableAuthException aue) {
                            // ends the push; doInBackground asks the user to grant access
                            throw aue;
                        } catch (IOException ey) {
                        }
                        subProgress++;
                        tl.moveToNext();
                    }
                }
            } catch (UserRecoverableAuthException aue) {
                throw aue;
            } catch (Exception ignored) {
            } finally {
                tl.close();
                applyBatch(nl, AppContProvider.TODO_URI);
            }
        }
    }

    /**
     * Applies the operations against the app provider's authority and then notifies observers of
     * uri. A null or empty list does nothing. A failed batch is ignored, and the notification
     * still fires.
     */
    public final void applyBatch(ArrayList<ContentProviderOperation> list, Uri uri) {
        ContentResolver resolver = this.resolver;
        if (list != null && list.size() > 0) {
            try {
                resolver.applyBatch("com.mg.smplan.contentprovider", list);
            } catch (OperationApplicationException | RemoteException e) {
            }
            resolver.notifyChange(uri, null, false);
        }
    }

    /**
     * Creates the session-scoped tables from one template with the same columns. The remote task
     * tables SYNC_TMP_TBL and API_DEL_TMP_TBL add unique(title,note,_alrm_t) with conflict ignore,
     * so a second remote task with the same title, note and alarm is silently dropped. LCL_TMP_TBL
     * has no such constraint and is emptied on each call. IF NOT EXISTS keeps earlier rows in the
     * other tables, which is why runSync deletes them before filling.
     */
    public final void createTempTables() {
        this.execSql(new String[]{" CREATE TEMPORARY TABLE IF NOT EXISTS TABLE_NAME (list_id TEXT,list_lcl_id INT,list_name TEXT,_c_enbl INT,lcl_id INT,id TEXT,title TEXT,status TEXT,note TEXT,settings TEXT,_alrm_t NUM,_upd_dt NUM,_is_ntime INT,deleted INT,op_type INT not null default 0,SYNC_ID_FROM_LCL textUNQ_K);"
                .replace("TABLE_NAME", "SYNC_TMP_TBL")
                .replace("UNQ_K", ", unique(title,note,_alrm_t) on conflict ignore"),
                " CREATE TEMPORARY TABLE IF NOT EXISTS TABLE_NAME (list_id TEXT,list_lcl_id INT,list_name TEXT,_c_enbl INT,lcl_id INT,id TEXT,title TEXT,status TEXT,note TEXT,settings TEXT,_alrm_t NUM,_upd_dt NUM,_is_ntime INT,deleted INT,op_type INT not null default 0,SYNC_ID_FROM_LCL textUNQ_K);"
                .replace("TABLE_NAME", "API_DEL_TMP_TBL")
                .replace("UNQ_K", ", unique(title,note,_alrm_t) on conflict ignore"),
                " CREATE TEMPORARY TABLE IF NOT EXISTS TABLE_NAME (list_id TEXT,list_lcl_id INT,list_name TEXT,_c_enbl INT,lcl_id INT,id TEXT,title TEXT,status TEXT,note TEXT,settings TEXT,_alrm_t NUM,_upd_dt NUM,_is_ntime INT,deleted INT,op_type INT not null default 0,SYNC_ID_FROM_LCL textUNQ_K);"
                .replace("TABLE_NAME", "LCL_TMP_TBL").replace("UNQ_K", ""),
                "delete from LCL_TMP_TBL",
                " CREATE TEMPORARY TABLE IF NOT EXISTS  SYNC_TMP_LISTS (list_lcl_id INT,list_id TEXT,list_name TEXT not null default 'no named list',_upd_dt NUM, is_deleted NUM not null default 0,SYNC_ID_FROM_LCL TEXT);"
        });
    }

    public final void prepareSyncTables() {
        this.execSql(new String[]{"update SYNC_TMP_LISTS set _upd_dt=ifnull((select max(_upd_dt) from SYNC_TMP_TBL where list_id=SYNC_TMP_LISTS.list_id),SYNC_TMP_LISTS._upd_dt)",
                "update SYNC_TMP_LISTS set is_deleted=1  where list_id in  (SELECT DISTINCT ifnull(del_l_log._ls_id,'')  FROM del_l_log where  ifnull(del_l_log._ls_id,'')!='' and del_l_log._ld_dt>=SYNC_TMP_LISTS._upd_dt)",
                "update Cat set _c_sync_id=ifnull((SELECT  min(ifnull(LIST_ID,'')) FROM SYNC_TMP_LISTS  where ifnull(list_id,'')!='' and lower(replace(ifnull(list_name,'') ,' ',''))=lower(replace(ifnull(Cat._n,''),' ',''))),_c_sync_id)  where ifnull(_c_sync_id,'')=''",
                ("insert into Cat(_c_sync_id,_n,_c_upd_dt)  SELECT DISTINCT LIST_ID,LIST_NAME,_upd_dt FROM SYNC_TMP_LISTS where is_deleted=0  and list_id!=" +
                        sqlLiteral(defaultListId) +
                        "  and list_id not in ( select  distinct ifnull(Cat._c_sync_id,'')  from Cat where ifnull(_c_sync_id,'')!='')"),
                "update  SYNC_TMP_LISTS set SYNC_ID_FROM_LCL=ifnull((SELECT  min(ifnull(_c_sync_id,'')) FROM Cat where ifnull(_c_sync_id,'')!='' and lower(replace(ifnull(Cat._n,''),' ',''))=lower(replace(ifnull(list_name,'') ,' ',''))),SYNC_ID_FROM_LCL) ",
                "update  SYNC_TMP_LISTS set SYNC_ID_FROM_LCL=list_id where ifnull(SYNC_ID_FROM_LCL,'')=''",
                ("update  SYNC_TMP_LISTS set list_lcl_id=0 where SYNC_ID_FROM_LCL=" + sqlLiteral(defaultListId) + ""),
                "update SYNC_TMP_LISTS set list_lcl_id=ifnull((SELECT  min(ifnull(Cat._id,''))  FROM Cat where ifnull(Cat._c_sync_id,'')!='' and Cat._c_sync_id=SYNC_ID_FROM_LCL),list_lcl_id) where list_lcl_id<0 ",
                "update SYNC_TMP_TBL set SYNC_ID_FROM_LCL=ifnull((SELECT  min(ifnull(SYNC_TMP_LISTS.SYNC_ID_FROM_LCL,''))  FROM SYNC_TMP_LISTS where ifnull(SYNC_TMP_LISTS.SYNC_ID_FROM_LCL,'')!='' and SYNC_TMP_LISTS.list_id=SYNC_TMP_TBL.list_id),SYNC_TMP_TBL.SYNC_ID_FROM_LCL)",
                "update SYNC_TMP_TBL set list_lcl_id=ifnull((SELECT  min(SYNC_TMP_LISTS.list_lcl_id)  FROM SYNC_TMP_LISTS where  SYNC_TMP_LISTS.list_id=SYNC_TMP_TBL.list_id),SYNC_TMP_TBL.list_lcl_id)",
                "update SYNC_TMP_TBL set deleted=ifnull((SELECT  max(SYNC_TMP_LISTS.is_deleted)  FROM SYNC_TMP_LISTS where  SYNC_TMP_LISTS.list_id=SYNC_TMP_TBL.list_id),deleted)",
                ("update todo set _tl_sync_id=" + sqlLiteral(defaultListId) + " where category=0"),
                "update todo set _tl_sync_id=ifnull((SELECT min(ifnull(_c_sync_id,'')) FROM  Cat where ifnull(_c_sync_id,'')!='' and Cat._id=category),_tl_sync_id)",
                "update todo set _sync_id=ifnull((SELECT  min(ifnull(SYNC_TMP_TBL.ID,'')) FROM SYNC_TMP_TBL  where ifnull(SYNC_TMP_TBL.id,'')!='' and SYNC_TMP_TBL.deleted=0  and lower(replace(ifnull(title,'') || ifnull(note,''),' ',''))= lower(replace(ifnull(summary,'') || ifnull(description,''),' ',''))  and case when status='completed' then 1 else 0 end =_st),_sync_id) where ifnull(_sync_id,'')=''",
                "update SYNC_TMP_TBL set deleted=1 where  SYNC_TMP_TBL.id in(SELECT distinct ifnull(del_t_log._ts_id,'') FROM  del_t_log where ifnull(del_t_log._ts_id,'')!='' and del_t_log._td_dt>=SYNC_TMP_TBL._upd_dt)",
                "update SYNC_TMP_TBL set op_type=5 where  deleted=0 and op_type=0  "
                        + "and SYNC_TMP_TBL.id in(SELECT distinct ifnull(todo._sync_id,'') FROM  todo where ifnull(todo._sync_id,'')!='' and todo._sync_id=id and todo._upd_dt< SYNC_TMP_TBL._upd_dt and( lower(replace(ifnull(summary,'') || ifnull(description,''),' ','')) !=  lower(replace(ifnull(title,'') || ifnull(note,''),' ',''))  or  _st!=case when status='completed' then 1 else 0 end))",
                "update SYNC_TMP_TBL set op_type=4 where  deleted=0 and op_type=0  "
                        + "and SYNC_TMP_TBL.id not in(SELECT  distinct ifnull(todo._sync_id,'') FROM  todo where ifnull(todo._sync_id,'')!='')",
                "update SYNC_TMP_TBL set op_type=6 where  deleted=0 and op_type=0  ",
                "update SYNC_TMP_TBL set lcl_id=ifnull((SELECT  distinct todo._id FROM  todo where ifnull(todo._sync_id,'')!='' and todo._sync_id=id),lcl_id)"
                        + "  where  deleted=0 and op_type=5"});
    }

    /**
     * Marks local rows for pushTasks. Rows whose remote id appears in dl_f_sync are marked
     * deleted. Rows with no remote id get 1. Changed rows whose remote copy is older get 2. Rows
     * whose remote copy is not among the live remote tasks marked 5 or 6 get 3, and everything
     * left gets 6. Each step after the second only touches rows still at 0, so the statement order
     * sets precedence.
     */
    public final void markLocalOps() {
        String[] sqls = new String[5];
        sqls[0] = "update LCL_TMP_TBL set deleted=1 where ifnull(id,'')!='' and id in (select distinct  ifnull(_ds_id,'')  from dl_f_sync where  ifnull(_ds_id,'') !='')";
        sqls[1] = "update LCL_TMP_TBL set op_type=1 where ifnull(id,'')=''";
        String localText = " lower(replace(ifnull(TBL_NAME.title,'') || ifnull(TBL_NAME.note,'') ANOTHER_COL,' ',''))"
                .replace("TBL_NAME", "LCL_TMP_TBL").replace("ANOTHER_COL", "");
        // The remote copy must be live and not being pulled down as an update (op_type 5). It must
        // differ in text, alarm or settings and be older than the local row.
        sqls[2] = "update LCL_TMP_TBL set op_type=2 where   LCL_TMP_TBL.op_type=0 and LCL_TMP_TBL.deleted=0  and ifnull(LCL_TMP_TBL.id,'')!=''  and LCL_TMP_TBL.id in (SELECT distinct ifnull(SYNC_TMP_TBL.ID,'') FROM SYNC_TMP_TBL  where  ifnull(SYNC_TMP_TBL.id,'')!='' and SYNC_TMP_TBL.deleted=0  and SYNC_TMP_TBL.op_type!=5 and ("
                + " lower(replace(ifnull(TBL_NAME.title,'') || ifnull(TBL_NAME.note,'') ANOTHER_COL,' ',''))"
                .replace("TBL_NAME", "SYNC_TMP_TBL").replace("ANOTHER_COL", "") + "!=" + localText
                + " or SYNC_TMP_TBL._alrm_t!=LCL_TMP_TBL._alrm_t or SYNC_TMP_TBL.settings!=LCL_TMP_TBL.settings) and SYNC_TMP_TBL._upd_dt<LCL_TMP_TBL._upd_dt)";
        sqls[3] = "update LCL_TMP_TBL set op_type=3 where   LCL_TMP_TBL.op_type=0 and LCL_TMP_TBL.deleted=0  and ifnull(LCL_TMP_TBL.id,'')!=''  and LCL_TMP_TBL.id not in (SELECT distinct ifnull(SYNC_TMP_TBL.ID,'') FROM SYNC_TMP_TBL  where  ifnull(SYNC_TMP_TBL.id,'')!='' and SYNC_TMP_TBL.deleted=0  and( SYNC_TMP_TBL.op_type=5 or SYNC_TMP_TBL.op_type=6))";
        sqls[4] = "update LCL_TMP_TBL set op_type=6 where op_type=0";
        this.execSql(sqls);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            if (pushOnly) {
                pushLocalChanges();
                String lTag = computeSyncTag();
                this.prefs.saveTag(lTag);
                ((SharedPreferences) this.prefs.prefs).edit().putLong("u_last_sync_time", System.currentTimeMillis()).apply();
                return Boolean.TRUE;
            }
            // Entries in either deletion log always count as a local change; otherwise the current
            // fingerprint is compared with the stored "lcl_tg" value.
            boolean p = this.firstSync;
            if (this.deletedListCount + this.deletedTaskCount > 0) {
                this.localChanged = true;
            } else {
                String oaTag = ((SharedPreferences) this.prefs.prefs).getString("lcl_tg", null);
                this.localChanged = p || oaTag == null || !TextUtils.equals(computeSyncTag(), oaTag);
            }
            // On a first sync hasRemoteChanges is skipped by the short-circuit, so listUpdates
            // stays null and runSync downloads every list instead.
            this.remoteChanged = (p || hasRemoteChanges((Context) activityRef.get()));
            this.remoteLabel = ((MainActivity) activityRef.get()).getString(R.string.title_pref_fetching_remote_deleted_log);
            this.localLabel = ((MainActivity) activityRef.get()).getString(R.string.title_pref_fetching_local_tasks) + ": ";
            if (this.localChanged || this.remoteChanged) {
                // The refresh timer starts only when a sync will actually run, and onPostExecute
                // cancels it.
                scheduleRefresh();
                runSync();
                String lTag = computeSyncTag();
                // The fingerprint is taken after runSync, so the next run treats this sync's own
                // writes as unchanged.
                this.prefs.saveTag(lTag);
                ((SharedPreferences) this.prefs.prefs).edit().putLong("u_last_sync_time", System.currentTimeMillis()).apply();
            }
            return Boolean.TRUE;
        } catch (GooglePlayServicesAvailabilityException playEx) {
            // The Play services error dialog must be built and shown on the UI thread; request
            // code 1002 returns to the activity.
            MainActivity activity = (MainActivity) activityRef.get();
            activity.runOnUiThread(() -> {
            Dialog alert = GoogleApiAvailability.getInstance().getErrorDialog(
                    activity,
                    playEx.getConnectionStatusCode(),
                    1002);
            if (alert != null) {
                alert.show();
            }
            });
            return Boolean.FALSE;
        } catch (UserRecoverableAuthException userAuthEx) {
            ((MainActivity) activityRef.get()).startActivityForResult(
                    userAuthEx.getIntent(),
                    1001);
            return Boolean.FALSE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * Runs a full sync in phases. It resolves the default list, then fills SYNC_TMP_LISTS,
     * SYNC_TMP_TBL and API_DEL_TMP_TBL from the server or, when the server is unchanged, from
     * local data. It sorts out remote deletions, reconciles and pushes according to which side
     * changed, applies remote rows and alarms, and finally stores per-list local update times and
     * the new collection etag.
     */
    public final void runSync() throws IOException, UserRecoverableAuthException {
        createTempTables();
        this.direction = "   <<";
        defaultListId = ((SharedPreferences) this.prefs.prefs).getString("strd_api_def_list_id", null);
        ProductParamsBuilder client = this.client;
        boolean p = this.firstSync;
        // The "@default" list is fetched again on a first sync, after remote changes, or when no
        // id is stored. An IOException keeps the previous value, which may be null.
        if (p || this.remoteChanged || defaultListId == null || defaultListId.isEmpty()) {
            try {
                String path = "/users/@me/lists/" + ProductParamsBuilder.encodePath(client, "@default");
                MyTaskList tl = (MyTaskList) new ApiRequest(client, "GET", path, MyTaskList.class).execute();
                defaultListId = tl.id;
                this.defaultListName = tl.title;
                ((SharedPreferences) this.prefs.prefs).edit().putString("strd_api_def_list_id", defaultListId).apply();
            } catch (UserRecoverableAuthException aue) {
                throw aue;
            } catch (IOException e) {
            }
        }
        String startMessage = this.startMessage;
        ContentResolver resolver = this.resolver;
        if (this.remoteChanged) {
            String progressLabel = this.progressLabel;
            // A first sync lists up to 199 remote lists and downloads every task of each.
            if (p) {
                ApiRequest listsRequest = new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class);
                listsRequest.appendQueryParam(199, "maxResults");
                List<MyTaskList> taskLists = ((MyTaskLists) listsRequest.execute()).items;
                int sc = (taskLists == null ? 0 : taskLists.size());
                this.progress = 0;
                this.subProgress = 0;
                this.status = startMessage;
                boolean ssOk;
                if (sc > 0) {
                    ArrayList<ContentProviderOperation> sls = new ArrayList<>();
                    ArrayList<ContentProviderOperation> sl = new ArrayList<>();
                    this.total = sc;
                    this.progress = 0;
                    HashMap<String, String> oasTags = null;
                    if (!p && this.remoteChanged) {
                        Cursor sc2 = this.resolver.query(AppContProvider.SYNC_LISTS_URI, null, null, null, null);
                        if (sc2 != null) {
                            try {
                                if (sc2.moveToFirst()) {
                                    oasTags = new HashMap<>();
                                    while (!sc2.isAfterLast()) {
                                        oasTags.put(sc2.getString(sc2.getColumnIndexOrThrow("_sl_id")),
                                                sc2.getString(sc2.getColumnIndexOrThrow("_upd_dt")));
                                        sc2.moveToNext();
                                    }
                                }
                            } finally {
                                sc2.close();
                            }
                        }
                    }
                    // Both task staging tables are emptied before this run's downloads.
                    resolver.delete(AppContProvider.SYNC_TMP_URI, null, null);
                    resolver.delete(AppContProvider.API_DEL_TMP_URI, null, null);
                    boolean stdc = true;
                    for (MyTaskList tasklist : taskLists) {
                        String list_id = tasklist.id;
                        String st_list_name = tasklist.title;
                        int sls_id;
                        // Only the first list matching the default id gets local id 0; all others
                        // get -1 until prepareSyncTables links them.
                        if (stdc && TextUtils.equals(defaultListId, list_id)) {
                            sls_id = 0;
                            stdc = false;
                        } else {
                            sls_id = -1;
                        }
                        this.status = progressLabel + " " + st_list_name;
                        String oas_upd = null;
                        if (oasTags != null && oasTags.containsKey(list_id)) {
                            oas_upd = oasTags.get(list_id);
                        }
                        final String nas_upd = tasklist.updated;
                        // A list whose task fetch fails yields null, and its tasks are skipped for
                        // this run.
                        final List<MyApiTask> tasks = this.fetchTasks(list_id, oas_upd);
                        if (tasks != null) {
                            saveTasks(tasks, sls_id, list_id, st_list_name);
                        }
                        // A synced-list row is inserted for an unseen list or updated when the
                        // server's update string differs; an unchanged list adds nothing.
                        if (nas_upd != null) {
                            if (oas_upd == null) {
                                sl.add(insertListOp(list_id, nas_upd, fetchListEtag(tasklist.id)));
                            } else if (!nas_upd.equals(oas_upd)) {
                                sl.add(updateListSyncOp(list_id, nas_upd, fetchListEtag(tasklist.id)));
                            }
                        }
                        // Lists with an empty name are not staged, so prepareSyncTables never
                        // imports or links them.
                        if (!list_id.isEmpty() && (st_list_name != null && !st_list_name.isEmpty())) {
                            sls.add(ContentProviderOperation.newInsert(AppContProvider.SYNC_TMP_LISTS_URI)
                                    .withValue("list_lcl_id", sls_id).withValue("LIST_ID", list_id).withValue("LIST_NAME", st_list_name)
                                    .withValue("_upd_dt", parseTimestamp(tasklist.updated))
                                    .withValue("is_deleted", 0)
                                    .withValue("SYNC_ID_FROM_LCL", sls_id == 0 ? defaultListId : "").build());
                        }
                        this.progress++;
                        this.subProgress = 0;
                        this.subTotal = 0;
                    }
                    this.total = sc;
                    this.subTotal = 0;
                    this.subProgress = 0;
                    this.progress = sc;
                    this.status = startMessage;
                    try {
                        this.applyBatch(sl, AppContProvider.SYNC_LISTS_URI);
                        // The old staged rows are cleared only when new ones exist, so a run that
                        // collected no lists keeps the previous SYNC_TMP_LISTS contents.
                        if (sls.size() > 0) {
                            resolver.delete(AppContProvider.SYNC_TMP_LISTS_URI, null, null);
                        }
                        this.applyBatch(sls, AppContProvider.SYNC_TMP_LISTS_URI);
                        ssOk = true;
                    } catch (Exception ee) {
                        ssOk = false;
                    }
                } else {
                    ssOk = true;
                }
                if (!p && ssOk) {
                    resolver.delete(AppContProvider.SYNC_LISTS_URI,
                            ("_sl_id!=" + sqlLiteral(defaultListId) +
                                    " and _sl_id not in (select distinct ifnull(list_id,'') from SYNC_TMP_LISTS where list_lcl_id!=0 and ifnull(list_id,'')!='')"),
                            null);
                    ContentValues paValues = new ContentValues();
                    paValues.putNull("_c_sync_id");
                    resolver.update(AppContProvider.CATEGORY_URI, paValues, " ifnull(_c_sync_id,'')!=''  and _c_sync_id not in  (select distinct ifnull(_sl_id,'') from sync_l)", null);
                }
            } else {
                this.progress = 0;
                this.subProgress = 0;
                this.status = startMessage;
                Map<String, String> updates = this.listUpdates;
                int fe = (updates == null ? 0 : updates.size());
                if (fe > 0) {
                    ArrayList<ContentProviderOperation> sls = new ArrayList<>();
                    final ArrayList<ContentProviderOperation> sl = new ArrayList<>();
                    this.total = fe;
                    this.progress = 0;
                    resolver.delete(AppContProvider.SYNC_TMP_URI, null, null);
                    resolver.delete(AppContProvider.API_DEL_TMP_URI, null, null);
                    if (this.listUpdates != null) {
                        List<String> lkl = new ArrayList<>(this.listUpdates.keySet());
                        boolean stdc = true;
                        for (String ks_id : lkl) {
                            MyTaskList gtl;
                            boolean ok;
                            try {
                                String path = "/users/@me/lists/" + ProductParamsBuilder.encodePath(client, ks_id);
                                gtl = (MyTaskList) new ApiRequest(client, "GET", path, MyTaskList.class).execute();
                                ok = true;
                            } catch (IOException ey) {
                                if (ey.getMessage() != null && ey.getMessage().toLowerCase(Locale.ENGLISH).contains("not found")) {
                                    gtl = new MyTaskList();
                                    gtl.id = ks_id;
                                    ok = false;
                                } else {
                                    ok = true;
                                    gtl = null;
                                }
                            }
                            if (gtl == null) {
                                continue;
                            }
                            String st_list_name;
                            int sls_id;
                            if (ok) {
                                st_list_name = gtl.title;
                                if (stdc && TextUtils.equals(defaultListId, ks_id)) {
                                    sls_id = 0;
                                    stdc = false;
                                } else {
                                    sls_id = -1;
                                }
                                this.status = progressLabel + " " + st_list_name;
                            } else {
                                sls_id = -1;
                                st_list_name = "";
                            }
                            // A null stored time, meaning a list new to this device, makes
                            // fetchTasks download all of its tasks.
                            String oas_upd = this.listUpdates.get(ks_id);
                            final String nas_upd = gtl.updated;
                            final List<MyApiTask> tasks = this.fetchTasks(ks_id, oas_upd);
                            if (tasks != null) {
                                try {
                                    saveTasks(tasks, sls_id, ks_id, st_list_name);
                                } catch (Exception ee) {
                                }
                            }
                            if (!ks_id.isEmpty() && (st_list_name != null && !st_list_name.isEmpty())) {
                                sls.add(ContentProviderOperation.newInsert(AppContProvider.SYNC_TMP_LISTS_URI)
                                        .withValue("list_lcl_id", sls_id).withValue("LIST_ID", ks_id)
                                        .withValue("LIST_NAME", st_list_name).withValue("_upd_dt", parseTimestamp(gtl.updated))
                                        .withValue("is_deleted", 0)
                                        .withValue("SYNC_ID_FROM_LCL", sls_id == 0 ? defaultListId : "").build());
                            }
                            if (nas_upd != null) {
                                if (oas_upd == null) {
                                    sl.add(insertListOp(ks_id, nas_upd, fetchListEtag(gtl.id)));
                                } else if (!nas_upd.equals(oas_upd)) {
                                    sl.add(updateListSyncOp(ks_id, nas_upd, fetchListEtag(gtl.id)));
                                }
                            }
                            this.progress++;
                            this.subProgress = 0;
                            this.subTotal = 0;
                        }
                        this.total = fe;
                        this.subTotal = 0;
                        this.subProgress = 0;
                        this.progress = fe;
                        this.status = startMessage;
                        this.applyBatch(sl, AppContProvider.SYNC_LISTS_URI);
                        if (sls.size() > 0) {
                            resolver.delete(AppContProvider.SYNC_TMP_LISTS_URI, null, null);
                        }
                        this.applyBatch(sls, AppContProvider.SYNC_TMP_LISTS_URI);
                    }
                }
            }
        } else {
            resolver.delete(AppContProvider.SYNC_TMP_LISTS_URI, null, null);
            ArrayList<ContentProviderOperation> sls = new ArrayList<>();
            sls.add(ContentProviderOperation.newInsert(AppContProvider.SYNC_TMP_LISTS_URI)
                    .withValue("list_lcl_id", 0).withValue("LIST_ID", defaultListId)
                    .withValue("LIST_NAME", this.defaultListName)
                    .withValue("_upd_dt", 0).withValue("is_deleted", 0)
                    .withValue("SYNC_ID_FROM_LCL", defaultListId).build());
            try (Cursor sc = this.resolver.query(AppContProvider.CATEGORY_URI, null, null, null, null)) {
                if (sc != null && sc.moveToFirst()) {
                    while (!sc.isAfterLast()) {
                        sls.add(ContentProviderOperation.newInsert(AppContProvider.SYNC_TMP_LISTS_URI)
                                .withValue("list_lcl_id", sc.getInt(sc.getColumnIndexOrThrow("_id")))
                                .withValue("LIST_ID", sc.getString(sc.getColumnIndexOrThrow("_c_sync_id")))
                                .withValue("LIST_NAME", sc.getString(sc.getColumnIndexOrThrow("_n")))
                                .withValue("_upd_dt", sc.getLong(sc.getColumnIndexOrThrow("_c_upd_dt")))
                                .withValue("is_deleted", 0)
                                .withValue("SYNC_ID_FROM_LCL", sc.getString(sc.getColumnIndexOrThrow("_c_sync_id")))
                                .build());
                        sc.moveToNext();
                    }
                }
            }

            try (Cursor dl = this.resolver.query(AppContProvider.DELETED_LISTS_URI, null, null, null, null)) {
                if (dl != null && dl.moveToFirst()) {
                    while (!dl.isAfterLast()) {
                        sls.add(ContentProviderOperation.newInsert(AppContProvider.SYNC_TMP_LISTS_URI)
                                .withValue("list_lcl_id", -1)
                                .withValue("LIST_ID", dl.getString(dl.getColumnIndexOrThrow("_ls_id")))
                                .withValue("LIST_NAME", "DL_" + dl.getPosition())
                                .withValue("_upd_dt", dl.getLong(dl.getColumnIndexOrThrow("_ld_dt")))
                                .withValue("is_deleted", 1)
                                .withValue("SYNC_ID_FROM_LCL", dl.getString(dl.getColumnIndexOrThrow("_ls_id")))
                                .build());
                        dl.moveToNext();
                    }
                }
            }
            applyBatch(sls, AppContProvider.SYNC_TMP_LISTS_URI);
        }

        if (this.remoteChanged) {
            if (!p) {
                final String[] sqls = new String[7];
                sqls[0] = "delete from API_DEL_TMP_TBL where ifnull(id,'') not in ( select distinct ifnull(_sync_id,'') from todo where ifnull(_sync_id,'')!='' )";
                sqls[1] = "update API_DEL_TMP_TBL set deleted=0 where id in ( select distinct ifnull(_ts_id,'') from del_t_log where ifnull(_ts_id,'')!='' )";
                sqls[2] = "delete from del_t_log where _ts_id in ( select distinct ifnull(id,'') from  API_DEL_TMP_TBL where ifnull(id,'')!='' and deleted=0 )";
                sqls[3] = "delete from API_DEL_TMP_TBL where deleted=0";
                sqls[4] = "update API_DEL_TMP_TBL set deleted=0 where id in ( select distinct ifnull(_sync_id,'') from todo where ifnull(_sync_id,'')!='' and todo._upd_dt>API_DEL_TMP_TBL._upd_dt and( lower(replace(ifnull(summary,'') || ifnull(description,''),' ','')) !=  lower(replace(ifnull(title,'') || ifnull(note,''),' ',''))  or  _st!=case when status='completed' then 1 else 0 end) )";
                sqls[5] = "update todo set _sync_id=null where _sync_id in ( select distinct ifnull(id,'') from API_DEL_TMP_TBL where ifnull(id,'')!='' and deleted=0)";
                sqls[6] = "delete from API_DEL_TMP_TBL where deleted=0";
                this.execSql(sqls);
                // Settings are split out and duplicates removed before the ids are copied into
                // dl_f_sync.
                this.cleanTable(AppContProvider.API_DEL_TMP_URI, "API_DEL_TMP_TBL");
                resolver.delete(AppContProvider.DELETE_FOR_SYNC_URI, null, null);

                ContentValues aiValues = new ContentValues();
                aiValues.put("sql_str", "insert into dl_f_sync select distinct id from API_DEL_TMP_TBL where ifnull(id,'')!=''");
                resolver.bulkInsert(AppContProvider.SQL_URI, new ContentValues[]{aiValues});
                resolver.delete(AppContProvider.API_DEL_TMP_URI, null, null);
            }
            // The live remote tasks get the same cleanup, so later title and note comparisons see
            // notes without settings.
            cleanTable(AppContProvider.SYNC_TMP_URI, "SYNC_TMP_TBL");
        }

        // A first sync reconciles and marks but pushes nothing. Local-only changes skip
        // reconciling and push everything. Remote-only changes reconcile and push just lists.
        // Changes on both sides run every step. saveSyncState sets syncTime, which pushTasks uses
        // as the completion time.
        if (p) {
            prepareSyncTables();
            saveSyncState(false);
            markLocalOps();
        } else if (!this.remoteChanged) {
            saveSyncState(false);
            markLocalOps();
            deleteRemoteLists();
            pushLists();
            pushTasks();
        } else if (!this.localChanged) {
            prepareSyncTables();
            pushLists();
        } else {
            prepareSyncTables();
            saveSyncState(false);
            markLocalOps();
            deleteRemoteLists();
            pushLists();
            pushTasks();
        }

        // Remote rows are applied only when something was downloaded; PENDING_REMOTE_URI yields
        // the reconciled rows, each handled by applyTaskRow.
        if (p || this.remoteChanged) {
            this.subProgress = 0;
            this.progress = 0;
            this.total = 0;
            this.subTotal = 0;
            this.status = startMessage;
            this.direction = "   <<";
            try (Cursor c = this.resolver.query(AppContProvider.PENDING_REMOTE_URI, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        applyTaskRow(c);
                        c.moveToNext();
                    }
                }
            }
            ArrayList<MediaEntry> z = this.alarmTasks;
            if (z != null && z.size() > 0) {
                // Each alarm is set on its own, so one failure does not stop the others.
                for (MediaEntry ai : z) {
                    try {
                        AlarmReceiver.setAlarm(SmPlanApp.instance, ai);
                    } catch (Exception ey) {
                    }
                }
            }
            ArrayList<MediaEntry> repeats = this.repeatTasks;
            if (repeats != null && repeats.size() > 0) {
                // A repeating task that is valid now and whose alarm has passed is advanced once
                // by computeNextAlarm before it is scheduled.
                for (MediaEntry ai : repeats) {
                    try {
                        if (ai.hasRepeat() && ai.isValidAt(System.currentTimeMillis())) {
                            if (ai.alarmTime < System.currentTimeMillis()) {
                                ai.alarmTime = TaskUtils.computeNextAlarm(ai.alarmTime, ai.repeat);
                            }
                            AlarmReceiver.setAlarm(SmPlanApp.instance, ai);
                        }
                    } catch (Exception ey) {
                    }
                }
                AlarmReceiver.afterReschedule(SmPlanApp.instance);
                // The list is cleared so a reused field does not schedule the same entries twice.
                repeats.clear();
            }
        }
        // Both deletion logs are emptied after a sync, so their counts do not force localChanged
        // on the next run.
        resolver.delete(AppContProvider.DELETED_TASKS_URI, null, null);
        resolver.delete(AppContProvider.DELETED_LISTS_URI, null, null);

        this.execSql(new String[]{"update sync_l set _lcl_upd_dt=ifnull((select max(_upd_dt) from todo where todo._tl_sync_id=sync_l._sl_id),0)"});
        ApiRequest tagRequest = new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class);
        // One item is enough, because only the collection etag is needed; it is stored when it
        // differs from the value read at construction.
        tagRequest.appendQueryParam(1, "maxResults");
        String atltg = ((MyTaskLists) tagRequest.execute()).etag;
        if (!this.listsTag.equals(atltg)) {
            ((SharedPreferences) this.prefs.prefs).edit().putString("all_api_lists_tag", atltg).apply();
        }
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any inner quote, so a'b becomes
     * 'a''b'. String.valueOf turns a null default id into the text null, which then becomes the
     * quoted literal 'null'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Sends all statements in one bulkInsert on SQL_URI, each as a sql_str value in array order,
     * since later statements depend on earlier ones.
     */
    public final void execSql(String[] sqls) {
        ContentValues[] vaData = new ContentValues[sqls.length];
        for (int i = 0; i < sqls.length; i++) {
            vaData[i] = new ContentValues();
            vaData[i].put("sql_str", sqls[i]);
        }
        this.resolver.bulkInsert(AppContProvider.SQL_URI, vaData);
    }

    /**
     * Returns null with no request when neither a first sync nor a remote change applies. With a
     * stored update time, it asks only for tasks changed since then, including deleted and hidden
     * ones. Otherwise it asks for every task, showing deleted ones only outside a first sync. It
     * is capped at 500 tasks per list, and an IOException gives null.
     */
    public final List<MyApiTask> fetchTasks(String listId, String updatedMin) throws UserRecoverableAuthException {
        boolean p = this.firstSync;
        if (!p && !this.remoteChanged) {
            return null;
        }
        ProductParamsBuilder client = this.client;
        try {
            if (!p && updatedMin != null) {
                ApiRequest request = new ApiRequest(client, "GET",
                        "/lists/" + ProductParamsBuilder.encodePath(client, listId) + "/tasks", MyApiTasks.class);
                request.appendQueryParam(updatedMin, "updatedMin");
                Boolean yes = Boolean.TRUE;
                request.appendQueryParam(yes, "showCompleted");
                request.appendQueryParam(yes, "showDeleted");
                request.appendQueryParam(yes, "showHidden");
                request.appendQueryParam(500, "maxResults");
                return ((MyApiTasks) request.execute()).items;
            }
            ApiRequest request = new ApiRequest(client, "GET",
                    "/lists/" + ProductParamsBuilder.encodePath(client, listId) + "/tasks", MyApiTasks.class);
            Boolean yes = Boolean.TRUE;
            request.appendQueryParam(yes, "showCompleted");
            request.appendQueryParam(!p, "showDeleted");
            request.appendQueryParam(yes, "showHidden");
            request.appendQueryParam(500, "maxResults");
            return ((MyApiTasks) request.execute()).items;
        } catch (UserRecoverableAuthException aue) {
            throw aue;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Records the default list id and name with the re_ins_del flag through SYNC_STATE_URI, and
     * stamps syncTime for pushTasks. pushLocalChanges passes true and runSync passes false.
     */
    public final void saveSyncState(boolean re_ins_del) {
        ContentValues aiValues = new ContentValues();
        aiValues.put("api_default_list_id", defaultListId);
        aiValues.put("default_list_api_name", this.defaultListName);
        aiValues.put("re_ins_del", re_ins_del);
        this.resolver.bulkInsert(AppContProvider.SYNC_STATE_URI, new ContentValues[]{aiValues});
        this.syncTime = System.currentTimeMillis();
    }

    /**
     * Builds the request body for one local row. When fullSync is on, the notes are the note
     * followed by the settings text, e.g. "buy milk" and "8 30" give "buy milk 8 30"; with it off,
     * only "buy milk" goes up. Empty notes are left out, due is sent only when an alarm is set,
     * and completed tasks take utm as their completion time.
     */
    public final MyApiTask cursorToTask(Cursor tl, long utm) {
        MyApiTask bnat = new MyApiTask();
        String oas_tid = tl.getString(tl.getColumnIndexOrThrow("id"));
        if (oas_tid != null && !oas_tid.trim().isEmpty()) {
            bnat.id = oas_tid;
        }
        bnat.title = tl.getString(tl.getColumnIndexOrThrow("title"));
        String st_upd = (this.fullSync ? (tl.getString(tl.getColumnIndexOrThrow("settings"))) : "");

        String st_note = (tl.getString(tl.getColumnIndexOrThrow("note")));
        st_upd = (st_note == null ? "" : st_note)
                + " " + (st_upd == null ? "" : st_upd);
        st_upd = st_upd.trim();
        if (!st_upd.isEmpty()) {
            bnat.notes = st_upd;
        }
        long tzAlarm = (tl.getLong(tl.getColumnIndexOrThrow("_alrm_t")));
        if (tzAlarm > 0) {
            bnat.due = (formatTimestamp(tzAlarm));
        }

        st_upd = (tl.getString(tl.getColumnIndexOrThrow("status")));
        if (TextUtils.equals("completed", st_upd)) {
            bnat.status = st_upd;
            bnat.completed = (formatTimestamp(utm));
        } else {
            bnat.status = "needsAction";
            bnat.completed = null;
        }
        return bnat;
    }

    /**
     * Requests a single task with completed and hidden ones excluded, and only to read the
     * response etag. hasRemoteChanges compares that etag with the stored _lt_tg to tell whether a
     * list changed.
     */
    public final String fetchListEtag(String list_id) throws IOException, UserRecoverableAuthException {
        ProductParamsBuilder client = this.client;
        ApiRequest request = new ApiRequest(client, "GET",
                "/lists/" + ProductParamsBuilder.encodePath(client, list_id) + "/tasks", MyApiTasks.class);
        Boolean no = Boolean.FALSE;
        request.appendQueryParam(no, "showCompleted");
        request.appendQueryParam(no, "showHidden");
        request.appendQueryParam(1, "maxResults");
        return ((MyApiTasks) request.execute()).etag;
    }

    /**
     * Separates the settings text from a remote note and returns {note, settings}. An empty note
     * or the word "null" gives two empty strings. A note without the marker returns unchanged with
     * empty settings.
     */
    public final String[] splitNoteSettings(String note) {
        if (note.isEmpty() || TextUtils.equals(note.toLowerCase(Locale.getDefault()), "null")) {
            return new String[]{"", ""};
        }

        int w = note.indexOf(this.settingsMarker);
        if (w < 0) w = note.indexOf(this.settingsMarkerLower);

        if (w >= 0) {
            String leadingSettings = "";

            if (w < note.length()) {

                // The tokens after the first, which starts with the marker, are the settings. For
                // example, "call <marker> 8 30 0 null" gives tokens "8 30 0 null" (endIndex 4).
                // The note then has the marker removed and that text cut out. Only the first 100
                // characters from the marker are read.
                String source = (w > 0) ? note.substring(w) : note;

                if (source.length() > 100) source = source.substring(0, 100);

                source = source.trim();
                String[] ts = source.split(" ");

                // up to ten values follow the marker
                int endIndex = Math.min(ts.length - 1, 10);
                StringBuilder builder = new StringBuilder();
                for (int i = 1; i <= endIndex; i++) {
                    builder.append(ts[i].trim());
                    builder.append(" ");
                }
                leadingSettings = builder.toString().trim();

                note = (note.replace(this.settingsMarker, "")).replace(this.settingsMarkerLower, "");
                note = note.replace(leadingSettings, "");
            }
            return new String[]{note, leadingSettings};
        }

        return new String[]{note, ""};
    }

    @Override
    public final void onPostExecute(Object result) {
        Boolean ok = (Boolean) result;
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer.purge();
        }

        if (!ok) {
            showMessage(failMessage);
        } else {
            if (this.prefs == null) {
                this.prefs = new PrefsHelper(SmPlanApp.instance);
            }
            if (activityChanged) {
                ((SharedPreferences) this.prefs.prefs).edit().putBoolean("act_changed", false).apply();
            }
        }
        running = false;
        SyncCallback callback = this.callback;
        if (callback != null) {
            // The callback is always cast to MainActivity, so any other SyncCallback
            // implementation would throw here.
            MainActivity la = (MainActivity) callback;
            la.onSignInFailed(false);
            if (!la.isFinishing() && la.isResumed) {
                // Rows left for DELETE_FOR_SYNC_URI are remote deletions that the user is asked to
                // confirm before tasks are reloaded.
                int swc = TodoQueryBuilder.queryScalar(la, AppContProvider.DELETE_FOR_SYNC_URI, "count(*)", null, null);
                if (swc > 0) {
                    la.showConfirmDialog(swc, true);
                } else {
                    TaskUtils.refreshAlarms(la, false, false, false);
                    la.reloadTasks();
                }
            } else {
                TaskUtils.refreshAlarms(la, false, false, false);
            }
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        MainActivity.isSyncing = true;
        if (!((MainActivity) activityRef.get()).swipeRefresh.isRefreshing()) {
            ((MainActivity) activityRef.get()).swipeRefresh.setEnabled(true);
            ((MainActivity) activityRef.get()).swipeRefresh.post(new ListPostRunnable(this, 2));
        }
        showMessage(this.startMessage);
        BaseAdView adView = ((MainActivity) activityRef.get()).adView;
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Decides whether the server changed and fills listUpdates. One request compares the
     * collection etag with listsTag. Another lists up to 199 list ids, and each gets its own etag
     * request. Stored synced-list rows are then sorted into lists to refetch. For example, remote
     * A unchanged, B changed and C new, with A, B and D stored, give {B: stored time, D: stored
     * time, C: null}.
     */
    public final boolean hasRemoteChanges(Context context) throws IOException, UserRecoverableAuthException {
        ProductParamsBuilder client = this.client;
        boolean os_changed;
        String listsTag = this.listsTag;
        if (listsTag != null) {
            ApiRequest tagRequest = new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class);
            tagRequest.appendQueryParam(1, "maxResults");
            os_changed = !TextUtils.equals(listsTag, ((MyTaskLists) tagRequest.execute()).etag);
        } else {
            os_changed = true;
        }
        HashMap<String, String> nsas = new HashMap<>();
        ApiRequest listsRequest = new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class);
        listsRequest.appendQueryParam("items/id,items/etag", "fields");
        listsRequest.appendQueryParam(199, "maxResults");
        List<MyTaskList> bls = ((MyTaskLists) listsRequest.execute()).items;
        if (bls != null && bls.size() > 0) {
            for (MyTaskList tl : bls) {
                String nas__id = tl.id;
                nsas.put(nas__id, this.fetchListEtag(nas__id));
            }
        }
        HashMap<String, String> rstates = new HashMap<>();
        Cursor sc2 = context.getContentResolver().query(AppContProvider.SYNC_LISTS_URI, null, null, null, "_upd_dt asc");
        if (sc2 != null) {
            final ArrayList<String> ids = new ArrayList<>();
            boolean hasRows;
            try {
                hasRows = sc2.moveToFirst();
                if (hasRows) {
                    while (!sc2.isAfterLast()) {
                        String oas__id = sc2.getString(sc2.getColumnIndexOrThrow("_sl_id"));
                        String onmtg = sc2.getString(sc2.getColumnIndexOrThrow("_upd_dt"));
                        String oas_tag = sc2.getString(sc2.getColumnIndexOrThrow("_lt_tg"));
                        // A stored list still on the server is refetched only if its etag changed;
                        // a stored list no longer returned is always included.
                        if (nsas.size() > 0 && nsas.containsKey(oas__id)) {
                            ids.add(oas__id);
                            // Only a list whose remote tasks etag differs from the stored tag is
                            // refetched.
                            if (!TextUtils.equals(nsas.get(oas__id), oas_tag)) {
                                rstates.put(oas__id, onmtg);
                            }
                        } else {
                            rstates.put(oas__id, onmtg);
                        }
                        sc2.moveToNext();
                    }
                }
            } finally {
                sc2.close();
                // Remote lists matched to a stored row are removed, so what remains are lists new
                // to this device; they map to null, and runSync downloads them in full.
                if (nsas.size() > 0) {
                    if (ids.size() > 0) {
                        for (String id : ids) {
                            nsas.remove(id);
                        }
                    }
                    if (nsas.size() > 0) {
                        for (String nas__id : new ArrayList<>(nsas.keySet())) {
                            rstates.put(nas__id, null);
                        }
                    }
                }
            }
            // stored lists map to their stored date, lists not stored locally map to null
            nsas = rstates;
        }
        this.listUpdates = nsas;
        return os_changed || nsas.size() > 0;
    }

    /**
     * Stages one list's downloaded tasks: deleted tasks go to API_DEL_TMP_TBL and the rest to
     * SYNC_TMP_TBL. Each task counts toward subProgress. Duplicate title, note and alarm
     * combinations are dropped by the tables' unique constraint.
     */
    public final void saveTasks(List<MyApiTask> tasks, int haveListInLocal, String list_id, String st_list_name) {
        if (tasks.size() > 0) {
            ArrayList<ContentProviderOperation> slt = new ArrayList<>();
            ArrayList<ContentProviderOperation> sld = new ArrayList<>();
            subTotal = tasks.size();
            for (MyApiTask task : tasks) {
                if (task.deleted) {
                    sld.add(ContentProviderOperation.newInsert(AppContProvider.API_DEL_TMP_URI).withValues(taskToValues(list_id, haveListInLocal, st_list_name, task, 1)).build());
                } else {
                    slt.add(ContentProviderOperation.newInsert(AppContProvider.SYNC_TMP_URI).withValues(taskToValues(list_id, haveListInLocal, st_list_name, task, 0)).build());
                }
                subProgress++;
            }
            applyBatch(slt, AppContProvider.SYNC_TMP_URI);
            applyBatch(sld, AppContProvider.API_DEL_TMP_URI);
        }
    }

    /**
     * Push-only sync: prepares the tables, records state with re_ins_del set, empties the remote
     * staging table, and drops remote ids from LCL_TMP_TBL. Rows without a list get the default
     * list before pushTasks runs. It then clears the pending-deletion rows and refreshes local
     * update times and the stored collection etag, as runSync does at its end.
     */
    public final void pushLocalChanges() throws IOException, UserRecoverableAuthException {
        createTempTables();
        saveSyncState(true);
        this.execSql(new String[]{"delete from SYNC_TMP_TBL", "update LCL_TMP_TBL set id=null",
                ("update LCL_TMP_TBL set list_id=" + sqlLiteral(defaultListId) + " where ifnull(list_id,'')=''")});
        pushTasks();
        this.resolver.delete(AppContProvider.DELETE_FOR_SYNC_URI, null, null);
        this.execSql(new String[]{"update sync_l set _lcl_upd_dt=ifnull((select max(_upd_dt) from todo where todo._tl_sync_id=sync_l._sl_id),0)"});
        ProductParamsBuilder client = this.client;
        ApiRequest tagRequest = new ApiRequest(client, "GET", "/users/@me/lists", MyTaskLists.class);
        tagRequest.appendQueryParam(1, "maxResults");
        String atltg = ((MyTaskLists) tagRequest.execute()).etag;
        if (!this.listsTag.equals(atltg)) {
            ((SharedPreferences) this.prefs.prefs).edit().putString("all_api_lists_tag", atltg).apply();
        }
    }

    public final void scheduleRefresh() {
        this.timer = new Timer();
        RefreshTimerTask rt = new RefreshTimerTask(this, 0);
        // The first refresh fires after 5 seconds and then every 25 seconds at a fixed rate, until
        // onPostExecute cancels the timer.
        this.timer.scheduleAtFixedRate(rt, 5000L, 25000L);
    }

    /**
     * Cleans a staging table in three steps. Rows lacking a list id or task id are deleted.
     * Settings are split out of notes that contain the marker, matched by task id. Then only the
     * lowest rowid of each title, note and alarm group is kept. The split runs before the dedupe
     * so duplicates are compared on notes without settings.
     */
    public final void cleanTable(Uri uri, String alias) {
        ContentResolver resolver = this.resolver;
        ArrayList<ContentProviderOperation> ops = null;
        resolver.delete(uri, "ifnull(list_id,'')='' or ifnull(id,'')=''", null);
        Cursor taskCursor = this.resolver.query(uri, null, null, null, null);
        if (taskCursor != null) {
            try {
                if (taskCursor.moveToFirst()) {
                    ops = new ArrayList<>();
                    while (!taskCursor.isAfterLast()) {
                        String noteRaw = taskCursor.getString(taskCursor.getColumnIndexOrThrow("note"));
                        if (noteRaw != null && !noteRaw.isEmpty() && (noteRaw.contains(this.settingsMarker) || noteRaw.contains(this.settingsMarkerLower))) {
                            String[] nsParts = splitNoteSettings(noteRaw);
                            String[] selectionArgs = {taskCursor.getString(taskCursor.getColumnIndexOrThrow("id"))};
                            ContentValues up = new ContentValues();
                            up.put("note", nsParts[0]);
                            up.put("settings", nsParts[1]);
                            ops.add(ContentProviderOperation.newUpdate(uri)
                                    .withValues(up)
                                    .withSelection("id=?", selectionArgs)
                                    .build());
                        }
                        taskCursor.moveToNext();
                    }
                }
            } finally {
                taskCursor.close();
                applyBatch(ops, uri);
            }
        }
        resolver.delete(uri,
                "rowid not in (select x.id from(select min(rowid) id  from " + alias +
                        " group by title,note,_alrm_t)x )", null);
    }

    /**
     * Shows a 7000 ms Snackbar with up to three lines while the activity is resumed, or a long
     * Toast while it is alive but in the background. Nothing appears once the activity is gone or
     * finishing, and any UI exception is swallowed.
     */
    public final void showMessage(String message) {
        try {
            if (activityRef.get() != null && !((MainActivity) activityRef.get()).isFinishing()) {
                MainActivity wl = (MainActivity) activityRef.get();
                if (!wl.isFinishing() && wl.isResumed) {
                    MainActivity current = (MainActivity) activityRef.get();
                    if (message != null) {
                        Snackbar snackbar = Snackbar.make(current.rootView, message, 7000);
                        snackbar.setTextMaxLines(3);
                        snackbar.show();
                    }
                } else {
                    Toast.makeText((Context) activityRef.get(), message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
        }
    }
}
