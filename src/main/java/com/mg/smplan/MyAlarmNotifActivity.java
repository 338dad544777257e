/*
 * A full-screen alarm screen that can appear over the lock screen and turn the screen on. onCreate
 * reads a NotificationData parcel from the intent extras, colors and fills the labels, builds a
 * ripple animation over two background views, and wires the action buttons to one
 * ActionClickListener. It also schedules a timer task for the alarm's remaining ring time. Window
 * focus starts and stops the ripple, and dragging the central button scales two ring views through
 * updateScale. AlarmPlayer.active stays true from onCreate until onDestroy, which also stops the
 * animation and the timer.
 */
package com.mg.smplan;

import static android.os.Build.VERSION.SDK_INT;
import static android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
import static android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import androidx.core.content.ContextCompat;
import easing.EasingInterpolator;
import app.tasksync.RefreshTimerTask;

public class MyAlarmNotifActivity extends AppCompatActivity implements ToneHost {
    public static final int DEFAULT_STATE = 0;

    /**
     * The declared layout width of the drag button, set in onCreate; drag progress is measured in
     * multiples of it.
     */
    public float baseWidth = 0;
    /**
     * Accumulated drag. It starts equal to baseWidth, so the computed scale starts at 1, and
     * collapseViews resets it.
     */
    public float dragDistance = 0;

    public AlarmPlayer manager;
    public Timer alarmTimer = null;
    public int counter = 0;
    public AnimatorSet animatorSet;
    /**
     * Taken from the parcel, and stays 0 when none arrives; dismissAlarm passes it to muteAlarm.
     */
    public int notificationId = 0;
    public View ringView;
    /**
     * Set in onCreate only when the intent carries NotificationData.
     */
    public View[] animationViews;

    /**
     * Target scale for the ring views; updateScale keeps it between 1 and 4.4.
     */
    public float scale = 1f;
    public float currentScale = 1f;
    public final AnimatorSet idleAnimatorSet = new AnimatorSet();

    /**
     * Keeps startAnimation and stopAnimation from starting the set twice or tearing it down while
     * it is idle.
     */
    public boolean isAnimating = false;


    /**
     * Adds only the larger of dx and dy. With baseWidth 100, a move of dx 30, dy 10 takes
     * dragDistance from 100 to 130 and the scale to 1.3, while a total below 100 is clamped up to
     * scale 1.
     */
    public static void updateScale(MyAlarmNotifActivity context, float dx, float dy) {
        context.dragDistance += Math.max(dx, dy);

        if (context.dragDistance < 4.4f * context.baseWidth) {
            float scale = context.dragDistance / context.baseWidth;

            // The inner assignment is replaced at once by the clamped result.
            context.scale = Math.max(1, Math.min(context.scale = scale, 4.4f));

            new Handler().post(new ScaleTask(context, 0));

        } else {
            // Once the drag reaches 4.4 widths (440 for a width of 100), the scale stays at the
            // maximum and an extra ScaleTask in mode 1 is posted on the ring view.
            context.scale = 4.4f;

            new Handler().post(new ScaleTask(context, 0));

            context.ringView.post(new ScaleTask(context, 1));
        }
    }

