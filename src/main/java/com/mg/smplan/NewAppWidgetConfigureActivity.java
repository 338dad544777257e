/*
 * Configures a home-screen app widget. It reads the widget id from the launching intent and builds
 * a preview of two sample rows. It then wires color radios, alpha, corner and interval seek bars,
 * a category selector and a period spinner so that each change restyles the preview. The apply and
 * update methods read the current radio, checkbox and seek bar state from fields instead of taking
 * it as arguments, so onCreate must bind those views before any of them run. Static helpers map a
 * size step to three text sizes and store a per-widget add time in shared preferences.
 */
package com.mg.smplan;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;


public class NewAppWidgetConfigureActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, SelectionListener {
    /**
     * Same value as AppWidgetManager.INVALID_APPWIDGET_ID (0), so a launch without an id extra
     * ends in finish().
     */
    public static final int UNSET = 0;

    public RadioGroup colorGroup;
    public MyCatSpinnerView categoryView;
    /**
     * Set while the alpha bar is dragged, never below 10, and applied to the preview only when the
     * touch ends.
     */
    public int alpha;
    public SeekBar radiusSeekBar;
    public SeekBar alphaSeekBar;
    public SeekBar intervalBar;
    public CheckBox toggleCheckBox;
    /**
     * Interval bar progress captured at touch start; snapping steps 30 away from it.
     */
    public int lastIntervalProgress;

    public int widgetId = UNSET;
    public CheckBox enableCheckBox;
    public Spinner colorSpinner;
    public RadioButton whiteRadio;
    public RadioButton blackRadio;
    public RadioButton customRadio2;
    public RadioButton customRadio1;
    public LinearLayout previewLayout;
    public TextView selectionLabel;
    public TextView summaryLabel;
    public TextView firstLabel;
    public TextView firstTitle;
    public TextView firstSubtitle;
    public TextView secondLabel;
    public TextView secondTitle;
    public TextView secondSubtitle;
    public int strokeWidth;
    public int checkedColor;
    /**
     * One listener instance serves both the select and cancel buttons.
     */
    public final WidgetConfigClickListener clickListener = new WidgetConfigClickListener(this);


    @NonNull
    public static int[] getTextSizes(Context context, int applyBackground) {
        int[] result = new int[3];
        switch (applyBackground) {
            case 2:
                result[0] = context.getResources().getDimensionPixelSize(2131165376);
                result[1] = context.getResources().getDimensionPixelSize(2131166033);
                result[2] = context.getResources().getDimensionPixelSize(R.dimen.text_small_size);
                break;
            case 0:
                result[0] = context.getResources().getDimensionPixelSize(2131165378);
                result[1] = context.getResources().getDimensionPixelSize(R.dimen.text_small_size);
                result[2] = context.getResources().getDimensionPixelSize(R.dimen.text_tiny_size);
                break;
            default:
                result[0] = context.getResources().getDimensionPixelSize(2131166033);
                result[1] = context.getResources().getDimensionPixelSize(2131165378);
                result[2] = context.getResources().getDimensionPixelSize(R.dimen.item_text_size_m);
                break;
        }

        return result;
    }

