/*
 * Wraps the default SharedPreferences and a Context. It loads settings into TaskUtils static
 * fields, writes single choices back, and also serves as a search-query listener and an
 * ActivityCallbacks. The two Object fields mean different things per constructor. With a Context
 * they are preferences and context. With a BaseActivity they are an activity and the second
 * argument (a MediaEntry for the undo and refresh callbacks, a SearchView for submit). With an
 * AudioManager they are the manager and a parent helper. Methods cast the fields to what they
 * expect, so calling one on an instance built by another constructor throws ClassCastException.
 */
package com.mg.smplan;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import app.media.MediaEntry;

public final class PrefsHelper implements SearchView.OnQueryTextListener, ActivityCallbacks {
    // What these two hold depends on the constructor used.
    public final Object context;
    public final Object prefs;

    /**
     * The activity goes into prefs and the second argument into context.
     */
    public PrefsHelper(BaseActivity activity, Object context) {
        this.prefs = activity;
        this.context = context;
    }

    @Override
    public void onAttach() {
        // Requires prefs to hold a MainActivity.
        Toast.makeText((MainActivity) prefs, R.string.error_load, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDetach() {
        final int filterMode = MainActivity.filterMode;
        final MainActivity activity = (MainActivity) prefs;
        // Hands the MediaEntry held in context to the activity's undoDelete.
        activity.undoDelete((MediaEntry) context);
    }

    public void saveCategoryId(int value) {
        SharedPreferences p = (SharedPreferences) prefs;
        Context c = (Context) context;
        // Stored as a string under the max_notification_count2 key; apply writes asynchronously.
        p.edit().putString(c.getString(R.string.max_notification_count2), value + "").apply();
    }

    @Override
    public void onRefresh() {
        MainActivity activity = (MainActivity) prefs;
        // Clears the pending deleted task and inserts it again with token 4. The id is made
        // positive, e.g. -12 becomes 12, and the original creation date is kept.
        activity.lastDeletedTask = null;
        Context appCtx = activity.getApplicationContext();
        MediaEntry t = (MediaEntry) context;
        ContentValues values = TaskUtils.toContentValues(t);
        values.put("_id", Math.abs(t.id));
        values.put("_dt", t.creationDate);
        new ContentQueryHandler(appCtx).startInsert(4, null, AppContProvider.TASKS_URI, values);
    }

    public void applyNightMode(boolean night) {
        SharedPreferences p = (SharedPreferences) prefs;
        // Turning night on remembers the current theme under prf_last_thm and then follows the
        // system. Turning it off restores that saved theme through applyTheme, with BLUE as the
        // fallback.
        if (night) {
            String lastTheme = p.getString("pref_sel_lok", "BLUE");
            p.edit().putString("prf_last_thm", lastTheme).apply();
            TaskUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            TaskUtils.nightMode = ((Context) context).getResources().getBoolean(R.bool.night_mode_default);
        } else {
            String restored = p.getString("prf_last_thm", "BLUE");
            applyTheme(restored);
        }
    }

    public void applyTheme(String theme) {
        // NIGHT sets the night flag and forces night mode. Any other theme first turns night mode
        // off if it is on, then stores the theme.
        if ("NIGHT".equals(theme)) {
            setNightMode(true);
            TaskUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            if (TaskUtils.nightMode) {
                setNightMode(false);
                TaskUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            setSelectedTheme(theme);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        final BaseActivitySearchable ctx = (BaseActivitySearchable) prefs;
        ctx.onSearchQueryChanged(query);
        return true;
    }

    /**
     * a is a filter mode and b a category id. b is written only when the stored notification
     * selection parses to -3; a missing key reads as -2 and writes nothing.
     */
    public void ensureDefaults(int a, int b) {
        int idx = this.getStoredCount();
        if (idx < 0) this.saveFilterMode((a <= 0) ? 0 : a);

        SharedPreferences p = (SharedPreferences) prefs;
        Context c = (Context) context;
        String key = c.getString(R.string.prf_sel_notification);
        int current = TaskUtils.parseIntOr(-2, p.getString(key, "-2"));
        if (current == -3) this.saveCategoryId(b);
    }

    public void loadSettings() {
        SharedPreferences p = (SharedPreferences) prefs;
        Context c = (Context) context;

        // Numeric settings are stored as strings and parsed with the default shown. This must run
        // before code reads these TaskUtils fields.
        TaskUtils.localeMode = p.getString("sel_language", "Default");
        TaskUtils.dateStyle = TaskUtils.parseIntOr(0, p.getString(c.getString(R.string.pref_date_style), "0"));

        TaskUtils.weekStart = TaskUtils.parseIntOr(1, p.getString(c.getString(R.string.pref_week_start), "1"));

        TaskUtils.timeFormat = TaskUtils.parseIntOr(12, p.getString(c.getString(R.string.pref_time_style), "12"));
        // Example: 12 gives "hh:mm a", and 24 or any other value gives "HH:mm".
        TaskUtils.timePattern = (TaskUtils.timeFormat == 12) ? "hh:mm a" : "HH:mm";

        TaskUtils.isDismissAllowed = p.getBoolean(c.getString(R.string.dismiss_pref), true);
        TaskUtils.showWeekDays = p.getBoolean(c.getString(R.string.prf_auto_dwn), true);
        // The status-bar setting defaults to on only below API 29.
        boolean defaultStatusBar = Build.VERSION.SDK_INT < 29;
        TaskUtils.isStatusBarEnabled = p.getBoolean(c.getString(R.string.pref_color), defaultStatusBar);

        TaskUtils.alarmStyle = TaskUtils.parseIntOr(0, p.getString(c.getString(R.string.pref_alarm_style), "0"));
        TaskUtils.compactMode = p.getBoolean(c.getString(R.string.pref_compact), false);
        TaskUtils.lastRingtone = p.getString(c.getString(R.string.prf_ring_tg), null);
        TaskUtils.lastSummary = p.getString(c.getString(R.string.prf_ring_tg2), null);

        TaskUtils.lastUpdateTime = p.getLong(c.getString(R.string.prf_upd_json), 0);

        TaskUtils.snoozeStyle = p.getInt(c.getString(R.string.pref_snooze_style), 2);
        TaskUtils.showButtons = p.getBoolean(c.getString(R.string.pref_show_buttons), true);
        TaskUtils.showButtons = p.getBoolean(c.getString(R.string.pref_show_buttons), true);

        TaskUtils.snoozeMode = p.getInt(c.getString(R.string.prf_upd_tg), 2);
        TaskUtils.nightMode = p.getBoolean(c.getString(R.string.night_mode_pref), false);

        TaskUtils.showAlarmIcons = p.getBoolean(c.getString(R.string.prf_time_gst), true);
        TaskUtils.customSeparators = p.getBoolean(c.getString(R.string.color_pref), false);

        TaskUtils.repeatMode = TaskUtils.parseIntOr(3, p.getString(c.getString(R.string.day_pref), "3"));
        TaskUtils.repeatUnit = TaskUtils.parseIntOr(1, p.getString(c.getString(R.string.month_pref), "1"));

        TaskUtils.statusBarShown = p.getBoolean(c.getString(R.string.prf_mold), false);
        TaskUtils.defaultColorValue = p.getString("def_l_clr", "0");

        TaskUtils.showSeconds = p.getBoolean(c.getString(R.string.week_pref), true);
        TaskUtils.sortField = TaskUtils.parseIntOr(1, p.getString("pref_sort", "1"));
        TaskUtils.sortOrder = TaskUtils.parseIntOr(1, p.getString("pref_order", "1"));
        TaskUtils.spMode = p.getBoolean("pref_sp_mode", false);

        TaskUtils.showNotifications = p.getBoolean(c.getString(R.string.show_notification_pref), true);
        TaskUtils.longClickHint = p.getBoolean("prf_lng_clk_msg", true);
        // notificationId is read only when either flag is set; otherwise it keeps its previous
        // value.
        if (TaskUtils.showNotifications || TaskUtils.longClickHint) {
            TaskUtils.notificationId = p.getInt("prf_wt_msg", -1);
        }

        // Night mode forces BLUE as the color name regardless of the stored theme.
        TaskUtils.colorName =
            TaskUtils.nightMode ? "BLUE"
                : p.getString("pref_sel_lok", "BLUE");

        TaskUtils.snoozeMinutes = p.getInt("prf_txt_l", 20);

        TaskUtils.autoNightMode = p.getBoolean("prf_auto_nm", true);
        // With auto night mode on, the current theme is saved and the system setting is followed;
        // otherwise the mode is fixed from the stored night flag.
        if (TaskUtils.autoNightMode) {
            applyNightMode(true);
        } else if (TaskUtils.nightMode) {
            TaskUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            TaskUtils.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        TaskUtils.selectedDays = p.getStringSet("adv_alarm_pref", null);
    }

    public int getStoredCount() {
        SharedPreferences p = (SharedPreferences) prefs;
        Context c = (Context) context;
        String key = c.getString(R.string.max_notification_count);
        int val = TaskUtils.parseIntOr(0, p.getString(key, "0"));
        // A negative stored value is returned as 0.
        return (val < 0) ? 0 : val;
    }

    public void saveFilterMode(int value) {
        SharedPreferences p = (SharedPreferences) prefs;
        Context c = (Context) context;
        // The value is stored as a string under a key looked up by resource id.
        p.edit().putString(c.getString(2131886540), value + "").apply();
    }

    public void setPlanStepId(int value) {
        SharedPreferences p = (SharedPreferences) prefs;
        p.edit().putInt("pln_stp_id", value).apply();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        ((SearchView) context).clearFocus();
        TaskUtils.hideKeyboard((BaseActivitySearchable) prefs);
        return true;
    }

    /** Writes the pending preference changes now. */
    public void flush() {
        ((SharedPreferences) prefs).edit().commit();
    }

    public void savePlayedTone(int value) {
        SharedPreferences p = (SharedPreferences) prefs;
        p.edit().putString("played_tone", value + "").apply();
    }

    public void saveTag(String tag) {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        // An empty tag is stored as null, which SharedPreferences treats as removing the key.
        prefs.edit().putString("lcl_tg", tag.isEmpty() ? null : tag).apply();
    }

    public void setSelectedTheme(String theme) {
        // Does nothing when the theme is already current. A theme other than NIGHT clears night
        // mode, and setNightMode(false) does not call back here, so the mutual calls end.
        if (!TaskUtils.colorName.equals(theme)) {
            SharedPreferences prefs = (SharedPreferences) this.prefs;
            prefs.edit().putString("pref_sel_lok", theme).apply();
            if (!"NIGHT".equals(theme)) setNightMode(false);
            TaskUtils.colorName = theme;
        }
    }

    public void setNightMode(boolean enabled) {
        // Does nothing when unchanged. Enabling also selects NIGHT, and the NIGHT branch of
        // setSelectedTheme skips setNightMode, so there is no loop.
        if (TaskUtils.nightMode != enabled) {
            SharedPreferences prefs = (SharedPreferences) this.prefs;
            String key = ((Context) this.context).getString(R.string.night_mode_pref);
            prefs.edit().putBoolean(key, enabled).apply();
            if (enabled) setSelectedTheme("NIGHT");
            TaskUtils.nightMode = enabled;
        }
    }

    public long getTimeoutMillis() {
        CharSequence key = ((Context) this.context).getString(R.string.email_timeout_pref);
        long seconds = TaskUtils.parseIntOr(30, ((SharedPreferences) this.prefs).getString((String) key, "30"));
        // Values above 5 count as seconds and 5 or less as minutes: 30 gives 30000 ms, and 5 gives
        // 300000 ms.
        return seconds * ((seconds > 5) ? 1000L : 60000L);
    }

    public boolean getBooleanFlag() {
        CharSequence key = ((Context) this.context).getString(R.string.key_refresh);
        // Defaults to true only on API levels above Q.
        boolean defaultVal = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
        return ((SharedPreferences) this.prefs).getBoolean((String) key, defaultVal);
    }

    public PrefsHelper(AudioManager audioManager, PrefsHelper parent) {
        this.context = audioManager;
        this.prefs = parent;
    }

    public PrefsHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final int[] palette = new int[]{-1, -16776961, -65536, -16711681, -16711936, -256, -65281};
}
