package com.mg.smplan;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import androidx.core.content.ContextCompat;
import backup.DialogClickListener;
import app.billing.CallbackAdapter;
import com.google.android.material.card.MaterialCardView;
import androidx.core.graphics.ColorUtils;
import androidx.appcompat.app.AlertDialog;
import app.media.MediaEntry;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * One activity instance handles every callback from its pickers, the category spinner, the snooze
 * range dialog and the repeat dialog, because it implements all of their listener interfaces.
 * originalTask holds the task as it was loaded. editedTask is the copy rebuilt from the current
 * views, and the two are compared to decide what to save and which alarms to change.
 */
@SuppressLint("GoogleAppIndexingApiWarning")
public class NewTaskActivity extends BaseActivity implements RepeatPickerHost, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, RangeSelectionListener, EditResultCallback, CatChangeListener,
        DateTimeSetListener, SelectionListener, FragmentInteractionListener, View.OnClickListener {
    public static final int DEFAULT_MODE = 0;

    public MaterialCardView cardDetail;
    public MaterialButton repeatToggle;
    public MaterialCardView cardMain;
    public ViewGroup repeatOptionsGroup;
    public MaterialTextView dateText;
    public MaterialTextView dateAltText;
    public TextView promptText;
    public MaterialTextView fullTimeText;
    /**
     * Formatted date of the pending snooze, filled by updateSnoozeCard when it computes a new
     * snooze time.
     */
    public String summaryText;
    public MaterialTextView timeText;
    public MaterialTextView dateLine;
    public TextView ringtoneText;
    public ViewGroup snoozeRow;
    public TextView snoozeText;
    public ImageView snoozeIcon;
    public ViewGroup weekdayBox;
    public CheckBox repeatCheck;
    public SwitchMaterial enableSwitch;
    public CheckBox doneCheck;
    public TextView repeatTypeText;
    public TextView repeatCountText;
    public ImageView ringtoneIcon;
    public TextView intervalAlertText;
    public NestedScrollView scrollView;
    public TextView nextAlertText;
    /**
     * Baseline for change detection and alarm handling. Its alarmTime, snooze fields, syncId, id
     * and parent are read back while saving. saveTask sets it to the freshly built entry when it
     * is still null during an edit.
     */
    public MediaEntry originalTask;
    public ImageView preAlarmIcon;
    /**
     * Rebuilt by buildTask and again by saveChanges, completeTask and snoozeTask. finishWithResult
     * returns it to the parent screen, so it must hold the final state before the activity
     * finishes.
     */
    public MediaEntry editedTask;
    public ImageView repeatEndIcon;
    public ViewGroup repeatEndPanel;
    /**
     * Null for a new task. onCreate builds it from a TASK_ID extra appended to the provider base
     * URI, or takes it directly from a TASK_URI extra, and its null state decides isNewTask.
     */
    public Uri taskUri;
    public TextView repeatEndLabel;
    public TextView repeatEndTimeText;
    public TextView repeatEndDateText;
    /**
     * Created lazily by ensureCalendar. Date and time callbacks change its fields and copy its
     * millisecond value into taskTime.
     */
    public Calendar calendar;
    public ViewGroup expandedPanel;
    public MaterialCardView detailCard;
    /**
     * Task to restore on start: the "t_" extra on first launch, or the SAVED_TASK entry written by
     * onSaveInstanceState after a recreate. onCreate passes it to loadTask when present.
     */
    public MediaEntry savedTask;
    public ExtendedFloatingActionButton addFab;
    public ExtendedFloatingActionButton saveFab;
    public FloatingActionButton clearFab;
    /**
     * Pixel size of a dimension resource, read once in onCreate and subtracted from the screen
     * width when bindViews sizes the weekday boxes.
     */
    public int gutterPx;
    public TextView alarmTimeText;
    public ImageView alarmTimeIcon;
    public ViewGroup alarmTimeRow;
    public MyCatSpinnerView catSpinner;
    public TextView titleLabel;
    public AppCompatCheckBox allDayCheck;
    public AppCompatEditText titleEdit;
    public FrameLayout allDayFrame;
    public AppCompatEditText noteEdit;
    public FrameLayout alarmFrame;
    public MaterialButton notesToggle;
    public FrameLayout timeFrame;
    /**
     * Chosen date and time in epoch milliseconds. Zero means the task has no date: buildTask then
     * drops alarm, all-day and repeat, and saveTask takes the no-date branch.
     */
    public long taskTime = 0L;
    /**
     * When true, finishing sets result code 550 with the task attached so the calling screen can
     * update. A text share forces it back to false.
     */
    public boolean fromParent = false;
    public boolean isNewTask = true;
    /**
     * When set, a multi-line title is split into several tasks on save, and the toolbar title and
     * the title hint switch to the batch form.
     */
    public boolean isPatchAdd = false;
    /**
     * spMode at the time the screen opened. onPause compares it with the current value to decide
     * whether to persist a picker-mode change.
     */
    public boolean themeSnapshot = TaskUtils.spMode;
    /**
     * Category slot passed by the caller. The default of -2 is clamped to 0 by Math.max when
     * onCreate picks the initial category.
     */
    public int slotId = -2;
    /**
     * Holds the last-used category that onCreate validated against the category table, or 0. It is
     * later used as the initial spinner selection.
     */
    public int adCount = 0;
    public boolean showKeyboard = true;
    /**
     * Replaced in onCreate by the notes button's own paint flags. updateRepeatIcon ORs the
     * underline flag onto this base value, so the original flags return once notes exist.
     */
    public int paintFlags = 64;
    /**
     * Weekday repeat digits of the loaded task (for example "135"). isMultiDayRepeat reads it as a
     * fallback, and it is part of the redraw key in updateDateTime.
     */
    public String repeatString = "";
    /**
     * Alarm-time text built by updateRepeatRule. updateAlarmText strikes it through or rebuilds it
     * without strikes, and then shows it.
     */
    public SpannableString styledNote = null;
    /**
     * True while styledNote carries the whole-text strikethrough. It guards updateAlarmText so the
     * strike is added or removed only once.
     */
    public boolean spanApplied = false;
    /**
     * Routes the next date or date-time picker result to the repeat end date instead of the task
     * date. Each callback clears it as soon as it has consumed the result.
     */
    public boolean isPickingEnd = false;
    /**
     * Absolute distance between the alarm and the first repeat end date set.
     * updateRepeatEndDisplay uses it to push an end date that falls before a later-moved alarm.
     * clearRepeatEnd resets it to 0.
     */
    public long repeatEndDistance = 0L;
    /**
     * Its tag holds the pending snooze time as a Long. saveTask unboxes it when it decides whether
     * to cancel a hidden snooze, so it must be set whenever the snooze card exists.
     */
    public TextView tagHolder = null;
    /**
     * Toggled on and off by updateSnoozeCard only to raise a checked-state change.
     */
    public CheckBox checkHolder = null;
    public MaterialCardView snoozeCard = null;
    // Views of the pending-snooze card (with snoozeCard), read by DetailsToggleListener.
    public TextView iconTextView = null;
    public TextView summaryView = null;
    /**
     * Key built from every input that affects the date display. updateDateTime redraws only when a
     * new key differs from this one.
     */
    public String lastState = "";
    /**
     * Color last applied to the date text, reused to tint the all-day frame icon.
     */
    public int colorValue = 0;
    /**
     * Date bucket computed by updateDateTime: 1 past, 2 later today, 3 the following day, 4 later.
     * A cleared date sets 5. A done task leaves the previous value in place.
     */
    public int stateFlag = -1;
    /**
     * Lets scheduleAlarm run its refresh only once per screen, even though saving can call it more
     * than once.
     */
    public boolean needsDateCheck = true;
    /**
     * Set from the date-time dialog's hidden-time state and read by onTimeSet to switch all-day on
     * or off. openSnoozeDialog resets it so a plain time pick is never all-day.
     */
    public boolean isAllDay = false;
    public final WeekdayClickListener weekdayClickListener = new WeekdayClickListener(this, 7);
    /**
     * Makes hideKeyboard change the window soft-input mode only on its first call.
     */
    public boolean needsRefresh = true;
    /**
     * Set before a picker opens. applyRepeatChange recomputes alarmTime only while it is true,
     * then clears it, so a recalculation runs once per pick.
     */
    public boolean pendingRepeatUpdate = false;
    /**
     * Next occurrence of the repeat rule after taskTime, or 0 without a repeat. It is compared
     * with repeatEndTime to gray out the alarm text.
     */
    public long alarmTime = 0L;
    /**
     * Five pre-alarm values. initSnoozeList fills indices 0 to 4 from monthBefore, weekBefore,
     * threeDaysBefore, dayBefore and hourBefore. buildTask and updateDateTime read all five by
     * index, so the list must never hold fewer than five entries.
     */
    public ArrayList<Integer> preAlarms = new ArrayList<>(5);
    /**
     * Repeat end date in epoch milliseconds. Zero means there is no end date.
     */
    public long repeatEndTime = 0L;

    /**
     * Chooses a color by how far away the time is. Zero gives the overdue color, any past time the
     * date color, today the today color, and the calendar day after today a cached "active" color,
     * while later days get a cached "low" color. The cached colors live in static TaskUtils
     * fields, where 0 means not loaded yet. Example: at 22:00 on 10 March, a time of 08:00 on 11
     * March is not past and not today, but matches tomorrow's year, month and day, so it gets the
     * active color.
     */
    public static int dateTextColor(Context context, long time) {
        if (time == 0L) {
            return TaskUtils.getOverdueColor(context);
        }
        if (time < System.currentTimeMillis()) {
            return TaskUtils.getDateColor(context, time);
        }
        if (DateUtils.isToday(time)) {
            return TaskUtils.getTodayColor(context);
        }
        // Tomorrow is compared field by field (year, month, day) so that month and year rollovers,
        // such as 31 December to 1 January, still match.
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.setTimeInMillis(System.currentTimeMillis());
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        GregorianCalendar target = new GregorianCalendar();
        target.setTimeInMillis(time);
        if (target.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && target.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)
                && target.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH)) {
            if (TaskUtils.activeColor == 0) {
                TaskUtils.activeColor = ContextCompat.getColor(context, 2131099753);
            }
            return TaskUtils.activeColor;
        }
        if (TaskUtils.lowColor == 0) {
            TaskUtils.lowColor = ContextCompat.getColor(context, 2131099713);
        }
        return TaskUtils.lowColor;
    }

    /**
     * Adjusts a color for the theme: in dark mode it sets alpha to 200, and in light mode it
     * darkens the color by a factor of 0.6.
     */
    public static int applyThemeTint(int color) {
        return TaskUtils.darkMode ? TaskUtils.withAlpha(color, 200) : TaskUtils.darkenColor(color, 0.6F);
    }

    /**
     * Removes the repeat end date and returns its views to the "not set" look. The fields are
     * reset before any view is touched, so the values are cleared even when the views are not
     * bound yet and the catch absorbs the failure.
     */
    public final void clearRepeatEnd() {
        try {
            // Captured before the reset: true while the alarm text is grayed because the end date
            // came before the next alarm. Only then is the normal alarm color restored.
            boolean wasHidden = alarmTime > repeatEndTime;
            repeatEndTime = 0L;
            repeatEndDistance = 0L;
            repeatEndLabel.setVisibility(View.VISIBLE);
            repeatEndIcon.setImageResource(2131230904);
            TaskUtils.setImageTint(repeatEndIcon, TaskUtils.getDefaultTextColor(this));
            repeatEndPanel.setVisibility(View.GONE);
            if (wasHidden) {
                updateAlarmText(false);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Validates the title and then follows one of three save paths: new tasks (with optional
     * multi-line splitting), existing tasks whose date is cleared, and existing tasks with a date.
     * The last path either re-arms a past repeating alarm, handles a change in the done state, or
     * saves and re-arms normally.
     */
    public final void saveTask() {
        String title = getTitleText().trim();
        boolean empty = TextUtils.isEmpty(title);
        // An empty or blank title aborts the save. The screen scrolls to the top, the hint turns
        // to a warning color, a toast is shown and, on devices that show the keyboard, the title
        // field gets focus.
        if (empty) {
            View view = scrollView;
            if (view != null) {
                view.post(new ScrollRunnable(this, 0));
            }
            titleEdit.setHintTextColor(ContextCompat.getColor(this, 2131099729));
            titleEdit.setText("");
            Toast.makeText(this, 2131886217, Toast.LENGTH_LONG).show();
            if (showKeyboard) {
                View field = titleEdit;
                field.requestFocus();
                field.post(new FocusRunnable(field, 2));
            }
            return;
        }
        if (taskUri == null) {
            if (isNewTask) {
                ArrayList<String> list = new ArrayList<>();
                // Batch add: every non-blank line becomes a separate task title. A title without a
                // newline leaves the list empty, and a single task is built from the whole title.
                if (isPatchAdd && title.contains("\n")) {
                    String text = title.trim().replaceAll("(?m)(^[\\s+]^)+", "");
                    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('\n');
                    splitter.setString(text);
                    Iterator<String> iterator = splitter.iterator();
                    int lines = 0;
                    int consumed = 0;
                    boolean capped = false;
                    // at most 100 lines become separate tasks, the rest goes into the last one
                    while (iterator.hasNext()) {
                        String line = iterator.next();
                        int length;
                        if (line == null) {
                            length = 0;
                        } else {
                            // Only trimmed content counts, so a line of spaces is skipped but
                            // still advances consumed by one for its newline.
                            length = line.trim().length();
                        }
                        if (length > 0) {
                            list.add(line);
                            lines++;
                            consumed += length;
                        }
                        if (lines > 99) {
                            capped = true;
                            break;
                        }
                        consumed++;
                    }
                    if (capped && text.length() > consumed) {
                        list.add(text.substring(consumed));
                    }
                }
                // editedTask is built from the first line, or from the whole title when nothing
                // was split. The full list is passed to a runnable posted on a new Handler after
                // the keyboard is hidden.
                if (list.size() == 0) {
                    editedTask = buildTask(title);
                } else {
                    editedTask = buildTask(list.get(0));
                }
                TaskUtils.hideKeyboard(this);
                new Handler().post(new DelayedRunnable(8, this, list));
            }
        } else {
            // Editing an existing task: the rebuilt entry inherits the original syncId, and a
            // missing syncId also clears listSyncId so the two sync fields stay consistent.
            MediaEntry built = buildTask(title);
            editedTask = built;
            if (originalTask == null) {
                originalTask = built;
            }
            if ((built.syncId = originalTask.syncId) == null) {
                built.listSyncId = null;
            }
            built.updated = System.currentTimeMillis();
            View card = snoozeCard;
            // A snooze card that has been hidden while a snooze time is still stored means the
            // snooze was dropped. Its alarm is cancelled under the negated id that saveChanges
            // uses for snooze alarms, and the id is then made positive again.
            if (card != null && originalTask != null && card.getVisibility() != View.VISIBLE
                    && ((Long) tagHolder.getTag()).longValue() != 0L) {
                MediaEntry snoozed = originalTask;
                snoozed.id = Math.abs(snoozed.id) * -1;
                AlarmReceiver.cancelAlarm(getApplicationContext(), snoozed, false);
                snoozed.id = Math.abs(snoozed.id);
            }
            MediaEntry source = originalTask;
            // a changed category drops the sync link of the old entry
            if (source != null && source.syncId != null && editedTask.category != source.category) {
                Context applicationContext = getApplicationContext();
                MediaEntry synced = originalTask;
                String syncId = synced.syncId;
                String syncKey = synced.listSyncId;
                // A deletion record for the old sync entry is written only when the old syncId is
                // not blank.
                if (syncId != null && syncId.trim().length() > 0) {
                    applicationContext.getContentResolver().insert(AppContProvider.delTaskLogUri,
                            TaskUtils.buildSyncValues(syncId, syncKey));
                }
                MediaEntry unlinked = editedTask;
                unlinked.syncId = null;
                unlinked.listSyncId = null;
            }
            saving: {
                if (taskTime != 0L) {
                    pastAlarm: {
                        // A past, repeating, non-all-day alarm goes on to the next occurrence only
                        // when something relevant changed: the repeat was added or removed, the
                        // alarm was switched on, or the task was marked not done while the next
                        // occurrence is still ahead. Otherwise the code breaks out to the normal
                        // path below.
                        if (editedTask.isArmable()) {
                            long time = taskTime;
                            if (!allDayCheck.isChecked() && time - System.currentTimeMillis() < 0L && editedTask.hasRepeat()) {
                                if (editedTask.hasRepeat() == originalTask.hasRepeat()) {
                                    MediaEntry before = originalTask;
                                    int enabledBefore = before.alarmOn;
                                    MediaEntry after = editedTask;
                                    int enabledAfter = after.alarmOn;
                                    if (enabledBefore == enabledAfter || enabledAfter != 1) {
                                        int doneBefore = before.done;
                                        int doneAfter = after.done;
                                        if (doneBefore == doneAfter || doneAfter != 0 || alarmTime <= System.currentTimeMillis()) {
                                            break pastAlarm;
                                        }
                                    }
                                }
                                Context applicationContext = getApplicationContext();
                                MediaEntry after = editedTask;
                                // The next occurrence is armed from a fresh entry that keeps the
                                // original id, uses alarmTime as its time and stamps the current
                                // time as updated. The saved row itself keeps taskTime through
                                // saveChanges.
                                AlarmReceiver.setAlarm(applicationContext,
                                        new MediaEntry(originalTask.id, after.category, after.summary, after.done,
                                                after.alarmOn, after.tone, alarmTime, after.repeat, after.parent,
                                                after.noTime, System.currentTimeMillis(), after.syncId, after.snoozePeriod,
                                                after.snoozeCount, after.snoozeTaken, after.notes, after.fullScreen, after.listSyncId,
                                                after.monthBefore, after.weekBefore, after.threeDaysBefore, after.dayBefore,
                                                after.hourBefore, repeatEndTime));
                                saveChanges();
                                finishWithResult();
                                break saving;
                            }
                        }
                    }
                    MediaEntry changed = editedTask;
                    int done = changed.done;
                    // The done state changed. Marking done on a repeating task whose end time is
                    // unset or still ahead moves on to the next occurrence instead of completing,
                    // and every other case completes the task.
                    if (done != originalTask.done) {
                        if (done == 1) {
                            long next;
                            if (changed.hasRepeat()) {
                                long end = editedTask.endTime;
                                if (end == 0L || end > System.currentTimeMillis()) {
                                    next = alarmTime;
                                } else {
                                    next = 0L;
                                }
                            } else {
                                next = 0L;
                            }
                            if (next != 0L) {
                                // When dismissing is allowed, a dialog asks first and the method
                                // returns at once. Its positive button receives the next
                                // occurrence time, so the rest of this method does not run for
                                // that path.
                                if (TaskUtils.isDismissAllowed) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
                                    builder.setCancelable(true);
                                    builder.setNegativeButton(2131886129, new NewTaskDialogHandler(this, 0));
                                    builder.setPositiveButton(2131886130, new DeleteConfirmListener2(this, next));
                                    builder.setTitle(2131886260);
                                    Context applicationContext = getApplicationContext();
                                    MediaEntry pending = editedTask;
                                    builder.setMessage(TaskUtils.buildDateSpan(applicationContext, next,
                                            pending.noTime == 1, pending.repeat, true));
                                    Dialog dialog = builder.create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                    return;
                                }
                                snoozeTask(next);
                            } else {
                                completeTask();
                            }
                        } else {
                            // Un-marking done recalculates the snooze attempts through
                            // snoozeAndReschedule before the row is saved.
                            Context applicationContext = getApplicationContext();
                            changed.snoozeTaken = TaskUtils.snoozeAndReschedule(applicationContext, editedTask);
                            saveChanges();
                            TaskUtils.showToast(this, 2131886627, null, 2131230915, 0);
                            finishWithResult();
                        }
                    } else {
                        saveChanges();
                        long now = System.currentTimeMillis();
                        // Same done state: the old alarm is cancelled, and a new one is armed only
                        // if the entry is valid now. A past repeating alarm is moved to the next
                        // occurrence first, unless none was computed.
                        if (!isNewTask) {
                            AlarmReceiver.cancelAlarm(getApplicationContext(), originalTask, true);
                            if (editedTask.isValidAt(now)) {
                                MediaEntry active = editedTask;
                                if (active.alarmTime < now && active.hasRepeat()) {
                                    long next = alarmTime;
                                    if (next != 0L) {
                                        MediaEntry rescheduled = editedTask;
                                        rescheduled.alarmTime = next;
                                        AlarmReceiver.setAlarm(getApplicationContext(), rescheduled);
                                    } else {
                                        AlarmReceiver.setAlarm(getApplicationContext(), editedTask);
                                    }
                                } else {
                                    AlarmReceiver.setAlarm(getApplicationContext(), editedTask);
                                }
                            }
                        }
                        finishWithResult();
                    }
                } else {
                    // No date any more: the original alarm is cancelled only if one existed, then
                    // the row is saved.
                    MediaEntry before = originalTask;
                    if (before != null && before.alarmTime != 0L) {
                        AlarmReceiver.cancelAlarm(getApplicationContext(), originalTask, true);
                    }
                    saveChanges();
                    finishWithResult();
                }
            }
            // saveChanges usually ran scheduleAlarm already. needsDateCheck turns this second call
            // into a no-op, so it matters only on paths that skipped saveChanges.
            MediaEntry previousTask = originalTask;
            long previous = previousTask != null ? previousTask.alarmTime : 0L;
            MediaEntry currentTask = editedTask;
            scheduleAlarm(previous, currentTask != null ? currentTask.alarmTime : 0L, 1);
        }
    }

    /**
     * Hides the interval text for 0. Otherwise it shows the prefix, the number and a unit string.
     * Example: 15 with "+" gives "+15" followed by the unit.
     */
    public final void setResultFields(int minutes, String prefix) {
        if (minutes == 0) {
            intervalAlertText.setVisibility(View.GONE);
        } else {
            intervalAlertText.setVisibility(View.VISIBLE);
            intervalAlertText.setText(String.format(Locale.getDefault(), prefix.concat("%d %s"), Integer.valueOf(minutes),
                    getString(2131886081)));
        }
    }

    /**
     * The quantity string form is chosen by count, so both the wording and the number follow the
     * plural rules.
     */
    public final void updateRepeatCount(int count, String prefix) {
        repeatCountText.setText(String.format(prefix.concat("%s"),
                getResources().getQuantityString(2131755013, count, Integer.valueOf(count))));
    }

    public final void updateTitleForMode() {
        if (getSupportActionBar() != null) {
            if (isPatchAdd) {
                getSupportActionBar().setTitle(getString(2131886262));
            } else {
                getSupportActionBar().setTitle(getString(2131886479));
            }
        }
    }

    /**
     * Looks the spinner up on every call, then registers this activity for selections, selects the
     * category and sets a prompt that differs for new and existing tasks.
     */
    public final void setCategory(int categoryId) {
        catSpinner = (MyCatSpinnerView) findViewById(2131296980);
        catSpinner.setOnCatSelectedListener(this);
        catSpinner.setSelected_valI(categoryId);
        catSpinner.setPrompt(getString(isNewTask ? 2131886263 : 2131886295));
    }

    /**
     * Shows or hides the card that offers the pending snooze, based on the snooze period and count
     * just picked. The card is valid only while the date still equals the original alarm, the task
     * is not done, not all-day, the alarm is on and the period is not 0.
     */
    public final void updateSnoozeCard(int period, int count) {
        if (originalTask != null) {
            View card = snoozeCard;
            if (card != null) {
                if (card.getVisibility() == View.VISIBLE) {
                    if (taskTime != originalTask.alarmTime || doneCheck.isChecked() || allDayCheck.isChecked()
                            || !repeatCheck.isChecked() || period == 0) {
                        TaskUtils.animateHide(getApplicationContext(), snoozeCard, android.R.anim.slide_out_right, 0);
                        return;
                    }
                    int snoozeCount = originalTask.snoozeCount;
                    // Visible card, but the count dropped below the original count, so the snooze
                    // no longer applies. Example: original count 3, new count 2 hides it, while
                    // new count 4 keeps it.
                    if (count != snoozeCount && count < snoozeCount + 1) {
                        TaskUtils.animateHide(getApplicationContext(), snoozeCard, android.R.anim.slide_out_right, 0);
                        return;
                    }
                }
                if (taskTime == originalTask.alarmTime && !doneCheck.isChecked() && !allDayCheck.isChecked()
                        && repeatCheck.isChecked() && period != 0
                        && (period != originalTask.snoozePeriod || snoozeCard.getVisibility() != View.VISIBLE)) {
                    MediaEntry original = originalTask;
                    // With an unchanged period the card is shown again as it was. A new period
                    // recomputes the snooze time from the next attempt: with snoozeTaken 1 and
                    // period 10, attempts is 2 and the offset passed is 20.
                    if (original.snoozePeriod == period) {
                        TaskUtils.showWithAnimation(getApplicationContext(), snoozeCard, android.R.anim.slide_in_left, 0);
                    } else {
                        long time = taskTime;
                        int attempts = original.snoozeTaken + 1;
                        long next = TaskUtils.nextSnoozeTime(time, period * attempts, attempts, count);
                        if (next > System.currentTimeMillis()) {
                            summaryText = TaskUtils.buildDateText(getApplicationContext(), next, false, false, false, "",
                                    false).toString();
                            tagHolder.setTag(Long.valueOf(next));
                            snoozeCard.setVisibility(View.GONE);
                            // force a state change
                            checkHolder.setChecked(true);
                            checkHolder.setChecked(false);
                            TaskUtils.showWithAnimation(getApplicationContext(), snoozeCard, android.R.anim.slide_in_left, 0);
                        } else {
                            TaskUtils.animateHide(getApplicationContext(), snoozeCard, android.R.anim.slide_out_right, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the rule code as the tag, where buildTask and the repeat dialog read it back.
     * parseRepeatCode yields a 1-based type index into pluralIds plus a count. Example: parts {2,
     * 3} use pluralIds[1] with quantity 3. An unparseable code leaves the text null.
     */
    public final void showRepeatSummary(String code) {
        repeatTypeText.setTag(code);
        TextView view = repeatTypeText;
        int[] parts = TaskUtils.parseRepeatCode(code);
        String summary;
        if (parts != null) {
            Resources resources = getResources();
            int plural = RepeatDialogFragment.pluralIds[parts[0] - 1];
            int count = parts[1];
            summary = resources.getQuantityString(plural, count, Integer.valueOf(count)).trim();
        } else {
            summary = null;
        }
        view.setText(summary);
    }

    @Override
    public final EditText getInputField() {
        // Returns the notes field only while the notes section is open and the notes field has
        // focus. Otherwise it returns the title field.
        return notesToggle.isChecked() && noteEdit.isFocused() ? noteEdit : titleEdit;
    }

    public final void updateHint() {
        // The batch form lists two numbered example lines with the hint and a third line ending in
        // "...", each HTML-encoded, to show that every line becomes its own task.
        if (isPatchAdd) {
            ((MaterialTextView) findViewById(2131296685)).setText(TaskUtils.styleTitle(getString(2131886628) + ":"));
            StringBuilder builder = new StringBuilder();
            String example = getString(2131886622);
            String hint = getString(2131886657);
            for (int i = 1; i < 3; i++) {
                builder.append(TextUtils.htmlEncode(example + " " + i + "   " + hint + "\n"));
            }
            builder.append(TextUtils.htmlEncode(example + " 3 ..."));
            titleEdit.setHint(builder);
        } else {
            titleEdit.setHint(getString(2131886657));
        }
    }

    public final void updateRepeatEndDisplay(long time) {
        // A zero time means "no end date". It clears only when one is set, so repeated zero calls
        // do nothing.
        if (time == 0L) {
            if (repeatEndTime != 0L) {
                clearRepeatEnd();
            }
        } else {
            // Captured before repeatEndTime changes, so the grayed state before and after the
            // update can be compared at the end.
            boolean wasHidden = alarmTime > repeatEndTime;
            long alarm = getAlarmTime();
            // The distance uses the end date already stored when there is one, not the new time.
            long delta = (repeatEndTime != 0L ? repeatEndTime : time) - alarm;
            long extra = repeatEndDistance;
            // Once an offset from the alarm is known, an end date that lies before the alarm is
            // moved to alarm plus that offset. Otherwise the first distance seen is stored as the
            // offset.
            if (extra != 0L) {
                if (delta < 0L) {
                    time = alarm + extra;
                }
            } else {
                // The offset is the absolute distance, so an end date 2 hours before the alarm
                // stores 7,200,000 ms.
                repeatEndDistance = Math.abs(delta);
            }
            repeatEndTime = time;
            repeatEndLabel.setVisibility(View.INVISIBLE);
            repeatEndIcon.setImageResource(2131230921);
            TaskUtils.setImageTint(repeatEndIcon, TaskUtils.getAccentColor(this));
            repeatEndPanel.setVisibility(View.VISIBLE);
            repeatEndDateText.setText(TaskUtils.buildDateText(this, repeatEndTime, true, false, false, "", false));
            CompoundButton allDay = allDayCheck;
            boolean checked;
            if (allDay != null) {
                checked = allDay.isChecked();
            } else {
                // Without the checkbox bound, the original task's noTime flag decides all-day.
                MediaEntry original = originalTask;
                checked = original != null && original.noTime == 1;
            }
            // For all-day tasks the end date time is hidden, except with a multi-day repeat, where
            // it is shown struck through.
            if (checked) {
                if (isMultiDayRepeat()) {
                    repeatEndTimeText.setVisibility(View.VISIBLE);
                    String text = TaskUtils.formatTime(repeatEndTime);
                    SpannableString span = new SpannableString(text);
                    TaskUtils.applyStrikethrough(span, 0, text.length());
                    repeatEndTimeText.setText(span);
                } else {
                    repeatEndTimeText.setVisibility(View.INVISIBLE);
                    repeatEndTimeText.setText("");
                }
            } else {
                repeatEndTimeText.setVisibility(View.VISIBLE);
                repeatEndTimeText.setText(TaskUtils.formatTime(repeatEndTime));
            }
            updateRepeatEndColor();
            // An end date earlier than the next alarm grays the alarm text. Moving it back to or
            // past the alarm restores the normal color.
            if (!wasHidden && repeatEndTime < alarmTime) {
                updateAlarmText(true);
            } else if (wasHidden && repeatEndTime >= alarmTime) {
                updateAlarmText(false);
            }
        }
    }

    /**
     * Nothing is drawn for an unset end date. A done task uses the plain text color instead of the
     * date-based urgency color.
     */
    public final void updateRepeatEndColor() {
        if (repeatEndTime == 0L) {
            return;
        }
        boolean done = false;
        // New tasks always count as not done here.
        if (!isNewTask) {
            CompoundButton button = doneCheck;
            if (button != null) {
                done = button.isChecked();
            } else {
                MediaEntry original = originalTask;
                if (original != null && original.done == 1) {
                    done = true;
                }
            }
        }
        int color;
        if (done) {
            color = applyThemeTint(TaskUtils.getDefaultTextColor(this));
        } else {
            color = applyThemeTint(dateTextColor(getApplicationContext(), repeatEndTime));
        }
        // The time text gets the color as its background, while the date text gets it as its text
        // color.
        repeatEndTimeText.setBackgroundColor(color);
        repeatEndDateText.setTextColor(color);
    }

    /**
     * Styles the notes toggle. With the section closed and no notes it uses a muted color and a
     * separate icon, and otherwise the default text color with an open or closed icon. The label
     * is underlined whenever the notes are blank, whether the section is open or not.
     */
    public final void updateRepeatIcon(boolean expanded) {
        int color;
        int icon;
        if (!expanded && getNoteText().trim().isEmpty()) {
            color = ContextCompat.getColor(this, 2131099732);
            icon = 2131230899;
        } else {
            color = TaskUtils.getDefaultTextColor(this);
            icon = expanded ? 2131230930 : 2131230932;
        }
        if (getNoteText().trim().isEmpty()) {
            notesToggle.setPaintFlags(paintFlags | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            notesToggle.setPaintFlags(paintFlags);
        }
        notesToggle.setIcon(ContextCompat.getDrawable(this, icon));
        notesToggle.setTextColor(color);
        notesToggle.setIconTint(ColorStateList.valueOf(color));
    }

    /**
     * Sets the five pre-alarm values and redraws their summary. A null or empty list is replaced
     * by five zeros. Any other list is copied, so later changes to the caller's list do not reach
     * preAlarms. A total of 0 shows the "none" state.
     */
    public final void setSnoozeList(ArrayList<Integer> list) {
        int total;
        if (list != null && list.size() != 0) {
            preAlarms = new ArrayList<>(list);
            total = 0;
            for (Integer value : list) {
                total += value.intValue();
            }
        } else {
            preAlarms.clear();
            for (int i = 0; i < 5; i++) {
                preAlarms.add(Integer.valueOf(0));
            }
            total = 0;
        }
        if (total == 0) {
            showNoSnooze();
            return;
        }
        boolean done;
        if (!isNewTask) {
            CompoundButton button = doneCheck;
            if (button != null) {
                done = button.isChecked();
            } else {
                MediaEntry original = originalTask;
                done = original != null && original.done == 1;
            }
        } else {
            done = false;
        }
        // A done task shows only the number of pre-alarms, with no next date.
        if (done) {
            nextAlertText.setVisibility(View.GONE);
            intervalAlertText.setVisibility(View.GONE);
            repeatCountText.setVisibility(View.VISIBLE);
            updateRepeatCount(total, "");
        } else {
            long alarm = getAlarmTime();
            TimeRange next;
            // For a future alarm, findNextActiveDay picks the next pre-alarm from the five values.
            // For a past alarm a TimeRange is built directly from the alarm time and the total.
            if (total > 0) {
                if (alarm > System.currentTimeMillis()) {
                    ArrayList<Integer> values = preAlarms;
                    Integer[] integers = new Integer[5];
                    values.toArray(integers);
                    next = TaskUtils.findNextActiveDay(integers, alarm);
                } else {
                    next = new TimeRange(alarm, total, 0);
                }
            } else {
                next = null;
            }
            int upcoming;
            // A non-zero endHour means an upcoming pre-alarm. Its date is shown in an urgency
            // color, its startHour becomes the "+" interval, and the rest are counted. Example:
            // endHour 3 shows "+2" more.
            if (next != null && (upcoming = next.endHour) != 0) {
                nextAlertText.setVisibility(View.VISIBLE);
                if (!doneCheck.isChecked()) {
                    nextAlertText.setTextColor(applyThemeTint(dateTextColor(getApplicationContext(), next.startMillis)));
                }
                int minutes = next.startHour;
                setResultFields(minutes, "+");
                TextView view = nextAlertText;
                long start = next.startMillis;
                view.setText(TaskUtils.formatRelativeDate(this, start, false, DateUtils.isToday(start), false));
                int remaining = upcoming - 1;
                if (remaining > 0) {
                    repeatCountText.setVisibility(View.VISIBLE);
                    updateRepeatCount(remaining, "+");
                } else {
                    updateSnoozeVisibility(minutes);
                }
            } else {
                updateSnoozeVisibility(1);
                setResultFields(next != null ? next.startHour : 0, "");
                nextAlertText.setVisibility(View.GONE);
            }
        }
        preAlarmIcon.setImageResource(2131230928);
    }

    /**
     * Only a screen opened by a parent sets a result. A null task still sends the result code and
     * the extra, with no task attached.
     */
    public final void setResultTask(MediaEntry task) {
        if (fromParent) {
            Intent intent = new Intent();
            intent.putExtra("com.mg.smplan.upd_nw_tsk", task);
            setResult(550, intent);
        }
    }

    /**
     * Shows the next-occurrence line for a repeating task that is not done, or keeps the row with
     * its text hidden for a done one. Every call ends by re-evaluating the snooze card.
     */
    public final void updateRepeatRule(String code) {
        if (!doneCheck.isChecked() && code != null && !code.isEmpty()) {
            alarmTimeRow.setVisibility(View.VISIBLE);
            alarmTimeText.setVisibility(View.VISIBLE);
            alarmTimeIcon.setVisibility(View.VISIBLE);
            long repeatEnd = repeatEndTime;
            // The alarm text starts struck out when an end date exists and comes before the next
            // alarm.
            spanApplied = repeatEnd != 0L && alarmTime > repeatEnd;
            Context applicationContext = getApplicationContext();
            long alarm = alarmTime;
            boolean allDay = allDayCheck.isChecked();
            boolean applied = spanApplied;
            // The third flag is true only for all-day tasks with a multi-day rule ("_5" or "_6")
            // whose text is not struck through.
            styledNote = TaskUtils.buildDateText(applicationContext, alarm, allDay,
                    !applied && allDay && (code.startsWith("_5") || code.startsWith("_6")),
                    false, applicationContext.getString(2131886385).trim() + " ", applied);
            updateAlarmText(spanApplied);
        } else {
            if (doneCheck.isChecked() && code != null && !code.isEmpty()) {
                alarmTimeRow.setVisibility(View.VISIBLE);
                alarmTimeText.setVisibility(View.GONE);
                alarmTimeIcon.setVisibility(View.GONE);
            } else {
                alarmTimeRow.setVisibility(View.GONE);
            }
            styledNote = null;
            spanApplied = false;
            // Dropping the repeat also drops the end date, because the end date is tied to the
            // next occurrence.
            if (code == null || code.isEmpty()) {
                clearRepeatEnd();
            }
        }
        refreshSnooze();
    }

    @Override
    public final void onCatResult(boolean saved, String name, int which, int color) {
        MyCatSpinnerView spinner = catSpinner;
        if (spinner != null) {
            spinner.select(which, color, name);
        }
    }

    /**
     * Recolors the alarm-time text. When grayed, it is drawn in gray and struck through once. When
     * not grayed, it gets the urgency color and the strikethrough is removed, since rebuilding
     * from toString() drops every span.
     */
    public final void updateAlarmText(boolean gray) {
        boolean allDay = true;
        int color;
        if (gray) {
            color = Color.parseColor("#7f7f7f");
            if (styledNote != null && !spanApplied) {
                spanApplied = true;
                SpannableString span = new SpannableString(styledNote.toString());
                TaskUtils.applyStrikethrough(span, 0, styledNote.length());
                styledNote = span;
            }
        } else {
            color = applyThemeTint(dateTextColor(getApplicationContext(), alarmTime));
            if (styledNote != null && spanApplied) {
                spanApplied = false;
                // allDay starts true. Without a bound checkbox, only an original task with noTime
                // equal to 1 keeps it true.
                CompoundButton button = allDayCheck;
                if (button != null) {
                    allDay = button.isChecked();
                } else {
                    MediaEntry original = originalTask;
                    if (original == null || original.noTime != 1) {
                        allDay = false;
                    }
                }
                // All-day multi-day repeats keep their existing span and pass it to strikeText
                // with the formatted alarm time, instead of being rebuilt as plain text.
                if (allDay && isMultiDayRepeat()) {
                    SpannableString span = styledNote;
                    TaskUtils.strikeText(span, TaskUtils.formatTime(alarmTime), false);
                    styledNote = span;
                } else {
                    styledNote = new SpannableString(styledNote.toString());
                }
            }
        }
        alarmTimeText.setText(styledNote);
        alarmTimeText.setTextColor(color);
        TaskUtils.setImageTint(alarmTimeIcon, color);
    }

    /**
     * Resets the pre-alarm summary to its "none" message, hiding the count and the interval and
     * using the cached done color and the empty-state icon.
     */
    public final void showNoSnooze() {
        updateSnoozeVisibility(0);
        setResultFields(0, "");
        nextAlertText.setVisibility(View.VISIBLE);
        TextView view = nextAlertText;
        Context applicationContext = getApplicationContext();
        if (TaskUtils.doneColor == 0) {
            TaskUtils.doneColor = ContextCompat.getColor(applicationContext, 2131099744);
        }
        view.setTextColor(TaskUtils.doneColor);
        nextAlertText.setText(2131886481);
        preAlarmIcon.setImageResource(2131230900);
    }

    /**
     * Clears the count text. A value of 0 removes the view from layout, while any other value
     * keeps its space with INVISIBLE.
     */
    public final void updateSnoozeVisibility(int value) {
        repeatCountText.setText("");
        repeatCountText.setVisibility(value == 0 ? View.GONE : View.INVISIBLE);
    }

    public final void updateSnoozeLabel(int period, int count) {
        // The tag holds "period count" separated by a space. getSnoozeSettings splits it back, so
        // this format must not change. Example: period 5 and count 3 store "5 3".
        snoozeText.setTag(period + " " + count);
        int total = period + count;
        if (total == 0) {
            snoozeText.setText(getString(2131886280));
        } else {
            String periodText = getResources().getQuantityString(2131755010, period, Integer.valueOf(period));
            String countText = getResources().getQuantityString(2131755013, count, Integer.valueOf(count));
            // Each number is wrapped in bold gray HTML by replacing its digits inside the plural
            // text. For counts 1 and 2 the whole count phrase is wrapped instead of only the
            // digits.
            String periodHtml = periodText.replace("" + period, "<b><font color='#7f7f7f'>" + period + "</font></b>");
            String countHtml = count != 1 && count != 2
                    ? countText.replace("" + count, "<b><font color='#7f7f7f'>" + count + "</font></b>")
                    : "<b><font color='#7f7f7f'>" + countText + "</font></b>";
            snoozeText.setText(new SpannableString(TaskUtils.fromHtml(periodHtml + " <br> " + countHtml)));
        }
        updateToggleIcon(snoozeIcon, snoozeText, total != 0, 2131230975, 2131230974);
    }

    /**
     * Creates the calendar only once. With a date set it takes taskTime truncated to whole
     * minutes. Without a date it holds the current time, including seconds.
     */
    public final void ensureCalendar() {
        if (calendar == null) {
            Calendar instance = calendar = Calendar.getInstance();
            long time = taskTime;
            if (time != 0L) {
                instance.setTimeInMillis(time);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
        }
    }

    /**
     * Binds the date, alarm, repeat, snooze, ringtone and pre-alarm views and attaches their click
     * listeners. The stub is inflated only while expandedPanel is null, so repeated calls reuse
     * the panel. The call to showNoSnooze resets the pre-alarm summary, so pre-alarm values must
     * be redrawn after this runs.
     */
    public final void bindViews() {
        if (expandedPanel == null) {
            ViewStub stub = (ViewStub) findViewById(2131297052);
            if (stub != null) {
                expandedPanel = (ViewGroup) stub.inflate();
            }
        }
        FrameLayout preAlarmFrame = (FrameLayout) expandedPanel.findViewById(2131296345);
        preAlarmIcon = (ImageView) preAlarmFrame.getChildAt(0);
        nextAlertText = (TextView) expandedPanel.findViewById(2131296790);
        repeatCountText = (TextView) expandedPanel.findViewById(2131296356);
        intervalAlertText = (TextView) expandedPanel.findViewById(2131296357);
        if (!doneCheck.isChecked()) {
            intervalAlertText.setTextColor(applyThemeTint(TaskUtils.getMutedColor(getApplicationContext())));
        }
        preAlarmFrame.setOnClickListener(this);
        nextAlertText.setOnClickListener(this);
        repeatCountText.setOnClickListener(this);
        intervalAlertText.setOnClickListener(this);
        showNoSnooze();
        detailCard = (MaterialCardView) findViewById(2131297076);
        ringtoneText = (TextView) findViewById(2131296365);
        ringtoneText.setOnClickListener(this);
        findViewById(2131296351).setOnClickListener(this);
        snoozeRow = (ViewGroup) findViewById(2131297086);
        snoozeText = (TextView) findViewById(2131296788);
        snoozeText.setOnClickListener(this);
        findViewById(2131296349).setOnClickListener(this);
        snoozeIcon = (ImageView) findViewById(2131296674);
        weekdayBox = (ViewGroup) findViewById(2131296501);
        // repeatToggle and the repeat options are looked up only once. The visibility and
        // listeners below are still applied on every call.
        if (repeatToggle == null) {
            repeatToggle = (MaterialButton) findViewById(2131296878);
        }
        if (repeatOptionsGroup == null) {
            repeatTypeText = (TextView) findViewById(2131296935);
            repeatOptionsGroup = (ViewGroup) findViewById(2131296492);
            findViewById(2131296548).setOnClickListener(this);
            repeatTypeText.setOnClickListener(this);
        }
        repeatOptionsGroup.setVisibility(repeatToggle.isChecked() ? View.VISIBLE : View.GONE);
        repeatToggle.setOnClickListener(this);
        MaterialButton button = repeatToggle;
        ToggleHandler handler = new ToggleHandler(this, 0);
        button.addOnCheckedChangeListener(handler);
        alarmTimeText = (TextView) findViewById(2131297118);
        alarmTimeIcon = (ImageView) findViewById(2131296672);
        alarmTimeRow = (ViewGroup) alarmTimeText.getParent();
        FrameLayout endFrame = (FrameLayout) expandedPanel.findViewById(2131296563);
        repeatEndIcon = (ImageView) endFrame.getChildAt(0);
        View endEditFrame = (FrameLayout) expandedPanel.findViewById(2131296546);
        repeatEndLabel = (TextView) expandedPanel.findViewById(2131296684);
        repeatEndTimeText = (TextView) expandedPanel.findViewById(2131297114);
        repeatEndDateText = (TextView) expandedPanel.findViewById(2131297113);
        repeatEndPanel = (ViewGroup) endEditFrame.getParent();
        endFrame.setOnClickListener(this);
        endEditFrame.setOnClickListener(this);
        repeatEndTimeText.setOnClickListener(this);
        repeatEndDateText.setOnClickListener(this);
        ViewGroup group = weekdayBox;
        View panel = expandedPanel;
        if (panel != null && group != null && panel.getVisibility() == View.VISIBLE) {
            int today = TaskUtils.getDayOfWeek(System.currentTimeMillis());
            Calendar instance = Calendar.getInstance();
            boolean relative = group instanceof RelativeLayout;
            int width;
            if (relative) {
                // weekday boxes share 40% of the screen width
                width = ((int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.4F) - gutterPx * 4
                        - getResources().getDimensionPixelSize(2131165296) * 3) / 4;
            } else {
                int padding = getResources().getDimensionPixelSize(2131165296) * -1;
                group.setPadding(padding, group.getPaddingTop(), padding, group.getPaddingBottom());
                int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
                int spacing = getResources().getDimensionPixelSize(2131165298) * 10;
                // Seven boxes share the full width minus two gutters and ten spacing units, and
                // the negative padding pulls the row out to the edges.
                width = (screenWidth - (gutterPx * 2 + spacing)) / 7;
            }
            // Days are numbered 1 to 7 like Calendar.DAY_OF_WEEK, starting at weekStart and
            // wrapping, with 0 mapped to 7. Example: weekStart 2 gives 2, 3, 4, 5, 6, 7, 1. index
            // advances only after a checkbox was set up, and a child that is not a checkbox is
            // skipped by the catch.
            int day = TaskUtils.weekStart;
            int index = 0;
            for (; day < TaskUtils.weekStart + 8 && index < 7; day++) {
                int dayOfWeek = day % 7;
                if (dayOfWeek == 0) {
                    dayOfWeek = 7;
                }
                try {
                    CheckBox box = (CheckBox) group.getChildAt(index);
                    if (relative) {
                        ViewGroup.LayoutParams layoutParams = box.getLayoutParams();
                        layoutParams.width = width;
                        box.setLayoutParams(layoutParams);
                    }
                    box.setTag(Integer.valueOf(dayOfWeek));
                    box.setOnClickListener(weekdayClickListener);
                    instance.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                    // Today's box gets a highlight text color.
                    if (dayOfWeek == today) {
                        box.setTextColor(ContextCompat.getColor(this, 2131099751));
                    }
                    // Day names use the device locale only when localeMode is "Default", and US
                    // names otherwise.
                    box.setText(instance.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                            "Default".equals(TaskUtils.localeMode) ? Locale.getDefault() : Locale.US));
                    index++;
                } catch (ClassCastException ignored) {
                }
            }
        }
        dateText = (MaterialTextView) findViewById(2131296364);
        dateAltText = (MaterialTextView) findViewById(2131296361);
        dateAltText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        TextView date = dateText;
        date.setPaintFlags(date.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        fullTimeText = (MaterialTextView) findViewById(2131296883);
        timeText = (MaterialTextView) findViewById(2131296882);
        dateLine = (MaterialTextView) findViewById(2131297106);
        findViewById(2131296537).setOnClickListener(this);
        fullTimeText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        dateLine.setOnClickListener(this);
        repeatCheck = (CheckBox) findViewById(2131296367);
        enableSwitch = (SwitchMaterial) findViewById(2131296458);
        enableSwitch.setOnCheckedChangeListener(new TaskSwitchListener(this, 0));
        // New tasks, and existing tasks that had no alarm, take the switch default from the stored
        // preference flag. Other tasks keep the state loadTask sets later.
        if (!isNewTask) {
            MediaEntry original = originalTask;
            if (original != null && original.alarmTime == 0L) {
                enableSwitch.setChecked(SmPlanApp.instance.getRepository().getBooleanFlag());
            }
        } else {
            enableSwitch.setChecked(SmPlanApp.instance.getRepository().getBooleanFlag());
        }
        allDayFrame = (FrameLayout) findViewById(2131296601);
        allDayFrame.setOnClickListener(this);
        allDayCheck = (AppCompatCheckBox) findViewById(2131296798);
        Drawable drawable = TaskUtils.getTintedDrawable(2131230904, this, ContextCompat.getColor(this, 2131099699));
        View allDay = allDayCheck;
        allDay.setBackground(drawable);
        ringtoneIcon = (ImageView) findViewById(2131296660);
        alarmFrame = (FrameLayout) findViewById(2131296368);
        timeFrame = (FrameLayout) findViewById(2131296600);
        View alarm = alarmFrame;
        if (alarm != null) {
            alarm.setOnClickListener(this);
        }
        View time = timeFrame;
        if (time != null) {
            time.setOnClickListener(this);
        }
        repeatCheck.setOnCheckedChangeListener(new TaskSwitchListener(this, 1));
        allDayCheck.setOnCheckedChangeListener(new TaskSwitchListener(this, 2));
        clearFab = (FloatingActionButton) findViewById(2131296581);
        clearFab.setOnClickListener(this);
    }

    /**
     * Redraws the date area for the given time. It returns at once until bindViews has run. The
     * layout changes for all-day always apply, while the heavier redraw (end date, pre-alarms,
     * texts, colors) runs only when the state key changes.
     */
    public final void updateDateTime(long time) {
        if (expandedPanel == null) {
            return;
        }
        if (allDayCheck.isChecked()) {
            // All-day hides the time text by setting its height to 0 and shows the alternative
            // date text. The two-space text keeps its length non-zero, which openSnoozeDialog
            // checks.
            dateText.setText("  ");
            ViewGroup.LayoutParams lp = dateText.getLayoutParams();
            lp.height = 0;
            dateText.setLayoutParams(lp);
            dateText.setVisibility(View.GONE);
            dateAltText.setVisibility(View.VISIBLE);
            allDayFrame.setVisibility(View.GONE);
            alarmFrame.setVisibility(View.GONE);
        } else {
            dateText.setText(TaskUtils.formatTime(time));
            dateText.setVisibility(View.VISIBLE);
            dateAltText.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = dateText.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dateText.setLayoutParams(lp);
            allDayFrame.setVisibility(View.VISIBLE);
            alarmFrame.setVisibility(View.VISIBLE);
        }
        // everything that affects the display; skip the refresh when nothing changed
        String state = "" + repeatEndTime + preAlarms + allDayCheck.isChecked() + time + alarmTime
                + doneCheck.isChecked() + repeatCheck.isChecked() + TaskUtils.darkMode + repeatString
                + pendingRepeatUpdate + preAlarms.get(0).intValue() + preAlarms.get(1) + preAlarms.get(2)
                + preAlarms.get(3) + preAlarms.get(4);
        if (!state.equals(lastState)) {
            lastState = state;
            updateRepeatEndDisplay(repeatEndTime);
            setSnoozeList(preAlarms);
            String relativeDate = TaskUtils.formatRelativeDate(this, time, allDayCheck.isChecked(), DateUtils.isToday(time),
                    true);
            String dateLabel = DateUtils.formatDateTime(this, time, 524306);
            dateLine.setText(dateLabel);
            if (!allDayCheck.isChecked()) {
                fullTimeText.setText("");
                timeText.setVisibility(View.VISIBLE);
                fullTimeText.setVisibility(View.GONE);
                timeText.setText(relativeDate);
            } else {
                fullTimeText.setText(relativeDate);
                fullTimeText.setVisibility(View.VISIBLE);
                timeText.setText("");
                timeText.setVisibility(View.GONE);
            }
            int color = TaskUtils.getDefaultTextColor(this);
            int labelColor = ContextCompat.getColor(this, 2131099705);
            boolean done = doneCheck.isChecked();
            int lineTextColor = -1;
            if (!done) {
                long endOfToday = TaskUtils.endOfDay(System.currentTimeMillis());
                // From now until the end of today: today color, with dark text on the date line
                // when the alarm is on.
                if (time >= System.currentTimeMillis() && time <= endOfToday) {
                    stateFlag = 2;
                    color = TaskUtils.getTodayColor(this);
                    if (repeatCheck.isChecked()) {
                        lineTextColor = Color.parseColor("#121212");
                    }
                } else if (time < System.currentTimeMillis()) {
                    stateFlag = 1;
                    color = TaskUtils.getDateColor(this, time);
                    if (repeatCheck.isChecked() && color == TaskUtils.getMutedColor(this)) {
                        lineTextColor = Color.parseColor("#121212");
                    }
                    labelColor = color;
                } else if (time > endOfToday) {
                    if (time <= TaskUtils.addOneDay(endOfToday)) {
                        stateFlag = 3;
                        if (TaskUtils.activeColor == 0) {
                            TaskUtils.activeColor = ContextCompat.getColor(this, 2131099753);
                        }
                        color = TaskUtils.activeColor;
                    } else {
                        stateFlag = 4;
                        if (TaskUtils.lowColor == 0) {
                            TaskUtils.lowColor = ContextCompat.getColor(this, 2131099713);
                        }
                        color = TaskUtils.lowColor;
                    }
                }
            }
            int lineColor;
            // With the alarm on, the date text keeps the full color (a fixed resource replaces the
            // today color) and the line gets alpha 155. With the alarm off everything is darkened,
            // and all-day dates use a faded done color.
            if (repeatCheck.isChecked()) {
                int textColor;
                if (color == TaskUtils.getTodayColor(this)) {
                    textColor = ContextCompat.getColor(this, 2131099752);
                } else {
                    textColor = color;
                }
                dateText.setTextColor(textColor);
                colorValue = textColor;
                lineColor = TaskUtils.withAlpha(color, 155);
            } else {
                lineColor = TaskUtils.darkenColor(color, 0.6F);
                colorValue = lineColor;
                if (allDayCheck.isChecked()) {
                    if (TaskUtils.doneColor == 0) {
                        TaskUtils.doneColor = ContextCompat.getColor(this, 2131099744);
                    }
                    int faded = ColorUtils.setAlphaComponent(TaskUtils.doneColor, 180);
                    dateText.setTextColor(faded);
                } else {
                    dateText.setTextColor(lineColor);
                }
                if (TaskUtils.darkMode) {
                    labelColor = TaskUtils.withAlpha(labelColor, 155);
                } else {
                    labelColor = TaskUtils.darkenColor(labelColor, 0.6F);
                }
            }
            dateLine.setBackgroundColor(lineColor);
            fullTimeText.setTextColor(labelColor);
            timeText.setTextColor(labelColor);
            // Dark mode always draws the date line text in black with a fixed text appearance.
            // Light mode uses lineTextColor, which stays -1 unless set above.
            if (TaskUtils.darkMode) {
                dateLine.setTextAppearance(2131952574);
                dateLine.setTextColor(Color.BLACK);
            } else {
                dateLine.setTextColor(lineTextColor);
            }
            CompoundButton allDay = allDayCheck;
            if (allDay != null && !allDay.isChecked()) {
                timeFrame.setVisibility(View.INVISIBLE);
                TaskUtils.setImageTint((ImageView) allDayFrame.getChildAt(0), colorValue);
            }
        }
    }

    /**
     * Shows or hides the snooze row and dims repeatCheck to half opacity with a disabled tint when
     * hidden.
     */
    public final void setAlarmOptionsVisible(boolean visible) {
        if (visible) {
            snoozeRow.setVisibility(View.VISIBLE);
            repeatCheck.setAlpha(1.0F);
            CheckBox box = repeatCheck;
            ColorStateList list = ColorStateList.valueOf(ContextCompat.getColor(this, 2131099699));
            CompoundButtonCompat.setButtonTintList(box, list);
        } else {
            snoozeRow.setVisibility(View.GONE);
            repeatCheck.setAlpha(0.5F);
            CheckBox box = repeatCheck;
            ColorStateList list = ColorStateList.valueOf(TaskUtils.getDisabledTint(this));
            CompoundButtonCompat.setButtonTintList(box, list);
        }
    }

    /**
     * Picks the active or inactive icon and tints both the icon and the label. A null icon leaves
     * both untouched.
     */
    public final void updateToggleIcon(ImageView icon, TextView label, boolean on, int activeIconRes, int inactiveIconRes) {
        if (icon != null) {
            int tint;
            if (on) {
                if (TaskUtils.highlightColor == 0) {
                    TaskUtils.highlightColor = ContextCompat.getColor(this, 2131099745);
                }
                tint = TaskUtils.highlightColor;
                icon.setImageResource(activeIconRes);
            } else {
                icon.setImageResource(inactiveIconRes);
                tint = applyThemeTint(TaskUtils.getMutedColor(getApplicationContext()));
            }
            label.setTextColor(tint);
            TaskUtils.setImageTint(icon, tint);
        }
    }

    /**
     * The fragment tag includes spMode, so a fragment left from the other picker style is not
     * reused. End-date picks use an "_ET" tag and first pop that back-stack entry inclusively, and
     * they get min and current-time arguments from buildPickerArgs. A fragment is shown only while
     * getShowsDialog is false.
     */
    public final void showDatePicker(int year, int month, int dayOfMonth) {
        String tag = "datePicker" + TaskUtils.spMode;
        if (isPickingEnd) {
            tag = tag + "_ET";
            getSupportFragmentManager().popBackStackImmediate(tag, 1);
        }
        PickerDialogFragment fragment = (PickerDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new PickerDialogFragment();
            Bundle args;
            if (isPickingEnd) {
                args = buildPickerArgs();
            } else {
                args = new Bundle();
            }
            args.putInt("com.mg.smplan.dialog_type", 1);
            args.putInt("com.mg.smplan.Year", year);
            args.putInt("com.mg.smplan.Month", month);
            args.putInt("com.mg.smplan.Day", dayOfMonth);
            fragment.setArguments(args);
            fragment.setShowsDialog(false);
        }
        if (!fragment.getShowsDialog()) {
            fragment.show(getSupportFragmentManager(), tag);
        }
    }

    /**
     * Same lookup and "_ET" handling as the date picker. For the task date the new fragment gets
     * no arguments, while end-date picks get the bounds from buildPickerArgs.
     */
    public final void showDateTimePicker() {
        String tag = "DateTimePicker" + TaskUtils.spMode;
        if (isPickingEnd) {
            tag = tag + "_ET";
            getSupportFragmentManager().popBackStackImmediate(tag, 1);
        }
        androidx.appcompat.app.AppCompatDialogFragment fragment = (androidx.appcompat.app.AppCompatDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new PickerDialogFragment();
            if (isPickingEnd) {
                fragment.setArguments(buildPickerArgs());
            }
            fragment.setShowsDialog(false);
        }
        if (!fragment.getShowsDialog()) {
            fragment.show(getSupportFragmentManager(), tag);
        }
    }

    public final void showTimePicker(int hour, int minute) {
        PickerDialogFragment fragment = (PickerDialogFragment) getSupportFragmentManager().findFragmentByTag("time_picker" + TaskUtils.spMode);
        CompoundButton allDay = allDayCheck;
        // All-day tasks always open the time picker at 00:00, whatever values were passed.
        if (allDay != null && allDay.isChecked()) {
            hour = 0;
            minute = 0;
        }
        if (fragment == null) {
            fragment = new PickerDialogFragment();
            Bundle args = new Bundle();
            args.putInt("com.mg.smplan.dialog_type", 2);
            args.putInt("com.mg.smplan.hur", hour);
            args.putInt("com.mg.smplan.min", minute);
            fragment.setArguments(args);
            fragment.setShowsDialog(false);
        }
        if (!fragment.getShowsDialog()) {
            fragment.show(getSupportFragmentManager(), "time_picker" + TaskUtils.spMode);
        }
    }

    @Override
    public final void onRangeSelected(int period, int count) {
        updateSnoozeLabel(period, count);
        updateSnoozeCard(period, count);
    }

    public final void showToastIfNeeded(int msgId, boolean show) {
        // -1 means no message. A finishing activity shows nothing.
        if (show && msgId != -1 && !isFinishing()) {
            Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the time picker at the calendar's current hour and minute. It does nothing when the
     * date text is empty, which is the state after the date is cleared. It marks a pending repeat
     * update, so the result recomputes the next occurrence.
     */
    public final void openSnoozeDialog() {
        isAllDay = false;
        hideKeyboard();
        if (dateText.getText().toString().length() > 0) {
            ensureCalendar();
            pendingRepeatUpdate = true;
            showTimePicker(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
    }

    @Override
    public final void onSelected(int value) {
    }

    public final void scheduleAlarm(long previous, long next, int mode) {
        // The refresh runs at most once per screen, because the flag is cleared and never set
        // again here. The mode argument does not take part.
        if (needsDateCheck) {
            TaskUtils.refreshAlarmsOnChange(getApplicationContext(), previous, next);
            needsDateCheck = false;
        }
    }

    @Override
    public final void onTitleChanged(int color, String name) {
        // While statusBarShown is set, the category color is replaced by the color parsed from
        // "0".
        if (TaskUtils.statusBarShown) {
            color = TaskUtils.parseColor(this, "0", TaskUtils.darkMode);
        }
        cardMain.setCardBackgroundColor(ColorStateList.valueOf(color));
        cardDetail.setCardBackgroundColor(ColorStateList.valueOf(color));
        // Hints get alpha 180 over gray in dark mode, or over the darkened card color in light
        // mode.
        int hintColor = ColorUtils.setAlphaComponent(TaskUtils.darkMode ? Color.GRAY : TaskUtils.darkenColor(color, 0.6F), 180);
        noteEdit.setHintTextColor(hintColor);
        titleEdit.setHintTextColor(hintColor);
    }

    public final void confirmDiscard() {
        hideKeyboard();
        // isUnchanged(true) rebuilds editedTask from the views first. Only an unchanged task
        // closes without asking, with a null result for a parent screen.
        if (!isUnchanged(true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131951651);
            builder.setCancelable(true);
            builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(5));
            builder.setPositiveButton(android.R.string.ok, new NewTaskDialogHandler(this, 1));
            builder.setTitle(2131886128);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            setResultTask(null);
            ActivityCompat.finishAfterTransition(this);
        }
    }

    public final void saveChanges() {
        MediaEntry original = originalTask;
        MediaEntry edited = editedTask;
        // The rebuilt record keeps the original id and parent. It takes the time, end date and
        // update time from this screen, not from the edited copy.
        editedTask = new MediaEntry(original.id, edited.category, edited.summary, edited.done, edited.alarmOn,
                edited.tone, taskTime, edited.repeat, original.parent, edited.noTime, System.currentTimeMillis(),
                edited.syncId, edited.snoozePeriod, edited.snoozeCount, edited.snoozeTaken, edited.notes, edited.fullScreen,
                edited.listSyncId, edited.monthBefore, edited.weekBefore, edited.threeDaysBefore, edited.dayBefore, edited.hourBefore,
                repeatEndTime);
        // The row is written before the id is negated below, so the stored row keeps the positive
        // id. Afterwards editedTask holds the negated id and the snooze time.
        TaskUtils.updateAlarmRow(getApplicationContext(), taskUri, editedTask);
        View card = snoozeCard;
        if (card != null && originalTask != null && card.getVisibility() == View.VISIBLE) {
            // a visible snooze card keeps its own alarm under the negated id
            MediaEntry snoozed = editedTask;
            // Example: task id 42 arms its snooze alarm as -42, with the time offset by the period
            // times the next attempt number.
            snoozed.id = Math.abs(snoozed.id) * -1;
            long time = taskTime;
            int attempts = originalTask.snoozeTaken + 1;
            snoozed.alarmTime = TaskUtils.nextSnoozeTime(time, snoozed.snoozePeriod * attempts, attempts, snoozed.snoozeCount);
            AlarmReceiver.setAlarm(getApplicationContext(), snoozed);
        }
        MediaEntry previousTask = originalTask;
        long previous = previousTask != null ? previousTask.alarmTime : 0L;
        MediaEntry currentTask = editedTask;
        scheduleAlarm(previous, currentTask != null ? currentTask.alarmTime : 0L, 1);
    }

    @Override
    public final void onColorAdded(String name, int color, boolean edit) {
        openCatSelector(this, name, color, false, edit, true, false);
    }

    /**
     * Fills every view from a task, both for an existing task and for one restored after a
     * recreate. The views that depend on a date are bound and filled only when the task has an
     * alarm time. Otherwise only the add button is shown.
     */
    public final void loadTask(MediaEntry task) {
        initSnoozeList();
        String toneTitle = task.toneTitle;
        long none = 0L;
        String ringtone = task.tone;
        // A missing ringtone title is looked up off the main thread for the stored tone URI. The
        // callback receives this task.
        if ((toneTitle == null || toneTitle.isEmpty()) && task.alarmTime != 0L) {
            new RingtoneTitleTask(getApplicationContext(), null, new CallbackAdapter(3, this, task))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{ringtone});
        }
        if (!isNewTask) {
            TextView label = titleLabel;
            long start = task.creationDate;
            // A creation date of 0 shows a fixed label instead of a date.
            label.setText(start == 0L ? getString(2131886484)
                    : TaskUtils.buildDateText(this, start, false, false, false, getString(2131886189) + ": ", false));
        }
        titleEdit.setText(task.summary);
        TextView notes = noteEdit;
        String note = task.notes;
        notes.setText(note);
        MaterialButton toggle = notesToggle;
        toggle.setChecked(note != null && !note.isEmpty());
        promptText.setText(2131886295);
        doneCheck.setChecked(task.done != 0);
        taskTime = task.alarmTime;
        setCategory(task.category);
        catSpinner.setSelected_valI(task.category);
        if (taskTime != 0L) {
            bindViews();
            allDayCheck.setChecked(task.noTime == 1);
            // repeatCheck (the value stored as alarmOn) is restored only for tasks that are not
            // all-day.
            if (!allDayCheck.isChecked()) {
                repeatCheck.setChecked(task.alarmOn == 1);
            }
            updateSnoozeLabel(task.snoozePeriod, task.snoozeCount);
            String repeat = task.repeat;
            if (repeat != null && !repeat.isEmpty()) {
                // Codes starting with "_" are rules from the repeat dialog, shown as a summary.
                // Any other code lists weekday digits, and each box is checked when its tag digit
                // appears. Example: "135" checks the boxes tagged 1, 3 and 5 and computes the next
                // occurrence.
                if (repeat.startsWith("_")) {
                    repeatOptionsGroup.setVisibility(View.VISIBLE);
                    weekdayBox.setVisibility(View.GONE);
                    showRepeatSummary(repeat);
                    repeatToggle.setChecked(true);
                } else {
                    repeatOptionsGroup.setVisibility(View.GONE);
                    weekdayBox.setVisibility(View.VISIBLE);
                    repeatToggle.setChecked(false);
                    for (int i = 0; i < weekdayBox.getChildCount(); i++) {
                        CheckBox box = (CheckBox) weekdayBox.getChildAt(i);
                        box.setChecked(repeat.contains("" + ((Integer) box.getTag()).intValue()));
                    }
                    repeatString = repeat;
                    alarmTime = !repeat.isEmpty() ? TaskUtils.computeNextAlarm(taskTime, repeat) : none;
                    updateRepeatRule(repeatString);
                }
            }
            boolean hasTone = ringtone != null;
            updateToggleIcon(ringtoneIcon, ringtoneText, hasTone, 2131230989, 2131230988);
            ringtoneText.setText(task.toneTitle);
            ringtoneText.setTag(ringtone);
            enableSwitch.setChecked(task.fullScreen == 1);
            // The date area is redrawn here only when repeatCheck is off.
            if (!repeatCheck.isChecked()) {
                updateDateTime(taskTime);
                setAlarmOptionsVisible(repeatCheck.isChecked());
            }
            showSaveFab();
        } else {
            addFab.show();
        }
    }

    /**
     * Switches to the "date set" layout: shows the clear button and the detail panel, and animates
     * the add button away if it is visible.
     */
    public final void showSaveFab() {
        clearFab.show();
        expandedPanel.setVisibility(View.VISIBLE);
        if (addFab.getVisibility() == View.VISIBLE) {
            TaskUtils.animateHide(getApplicationContext(), addFab, 2130771997, 0);
        }
    }

    @Override
    public final void onCategoryOpen(int which, int color, String name) {
        onCatResult(false, name, which, color);
    }

    public final Bundle buildPickerArgs() {
        Bundle bundle = new Bundle();
        if (!isNewTask) {
            MediaEntry original = originalTask;
            // For an existing task with an end time whose expiry equals the alarm time, the
            // end date must come at least one step after the alarm. The step is an hour for
            // multi-day repeats and a day otherwise.
            if (original == null || original.endTime != 0L && original.alarmTime == getAlarmTime()) {
                // Example: an alarm at 10:00 with a multi-day repeat gives a minimum of 11:00,
                // while other repeats give 10:00 the next day. The current value is the existing
                // end date, or that minimum.
                long step = isMultiDayRepeat() ? 3600000L : 86400000L;
                long min = getAlarmTime() + step;
                long repeatEnd = repeatEndTime;
                bundle.putLong("com.mg.smplan.cur_T", repeatEnd == 0L ? min : repeatEnd);
                bundle.putLong("com.mg.smplan.MIN_T", min);
                return bundle;
            }
        }
        // Otherwise the picker starts at the later of alarm and end date, and never allows a time
        // before the alarm.
        bundle.putLong("com.mg.smplan.cur_T", Math.max(alarmTime, repeatEndTime));
        bundle.putLong("com.mg.smplan.MIN_T", alarmTime);
        return bundle;
    }

    @Override
    public final void onCategoryClick(int which, int color, String name) {
        onCatResult(false, name, which, color);
    }

    /**
     * Reads the notes field, or falls back to the original task's notes while the field is not
     * bound. In that fallback it can return null.
     */
    public final String getNoteText() {
        AppCompatEditText edit = noteEdit;
        String notes = "";
        if (edit == null) {
            MediaEntry original = originalTask;
            if (original != null) {
                notes = original.notes;
            }
        } else if (edit.getText() != null) {
            notes = noteEdit.getText().toString();
        }
        return notes;
    }

    /**
     * Reads the title field, or falls back to the original summary while the field is not bound.
     * In that fallback it can return null.
     */
    public final String getTitleText() {
        AppCompatEditText edit = titleEdit;
        String title = "";
        if (edit == null) {
            MediaEntry original = originalTask;
            if (original != null) {
                title = original.summary;
            }
        } else if (edit.getText() != null) {
            title = titleEdit.getText().toString();
        }
        return title;
    }

    @Override
    public final void onSaved(int which, int color, String name) {
        hideKeyboard();
        MyCatSpinnerView spinner = catSpinner;
        if (spinner != null) {
            spinner.select(which, color, name);
        }
    }

    /**
     * Decides whether anything differs from the starting state. A new task counts as unchanged
     * only with no date, an empty title, notes and repeat. A NullPointerException while reading is
     * treated as changed.
     */
    public final boolean isUnchanged(boolean rebuild) {
        if (rebuild || editedTask == null) {
            editedTask = buildTask(getTitleText());
        }
        if (isNewTask) {
            try {
                MediaEntry task = editedTask;
                return task.alarmTime == 0L && TextUtils.equals("", task.summary) && TextUtils.equals("", editedTask.notes)
                        && TextUtils.equals("", editedTask.repeat);
            } catch (NullPointerException e) {
                return false;
            }
        }
        MediaEntry original = originalTask;
        // Existing tasks are compared by hash and repeat end date, which the hash leaves out. With
        // equal hashes, the snooze period, count and retries must also match whenever snooze applies.
        if (original != null && editedTask != null && original.hashCode() == editedTask.hashCode()
                && original.endTime == editedTask.endTime) {
            // Without a bound snooze label or a date, the snooze values do not take part in the
            // comparison.
            if (snoozeText == null || taskTime == 0L) {
                return true;
            }
            MediaEntry edited = editedTask;
            int snoozeCount = edited.snoozeCount;
            MediaEntry source = originalTask;
            if (snoozeCount == source.snoozeCount && edited.snoozePeriod == source.snoozePeriod
                    && edited.snoozeTaken == source.snoozeTaken) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a task entry from the current views. It reads the ringtone, repeat, alarm and all-day
     * views only when a date is set, and otherwise uses the original tone and no alarm, all-day or
     * repeat. Id, syncId and the creation argument come from the original task when there is one,
     * and the creation argument receives original.updated.
     */
    public final MediaEntry buildTask(String title) {
        String ringtone;
        String repeat;
        int alarmOn;
        int allDay;
        if (taskTime != 0L) {
            ringtone = (String) ringtoneText.getTag();
            // With the rule toggle on, the repeat is the dialog code stored as the tag, and
            // otherwise the sorted weekday digits.
            repeat = repeatToggle.isChecked() ? (String) repeatTypeText.getTag() : getRepeatTag();
            alarmOn = repeatCheck.isChecked() ? 1 : 0;
            allDay = allDayCheck.isChecked() ? 1 : 0;
        } else {
            MediaEntry original = originalTask;
            ringtone = original != null ? original.tone : null;
            alarmOn = 0;
            allDay = 0;
            repeat = "";
        }
        String[] snooze = getSnoozeSettings();
        int period = TaskUtils.parseIntOr(0, snooze[0]);
        int count = TaskUtils.parseIntOr(0, snooze[1]);
        MediaEntry original = originalTask;
        String syncId;
        int id;
        long created;
        if (original != null) {
            created = original.updated;
            syncId = original.syncId;
            id = original.id;
        } else {
            created = System.currentTimeMillis();
            syncId = null;
            id = 0;
        }
        MediaEntry source = originalTask;
        int category = source != null ? source.category : 0;
        // While statusBarShown is set, the spinner is ignored and the original category (or 0) is
        // kept.
        if (!TaskUtils.statusBarShown) {
            MyCatSpinnerView spinner = catSpinner;
            if (spinner != null) {
                category = spinner.getSelected_val();
            }
        }
        int done = doneCheck.isChecked() ? 1 : 0;
        long time = taskTime;
        int retries;
        // A new task dated in the past starts with all snoozes counted as taken.
        if (isNewTask && time < System.currentTimeMillis()) {
            retries = count;
        } else {
            MediaEntry previous = originalTask;
            if (previous != null) {
                int previousRetries = previous.snoozeTaken;
                int previousCount = previous.snoozeCount;
                // The previous retry count survives only if it was already used up or the period
                // and count are unchanged. Moving a past alarm into the future, or changing the
                // settings, resets it to 0. Example: original period 10, count 3, taken 1, with
                // the count changed to 5: 3 differs from 1 and the count changed, so retries
                // becomes 0.
                if (previousCount == previousRetries || period == previous.snoozePeriod && count == previousCount) {
                    if (taskTime > System.currentTimeMillis()) {
                        if (originalTask.alarmTime < System.currentTimeMillis()) {
                            retries = 0;
                        } else {
                            MediaEntry current = originalTask;
                            if (current.snoozePeriod != period || current.snoozeCount != count) {
                                retries = 0;
                            } else {
                                retries = originalTask.snoozeTaken;
                            }
                        }
                    } else {
                        retries = originalTask.snoozeTaken;
                    }
                } else {
                    retries = 0;
                }
            } else {
                retries = 0;
            }
        }
        String note = getNoteText();
        CompoundButton option = enableSwitch;
        int optionOn = option != null && option.isChecked() ? 1 : 0;
        // All five pre-alarm indices are read, so preAlarms must hold at least five entries here.
        int preAlarm0 = preAlarms.get(0);
        int preAlarm1 = preAlarms.get(1);
        int preAlarm2 = preAlarms.get(2);
        int preAlarm3 = preAlarms.get(3);
        int preAlarm4 = preAlarms.get(4);
        long repeatEnd = repeatEndTime;
        MediaEntry task = new MediaEntry(category, title, done, alarmOn, ringtone, time, repeat, allDay, created, syncId,
                period, count, retries, note, optionOn, preAlarm0, preAlarm1, preAlarm2, preAlarm3, preAlarm4, repeatEnd);
        task.id = id;
        return task;
    }

    /**
     * Builds the weekday code from the checked boxes in ascending day order. It is empty when the
     * weekday row is hidden or nothing is checked. Example: with a Monday start, checking Monday,
     * Wednesday and Sunday collects "241", which is sorted to "124".
     */
    public final String getRepeatTag() {
        View view = weekdayBox;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < weekdayBox.getChildCount(); i++) {
                CheckBox box = (CheckBox) weekdayBox.getChildAt(i);
                int day = (Integer) box.getTag();
                if (box.isChecked()) {
                    builder.append(day);
                }
            }
            if (builder.length() != 0) {
                int length = builder.length();
                int day = 1;
                if (length != 1) {
                    // days in ascending order
                    StringBuilder sorted = new StringBuilder();
                    for (; day < 8; day++) {
                        if (builder.toString().contains("" + day)) {
                            sorted.append(day);
                        }
                    }
                    return sorted.toString();
                }
            }
            return builder.toString();
        }
        return "";
    }

    @Override
    public final void onConfirm() {
        BaseActivity.showAddCategoryDialog(this, null, null, 0);
    }

    /**
     * Returns the snooze period and count as two strings split from the label tag. With no tag, or
     * a tag that fails, it returns the default labels, and callers read indices 0 and 1.
     */
    public final String[] getSnoozeSettings() {
        View view = snoozeText;
        if (view != null && view.getTag() != null) {
            try {
                return ((String) snoozeText.getTag()).split(" ");
            } catch (Exception e) {
                return TaskUtils.getDurationLabels();
            }
        }
        return TaskUtils.getDurationLabels();
    }

    /**
     * Returns the chosen time, or the original alarm time while no date is chosen.
     */
    public final long getAlarmTime() {
        long time = taskTime;
        if (time == 0L) {
            MediaEntry original = originalTask;
            if (original != null) {
                time = original.alarmTime;
            }
        }
        return time;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1505 is handled, and 1505 is the code used when the
        // ringtone picker is started in onClick. A null picked URI is passed on as a null string.
        if (resultCode == -1 && data != null && requestCode == 1505) {
            Uri picked = (Uri) data.getParcelableExtra("android.intent.extra.ringtone.PICKED_URI");
            new RingtoneTitleTask(getApplicationContext(), picked, new NewTaskListener(this, 0))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[]{picked != null ? picked.toString() : null});
        }
    }

    @Override
    public final void onBackPressed() {
        confirmDiscard();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Handles every click registered in bindViews and onCreate, dispatched on the view id.
        if (id == 2131296548) {
            showRepPicker(view);
        } else if (id == 2131296733) {
            startVoiceInput(this);
        } else if (id == 2131296661) {
            // The done checkbox was clicked while a date is set. Marking done hides the alarm row
            // and any snooze card. Un-marking recomputes the next occurrence, since the pending
            // flag is set just before applyRepeatChange.
            if (taskTime != 0L) {
                if (doneCheck.isChecked()) {
                    alarmTimeRow.setVisibility(View.GONE);
                    View card = snoozeCard;
                    if (card != null && card.getVisibility() == View.VISIBLE) {
                        TaskUtils.animateHide(getApplicationContext(), snoozeCard, android.R.anim.slide_out_right, 0);
                    }
                } else {
                    pendingRepeatUpdate = true;
                    applyRepeatChange();
                }
                updateRepeatEndColor();
            }
        } else if (id == 2131296368) {
            hideKeyboard();
            // The alarm frame flips repeatCheck, whose state buildTask saves as alarmOn. Turning
            // it on also clears done and, when the title is empty, scrolls to the detail card. The
            // snooze card is re-evaluated for the new state afterwards.
            TransitionManager.beginDelayedTransition((ViewGroup) expandedPanel.getParent());
            CompoundButton button = repeatCheck;
            button.setChecked(!button.isChecked());
            if (repeatCheck.isChecked()) {
                TaskUtils.showToast(this, 2131886126, null, 2131230961, 0);
                clearDoneCheck();
                if (scrollView != null && getTitleText().trim().isEmpty()) {
                    detailCard.post(new ScrollRunnable(this, 2));
                }
            } else {
                TaskUtils.showToast(this, 2131886125, null, 2131230960, 0);
            }
            String[] settings = getSnoozeSettings();
            updateSnoozeCard(TaskUtils.parseIntOr(0, settings[0]), TaskUtils.parseIntOr(0, settings[1]));
        } else if (id == 2131296361 || id == 2131296600) {
            clearDoneCheck();
            openSnoozeDialog();
        } else if (id == 2131296582) {
            saveTask();
        } else if (id == 2131296579) {
            // The add-date button resets the pre-alarms to defaults for an existing task that had
            // no alarm, then opens the combined date-time picker.
            MediaEntry original = originalTask;
            if (original != null && original.alarmTime == 0L) {
                preAlarms.clear();
                preAlarms = TaskUtils.getWeekDayFlags();
            }
            hideKeyboard();
            if (SmPlanApp.instance.initialized && notifEnabled) {
                checkNotificationPrompt(false);
            }
            showDateTimePicker();
        } else if (id == 2131296581) {
            clearFab.hide();
            hideKeyboard();
            // Clearing the date resets the time, hides the panel, drops the end date and marks
            // stateFlag 5.
            taskTime = 0L;
            dateText.setText("");
            View panel = expandedPanel;
            if (panel != null) {
                panel.setVisibility(View.GONE);
                addFab.show();
                refreshSnooze();
            }
            View scroll = scrollView;
            if (scroll != null) {
                scroll.post(new ScrollRunnable(this, 0));
            }
            clearRepeatEnd();
            stateFlag = 5;
        } else if (id == 2131296878) {
            clearDoneCheck();
        } else if (id == 2131296364) {
            openSnoozeDialog();
        } else if (id == 2131296537 || id == 2131297106 || id == 2131296883 || id == 2131296882) {
            ensureCalendar();
            hideKeyboard();
            pendingRepeatUpdate = true;
            // The date views open the date picker at the calendar's current day and mark a pending
            // repeat update.
            showDatePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else if (id == 2131296351 || id == 2131296365) {
            hideKeyboard();
            // The system ringtone picker is seeded with the default ringtone and the current tag
            // URI as the existing choice. If no app can handle it, a toast is shown instead.
            Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
            intent.putExtra("android.intent.extra.ringtone.TYPE", 7);
            intent.putExtra("android.intent.extra.ringtone.DEFAULT_URI", TaskUtils.getDefaultRingtone());
            intent.putExtra("android.intent.extra.ringtone.TITLE", getString(2131886598));
            Uri currentRingtone = null;
            try {
                String tag = (String) ringtoneText.getTag();
                if (tag != null) {
                    currentRingtone = Uri.parse(tag);
                }
            } catch (Exception ignored) {
            }
            intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", currentRingtone);
            try {
                startActivityForResult(intent, 1505);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, 2131886227, Toast.LENGTH_LONG).show();
            }
            Context applicationContext = getApplicationContext();
            try {
                AudioManager audioManager = (AudioManager) applicationContext.getSystemService("audio");
                if (audioManager == null) {
                    return;
                }
                // warn only when the ringer is not in normal mode
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
            // This warning toast is reached only when the ringer mode could be read and is not
            // normal.
            TaskUtils.showToast(this, 2131886390, null, 2131230988, 1);
        } else if (id == 2131296788 || id == 2131296349) {
            hideKeyboard();
            SnoozeDialogFragment fragment = (SnoozeDialogFragment) getSupportFragmentManager().findFragmentByTag("SNOOZE_FRG");
            if (fragment == null) {
                fragment = new SnoozeDialogFragment();
                String[] settings = getSnoozeSettings();
                Bundle args = new Bundle();
                args.putInt("com.mg.smplan.sel_snz_pr", TaskUtils.parseIntOr(0, settings[0]));
                args.putInt("com.mg.smplan.sel_snz_count", TaskUtils.parseIntOr(0, settings[1]));
                fragment.setArguments(args);
                fragment.setShowsDialog(false);
            }
            if (!fragment.getShowsDialog()) {
                fragment.show(getSupportFragmentManager(), "SNOOZE_FRG");
            }
        } else if (id == 2131296601) {
            // The all-day frame moves an existing date to 23:59 of its day before checking
            // all-day.
            if (taskTime != 0L) {
                if (calendar == null) {
                    ensureCalendar();
                }
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                taskTime = calendar.getTimeInMillis();
            }
            TransitionManager.beginDelayedTransition((ViewGroup) expandedPanel.getParent());
            allDayCheck.setChecked(true);
            allDayCheck.post(new ScrollRunnable(this, 1));
        } else if (id == 2131296345 || id == 2131296790 || id == 2131296356 || id == 2131296357) {
            // The pre-alarm dialog is created with the current list and alarm time. An already
            // existing dialog only gets its timestamp refreshed.
            CheckableDialogFragment fragment = (CheckableDialogFragment) getSupportFragmentManager().findFragmentByTag("AdveAlarmFrag_tag");
            if (fragment == null) {
                fragment = new CheckableDialogFragment();
                Bundle args = new Bundle();
                if (!preAlarms.isEmpty()) {
                    args.putIntegerArrayList("com.mg.smplan.PR_V", preAlarms);
                }
                args.putLong("com.mg.smplan.PR_T", getAlarmTime());
                fragment.setArguments(args);
                fragment.setShowsDialog(false);
            } else {
                fragment.timeStamp = getAlarmTime();
            }
            if (!fragment.getShowsDialog()) {
                fragment.show(getSupportFragmentManager(), "AdveAlarmFrag_tag");
            }
        } else if (id == 2131296563 || id == 2131296546) {
            // Tapping the end date icon while an end date is set clears it. The edit frame, or an
            // unset end date, opens the end picker instead.
            if (id != 2131296546 && repeatEndTime != 0L) {
                clearRepeatEnd();
            } else {
                isPickingEnd = true;
                if (isMultiDayRepeat()) {
                    showDateTimePicker();
                } else {
                    // Day-based repeats open the date picker one day after the later of the end
                    // date and the alarm. Example: alarm on 5 May with no end date opens 6 May.
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(Math.max(repeatEndTime, alarmTime));
                    instance.add(Calendar.DAY_OF_YEAR, 1);
                    showDatePicker(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Reads the launch intent, picks the initial category, binds the always-present views and
        // either fills them from a text share, queries the stored task, or restores savedTask. For
        // a text share the task extras are not read, so isNewTask stays true.
        super.onCreate(bundle);
        setContentView(2131492896);
        gutterPx = getResources().getDimensionPixelSize(2131165269);
        Bundle extras = getIntent().getExtras();
        String type = getIntent().getType();
        boolean shared = type != null && TextUtils.equals("android.intent.action.SEND", getIntent().getAction());
        String subject = "";
        if (!shared) {
            if (extras != null) {
                if (extras.containsKey("com.mg.smplan.TASK_ID")) {
                    taskUri = Uri.parse(AppContProvider.baseUri + "/" + extras.getInt("com.mg.smplan.TASK_ID"));
                } else if (extras.containsKey("com.mg.smplan.TASK_URI")) {
                    taskUri = (Uri) extras.getParcelable("com.mg.smplan.TASK_URI");
                }
                if (extras.containsKey("com.mg.smplan.CALLING_FROM_PARENT")) {
                    fromParent = extras.getBoolean("com.mg.smplan.CALLING_FROM_PARENT");
                }
                if (extras.containsKey("com.mg.smplan.IS_PATCH_ADD")) {
                    isPatchAdd = extras.getBoolean("com.mg.smplan.IS_PATCH_ADD");
                }
                if (extras.containsKey("com.mg.smplan.SL_CT_ID")) {
                    slotId = extras.getInt("com.mg.smplan.SL_CT_ID");
                }
            }
            isNewTask = taskUri == null;
        }
        if (isNewTask && !fromParent && !TaskUtils.statusBarShown) {
            PrefsHelper prefs = SmPlanApp.instance.getRepository();
            int lastCategory = ((SharedPreferences) prefs.prefs).getInt("lst_ad_tsk_ct", 0);
            // The last-used category is kept only if a count query finds it present and enabled.
            // Otherwise, and for negative stored values, 0 is used.
            if (lastCategory >= 0) {
                String[] args = {"" + lastCategory};
                Uri uri = AppContProvider.realCatUri;
                // the category may have been deleted or disabled meanwhile
                if (TodoQueryBuilder.queryScalar((Context) prefs.context, uri, "count(*)", "_id=? and _c_enbl=1", args) == 0) {
                    lastCategory = 0;
                }
            } else {
                lastCategory = 0;
            }
            adCount = lastCategory;
        }
        setSupportActionBar((Toolbar) findViewById(2131296789));
        themeSnapshot = TaskUtils.spMode;
        scrollView = (NestedScrollView) findViewById(2131296350);
        scrollView.setSmoothScrollingEnabled(true);
        addFab = (ExtendedFloatingActionButton) findViewById(2131296579);
        saveFab = (ExtendedFloatingActionButton) findViewById(2131296582);
        if (!isNewTask) {
            addFab.hide();
        }
        addFab.setOnClickListener(this);
        saveFab.setOnClickListener(this);
        // Pre-alarm defaults must exist before any view reads preAlarms. With originalTask null
        // this sets the defaults from getWeekDayFlags.
        if (originalTask == null || isNewTask) {
            initSnoozeList();
        }
        titleLabel = (TextView) findViewById(2131297054);
        titleEdit = (AppCompatEditText) findViewById(2131297082);
        noteEdit = (AppCompatEditText) findViewById(2131297081);
        cardDetail = (MaterialCardView) findViewById(2131297125);
        SwitchMaterial quickSwitch = (SwitchMaterial) findViewById(2131296766);
        quickSwitch.setOnCheckedChangeListener(new TaskSwitchListener(this, 3));
        quickSwitch.setVisibility(isNewTask && !fromParent ? View.VISIBLE : View.GONE);
        notesToggle = (MaterialButton) findViewById(2131296950);
        paintFlags = notesToggle.getPaintFlags();
        doneCheck = (CheckBox) findViewById(2131296661);
        updateRepeatIcon(notesToggle.isChecked());
        MaterialButton toggle = notesToggle;
        ToggleHandler handler = new ToggleHandler(this, 1);
        toggle.addOnCheckedChangeListener(handler);
        notesToggle.setOnClickListener(this);
        promptText = (TextView) findViewById(2131297055);
        MaterialCardView card = cardMain = (MaterialCardView) findViewById(2131296429);
        if (TaskUtils.statusBarShown) {
            card.setVisibility(View.GONE);
            promptText.setVisibility(View.GONE);
            int hintColor = ColorUtils.setAlphaComponent(TaskUtils.darkMode ? Color.GRAY
                    : TaskUtils.darkenColor(ContextCompat.getColor(this, 2131099703), 0.6F), 100);
            noteEdit.setHintTextColor(hintColor);
            titleEdit.setHintTextColor(hintColor);
        } else {
            int lastCategory = adCount;
            // A positive last-used category wins. Otherwise the caller's slot is used, clamped so
            // the default -2 becomes 0.
            setCategory(lastCategory <= 0 ? Math.max(slotId, 0) : lastCategory);
        }
        MaterialButton micButton = (MaterialButton) findViewById(2131296733);
        doneCheck.setOnCheckedChangeListener(new TaskSwitchListener(this, 4));
        doneCheck.setOnClickListener(this);
        TaskUtils.setButtonVisible(micButton);
        micButton.setOnClickListener(this);
        // A fresh start takes savedTask from the "t_" extra, while a recreate takes the entry
        // saved in onSaveInstanceState.
        if (bundle == null) {
            if (extras != null && extras.containsKey("com.mg.smplan.t_")) {
                savedTask = (MediaEntry) extras.getSerializable("com.mg.smplan.t_");
            } else {
                savedTask = null;
            }
        } else {
            savedTask = (MediaEntry) bundle.getSerializable("com.mg.smplan.SAVED_TASK");
        }
        if (shared) {
            String sharedText;
            if (extras != null && TextUtils.equals("text/plain", getIntent().getType())) {
                if (extras.containsKey("android.intent.extra.TEXT")) {
                    sharedText = getIntent().getStringExtra("android.intent.extra.TEXT");
                } else {
                    sharedText = "";
                }
                if (extras.containsKey("android.intent.extra.SUBJECT")) {
                    subject = getIntent().getStringExtra("android.intent.extra.SUBJECT");
                }
            } else {
                sharedText = "";
            }
            // A shared subject becomes the title and the shared text goes into the opened notes.
            // Without a subject, the text becomes the title.
            if (subject != null && !subject.trim().isEmpty()) {
                titleEdit.setText(subject);
                if (sharedText != null) {
                    noteEdit.setText(sharedText);
                    notesToggle.setChecked(true);
                }
            } else if (sharedText != null) {
                titleEdit.setText(sharedText);
            }
            fromParent = false;
        } else {
            Uri uri = taskUri;
            if (uri != null) {
                Context applicationContext = getApplicationContext();
                NewTaskListener listener = new NewTaskListener(this, 1);
                // Queries the task row. The result is delivered to a NewTaskListener in mode 1.
                new ContentQueryHandler(applicationContext, new callbacks.TaskSummaryCallback(listener, 16)).query(uri, null, null, null, null);
            }
        }
        titleLabel.setVisibility(!isNewTask ? View.VISIBLE : View.GONE);
        // The keyboard is not requested only on devices that are neither tablet nor extra-large
        // and where the boolean resource is true.
        showKeyboard = !TaskUtils.isTablet(this) && !TaskUtils.isXLargeScreen(this) && getResources().getBoolean(2131034121)
                ? false : true;
        if (isNewTask) {
            updateTitleForMode();
            if (savedTask == null) {
                try {
                    if (showKeyboard) {
                        getWindow().setSoftInputMode(4);
                    }
                } catch (Exception ignored) {
                }
                if (!addFab.isShown()) {
                    addFab.show();
                }
            }
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (getTitleText().trim().isEmpty()) {
            updateHint();
        }
        // A restored or passed task overrides the defaults set above.
        MediaEntry task = savedTask;
        if (task != null) {
            loadTask(task);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623939, menu);
        // The share and delete items appear only for existing tasks, and the done checkbox is
        // hidden for new ones. The up indicator is tinted dark on the "WHITE" theme unless a
        // parent opened the screen.
        tintMenuItems(menu, 3, 1);
        MenuItem item = menu.findItem(2131296665);
        if (item != null) {
            item.setVisible(!isNewTask);
        }
        menu.findItem(2131296663).setVisible(!isNewTask);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!fromParent) {
                if ("WHITE".equals(TaskUtils.colorName)) {
                    getSupportActionBar().setHomeAsUpIndicator(TaskUtils.getTintedDrawable(2131230921, this, Color.parseColor("#303030")));
                } else {
                    getSupportActionBar().setHomeAsUpIndicator(2131230921);
                }
            }
        }
        doneCheck.setVisibility(isNewTask ? View.GONE : View.VISIBLE);
        return true;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        // A null picker with negated values asks to reopen the picker at the absolute values, not
        // to set a date. January is month 0, which stays 0 when negated.
        if (picker == null && year < 0 && month <= 0 && dayOfMonth < 0) {
            showDatePicker(Math.abs(year), Math.abs(month), Math.abs(dayOfMonth));
            return;
        }
        // The picked date keeps the calendar's hour and minute, or 23:59 for all-day tasks, with
        // seconds and milliseconds zeroed.
        Calendar chosenDate = Calendar.getInstance();
        ensureCalendar();
        chosenDate.set(Calendar.YEAR, year);
        chosenDate.set(Calendar.MONTH, month);
        chosenDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if (allDayCheck.isChecked()) {
            chosenDate.set(Calendar.HOUR_OF_DAY, 23);
            chosenDate.set(Calendar.MINUTE, 59);
        } else {
            chosenDate.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
            chosenDate.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        }
        chosenDate.set(Calendar.SECOND, 0);
        chosenDate.set(Calendar.MILLISECOND, 0);
        // Example: with the alarm at 09:00 on 10 May, picking 9 May at 09:00 sets the end to 09:00
        // on 11 May.
        if (isPickingEnd) {
            long timeInMillis = chosenDate.getTimeInMillis();
            isPickingEnd = false;
            long alarm = getAlarmTime();
            // An end date at or before the alarm is moved to exactly one day after the alarm
            // (86,400,000 ms).
            if (timeInMillis <= alarm) {
                updateRepeatEndDisplay(alarm + 86400000L);
            } else {
                updateRepeatEndDisplay(timeInMillis);
            }
            return;
        }
        calendar = chosenDate;
        // Picking the same date changes nothing else. A new date clears done, redraws and
        // recomputes the repeat.
        if (taskTime == chosenDate.getTimeInMillis()) {
            return;
        }
        clearDoneCheck();
        updateDateTime(taskTime = chosenDate.getTimeInMillis());
        applyRepeatChange();
    }

    /**
     * The combined date-time picker: a switched-off time means all day. For the repeat end date
     * the chosen time must lie at least one hour after the alarm.
     */
    @Override
    public final void onDateTimeSet(DateTimePickerDialog dialog, Calendar chosen) {
        if (isPickingEnd) {
            isPickingEnd = false;
            long alarm = getAlarmTime();
            long time = chosen.getTimeInMillis();
            // Example: with the alarm at 14:00, choosing 13:00 sets the end to 15:00.
            updateRepeatEndDisplay(time <= alarm ? alarm + 3600000L : time);
            return;
        }
        // For the task date, the dialog's hidden-time state becomes the all-day choice, and the
        // rest runs through onTimeSet.
        isAllDay = dialog.timeHidden;
        calendar = chosen;
        pendingRepeatUpdate = true;
        onTimeSet(dialog.timePicker, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE));
    }

    @Override
    public final void onDestroy() {
        ViewGroup group = weekdayBox;
        if (group != null) {
            // Removes the weekday boxes that hold the shared click listener.
            group.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, including the handled ones, also calls the superclass at the end.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            confirmDiscard();
        } else if (itemId == 2131296664) {
            saveTask();
        } else if (itemId == 2131296663) {
            if (taskUri == null || originalTask == null) {
                return super.onOptionsItemSelected(item);
            }
            // Deletes the row asynchronously by the id taken from the task URI. A parent screen
            // gets the deleted task as its result, and otherwise MainActivity is brought forward
            // with CLEAR_TOP and the deleted task attached.
            new ContentQueryHandler(getApplicationContext())
                    .startDelete(3, null, AppContProvider.baseUri, "_id=?", new String[]{taskUri.getLastPathSegment()});
            if (fromParent) {
                Intent intent = new Intent();
                intent.putExtra("com.mg.smplan.deleted_task", originalTask);
                setResult(550, intent);
                ActivityCompat.finishAfterTransition(this);
            } else {
                finish();
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("com.mg.smplan.deleted_task", originalTask));
            }
        } else if (itemId == 2131296665) {
            String title = getTitleText().trim();
            String note = getNoteText().trim();
            if (title.isEmpty() && note.isEmpty()) {
                Toast.makeText(this, 2131886217, Toast.LENGTH_LONG).show();
            } else {
                // Shares the title, a line separator and the notes, with a label before the notes.
                // If both are blank a toast is shown instead.
                String noteText = !note.isEmpty() ? getString(2131886281) + " " + note : note;
                TaskUtils.shareText(this, new StringBuilder(title).append(System.lineSeparator()).append(noteText).toString());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The picker mode (spinner or clock/calendar) is saved only when it changed on this screen.
        if (themeSnapshot != TaskUtils.spMode) {
            PrefsHelper prefs = SmPlanApp.instance.getRepository();
            boolean mode = TaskUtils.spMode;
            ((SharedPreferences) prefs.prefs).edit().putBoolean("pref_sp_mode", mode).apply();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        SmPlanApp app = SmPlanApp.instance;
        // Reloads the closed state of the notification message from preferences on each resume
        // before the prompt is checked.
        app.initialized = ((SharedPreferences) app.getRepository().prefs).getBoolean("notif_msg_closed", false);
        checkNotificationPrompt(SmPlanApp.instance.initialized);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String title = getTitleText().trim();
        // A new task is saved when it has a date, an empty title or empty notes. An existing task
        // is saved only when it differs from the original, and that check may rebuild editedTask.
        if (isNewTask && (taskTime != 0L || title.isEmpty() || getNoteText().trim().isEmpty())
                || !isNewTask && originalTask != null && !isUnchanged(false)) {
            // The rebuilt task keeps the original creation date and the shown ringtone title, so
            // loadTask can restore both. A task without a date stores editedTask instead.
            MediaEntry task = buildTask(title);
            MediaEntry original = originalTask;
            if (original != null) {
                task.creationDate = original.creationDate;
            }
            if (taskTime != 0L) {
                TextView view = ringtoneText;
                if (view != null) {
                    task.toneTitle = view.getText().toString();
                }
                outState.putSerializable("com.mg.smplan.SAVED_TASK", task);
            } else {
                outState.putSerializable("com.mg.smplan.SAVED_TASK", editedTask);
            }
        }
    }

    /**
     * Applies a picked time to taskTime, binding views first if needed, and sets up the all-day
     * state, the default snooze label and the default ringtone for a first alarm. It always ends
     * by recomputing the repeat when an update is pending.
     */
    @Override
    public final void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        // A null picker with negated values asks to reopen the time picker at the absolute
        // values. Hour 0 and minute 0 stay 0 when negated.
        if (picker == null && hourOfDay <= 0 && minute <= 0) {
            showTimePicker(Math.abs(hourOfDay), Math.abs(minute));
            return;
        }
        if (expandedPanel == null) {
            bindViews();
        }
        boolean alarmOn = repeatCheck.isChecked();
        if (snoozeText.getTag() == null) {
            String[] defaults = TaskUtils.getDurationLabels();
            updateSnoozeLabel(TaskUtils.parseIntOr(0, defaults[0]), TaskUtils.parseIntOr(0, defaults[1]));
        }
        TransitionManager.beginDelayedTransition(detailCard);
        if (ringtoneText.getTag() == null && (isNewTask || originalTask != null && originalTask.alarmTime == 0L)) {
            new RingtoneTitleTask(getApplicationContext(), new NewTaskListener(this, 2))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{TaskUtils.lastRingtone});
        }
        // With a date already set, the checkbox is only synced to the all-day choice. Otherwise
        // the alarm options also follow the choice: if repeatCheck already matches, only the
        // visibility is set, and if not, repeatCheck is flipped.
        if (taskTime != 0L && (!allDayCheck.isChecked() || isAllDay)) {
            allDayCheck.setChecked(isAllDay);
        } else {
            allDayCheck.setChecked(isAllDay);
            boolean enable = !isAllDay;
            if (alarmOn == enable) {
                setAlarmOptionsVisible(enable);
            } else {
                repeatCheck.setChecked(enable);
            }
        }
        clearDoneCheck();
        ensureCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Only a changed time shows the panel, redraws and scrolls to the details when the title
        // is empty.
        if (taskTime != calendar.getTimeInMillis()) {
            taskTime = calendar.getTimeInMillis();
            showSaveFab();
            updateDateTime(taskTime);
            if (scrollView != null && getTitleText().trim().isEmpty()) {
                detailCard.post(new ScrollRunnable(this, 2));
            }
        }
        applyRepeatChange();
    }

    public final void hideKeyboard() {
        // The soft-input mode is changed on the first call only, while the keyboard itself is
        // hidden on every call.
        if (needsRefresh) {
            getWindow().setSoftInputMode(2);
            needsRefresh = false;
        }
        TaskUtils.hideKeyboard(this);
    }

    public final void refreshSnooze() {
        MediaEntry task = originalTask;
        // Only an armable original task whose alarm is already past can have a snooze card to
        // re-evaluate.
        if (task != null && task.isArmable() && originalTask.alarmTime < System.currentTimeMillis()) {
            MediaEntry original = originalTask;
            updateSnoozeCard(original.snoozePeriod, original.snoozeCount);
        }
    }

    /**
     * Loads the five pre-alarm values from the original task in index order 0 to 4, or the
     * defaults from getWeekDayFlags when there is no original task.
     */
    public final void initSnoozeList() {
        if (preAlarms.size() > 0) {
            preAlarms.clear();
        }
        ArrayList<Integer> list = new ArrayList<>();
        MediaEntry task = originalTask;
        if (task != null) {
            list.add(0, Integer.valueOf(task.monthBefore));
            list.add(1, Integer.valueOf(originalTask.weekBefore));
            list.add(2, Integer.valueOf(originalTask.threeDaysBefore));
            list.add(3, Integer.valueOf(originalTask.dayBefore));
            list.add(4, Integer.valueOf(originalTask.hourBefore));
        } else {
            list = null;
        }
        if (list == null) {
            preAlarms = TaskUtils.getWeekDayFlags();
        } else {
            preAlarms = list;
        }
    }

    public void showRepPicker(View view) {
        // The repeat dialog opens with the current rule code selected.
        RepeatDialogFragment fragment = (RepeatDialogFragment) getSupportFragmentManager().findFragmentByTag("REP_TYPE_FRG");
        if (fragment == null) {
            fragment = new RepeatDialogFragment();
            Bundle args = new Bundle();
            args.putString("com.mg.smplan.sel_rep", (String) repeatTypeText.getTag());
            fragment.setArguments(args);
            fragment.setShowsDialog(false);
        }
        if (!fragment.getShowsDialog()) {
            fragment.show(getSupportFragmentManager(), "REP_TYPE_FRG");
        }
    }

    /**
     * True for rule codes starting with "_5" or "_6". Weekday codes are digits only, so without
     * the rule toggle a match can come only from repeatString or the original repeat used as
     * fallback.
     */
    public final boolean isMultiDayRepeat() {
        View view = repeatTypeText;
        MaterialButton button;
        String tag;
        if (view != null && (button = repeatToggle) != null && button.isChecked()) {
            tag = (String) view.getTag();
        } else {
            try {
                tag = getRepeatTag();
            } catch (Exception e) {
                tag = repeatString;
            }
            if (tag == null || tag.isEmpty()) {
                MediaEntry original = originalTask;
                if (original != null) {
                    tag = original.repeat;
                }
            }
        }
        return tag != null && !tag.isEmpty() && (tag.startsWith("_5") || tag.startsWith("_6"));
    }

    public final void completeTask() {
        AlarmReceiver.cancelAlarm(getApplicationContext(), originalTask, true);
        MediaEntry original = originalTask;
        MediaEntry edited = editedTask;
        int snoozeCount = edited.snoozeCount;
        // Completion marks done and sets snoozeTaken to snoozeCount, so all snoozes count as used.
        // The time stays taskTime and the updated time from editedTask is kept.
        editedTask = new MediaEntry(original.id, edited.category, edited.summary, 1, edited.alarmOn, edited.tone,
                taskTime, edited.repeat, original.parent, edited.noTime, edited.updated, edited.syncId,
                edited.snoozePeriod, snoozeCount, snoozeCount, edited.notes, edited.fullScreen, edited.listSyncId,
                edited.monthBefore, edited.weekBefore, edited.threeDaysBefore, edited.dayBefore, edited.hourBefore, repeatEndTime);
        TaskUtils.updateAlarmRow(getApplicationContext(), taskUri, editedTask);
        TaskUtils.showToast(this, 2131886625, null, 2131230916, 0);
        // The previous alarm is reported as moving to 0.
        scheduleAlarm(originalTask.alarmTime, 0L, 1);
        finishWithResult();
    }

    public final void clearDoneCheck() {
        // Only existing tasks have a visible done checkbox to clear.
        if (!isNewTask && doneCheck.isChecked()) {
            doneCheck.setChecked(false);
        }
    }

    public final void snoozeTask(long time) {
        AlarmReceiver.cancelAlarm(getApplicationContext(), originalTask, true);
        MediaEntry original = originalTask;
        MediaEntry edited = editedTask;
        // The task moves to the given occurrence as not done, keeping the original syncId. Its
        // alarm is armed before the row is written.
        editedTask = new MediaEntry(original.id, edited.category, edited.summary, 0, edited.alarmOn, edited.tone,
                time, edited.repeat, original.parent, edited.noTime, edited.updated, original.syncId,
                edited.snoozePeriod, edited.snoozeCount, edited.snoozeTaken, edited.notes, edited.fullScreen, edited.listSyncId,
                edited.monthBefore, edited.weekBefore, edited.threeDaysBefore, edited.dayBefore, edited.hourBefore, repeatEndTime);
        AlarmReceiver.setAlarm(getApplicationContext(), editedTask);
        TaskUtils.updateAlarmRow(getApplicationContext(), taskUri, editedTask);
        TaskUtils.showToast(this, 2131886397, null, 2131230967, 0);
        scheduleAlarm(originalTask.alarmTime, time, 1);
        finishWithResult();
    }

    public final void finishWithResult() {
        if (fromParent) {
            setResultTask(editedTask);
        }
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * A repeat rule picked in the dialog swaps the weekday row for the rule summary and recomputes
     * the next occurrence, which becomes 0 for an empty or unparseable code. A null code means
     * cancelled: the toggle is switched back off unless the rule options are already shown.
     */
    public final void onRepeatSelected(String code) {
        if (code != null) {
            if (repeatToggle.isChecked() && repeatOptionsGroup.getVisibility() != View.VISIBLE) {
                TaskUtils.animateHide(getApplicationContext(), weekdayBox, android.R.anim.slide_out_right, 0);
                TaskUtils.showWithAnimation(getApplicationContext(), repeatOptionsGroup, android.R.anim.slide_in_left, 0);
            }
            showRepeatSummary(code);
            boolean empty = code.isEmpty();
            long next = 0L;
            if (!empty) {
                long time = taskTime;
                int[] parts = TaskUtils.parseRepeatCode(code);
                if (parts != null) {
                    next = TaskUtils.nextRecurrence(time, parts);
                }
            }
            alarmTime = next;
            updateRepeatRule(code);
            clearDoneCheck();
        } else if (repeatOptionsGroup.getVisibility() != View.VISIBLE) {
            repeatToggle.setChecked(false);
        }
    }

    /**
     * Recomputes the next occurrence after a date or time change, but only once per pending flag.
     * An empty tag sets alarmTime to 0 and leaves the alarm row as it is. The snooze card is then
     * re-evaluated with the current snooze settings.
     */
    public final void applyRepeatChange() {
        if (pendingRepeatUpdate) {
            pendingRepeatUpdate = false;
            String tag;
            if (repeatToggle.isChecked()) {
                tag = (String) repeatTypeText.getTag();
            } else {
                tag = getRepeatTag();
            }
            alarmTime = tag != null && !tag.isEmpty() ? TaskUtils.computeNextAlarm(taskTime, tag) : 0L;
            if (tag != null && !tag.isEmpty()) {
                updateRepeatRule(tag);
            }
            String[] settings = getSnoozeSettings();
            updateSnoozeCard(TaskUtils.parseIntOr(0, settings[0]), TaskUtils.parseIntOr(0, settings[1]));
        }
    }
}
