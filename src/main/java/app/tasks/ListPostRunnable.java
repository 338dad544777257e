package app.tasks;

import views.ViewTintCompat;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.preference.Preference;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.mg.smplan.AddCategoryDialog;
import com.mg.smplan.AlarmUtils;
import com.mg.smplan.BaseListFragment;
import com.mg.smplan.CategorySelectorFragment;
import com.mg.smplan.ColorCell;
import com.mg.smplan.ListCategoryFragment;
import com.mg.smplan.MainActivity;
import com.mg.smplan.MyColorPicker;
import com.mg.smplan.OptimizedSettingsActivity;
import com.mg.smplan.R;
import com.mg.smplan.SmPlanApp;
import com.mg.smplan.SplashActivity;
import com.mg.smplan.TaskListFragment;

import app.alarm.SettleRunnable;
import app.tasksync.TaskSyncTask;
import graphics.ColorUtils;
import graphics.FontProvider;
import fonts.FontRequestResult;
import emoji.EmojiMetadata;
import loaders.DrawableLoader;
import scroll.FastScrollController;
import animator.AnimatorUtil;
import navigation.ActivityNavClickListener;
import spring.AnimationHandler;
import spring.DynamicAnimation;
import spring.FrameCallbackProvider;
import spring.FrameRunnable;
import spring.SpringForce;
import spring.MassState;
import delayed.DelayedTask;
import queue.QueueHolder;
import executor.QueueExecutor;
import utils.ProductParamsBuilder;
import utils.AppUtils;
import com.mg.smplan.SelectionMarker;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

// Отложенное действие: что выполнить, выбирается по номеру action
public final class ListPostRunnable implements Runnable {

    public final Object target;
    public final int action;

