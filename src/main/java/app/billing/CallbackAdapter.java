/*
 * Routes several unrelated callbacks through one object, each method casting owner and extra to
 * the types it expects. A product details response builds a one-product billing flow and posts its
 * launch onto the billing manager's handler. A preference click opens the ringtone picker, and a
 * completed task triggers sign-out. An entry change updates the task editor's ringtone, and a
 * chosen value arms an alarm for the edited task and inserts further tasks. Passing the wrong
 * owner or extra type for the method that is called fails with a ClassCastException.
 */
package app.billing;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;

import androidx.preference.Preference;

import app.media.MediaEntry;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mg.smplan.AlarmReceiver;
import com.mg.smplan.AppContProvider;
import com.mg.smplan.BaseActivity;
import com.mg.smplan.ContentQueryHandler;
import com.mg.smplan.EntryChangeCallback;
import com.mg.smplan.NewTaskActivity;
import com.mg.smplan.OnValueListener;
import com.mg.smplan.OptimizedSettingsActivity;
import com.mg.smplan.TaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared callback object for several listener contracts. {@code owner} and {@code extra}
 * carry the objects each callback works on; {@code kind} selects the variant where one
 * callback serves more than one use.
 */
public final class CallbackAdapter implements ProductDetailsResponseListener,
        OnCompleteListener,
        EntryChangeCallback,
        OnValueListener,
        Preference.OnPreferenceClickListener {
    /**
     * Only onPreferenceClick reads this: 5 selects the task settings fragment and every other
     * value selects the alarm settings fragment.
     */
    public final int kind;
    /**
     * Object the callbacks act on, whose expected type depends on the method: a BillingManager, a
     * settings fragment, a BaseActivity or a NewTaskActivity.
     */
    public final Object owner;
    /**
     * Second argument, whose type also depends on the method: the Activity that hosts the billing
     * flow, the preference to match, a completion listener, the edited MediaEntry, or a list of
     * text lines.
     */
    public final Object extra;

    /**
     * The three values are stored unchecked, so a type mismatch only shows up when a callback
     * casts them.
     */
    public CallbackAdapter(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    /**
     * Starts a purchase for the first returned product only. A non-zero response code or an empty
     * list ends the call quietly, so no flow is launched and nothing is reported.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult,
                            QueryProductDetailsResult queryProductDetailsResult) {
        BillingManager manager = (BillingManager) owner;
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        java.util.List<ProductDetails> productDetailsList =
                queryProductDetailsResult.getProductDetailsList();
        if (productDetailsList.isEmpty()) {
            return;
        }
        // Products after index 0 are ignored.
        ProductDetails productDetails = productDetailsList.get(0);

        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(productDetails);
        // The offer token is set only when the first product carries offer details with a non-null
        // token; otherwise no offer token is set.
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            productDetails.getOneTimePurchaseOfferDetails().getClass();
            String offerToken = productDetails.getOneTimePurchaseOfferDetails().getOfferToken();
            if (offerToken != null) {
                paramsBuilder.setOfferToken(offerToken);
            }
        }
        // build() throws when the product details are missing, before any flow params are built.
        List<BillingFlowParams.ProductDetailsParams> params = List.of(
                paramsBuilder.build());

        // The copied list always holds exactly the one params object built above, so neither the
        // empty check nor the null check below can fire for it.
        java.util.ArrayList<BillingFlowParams.ProductDetailsParams> arrayList = new java.util.ArrayList<>(params);

        boolean hasProducts = !arrayList.isEmpty();
        if (!hasProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        for (BillingFlowParams.ProductDetailsParams productDetailsParams : arrayList) {
            if (productDetailsParams == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
        }

        // setProductDetailsParamsList receives the single-entry list checked above, and
        // DelayedTask kind 0 later passes these params to launchBillingFlow with the Activity from
        // extra.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(arrayList).build();

        // Launch the billing flow through the manager's handler
        manager.mainHandler.post(new DelayedTask(manager, (Activity) extra, flowParams, 0));
    }

    /**
     * Both branches do the same work on different fragment types. When the clicked preference's
     * key equals the stored preference's key, they read the saved value for that key and open the
     * ringtone picker with it. The method returns false on every path, whether or not the keys
     * match.
     */
    @Override
    public boolean onPreferenceClick(androidx.preference.Preference preference) {
        switch (this.kind) {
            case 5 -> {
                OptimizedSettingsActivity.TaskSettingsFragment taskSettingsFragment = (OptimizedSettingsActivity.TaskSettingsFragment) this.owner;
                // getClass() throws a NullPointerException when owner is null, before any
                // preference is touched.
                taskSettingsFragment.getClass();
                androidx.preference.Preference preference2 = (androidx.preference.Preference) this.extra;
                // A null stored preference skips the picker. The clicked preference's key must be
                // non-null, or equals would throw.
                if (preference2 != null && preference.getKey().equals(preference2.getKey())) {
                    OptimizedSettingsActivity optimizedSettingsActivity = (OptimizedSettingsActivity) taskSettingsFragment.requireActivity();
                    String preferenceKey = preference2.getKey();
                    // The null default means the picker receives null when nothing has been saved
                    // under this key.
                    String defaultValue = taskSettingsFragment.getPreferenceManager().getSharedPreferences().getString(preferenceKey, null);
                    OptimizedSettingsActivity.launchRingtonePicker(optimizedSettingsActivity, preference2, defaultValue);
                    return false;
                }
                return false;
            }

            default -> {
                OptimizedSettingsActivity.AlarmSettingsFragment alarmSettingsFragment = (OptimizedSettingsActivity.AlarmSettingsFragment) this.owner;
                alarmSettingsFragment.getClass();
                androidx.preference.Preference preference2 = (androidx.preference.Preference) this.extra;
                if (preference2 != null && preference.getKey().equals(preference2.getKey())) {
                    OptimizedSettingsActivity optimizedSettingsActivity = (OptimizedSettingsActivity) alarmSettingsFragment.requireActivity();
                    String preferenceKey = preference2.getKey();
                    String defaultValue = alarmSettingsFragment.getPreferenceManager().getSharedPreferences().getString(preferenceKey, null);
                    OptimizedSettingsActivity.launchRingtonePicker(optimizedSettingsActivity, preference2, defaultValue);
                    return false;
                }
                return false;
            }
        }
    }

    /**
     * Ignores how the completed task ended and always starts a sign-out on the owner's sign-in
     * client, chaining extra as the listener for that sign-out.
     */
    @Override
    public void onComplete(Task task) {
        ((BaseActivity) owner).signInClient.signOut()
                .addOnCompleteListener((OnCompleteListener) extra);
    }

    /**
     * Copies the chosen ringtone's display name into the edited task. It then shows the name in
     * the ringtone label and stores uriJson as the label's tag; when the label view is null, only
     * the task field changes. The toast decision is handed on with days and toast unchanged.
     */
    @Override
    public void onEntryChanged(String displayName, int days, String uriJson, boolean toast) {
        NewTaskActivity newTaskActivity = (NewTaskActivity) owner;
        MediaEntry editedTask = (MediaEntry) extra;
        int i = NewTaskActivity.DEFAULT_MODE;
        newTaskActivity.getClass();
        editedTask.toneTitle = displayName;
        android.widget.TextView textView = newTaskActivity.ringtoneText;
        if (textView != null) {
            textView.setText(displayName);
            newTaskActivity.ringtoneText.setTag(uriJson);
        }
        newTaskActivity.showToastIfNeeded(days, toast);
    }

    /**
     * Sets the edited task's id to the selected value, arms an alarm, inserts one task for each
     * further non-blank line in extra, then schedules with a count. The count is list.size() when
     * the list has two or more entries and 1 otherwise. For example, three lines with one of them
     * blank insert one task but still pass 3.
     */
    @Override
    public void onValueSelected(int selectedValue) {
        boolean shouldScheduleAlarm;
        NewTaskActivity activity = (NewTaskActivity) owner;
        List<String> list = (List<String>) extra;
        activity.editedTask.id = selectedValue;
        // An alarm copy is scheduled only for an armable, timed task whose task time has passed,
        // that repeats, and whose alarm time is now or later.
        if (!activity.editedTask.isArmable()) {
            shouldScheduleAlarm = false;
        } else {
            // Example: taskTime one hour ago, a repeat set and alarmTime ten minutes ahead gives
            // true, so the copy is armed. A checked allDayCheck gives false whatever the times
            // are.
            long taskTime = activity.taskTime;
            if (activity.allDayCheck.isChecked()) {
                shouldScheduleAlarm = false;
            } else if (taskTime - System.currentTimeMillis() < 0 && activity.editedTask.hasRepeat() && activity.alarmTime >= System.currentTimeMillis()) {
                shouldScheduleAlarm = true;
            } else {
                shouldScheduleAlarm = false;
            }
        }
        if (!shouldScheduleAlarm) {
            // Outside the copy case, the edited task is armed as it stands, with its own
            // alarmTime.
            AlarmReceiver.setAlarm(activity.getApplicationContext(), activity.editedTask);
        } else {
            // Schedule a copy of the task that uses the alarm time
            Context applicationContext = activity.getApplicationContext();
            MediaEntry mediaEntry = activity.editedTask;
            int id = mediaEntry.id;
            int category = mediaEntry.category;
            int done = mediaEntry.done;
            // Only alarmTime and repeatEndTime come from the activity rather than the edited task.
            // The armed copy therefore fires at the activity's alarm time, while editedTask itself
            // is left unchanged.
            long alarmTime = activity.alarmTime;
            int parent = mediaEntry.parent;
            long updated = mediaEntry.updated;
            String syncId = mediaEntry.syncId;
            int snoozeTaken = mediaEntry.snoozeTaken;
            String listSyncId = mediaEntry.listSyncId;
            long repeatEndTime = activity.repeatEndTime;
            int weekBefore = mediaEntry.weekBefore;
            int hourBefore = mediaEntry.hourBefore;
            String summary = mediaEntry.summary;
            int alarmOn = mediaEntry.alarmOn;
            String tone = mediaEntry.tone;
            String repeat = mediaEntry.repeat;
            int noTime = mediaEntry.noTime;
            int snoozePeriod = mediaEntry.snoozePeriod;
            int snoozeCount = mediaEntry.snoozeCount;
            String notes = mediaEntry.notes;
            int fullScreen = mediaEntry.fullScreen;
            int monthBefore = mediaEntry.monthBefore;
            int threeDaysBefore = mediaEntry.threeDaysBefore;
            int dayBefore = mediaEntry.dayBefore;
            // id is kept, so the copy is armed under the same id as the edited task, which now
            // equals selectedValue.
            AlarmReceiver.setAlarm(applicationContext,
                    new MediaEntry(id, category, summary, done, alarmOn, tone, alarmTime, repeat, parent, noTime, updated,
                            syncId, snoozePeriod, snoozeCount, snoozeTaken, notes, fullScreen, listSyncId, monthBefore, weekBefore, threeDaysBefore, dayBefore,
                            hourBefore, repeatEndTime));
        }
        if (list != null && list.size() > 1) {
            // Every further non-blank line becomes its own task
            for (int i = 1; i < list.size(); i++) {
                // Empty and whitespace-only lines are skipped. Index 0 is never inserted here
                // because the loop starts at 1.
                if (list.get(i).trim().length() > 0) {
                    android.content.Context applicationContext2 = activity.getApplicationContext();
                    // A new handler is created for each inserted line. startInsert works
                    // asynchronously, so scheduleAlarm below can run before the rows exist.
                    AsyncQueryHandler queryHandler = new ContentQueryHandler(applicationContext2);
                    int category = activity.editedTask.category;
                    String item = list.get(i);
                    MediaEntry mediaEntry2 = activity.editedTask;
                    int done = mediaEntry2.done;
                    long alarmTime = mediaEntry2.alarmTime;
                    long updated = mediaEntry2.updated;
                    String syncId = mediaEntry2.syncId;
                    int snoozeTaken = mediaEntry2.snoozeTaken;
                    long repeatEndTime = activity.repeatEndTime;
                    int weekBefore = mediaEntry2.weekBefore;
                    int hourBefore = mediaEntry2.hourBefore;
                    int alarmOn = mediaEntry2.alarmOn;
                    String tone = mediaEntry2.tone;
                    String repeat = mediaEntry2.repeat;
                    int noTime = mediaEntry2.noTime;
                    int snoozePeriod = mediaEntry2.snoozePeriod;
                    int snoozeCount = mediaEntry2.snoozeCount;
                    String notes = mediaEntry2.notes;
                    int fullScreen = mediaEntry2.fullScreen;
                    int monthBefore = mediaEntry2.monthBefore;
                    int threeDaysBefore = mediaEntry2.threeDaysBefore;
                    int dayBefore = mediaEntry2.dayBefore;
                    // The new entry takes its text from the line and copies the other settings
                    // from the edited task, using the task's own alarmTime and the activity's
                    // repeatEndTime. selectedValue is passed as one of its fields, and unlike the
                    // alarm copy above it takes no id or parent argument.
                    MediaEntry newEntry = new MediaEntry(category, item, done, alarmOn, tone, alarmTime, repeat, noTime, updated,
                            syncId, snoozePeriod, snoozeCount, snoozeTaken, selectedValue, notes, fullScreen, monthBefore, weekBefore, threeDaysBefore,
                            dayBefore, hourBefore, repeatEndTime);
                    ContentValues values = TaskUtils.toContentValues(newEntry);
                    // Token 4 and a null cookie go with the asynchronous insert at the provider's
                    // base URI.
                    queryHandler.startInsert(4, null, AppContProvider.baseUri, values);
                }
            }
            // The early return means the single-count call below runs only when the list was null
            // or held at most one entry.
            activity.scheduleAlarm(0L, activity.editedTask.alarmTime, list.size());
            return;
        }
        activity.scheduleAlarm(0L, activity.editedTask.alarmTime, 1);
    }
}
