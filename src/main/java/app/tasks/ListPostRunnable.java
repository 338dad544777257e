/*
 * Runs one deferred UI action chosen by an integer code against a target object given at
 * construction. run() casts the target to the type that code expects, so the caller must pair each
 * code with a matching target or the cast fails. The actions include recreating an activity,
 * showing the sync refresh indicator, applying a picked colour to the category dialog, restarting
 * the settings screen, locking sync preferences and refreshing the fast scroller. Code 18 queues a
 * code-17 instance of this same class on a Handler, so one action can chain into another.
 */
package app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Handler;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.preference.Preference;

import com.mg.smplan.AddCategoryDialog;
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
import com.mg.smplan.TaskUtils;

import app.tasksync.TaskSyncTask;
import fastscroll.FastScrollController;

// Отложенное действие: что выполнить, выбирается по номеру action
public final class ListPostRunnable implements Runnable {

    /**
     * Object the action works on; its runtime type must match what the chosen case casts to, or
     * run() throws ClassCastException.
     */
    public final Object target;
    /**
     * Selects the case in run(); a value with no case, such as 1 or 4, makes run() do nothing.
     */
    public final int action;

    public ListPostRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: // TaskUtils — пересоздать Activity
                Activity activity = (Activity) target;
                // A finishing activity is not recreated, because the action may arrive after the
                // activity has started closing.
                if (activity.isFinishing()) break;
                androidx.core.app.ActivityCompat.recreate(activity);
                break;
            case 2: // TaskSyncTask — показать индикатор
                // The sync task holds the activity through a reference that can be cleared; null
                // means the activity is gone, so the indicator is skipped.
                final MainActivity activity1 = (MainActivity) ((TaskSyncTask) target).activityRef.get();
                if (activity1 == null) break;
                activity1.swipeRefresh.setRefreshing(true);
                break;
            case 3: // invalidateMenu
                final ComponentActivity componentActivity = (ComponentActivity) target;
                componentActivity.invalidateMenu();
                break;
            case 13:
                CategorySelectorFragment categorySelectorFragment = (CategorySelectorFragment) target;
                // Scrolls the list so that the checked category at checkedPos comes into view.
                categorySelectorFragment.list.scrollToPosition(categorySelectorFragment.checkedPos);
                break;
            case 14:
                BaseListFragment listCategoryFragment = (ListCategoryFragment) target;
                listCategoryFragment.list.setBackgroundColor(listCategoryFragment.colorPrimary);
                break;
            case 15:
                MainActivity mainActivity = (MainActivity) target;
                TaskUtils.showWithAnimation(mainActivity.getApplicationContext(), mainActivity.checkGroup, android.R.anim.slide_in_left, 0);
                break;
            case 16: // MyColorPicker — обработка выбора цвета
                MyColorPicker myColorPicker = (MyColorPicker) target;
                final ColorCell colorCell = myColorPicker.selectedCell;
                if (colorCell != null) {
                    Object colorSelectListener = myColorPicker.colorSelectListener;
                    int originalColor = colorCell.color;
                    // The raw cell colour and the colour derived from it by getDisplayColor are
                    // kept apart: selectedColor stores the raw value and displayColor is used for
                    // painting.
                    int displayColor = myColorPicker.getDisplayColor(originalColor);
                    // The listener is cast to AddCategoryDialog, so this case works only when that
                    // dialog is the picker's listener.
                    final AddCategoryDialog addCategoryDialog = (AddCategoryDialog) colorSelectListener;
                    addCategoryDialog.selectedColor = originalColor;
                    addCategoryDialog.displayColor = displayColor;

                    // Применить цвет на окно диалога
                    if (addCategoryDialog.getDialog() != null) {
                        Window window = addCategoryDialog.getDialog().getWindow();
                        if (window != null) {
                            try {
                                // Пытаемся работать с InsetDrawable
                                Drawable drawable = window.getDecorView().getBackground();
                                // If the background is not an InsetDrawable the cast throws and
                                // the catch tints the decor view instead; a null background throws
                                // at setColorFilter and takes the same route.
                                InsetDrawable insetDrawable = (InsetDrawable) drawable;
                                insetDrawable.setColorFilter(new PorterDuffColorFilter(displayColor, PorterDuff.Mode.SRC_IN));
                                window.getDecorView().setBackground(insetDrawable);
                            } catch (Exception e) {
                                ColorStateList backgroundTintList = ColorStateList.valueOf(displayColor);
                                ViewCompat.setBackgroundTintList(window.getDecorView(), backgroundTintList);
                            }
                        }
                    }

                    // Обновить цвет hint-а полей ввода под стиль
                    int hintColor = ColorUtils.setAlphaComponent(TaskUtils.darkMode ? Color.GRAY : TaskUtils.darkenColor(displayColor, 0.6f), 180);
                    addCategoryDialog.inputLayout.setHintTextColor(ColorStateList.valueOf(hintColor));
                }
                break;
            case 17: // перезапуск настроек без анимации
                OptimizedSettingsActivity settingsActivity = (OptimizedSettingsActivity) target;
                // Finishing the whole task, then starting a fresh settings activity with the
                // self-recreate action and zero transition animations, makes the restart look like
                // an in-place redraw.
                settingsActivity.finishAffinity();
                settingsActivity.startActivity(new Intent(settingsActivity, OptimizedSettingsActivity.class)
                        .setAction("com.mg.smplan.SELF_RECREATE"));
                settingsActivity.overridePendingTransition(0, 0);
                break;
            case 18:
                OptimizedSettingsActivity.GeneralSettingsFragment fragment1 = (OptimizedSettingsActivity.GeneralSettingsFragment) target;
                // The fragment may have been removed before this ran, and then getActivity can
                // return null, so both are checked.
                if (fragment1.isAdded()) {
                    OptimizedSettingsActivity activity3 = (OptimizedSettingsActivity) fragment1.getActivity();
                    if (activity3 != null) {
                        // The debug flag is set before the restart so that the new settings
                        // activity is built with it.
                        SmPlanApp.debugEnabled = true;

                        Handler handler = new Handler();
                        // Queues the code-17 restart 1 ms later instead of calling it directly, so
                        // it runs after the current message finishes.
                        handler.postDelayed(new ListPostRunnable(activity3, 17), 1);
                    }
                }
                break;
            case 19: // SyncSettingsFragment — заблокировать настройки синхронизации
                final OptimizedSettingsActivity.SyncSettingsFragment syncFragment = (OptimizedSettingsActivity.SyncSettingsFragment) target;
                syncFragment.syncCountPref.setEnabled(false);
                syncFragment.syncCountPref.setSummary(syncFragment.getString(R.string.pref_sync_count_summary_syncing));
                syncFragment.fullSyncPref.setVisible(false);
                syncFragment.fullSyncDescPref.setVisible(false);
                // Static flag shared through OptimizedSettingsActivity, set together with hiding
                // the sync controls while syncing.
                OptimizedSettingsActivity.prefsLocked = true;
                // Only a non-zero snooze value is reset; TaskUtils.syncInterval and the preference
                // are both set to zero so the stored and in-memory values agree, and the summary
                // is refreshed to match.
                if (!"0".equals(syncFragment.snoozeSyncPref.getValue())) {
                    TaskUtils.syncInterval = 0;
                    syncFragment.snoozeSyncPref.setValue("0");
                    OptimizedSettingsActivity.updateSummary(syncFragment.snoozeSyncPref);
                }
                syncFragment.snoozeSyncPref.setEnabled(false); // disable after setting "0"
                // Force-hide group items
                if (syncFragment.lastSyncTimePref != null) syncFragment.lastSyncTimePref.setVisible(false);
                if (syncFragment.syncNowPref != null) syncFragment.syncNowPref.setVisible(false);
                break;

