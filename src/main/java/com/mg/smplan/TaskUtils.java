/*
 * Static helpers for a task planner with alarms: shared settings and a color cache in public
 * static fields, time arithmetic for repeats, reminders and snoozes, reads and writes of task rows
 * through AppContProvider, notifications, the status-bar summary and small view helpers. A color
 * getter loads its field from resources while the field is 0, and resetColorCache, which
 * setNightMode calls, zeroes the fields again. Alarm rows become MediaEntry objects in
 * cursorToAlarm, get their next time from computeNextAlarm or nextSnoozeTime, and are handed to
 * AlarmReceiver.setAlarm. refreshAlarms reads the overdue and today counts and the upcoming times,
 * redraws the status bar, plans its next refresh and asks the widgets to update.
 */
package com.mg.smplan;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;

import app.media.MediaEntry;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Declared abstract with only static members, so it is used without instances, and its fields are
 * state shared by every caller in the process.
 */
public abstract class TaskUtils {
    /**
     * Cached colors: 0 means not loaded yet, and the matching getter fills the field from
     * resources on first use. resetColorCache puts them back to 0 so the next call reads the
     * current theme. A resource whose color value is itself 0 is read again on every call.
     */
    public static int dateColor;
    public static int completedColor;
    public static int todayColor;
    public static int activeColor;
    public static int lowColor;
    public static int overdueColor;
    public static int defaultTextColor;
    public static int futureColor;
    public static int doneColor;
    public static int highlightColor;
    public static int emptyColor;
    public static int accentColor;
    public static int listColor;
    public static int themeColor;
    public static int cardColor;
    public static int mutedColor;
    /**
     * Color string returned for category 0 by getCategoryInfo and loadCategoryInfo; isBlankColor
     * treats its default "0" as no color.
     */
    public static String defColor = "0";
    /**
     * Gates getDurationLabels: repeatMode and repeatUnit are returned only while this is true.
     */
    public static boolean use24Hour;
    /**
     * With use24Hour set and these defaults unchanged, getDurationLabels returns {"3", "1"}.
     */
    public static int repeatMode = 3;
    public static int repeatUnit = 1;
    public static int selectedTab;
    public static boolean animationsEnabled = true;
    /**
     * When false, setButtonVisible hides the button and widens its parent's side padding instead.
     */
    public static boolean showAlarmIcons = true;
    /**
     * Chooses the side of the toast icon in showToast (start or end) and, in
     * createSpannableString, whether two spaces follow the icon placeholder.
     */
    public static boolean iconsOnLeft = true;
    public static int sortOrder;
    public static int textSizeLevel = 2;
    public static boolean hideCompleted;
    /**
     * Set by setNightMode; toHsvString passes it to parseColor, so in dark mode the darkened color
     * is converted.
     */
    public static boolean darkMode;
    public static boolean syncEnabled;
    public static long lastUpdateTime;
    public static String lastRingtone;
    public static String lastSummary;
    public static boolean boolRefreshActive;
    public static Integer cachedSnoozeIndex = 0;
    public static boolean snoozeEnabled = true;
    public static boolean rescheduleFlag = true;
    /**
     * Status-bar switch: showStatusBar draws only while it is set, rescheduleAlarms calls
     * afterReschedule whenever it is set, and refreshAlarmsOnChange skips the count and time
     * refresh while it is clear.
     */
    public static boolean isStatusBarEnabled = false;
    /**
     * When clear, a repeating task's notification gets no separate repeat button, and its done
     * button sends the repeat broadcast instead.
     */
    public static boolean isDismissAllowed = true;
    /**
     * formatTime uses the device locale only for the exact value "Default"; anything else, the
     * empty default included, formats with Locale.US.
     */
    public static String localeMode = "";
    public static int weekStart = Calendar.SUNDAY;
    /**
     * When this is 12, formatTime cuts results longer than 10 characters, and formatRelativeTime
     * picks its time flag on the same test.
     */
    public static int timeFormat = 0;
    /**
     * SimpleDateFormat pattern used by formatTime; the default gives 12-hour text such as "03:05
     * PM".
     */
    public static String timePattern = "hh:mm a";
    public static boolean compactMode = false;
    public static boolean useDefaultTone = true;
    public static boolean playSoundEnabled = true;
    public static int notificationId = -1;
    public static String colorName = "BLUE";
    public static int snoozeMinutes = 20;
    /**
     * Raw Set read by getWeekDayFlags, which looks for the String members "0" to "4"; members of
     * other types never match.
     */
    public static Set selectedDays = null;
    /**
     * Paired index by index with snoozeOffsets into the {code, amount} array that
     * findNextActiveDay passes to nextRecurrence, one pair per before-flag in the order
     * getNextOccurrence builds them: monthBefore, weekBefore, threeDaysBefore, dayBefore,
     * hourBefore.
     */
    public static final int[] defaultSnoozeSteps = {2, 3, 4, 4, 5};
    /**
     * Every amount is negative, so nextRecurrence takes its one-time path and shifts the alarm
     * time back by a single step; pair 2, for example, gives nextRecurrence(time, {4, -3}).
     */
    public static final int[] snoozeOffsets = {-1, -1, -3, -1, -1};
    /**
     * Thirteen values: getIntervalNames allocates exactly 13 names, so this length and that array
     * size must change together.
     */
    public static final int[] durationMinutes = {3, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 59};
    /**
     * Screen size bits (screenLayout & 15) shared by isTablet and isXLargeScreen; -1 means not
     * read yet, and nothing here resets it after a configuration change.
     */
    public static int screenLayoutCache = -1;
    /**
     * Seven values turned into plural labels by getWeekNames, whose result array has room for
     * exactly seven.
     */
    public static final int[] weekDayIntervals = {1, 2, 3, 5, 7, 10, 15};
    // Settings copied in by PrefsHelper.loadSettings or kept by the screens that change them.
    public static boolean nightMode, autoNightMode, statusBarShown, showButtons = true, showWeekDays = true, showSeconds = true,
            customSeparators, spMode, showNotifications = true, longClickHint = true, remindersEnabled = true, alarmsEnabled = true,
            monochrome, translucentColors, hideCategoryName, askDisabled, alarmFlag;
    public static int dateStyle, alarmStyle, snoozeStyle = 2, snoozeMode = 2, sortField = 1, syncInterval, listMode;
    /** 0: group headers show the earliest member (summary, times); otherwise the latest. */
    public static int minMaxMode;
    public static String defaultColorValue = "0";