    /**
     * Any direction other than "UP" shrinks the view back to 1 in 40 ms; "UP" grows it to 4.4 in
     * 80 ms. Both also fade the alpha from 0.5 to 1.
     */
    public static void animateScale(View view, String direction) {
        float toXY;
        long duration;
        EasingInterpolator interpolator;
        if ("UP".equals(direction)) {
            toXY = 4.4f;
            duration = 80;
            interpolator = new EasingInterpolator(0);
        } else {
            toXY = 1;
            duration = 40;
            interpolator = new EasingInterpolator(2);
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", toXY);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", toXY);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "Alpha", 0.5f, 1f);
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        alphaAnimator.setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.play(scaleX).with(scaleY).with(alphaAnimator);
        set.setInterpolator(interpolator);
        set.start();
    }


    /**
     * Ends the set and then hides the ripple views, so nothing stays visible while the window
     * lacks focus.
     */
    public final void stopAnimation() {
        if (isAnimating) {
            animatorSet.end();
            animatorSet.cancel();

            for (View view : animationViews) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
            }

            // Mark that the animationSet is not running
            isAnimating = false;
        }
    }

    /**
     * Implements ToneHost by handing out the activity itself.
     */
    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared player's prefs and lastStartMillis feed the timer delay computed below.
        manager = AlarmPlayer.getInstance(this);

        setContentView(R.layout.ac_ui);

        // Marks the alarm screen as shown; onDestroy clears it.
        AlarmPlayer.active = true;

        // From API 27 the activity methods handle showing over the lock screen and turning the
        // screen on, and below API 29 the fullscreen and keep-on flags are still added. Older
        // releases use window flags for all of it.
        if (SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (SDK_INT < Build.VERSION_CODES.Q)
                getWindow().addFlags(
                        FLAG_FULLSCREEN
                                | FLAG_KEEP_SCREEN_ON
                                | FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else
            getWindow().addFlags(
                    FLAG_TURN_SCREEN_ON |
                            FLAG_SHOW_WHEN_LOCKED |
                            FLAG_FULLSCREEN |
                            FLAG_KEEP_SCREEN_ON |
                            FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            );

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        // The later call replaces the NOSENSOR request and locks the current orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // requestDismissKeyguard exists only from API 26; a null callback means the result is not
        // observed.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            //noinspection ConstantConditions
            keyguardManager.requestDismissKeyguard(this, null);
        }

        TextView title = findViewById(R.id.txt_helo);
        int textColor = ContextCompat.getColor(this, R.color.lip_text_color);
        Drawable dc = TaskUtils.getTintedDrawable(R.drawable.ic_ico_bell, title.getContext(), textColor);
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, dc);
        title.setMaxLines(2);
        Integer notifSummaryOrientaiton = 0;
        title.setTag(notifSummaryOrientaiton);


        TextView labelSummary = findViewById(R.id.txt_alarm_count);
        TextView clock = findViewById(R.id.txt_alarm_label);

        TextView timerText = findViewById(R.id.txt_alarm_timer);
        MaterialButton snoozeButton = findViewById(R.id.dismissAlarm);

        TextView dateText = findViewById(R.id.txt_alarm_time);

        MaterialButton btnDismiss = findViewById(R.id.button_cancel);
        btnDismiss.setText(R.string.actionDismiss);

        ViewGroup btnDismissContainer = ((ViewGroup) btnDismiss.getParent());
        btnDismissContainer.setVisibility(View.GONE);

        MaterialButton btnOk = findViewById(R.id.button_save);
        View ring1 = findViewById(R.id.view_alarm);

        ringView = findViewById(R.id.progress_view);

        // The declared layout width is used because the view has not been measured yet in
        // onCreate.
        View bview = (MaterialButton) findViewById(R.id.ic_my_plon_ico);
        baseWidth = this.dragDistance = bview.getLayoutParams().width;

        int mainColor = ContextCompat.getColor(this, R.color.lip_text_color);

        final View[] views = new View[]{ring1, ringView};

        // The touch listener and the gesture listener both get the two ring views, so drags can
        // scale them and collapseViews can bring them back.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureListener(this, ring1, views));
        bview.setOnTouchListener(new ViewTouchListener(this, views, gestureDetector));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            NotificationData rData = extras.getParcelable("com.mg.smplan.f_alarm");

            // Without a parcel, none of the setup below runs: no timer, no ripple views and no
            // click handlers.
            if (rData != null) {
                NotificationData notificationData = rData;
                notificationId = notificationData.notificationId;

                int accentColor = ContextCompat.getColor(this, R.color.lip_accent_color);
                int strokeWidth = getResources().getDimensionPixelSize(R.dimen._1sdp) / 4;

                // The drawable is mutated so changes stay on this view. It gets a transparent fill
                // with an accent stroke, and with useLevel on a ring-shaped drawable draws only as
                // much as its level allows.
                GradientDrawable background = (GradientDrawable) ring1.getBackground().mutate();
                background.setColor(0);
                background.setStroke(strokeWidth, accentColor);
                background.setUseLevel(true);
                ring1.setBackground(background);

                TaskUtils.tintBackground(ringView, accentColor);

                // Cancels any earlier timer so only one task stays scheduled.
                if (alarmTimer != null) {
                    alarmTimer.cancel();
                    alarmTimer.purge();
                    alarmTimer = null;
                }

                long millis = 0;
                alarmTimer = new Timer();
                TimerTask updateAlarmTimerTask = new RefreshTimerTask(this, 1);
                // While an alarm is ringing, the delay is the remaining ring time: a 60000 ms
                // timeout started 15000 ms ago gives 45000, and an overrun gives 0. With no
                // ringing alarm the delay stays 0 and the task runs at once.
                if (AlarmPlayer.alarmId != 0) {
                    millis = manager.getPrefs().getTimeoutMillis();
                    if (manager.lastStartMillis != 0) {
                        millis -= Math.abs(System.currentTimeMillis() - manager.lastStartMillis);
                        if (millis < 0)
                            millis = 0;
                    }
                }
                alarmTimer.schedule(updateAlarmTimerTask, millis);

                int gr = Color.parseColor("#14bd6a");
                // An alarm whose color equals this fixed constant is handled as special: its
                // snooze, date and done controls are hidden.
                boolean isSpecialAlarm = notificationData.color == gr;

                boolean isDefaultColor = notificationData.color == mainColor;
                int alarmColor = notificationData.color;
                // The default text color would blend into the screen, so the share color is used
                // in its place.
                if (isDefaultColor)
                    alarmColor = ContextCompat.getColor(this, R.color.lip_share_color);

                animatorSet = new AnimatorSet();
                ArrayList<Animator> animatorList = new ArrayList<>();

                View animView1 = (View) findViewById(R.id.backView);
                View animView2 = (View) findViewById(R.id.backViewSub);

                animationViews = new View[]{animView1, animView2};
                TaskUtils.tintBackground(animationViews[0], alarmColor);
                TaskUtils.setBackgroundStroke(animationViews[0], 0, 0);
                TaskUtils.tintBackground(animationViews[1], alarmColor);
                TaskUtils.setBackgroundStroke(animationViews[1], 0, 0);

                // Four phases, each 2200 ms long, start 2200 ms apart. View 0 grows from 1 to 3 at
                // 0 ms and view 1 at 2200 ms, then view 0 shrinks back at 4400 ms and view 1 at
                // 6600 ms, so the cycle ends at 8800 ms.
                for (int i = 0; i < 4; i++) {
                    View rippleView;
                    float initScale, endScale, initAlpha, endAlpha;
                    if (i < 2) {
                        rippleView = animationViews[i];
                        initScale = 1f;
                        endScale = 3f;
                        initAlpha = 0.01f;
                        endAlpha = 0.4f;
                    } else {
                        rippleView = animationViews[i - 2];
                        initScale = 3f;
                        endScale = 1f;
                        initAlpha = 0.4f;
                        endAlpha = 0.01f;
                    }

                    AnimatorSet rippleAnimation = new AnimatorSet();
                    rippleAnimation
                            .play(ObjectAnimator.ofFloat(rippleView, "ScaleX", initScale, endScale))
                            .with(ObjectAnimator.ofFloat(rippleView, "ScaleY", initScale, endScale))
                            .with(ObjectAnimator.ofFloat(rippleView, "Alpha", initAlpha, endAlpha))
                            .with(ObjectAnimator.ofFloat(rippleView, "Alpha", endAlpha, initAlpha));

                    rippleAnimation.setStartDelay(1100 * 2 * i);
                    rippleAnimation.setDuration(2200);
                    if (i < 2)
                        rippleAnimation.setInterpolator(new AccelerateInterpolator());
                    else
                        rippleAnimation.setInterpolator(new DecelerateInterpolator());

                    animatorList.add(rippleAnimation);
                }

                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.playTogether(animatorList);

                animatorSet.addListener(new AnimatorEndListener(this));

                title.setTag(0);

                labelSummary.setTextColor(notificationData.color);

                // The snooze button's visibility set here decides, further down, which icon it
                // gets and whether the preference may show it.
                if (isSpecialAlarm || !notificationData.showTime) {
                    snoozeButton.setVisibility(View.INVISIBLE);
                    dateText.setVisibility(View.INVISIBLE);
                } else {
                    snoozeButton.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);

                    String postPocetak = getString(R.string.postPonedTo);
                    Context context = getApplicationContext();

                    // The snooze target is now plus snoozeMinutes; for example, 10 minutes adds
                    // 600000 ms.
                    long postTime = System.currentTimeMillis() + notificationData.snoozeMinutes * 60L * 1000L;
                    dateText.setText(postPocetak + " " + TaskUtils.buildDateText(context, postTime, false, false, false, "", false));
                }

                String summaryTekst = notificationData.title;
                if (summaryTekst == null)
                    summaryTekst = "";
                // Colons are removed from the title before it is shown.
                summaryTekst = summaryTekst.replace(":", "");
                labelSummary.setText(summaryTekst);

                clock.setTextColor(alarmColor);
                int bacStara = TaskUtils.withAlpha(alarmColor, 155);
                TaskUtils.tintBackground(timerText, bacStara);
                TaskUtils.setBackgroundStroke(timerText, 0, alarmColor);

                // Black text on the default color and white text on any other color.
                if (isDefaultColor)
                    timerText.setTextColor(0xff000000);
                else
                    timerText.setTextColor(0xffffffff);

                // The clock shows the current time, and the timer label shows the abbreviated
                // weekday and date.
                long start = System.currentTimeMillis();
                int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
                clock.setText(TaskUtils.formatTime(start));
                timerText.setText(DateUtils.formatDateTime(this, start, flags));

                ViewGroup actionContainer = findViewById(R.id.showText);
                title.setText(notificationData.message);

                ActionClickListener acl = new ActionClickListener(this, isSpecialAlarm, notificationData, title, btnDismissContainer);

                // For a task that is already done, neither button gets a click handler.
                if (!notificationData.isDone) {
                    // The mark-as-done button needs all three: not special, snoozing shown, and
                    // TaskUtils.isDismissAllowed.
                    if (!isSpecialAlarm && notificationData.showSnooze && TaskUtils.isDismissAllowed) {
                        btnOk.setVisibility(View.VISIBLE);

                        summaryTekst = getString(R.string.markAsDone);
                        try {
                            summaryTekst = summaryTekst.replace(":", "");
                            summaryTekst = summaryTekst.trim();
                        } catch (Exception ignored) {
                        }

                        btnOk.setText(summaryTekst);
                        btnOk.setOnClickListener(acl);
                    } else
                        btnOk.setVisibility(View.GONE);

                    btnDismiss.setOnClickListener(acl);
                }

                boolean showPostpone = false;
                // This applies only when the snooze button is hidden; the preference
                // "alwz_shw_snz" (default true) can then bring it back unless the task is done.
                if (snoozeButton.getVisibility() != View.VISIBLE) {
                    showPostpone = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("alwz_shw_snz", true);
                    if (notificationData.isDone)
                        showPostpone = false;
                }

                // Because showPostpone can be true only while the button is hidden, at most one of
                // these two branches runs.
                if (snoozeButton.getVisibility() == View.VISIBLE) {
                    snoozeButton.setIconResource(R.drawable.ic_ico_done);
                    snoozeButton.setOnClickListener(acl);

                    Drawable d = TaskUtils.getTintedDrawable(R.drawable.ic_snooze, this, ContextCompat.getColor(this, R.color.lip_snooze_color));
                    if (TaskUtils.iconsOnLeft)
                        dateText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    else
                        dateText.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
                }
                if (showPostpone) {
                    snoozeButton.setVisibility(View.VISIBLE);

                    snoozeButton.setIconResource(R.drawable.ic_snooze);
                    snoozeButton.setOnClickListener(acl);
                }

                // Taps on the text area also go to the shared action listener.
                actionContainer.setOnClickListener(acl);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Clears the active flag before teardown, so AlarmPlayer no longer treats the screen
        // as shown.
        AlarmPlayer.active = false;
        stopAnimation();

        // Cancels the timer so no task stays scheduled after the screen is gone.
        Timer sta = this.alarmTimer;
        if (sta != null) {
            sta.cancel();
            sta.purge();
            this.alarmTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Called on the timer thread when the alarm's ring time is over: the screen closes.
     */
    public final void onTimerTick() {
        // Runs on the timer thread, so finish is posted to the UI thread.
        runOnUiThread(this::finish);
    }

    /**
     * Shrinks the views back to scale 1 and resets the drag state, so the next drag again starts
     * at scale 1.
     */
    public final void collapseViews(View[] views) {
        for (View view : views) {
            animateScale(view, "DN");
        }

        currentScale = 1f;
        dragDistance = baseWidth;
    }

    public final void dismissAlarm() {
        // The last argument is true only when AlarmPlayer.loopMode is 1.
        TaskUtils.muteAlarm(getApplicationContext(), notificationId, false, AlarmPlayer.loopMode == 1);
        finish();

        // This must follow finish for the exit transition to apply.
        overridePendingTransition(R.anim.hold, R.anim.delay_start);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        // The ripple runs only while the window has focus.
        if (hasFocus)
            startAnimation();
        else
            stopAnimation();
    }

    public final void startAnimation() {
        // If the animationSets aren't already running
        if (!isAnimating) {
            // Mark that the animationSets are running
            isAnimating = true;

            // The views are made visible again because stopAnimation hid them.
            View[] views = animationViews;
            for (View view : views) {
                view.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
        }
    }
    /**
     * Alarm details passed in the intent as a Parcelable. writeToParcel and the Parcel constructor
     * must keep the same field order.
     */
    public static class NotificationData
            implements Parcelable
    {
        /**
         * Android looks up a static field named CREATOR to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<NotificationData> CREATOR = new NotificationDataCreator();
        public final int notificationId;
        public final String title;
        public final String message;
        public final int color;
        public final boolean isRepeating;
        public final boolean showSnooze;
        public final boolean showTime;
        public final int snoozeMinutes;
        public final boolean isDone;
        public final int snoozeNumber;
        public final boolean isEnabled;

        /**
         * The booleans come in the order showSnooze, isEnabled, showTime, and callers must match
         * that order by position.
         */
        public NotificationData(int notificationId, String title, String message, int color, boolean isRepeating, boolean showSnooze, boolean isEnabled, boolean showTime, int snoozeNumber, int snoozeMinutes, boolean isDone)
        {
            this.notificationId = notificationId;
            this.title = title;
            this.message = message;
            this.color = color;

            this.isRepeating = isRepeating;
            this.showSnooze = showSnooze;

            this.isEnabled = isEnabled;
            this.showTime = showTime;
            this.snoozeNumber = snoozeNumber;
            this.snoozeMinutes = snoozeMinutes;
            this.isDone = isDone;
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel out, int flags)
        {
            // Strings may be null, and each boolean is written as one byte, 1 or 0.
            out.writeInt(this.notificationId);
            out.writeString(this.title);
            out.writeString(this.message);
            out.writeInt(this.color);

            out.writeByte((byte)(this.isRepeating ? 1 : 0));
            out.writeByte((byte)(this.showSnooze ? 1 : 0));

            out.writeByte((byte)(this.isEnabled ? 1 : 0));
            out.writeByte((byte)(this.showTime ? 1 : 0));
            out.writeInt(this.snoozeNumber);
            out.writeInt(this.snoozeMinutes);
            out.writeByte((byte)(this.isDone ? 1 : 0));
        }

        /**
         * Reads the fields in the order they were written; any nonzero byte counts as true.
         */
        public NotificationData(Parcel in)
        {
            this.notificationId = in.readInt();
            this.title = in.readString();
            this.message = in.readString();
            this.color = in.readInt();

            this.isRepeating = (in.readByte() != 0);
            this.showSnooze = (in.readByte() != 0);

            this.isEnabled = (in.readByte() != 0);
            this.showTime = (in.readByte() != 0);
            this.snoozeNumber = in.readInt();
            this.snoozeMinutes = in.readInt();
            this.isDone = (in.readByte() != 0);
        }
    }
}