    /**
     * Stores the start of today, or of tomorrow when textSize is 3, under "appwidget_ADD_TIME_"
     * plus the widget id. It schedules a status update one day after the stored time, so with
     * start of day T and textSize 3 it stores T+1 day and schedules T+2 days. The write is applied
     * asynchronously after scheduling.
     */
    public static void saveAddTime(int mAppWidgetId, Context context, int textSize) {

        SharedPreferences prefs = context.getSharedPreferences(
                "com.mg.smplan.NewAppWidget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        long now = TaskUtils.startOfDay(System.currentTimeMillis());
        if (textSize == 3)
            now += DateUtils.DAY_IN_MILLIS;
        editor.putLong("appwidget_ADD_TIME_" + mAppWidgetId, now);

        MyStatusBarNotifReceiver myStatusBarNotifReceiver = new MyStatusBarNotifReceiver();
        myStatusBarNotifReceiver.scheduleStatusUpdate(context, now + DateUtils.DAY_IN_MILLIS, false);


        editor.apply();
    }

    @Override
    public int getThemeResId() {
        return R.style.my_Theme_appcompat_Activity;
    }

    @Override
    public void onCatResult(boolean isCreated, String selectedText, int position, int listId) {
        if (categoryView != null)
            categoryView.select(position, listId, selectedText);
    }

    @Override
    public void onTitleChanged(int position, String titleText) {

        selectionLabel.setText(titleText);

        updateColorOptions();
    }

    /**
     * A non-default category color shows both custom radios, customRadio1 tinted with the dark
     * variant and customRadio2 with the plain parse, and keeps each color as an Integer tag that
     * applyPreviewAlpha reads. A default color hides them and moves any check they held to black
     * or white respectively, so the checked radio is never a hidden one. Strokes are refreshed
     * either way.
     */
    public void updateColorOptions() {

        if (categoryView == null)
            return;

        if (!categoryView.isDefaultColor()) {
            customRadio2.setVisibility(View.VISIBLE);
            customRadio1.setVisibility(View.VISIBLE);
            int color1 = TaskUtils.parseDarkColor(categoryView.getColor_str());
            TaskUtils.tintBackground(customRadio1, color1);
            TaskUtils.setBackgroundStroke(customRadio1, strokeWidth, color1);
            customRadio1.setTag(color1);
            int color2 = TaskUtils.parseColorSafe(categoryView.getColor_str());
            TaskUtils.tintBackground(customRadio2, color2);
            TaskUtils.setBackgroundStroke(customRadio2, strokeWidth, color2);
            customRadio2.setTag(color2);
        } else {
            customRadio2.setVisibility(View.GONE);
            if (customRadio2.isChecked()) {
                whiteRadio.setChecked(true);
            }
            customRadio1.setVisibility(View.GONE);
            if (customRadio1.isChecked()) {
                blackRadio.setChecked(true);
            }
        }

        updateRadioTints();
    }

    @Override
    public void onColorAdded(String categoryName, int color, boolean b) {
        openCatSelector(this, categoryName, color, false, b, true, false);

    }

    @Override
    public void onConfirm() {
        showAddCategoryDialog(this, null, null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_app_widget_config);

        categoryView = findViewById(R.id.category_Layout);
        categoryView.setShowAddBtn(false);

        findViewById(R.id.select_Btn).setOnClickListener(clickListener);
        findViewById(R.id.cancel_Btn).setOnClickListener(clickListener);
        categoryView.setShowAddBtn(false);
        categoryView.setNoAllListItem(false);
        categoryView.setDepends_night_mode(false);
        categoryView.setOnCatSelectedListener(this);


        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // finish() only schedules the close, so the rest of onCreate still runs and binds every
        // view.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        colorGroup = findViewById(R.id.radio_group);

        selectionLabel = findViewById(R.id.selectlabel);
        summaryLabel = findViewById(R.id.summarylabel);

        ViewGroup linearLayout = findViewById(R.id.prevlayout);
        
        // Each sample row is a card_item_m_par plus card_item_top_par pair added to the preview
        // container. Two pairs are added, and their labels and titles get numbered placeholder
        // text.
        View item = LayoutInflater.from(this).inflate(R.layout.card_item_m_par,
                linearLayout, false);
        View item_holder = LayoutInflater.from(this).inflate(R.layout.card_item_top_par,
                linearLayout, false);
        linearLayout.addView(item);
        linearLayout.addView(item_holder);

        firstLabel = item.findViewById(R.id.first_subtitle);
        firstTitle = item_holder.findViewById(R.id.item_title);
        firstSubtitle = item_holder.findViewById(R.id.item_subtitle);
        TextView badgeSubtitle8 = item_holder.findViewById(R.id.item_badge);
        TextView item_header_fot8 = item_holder.findViewById(R.id.item_footer);

        View secondItem = LayoutInflater.from(this).inflate(R.layout.card_item_m_par,
                linearLayout, false);
        View secondItemHolder = LayoutInflater.from(this).inflate(R.layout.card_item_top_par,
                linearLayout, false);
        linearLayout.addView(secondItem);
        linearLayout.addView(secondItemHolder);

        secondLabel = secondItem.findViewById(R.id.first_subtitle);
        secondTitle = secondItemHolder.findViewById(R.id.item_title);
        secondSubtitle = secondItemHolder.findViewById(R.id.item_subtitle);
        firstLabel.setText(getString(R.string.set_daylabel) + " 1");
        secondLabel.setText(getString(R.string.set_dates) + " 1");
        firstTitle.setText(getString(R.string.event_hint) + " ..1");
        secondTitle.setText(getString(R.string.event_hint) + " ..2");

        ImageView prevIcon = findViewById(R.id.prev_icon);
        LinearLayout prevContainer = findViewById(R.id.prev_container_holder);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.default_stroke_width);
        checkedColor = ContextCompat.getColor(this, R.color.colorAccent);

        whiteRadio = findViewById(R.id.radio3);
        blackRadio = findViewById(R.id.radio1);
        customRadio2 = findViewById(R.id.radio4);
        customRadio1 = findViewById(R.id.radio2);

        // White and black radios are filled and stroked with their own color; updateRadioTints
        // later replaces the strokes with the checked or unchecked color.
        TaskUtils.tintBackground(whiteRadio, Color.WHITE);
        TaskUtils.setBackgroundStroke(whiteRadio, strokeWidth, Color.WHITE);

        TaskUtils.tintBackground(blackRadio, Color.BLACK);
        TaskUtils.setBackgroundStroke(blackRadio, strokeWidth, Color.BLACK);

        enableCheckBox = findViewById(R.id.check_enable);
        // The label reflects the checkbox state at creation; the listener set next handles later
        // changes.
        enableCheckBox.setText(getString(R.string.wdgt_enable) + " " + getString(enableCheckBox.isChecked() ? R.string.on : R.string.off));
        enableCheckBox.setOnCheckedChangeListener(new WidgetConfigCheckListener(this, item_holder, secondItemHolder, prevContainer));

        previewLayout = findViewById(R.id.prev_layout_m);


        colorGroup.setOnCheckedChangeListener(new ThemeSwitchListener(this, badgeSubtitle8, item_header_fot8, prevIcon, item_holder, secondItemHolder, prevContainer));

        alphaSeekBar = findViewById(R.id.alpha_progress);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        toggleCheckBox = findViewById(R.id.check_toggle);

        toggleCheckBox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 1));
        intervalBar = findViewById(R.id.progress_interval);
        radiusSeekBar = findViewById(R.id.corner_progress);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        intervalBar.setOnSeekBarChangeListener(this);

        // Posted runnables run after the views are attached, and the second deferred update waits
        // a further 500 ms.
        alphaSeekBar.post(new DelayedRunnable(7, this, prevContainer));

        intervalBar.post(new DeferredUpdateRunnable(this, 0));
        colorGroup.postDelayed(new DeferredUpdateRunnable(this, 1), 500);

        colorSpinner = findViewById(R.id.setting_spinner);
        ArrayList<String> list = TaskUtils.getFilterNames(this);
        // Dropping index 6 shifts the later names, so spinner positions from 6 upward refer to the
        // next name in the full filter list.
        list.remove(6);
        ColorArrayAdapter dataAdapter = new ColorArrayAdapter(this, getApplicationContext(), list);

        colorSpinner.setAdapter(dataAdapter);
        colorSpinner.setOnItemSelectedListener(new PeriodSpinnerListener(this, list, prevContainer));
        categoryView.setSelected_valI(-2);
    }


    /**
     * When enabled, spinner position 0 uses the spring color and other positions the type color
     * for that position, both at alpha 125 of 255. The color is darkened by 0.6 when black or the
     * dark custom radio is checked. When disabled, the background is transparent.
     */
    public void applyBackgroundColor(LinearLayout v) {

        boolean customSelected = blackRadio.isChecked() || customRadio1.isChecked();
        if (enableCheckBox.isChecked()) {
            // Determine the background color based on the spinner's selected item

            int periodIndex = colorSpinner.getSelectedItemPosition();
            int background = periodIndex == 0 ? ContextCompat.getColor(this, R.color.spring_colors) : TaskUtils.getColorByType(this, periodIndex);
            background = ColorUtils.setAlphaComponent(background, 125);
            v.setBackgroundColor(customSelected ? TaskUtils.darkenColor(background, 0.6f) : background);
        } else v.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The corner radius is the raw progress in pixels. Padding is a quarter of it on the sides and
     * half on top and bottom, with integer division, so progress 40 gives 10 and 20 and progress 7
     * gives 1 and 2. The preview background must be a GradientDrawable for the cast.
     */
    public void applyCornerRadius() {

        int radius = radiusSeekBar.getProgress();
        GradientDrawable gradientDrawable = (GradientDrawable) previewLayout.getBackground();
        gradientDrawable.setCornerRadius(radius);
        radius = radiusSeekBar.getProgress() / 4;

        previewLayout.setPadding(radius, 2 * radius, radius, 2 * radius);
    }

    /**
     * Every child of the radio group is cast to RadioButton. Visible ones get the accent stroke
     * when checked and light gray otherwise, and hidden ones are left alone.
     */
    public void updateRadioTints() {
        for (int i = 0; i < colorGroup.getChildCount(); i++) {
            View c = colorGroup.getChildAt(i);
            RadioButton rb = (RadioButton) c;
            if (rb.getVisibility() == View.VISIBLE) {
                int color = rb.isChecked() ? this.checkedColor : Color.LTGRAY;
                TaskUtils.setBackgroundStroke(rb, strokeWidth, color);
            }
        }
    }

    /**
     * Two fixed colors are resolved with the dark flag that black or the dark custom radio sets,
     * then given alpha 125; with the checkbox off both views become transparent.
     */
    public void applyBackgrounds(View v8, View v10) {

        boolean customSelected = blackRadio.isChecked() || customRadio1.isChecked();
        if (enableCheckBox.isChecked()) {
            int color1 = TaskUtils.parseColor(this, "#bad7f9", customSelected);
            color1 = ColorUtils.setAlphaComponent(color1, 125);
            v8.setBackgroundColor(color1);
            color1 = TaskUtils.parseColor(this, "#ffffff", customSelected);
            color1 = ColorUtils.setAlphaComponent(color1, 125);
            v10.setBackgroundColor(color1);
        } else {
            v8.setBackgroundColor(Color.TRANSPARENT);
            v10.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * The base color comes from the first checked radio in the order white, customRadio2,
     * customRadio1. Anything else, including black or no check, uses black. The checked custom
     * radio must already hold its Integer tag from updateColorOptions. The corner radius and
     * padding are reapplied afterwards.
     */
    public void applyPreviewAlpha(int transparency) {


        if (whiteRadio.isChecked()) {
            GradientDrawable gradientDrawable = (GradientDrawable) previewLayout.getBackground();
            int color = ColorUtils.setAlphaComponent(Color.WHITE, transparency);
            gradientDrawable.setColor(color);

        } else if (customRadio2.isChecked()) {
            GradientDrawable gradientDrawable = (GradientDrawable) previewLayout.getBackground();
            int color = ColorUtils.setAlphaComponent((Integer) customRadio2.getTag(), transparency);
            gradientDrawable.setColor(color);
        } else if (customRadio1.isChecked()) {
            GradientDrawable gradientDrawable = (GradientDrawable) previewLayout.getBackground();
            int color = ColorUtils.setAlphaComponent((Integer) customRadio1.getTag(), transparency);
            gradientDrawable.setColor(color);
        } else {
            GradientDrawable gradientDrawable = (GradientDrawable) previewLayout.getBackground();
            int color = ColorUtils.setAlphaComponent(Color.BLACK, transparency);
            gradientDrawable.setColor(color);
        }
        applyCornerRadius();
    }


    /**
     * Titles and the selection label take sizes[0], labels and the summary take sizes[1], and
     * subtitles take sizes[2].
     */
    public void applyTextSizes(int textSize) {

        int[] sizes = getTextSizes(getApplicationContext(), textSize);
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[0]);
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[0]);
        firstLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
        secondLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
        firstSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[2]);
        secondSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[2]);
        selectionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[0]);
        summaryLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizes[1]);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        int id = seekBar.getId();
        if (id == R.id.alpha_progress) {
            alpha = Math.max(i, 10);
        } else if (id == R.id.progress_interval) {

            if (b) {
                if (i == 0 || i == 30 || i == 60)
                    return;
                if (lastIntervalProgress < i)
                    seekBar.setProgress(lastIntervalProgress + 30);
                else
                    seekBar.setProgress(lastIntervalProgress - 30);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        if (id == R.id.progress_interval) {
            lastIntervalProgress = seekBar.getProgress();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int id = seekBar.getId();
        if (id == R.id.alpha_progress) {
            applyPreviewAlpha(alpha);
        } else if (id == R.id.progress_interval) {
            // The snapped progress 0, 30 or 60 gives the text size step 0, 1 or 2.
            applyTextSizes(seekBar.getProgress() / 30);
        } else if (id == R.id.corner_progress) {
            applyCornerRadius();
        }
    }
}