    /**
     * Reads the theme attribute once and caches it in themeColor, with LTGRAY when the attribute
     * has no color; the TypedArray is recycled in finally even if reading throws.
     */
    public static int getThemeColor(Context ctx) {
        TypedArray a = null;
        try {
            if (themeColor == 0) {
                a = ctx.obtainStyledAttributes(new int[]{2130968862});
                themeColor = a.getColor(a.getIndex(0), Color.LTGRAY);
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        return themeColor;
    }

    public static int getTodayColor(Context ctx) {
        if (todayColor == 0) {
            todayColor = ContextCompat.getColor(ctx, 2131099750);
        }
        return todayColor;
    }

    /**
     * Adds one calendar day rather than 86400000 ms, so the wall-clock time stays the same across
     * a daylight-saving change.
     */
    public static long addOneDay(long time) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        return cal.getTimeInMillis();
    }

    /**
     * Returns {name, color, enabled} as strings. Negative ids and 0 are fixed entries answered
     * without a query; for any other id with no matching row the result is {null, "0", "1"}.
     */
    public static String[] getCategoryInfo(Context ctx, int category) {
        String color = "0";
        String enabled = "1";
        if (category < 0) {
            return new String[]{ctx.getString(2131886468), "0", "1"};
        }
        if (category == 0) {
            return new String[]{ctx.getString(2131886469), defColor, "1"};
        }
        // The id is bound as a selection argument, and only the first matching row is read.
        Cursor c = ctx.getContentResolver().query(AppContProvider.CATEGORY_URI, new String[]{"_n", "_c_clr", "_c_enbl"}, "_id=?", new String[]{"" + category}, null);
        String categoryName = null;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    categoryName = c.getString(0);
                    color = c.getString(1);
                    // The enabled column is read as an int and returned as its decimal string, for
                    // example "1".
                    enabled = "" + c.getInt(2);
                }
            } finally {
                c.close();
            }
        }
        return new String[]{categoryName, color, enabled};
    }

    /**
     * Callback form of getCategoryInfo that delivers name and color only. Negative ids and 0 call
     * back directly inside this method; any other id is queried through ContentQueryHandler, and
     * TaskSummaryCallback relays the row to callback.
     */
    public static void loadCategoryInfo(Context ctx, int category, ResultCallback callback) {
        if (category < 0) {
            callback.onResult(ctx.getString(2131886468), "0");
            return;
        }
        if (category == 0) {
            callback.onResult(ctx.getString(2131886469), defColor);
            return;
        }
        ContentQueryHandler q = new ContentQueryHandler(ctx, new callbacks.TaskSummaryCallback(callback, 17));
        q.query(AppContProvider.CATEGORY_URI, new String[]{"_n", "_c_clr"}, "_id=?", new String[]{"" + category}, null);
    }

    /**
     * One span colors the whole string.
     */
    public static SpannableString createColoredText(int color, String string) {
        SpannableString result = new SpannableString(string);
        result.setSpan(new ForegroundColorSpan(color), 0, string.length(), 33);
        return result;
    }

    /**
     * Multiplies each RGB channel by scale, rounds, caps at 255 and keeps alpha. Example: opaque
     * white with scale 0.16 gives 255 * 0.16 = 40.8, rounded to 41, so 0xFF292929; a scale above 1
     * brightens up to the cap.
     */
    public static int darkenColor(int originColor, float scale) {
        int alpha = Color.alpha(originColor);
        int r = Math.min(Math.round(Color.red(originColor) * scale), 0xFF);
        int g = Math.min(Math.round((float) Color.green(originColor) * scale), 0xFF);
        int b = Math.min(Math.round((float) Color.blue(originColor) * scale), 0xFF);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * The time base plus delayMinutes, moved forward only when that is already past. It returns at
     * once for a negative repeatCount, when tackDelta + repeatCount is 0, or when the first
     * candidate is ahead; otherwise it adds step minutes at most repeatCount - tackDelta times, so
     * a long-past base can still give a past time.
     */
    public static long nextSnoozeTime(long base, int delayMinutes, int tackDelta, int repeatCount) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(base);
        cal.add(Calendar.MINUTE, delayMinutes);
        if (repeatCount < 0 || tackDelta + repeatCount == 0 || cal.getTimeInMillis() > System.currentTimeMillis()) {
            return cal.getTimeInMillis();
        }
        int remaining = repeatCount - tackDelta;
        // Integer step per snooze: with tackDelta 2 and delayMinutes 15 (period 5 with two taken,
        // as rescheduleAlarms passes them) the step is 15 / 2 = 7; a tackDelta of 0 or 1 uses the
        // whole delay.
        int step = tackDelta > 1 ? delayMinutes / tackDelta : delayMinutes;
        // Example: base 10:00, delay 15, tackDelta 2, repeatCount 4, now 10:20. The first
        // candidate 10:15 is past and remaining is 2, so one step of 7 gives 10:22, which is
        // returned.
        while (remaining > 0 && cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.MINUTE, step);
            remaining--;
        }
        return cal.getTimeInMillis();
    }

    /**
     * Reads the size bits of screenLayout once into screenLayoutCache and reports a size class of
     * 3 or higher; isXLargeScreen uses the same cache with 4 or higher.
     */
    public static boolean isTablet(Context ctx) {
        if (screenLayoutCache < 0) {
            screenLayoutCache = ctx.getResources().getConfiguration().screenLayout & 15;
        }
        int screenLayout = screenLayoutCache;
        return screenLayout >= 3;
    }

    /**
     * Width in pixels for one column. When the resource boolean is set, the result is a third of
     * the display width minus margin. Otherwise small screens get 55% and larger layouts 35% plus
     * fontSize. Example: widthPixels 1080, margin 40, small screen: 1040 * 0.55 = 572.
     */
    public static int getColumnWidth(Context ctx, float fontSize, int margin) {
        boolean isTablet = ctx.getResources().getBoolean(2131034121);
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - margin;
        if (isTablet) {
            return screenWidth / 3;
        }
        int widthFactor = 0;
        float scale;
        if (!isXLargeScreen(ctx) && !isTablet(ctx)) {
            scale = 0.55f;
        } else {
            scale = 0.35f + fontSize;
        }
        int adjustedWidth = (int) ((float) screenWidth * scale);
        // On narrow displays the margin is added back: widthPixels 500 and margin 40 give 460,
        // then 460 * 0.55 = 253, plus 40 = 293.
        if (screenWidth <= 480) {
            widthFactor = margin;
        }
        return adjustedWidth + widthFactor;
    }

    /**
     * Replaces the alpha byte and keeps the low 24 RGB bits; alpha is expected in 0 to 255.
     * Example: withAlpha(0xFF336699, 0x80) gives 0x80336699.
     */
    public static int withAlpha(int color, int alpha) {
        return (alpha << 24) | (color & 16777215);
    }

    /**
     * True unless the channel's importance is none. Needs API 26 and an existing channel, because
     * getNotificationChannel gives null for an unknown id and the next line would then throw.
     */
    public static boolean isChannelEnabled(String channelId) {
        NotificationManager nm = SmPlanApp.instance.getNotificationManager();
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        return channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Returns the DAY_OF_WEEK value 1 to 7 with Sunday as 1; the first day of the week changes
     * week numbering, not this value. nextRepeatTime compares these numbers with the digits of a
     * repeat code.
     */
    public static int getDayOfWeek(long time) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        cal.setFirstDayOfWeek(Calendar.SATURDAY);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Five 0/1 flags, index i set when selectedDays holds the string form of i. Example: {"1",
     * "3"} gives [0, 1, 0, 1, 0]; a null or empty set gives five zeros.
     */
    public static ArrayList getWeekDayFlags() {
        ArrayList<Integer> result = new ArrayList<>(5);
        if (selectedDays == null || selectedDays.size() == 0) {
            for (int i = 0; i < 5; i++) {
                result.add(i, 0);
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (selectedDays.contains("" + i)) {
                    result.add(i, 1);
                } else {
                    result.add(i, 0);
                }
            }
        }
        return result;
    }

    public static boolean isXLargeScreen(Context ctx) {
        if (screenLayoutCache < 0) {
            screenLayoutCache = ctx.getResources().getConfiguration().screenLayout & 15;
        }
        int screenLayout = screenLayoutCache;
        return screenLayout >= 4;
    }

    /**
     * With use24Hour set, returns repeatMode and repeatUnit as decimal strings ({"3", "1"} with
     * the defaults); otherwise {"0", "0"}.
     */
    public static String[] getDurationLabels() {
        if (use24Hour) {
            String[] labels = new String[2];
            StringBuilder builder = new StringBuilder();
            labels[0] = "" + repeatMode;
            StringBuilder builder1 = new StringBuilder();
            labels[1] = "" + repeatUnit;
            return labels;
        }
        return new String[]{"0", "0"};
    }

    /**
     * Intent to the system settings page of one notification channel of this package; it is null
     * below API 26, so callers must check before starting it.
     */
    public static Intent channelSettingsIntent(Context ctx, String channelId) {
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent = new Intent();
            intent.addFlags(268435456);
            intent.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
            intent.putExtra("android.provider.extra.APP_PACKAGE", ctx.getPackageName());
            return intent;
        }
        return null;
    }

    /**
     * Returns true when toneWho is the id stored in "played_tone". Otherwise it checks against the
     * active AlarmPlayer id, and when reverse is set, against either id with its sign flipped.
     */
    public static boolean shouldPlayTone(int toneWho, boolean reverse) {
        SharedPreferences prefs = (SharedPreferences) SmPlanApp.instance.getRepository().prefs;
        // A missing or unparsable "played_tone" value becomes -1.
        int playedId = parseIntOr(-1, prefs.getString("played_tone", "-1"));
        // -2147483647 is the value muteAlarm stores through savePlayedTone when it resets the
        // played id, so the stored id never matches while it holds that value.
        if (playedId == -2147483647 || playedId != toneWho) {
            int activeId = AlarmPlayer.alarmId;
            // Example with reverse set: playedId 12, active id 0, toneWho -12. Both tests on the
            // active id pass, but -(-12) equals playedId, so false is not returned and the result
            // is true.
            if (activeId != toneWho && (!reverse || activeId != toneWho * -1) && (!reverse || toneWho * -1 != playedId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries three default sound types in a fixed order and returns the first with a non-empty URI;
     * the last lookup is returned as it is and can be null.
     */
    public static Uri getDefaultRingtone() {
        Uri uri = RingtoneManager.getDefaultUri(4);
        if (uri != null && !uri.toString().isEmpty()) {
            return uri;
        }
        uri = RingtoneManager.getDefaultUri(2);
        if (uri != null && !uri.toString().isEmpty()) {
            return uri;
        }
        return RingtoneManager.getDefaultUri(1);
    }

    /**
     * Checks that some activity handles the intent. The failure toast appears only for Activity
     * contexts, so other callers just get false.
     */
    public static boolean canResolveIntent(Context ctx, Intent intent) {
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            return true;
        }
        if (ctx instanceof Activity) {
            Toast.makeText(ctx, 2131886227, 1).show();
        }
        return false;
    }

    /**
     * Splits a repeat code into {unit, amount}: underscores are dropped, the first character
     * becomes the unit and the rest the amount, each 0 when unparsable. Example: "_5_2" becomes
     * "52", giving {5, 2}, and "_3_-1" gives {3, -1}. A code made only of underscores leaves an
     * empty string, and substring(0, 1) then throws.
     */
    public static int[] parseRepeatCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        int[] result = new int[2];
        code = code.replace("_", "");
        result[0] = parseIntOr(0, code.substring(0, 1).trim());
        result[1] = parseIntOr(0, code.substring(1).trim());
        return result;
    }

    /**
     * No color means null, blank, "0" or exactly "#ffffff"; the comparison is case-sensitive, so
     * "#FFFFFF" counts as a real color.
     */
    public static boolean isBlankColor(String percentageEdges) {
        return percentageEdges == null || percentageEdges.trim().length() <= 0 || TextUtils.equals("0", percentageEdges) || TextUtils.equals("#ffffff", percentageEdges);
    }

    /**
     * Picks message and icon by type: 6 and 8 share one pair, 7 has its own, and every other value
     * gets the third; processAlarms uses the same type numbers.
     */
    public static void showErrorToast(Context ctx, int accountType) {
        showToast(ctx, 0, accountType == 6 || accountType == 8 ? ctx.getString(2131886625) : accountType == 7 ? ctx.getString(2131886627) : ctx.getString(2131886624), accountType == 6 || accountType == 8 ? 2131230916 : accountType == 7 ? 2131230915 : 2131230945, 1);
    }

    /**
     * When the incoming intent carries "com.mg.smplan.ID", all its extras are copied and its id
     * takes precedence; otherwise only toneWho is put under that key.
     */
    public static Intent buildToneIntent(Context ctx, Intent intent, int toneWho) {
        Intent result = new Intent(ctx, AlarmToneService.class);
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("com.mg.smplan.ID")) {
            result.putExtra("com.mg.smplan.ID", toneWho);
        } else {
            result.putExtras(intent);
        }
        return result;
    }

    /**
     * Classifies the active network. The result is 0 when there is no manager, no active network
     * or no capability 12. Otherwise it is 2 for transport 1, 1 for transport 0 and 3 for any
     * other transport.
     */
    public static int getNetworkType(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService("connectivity");
        if (connMgr != null) {
            int connType;
            NetworkCapabilities activeNetwork = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
            if (activeNetwork != null && activeNetwork.hasCapability(12)) {
                if (activeNetwork.hasTransport(1)) {
                    connType = 2;
                } else if (activeNetwork.hasTransport(0)) {
                    connType = 1;
                } else {
                    connType = 3;
                }
                return connType;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Maps a display type to a color. Type 1 is the date color with time 0, so the today check is
     * skipped; 3 and 4 are cached inline like the getters; 5 is the overdue color; values outside
     * 0 to 5 give the default text color.
     */
    public static int getColorByType(Context ctx, int type) {
        if (type == 0) {
            return ContextCompat.getColor(ctx, 2131099701);
        }
        if (type == 1) {
            return getDateColor(ctx, 0L);
        }
        if (type == 2) {
            return getCompletedColor(ctx);
        }
        if (type == 3) {
            if (activeColor == 0) {
                activeColor = ContextCompat.getColor(ctx, 2131099753);
            }
            return activeColor;
        }
        if (type == 4) {
            if (lowColor == 0) {
                lowColor = ContextCompat.getColor(ctx, 2131099713);
            }
            return lowColor;
        }
        if (type == 5) {
            return getOverdueColor(ctx);
        }
        return getDefaultTextColor(ctx);
    }

    public static int getDefaultTextColor(Context ctx) {
        if (defaultTextColor == 0) {
            defaultTextColor = ContextCompat.getColor(ctx, 2131099710);
        }
        return defaultTextColor;
    }

    public static int getAccentColor(Context ctx) {
        if (accentColor == 0) {
            accentColor = ContextCompat.getColor(ctx, 2131099711);
        }
        return accentColor;
    }

    public static int getMutedColor(Context ctx) {
        if (mutedColor == 0) {
            mutedColor = ContextCompat.getColor(ctx, 2131099726);
        }
        return mutedColor;
    }

    public static int getCompletedColor(Context ctx) {
        if (completedColor == 0) {
            completedColor = ContextCompat.getColor(ctx, 2131099749);
        }
        return completedColor;
    }

    /**
     * Builds multi-line menu text, one line per entry: an optional "*" icon placeholder (followed
     * by two spaces when iconsOnLeft is false), the text, a space and the hint. Offsets are
     * recorded while concatenating and used for the spans afterwards. hintTextArray, and
     * drawableIdArray when given, must be at least as long as textArray.
     */
    public static SpannableString createSpannableString(Context context, String[] textArray, String[] hintTextArray, int[] drawableIdArray) {
        int index = 0;
        String text = "";
        String separator = "";
        String delimiter = "*";
        int[] startIndex = new int[textArray.length];
        int[] iArr = new int[textArray.length];
        int[] startIndex2 = new int[textArray.length];
        int[] endIndex2 = new int[textArray.length];
        // Example: texts {"Edit", "Copy"}, hints {"e", "c"}, icons on the left. The text is "*Edit
        // e", a newline, then "*Copy c", with title ranges 0-5 and 8-13 and hint ranges 6-7 and
        // 14-15.
        for (int i = 0; i < textArray.length; i++) {
            text = "" + text + separator;
            startIndex[i] = text.length();
            if (drawableIdArray != null) {
                text = "" + text + delimiter;
                if (!iconsOnLeft) {
                    text = "" + text + "  ";
                }
            }
            text = "" + text + textArray[i];
            iArr[i] = text.length();
            text = "" + text + " ";
            startIndex2[i] = text.length();
            text = "" + text + hintTextArray[i];
            endIndex2[i] = text.length();
            separator = "\n";
        }
        SpannableString result = new SpannableString(text);
        int highlightColor = 0;
        // The highlight color is loaded only when icons are requested; while it stays 0, the
        // MenuIconSpan below is skipped.
        if (drawableIdArray != null) {
            if (TaskUtils.highlightColor == 0) {
                TaskUtils.highlightColor = ContextCompat.getColor(context, 2131099745);
            }
            highlightColor = TaskUtils.highlightColor;
        }
        while (index < textArray.length) {
            if (highlightColor != 0) {
                // The icon span covers the one-character placeholder at the start of each line.
                result.setSpan(new MenuIconSpan(AppCompatResources.getDrawable(context, drawableIdArray[index]), highlightColor, context.getResources().getDimensionPixelSize(2131165297)), startIndex[index], startIndex[index] + 1, 33);
            }
            // The title appearance runs from the line start, so it also covers the placeholder and
            // any spaces after it.
            result.setSpan(new TextAppearanceSpan(context, 2131952094), startIndex[index], iArr[index], 33);
            result.setSpan(new TextAppearanceSpan(context, 2131952014), startIndex2[index], endIndex2[index], 33);
            index++;
        }
        return result;
    }

    /**
     * Flags 18 combine LITERAL and CASE_INSENSITIVE: query is matched as plain text.
     */
    public static SpannableString highlightText(String query, String text) {
        // Every non-overlapping match, found left to right, gets the same fixed foreground color.
        Pattern p = Pattern.compile(query, 18);
        SpannableString spannableString = new SpannableString(text);
        Matcher m = p.matcher(spannableString);
        while (m.find()) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6D00")), m.start(), m.end(), 33);
        }
        return spannableString;
    }

    /**
     * Whole years from time to now, counting a year only once its month and day are reached; a
     * future time gives 0.
     */
    public static int getYearsSince(long time) {
        if (time > System.currentTimeMillis()) {
            return 0;
        }
        long time_0 = System.currentTimeMillis();
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(time_0);
        Calendar c_0 = new GregorianCalendar();
        c_0.setTimeInMillis(time);
        int yearsSince = c.get(Calendar.YEAR) - c_0.get(Calendar.YEAR);
        // When the current month is earlier than the start month, the last year is not complete.
        // For example, a start in May 2020 read in March 2023 gives 3 - 1 = 2.
        if (c.get(Calendar.MONTH) < c_0.get(Calendar.MONTH)) {
            return yearsSince - 1;
        }
        // In the same month, a current day before the start day also subtracts one. Any other month
        // pairing keeps the plain year difference.
        if (c.get(Calendar.MONTH) != c_0.get(Calendar.MONTH) || c.get(Calendar.DAY_OF_MONTH) >= c_0.get(Calendar.DAY_OF_MONTH)) {
            return yearsSince;
        }
        return yearsSince - 1;
    }

    /**
     * With the status bar on, counts are read on this thread and the bar is shown only when it
     * changed, unless silent. With it off, the query runs through ContentQueryHandler.
     */
    public static void refreshAlarms(Context ctx, boolean statusBarEnabled, boolean silently, boolean emptyList) {
        if (statusBarEnabled) {
            // Counts are read on the calling thread, and readStatusCounts closes the cursor.
            Cursor cursor = ctx.getContentResolver().query(AppContProvider.STATUS_URI, null, null, null, null);
            status.StatusCounts counts = readStatusCounts(cursor);
            // Unless the caller forces it, the flag becomes whether the counts differ from the
            // last shown ones. It is then passed to showStatusBar as its draw switch, so true
            // means redraw.
            if (!silently) {
                silently = statusBarChanged(counts);
            }
            showStatusBar(ctx, counts, silently);
        } else {
            // In this branch PreferenceBinder receives silently and handles the status query
            // result.
            new ContentQueryHandler(ctx, new PreferenceBinder(ctx, silently)).query(AppContProvider.STATUS_URI, null, null, null, null);
        }
        // Both branches also refresh the next-update time and send a widget update: a full one, or
        // a header-only one when emptyList is set.
        refreshStatusBar(ctx, statusBarEnabled);
        updateWidgets(-1, ctx, emptyList);
    }

    /**
     * A positive time that falls today gets the today color; anything else, 0 included, gets the
     * cached date color.
     */
    public static int getDateColor(Context ctx, long time) {
        if (time > 0 && DateUtils.isToday(time)) {
            return getTodayColor(ctx);
        }
        if (dateColor == 0) {
            dateColor = ContextCompat.getColor(ctx, 2131099717);
        }
        return dateColor;
    }

    /**
     * Registers alarms again in two passes: regular and repeating alarms first, then snoozes still
     * inside their window. It counts what it registers.
     */
    public static void rescheduleAlarms(Context ctx) {
        // Matches top-level, undone, timed alarms that are due now or later, or past but repeating
        // and not past their end time.
        Cursor cursor = ctx.getContentResolver().query(AppContProvider.ALARM_URI, null, buildAlarmQuery(System.currentTimeMillis(), false, true), null, null);
        long timeNow = System.currentTimeMillis();
        int scheduled = 0;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        MediaEntry alarm = cursorToAlarm(cursor);
                        // Armable future alarms are registered as they are. Past ones with a
                        // repeat code move to their next occurrence, unless that would pass the
                        // end time in endTime, where 0 means no end.
                        if (alarm.isArmable() && alarm.alarmTime > timeNow) {
                            AlarmReceiver.setAlarm(ctx, alarm);
                            scheduled++;
                        } else if (alarm.alarmTime < timeNow && alarm.hasRepeat()) {
                            // computeNextAlarm gives the next occurrence from the repeat code;
                            // with an end time of 0 it is kept.
                            long alarmTime = computeNextAlarm(alarm.alarmTime, alarm.repeat);
                            long endTime = alarm.endTime;
                            if (endTime == 0 || alarmTime <= endTime) {
                                alarm.alarmTime = alarmTime;
                                AlarmReceiver.setAlarm(ctx, alarm);
                                scheduled++;
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        long timeNow_0 = System.currentTimeMillis();
        int snoozed = 0;
        // Snoozes in progress: timed, undone, alarm on, snooze period set and snoozes left, with
        // the alarm time past and the alarm time plus period * count minutes still ahead. Example:
        // an alarm at 10:00 with period 5 and count 3 is matched until 10:15.
        Cursor cursor_0 = ctx.getContentResolver().query(AppContProvider.ALARM_URI, null, TodoQueryBuilder.categoryCondition(-2) + " and (IFNULL(_is_ntime,0)=0 AND _alrm_t!=0 AND _st=0 AND _alarm=1 AND _sn_pr!=0 AND (_sn_cnt-_sn_tacked)>0) and (_alrm_t<" + timeNow_0 + " and ((_sn_pr*60000*_sn_cnt)+_alrm_t) > " + timeNow_0 + ")", null, null);
        if (cursor_0 != null) {
            try {
                if (cursor_0.moveToFirst()) {
                    while (!cursor_0.isAfterLast()) {
                        MediaEntry r = cursorToAlarm(cursor_0);
                        long expiry = r.alarmTime;
                        int retries = r.snoozeTaken;
                        // The delay counts the snooze about to fire: with 1 taken and period 5 it
                        // is 10 minutes, and nextSnoozeTime moves it on if 10 minutes after the
                        // alarm has already passed.
                        r.alarmTime = nextSnoozeTime(expiry, (retries + 1) * r.snoozePeriod, retries, r.snoozeCount);
                        long alarmTime_0 = r.hasRepeat() ? computeNextAlarm(r.alarmTime, r.repeat) : 0L;
                        // A snooze is skipped when the task's next repeat comes first; 0 from the
                        // ternary means the task does not repeat.
                        if (alarmTime_0 == 0 || r.alarmTime < alarmTime_0) {
                            // Snooze registrations use the negated task id, as scheduleNextSnooze
                            // and dismissAlarm also do.
                            r.id *= -1;
                            AlarmReceiver.setAlarm(ctx, r);
                            snoozed++;
                        }
                        cursor_0.moveToNext();
                    }
                }
            } finally {
                cursor_0.close();
            }
        }
        int total = scheduled + snoozed;
        // With the status bar enabled, total + 1 is always positive, so afterReschedule runs even
        // when nothing was registered.
        if ((isStatusBarEnabled ? total + 1 : total) > 0) {
            AlarmReceiver.afterReschedule(ctx);
        }
    }

    /**
     * Up to five summaries of alarms whose _prnt is t.id and whose alarm time equals t's, each cut
     * to 300 characters. Only a top-level t is handled; the result is null for a child, a null
     * cursor or no rows.
     */
    public static ArrayList getSummaryList(Context ctx, MediaEntry t, int type, boolean snzEnbl) {
        if (t.parent == 0) {
            // With snoozes disabled and a negative type, only rows still inside a snooze qualify.
            Cursor cs = queryAlarmsForParent(ctx, t, (!snzEnbl && type < 0) ? "(IFNULL(_is_ntime,0)=0 AND _alrm_t!=0 AND _st=0 AND _alarm=1 AND _sn_pr!=0 AND (_sn_cnt-_sn_tacked)>0)" : "");
            if (cs != null) {
                try {
                    if (cs.moveToFirst()) {
                        int count = cs.getCount();
                        ArrayList<String> result = new ArrayList<>();
                        int i = 0;
                        // Example: 8 rows give five summaries followed by "8"; 5 rows give five
                        // summaries and no count.
                        while (!cs.isAfterLast() && i < 5) {
                            i++;
                            String summary = cs.getString(cs.getColumnIndexOrThrow("summary"));
                            if (summary != null && summary.length() > 300) {
                                summary = summary.substring(0, 300);
                            }
                            result.add(summary);
                            cs.moveToNext();
                        }
                        int num = count - i;
                        // When rows remain beyond the 5 shown, a last entry holds the count of all
                        // the rows (TaskNotification and showNotification read it so).
                        if (num > 0) {
                            result.add(count + "");
                        }
                        return result;
                    }
                } finally {
                    cs.close();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Type -6 moves repeating alarms to their next time, 6 and 8 complete alarms,
     * 7 re-evaluates snooze state; any other type deletes the matching rows.
     */
    public static int processAlarms(Context ctx, int type, String selection) {
        int count = 0;
        // Types 6 and -6 consider every timed row; all other types also exclude no-time rows and
        // require the alarm flag.
        String cond = "_alrm_t!=0 ".concat(Math.abs(type) == 6 ? "" : "AND _is_ntime!=1 AND _alarm=1 ");
        boolean snooze = false;
        int override = 0;
        if (type != -6) {
            if (type != 6) {
                if (type == 7) {
                    snooze = true;
                } else if (type == 8) {
                    // Type 8 completes every undone matching row, repeating or not.
                    cond = cond + " and (_st=0 )";
                    override = 1;
                }
            } else {
                long now = System.currentTimeMillis();
                // Type 6 takes undone rows that do not repeat or whose end time has passed; these
                // are completed.
                cond = cond + " and (_st=0 and (IFNULL(_rept,'')='' or " + "( ifnull(_en_t,0) != 0  and _en_t<" + now + " )" + "))";
                override = 1;
            }
        } else {
            long now_0 = System.currentTimeMillis();
            // Type -6 takes undone repeating rows whose end is unset or not yet reached; these
            // move to their next time.
            cond = cond + " and (_st=0 and IFNULL(_rept,'')!=''  and " + "( ifnull(_en_t,0)=0 or _en_t>=" + now_0 + " )" + ")";
        }
        String where;
        // Both the caller's selection and the type condition must hold.
        if (selection != null) {
            where = selection + " and (" + cond + ")";
        } else {
            where = cond;
        }
        Cursor c = ctx.getContentResolver().query(AppContProvider.ALARM_URI, app.database.TodoTables.ALL_COLUMNS, where, null, null);
        if (c != null) {
            try {
                try {
                    if (c.moveToFirst()) {
                        // The return value is the number of matched rows, set before any row is
                        // handled.
                        count = c.getCount();
                        while (!c.isAfterLast()) {
                            MediaEntry t = cursorToAlarm(c);
                            if (override != 0) {
                                // Types 6 and 8: saveSnoozeRow sets status 1 and, for timed rows,
                                // cancels the registration, tone and notification.
                                saveSnoozeRow(ctx, t, c);
                            } else if (!snooze) {
                                if (type == -6) {
                                    int taskType = t.noTime;
                                    // A no-time row has no registration to cancel, but its stored
                                    // time is still advanced.
                                    if (taskType != 1) {
                                        AlarmReceiver.cancelAlarm(ctx.getApplicationContext(), t, false);
                                    }
                                    long nextTime = computeNextAlarm(t.alarmTime, t.repeat);
                                    long endTime = t.endTime;
                                    // When the next occurrence would pass the end time, the row is
                                    // completed instead of moved.
                                    if (endTime != 0 && endTime < nextTime) {
                                        saveSnoozeRow(ctx, t, c);
                                    } else {
                                        Context application = ctx.getApplicationContext();
                                        updateAlarmTime(t.id, nextTime, application);
                                        if (taskType != 1) {
                                            t.alarmTime = nextTime;
                                            AlarmReceiver.setAlarm(ctx.getApplicationContext(), t);
                                            // cancelAlarm gets the id together with the new time
                                            // now held in t.alarmTime.
                                            cancelAlarm(t.id, t.alarmTime, ctx);
                                        }
                                    }
                                } else {
                                    // The row is deleted by the value in column 0; the tone and
                                    // notification are cleared only for rows already due.
                                    ctx.getContentResolver().delete(AppContProvider.ALARM_ITEM_URI, "_id=?", new String[]{"" + c.getInt(0)});
                                    if (t.alarmTime != 0 && t.alarmTime <= System.currentTimeMillis()) {
                                        cancelAlarm(t.id, t.alarmTime, ctx);
                                    }
                                }
                            } else {
                                // Type 7: the row is reopened, and its snooze count is set to what
                                // snoozeAndReschedule returns after registering it again.
                                ContentValues cv = app.database.TodoTables.buildStatusValues(0);
                                cv.put("_sn_tacked", Integer.valueOf(snoozeAndReschedule(ctx.getApplicationContext(), t)));
                                ctx.getContentResolver().update(AppContProvider.ALARM_ITEM_URI, cv, "_id=?", new String[]{"" + c.getInt(0)});
                            }
                            c.moveToNext();
                        }
                        // Runs once after all rows, and only when at least one row matched.
                        AlarmReceiver.afterReschedule(ctx.getApplicationContext());
                    }
                } finally {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        // Type 6 then runs -6 on the same selection. Rows just completed are no longer undone, so
        // only running repeats move on. The returned count covers the first pass only.
        if (type == 6) {
            processAlarms(ctx, type * -1, selection);
        }
        return count;
    }

    /**
     * Sums the five before-flags, each expected to be 0 or 1; with none set, the alarm time itself
     * is the next occurrence.
     */
    public static long getNextOccurrence(MediaEntry t) {
        if (t.monthBefore + t.weekBefore + t.threeDaysBefore + t.dayBefore + t.hourBefore <= 0) {
            return t.alarmTime;
        }
        Integer[] days = {t.monthBefore, t.weekBefore, t.threeDaysBefore, t.dayBefore, t.hourBefore};
        TimeRange r = findNextActiveDay(days, t.alarmTime);
        return r.startMillis;
    }

    /**
     * Walks the flags in order, computes each set flag's reminder time before time, and returns
     * the first one still ahead. before counts the set flags already passed, and the rest are
     * remaining. With none ahead, time itself is returned. Example: flags {0, 1, 0, 1, 0}, second
     * reminder past, fourth ahead: TimeRange(fourth reminder, 1, 1).
     */
    public static TimeRange findNextActiveDay(Integer[] daysOfWeek, long time) {
        int activeDays = 0;
        for (Integer day : daysOfWeek) {
            activeDays += day.intValue();
        }
        int before = 0;
        for (int i = 0; i < daysOfWeek.length; i++) {
            if (daysOfWeek[i].intValue() == 1) {
                long next = nextRecurrence(time, new int[]{defaultSnoozeSteps[i], snoozeOffsets[i]});
                if (next > System.currentTimeMillis()) {
                    return new TimeRange(next, before, activeDays - before);
                }
                before++;
            }
        }
        return new TimeRange(time, before, activeDays - before);
    }

    /**
     * Formats with timePattern; when timeFormat is 12 and the text is longer than 10 characters,
     * only the first 10 are kept.
     */
    public static String formatTime(long time) {
        Locale locale = "Default".equals(localeMode) ? Locale.getDefault() : Locale.US;
        String result = new SimpleDateFormat(timePattern, locale).format(new Date(time));
        if (timeFormat == 12 && result.length() > 10) {
            return result.substring(0, 10);
        }
        return result;
    }

    /**
     * WHERE clause for alarms still to come at time: undone, timed, alarm on (and top-level when
     * withParent), and either at or after time, or past with an unset or unreached end time plus a
     * repeat code or, with withSnzEnbl, a running snooze. Example: at time T, a past non-repeating
     * alarm matches only while _alrm_t + _sn_pr * 60000 * _sn_cnt > T.
     */
    public static String buildAlarmQuery(long time, boolean withSnzEnbl, boolean withParent) {
        String parentCond = withParent ? " IFNULL(_prnt,0)=0 and " : "";
        String enblCond = withSnzEnbl ? " or (  ifnull(_sn_pr,0)!=0 AND (_sn_cnt-_sn_tacked)>0  AND (_alrm_t+(_sn_pr*(60000*_sn_cnt)))>" + time + " )" : "";
        return "(" + "_st=0 and " + parentCond + " IFNULL(_is_ntime,0)=0 and _alarm=1" + " ) and " + " ( (_alrm_t >= " + time + ") or " + " (_alrm_t !=0 and _alrm_t < " + time + " and " + "( ifnull(_en_t,0)=0 or _en_t>=" + time + " )" + " and " + " ( IFNULL(_rept,'') !='' " + enblCond + " )" + "))";
    }

    /**
     * Writes every column from toContentValues, with _id taken from the URI's last segment;
     * summary must be non-null because toContentValues trims it.
     */
    public static void updateAlarmRow(Context ctx, Uri uri, MediaEntry at) {
        ContentValues v = toContentValues(at);
        String lastPathSegment = uri.getLastPathSegment();
        v.put("_id", lastPathSegment);
        ctx.getContentResolver().update(uri, v, null, null);
    }

    /**
     * Next time from v for an interval code p = {unit, amount}. A negative amount marks a one-time
     * shift: one step is added, moving earlier, and returned even if past. Otherwise a future v
     * moves one step, and a past v steps until it passes now, so the result lies after now.
     */
    public static long nextRecurrence(long v, int[] p) {
        boolean oneTimeReminder;
        GregorianCalendar c = new GregorianCalendar();
        oneTimeReminder = p[1] < 0;
        // For units above 1 and a v more than a year old, v first jumps ahead yearsAgo - 1 years
        // to keep the loop short. Example: v five years back gives yearsAgo 5 and a jump of 4
        // years.
        if (!oneTimeReminder && p[0] > 1) {
            int yearsAgo = getYearsSince(v);
            if (yearsAgo > 1) {
                Calendar nextYearCal = new GregorianCalendar();
                nextYearCal.setTimeInMillis(v);
                nextYearCal.add(Calendar.YEAR, yearsAgo - 1);
                v = nextYearCal.getTimeInMillis();
            }
        }
        boolean isFuture = v > System.currentTimeMillis();
        switch (p[0]) {
            // Cases 1 to 5 share one pattern and differ only in the calendar field they step; case
            // 5 steps hours.
            case 1:
                c.setTimeInMillis(v);
                if (isFuture || oneTimeReminder) {
                    c.add(1, p[1]);
                }
                if (oneTimeReminder) {
                    return c.getTimeInMillis();
                }
                while (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    c.add(1, p[1]);
                }
                return c.getTimeInMillis();
            case 2:
                c.setTimeInMillis(v);
                if (isFuture || oneTimeReminder) {
                    c.add(2, p[1]);
                }
                if (oneTimeReminder) {
                    return c.getTimeInMillis();
                }
                while (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    c.add(2, p[1]);
                }
                return c.getTimeInMillis();
            case 3:
                c.setTimeInMillis(v);
                if (isFuture || oneTimeReminder) {
                    c.add(3, p[1]);
                }
                if (oneTimeReminder) {
                    return c.getTimeInMillis();
                }
                while (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    c.add(3, p[1]);
                }
                return c.getTimeInMillis();
            case 4:
                c.setTimeInMillis(v);
                if (isFuture || oneTimeReminder) {
                    c.add(6, p[1]);
                }
                if (oneTimeReminder) {
                    return c.getTimeInMillis();
                }
                while (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    c.add(6, p[1]);
                }
                return c.getTimeInMillis();
            case 5:
                c.setTimeInMillis(v);
                if (isFuture || oneTimeReminder) {
                    c.add(Calendar.HOUR, p[1]);
                }
                if (oneTimeReminder) {
                    return c.getTimeInMillis();
                }
                while (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    c.add(Calendar.HOUR, p[1]);
                }
                return c.getTimeInMillis();
            default:
                // The first step adds p[1] minutes through nextSnoozeTime, whose counts of 0 make
                // it return directly.
                c.setTimeInMillis(nextSnoozeTime(v, p[1], 0, 0));
                if (oneTimeReminder) {
                    return c.getTimeInMillis();
                }
                // Example: v 09:00, amount 30, now 10:10. The first step gives 09:30, and the
                // loops reach 10:30, which is after both now and v.
                while (c.getTimeInMillis() <= System.currentTimeMillis()) {
                    c.add(12, p[1]);
                }
                while (c.getTimeInMillis() <= v) {
                    c.add(12, p[1]);
                }
                return c.getTimeInMillis();
        }
    }

    /**
     * A code starting with "_" is an interval for nextRecurrence, with 0 when parsing gives null;
     * any other code is a list of weekday digits for nextRepeatTime. Example: "_5_2" parses to {5,
     * 2}, two-hour steps.
     */
    public static long computeNextAlarm(long time, String repeatCode) {
        if (repeatCode.startsWith("_")) {
            int[] code = parseRepeatCode(repeatCode.trim());
            return code == null ? 0L : nextRecurrence(time, code);
        }
        return nextRepeatTime(time, repeatCode);
    }

    /**
     * Builds a time in the current year with date's week of year, the given weekday and date's
     * hour and minute, with seconds cleared. The result can fall before date or now;
     * nextRepeatTime adds whole weeks afterwards.
     */
    public static long nextDayOfWeek(int day, long date) {
        Calendar reference = new GregorianCalendar();
        reference.setTimeInMillis(date);
        Calendar c = new GregorianCalendar();
        c.set(Calendar.WEEK_OF_YEAR, reference.get(Calendar.WEEK_OF_YEAR));
        c.set(Calendar.DAY_OF_WEEK, day);
        c.set(Calendar.HOUR_OF_DAY, reference.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, reference.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Colors every case-insensitive match of oneSymbol, left to right without overlap. Example:
     * "Buy milk, MILK" with "milk" colors 4-8 and 10-14. Positions found in the lowercased copy
     * are applied to the original text.
     */
    public static SpannableString highlightSpan(int searchHighlightColor, String colorTextStr, String oneSymbol) {
        SpannableString spannable = new SpannableString(colorTextStr);
        if (colorTextStr == null || oneSymbol == null || colorTextStr.isEmpty() || oneSymbol.isEmpty()) {
            return spannable;
        }
        String lowerCaseText = colorTextStr.toLowerCase(Locale.getDefault());
        String lowerCaseHighlight = oneSymbol.toLowerCase(Locale.getDefault());
        int startIndex = 0;
        while (true) {
            int matchIndex = lowerCaseText.indexOf(lowerCaseHighlight, startIndex);
            if (matchIndex < 0) {
                return spannable;
            }
            startIndex = matchIndex + lowerCaseHighlight.length();
            spannable.setSpan(new ForegroundColorSpan(searchHighlightColor), matchIndex, startIndex, 33);
        }
    }

    /**
     * Uses the older NetworkInfo API; wifiOnly additionally requires the network type to be 1.
     */
    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        if (wifiOnly) {
            return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == 1;
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Blank colors, and unparsable ones caught here, fall back to one resource color; returnDark
     * chooses the darkened form.
     */
    public static int parseColor(Context ctx, String color, boolean returnDark) {
        if (isBlankColor(color)) {
            return ContextCompat.getColor(ctx, 2131099703);
        }
        try {
            if (returnDark) {
                return parseDarkColor(color);
            }
            // The plain parse returns -1 for bad input, which as an int is opaque white
            // (0xFFFFFFFF).
            return parseColorSafe(color);
        } catch (IllegalArgumentException e) {
            return ContextCompat.getColor(ctx, 2131099703);
        }
    }

    /**
     * Returns "h,s,v" of the parsed color, using the darkened form in dark mode. Example: opaque
     * red gives "0.0,1.0,1.0".
     */
    public static String toHsvString(Context ctx, String color) {
        int parsed = parseColor(ctx, color, darkMode);
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(parsed), Color.green(parsed), Color.blue(parsed), hsv);
        return hsv[0] + "," + hsv[1] + "," + hsv[2];
    }

    /**
     * Next time on one of the weekdays listed as digits in repeatcode (getDayOfWeek values), at
     * the start's hour and minute, and after both now and setTimeLong.
     */
    public static long nextRepeatTime(long setTimeLong, String repeatcode) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTimeInMillis(setTimeLong);
        // A start more than a day in the past first moves ahead by whole days to within the last
        // 24 hours, keeping its time of day.
        long elapsed = System.currentTimeMillis() - setTimeLong;
        if (elapsed > 86400000L) {
            c.add(Calendar.DAY_OF_YEAR, (int) ((System.currentTimeMillis() - setTimeLong) / 86400000L));
            setTimeLong = c.getTimeInMillis();
        }
        int weekDay = getDayOfWeek(System.currentTimeMillis());
        // When the original start was in the past and today's digit is listed, today's weekday in
        // the start's week is tried first and used if still ahead.
        if (elapsed > 0 && repeatcode.contains("" + weekDay)) {
            long todayTime = nextDayOfWeek(weekDay, setTimeLong);
            if (todayTime - System.currentTimeMillis() > 0) {
                return todayTime;
            }
        }
        repeatcode = repeatcode.trim();
        weekDay = getDayOfWeek(System.currentTimeMillis());
        long alarmTime;
        // A single-digit code for today or a later day is used directly; anything else searches
        // the days after startDay, then wraps to 1 through startDay.
        if (repeatcode.length() != 1 || parseIntOr(0, repeatcode) < weekDay) {
            // The search starts after the start's own weekday when the start is still ahead,
            // otherwise after today.
            int startDay = setTimeLong >= System.currentTimeMillis() ? getDayOfWeek(setTimeLong) : weekDay;
            int foundDay = startDay + 1;
            label85:
            while (true) {
                // Past 7 the search wraps; if no digit from 1 to 7 is listed at all, the first
                // character is used as the day.
                if (foundDay >= 8) {
                    for (int foundDay_0 = 1; foundDay_0 <= startDay; foundDay_0++) {
                        if (repeatcode.contains("" + foundDay_0)) {
                            alarmTime = foundDay_0 >= weekDay ? nextDayOfWeek(foundDay_0, setTimeLong) : nextDayOfWeek(foundDay_0, setTimeLong);
                            break label85;
                        }
                    }
                    alarmTime = nextDayOfWeek(parseIntOr(0, repeatcode.substring(0, 1)), setTimeLong);
                    break;
                }
                // Example: code "26", today 4, start in the past. Day 5 is not listed but day 6
                // is, so day 6 of the start's week at the start's time is taken.
                if (repeatcode.contains("" + foundDay)) {
                    alarmTime = foundDay >= weekDay ? nextDayOfWeek(foundDay, setTimeLong) : nextDayOfWeek(foundDay, setTimeLong);
                    break;
                }
                foundDay++;
            }
        } else {
            alarmTime = nextDayOfWeek(parseIntOr(0, repeatcode), setTimeLong);
        }
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(alarmTime);
        long currentTime = System.currentTimeMillis();
        // Whole weeks are added until the result is after now, then after setTimeLong. Example: a
        // wrapped match on day 2 of the start's week lies in the past and moves on by 7 days.
        while (alarmTime <= currentTime) {
            cal.add(Calendar.DAY_OF_WEEK, 7);
            alarmTime = cal.getTimeInMillis();
        }
        while (alarmTime <= setTimeLong) {
            cal.add(Calendar.DAY_OF_WEEK, 7);
            alarmTime = cal.getTimeInMillis();
        }
        return alarmTime;
    }

    /**
     * Uses the overload with flags from API 24, and the older single-argument one below.
     */
    public static SpannableString fromHtml(String text) {
        if (Build.VERSION.SDK_INT >= 24) {
            return new SpannableString(Html.fromHtml(text, 0));
        }
        return new SpannableString(Html.fromHtml(text));
    }

    /**
     * False on API 33+ without the POST_NOTIFICATIONS permission; otherwise the result is the
     * app-level notification switch.
     */
    public static boolean areNotificationsEnabled2(Context ctx) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 33 && ContextCompat.checkSelfPermission(ctx, "android.permission.POST_NOTIFICATIONS") != 0) {
            return false;
        }
        if (sdk >= 24) {
            NotificationManager nm = SmPlanApp.instance.getNotificationManager();
            return nm.areNotificationsEnabled();
        }
        NotificationManagerCompat _nm = NotificationManagerCompat.from(ctx);
        return _nm.areNotificationsEnabled();
    }

    /**
     * Stops a playing tone for toneWho or for the id in srv. When AlarmPlayer's host is the
     * running AlarmToneService, it is stopped directly; otherwise a stop intent is sent, with
     * snooze when alarm is set.
     */
    public static void stopToneService(Context ctx, Intent srv, int toneWho, boolean alarm, boolean schedule) {
        AlarmPlayer h = AlarmPlayer.getInstance(new CursorContextListener(ctx, 2));
        if (h.host.getContext() instanceof AlarmToneService) {
            AlarmToneService s_service = (AlarmToneService) h.host.getContext();
            if (srv != null) {
                // The id comes from srv's extras when srv is given, else from toneWho.
                s_service.stopAlarm(AlarmToneService.getIdFromBundle(srv.getExtras()), schedule);
            } else {
                s_service.stopAlarm(toneWho, schedule);
            }
            return;
        }
        Intent intent;
        if (alarm) {
            intent = buildToneIntent(ctx, srv, toneWho);
            intent.setAction("com.mg.smplan.act_stp_with_snooze");
        } else {
            intent = buildToneIntent(ctx, srv, toneWho);
            intent.setAction("com.mg.smplan.act_stp");
        }
        // When stopService finds nothing to stop, the same intent, with its stop action, is
        // started instead.
        if (!ctx.stopService(intent)) {
            startServiceSafely(ctx, intent);
        }
    }

    public static void touchCategories(Context context, String condition) {
        if (condition == null || (!condition.contains("API_DEL_TMP_TBL") && !condition.contains("dl_f_sync"))) {
            ContentValues cv = new ContentValues();
            cv.put("_c_upd_dt", System.currentTimeMillis());
            cv.putNull("_c_min_upd");
            new ContentQueryHandler(context).update(AppContProvider.CATEGORY_UPDATE_URI, cv, "_id in (select distinct category FROM todo" + (condition != null ? " WHERE " + condition : "") + ")");
        }
    }

    /**
     * Reads (type, count) rows: type 1 is overdue and type 2 is today. A later row of the same
     * type overwrites an earlier one, other types are ignored, and a null or empty cursor gives
     * zeros. The cursor is closed here.
     */
    public static status.StatusCounts readStatusCounts(Cursor c) {
        int overdueCount = 0;
        int todayCount = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        int rowType = c.getInt(0);
                        if (rowType == 1) {
                            overdueCount = c.getInt(1);
                        } else if (rowType == 2) {
                            todayCount = c.getInt(1);
                        }
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }
        }
        status.StatusCounts counts = new status.StatusCounts();
        counts.overdueCount = overdueCount;
        counts.todayCount = todayCount;
        return counts;
    }

    /**
     * Fills the status-bar layout and posts it under id 7701. Only one builder is used, the
     * platform one on API 26+ and the compat one below, so the other may be null.
     */
    public static void updateStatusBarView(Context ctx, NotificationCompat.Builder builderCompat, Notification.Builder builder, RemoteViews v, status.StatusCounts counts) {
        int overdueCount = counts.overdueCount;
        int todayCount = counts.todayCount;
        int totalCount = overdueCount + todayCount;
        // Example: 2 overdue and 3 today show "5" and a bar at 2 of 5; 0 of each hides the
        // progress and shows the icon only.
        if (totalCount == 0) {
            v.setViewVisibility(R.id.currentProgressLayout, 8);
            v.setViewVisibility(R.id.statusBarIconImageView, 0);
        } else {
            v.setViewVisibility(R.id.statusBarIconImageView, 8);
            v.setViewVisibility(R.id.currentProgressLayout, 0);
            v.setTextViewText(R.id.statusBarornTextView, "" + totalCount);
            v.setProgressBar(R.id.progress, totalCount, overdueCount, false);
        }
        if (totalCount == 0) {
            v.setTextViewText(R.id.todayTextView, ctx.getString(2131886486));
            v.setTextViewText(R.id.dateTextView, ctx.getString(2131886364));
        } else if (todayCount == 0) {
            v.setTextViewText(R.id.todayTextView, ctx.getString(2131886081) + " " + overdueCount);
            v.setTextViewText(R.id.dateTextView, ctx.getString(2131886082) + " - " + ctx.getString(2131886485));
        } else {
            v.setTextViewText(R.id.todayTextView, ctx.getString(2131886082) + " " + todayCount);
            v.setTextViewText(R.id.dateTextView, overdueCount == 0 ? ctx.getString(2131886483) : ctx.getString(2131886081) + " " + overdueCount);
        }
        int sdk = Build.VERSION.SDK_INT;
        Notification notification;
        if (sdk >= 26) {
            builder.setCustomContentView(v);
            builder.setCustomBigContentView(v);
            if (sdk >= 31) {
                WindowCorners.setForegroundBehavior(builder);
                builder.setStyle(new Notification.DecoratedCustomViewStyle());
            }
            notification = builder.build();
        } else {
            builderCompat.setContent(v);
            notification = builderCompat.build();
        }
        // 7701 is the same id that cancelStatusNotification cancels.
        SmPlanApp.instance.getNotificationManager().notify(7701, notification);
        // The shown counts are stored so that statusBarChanged can compare against them next time.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        sharedPreferences.edit().putInt("sbr_lst_shw_ovl", overdueCount).apply();
        sharedPreferences.edit().putInt("sbr_lst_shw_tvl", todayCount).apply();
    }

    /**
     * Extras are added only when some app handles the intent; otherwise nothing is started apart
     * from the toast in canResolveIntent.
     */
    public static void shareText(Context ctx, String text) {
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        if (canResolveIntent(ctx, sendIntent)) {
            sendIntent.putExtra("android.intent.extra.SUBJECT", ctx.getString(2131886604) + "\n");
            sendIntent.putExtra("android.intent.extra.TEXT", text);
        } else {
            sendIntent = null;
        }
        if (sendIntent != null) {
            ctx.startActivity(Intent.createChooser(sendIntent, ctx.getString(2131886606)));
        }
    }

    /**
     * True when either count differs from the stored one; the -1 defaults, also written by
     * resetStatusBarPrefs, make the first call after a reset true.
     */
    public static boolean statusBarChanged(status.StatusCounts counts) {
        SharedPreferences prefs = (SharedPreferences) SmPlanApp.instance.getRepository().prefs;
        int prevOverdue = prefs.getInt("sbr_lst_shw_ovl", -1);
        int prevToday = prefs.getInt("sbr_lst_shw_tvl", -1);
        return prevOverdue != counts.overdueCount || prevToday != counts.todayCount;
    }

    /**
     * Reads (type, time) rows: 3 is the reminders time, 4 the snooze time and 5 the today time,
     * and missing types stay 0. The cursor is closed here.
     */
    public static StatusBarTimes readAlarmTimes(Cursor c) {
        long snoozeMinTime = 0;
        long todayMinTime = 0;
        long remindersMinTime = 0;
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        int type = c.getInt(0);
                        if (type == 3) {
                            remindersMinTime = c.getLong(1);
                        } else if (type == 4) {
                            snoozeMinTime = c.getLong(1);
                        } else if (type == 5) {
                            todayMinTime = c.getLong(1);
                        }
                        c.moveToNext();
                    }
                }
            } finally {
                c.close();
            }
        }
        return new StatusBarTimes(snoozeMinTime, todayMinTime, remindersMinTime);
    }

    /**
     * Plans the next status-bar refresh. When both snooze and reminder times are 0, or no usable
     * time is ahead, it calls scheduleStatusUpdate(ctx, 0L, true), the call
     * cancelStatusNotification makes. A future time gets a refresh 2 seconds after it, unless the
     * today time lies between now and that time.
     */
    public static void scheduleStatusBarUpdate(Context ctx, StatusBarTimes times) {
        long baseTime = times.snoozeMinTime;
        long alarmTime = times.remindersMinTime;
        if (baseTime + alarmTime == 0) {
            MyStatusBarNotifReceiver.scheduleStatusUpdate(ctx, 0L, true);
            return;
        }
        // A past reminder time is replaced by the start of the snooze time's day. Example: snooze
        // 0 and reminder 15:00 today with now 14:00 schedule the refresh for 15:00:02.
        if (alarmTime < System.currentTimeMillis()) {
            alarmTime = startOfDay(baseTime);
        }
        if (alarmTime >= System.currentTimeMillis()) {
            long now = System.currentTimeMillis();
            long todayMinTime = times.todayMinTime;
            if (todayMinTime > now && todayMinTime < alarmTime) {
                MyStatusBarNotifReceiver.scheduleStatusUpdate(ctx, 0L, true);
            } else {
                long updateTime = alarmTime + 2000L;
                MyStatusBarNotifReceiver.scheduleStatusUpdate(ctx, updateTime, false);
            }
            return;
        }
        MyStatusBarNotifReceiver.scheduleStatusUpdate(ctx, 0L, true);
    }

    /**
     * Silences the tone for st, also in its negated form, clearing the played id, then cancels the
     * notification whose id computeNotifId derives from st and expiryTime.
     */
    public static void cancelAlarm(int st, long expiryTime, Context ctx) {
        muteAlarm(ctx, st, true, true);
        int id = TaskNotification.computeNotifId(st, expiryTime);
        SmPlanApp.instance.getNotificationManager().cancel(id);
    }

    /**
     * Acts only when alarmId is the played or active tone. autoBreak picks the stop-with-snooze
     * action and also schedules a mute for the negated id; a mute for alarmId is scheduled in both
     * cases.
     */
    public static void muteAlarm(Context ctx, int alarmId, boolean autoBreak, boolean resetId) {
        if (shouldPlayTone(alarmId, autoBreak)) {
            if (resetId) {
                SmPlanApp.instance.getRepository().savePlayedTone(-2147483647);
            }
            if (autoBreak) {
                stopToneService(ctx, null, alarmId, true, resetId);
                AlarmMuteReceiver.scheduleMute(alarmId * -1, 0L, ctx, true);
            } else {
                stopToneService(ctx, null, alarmId, false, resetId);
            }
            AlarmMuteReceiver.scheduleMute(alarmId, 0L, ctx, true);
        }
    }

    /**
     * Cancels the snooze registration of the task |toneId|, using the negated id as snoozes are
     * registered, then shows a toast. A toneId of 0 or a missing row only shows the toast.
     */
    public static void dismissAlarm(Context ctx, int toneId) {
        if (toneId != 0) {
            MediaEntry s = getAlarmById(ctx.getApplicationContext(), Math.abs(toneId));
            if (s != null) {
                s.id = Math.abs(toneId) * -1;
                AlarmReceiver.cancelAlarm(ctx, s, false);
            }
        }
        showToast(ctx, 2131886395, null, 2131230974, 1);
    }

    /**
     * With icons hidden, the button is GONE and the parent's left and right padding become twice
     * the old value plus one button width; 16 with a 48-pixel width gives 80. Each call on the
     * same parent grows the padding again.
     */
    public static void setButtonVisible(MaterialButton button) {
        if (showAlarmIcons) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) button.getParent();
            Resources resources = button.getContext().getResources();
            int buttonWidth = resources.getDimensionPixelSize(2131165269);
            parent.setPadding(parent.getPaddingLeft() * 2 + buttonWidth, parent.getPaddingTop(), parent.getPaddingRight() * 2 + buttonWidth, parent.getPaddingBottom());
        }
    }

    /**
     * Queries the single row at ALARM_URI/alarmId through ContentQueryHandler; TaskSummaryCallback
     * delivers it to callback.
     */
    public static void loadAlarmById(Context c, int alarmId, ColorLoadListener callback) {
        Uri singleUri = Uri.withAppendedPath(AppContProvider.ALARM_URI, "" + alarmId);
        ContentQueryHandler q = new ContentQueryHandler(c, new callbacks.TaskSummaryCallback(callback, 16));
        q.query(singleUri, null, null, null, null);
    }

    /**
     * Registers the next snooze of t unless it has no period or no snoozes left. The delay counts
     * the snooze about to fire, and the snooze is dropped unless excludingTime is -1 or the snooze
     * comes earlier. Example: alarm 08:00, period 10, 1 of 3 taken: 20 minutes, so 08:20 if still
     * ahead.
     */
    public static void scheduleNextSnooze(Context context, MediaEntry t, long excludingTime) {
        int period = t.snoozePeriod;
        if (period == 0) {
            return;
        }
        int currentIter = t.snoozeTaken;
        int total = t.snoozeCount;
        int remaining = total - currentIter;
        if (remaining <= 0) {
            return;
        }
        int nextIter = currentIter + 1;
        long nextTime = nextSnoozeTime(t.alarmTime, nextIter * period, currentIter, total);
        if (excludingTime == -1 || nextTime < excludingTime) {
            String label = t.summary;
            if (label != null && label.length() > 300) {
                label = label.substring(0, 300);
            }
            // The copy has the negated id, a summary cut to 300 characters and snoozeTaken
            // advanced by one; the task row itself is not written.
            MediaEntry snooze = new MediaEntry(Math.abs(t.id) * -1, t.category, label, t.done, t.alarmOn, t.tone, nextTime, t.repeat, t.parent, t.noTime, t.updated, t.syncId, period, total, nextIter, t.notes, t.fullScreen, t.listSyncId, t.monthBefore, t.weekBefore, t.threeDaysBefore, t.dayBefore, t.hourBefore, t.endTime);
            AlarmReceiver.setAlarm(context, snooze);
        }
    }

    /**
     * Reopens t (done 0), registers it and returns the snooze count to store. A future armable
     * alarm starts its snoozes over and returns 0. A past one with a live repeat moves on and
     * returns 0, but if that would pass the end it keeps its time and returns the taken count. A
     * past non-repeating or ended alarm has every snooze counted as taken. A non-armable one
     * returns its taken count unchanged.
     */
    public static int snoozeAndReschedule(Context ctx, MediaEntry t) {
        int tacked = 0;
        t.done = 0;
        int retries = t.snoozeTaken;
        if (t.isArmable()) {
            if (t.alarmTime < System.currentTimeMillis()) {
                if (t.hasRepeat()) {
                    long endTime = t.endTime;
                    if (endTime == 0L || endTime >= System.currentTimeMillis()) {
                        long expiry = t.alarmTime;
                        // The current weekday in the alarm's week, at its hour and minute, is
                        // tried first; only when that has passed does computeNextAlarm decide.
                        long next = nextDayOfWeek(getDayOfWeek(System.currentTimeMillis()), expiry);
                        if (next - System.currentTimeMillis() < 0L) {
                            next = computeNextAlarm(expiry, t.repeat);
                        }
                        if (endTime != 0L && next > endTime) {
                            tacked = retries;
                        } else {
                            t.alarmTime = next;
                            t.snoozeTaken = 0;
                        }
                    } else {
                        tacked = t.snoozeCount;
                        t.snoozeTaken = tacked;
                    }
                } else {
                    tacked = t.snoozeCount;
                    t.snoozeTaken = tacked;
                }
            } else {
                t.snoozeTaken = 0;
            }
        } else {
            tacked = retries;
        }
        AlarmReceiver.setAlarm(ctx, t);
        return tacked;
    }

    /**
     * One row for SYNC_URI: the task's sync id, the list sync id (null when missing or empty) and
     * the current time.
     */
    public static ContentValues buildSyncValues(String ruleData, String catId) {
        ContentValues cValues = new ContentValues();
        cValues.put("_ts_id", ruleData);
        if (catId == null || catId.isEmpty()) {
            cValues.putNull("_d_tls_id");
        } else {
            cValues.put("_d_tls_id", catId);
        }
        cValues.put("_td_dt", System.currentTimeMillis());
        return cValues;
    }

    /**
     * Strikes the whole text when noDate, otherwise the first occurrence of dateStr. A null
     * dateStr makes the lookup throw, which is caught and leaves the text as it is.
     */
    public static void strikeText(SpannableString value, String dateStr, boolean noDate) {
        int startIndex, endIndex;
        String valueStr = value.toString();
        try {
            if (noDate) {
                startIndex = 0;
                endIndex = valueStr.length();
            } else {
                startIndex = valueStr.indexOf(dateStr);
                endIndex = startIndex + dateStr.length();
            }
        } catch (Exception e) {
            return;
        }
        applyStrikethrough(value, startIndex, endIndex);
    }

    /**
     * Blank or unparsable input darkens white instead; scale 0.16 gives 0xFF292929, as in
     * darkenColor's example.
     */
    public static int parseDarkColor(String percentageEdges) {
        try {
            return darkenColor(Color.parseColor(isBlankColor(percentageEdges) ? "#ffffff" : percentageEdges), 0.16f);
        } catch (IllegalArgumentException | NullPointerException e) {
            return darkenColor(Color.WHITE, 0.16f);
        }
    }

    public static int parseColorSafe(String percentageEdges) {
        try {
            return Color.parseColor(isBlankColor(percentageEdges) ? "#ffffff" : percentageEdges);
        } catch (IllegalArgumentException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Full row values for an insert or update. A negative category is stored as 0, summary is
     * trimmed and must be non-null, and _dt is written only for a new entry (id 0 with no creation
     * date).
     */
    public static ContentValues toContentValues(MediaEntry atl) {
        ContentValues values = new ContentValues();
        values.put("category", Math.max(atl.category, 0));
        values.put("summary", atl.summary.trim());
        if (atl.id == 0 && atl.creationDate == 0) {
            values.put("_dt", System.currentTimeMillis());
        }
        if (atl.notes == null) {
            values.putNull("description");
        } else {
            values.put("description", atl.notes);
        }
        values.put("_alarm", atl.alarmOn);
        if (atl.tone == null) {
            values.putNull("_ton");
        } else {
            values.put("_ton", atl.tone);
        }
        values.put("_alrm_t", atl.alarmTime);
        if (atl.repeat == null) {
            values.putNull("_rept");
        } else {
            values.put("_rept", atl.repeat);
        }
        values.put("_st", atl.done);
        values.put("_is_ntime", atl.noTime);
        values.put("_prnt", atl.parent);
        values.put("_upd_dt", atl.updated);
        String syncId = atl.syncId;
        values.put("_sync_id", syncId);
        values.put("_sn_pr", atl.snoozePeriod);
        values.put("_sn_cnt", atl.snoozeCount);
        values.put("_sn_tacked", atl.snoozeTaken);
        values.put("_fl_scrn", atl.fullScreen);
        values.put("_tl_sync_id", atl.listSyncId);
        values.put("_pr_m", atl.monthBefore);
        values.put("_pr_wk", atl.weekBefore);
        values.put("_pr_h_wk", atl.threeDaysBefore);
        values.put("_pr_d", atl.dayBefore);
        values.put("_pr_h", atl.hourBefore);
        values.put("_en_t", atl.endTime);
        return values;
    }

    /**
     * Builds a MediaEntry from a row. Every named column must be in the projection, because
     * getColumnIndexOrThrow throws for a missing one.
     */
    public static MediaEntry cursorToAlarm(Cursor cursor) {
        // The local named summary holds the trimmed description column and goes into the notes
        // position; toContentValues writes notes back to description.
        String summary = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        if (summary != null) {
            summary = summary.trim();
        }
        MediaEntry atl = new MediaEntry(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("category")),
                cursor.getString(cursor.getColumnIndexOrThrow("summary")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_st")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_alarm")),
                cursor.getString(cursor.getColumnIndexOrThrow("_ton")),
                cursor.getLong(cursor.getColumnIndexOrThrow("_alrm_t")),
                cursor.getString(cursor.getColumnIndexOrThrow("_rept")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_prnt")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_is_ntime")),
                cursor.getLong(cursor.getColumnIndexOrThrow("_upd_dt")),
                cursor.getString(cursor.getColumnIndexOrThrow("_sync_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_sn_pr")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_sn_cnt")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_sn_tacked")),
                summary,
                cursor.getInt(cursor.getColumnIndexOrThrow("_fl_scrn")),
                cursor.getString(cursor.getColumnIndexOrThrow("_tl_sync_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_pr_m")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_pr_wk")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_pr_h_wk")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_pr_d")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_pr_h")),
                cursor.getLong(cursor.getColumnIndexOrThrow("_en_t"))
        );
        // The creation date is not a constructor argument, so it is set afterwards;
        // toContentValues checks it to decide whether to write _dt.
        atl.creationDate = cursor.getLong(cursor.getColumnIndexOrThrow("_dt"));
        return atl;
    }

    /**
     * Passes silently as true, which skips the change check and redraws, and sends a full widget
     * update.
     */
    public static void refreshAlarmsSilently(Context ctx, boolean statusBarEnabled) {
        refreshAlarms(ctx, statusBarEnabled, true, false);
    }

    /**
     * Reads one full row by id; the result is null when there is no row or no cursor.
     */
    public static MediaEntry getAlarmById(Context ctx, int id) {
        Uri singleUri = Uri.withAppendedPath(AppContProvider.ALARM_URI, "" + id);
        Cursor cursor = ctx.getContentResolver().query(singleUri, app.database.TodoTables.ALL_COLUMNS, null, null, null);
        MediaEntry alarmItem = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    alarmItem = cursorToAlarm(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return alarmItem;
    }

    /**
     * Child alarms of t at t's alarm time, ordered by time. extraCondition must be non-null, and
     * an empty one adds nothing. The caller owns the cursor and must close it.
     */
    public static Cursor queryAlarmsForParent(Context ctx, MediaEntry t, String extraCondition) {
        ContentResolver contentResolver = ctx.getContentResolver();
        Uri alarmUri = AppContProvider.ALARM_URI;
        String selection = new StringBuilder("_prnt=? and _alrm_t=?").append(extraCondition.isEmpty() ? "" : " and ".concat(extraCondition)).toString();
        String[] args = new String[2];
        args[0] = "" + t.id;
        args[1] = "" + t.alarmTime;
        Cursor cursor = contentResolver.query(alarmUri, null, selection, args, "_alrm_t Asc");
        return cursor;
    }

    /**
     * Parses a plain decimal int and returns fallback for null, empty or malformed input. Nothing
     * is trimmed, so " 5" gives fallback.
     */
    public static int parseIntOr(int fallback, String flag) {
        if (flag != null && !flag.isEmpty()) {
            try {
                return Integer.parseInt(flag);
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    /**
     * Same split as refreshAlarms: with the status bar enabled, the times are read here and the
     * refresh planned; otherwise CursorContextListener handles the query result.
     */
    public static void refreshStatusBar(Context ctx, boolean statusBarEnabled) {
        if (statusBarEnabled) {
            Cursor cursor = ctx.getContentResolver().query(AppContProvider.TIME_STATUS_URI, null, null, null, null);
            StatusBarTimes times = readAlarmTimes(cursor);
            scheduleStatusBarUpdate(ctx, times);
        } else {
            new ContentQueryHandler(ctx, new CursorContextListener(ctx, 3)).query(AppContProvider.TIME_STATUS_URI, null, null, null, null);
        }
    }

    /**
     * Sets _sn_tacked on row |alarmId|, and with updateBySubAlarm on its child rows too. The
     * absolute value lets negative snooze ids address the task row.
     */
    public static void updateSnoozeTacked(Context context, int alarmId, int newCount, boolean updateBySubAlarm) {
        ContentValues cv = new ContentValues();
        cv.put("_sn_tacked", newCount);
        if (updateBySubAlarm) {
            int absId = Math.abs(alarmId);
            context.getContentResolver().update(AppContProvider.ALARM_URI, cv, "_id=" + absId + " OR " + "(_prnt IS NOT NULL AND _prnt=" + absId + ")", null);
        } else {
            Uri uri = Uri.withAppendedPath(AppContProvider.ALARM_URI, "" + Math.abs(alarmId));
            context.getContentResolver().update(uri, cv, null, null);
        }
    }

    /**
     * Hex string of the color without its alpha byte: 0xFF336699 gives "ff336699", then "#336699".
     * A string shorter than two digits is kept whole.
     */
    public static String toHexColor(int defaultColor) {
        String color = Integer.toHexString(defaultColor);
        try {
            return "#" + color.substring(2);
        } catch (StringIndexOutOfBoundsException e) {
            return "#" + color;
        }
    }

    /**
     * Refreshes after an alarm time changes from toneId to dateTo, both times and 0 for none. Each
     * is classed 0 none, 1 past, 2 later today or 3 after today. Counts refresh when the class
     * changes and either side is past or today, times refresh when either side is after now, and
     * widgets update in every case.
     */
    public static void refreshAlarmsOnChange(Context ctx, long toneId, long dateTo) {
        if (!isStatusBarEnabled || dateTo - toneId == 0) {
            updateWidgets(-1, ctx, false);
            return;
        }
        int prev = toneId == 0 ? 0 : toneId < System.currentTimeMillis() ? 1 : DateUtils.isToday(toneId) ? 2 : 3;
        int sbVal;
        if (dateTo == 0) {
            sbVal = 0;
        } else if (dateTo < System.currentTimeMillis()) {
            sbVal = 1;
        } else if (DateUtils.isToday(dateTo)) {
            sbVal = 2;
        } else {
            sbVal = 3;
        }
        // Example: from none (0) to later today (2), both counts and times refresh.
        if (prev != sbVal && (prev == 2 || prev == 1 || sbVal == 2 || sbVal == 1)) {
            refreshAlarmsSilently(ctx, false);
        }
        if (sbVal > 1 || prev > 1) {
            refreshStatusBar(ctx, false);
        }
        updateWidgets(-1, ctx, false);
    }

    /**
     * Completes a row by the id in column 0: status 1 and _sn_tacked set to the full snooze count.
     * For timed rows the registration, tone and notification are cancelled too, and t is updated
     * to match.
     */
    public static void saveSnoozeRow(Context ctx, MediaEntry t, Cursor c) {
        ContentValues cv = app.database.TodoTables.buildStatusValues(1);
        cv.put("_sn_tacked", t.snoozeCount);
        ctx.getContentResolver().update(AppContProvider.ALARM_ITEM_URI, cv, "_id=?", new String[] {"" + c.getInt(0)});
        if (t.noTime != 1) {
            AlarmReceiver.cancelAlarm(ctx.getApplicationContext(), t, false);
            t.done = 1;
            t.snoozeTaken = 0;
            cancelAlarm(t.id, t.alarmTime, ctx);
        }
    }

    /**
     * Shows a toast with a tinted icon at the start or end of its text, per iconsOnLeft. When
     * message is null, resId supplies the text. Any failure while styling falls back to a plain
     * short toast.
     */
    public static void showToast(Context ctx, int resId, String message, int tintResId, int duration) {
        try {
            Toast toast = message == null ? Toast.makeText(ctx, resId, duration) : Toast.makeText(ctx, message, duration);
            View toastView = toast.getView();
            if (toastView != null) {
                TextView messageTextView = (TextView) toastView.findViewById(android.R.id.message);
                if (messageTextView != null) {
                    // The icon takes the text's own default color.
                    int currentTint = messageTextView.getTextColors().getDefaultColor();
                    if (iconsOnLeft) {
                        messageTextView.setCompoundDrawablesWithIntrinsicBounds(getTintedDrawable(tintResId, messageTextView.getContext(), currentTint), null, null, null);
                    } else {
                        messageTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getTintedDrawable(tintResId, messageTextView.getContext(), currentTint), null);
                    }
                    messageTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    messageTextView.setCompoundDrawablePadding(ctx.getResources().getDimensionPixelSize(2131165272));
                }
            }
            toast.show();
        } catch (Exception e) {
            if (message == null) {
                Toast.makeText(ctx, resId, 0).show();
            } else {
                Toast.makeText(ctx, message, 0).show();
            }
        }
    }

    /**
     * Returns null for id 0; mutate gives the drawable its own state, so the tint does not reach
     * other users of the same resource.
     */
    public static Drawable getTintedDrawable(int drawableResId, Context context, int defaultTextColor) {
        Drawable originalDrawable;
        if (drawableResId == 0) {
            return null;
        }
        originalDrawable = AppCompatResources.getDrawable(context, drawableResId);
        if (originalDrawable != null) {
            originalDrawable = originalDrawable.mutate();
            DrawableCompat.setTint(originalDrawable, defaultTextColor);
        }
        return originalDrawable;
    }

    /**
     * Blocks focus for the group and turns direct EditText children into non-editable,
     * non-focusable fields that save no state; nested groups are not visited.
     */
    public static void disableEditTexts(ViewGroup viewGroup) {
        viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof EditText) {
                childView.setFocusable(false);
                childView.setFocusableInTouchMode(false);
                childView.setOnFocusChangeListener(new NoOpFocusListener());
                ((EditText) childView).setInputType(InputType.TYPE_NULL);
                ((EditText) childView).setRawInputType(InputType.TYPE_NULL);
                childView.setSaveFromParentEnabled(false);
                childView.setSaveEnabled(false);
            }
        }
        viewGroup.setSaveFromParentEnabled(false);
        viewGroup.setSaveEnabled(false);
    }

    /**
     * Confirmation dialog for an action. Types 6, 7 and 8 get one positive label and an uncolored
     * button; every other type gets a different label and the accent background. Cancelling and
     * the negative button reach the callback with codes 3 and 1; the positive button goes through
     * DeleteConfirmListener.
     */
    public static void showActionDialog(Activity activity, PickerCallback dialogCallback, int accountType, String messageText, SpannableString messageEncoded, String dialogMessage,
                                        String parameter, boolean requiresPermission) {
        final AlertDialog.Builder builder;
        final AlertDialog confirmationDialog;
        boolean isAlarmById = (accountType == 6 || accountType == 8 || accountType == 7);
        boolean isVisible = !isAlarmById;
        builder = new AlertDialog.Builder(activity, 2131951651);
        builder.setCancelable(true);
        builder.setNegativeButton(2131886129, new DialogButtonListener(dialogCallback, 1));
        builder.setOnCancelListener(new CancelDispatcher(dialogCallback, 3));
        int okButtonTextResId = isVisible ? 2131886196 : 2131886130;
        builder.setPositiveButton(okButtonTextResId, new DeleteConfirmListener(dialogCallback, activity, requiresPermission, accountType, parameter));
        if (messageEncoded != null) {
            builder.setMessage(messageEncoded);
        } else {
            // Newlines in dialogMessage become <br/>, so line breaks survive fromHtml;
            // messageEncoded, when given, is shown as it is.
            builder.setMessage(TaskUtils.fromHtml(dialogMessage.replace(TextUtils.htmlEncode("\n"), "<br/>")));
        }
        builder.setTitle(messageText);
        confirmationDialog = builder.create();
        confirmationDialog.setCanceledOnTouchOutside(true);
        confirmationDialog.show();
        if (isVisible) {
            confirmationDialog.getButton(-1).setBackgroundColor(activity.getColor(2131099711));
        }
    }

    /**
     * The positive button answers the callback with 0, and the negative button opens
     * ConfirmClickListener with the same arguments. An extra line from resources follows the
     * message.
     */
    public static void showConfirmDialog(Activity activity, PickerCallback clickListener, int accountType, String messageText, String dialogMessage,
                                         String parameter) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2131951651);
        builder.setTitle(messageText);
        builder.setMessage(new StringBuilder(dialogMessage).append("\n").append(activity.getString(2131886645)).toString());
        builder.setPositiveButton(2131886138, new DialogButtonListener(clickListener, 0));
        builder.setNegativeButton(2131886155, new ConfirmClickListener(activity, clickListener, accountType, messageText, dialogMessage, parameter));
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The negative button takes the accent color, the same resource getAccentColor reads.
        dialog.getButton(-2).setTextColor(activity.getColor(2131099711));
    }

    /**
     * One plural label per weekDayIntervals value; the value both picks the plural form and fills
     * the format argument.
     */
    public static String[] getWeekNames(Context fragment) {
        String[] result = new String[7];
        int index = 0;
        for (int value : weekDayIntervals) {
            result[index] = fragment.getResources().getQuantityString(2131755013, value, value);
            index++;
        }
        return result;
    }

    /**
     * One plural label per durationMinutes value, built the same way as getWeekNames.
     */
    public static String[] getIntervalNames(Context context) {
        String[] result = new String[13];
        int index = 0;
        for (int value : durationMinutes) {
            result[index] = context.getResources().getQuantityString(2131755010, value, value);
            index++;
        }
        return result;
    }

    public static String[] getSnoozeLabels(Context context) {
        return new String[]{context.getString(2131886148), context.getString(2131886149), context.getString(2131886145),
                context.getString(2131886146), context.getString(2131886147)};
    }

    /**
     * Seven names at positions 0 to 6, the same range getFilterSelection handles.
     */
    public static ArrayList getFilterNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        names.add(0, context.getString(2131886080));
        names.add(1, context.getString(2131886081));
        names.add(2, context.getString(2131886082));
        names.add(3, context.getString(2131886305));
        names.add(4, context.getString(2131886083));
        names.add(5, context.getString(2131886084));
        names.add(6, context.getString(2131886085));
        return names;
    }

    /**
     * WHERE clause for a list filter, built from the current time: 0 undone, 1 overdue and timed,
     * 2 from now to endOfDay, 3 after that up to the same time tomorrow, 4 later still, 5 undone
     * without time, 6 done; any other value gives an empty clause. Because endOfDay is 23:59:00, a
     * task at 23:59:30 falls in the next day's bucket.
     */
    public static String getFilterSelection(int filter) {
        String selection;
        switch (filter) {
            case 0:
                selection = "_st=0";
                break;
            case 1:
                selection = "_st=0 and _alrm_t< " + System.currentTimeMillis() + " and _alrm_t!=0";
                break;
            case 2: {
                long endOfToday = endOfDay(System.currentTimeMillis());
                selection = "_st=0 and _alrm_t>= " + System.currentTimeMillis() + " and _alrm_t<=" + endOfToday;
                break;
            }
            case 3: {
                long endOfToday = endOfDay(System.currentTimeMillis());
                selection = "_st=0 and _alrm_t> " + endOfToday + " and _alrm_t<=" + addOneDay(endOfToday);
                break;
            }
            case 4:
                selection = "_st=0 and _alrm_t> " + addOneDay(endOfDay(System.currentTimeMillis()));
                break;
            case 5:
                selection = "_st=0 and _alrm_t=0";
                break;
            case 6:
                selection = "_st=1";
                break;
            default:
                selection = "";
                break;
        }
        return selection;
    }

    /**
     * Undone tasks due earlier today, from midnight up to now.
     */
    public static String getOverdueTodaySelection() {
        return "_st=0 and _alrm_t< " + System.currentTimeMillis() + " and _alrm_t>= " + startOfDay(System.currentTimeMillis());
    }

    /**
     * Group label with a count. Category -1 joins two fixed strings. A tone ending in "_" means
     * labelResId holds a string resource id as text, and a failed lookup yields "exp" plus the
     * exception. Otherwise the type label is used.
     */
    public static String getAlarmLabel(Context ctx, String tone, String labelResId, int category, int count) {
        if (category == -1) {
            return ctx.getString(2131886082) + " " + ctx.getString(2131886081) + " " + count;
        }
        if (tone != null && tone.endsWith("_")) {
            int resId = parseIntOr(0, labelResId);
            String label;
            try {
                label = ctx.getString(resId);
            } catch (Exception e) {
                label = "exp" + e;
            }
            return label + " " + count;
        }
        return TodoQueryBuilder.getTypeLabel(ctx, category) + " " + count;
    }

    /**
     * Posts one summary notification for overdue top-level alarms, then refreshes the status bar
     * and widgets.
     */
    public static void notifyMissedAlarms(Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(AppContProvider.ALARM_URI, null,
                new StringBuilder("_st=0 and ").append(" IFNULL(_prnt,0)=0 and ")
                        .append(" IFNULL(_is_ntime,0)=0 and _alarm=1").toString() + " AND _alrm_t<" + System.currentTimeMillis()
                        + " AND " + TodoQueryBuilder.categoryCondition(-2), null, null);
        ArrayList<String> summaries = new ArrayList<>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // From API 26 vibration is on here; below that the preference string decides, with "1"
        // meaning on.
        boolean vibrationEnabled = (Build.VERSION.SDK_INT >= 26 ? 1 : parseIntOr(1, preferences.getString(ctx.getString(2131886555), "1"))) == 1;
        int count;
        int remaining;
        if (cursor != null) {
            int shown;
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                    int columnIndex = cursor.getColumnIndex("summary");
                    shown = 1;
                    if (columnIndex >= 0) {
                        // shown starts at 1, so at most five summaries are taken. Example: 7 rows
                        // give five summaries and remaining 7 - 6 = 1, appended as "1"; 6 rows or
                        // fewer add no number.
                        while (!cursor.isAfterLast() && shown < 6) {
                            shown++;
                            summaries.add(cursor.getString(columnIndex));
                            cursor.moveToNext();
                        }
                    }
                } else {
                    count = 0;
                    shown = 1;
                }
            } finally {
                cursor.close();
            }
            remaining = count - shown;
        } else {
            // A null cursor leaves remaining at 1, so a notification with count 0 and the single
            // entry "1" is still posted.
            count = 0;
            remaining = 1;
        }
        if (remaining > 0) {
            summaries.add("" + remaining);
        }
        // With no rows the list stays empty and nothing is posted.
        if (summaries.size() > 0) {
            String title = ctx.getString(2131886081) + ": " + count;
            showNotification(0, 0, 0, System.currentTimeMillis(), 0L, ctx, title, null, null, summaries, false, false, vibrationEnabled, false, false,
                    false, true);
        }
        // refreshAlarms is told the status bar is enabled whatever isStatusBarEnabled holds;
        // showStatusBar still checks that field before drawing.
        refreshAlarms(ctx, true, false, false);
    }

    /**
     * Builds and posts one task or summary notification, starts its tone and records it as played.
     * A TaskNotification (ChannelItem on API 26+, ReminderNotification below) prepares texts,
     * intents and the player. When it has no finished notification, this method builds one with an
     * inbox of extra summaries, or with done, repeat and snooze actions.
     */
    public static void showNotification(int alarmId, int snoozeNumber, int snoozeMinutes, long dueTime, long endTime, Context ctx, String msgTxt, String tone, String rpt, ArrayList alarm_list,
                                        boolean withAlarm, boolean sticky, boolean recurring, boolean canSnooze, boolean isEnabled, boolean isSnoozed, boolean isFuture) {
        TaskNotification taskNotification;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = SmPlanApp.instance.getNotificationManager();
            // On API 26+ the main channel is recreated on each call, with lights, a light color,
            // no channel sound and public lockscreen visibility; the second description replaces
            // the first.
            NotificationChannel mChannel = NotificationUtils.createMainChannel(ctx.getString(2131886123));
            mChannel.setDescription(ctx.getString(2131886124));
            NotificationUtils.enableLights(mChannel);
            NotificationUtils.setBlueLight(mChannel);
            NotificationUtils.silenceChannel(mChannel);
            mChannel.setDescription(ctx.getString(2131886492));
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(mChannel);
            NotificationChannel nc = NotificationUtils.getMainChannel(nm);
            taskNotification = new ChannelItem(ctx, nc, withAlarm, alarmId, msgTxt, tone, sticky, recurring, canSnooze, rpt, dueTime, isEnabled, snoozeNumber, snoozeMinutes, isSnoozed, isFuture, endTime, alarm_list);
        } else {
            taskNotification = new ReminderNotification(alarmId, snoozeNumber, snoozeMinutes, dueTime, endTime, ctx, msgTxt, tone, rpt, alarm_list, withAlarm, recurring, canSnooze, isEnabled, isSnoozed, isFuture, sticky);
        }
        // The old notification for this id and time is cancelled first, so a sticky one or one
        // with an alarm is posted fresh.
        if (sticky || withAlarm) {
            int id = TaskNotification.computeNotifId(alarmId, dueTime);
            SmPlanApp.instance.getNotificationManager().cancel(id);
        }
        Notification notification = taskNotification.notification;
        Context notifContext = taskNotification.themeContext;
        String toneUri = taskNotification.subtitle;
        boolean muted = taskNotification.muted;
        AlarmPlayer controller = taskNotification.lazyHelper;
        // Only a TaskNotification without a ready notification is built here; the audio attributes
        // and posting below apply in both cases.
        if (notification == null) {
            NotificationCompat.Builder builder = taskNotification.getBuilder();
            builder.setLargeIcon(BitmapFactory.decodeResource(notifContext.getResources(), 2131689472));
            builder.setSmallIcon(2131230979);
            builder.setPriority(2);
            builder.setContentIntent(taskNotification.openPendingIntent);
            builder.setShowWhen(true);
            String notifTitle = taskNotification.title;
            builder.setContentTitle(notifTitle);
            String notifText = taskNotification.timeText;
            builder.setContentText(notifText);
            builder.setSubText(taskNotification.subText);
            builder.setColor(taskNotification.textColor);
            builder.setCategory("alarm");
            builder.setOnlyAlertOnce(false);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            // The notification is grouped by styleTag and marked as that group's summary.
            builder.setGroup(taskNotification.styleTag);
            builder.setGroupSummary(true);
            builder.setVisibility(1);
            boolean persistent = taskNotification.sticky;
            // Sticky notifications get no delete intent.
            if (!persistent) {
                builder.setDeleteIntent(taskNotification.closePendingIntent);
            }
            int taskId = taskNotification.taskId;
            ArrayList summaries = taskNotification.alarmList;
            if (summaries != null && summaries.size() != 0) {
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
                int size = summaries.size();
                String summaryLine;
                int total;
                int skipLast;
                // More than 5 lines means the last entry is the count of all the rows, so it is
                // skipped from the body and the total is that count plus this task. For example,
                // 6 entries ending in "9" give 9 + 1 = 10.
                if (size > 5) {
                    total = parseIntOr(0, (String) summaries.get(summaries.size() - 1)) + 1;
                    summaryLine = total + " " + notifContext.getString(2131886628) + " " + notifContext.getString(2131886137);
                    skipLast = 1;
                } else {
                    // Up to 5 entries are all summaries, so the total is one more than their
                    // number: 3 entries give 4.
                    total = size + 1;
                    summaryLine = total + " " + notifContext.getString(2131886628) + ": " + notifTitle;
                    skipLast = 0;
                }
                builder.setNumber(total);
                // For a task, its own title and time line head the inbox, and the content text
                // becomes the count line.
                if (taskId != 0) {
                    style.setBigContentTitle(notifTitle);
                    builder.setContentText(summaryLine);
                    if (notifText != null) {
                        style.addLine(notifText);
                    }
                }
                // The count entry is left out of the lines when skipLast is 1.
                for (int index = 0; index < summaries.size() - skipLast; index++) {
                    CharSequence line = (CharSequence) summaries.get(index);
                    if (line != null) {
                        style.addLine(line);
                    }
                }
                builder.setStyle(style);
            } else {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(notifTitle);
                style.bigText(notifText);
                style.setSummaryText(taskNotification.subText);
                builder.setStyle(style);
                if (taskId != 0) {
                    String doneLabel = notifContext.getString(2131886273);
                    boolean repeating = taskNotification.hasRepeat;
                    int taskAlarmId = taskNotification.absTaskId;
                    // A repeating task with dismissal not allowed has its done button send the
                    // repeat broadcast for absTaskId; all other tasks send the done broadcast for
                    // taskId.
                    PendingIntent doneIntent = repeating && !TaskUtils.isDismissAllowed ? taskNotification.createCloseIntent(taskAlarmId, "com.mg.smplan.repeat_task_button_clicked")
                            : taskNotification.createCloseIntent(taskId, "com.mg.smplan.done_task_button_clicked");
                    IconCompat doneIcon = IconCompat.createWithResource(null, "", 2131230916);
                    Bundle doneExtras = new Bundle();
                    CharSequence doneTitle = doneLabel;
                    ArrayList remoteInputList = new ArrayList<>();
                    ArrayList dataInputList = new ArrayList<>();
                    boolean empty = remoteInputList.isEmpty();
                    androidx.core.app.RemoteInput[] noInputs = null;
                    androidx.core.app.RemoteInput[] remoteInputs;
                    if (empty) {
                        remoteInputs = null;
                    } else {
                        remoteInputs = (androidx.core.app.RemoteInput[]) remoteInputList.toArray(new androidx.core.app.RemoteInput[remoteInputList.size()]);
                    }
                    androidx.core.app.RemoteInput[] dataInputs = dataInputList.isEmpty() ? null : (androidx.core.app.RemoteInput[]) dataInputList.toArray(new androidx.core.app.RemoteInput[dataInputList.size()]);
                    NotificationCompat.Action doneAction = new NotificationCompat.Action.Builder(doneIcon, doneTitle, doneIntent).addExtras(doneExtras).setShowsUserInterface(false).build();
                    builder.addAction(doneAction);
                    boolean hideActions = taskNotification.hideActions;
                    // A separate repeat button appears only for repeating tasks, when dismissal is
                    // allowed and actions are shown; any colon is removed from its label.
                    if (!hideActions && repeating && TaskUtils.isDismissAllowed) {
                        String repeatLabel = notifContext.getString(2131886583);
                        try {
                            repeatLabel = repeatLabel.replace(":", "").trim();
                        } catch (Exception e) {}
                        PendingIntent repeatIntent = taskNotification.createCloseIntent(taskAlarmId, "com.mg.smplan.repeat_task_button_clicked");
                        IconCompat repeatIcon = IconCompat.createWithResource(null, "", 2131230967);
                        Bundle repeatExtras = new Bundle();
                        CharSequence repeatTitle = repeatLabel;
                        ArrayList repeatRemoteList = new ArrayList<>();
                        ArrayList repeatDataList = new ArrayList<>();
                        androidx.core.app.RemoteInput[] repeatRemote = repeatRemoteList.isEmpty() ? null : (androidx.core.app.RemoteInput[]) repeatRemoteList.toArray(new androidx.core.app.RemoteInput[repeatRemoteList.size()]);
                        androidx.core.app.RemoteInput[] repeatData = repeatDataList.isEmpty() ? null : (androidx.core.app.RemoteInput[]) repeatDataList.toArray(new androidx.core.app.RemoteInput[repeatDataList.size()]);
                        NotificationCompat.Action repeatAction = new NotificationCompat.Action.Builder(repeatIcon, repeatTitle, repeatIntent).addExtras(repeatExtras).setShowsUserInterface(false)
                                .build();
                        builder.addAction(repeatAction);
                    }
                    if (!hideActions) {
                        boolean snoozed = taskNotification.isSnoozed;
                        // Snooze appears when the task is already snoozed, or when it is not
                        // sticky and the "alwz_shw_snz" preference, default true, allows it.
                        if (snoozed || !persistent && PreferenceManager.getDefaultSharedPreferences(notifContext).getBoolean("alwz_shw_snz", true)) {
                            Intent snoozeIntent;
                            if (snoozed) {
                                // A snoozed task opens the snooze activity with its negated id,
                                // its period and count, and leave to cancel the snooze.
                                snoozeIntent = TaskNotification.createSnoozeIntent(notifContext, Math.abs(taskAlarmId) * -1);
                                snoozeIntent.putExtra("com.mg.smplan.t_s_pr", taskNotification.snoozeMinutes);
                                snoozeIntent.putExtra("com.mg.smplan.t_s_cnt", taskNotification.snoozeNumber);
                                snoozeIntent.putExtra("com.mg.smplan.t_can_cncl_snz", true);
                            } else {
                                snoozeIntent = TaskNotification.createSnoozeIntent(notifContext, taskAlarmId);
                            }
                            String snoozeLabel = notifContext.getString(2131886293);
                            // The request code is taskAlarmId, so each task keeps its own snooze
                            // PendingIntent.
                            PendingIntent snoozeActivity = PendingIntent.getActivity(notifContext, taskAlarmId, snoozeIntent, 1140850688);
                            IconCompat snoozeIcon = IconCompat.createWithResource(null, "", 2131230973);
                            Bundle snoozeExtras = new Bundle();
                            CharSequence snoozeTitle = snoozeLabel;
                            ArrayList snoozeRemoteList = new ArrayList<>();
                            ArrayList snoozeDataList = new ArrayList<>();
                            androidx.core.app.RemoteInput[] snoozeRemote = snoozeRemoteList.isEmpty() ? null : (androidx.core.app.RemoteInput[]) snoozeRemoteList.toArray(new androidx.core.app.RemoteInput[snoozeRemoteList.size()]);
                            androidx.core.app.RemoteInput[] snoozeData = !snoozeDataList.isEmpty() ? (androidx.core.app.RemoteInput[]) snoozeDataList.toArray(new androidx.core.app.RemoteInput[snoozeDataList.size()]) : noInputs;
                            NotificationCompat.Action snoozeAction = new NotificationCompat.Action.Builder(snoozeIcon, snoozeTitle, snoozeActivity).addExtras(snoozeExtras).setShowsUserInterface(true)
                                    .build();
                            builder.addAction(snoozeAction);
                        }
                    }
                }
            }
            PendingIntent fullScreenIntent = taskNotification.alarmPendingIntent;
            if (fullScreenIntent != null) {
                builder.setFullScreenIntent(fullScreenIntent, true);
            }
            // Sound is handled only for an unmuted notification with a tone. When one preference
            // is off and another is on, the builder gets no sound; otherwise the tone URI plays on
            // the player's stream, and a parse failure leaves soundFailed true.
            if (!muted && toneUri != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(notifContext);
                boolean useSystemSound = !preferences.getBoolean(notifContext.getString(2131886516), false)
                        && preferences.getBoolean(notifContext.getString(2131886464), false);
                boolean soundFailed;
                if (useSystemSound) {
                    builder.setSound(null);
                    soundFailed = false;
                } else {
                    soundFailed = true;
                    try {
                        Uri uri = Uri.parse(toneUri);
                        int stream = controller.getStreamType();
                        builder.setSound(uri, stream);
                        soundFailed = false;
                    } catch (Exception e) {}
                }
                // Vibration is added for system sound, a failed tone or a recurring task: it
                // starts at once and then runs seven alternating 1-second steps.
                if (useSystemSound || soundFailed || taskNotification.recurring) {
                    builder.setVibrate(new long[]{0L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L});
                }
                // "played_tone" is the value shouldPlayTone compares with, so storing taskId marks
                // this task as the one sounding.
                PreferenceManager.getDefaultSharedPreferences(notifContext).edit().putString("played_tone", "" + taskId).apply();
                controller.setPlaying(taskId, taskNotification.playbackOptions);
            } else {
                builder.setSound(null);
            }
            // A silent update drops any sound set above.
            if (taskNotification.silentUpdate) {
                builder.setSound(null);
            }
            // LED index from a preference, default "1". A malformed value becomes -16776961, which
            // is out of range, so like any value outside 0 to 6 it gives no light.
            int ledIndex = parseIntOr(-16776961, PreferenceManager.getDefaultSharedPreferences(notifContext).getString(notifContext.getString(2131886546), "1"));
            int ledColor;
            if (ledIndex >= 0 && ledIndex < 7) {
                ledColor = PrefsHelper.palette[ledIndex];
            } else {
                ledColor = 0;
            }
            Notification built;
            if (ledColor != 0) {
                builder.setLights(ledColor, 1000, 1000);
                built = builder.build();
                // With a color, flag bit 1 is set and bit 4 cleared after building; without one,
                // bit 1 is cleared.
                built.flags = built.flags & ~4 | 1;
            } else {
                builder.setLights(-1, 0, 0);
                built = builder.build();
                built.flags &= ~1;
            }
            taskNotification.notification = built;
        }
        // Audio attributes follow the same preference pair as the sound: both forms use content
        // type 4 and the player's stream, and the system-sound form also sets usage 4.
        if (!muted && toneUri != null) {
            Notification shown = taskNotification.notification;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(notifContext);
            shown.audioAttributes = !preferences.getBoolean(notifContext.getString(2131886516), false)
                    && preferences.getBoolean(notifContext.getString(2131886464), false)
                    ? new AudioAttributes.Builder().setContentType(4).setLegacyStreamType(controller.getStreamType()).setUsage(4).build()
                    : new AudioAttributes.Builder().setContentType(4).setLegacyStreamType(controller.getStreamType()).build();
        }
        // Posted under the id the TaskNotification computed; when there is a tone, the player is
        // then told and its start time stamped.
        SmPlanApp.instance.getNotificationManager().notify(taskNotification.notifId, taskNotification.notification);
        if (!muted && toneUri != null) {
            controller.onNotified();
            controller.lastStartMillis = System.currentTimeMillis();
        }
    }

    /**
     * Adds a before or after word to startText depending on the language. When overdue (timeStamp
     * past dueTime), German, French, Serbian, Czech, Slovak and Spanish put the word first and
     * other languages put it after. When not overdue, Turkish puts the word after and every other
     * language puts it first.
     */
    public static String formatOverdueText(Context context, long timeStamp, long dueTime, String startText) {
        String languageCode = Locale.getDefault().getLanguage();
        boolean isOverdue = (timeStamp - dueTime) > 0;
        String languagePrefix = languageCode.isEmpty() ? "" : languageCode.toLowerCase(Locale.ENGLISH);
        if (isOverdue) {
            switch (languagePrefix) {
                case "de":
                case "fr":
                case "sr":
                case "cs":
                case "sk":
                case "es":
                    return context.getString(2131886303) + " " + startText;
                default:
                    return new StringBuilder(startText).append(" ").append(context.getString(2131886303)).toString();
            }
        } else {
            if (!languageCode.isEmpty() && languagePrefix.equals("tr")) {
                return new StringBuilder(startText).append(" ").append(context.getString(2131886304)).toString();
            }
            return context.getString(2131886304) + " " + startText;
        }
    }

    /**
     * Queues one sync row for each task matching where that has both a list sync id and a sync id,
     * inserted in one bulkInsert after the cursor closes. Clauses naming API_DEL_TMP_TBL or
     * dl_f_sync are skipped, and a null or blank where covers all tasks.
     */
    public static void resyncTaskLists(Context context, String where) {
        if (where == null || (!where.contains("API_DEL_TMP_TBL") && !where.contains("dl_f_sync"))) {
            Cursor cursor = context.getContentResolver().query(AppContProvider.ALARM_URI,
                    new String[]{"_tl_sync_id", "_sync_id"}, where == null || where.trim().length() <= 0 ? " IFNULL(_tl_sync_id,'')!='' and " + " IFNULL(_sync_id,'')!='' " : where + " and " + " IFNULL(_tl_sync_id,'')!='' and " + " IFNULL(_sync_id,'')!='' ",
                    null, null);
            ContentValues[] longIds = null;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        longIds = new ContentValues[cursor.getCount()];
                        while (!cursor.isAfterLast()) {
                            // Rows are stored at their cursor position, with column 1 as the task
                            // sync id and column 0 as the list id.
                            longIds[cursor.getPosition()] = buildSyncValues(cursor.getString(1), cursor.getString(0));
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                    if (longIds != null && longIds.length > 0) {
                        context.getContentResolver().bulkInsert(AppContProvider.SYNC_URI, longIds);
                    }
                }
            }
        }
    }

    /**
     * Date text with a leading label from resources. The time is forced in only when
     * alreadyPrinted is set and catId starts with "_5" or "_6"; catId is read only when
     * alreadyPrinted is set, so otherwise it may be null.
     */
    public static SpannableString buildDateSpan(Context context, long time, boolean alreadyPrinted, String catId, boolean dateFirst) {
        return buildDateText(context, time, alreadyPrinted, alreadyPrinted && (catId.startsWith("_5") || catId.startsWith("_6")), dateFirst, context.getString(2131886385).trim() + " ", false);
    }

    /**
     * Builds title, time and date text, optionally with a relative date. Example, not printed and
     * today at 15:30: the title, "03:30 PM • " and the relative time, returned without a relative
     * date. On another day: the title, "03:30 PM • ", the formatted date, then " • " and the
     * relative date. alreadyPrinted leaves out the leading time.
     */
    public static SpannableString buildDateText(Context context, long timeToFind, boolean alreadyPrinted, boolean forceTimeInsert, boolean multiAlarm, String titleText, boolean completed) {
        String resultDate;
        if (alreadyPrinted) {
            resultDate = "";
        } else {
            resultDate = TaskUtils.formatTime(timeToFind) + " \u2022 ";
        }
        if (!alreadyPrinted && DateUtils.isToday(timeToFind)) {
            resultDate = resultDate + TaskUtils.formatRelativeTime(50, timeToFind, context) + " ";
        } else {
            resultDate = resultDate + DateUtils.formatDateTime(context, timeToFind, 524306);
        }
        // multiAlarm puts the parts on separate lines instead of joining them with bullets.
        if (multiAlarm) {
            try {
                resultDate = resultDate.replace(" \u2022 ", "\n");
            } catch (Exception e) {
            }
        }
        resultDate = titleText + resultDate;
        String specifiedTime = null;
        // The forced time is appended only for uncompleted entries, and that time text is then
        // struck through; completed entries are struck whole.
        if (!completed && alreadyPrinted && forceTimeInsert) {
            specifiedTime = TaskUtils.formatTime(timeToFind);
            resultDate = resultDate + " \u2022 " + specifiedTime;
        }
        SpannableString resultSpan = new SpannableString(resultDate);
        if (specifiedTime != null || completed) {
            TaskUtils.strikeText(resultSpan, specifiedTime, completed);
        }
        // The relative date is added for printed entries and for other days; the spans are rebuilt
        // on the longer string, so the strike is applied again.
        if (alreadyPrinted || !DateUtils.isToday(timeToFind)) {
            boolean showOnlyDate = !forceTimeInsert && alreadyPrinted;
            String relativeDate = multiAlarm
                    ? "\n" : " \u2022 ";
            SpannableString spannableDateRelative = new SpannableString(new StringBuilder(resultDate).append(relativeDate)
                    .append(formatRelativeDate(context, timeToFind, showOnlyDate, DateUtils.isToday(timeToFind), true)).toString());
            if (specifiedTime != null || completed) {
                strikeText(spannableDateRelative, specifiedTime, completed);
            }
            return spannableDateRelative;
        }
        return resultSpan;
    }

    /**
     * Sets both stored counts to -1, so the next statusBarChanged reports a change.
     */
    public static void resetStatusBarPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("sbr_lst_shw_ovl", -1).apply();
        prefs.edit().putInt("sbr_lst_shw_tvl", -1).apply();
    }

    public static void applyStrikethrough(SpannableString value, int startIndex, int endIndex) {
        value.setSpan(new ForegroundColorSpan(Color.parseColor("#7f7f7f")), startIndex, endIndex, 33);
        value.setSpan(new StrikethroughSpan(), startIndex, endIndex, 33);
    }

    /**
     * catId is passed as the selection clause. Rows are ordered by alarm time, status, then
     * creation date, and go to SummaryCursorListener together with cond and cb.
     */
    public static void loadTaskSummaries(Context ctx, String catId, String cond, callbacks.TaskSummaryCallback cb) {
        ContentQueryHandler qh = new ContentQueryHandler(ctx, new tasklist.SummaryCursorListener(ctx, cond, cb, 1));
        qh.query(AppContProvider.SUMMARY_URI, new String[]{"summary", "description", "_st", "_alrm_t", "_is_ntime", "_n"}, catId, null, "_alrm_t ASC,_st ASC,_dt ASC");
    }

    /**
     * Writes a new alarm time and update stamp; the snooze count is reset to 0 only when the new
     * time is still ahead.
     */
    public static void updateAlarmTime(int updAlarmId, long alrmTime, Context context) {
        Uri alarmById = Uri.withAppendedPath(AppContProvider.ALARM_URI, "" + updAlarmId);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues cValues = new ContentValues();
        cValues.put("_alrm_t", alrmTime);
        cValues.put("_upd_dt", System.currentTimeMillis());
        if (alrmTime > System.currentTimeMillis()) {
            cValues.put("_sn_tacked", 0);
        }
        contentResolver.update(alarmById, cValues, null, null);
    }

    /**
     * Applies a night mode only when it is one of -1 to 3 and differs from the current one. Active
     * delegates are updated under the shared lock. darkMode follows the mode (for follow-system,
     * the system's).
     */
    public static void setNightMode(int nightMode) {
        // The mode is passed to AppCompatDelegate as given.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        // darkMode is true for MODE_NIGHT_YES, or for follow-system while the system
        // configuration's night bits are set; any other mode gives false.
        darkMode = nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                && (Resources.getSystem().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        // The cached colors are cleared so the getters read them again for the new mode.
        resetColorCache();
    }

    /**
     * Zeroes the cached colors so each getter reloads; listColor and cardColor are left as they
     * are.
     */
    public static void resetColorCache() {
        dateColor = 0;
        completedColor = 0;
        todayColor = 0;
        activeColor = 0;
        lowColor = 0;
        overdueColor = 0;
        defaultTextColor = 0;
        futureColor = 0;
        doneColor = 0;
        highlightColor = 0;
        emptyColor = 0;
        accentColor = 0;
        themeColor = 0;
        mutedColor = 0;
    }

    /**
     * Upper-cases the first character with the default locale, so "buy milk" becomes "Buy milk".
     * Null or empty input is returned unchanged because the exception is ignored.
     */
    public static String capitalize(String value) {
        try {
            value = String.format(Locale.getDefault(), "%C%s", value.charAt(0), value.substring(1));
        } catch (Exception e) {}
        return value;
    }

    /**
     * Only positive category ids are written; getCategoryInfo answers 0 and negative ids as fixed
     * entries.
     */
    public static void setCategoryEnabled(int value, long catId, Context context) {
        if (catId > 0) {
            ContentResolver cr = context.getContentResolver();
            Uri catIdUri = AppContProvider.categoryUri(catId);
            ContentValues cv = new ContentValues();
            cv.put("_c_enbl", value);
            cr.update(catIdUri, cv, null, null);
        }
    }

    public static Intent newTaskIntent(Context ctx) {
        return new Intent(ctx, NewTaskActivity.class).addFlags(268435456).addFlags(67108864);
    }

    /**
     * Draws the status-bar summary only when it is enabled and b_upt is set: a layout with add and
     * settings buttons and a tap that opens MainActivity with a status flag, on an ongoing
     * notification. Request codes 123, 124 and 125 keep the three PendingIntents apart. The counts
     * are stored afterwards for statusBarChanged.
     */
    public static void showStatusBar(Context ctx, status.StatusCounts counts, boolean b_upt) {
        if (isStatusBarEnabled && b_upt) {
            RemoteViews v = new RemoteViews(ctx.getPackageName(), 2131493072);
            v.setImageViewResource(R.id.statusBarIconImageView, 2131689472);
            v.setOnClickPendingIntent(R.id.daddButton, PendingIntent.getActivity(ctx, 123, newTaskIntent(ctx), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            Intent intent1 = new Intent(ctx, OptimizedSettingsActivity.class);
            intent1.putExtra("com.mg.smplan.CL_FROM_STATUS", true);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            v.setOnClickPendingIntent(R.id.settingsButton, PendingIntent.getActivity(ctx, 124, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            Intent intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("com.mg.smplan.frm_status", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 125, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager nm = SmPlanApp.instance.getNotificationManager();
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 26) {
                // The channel is recreated on each draw with no badge, no vibration, no sound,
                // public lockscreen visibility and, from API 29, no bubbles.
                NotificationChannel mChannel = NotificationUtils.createStatusBarChannel();
                mChannel.setShowBadge(false);
                NotificationUtils.disableVibration(mChannel);
                NotificationUtils.silenceChannel(mChannel);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                if (sdk >= 29) {
                    mChannel.setAllowBubbles(false);
                }
                nm.createNotificationChannel(mChannel);
                NotificationChannel nc = NotificationUtils.getStatusBarChannelById(nm);
                Notification.Builder builder = NotificationUtils.createBuilder(ctx, nc.getId());
                builder.setSmallIcon(2131230979).setContentIntent(pendingIntent).setOngoing(true).setWhen(0L);
                builder.setOnlyAlertOnce(true);
                NotificationUtils.setChannel(builder, nc.getId());
                builder.setCategory("status");
                builder.setPriority(-2);
                updateStatusBarView(ctx, null, builder, v, counts);
            } else {
                NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(ctx, (String) null);
                compatBuilder.setSmallIcon(2131230979);
                compatBuilder.setContentIntent(pendingIntent);
                compatBuilder.setOngoing(true);
                compatBuilder.setWhen(0L);
                compatBuilder.setShowWhen(false);
                compatBuilder.setPriority(-2);
                compatBuilder.setOnlyAlertOnce(true);
                compatBuilder.setCategory("status");
                updateStatusBarView(ctx, compatBuilder, null, v, counts);
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            sharedPreferences.edit().putInt("sbr_lst_shw_ovl", counts.overdueCount).apply();
            sharedPreferences.edit().putInt("sbr_lst_shw_tvl", counts.todayCount).apply();
        }
    }

    /**
     * List position of a category. With an "all" entry, negative ids map to 0 and id 0 to 1;
     * without one, id 0 maps to 0. Other ids are searched in source, and an unknown id gives 0.
     */
    public static int findCategoryPosition(CategoryCursorAdapter source, int categoryId, boolean withAllEntry) {
        int position = 0;
        if (withAllEntry && categoryId < 0) {
            return 0;
        }
        if (categoryId == 0) {
            if (withAllEntry) {
                return 1;
            }
            return 0;
        }
        for (int i = 0; i < source.size(); i++) {
            if (source.idAt(i) == categoryId) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Broadcasts to NewAppWidget: a non-negative item position updates that item, onlyHeader
     * updates the header, and otherwise the whole widget updates.
     */
    public static void updateWidgets(int itemPosition, Context context, boolean onlyHeader) {
        Intent intent = new Intent(context, NewAppWidget.class);
        if (itemPosition >= 0) {
            intent.setAction("com.mg.smplan.MY_APPWIDGET_LS_UPD");
            intent.putExtra("com.mg.smplan.EXTRA_ITEM", itemPosition);
        } else if (onlyHeader) {
            intent.setAction("com.mg.smplan.MY_APPWIDGET_HD_UPD");
        } else {
            intent.setAction("com.mg.smplan.MY_APPWIDGET_UPD");
        }
        context.sendBroadcast(intent);
    }

    /**
     * Starts the service, deferred by 15 seconds when less than 30 seconds have passed since boot.
     * From API 26 it is started as a foreground service, and on API 31+ a refused start is dropped
     * without notice.
     */
    public static void startServiceSafely(Context ctx, Intent intent) {
        if (SystemClock.elapsedRealtime() < 30000) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    new DelayedRunnable(6, ctx, intent), 15000);
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    try {
                        ContextCompat.startForegroundService(ctx, intent);
                    } catch (ForegroundServiceStartNotAllowedException fssnae) {
                    }
                } else {
                    ContextCompat.startForegroundService(ctx, intent);
                }
            } else {
                ctx.startService(intent);
            }
        }
    }

    /**
     * Local midnight of the day that contains time_.
     */
    public static long startOfDay(long time_) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time_);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Returns 23:59:00 of the same day.
     */
    public static long endOfDay(long time_) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(time_);
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        // Seconds are set to their minimum, so the result is 23:59:00 and the last minute of the
        // day falls after it.
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * Relative description of time. A past time with showDate gives the relative time only.
     * Otherwise the result is a label such as today, tomorrow, or a count of days, weeks, months
     * or years, followed by the relative time for times within 24 hours unless dateFirst. The
     * label is left empty when firstToMax is clear and either showDate is set, or dateFirst is
     * clear and time is within 24 hours.
     */
    public static String formatRelativeDate(Context context, long time, boolean dateFirst, boolean showDate, boolean firstToMax) {
        if (showDate && time - System.currentTimeMillis() < 0L) {
            return formatRelativeTime(20, time, context);
        }
        // Within 24 hours of now in either direction, not the same calendar day.
        boolean isTodayId = Math.abs(time - System.currentTimeMillis()) < 86400000L;
        String finalDate;
        if (!firstToMax && (showDate || !dateFirst && isTodayId)) {
            finalDate = "";
        } else {
            int yearsSince = getYearsSince(time);
            long now = System.currentTimeMillis();
            CharSequence dateText;
            // Only past times can exceed 5 years here, since getYearsSince gives 0 for future
            // times.
            if (yearsSince > 5) {
                dateText = formatOverdueText(context, now, time,
                        context.getResources().getQuantityString(2131755015, yearsSince, Integer.valueOf(yearsSince)));
            } else if (time >= now && time <= endOfDay(System.currentTimeMillis())) {
                dateText = context.getString(2131886082);
            } else if (time > endOfDay(System.currentTimeMillis()) && time <= endOfDay(addOneDay(System.currentTimeMillis()))) {
                dateText = context.getString(2131886305);
            } else {
                // diff is positive for past times, and the day count truncates toward zero; below
                // 7 days either way, the platform's relative span is used.
                long diff = now - time;
                long timeDiff = diff / 86400000L;
                if (Math.abs(timeDiff) < 7L) {
                    dateText = DateUtils.getRelativeTimeSpanString(time, now, 86400000L);
                } else if (timeDiff == -7L) {
                    dateText = context.getString(2131886283);
                } else if (timeDiff == 7L) {
                    dateText = context.getString(2131886286);
                } else if (timeDiff == -30L) {
                    dateText = context.getString(2131886282);
                } else if (timeDiff == 30L) {
                    dateText = context.getString(2131886285);
                } else if (timeDiff == -364L) {
                    dateText = context.getString(2131886284);
                } else if (timeDiff == 364L) {
                    dateText = context.getString(2131886287);
                } else {
                    long abs = Math.abs(timeDiff);
                    String quantityString;
                    // Under 30 days: whole weeks when divisible by 7 (14 days give 2 weeks),
                    // otherwise days (10 days).
                    if (abs < 30L) {
                        if (abs % 7L == 0L) {
                            int weeks = Math.round(abs / 7.0F);
                            quantityString = context.getResources().getQuantityString(2131755014, weeks, Integer.valueOf(weeks));
                        } else {
                            int days = (int) abs;
                            quantityString = context.getResources().getQuantityString(2131755008, days, Integer.valueOf(days));
                        }
                        dateText = formatOverdueText(context, now, time, quantityString);
                    } else if (abs < 364L) {
                        // Under 364 days: 31 to 59 days that are not a multiple of 30 round to
                        // weeks (45 / 7 = 6.4, so 6 weeks); the rest round to months (90 days give
                        // 3).
                        if (abs / 30L < 2L && abs % 30L != 0L) {
                            int weeks = Math.round(abs / 7.0F);
                            quantityString = context.getResources().getQuantityString(2131755014, weeks, Integer.valueOf(weeks));
                        } else {
                            int months = Math.round(abs / 30.0F);
                            quantityString = context.getResources().getQuantityString(2131755011, months, Integer.valueOf(months));
                        }
                        dateText = formatOverdueText(context, now, time, quantityString);
                    } else if (abs / 30L == 12L) {
                        dateText = diff > 0L ? context.getString(2131886287) : context.getString(2131886284);
                    } else {
                        // From 390 days: below 728 and not a multiple of 364, the count rounds to
                        // months (500 days give 17); otherwise it rounds to years in 364-day
                        // steps.
                        if (abs / 364L < 2L && abs % 364L != 0L) {
                            int months = Math.round(abs / 30.0F);
                            quantityString = context.getResources().getQuantityString(2131755011, months, Integer.valueOf(months));
                        } else {
                            int years = Math.round(abs / 364.0F);
                            quantityString = context.getResources().getQuantityString(2131755015, years, Integer.valueOf(years));
                        }
                        dateText = formatOverdueText(context, now, time, quantityString);
                    }
                }
            }
            finalDate = dateText.toString();
        }
        if (dateFirst) {
            return finalDate;
        }
        // Within 24 hours, the relative time follows after a bullet.
        return isTodayId ? new StringBuilder(finalDate).append(" \u2022 ").append(formatRelativeTime(10, time, context)).toString() : finalDate;
    }

    /**
     * Platform relative time at 1-second resolution, prefixed with the today label for times
     * earlier today.
     */
    public static String formatRelativeTime(int flags, long time, Context context) {
        StringBuilder builder = new StringBuilder()
                .append(DateUtils.isToday(time) && time - System.currentTimeMillis() < 0L
                        ? context.getString(2131886082) + " \u2022 " : "");
        // The caller's flags are combined with 0x40000, and with 128 unless timeFormat is 12,
        // which uses 64 instead.
        int formatFlags = flags | 0x40000 | (timeFormat != 12 ? 128 : 64);
        return builder.append((Object) DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 1000L, formatFlags))
                .toString();
    }

    public static int getOverdueColor(Context ctx) {
        if (overdueColor == 0) {
            overdueColor = ContextCompat.getColor(ctx, 2131099715);
        }
        return overdueColor;
    }

    /**
     * Hides the soft keyboard for the focused view; without an activity or focus nothing happens,
     * and errors are ignored.
     */
    public static void hideKeyboard(Activity act) {
        try {
            if ((act != null) && (act.getCurrentFocus() != null)) {
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * Plays the animation resource on v, with duration replacing the resource's own when it is not
     * 0; the VisibilityListener for v is set on the animation after it starts.
     */
    public static void animateHide(final Context ctx, final View v,
                                   final int hideAnimationResId, int duration) {
        if (v == null) {
            return;
        }
        v.clearAnimation();
        Animation hideAnimation = AnimationUtils.loadAnimation(ctx, hideAnimationResId);
        if (duration != 0) {
            hideAnimation.setDuration(duration);
        }
        v.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new anim.VisibilityListener(v, 2));
    }

    /**
     * Makes v visible before animating, so it is drawn from the first frame; a duration of 0 keeps
     * the resource's own.
     */
    public static void showWithAnimation(final Context ctx, final View v,
                                         final int hideAnimationResId, int duration) {
        if (v == null) {
            return;
        }
        v.clearAnimation();
        v.setVisibility(View.VISIBLE);
        Animation showAnimation = AnimationUtils.loadAnimation(ctx, hideAnimationResId);
        if (duration != 0) {
            showAnimation.setDuration(duration);
        }
        v.startAnimation(showAnimation);
    }

    /**
     * Starts v invisible at zero scale and animates alpha and both scales to 1 over 150 ms.
     */
    public static void animateZoomIn(final View v) {
        if (v == null) {
            return;
        }
        v.setAlpha(0);
        v.setScaleX(0);
        v.setScaleY(0);
        final PropertyValuesHolder PVHAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
        final PropertyValuesHolder PVHX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
        final PropertyValuesHolder PVHY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
        final PropertyValuesHolder[] alphaXY = new PropertyValuesHolder[]{PVHAlpha, PVHX, PVHY};
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, alphaXY);
        animator.setDuration(150);
        animator.start();
    }

    /**
     * The background must be a GradientDrawable; mutate keeps the color change off other views
     * that share it.
     */
    public static void tintBackground(View view, int color) {
        ((GradientDrawable) view.getBackground().mutate()).setColor(color);
    }

    /**
     * Same requirement as tintBackground; sets a stroke width in pixels and its color.
     */
    public static void setBackgroundStroke(View view, int width, int color) {
        ((GradientDrawable) view.getBackground().mutate()).setStroke(width, color);
    }

    public static void setImageTint(ImageView view, int color) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
    }

    /**
     * The snooze-in-progress clause that rescheduleAlarms and getSummaryList also write inline:
     * timed, undone, alarm on, period set and snoozes left.
     */
    public static String snoozeSelection() {
        return "(IFNULL(_is_ntime,0)=0 AND _alrm_t!=0 AND _st=0 AND _alarm=1 AND _sn_pr!=0 AND (_sn_cnt-_sn_tacked)>0)";
    }

    /**
     * Marks one task done once its undo chance has passed: dated tasks go through processAlarms
     * (type 6: completed, or moved to the next repeat), the others get status 1. The callback
     * hears when the update is done.
     */
    public static void commitCompletion(Context ctx, int taskId, OnValueListener callback) {
        // The absolute value lets a negative snooze id address the same row.
        String where = "_id=" + Math.abs(taskId);
        // The list marked the row done at once; a row with a date is opened again so that the step
        // below completes it (its alarm cancelled) or moves a running repeat to its next date.
        ctx.getContentResolver().update(AppContProvider.baseUri, app.database.TodoTables.buildStatusValues(0), where + " and _alrm_t!=0", null);
        // Type 6 completes non-repeating or ended dated rows, then moves running repeats on.
        processAlarms(ctx, 6, where);
        // Rows without a usable alarm (no time, the no-time flag or alarm off) that do not repeat
        // or have ended are set done through ContentQueryHandler, which reports to callback.
        new ContentQueryHandler(ctx, callback).update(AppContProvider.baseUri, app.database.TodoTables.buildStatusValues(1),
                where + " and (IFNULL(_rept,'')='' or ( ifnull(_en_t,0) != 0  and _en_t<" + System.currentTimeMillis() + " ))"
                        + " and (_alrm_t=0 OR _is_ntime=1 OR _alarm=0)");
        // The status bar and widgets are then refreshed to show the change.
        refreshAlarms(ctx, isStatusBarEnabled, false, false);
    }

    /**
     * The title of a header row of the grouped list (columns G, summary, type, H_COUNT).
     */
    public static String headerTitle(Context ctx, String groupFilter, String summary, int type, int count) {
        // A group filter ending in "_" makes summary a string resource id for getAlarmLabel; type
        // -1 uses the fixed two-part label.
        if (groupFilter != null && groupFilter.endsWith("_")) {
            return getAlarmLabel(ctx, groupFilter, summary, 0, count);
        }
        return (type == -1 ? getAlarmLabel(ctx, null, null, -1, count) : TodoQueryBuilder.getTypeLabel(ctx, type) + " " + count);
    }

    public static SpannableString styleTitle(String text) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 33);
        return result;
    }

    public static void applyRepeatStyle(SpannableString value, int startIndex, int endIndex) {
        value.setSpan(new StyleSpan(Typeface.ITALIC), startIndex, endIndex, 33);
    }

    public static int getDisabledTint(Context ctx) {
        return getMutedColor(ctx);
    }

    /**
     * The seven weekday names of the current locale, Sunday first.
     */
    public static ArrayList<String> getDayNames(Context ctx) {
        // getWeekdays leaves index 0 empty, so the loop reads indices 1 through 7.
        String[] names = new java.text.DateFormatSymbols(Locale.getDefault()).getWeekdays();
        ArrayList<String> result = new ArrayList<>();
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            result.add(names[day]);
        }
        return result;
    }

    /**
     * Removes the status-bar summary and its scheduled refresh.
     */
    public static void cancelStatusNotification(Context ctx) {
        // Cancels id 7701, calls scheduleStatusUpdate with 0 and true as scheduleStatusBarUpdate
        // does when nothing is ahead, and resets the stored counts so the next draw counts as a
        // change.
        SmPlanApp.instance.getNotificationManager().cancel(7701);
        MyStatusBarNotifReceiver.scheduleStatusUpdate(ctx, 0L, true);
        resetStatusBarPrefs(ctx);
    }

    /**
     * Shows the titles and notes of the tasks matching where, one task per paragraph; the
     * positive button puts the text on the clipboard and confirms to the callback.
     */
    public static void showCopyDialog(Context ctx, String where, String title, PickerCallback callback) {
        // Tasks come in due order, then creation order. Each title is followed on the next line by
        // its trimmed notes when they are not blank, and tasks are separated by a blank line. The
        // query runs on the calling thread.
        StringBuilder text = new StringBuilder();
        Cursor c = ctx.getContentResolver().query(AppContProvider.baseUri, new String[]{"summary", "description"}, where, null, "_alrm_t ASC,_dt ASC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    text.append(text.length() > 0 ? "\n\n" : "").append(c.getString(0));
                    if (c.getString(1) != null && !c.getString(1).trim().isEmpty()) {
                        text.append("\n").append(c.getString(1).trim());
                    }
                }
            } finally {
                c.close();
            }
        }
        final String copied = text.toString();
        new AlertDialog.Builder(ctx, 2131951651).setTitle(title).setMessage(copied)
                .setNegativeButton(android.R.string.cancel, new DialogButtonListener(callback, 1))
                .setPositiveButton(android.R.string.copy, (dialog, which) -> {
                    ((android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(android.content.ClipData.newPlainText(title, copied));
                    new DialogButtonListener(callback, 0).onClick(dialog, which);
                }).show();
    }
}