            case 20:
                OptimizedSettingsActivity.TaskSettingsFragment taskFragment = (OptimizedSettingsActivity.TaskSettingsFragment) target;
                // Looks the preference up by its key string and refreshes its summary.
                Preference taskCountPref = taskFragment.findPreference(taskFragment.getString(R.string.pref_task_count));
                OptimizedSettingsActivity.updateSummary(taskCountPref);
                break;
            case 21: // Splash → MainActivity без анимации
                SplashActivity splashActivity = (SplashActivity) target;
                // Opens the main screen with no transition and finishes the splash so that Back
                // does not return to it.
                splashActivity.startActivity(new Intent(splashActivity, MainActivity.class).addFlags(65536));
                splashActivity.overridePendingTransition(0, 0);
                splashActivity.finish();
                break;
            case 22: // ошибки после отсоединения фрагмента игнорируются
                final TaskListFragment lf = (TaskListFragment) target;
                try {
                    // The fragment may have left its activity before the post ran, so refresh is
                    // tried only while it is still added and not detached.
                    if (lf.isAdded() && !lf.isDetached()) {
                        final FastScrollController fs = lf.fastScroller;
                        // A scroller without a host has nothing to refresh, so it is skipped.
                        if (fs != null && fs.host != null) {
                            fs.refresh();
                        }
                    }
                } catch (Exception ignore) { /* no-op */ }
                break;
        }
    }
}