    public ListPostRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    /**
     * Each action expects a specific target type; a mismatched target throws ClassCastException.
     */
    @Override
    public final void run() {
        switch (action) {
            case 0: // TaskUtils — пересоздать Activity
                Activity activity = (Activity) target;
                // A finishing activity is never recreated.
                if (activity.isFinishing()) break;

                int api = Build.VERSION.SDK_INT;
                if (api >= Build.VERSION_CODES.P) {
                    // API 28+: публичный метод, без reflection
                    activity.recreate();
                    break;
                }
                // On O and O_MR1 the tracked path needs the reflected method; on other levels
                // below P it still registers callbacks but ends in recreate().
                boolean isOreo = api == Build.VERSION_CODES.O || api == Build.VERSION_CODES.O_MR1;
                Method relaunchMethod = TaskUtils.relaunchMethod;
                // Every "break relaunch" leaves this block and falls through to the plain
                // recreate() below.
                relaunch:
                if ((!isOreo || relaunchMethod != null)
                        && (TaskUtils.activitiesField != null || TaskUtils.activityRecordsField != null)) {
                    Object token;
                    Object ar;
                    Application application;
                    RecreateLifecycleCallbacks callbacks;
                    try {
                        // A missing token or record means the activity can't be tracked, so the
                        // plain recreate is used.
                        token = TaskUtils.activityTokens.get(activity);
                        if (token == null) {
                            break relaunch;
                        }
                        ar = TaskUtils.activityRecords.get(activity);
                        if (ar == null) {
                            break relaunch;
                        }
                        application = activity.getApplication();
                        // Callbacks are registered before the relaunch so they observe it; if
                        // registration throws, nothing was posted yet and the fallback runs.
                        callbacks = new RecreateLifecycleCallbacks(activity);
                        application.registerActivityLifecycleCallbacks(callbacks);
                    } catch (Throwable t) {
                        break relaunch;
                    }

                    try {
                        // Posted rather than run inline, so it executes on the main handler after
                        // the current message.
                        TaskUtils.mainHandler.post(new AlarmToneParams(0, callbacks, token));

                        try {
                            if (isOreo) {
                                Object configChanges = 0;
                                // Nine arguments, with configChanges boxed as 0; the count and
                                // order must match the reflected method's parameters.
                                final Object[] args = new Object[]{
                                        token, null, null, configChanges,
                                        false, null, null, false, false
                                };
                                relaunchMethod.invoke(
                                        ar, args);
                            } else {
                                activity.recreate();
                            }
                        } finally {
                            // In finally, so the second message is posted even when the relaunch
                            // throws.
                            TaskUtils.mainHandler.post(new AlarmToneParams(application, callbacks, 1, false));
                        }
                        // Skips the fallback; it is reached only when the relaunch did not throw.
                        break;
                    } catch (Throwable t) {
                        // ошибка reflection — ниже обычный recreate
                    }
                }
                activity.recreate();
                break;
            case 1: // SettleRunnable
                final SettleRunnable settleRunnable = (SettleRunnable) target;
                // Cleared before settling, so the runnable no longer counts as pending while
                // settle runs.
                settleRunnable.settlePending = false;
                final SideSheetBehavior behavior = (SideSheetBehavior) settleRunnable.sheet;
                if (behavior.i != null && behavior.i.g()) {
                    settleRunnable.settle(settleRunnable.targetState);
                } else if (behavior.h == SideSheetBehavior.STATE_SETTLING) {
                    behavior.s(settleRunnable.targetState);
                }
                break;
            case 2: // TaskSyncTask — показать индикатор
                final MainActivity activity1 = (MainActivity) ((TaskSyncTask) target).activityRef.get();
                activity1.swipeRefresh.setRefreshing(true);
                break;
            case 3: // invalidateMenu
                final ComponentActivity componentActivity = (ComponentActivity) target;
                componentActivity.invalidateMenu();
                break;
            case 4:
                final androidx.activity.k_2 runnableHolder = (androidx.activity.k_2) target;
                // The held runnable runs at most once; it is cleared only after run() returns.
                if (runnableHolder.j != null) {
                    runnableHolder.j.run();
                    runnableHolder.j = null;
                }
                break;
            case 5:
                androidx.activity.l_2 activityStateHelper = (androidx.activity.l_2) target;
                androidx.activity.l_2.a(activityStateHelper);
                break;
            case 6: // FontRequest emoji compat
                final androidx.emoji2.text.r_2 loader = (androidx.emoji2.text.r_2) target;
                // A null p means nobody is waiting for the result, so nothing is fetched.
                synchronized (loader.l) {
                    if (loader.p == null) {
                        break;
                    }
                }
                try {
                    FontRequestResult fetchResult = loader.d();
                    final int resultCode = fetchResult.statusCode;
                    if (resultCode == 2) {
                        synchronized (loader.l) {
                        }
                    }

                    // Any non-zero status is thrown and handled by the catch below, which reports
                    // onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }

                    EmojiMetadata metadata;
                    try {
                        // Nested trace sections; the finally blocks keep every beginSection paired
                        // with an endSection even on failure.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        Typeface typeface = FontProvider.impl.createFromFontInfo(
                                loader.i, new FontRequestResult[]{fetchResult}, 0);
                        MappedByteBuffer buffer = android.support.v4.media.session.a_2.O(loader.i,
                                fetchResult.uri);
                        // Both the typeface and the mapped buffer are required; either being null
                        // is treated as a failure.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadata = new EmojiMetadata(typeface,
                                    DrawableLoader.parseMetadata(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }

                    synchronized (loader.l) {
                        // The callback is read under the same lock used for the null check above.
                        AnimatorUtil multiFolderSortController = loader.p;
                        if (multiFolderSortController != null) {
                            multiFolderSortController.onLoaded(metadata);
                        }
                    }
                    // b() is called on both the success and the failure path.
                    loader.b();
                } catch (Throwable throwable) {
                    synchronized (loader.l) {
                        AnimatorUtil multiFolderSortController2 = loader.p;
                        if (multiFolderSortController2 != null) {
                            multiFolderSortController2.onFailed(throwable);
                        }
                    }
                    loader.b();
                }
                break;
            case 7:
                androidx.lifecycle.H_2 processLifeCycleState = (androidx.lifecycle.H_2) target;
                // ON_PAUSE is sent when j is 0; ON_STOP also requires k, so a stop is never sent
                // before a pause.
                if (processLifeCycleState.j == 0) {
                    processLifeCycleState.k = true;
                    processLifeCycleState.n.e(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (processLifeCycleState.i == 0 && processLifeCycleState.k) {
                    processLifeCycleState.n.e(androidx.lifecycle.m_2.ON_STOP);
                    processLifeCycleState.l = true;
                }
                break;
            case 8:
                // animation frame tick
                ActivityNavClickListener frameScheduler = ((AnimationHandler) target).c;
                // One timestamp is shared by every animation in this tick, so they all advance
                // against the same frame time.
                long j = SystemClock.uptimeMillis();
                AnimationHandler animationHandler = (AnimationHandler) frameScheduler.animationHandler;
                long uptimeMillis = SystemClock.uptimeMillis();
                for (int i2 = 0; i2 < animationHandler.b.size(); i2++) {
                    DynamicAnimation dynamicAnimation = (DynamicAnimation) animationHandler.b.get(i2);
                    if (dynamicAnimation != null) {
                        Long l = (Long) animationHandler.a.get(dynamicAnimation);
                        // A time entry still in the future (or equal to now) leaves the animation
                        // untouched this frame; once passed, the entry is dropped for good.
                        if (l == null || l < uptimeMillis) {
                            animationHandler.a.remove(dynamicAnimation);
                            long j2 = dynamicAnimation.f;
                            // An f of 0 marks the first frame: only the start time is recorded and
                            // the current value reported, with no spring step.
                            if (j2 == 0) {
                                dynamicAnimation.f = j;
                                dynamicAnimation.c(dynamicAnimation.b);
                            } else {
                                long j3 = j - j2;
                                dynamicAnimation.f = j;
                                float f = DynamicAnimation.b().g;
                                // Elapsed time is divided by g before stepping. For example, 16 ms
                                // with g = 0.5 becomes 32 ms. When g is 0 the step is 2147483647
                                // instead of the result of a division by zero.
                                long j4 = f == 0.0f ? 2147483647L : (long) (((float) j3) / f);
                                boolean z3;
                                if (dynamicAnimation.l) {
                                    float f3 = dynamicAnimation.k;
                                    // Float.MAX_VALUE in k is the "no pending value" sentinel; it
                                    // is reset to that once consumed.
                                    if (f3 != Float.MAX_VALUE) {
                                        dynamicAnimation.j.i = f3;
                                        dynamicAnimation.k = Float.MAX_VALUE;
                                    }
                                    dynamicAnimation.b = (float) dynamicAnimation.j.i;
                                    dynamicAnimation.a = 0.0f;
                                    dynamicAnimation.l = false;
                                    z3 = true;
                                } else {
                                    if (dynamicAnimation.k != Float.MAX_VALUE) {
                                        SpringForce springForce = dynamicAnimation.j;
                                        float f2 = dynamicAnimation.b;
                                        double d = dynamicAnimation.a;
                                        // A pending target k is applied mid-frame: step half the
                                        // interval toward the old target i, switch to k, then step
                                        // the other half. For example, j4 = 16 gives two 8 ms
                                        // steps; an odd j4 = 17 gives two 8 ms steps.
                                        long j5 = j4 / 2;
                                        MassState updateValues = springForce.a(f2, d, j5);
                                        SpringForce springForce2 = dynamicAnimation.j;
                                        springForce2.i = dynamicAnimation.k;
                                        dynamicAnimation.k = Float.MAX_VALUE;
                                        MassState updateValues2 = springForce2.a(updateValues.a, updateValues.b, j5);
                                        dynamicAnimation.b = updateValues2.a;
                                        dynamicAnimation.a = updateValues2.b;
                                    } else {
                                        MassState updateValues3 = dynamicAnimation.j.a(dynamicAnimation.b, dynamicAnimation.a, j4);
                                        dynamicAnimation.b = updateValues3.a;
                                        dynamicAnimation.a = updateValues3.b;
                                    }
                                    // -3.4028235E38f is -Float.MAX_VALUE, so the value is kept
                                    // within the finite float range.
                                    dynamicAnimation.b = Math.max(dynamicAnimation.b, -3.4028235E38f);
                                    dynamicAnimation.b = Math.min(dynamicAnimation.b, Float.MAX_VALUE);
                                    SpringForce spring = dynamicAnimation.j;
                                    // равновесие: скорость и отклонение ниже порогов пружины
                                    if (Math.abs(dynamicAnimation.a) < spring.e
                                            && Math.abs(dynamicAnimation.b - (float) spring.i) < spring.d) {
                                        dynamicAnimation.b = (float) dynamicAnimation.j.i;
                                        dynamicAnimation.a = 0.0f;
                                        z3 = true;
                                    } else {
                                        z3 = false;
                                    }
                                }
                                // Clamped again here so the jump-to-end branch is bounded too.
                                dynamicAnimation.b = Math.min(dynamicAnimation.b, Float.MAX_VALUE);
                                dynamicAnimation.b = Math.max(dynamicAnimation.b, -3.4028235E38f);
                                dynamicAnimation.c(dynamicAnimation.b);
                                // On finish the slot is set to null instead of removed, so the
                                // indices of the outer loop stay valid; f flags the list for
                                // compaction after the loop.
                                if (z3) {
                                    dynamicAnimation.e = false;
                                    AnimationHandler animationHandler2 = DynamicAnimation.b();
                                    animationHandler2.a.remove(dynamicAnimation);
                                    int indexOf = animationHandler2.b.indexOf(dynamicAnimation);
                                    if (indexOf >= 0) {
                                        animationHandler2.b.set(indexOf, null);
                                        animationHandler2.f = true;
                                    }
                                    // Resetting f to 0 makes a restarted animation take the
                                    // first-frame path again.
                                    dynamicAnimation.f = 0;
                                    ArrayList endListeners = dynamicAnimation.h;
                                    for (int i3 = 0; i3 < endListeners.size(); i3++) {
                                        if (endListeners.get(i3) != null) {
                                            AppUtils.unsupported(endListeners.get(i3));
                                            throw null;
                                        }
                                    }
                                    for (int i4 = endListeners.size() - 1; i4 >= 0; i4--) {
                                        if (endListeners.get(i4) == null) {
                                            endListeners.remove(i4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (animationHandler.f) {
                    // Nulls are removed back to front so removals don't shift indices still to be
                    // visited.
                    for (int size = animationHandler.b.size() - 1; size >= 0; size--) {
                        if (animationHandler.b.get(size) == null) {
                            animationHandler.b.remove(size);
                        }
                    }
                    if (animationHandler.b.size() == 0 && Build.VERSION.SDK_INT >= 33) {
                        ProductParamsBuilder provider = animationHandler.h;
                        ValueAnimator.unregisterDurationScaleChangeListener((FrameCallbackProvider) provider.callback);
                        provider.callback = null;
                    }
                    animationHandler.f = false;
                }
                // A new frame callback is posted only while animations remain; an empty list ends
                // the frame loop.
                if (animationHandler.b.size() > 0) {
                    ProductParamsBuilder provider2 = animationHandler.e;
                    FrameRunnable postFrameCallbackRunnable = new FrameRunnable(animationHandler.d);
                    ((Choreographer) provider2.callback).postFrameCallback(postFrameCallbackRunnable);
                    break;
                }
                break;
            case 9:
                final MaterialButton materialButton = (MaterialButton) target;
                MaterialButton.a(materialButton);
                break;
            case 10:
                ((com.google.android.material.textfield.d_2) target).t(true);
                break;
            case 11:
                final com.google.android.material.textfield.l_2 dropdownEndIconDelegate =
                        (com.google.android.material.textfield.l_2) target;
                boolean isPopupShowing = dropdownEndIconDelegate.h.isPopupShowing();
                dropdownEndIconDelegate.t(isPopupShowing);
                // The popup state is stored after t() has been applied with it.
                dropdownEndIconDelegate.m = isPopupShowing;
                break;
            case 12:
                ((TextInputLayout) target).m.requestLayout();
                break;
            case 13:
                CategorySelectorFragment categorySelectorFragment = (CategorySelectorFragment) target;
                categorySelectorFragment.listener.i0(categorySelectorFragment.checkedPos);
                break;
            case 14:
                BaseListFragment listCategoryFragment = (ListCategoryFragment) target;
                listCategoryFragment.list.setBackgroundColor(listCategoryFragment.colorPrimary);
                break;
            case 15:
                MainActivity mainActivity = (MainActivity) ((androidx.appcompat.widget.S0_2) target).j;
                AlarmUtils.showWithAnimation(mainActivity.getApplicationContext(), mainActivity.checkGroup, android.R.anim.slide_in_left, 0);
                break;
            case 16: // MyColorPicker — обработка выбора цвета
                MyColorPicker myColorPicker = (MyColorPicker) target;
                final ColorCell colorCell = myColorPicker.selectedCell;
                if (colorCell != null) {
                    SelectionMarker colorSelectListener = myColorPicker.colorSelectListener;
                    int originalColor = colorCell.color;
                    int displayColor = myColorPicker.getDisplayColor(originalColor);
                    // Only an AddCategoryDialog listener is supported; any other type fails this
                    // cast.
                    final AddCategoryDialog addCategoryDialog = (AddCategoryDialog) colorSelectListener;
                    // selectedColor keeps the picked color; displayColor is the variant returned
                    // by getDisplayColor, used for the dialog visuals.
                    addCategoryDialog.selectedColor = originalColor;
                    addCategoryDialog.displayColor = displayColor;

                    // Применить цвет на окно диалога
                    if (addCategoryDialog.getDialog() != null) {
                        Window window = addCategoryDialog.getDialog().getWindow();
                        if (window != null) {
                            try {
                                // Пытаемся работать с InsetDrawable
                                Drawable drawable = window.getDecorView().getBackground();
                                // A background that isn't an InsetDrawable throws
                                // ClassCastException; a null one throws on setColorFilter. Both
                                // fall back to tinting the whole decor view.
                                InsetDrawable insetDrawable = (InsetDrawable) drawable;
                                insetDrawable.setColorFilter(new PorterDuffColorFilter(displayColor, PorterDuff.Mode.SRC_IN));
                                window.getDecorView().setBackground(insetDrawable);
                            } catch (Exception e) {
                                ColorStateList backgroundTintList = ColorStateList.valueOf(displayColor);
                                ViewTintCompat.setBackgroundTintList(window.getDecorView(), backgroundTintList);
                            }
                        }
                    }

                    // Обновить цвет hint-а полей ввода под стиль
                    int hintColor = ColorUtils.e(AlarmUtils.isDarkTheme ? Color.GRAY : AlarmUtils.darkenColor(displayColor, 0.6f), 180);
                    addCategoryDialog.inputLayout.setHintTextColor(hintColor);
                }
                break;
            case 17: // перезапуск настроек без анимации
                OptimizedSettingsActivity settingsActivity = (OptimizedSettingsActivity) target;
                // The task stack is cleared and the screen started fresh; the action string marks
                // the start as a self-recreate, and (0, 0) suppresses the transition.
                settingsActivity.finishAffinity();
                settingsActivity.startActivity(new Intent(settingsActivity, OptimizedSettingsActivity.class)
                        .setAction("com.mg.smplan.SELF_RECREATE"));
                settingsActivity.overridePendingTransition(0, 0);
                break;
            case 18:
                OptimizedSettingsActivity.GeneralSettingsFragment fragment1 = (OptimizedSettingsActivity.GeneralSettingsFragment) target;
                if (fragment1.isAdded()) {
                    OptimizedSettingsActivity activity3 = (OptimizedSettingsActivity) fragment1.getActivity();
                    if (activity3 != null) {
                        // Set before the restart is posted, so the new settings screen sees the
                        // flag.
                        SmPlanApp.debugEnabled = true;

                        // new Handler() binds to the calling thread's looper; the restart runs 1
                        // ms later as action 17.
                        Handler handler = new Handler();
                        handler.postDelayed(new ListPostRunnable(activity3, 17), 1);
                    }
                }
                break;
            case 19: // SyncSettingsFragment — заблокировать настройки синхронизации
                final OptimizedSettingsActivity.SyncSettingsFragment syncFragment = (OptimizedSettingsActivity.SyncSettingsFragment) target;
                syncFragment.syncCountPref.u(false);
                syncFragment.syncCountPref.z(syncFragment.getString(R.string.pref_sync_count_summary_syncing));
                syncFragment.fullSyncPref.A(false);
                syncFragment.fullSyncDescPref.A(false);
                OptimizedSettingsActivity.prefsLocked = true;
                // The snooze value is rewritten only when it differs from "0", which avoids a
                // redundant write and summary update.
                if (!"0".equals(syncFragment.snoozeSyncPref.d0)) {
                    AlarmUtils.syncInterval = 0;
                    syncFragment.snoozeSyncPref.H("0");
                    OptimizedSettingsActivity.updateSummary(syncFragment.snoozeSyncPref);
                }
                // Disabled in every case, whether or not the value was changed.
                syncFragment.snoozeSyncPref.u(false); // disable after setting "0"
                // Force-hide group items
                if (syncFragment.lastSyncTimePref != null) syncFragment.lastSyncTimePref.A(false);
                if (syncFragment.syncNowPref != null) syncFragment.syncNowPref.A(false);
                break;

            case 20:
                OptimizedSettingsActivity.TaskSettingsFragment taskFragment = (OptimizedSettingsActivity.TaskSettingsFragment) target;
                Preference taskCountPref = taskFragment.f(taskFragment.getString(R.string.pref_task_count));
                OptimizedSettingsActivity.updateSummary(taskCountPref);
                break;
            case 21: // Splash → MainActivity без анимации
                SplashActivity splashActivity = (SplashActivity) target;
                // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION; together with
                // overridePendingTransition(0, 0) both directions are unanimated.
                splashActivity.startActivity(new Intent(splashActivity, MainActivity.class).addFlags(65536));
                splashActivity.overridePendingTransition(0, 0);
                // Finished after the start, so the splash leaves the back stack.
                splashActivity.finish();
                break;
            case 22: // ошибки после отсоединения фрагмента игнорируются
                final TaskListFragment lf = (TaskListFragment) target;
                try {
                    // Checked at run time, since the fragment may have left its activity after
                    // this was posted.
                    if (lf.isAdded() && !lf.isDetached()) {
                        final FastScrollController fs = lf.fastScroller;
                        if (fs != null && fs.host != null) {
                            fs.refresh();
                        }
                    }
                } catch (Exception ignore) { /* no-op */ }
                break;
            case 23:
                QueueHolder queueHolder = (QueueHolder) target;
                DelayedTask delayedTask = new DelayedTask(queueHolder, 21);
                ((QueueExecutor) queueHolder.executor).execute(delayedTask);
                break;
            // Every action outside 0–23 is treated as a CarouselLayoutManager.
            default:
                CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) target;
                carouselLayoutManager.j0();
                break;
        }
    }
}
