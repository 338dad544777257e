/*
 * Binds the rows of a Cursor to a RecyclerView and turns each row into either a section header or
 * a task card. The row id picks the view type: ids of zero or below give type 1, which
 * onCreateViewHolder inflates as a full-span HeaderViewHolder, and positive ids give type 2, a
 * ListAdapter holder. swapCursor installs the cursor and caches its "_id" column; getItemCount,
 * getItemId and getItemViewType all use that one shared cursor, and header binding reads whatever
 * row it was last moved to. Header binding records lastDueCount and hasCheckedItem, which later
 * task rows read to pick their status and separator colour. Widths computed in the constructor are
 * stored as view tags and later decide whether time and date fit on one line.
 */
package com.mg.smplan;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class TaskAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source rows for every position; swapCursor replaces it together with idColumnIndex and
     * cursorValid, so those three should change together.
     */
    public Cursor cursor;
    public final TaskListFragment headerListener;
    /**
     * When non-null, headers hide their switch and status icon and descriptions are highlighted;
     * titles are highlighted only when it is also non-empty.
     */
    public String searchQuery;
    public final Context context;
    /**
     * Only the keys count: getSelectedPositions lists every key regardless of its boolean value,
     * and any listed position is drawn with the selection look.
     */
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final SparseBooleanArray collapsedPositions = new SparseBooleanArray();

    public final TaskListFragment itemListener;

    /**
     * One-element array whose slot holds the selection type of the checked header switch, -1 when
     * none; header binding checks a switch exactly when its own selection type equals this slot.
     */
    public final int[] selectedType = {-1};
    public int idColumnIndex;
    public boolean cursorValid;
    public int viewMode;

    /**
     * Due count of the most recently bound header; when it is 0, task rows take their status
     * straight from the row's "type" column instead of computing it from the alarm time.
     */
    public int lastDueCount = 0;

    /**
     * True when the most recently bound header shows a checked switch; each task holder copies it
     * into hasChecked, which decides the separator colour of completed rows.
     */
    public boolean hasCheckedItem = false;
    /**
     * Stays 0f until the first task card is bound, then holds that card's elevation so unselected
     * cards can get it back after being lowered to 0.5f while selected.
     */
    public float defaultElevation = 0f;
    public int sortMode;

    public final int[] defaultSelection = new int[]{-1};

    public final int highlightColor;
    public final int defaultColor;
    /**
     * Screen extent in pixels that list items can use, reduced on tablet and extra-large screens;
     * the three widths below are derived from it once.
     */
    public float availableWidth;
    public final float cardSpacing;
    /**
     * Width of one leading icon slot; each alarm or repeat icon shown on a row subtracts this much
     * from that row's text width.
     */
    public final float titleStartOffset;
    /**
     * Text width when a card spans the full row; stored on timeContainer as a tag, minus the icon
     * slots in use.
     */
    public final float itemTextWidth;
    /**
     * Text width for one of two side-by-side cards; stored on timeText as a tag.
     */
    public final float itemSecondWidth;

    public TaskAdapter(final FragmentActivity activity, TaskListFragment itemListener, TaskListFragment headerListener) {
        this.cursor = null;
        this.headerListener = headerListener;
        this.cursorValid = false;
        this.context = activity;
        this.itemListener = itemListener;
        this.idColumnIndex = -1;

        this.highlightColor = ContextCompat.getColor(this.context, R.color.smplan_bright_purple);

        // On these screens the list takes only part of the width, so availableWidth is cut below.
        final boolean emptySpaceHidden = TaskUtils.isTablet(this.context) || TaskUtils.isXLargeScreen(this.context);


        final float placeHolderSize = this.context.getResources().getDimensionPixelOffset(R.dimen.item_handler_width);
        this.titleStartOffset = placeHolderSize + this.context.getResources().getDimensionPixelOffset(R.dimen.item_alap_width);
        final float itemHorizontalPadding = this.context.getResources().getDimensionPixelOffset(R.dimen.item_padding_left_right) * 2;

        final float cardPadding = this.context.getResources().getDimensionPixelOffset(R.dimen.item_m_card_padding);
        final float locationHeadingSize = this.context.getResources().getDimensionPixelOffset(R.dimen.item_check_select_size);
        final float cardWidth = cardPadding + locationHeadingSize;
        final float cardMargins = this.context.getResources().getDimensionPixelOffset(R.dimen.item_card_margin_left_right) * 2;
        // Horizontal space a card uses that is not text: select-box size plus card padding, both
        // card margins and both item paddings; for example 48 + 16 + 2×8 + 2×16 gives 112 px.
        this.cardSpacing = cardWidth + cardMargins + itemHorizontalPadding;

        // The boolean resource chooses heightPixels instead of widthPixels of the system display
        // metrics when it is set.
        final boolean landscape = this.context.getResources().getBoolean(R.bool.scrWide);
        this.availableWidth =
                landscape ? android.content.res.Resources.getSystem().getDisplayMetrics().heightPixels :
                        android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        if (emptySpaceHidden) {
            try {
                // Removes a fraction of the width: with 1600 px and a weight of 0.25 the list
                // keeps 1200 px.
                this.availableWidth -= ResourcesCompat.getFloat(this.context.getResources(), R.dimen.tab_list_small_weight_f) * this.availableWidth;
            } catch (Exception e) { // fall back to looking the dimension up by name
                // Same float read, but with the id resolved from the resource name at run time.
                final int id = this.context.getResources().getIdentifier("tab_list_small_weight_f", null, this.context.getPackageName());
                this.availableWidth -= ResourcesCompat.getFloat(this.context.getResources(), id) * this.availableWidth;
            }
        }
        // Example: availableWidth 1080, cardSpacing 112 and padding 64 give 1080 − 112 − 64 = 904
        // px.
        this.itemTextWidth = this.availableWidth - cardSpacing - itemHorizontalPadding;
        // With the same numbers, two cards per row give (1080 − 224 − 64) / 2 = 396 px each.
        this.itemSecondWidth = (availableWidth - 2 * cardSpacing - itemHorizontalPadding) / 2;
        this.defaultColor = ContextCompat.getColor(this.context, R.color.background_tertiary);
    }

    /**
     * Reports 0 until a non-null cursor has been installed through swapCursor.
     */
    @Override
    public final int getItemCount() {
        if (this.cursorValid && this.cursor != null) {
            return this.cursor.getCount();
        }
        return 0;
    }

    /**
     * Moves the shared cursor to the position as a side effect, so column reads after this call
     * see that row; returns NO_ID when there is no valid cursor or the move fails.
     */
    @Override
    public final long getItemId(final int position) {
        if (this.cursorValid && this.cursor != null) {
            if (this.cursor.moveToPosition(position)) {
                return this.cursor.getInt(this.idColumnIndex);
            }
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Ids of zero or below mark header rows (type 1) and positive ids mark task rows (type 2);
     * instead of returning a default, this throws when the cursor is invalid or the position
     * cannot be reached.
     */
    @Override
    public final int getItemViewType(final int position) {
        if (this.cursorValid) {
            if (this.cursor.moveToPosition(position)) {
                return this.cursor.getInt(this.idColumnIndex) <= 0 ? 1 : 2;
            } else {
                throw new IllegalStateException(
                        "couldn't move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
    }

    /**
     * Fills a recycled holder, so every view whose visibility or colour may change is set again on
     * each bind; nothing happens when no valid cursor is installed.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder tvh, final int position) {
        if (this.cursorValid && this.cursor != null) {
            final android.content.Context context = this.context;
            if (tvh instanceof HeaderViewHolder) {
                final HeaderViewHolder headerHolder = (HeaderViewHolder) tvh;
                // Header rows carry their own columns: a type, a summary, the grouping value "G",
                // and the total and due counts.
                final int type = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("type"));
                final String summary = this.cursor.getString(this.cursor.getColumnIndexOrThrow("summary"));
                final String groupFilter = this.cursor.getString(this.cursor.getColumnIndexOrThrow("G"));
                final int taskCount = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("H_COUNT"));
                // The visible title is built from the summary, grouping value, type and task count
                // together.
                String title = TaskUtils.headerTitle(headerHolder.itemView.getContext(), groupFilter, summary, type, taskCount);
                final TextView summaryView = headerHolder.summaryView;
                summaryView.setText(title);

                final int dueTaskCount = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("D_H_COUNT"));

                int textColor;
                if (type == -1)
                    textColor = TaskUtils.getOverdueColor(context);
                else {
                    final int status;
                    // A header whose "_st" is nonzero is coloured as completed (status 6).
                    // Otherwise the status is the header row's type.
                    if (this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_st")) == 0)
                        status = type;
                    else
                        status = 6;
                    // Example: a header of type 3 with "_st" 0 gets the muted colour, type 1 gets
                    // the date colour for time 0, and type 5 falls to the default text colour.
                    switch (status) {
                        case 1 -> textColor = TaskUtils.getDateColor(context, 0);
                        case 2, 3, 4, 6 -> textColor = TaskUtils.getMutedColor(context);
                        default -> textColor = TaskUtils.getDefaultTextColor(context);
                    }
                }

                // The due count is kept on the summary view as a tag, where code holding the view
                // can read it back.
                summaryView.setTag(dueTaskCount);
                summaryView.setTextColor(textColor);
                final SwitchMaterial sideSwitch = headerHolder.sideSwitch;
                final ImageView statusIcon = headerHolder.statusIcon;

                // In search mode, or when the header has no due tasks, the switch and icon are
                // hidden and the switch tag is reset to 0.
                if (this.searchQuery != null || dueTaskCount <= 0) {
                    sideSwitch.setTag(0);
                    sideSwitch.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                } else {
                    final int selectionType;
                    // Selection type: 22 for the overdue header, a value parsed from the summary
                    // when the grouping value ends with "_", otherwise the header's type.
                    if (type == -1) selectionType = 22;
                    else if (groupFilter != null && groupFilter.endsWith("_"))
                        selectionType = TaskUtils.parseIntOr(0, summary);
                    else selectionType = type;

                    sideSwitch.setTag(selectionType);
                    sideSwitch.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(View.VISIBLE);
                    // Type 6 headers show the enabled icon and every other visible header shows
                    // the snoozed icon.
                    statusIcon.setImageResource(type == 6 ? R.drawable.ic_status_enabled : R.drawable.ic_status_snoozed);
                    sideSwitch.setText(String.valueOf(dueTaskCount));

                    // Brings the recycled switch into line with selectedType[0], calling
                    // setChecked only when its state disagrees.
                    if (sideSwitch.isChecked() && this.selectedType[0] != selectionType) {
                        sideSwitch.setChecked(false);
                    } else if (!sideSwitch.isChecked() && this.selectedType[0] == selectionType) {
                        sideSwitch.setChecked(true);
                    }
                }

                // Recomputed on every header bind, so a hidden switch counts as unchecked for the
                // task rows that follow.
                this.hasCheckedItem = sideSwitch.getVisibility() == View.VISIBLE && sideSwitch.isChecked();
                this.lastDueCount = dueTaskCount;

            } else {
                final ListAdapter taskHolder = (ListAdapter) tvh;
                // Besides the id, this moves the cursor to the position, which every column read
                // below relies on.
                final Integer taskId = (int) getItemId(position);
                taskHolder.avatar.setTag(taskId);
                // The snooze count column is kept on dateText as its tag.
                taskHolder.dateText.setTag(this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_sn_cnt")));
                final String taskTitle = this.cursor.getString(this.cursor.getColumnIndexOrThrow("summary"));
                taskHolder.hasChecked = this.hasCheckedItem;

                if (this.defaultElevation == 0f) {
                    this.defaultElevation = taskHolder.avatar.getCardElevation();
                }

                int categoryColor;
                // Category colour comes from the "_c_clr" string and the night-mode flag unless
                // monochrome mode is on, which uses the tertiary background colour.
                if (!TaskUtils.monochrome)
                    categoryColor = TaskUtils.parseColor(taskHolder.itemView.getContext(), this.cursor.getString(this.cursor.getColumnIndexOrThrow("_c_clr")), TaskUtils.nightMode);
                else
                    categoryColor = defaultColor;

                int backgroundColor;
                // Selected cards are lowered, lose the checkbox, stop taking clicks and show the
                // action icon tinted with the category colour.
                if (getSelectedPositions().contains(position)) {
                    taskHolder.avatar.setCardElevation(0.5f);
                    taskHolder.checkBox.setVisibility(View.INVISIBLE);
                    taskHolder.avatar.setClickable(false);
                    taskHolder.avatar.setFocusable(false);
                    taskHolder.actionIcon.setVisibility(View.VISIBLE);
                    backgroundColor = highlightColor;
                    if (!TaskUtils.monochrome) {
                        taskHolder.actionIcon.setColorFilter(categoryColor);
                    }
                } else {
                    backgroundColor = categoryColor;
                    taskHolder.checkBox.setVisibility(View.VISIBLE);
                    taskHolder.avatar.setClickable(true);
                    taskHolder.avatar.setFocusable(true);
                    taskHolder.actionIcon.setVisibility(View.GONE);
                    taskHolder.avatar.setCardElevation(defaultElevation);
                }
                taskHolder.avatar.setCardBackgroundColor(backgroundColor);

                // Any nonzero "_st" counts as completed for the checkbox, while the status below
                // treats only the value 1 as completed.
                final boolean completed = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_st")) != 0;
                taskHolder.checkBox.setChecked(completed);

                String taskDescription = this.cursor.getString(this.cursor.getColumnIndexOrThrow("description"));
                // A null description is treated as empty, and whitespace-only text hides the
                // description container.
                taskDescription = taskDescription == null ? "" : taskDescription.trim();
                final boolean hasDescription = !taskDescription.isEmpty();
                if (hasDescription) {
                    taskHolder.container.setVisibility(View.VISIBLE);
                } else {
                    taskHolder.container.setVisibility(View.GONE);
                }

                // 1 overdue, 2 due today, 3 due tomorrow, 4 later, 5 no alarm, 6 completed
                int status;
                // Example with alarms compared to a current time of 15:00: "_alrm_t" 0 gives 5,
                // 14:00 today gives 1, 18:00 today gives 2, 09:00 tomorrow gives 3, and later
                // gives 4.
                if (this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_st")) == 1)
                    status = 6;
                else {
                    if (this.lastDueCount == 0)
                        status = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("type"));
                    else {
                        final long alarmStart = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_alrm_t"));
                        if (alarmStart == 0)
                            status = 5;
                        else if (alarmStart < System.currentTimeMillis())
                            status = 1;
                        else {
                            final long todayEnd = TaskUtils.endOfDay(System.currentTimeMillis());
                            if (alarmStart > System.currentTimeMillis() && alarmStart <= todayEnd)
                                status = 2;
                            else {
                                final long tomorrowEnd = TaskUtils.addOneDay(todayEnd);
                                if (alarmStart > todayEnd && alarmStart <= tomorrowEnd)
                                    status = 3;
                                else
                                    status = 4;
                            }
                        }
                    }
                }

                // Completed rows (status 6) get a disabled title.
                taskHolder.titleText.setEnabled(status < 6);
                final long currentTime = System.currentTimeMillis();
                final long alarmTrigger = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_alrm_t"));
                final boolean alarmTimeOnly = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_is_ntime")) == 1;
                final boolean alarmOn = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_alarm")) == 1;
                final boolean isAdvanced = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("adv_a")) > 0;
                final String repeatCode = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_rept"));
                long snoozeTime = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("SNZ_TIME"));
                final int snoozeDuration = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_sn_pr"));
                final int snoozeMax = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_sn_cnt"));
                final int snoozeCount = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_sn_tacked"));
                final long endTime = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("_en_t"));

                // Icons, details and snooze tag start hidden on each bind and are shown again only
                // by the branches that need them.
                taskHolder.firstIcon.setVisibility(View.GONE);
                taskHolder.secondIcon.setVisibility(View.GONE);
                taskHolder.thirdIcon.setVisibility(View.GONE);
                taskHolder.detailsContainer.setVisibility(View.GONE);
                taskHolder.tagLayout.setVisibility(View.GONE);

                // Adds one titleStartOffset for each leading icon shown (alarm, repeat), then
                // shrinks both width tags by that amount.
                float snoozeOffset = 0f;

                // Rows without an alarm hide all time views; the separator gets the default text
                // colour only if the row is not completed.
                if (alarmTrigger == 0) {
                    taskHolder.timeContainer.setVisibility(View.GONE);
                    taskHolder.timeText.setVisibility(View.GONE);
                    taskHolder.dateText.setVisibility(View.GONE);
                    if (status < 6) {
                        taskHolder.separator.setBackgroundColor(TaskUtils.getDefaultTextColor(context));
                    }
                } else {
                    taskHolder.timeText.setVisibility(View.VISIBLE);
                    taskHolder.dateText.setVisibility(View.VISIBLE);
                    taskHolder.timeContainer.setVisibility(View.VISIBLE);
                    String timeString, dateString;
                    // Rows that keep only a date get relative date wording and a formatted date,
                    // with no alarm icon or snooze handling.
                    if (alarmTimeOnly) {
                        timeString = TaskUtils.formatRelativeDate(context, alarmTrigger, true, status == 2, false);
                        dateString = android.text.format.DateUtils.formatDateTime(context, alarmTrigger, 524306);
                    } else {
                        if (alarmOn) {
                            snoozeOffset += this.titleStartOffset;
                            taskHolder.firstIcon.setVisibility(View.VISIBLE);

                            // A nonzero "adv_a" switches to the advanced-alarm icon.
                            if (isAdvanced)
                                taskHolder.firstIcon.setImageResource(R.drawable.ic_button_adv_alarm);
                            else {
                                taskHolder.firstIcon.setImageResource(R.drawable.ic_button_alarm);
                            }

                            if (snoozeTime != 0) {
                                // step through the remaining snoozes to find the next pending one
                                if (snoozeTime < currentTime && (snoozeTime + ((snoozeMax * 60 * 1000L) * snoozeDuration)) > currentTime) {
                                    // Example: snooze at 10:00, every 5 minutes, 3 allowed and 1
                                    // used, now 10:07; the window ends at 10:15, so the loop runs
                                    // twice (10:05, 10:10) and stops with no snoozes left, and
                                    // 10:10 is shown.
                                    int snoozeCnt2 = (snoozeMax - snoozeCount);
                                    while (snoozeTime < currentTime && snoozeCnt2 > 0) {
                                        snoozeTime += snoozeDuration * 60 * 1000L;
                                        snoozeCnt2--;
                                    }
                                }
                                // The snooze tag appears only when the resulting snooze time is
                                // still ahead; a snooze already behind the current time leaves it
                                // hidden.
                                if (snoozeTime > currentTime) {
                                    taskHolder.tagLayout.setVisibility(View.VISIBLE);
                                    taskHolder.subtitleText.setText(TaskUtils.formatRelativeTime(50, snoozeTime, context));
                                }
                            }
                        }
                        timeString = TaskUtils.formatTime(alarmTrigger);
                        // Alarms more than two days (172,800,000 ms) away in either direction show
                        // a formatted date, and nearer ones a relative time.
                        if (Math.abs(alarmTrigger - System.currentTimeMillis()) > 2 * 24 * 60 * 60 * 1000) {
                            dateString = android.text.format.DateUtils.formatDateTime(context, alarmTrigger, 524306);
                        } else {
                            dateString = TaskUtils.formatRelativeTime(10, alarmTrigger, context);
                        }
                    }
                    // A non-empty repeat code adds the repeat icon and, with it, another icon slot
                    // of width.
                    if (repeatCode != null && !repeatCode.isEmpty()) {
                        snoozeOffset += this.titleStartOffset;
                        taskHolder.secondIcon.setVisibility(View.VISIBLE);
                        // An end time already passed marks the series as finished with the third
                        // icon.
                        if (endTime != 0 && endTime < System.currentTimeMillis()) {
                            taskHolder.thirdIcon.setVisibility(View.VISIBLE);
                        } else {
                            // Past due means no pending snooze is shown, the row is not completed
                            // and its alarm time has passed.
                            final boolean isPastDue = taskHolder.tagLayout.getVisibility() != View.VISIBLE && status != 6 && alarmTrigger < System.currentTimeMillis();
                            long nextAlarm = 0;
                            // The next repeat is computed only when it is shown or must be checked
                            // against the end time; otherwise it stays 0.
                            if (isPastDue || endTime != 0) {
                                nextAlarm = TaskUtils.nextRepeatTime(alarmTrigger, repeatCode);
                            }
                            // A next occurrence beyond the end time also counts as finished, so no
                            // next-run text is shown.
                            if (endTime != 0 && nextAlarm > endTime) {
                                taskHolder.thirdIcon.setVisibility(View.VISIBLE);
                            } else {
                                // Overdue repeating rows show when the next occurrence will run,
                                // with the divider tinted by that time's date colour.
                                if (isPastDue) {
                                    taskHolder.detailsContainer.setVisibility(View.VISIBLE);
                                    String nextRun = android.text.format.DateUtils.getRelativeTimeSpanString(nextAlarm,
                                            System.currentTimeMillis(), 1000L, 0x40032 | (TaskUtils.timeFormat != 12 ? android.text.format.DateUtils.FORMAT_24HOUR : android.text.format.DateUtils.FORMAT_12HOUR)) + "";
                                    // Date-only rows whose repeat code starts with "_5" or "_6"
                                    // get the repeat style over the whole next-run text.
                                    if (alarmTimeOnly && (repeatCode.startsWith("_5") || repeatCode.startsWith("_6"))) {
                                        final SpannableString formatted = new SpannableString(nextRun);
                                        TaskUtils.applyRepeatStyle(formatted, 0, nextRun.length());
                                        taskHolder.countText.setText(formatted);
                                    } else {
                                        taskHolder.countText.setText(nextRun);
                                    }
                                    int repeatColor = NewTaskActivity.dateTextColor(context, nextAlarm);
                                    taskHolder.divider.setBackgroundColor(repeatColor);
                                }
                            }
                        }
                    }
                    // The width tags are set only here, so the merge step further down depends on
                    // both strings being present.
                    if (timeString != null && dateString != null) {
                        taskHolder.timeContainer.setTag(this.itemTextWidth - snoozeOffset);
                        taskHolder.timeText.setTag(this.itemSecondWidth - snoozeOffset);
                        taskHolder.dateText.setText(dateString);
                        taskHolder.timeText.setText(timeString);
                    }
                    // Overdue rows use the date colour, passed through darkenColor with 0.60 when
                    // the next-run details are visible.
                    if (status == 1) {
                        final int overdueColor = TaskUtils.getDateColor(context, alarmTrigger);
                        int adjustedColor = overdueColor;
                        if (taskHolder.detailsContainer.getVisibility() == View.VISIBLE)
                            adjustedColor = TaskUtils.darkenColor(overdueColor, 0.60f);
                        taskHolder.timeText.setTextColor(adjustedColor);
                        taskHolder.dateText.setTextColor(adjustedColor);
                        taskHolder.separator.setBackgroundColor(adjustedColor);
                    } else {
                        int textColor;
                        // Status 2 with a past alarm can occur when the status came from the row's
                        // "type" column; such rows get the date colour instead of the muted one.
                        if (status == 2 && alarmTrigger < System.currentTimeMillis()) {
                            textColor = TaskUtils.getDateColor(context, alarmTrigger);
                            taskHolder.separator.setBackgroundColor(textColor);
                        } else {
                            textColor = TaskUtils.getMutedColor(context);
                            taskHolder.separator.setBackgroundColor(TaskUtils.getColorByType(context, status));
                        }
                        taskHolder.timeText.setTextColor(textColor);
                        taskHolder.dateText.setTextColor(textColor);
                    }
                }
                final int categoryId = this.cursor.getInt(this.cursor.getColumnIndexOrThrow("category"));
                // The category label appears only outside monochrome mode and for a nonzero
                // category id.
                if (!TaskUtils.monochrome && categoryId != 0) {
                    taskHolder.labelText.setVisibility(View.VISIBLE);
                    taskHolder.labelText.setText(this.cursor.getString(this.cursor.getColumnIndexOrThrow("cat_name")));
                } else {
                    taskHolder.labelText.setVisibility(View.GONE);
                }
                // Hidden by default and shown again only for long or multi-line descriptions
                // below.
                taskHolder.menuButton.setVisibility(View.GONE);

                SpannableString titleSpanned;
                if (this.searchQuery != null && !this.searchQuery.isEmpty()) {
                    titleSpanned = TaskUtils.highlightText(this.searchQuery, taskTitle);
                } else {
                    titleSpanned = new SpannableString(taskTitle);
                }
                // Completed rows get a strikethrough over the whole title; under a checked header
                // the separator is also muted.
                if (taskTitle.length() > 0) {
                    if (taskHolder.checkBox.isChecked()) {
                        final StrikethroughSpan strikethrough = new StrikethroughSpan();
                        titleSpanned.setSpan(strikethrough, 0, taskTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (taskHolder.hasChecked) {
                            taskHolder.separator.setBackgroundColor(TaskUtils.getMutedColor(taskHolder.separator.getContext()));
                        }
                    }
                }
                taskHolder.titleText.setText(titleSpanned);

                // The holder's iconSize is used here as a character-count limit for titles and
                // descriptions.
                final int maxLength = taskHolder.iconSize;
                boolean descriptionTruncated = false;
                if (hasDescription) {
                    SpannableString descSpanned;
                    if (this.searchQuery != null) {
                        descSpanned = TaskUtils.highlightText(this.searchQuery, taskDescription);
                    } else {
                        descSpanned = new SpannableString(taskDescription);
                    }
                    if (taskDescription.length() > 0 && taskHolder.checkBox.isChecked()) {
                        final StrikethroughSpan strikethrough = new StrikethroughSpan();
                        descSpanned.setSpan(strikethrough, 0, descSpanned.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    taskHolder.nameText.setEnabled(status < 6);
                    taskHolder.nameText.setText(descSpanned);

                    // Example with a limit of 40: a 50-character description is truncated outside
                    // snooze mode 3, and a 25-character one still exceeds 20 and shows the menu
                    // button.
                    descriptionTruncated = TaskUtils.snoozeMode != 3 && descSpanned.length() > maxLength;

                    if (descriptionTruncated || taskDescription.contains("\n") || descSpanned.length() > maxLength / 2) {
                        taskHolder.menuButton.setVisibility(View.VISIBLE);
                    } else {
                        taskHolder.menuButton.setVisibility(View.GONE);
                    }
                    // The select checkbox follows the menu button's visibility.
                    taskHolder.selectCheckBox.setVisibility(taskHolder.menuButton.getVisibility());

                }
                // A long title or truncated description makes the card span all columns.
                final boolean needsFullSpan = descriptionTruncated || titleSpanned.length() > maxLength;
                final int layoutMode = TaskUtils.snoozeMode;
                // long items span all columns of a staggered grid
                if (layoutMode != 3 && layoutMode > 1) {
                    final ViewGroup.LayoutParams layoutParams = taskHolder.itemView.getLayoutParams();
                    if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                        final StaggeredGridLayoutManager.LayoutParams spanParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                        // Full span is cleared again for short rows because a recycled holder may
                        // still carry it from an earlier long row.
                        if (needsFullSpan) {
                            spanParams.setFullSpan(true);
                            taskHolder.itemView.setLayoutParams(spanParams);
                        } else if (spanParams.isFullSpan()) {
                            spanParams.setFullSpan(false);
                            taskHolder.itemView.setLayoutParams(spanParams);
                        }
                    }
                }

                // Picks the full-row width tag for full-span cards and the half-row tag otherwise;
                // both already exclude the icon slots.
                if (taskHolder.timeContainer.getVisibility() == View.VISIBLE) {
                    float textWidth;
                    if (needsFullSpan) {
                        textWidth = (float) taskHolder.timeContainer.getTag();
                    } else {
                        textWidth = (float) taskHolder.timeText.getTag();
                    }
                    // The bullet separator is added only when there is date text to follow it.
                    String timeText = taskHolder.dateText.getText() != null && !taskHolder.dateText.getText().toString().isEmpty() ? " \u2022 " : "";
                    String dateText = String.format("%s" + timeText + "%s", taskHolder.timeText.getText(), taskHolder.dateText.getText());
                    // merge time and date into one line when they fit
                    if (((AppCompatTextView) taskHolder.dateText).getTextMetricsParamsCompat().getTextPaint().breakText(dateText, true, textWidth, null) == dateText.length()) {
                        taskHolder.timeText.setText(dateText);
                        taskHolder.dateText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns null and does nothing when handed the same cursor; otherwise it returns the previous
     * cursor without closing it.
     */
    public final Cursor swapCursor(final Cursor c) {
        if (this.cursor != null && this.cursor.equals(c)) {
            return null;
        }
        final Cursor oldCursor = this.cursor;
        this.cursor = c;
        // A null cursor clears validity and notifies the adapter, so getItemCount returns 0 and
        // the list empties at once.
        if (c != null) {
            // Throws IllegalArgumentException when the new cursor has no "_id" column, after the
            // cursor field has already been replaced.
            this.idColumnIndex = c.getColumnIndexOrThrow("_id");
            this.cursorValid = true;
        } else {
            this.idColumnIndex = -1;
            this.cursorValid = false;
        }
        // A full refresh, since the new cursor may differ in every row.
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * bgCode is the view type from getItemViewType: 1 builds a header, any other value a task
     * holder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int bgCode) {
        if (bgCode == 1) {
            final View headerView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_section_header, viewGroup, false);
            final RecyclerView.ViewHolder holder = new HeaderViewHolder(headerView, bgCode, this.headerListener);
            final android.view.ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            // In a staggered grid, headers always span every column.
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                final StaggeredGridLayoutManager.LayoutParams fullSpanParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                fullSpanParams.setFullSpan(true);
                headerView.setLayoutParams(fullSpanParams);
            }
            return holder;
        }
        final View taskItemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_holder_task, viewGroup, false);
        viewGroup.getContext();
        // The holder receives the search query in effect when it is created, not at later binds.
        final String searchQuery = this.searchQuery;
        final boolean emptySpaceHidden = TaskUtils.isTablet(viewGroup.getContext()) || TaskUtils.isXLargeScreen(viewGroup.getContext());
        return new ListAdapter(taskItemView, this.itemListener, searchQuery, emptySpaceHidden);
    }

    /**
     * Lists the keys of selectedPositions in the array's ascending key order, as boxed Integers in
     * a raw ArrayList; a new list is built on each call.
     */
    public final ArrayList getSelectedPositions() {
        ArrayList selectedItems = new ArrayList(this.selectedPositions.size());
        for (int i = 0; i < this.selectedPositions.size(); i++) {
            selectedItems.add(this.selectedPositions.keyAt(i));
        }
        return selectedItems;
    }

}
