package app.billing;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.l_2;

import app.media.MediaEntry;

import com.android.billingclient.api.i_2;
import com.google.android.gms.internal.play_billing.zzbj;
import com.google.android.gms.internal.play_billing.zzbw;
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

import DimenUtils.RatePrefs;
import TextJoiner.ProductParamsBuilder;

import checks.NullChecks;
import collections.FixedList;
import collections.ListFactory;
import eventstore.DatabaseFunction;
import eventstore.EventStore;
import eventstore.MetadataEntry;
import eventstore.StoreConfig;
import eventstore.StoredEvent;
import futures.FutureCompleter;
import futures.FutureResolver;
import handlers.CompletionHandler;
import jobs.AsyncJob;
import jobs.JobBase;
import listeners.CompletionRelay;
import logging.DropReason;
import priorities.EventPriority;
import sync.GuardedWork;
import targets.TargetBuilder;
import transport.EventBuilder;
import transport.TransportEvent;
import transport.TransportTarget;
import upload.Uploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Shared callback object for several listener contracts. {@code owner} and {@code extra}
 * carry the objects each callback works on; {@code kind} selects the variant where one
 * callback serves more than one use.
 */
public final class CallbackAdapter implements i_2,
        OnCompleteListener,
        EntryChangeCallback,
        OnValueListener,
        l_2,
        GuardedWork,
        DatabaseFunction,
        FutureResolver {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public CallbackAdapter(int kind, Object owner, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void b(com.android.billingclient.api.e_2 billingResult,
                            ProductParamsBuilder queryProductDetailsResult) {
        BillingManager manager = (BillingManager) owner;
        // Any response code other than 0 ends here without starting a purchase.
        if (billingResult.a != 0) {
            return;
        }
        java.util.List<com.android.billingclient.api.h_2> productDetailsList =
                (java.util.List<com.android.billingclient.api.h_2>) queryProductDetailsResult.first;
        // Only the first product is offered; an empty list ends here without starting a purchase.
        if (productDetailsList.isEmpty()) {
            return;
        }
        com.android.billingclient.api.h_2 productDetails = productDetailsList.get(0);

        ProductParamsBuilder paramsBuilder = new ProductParamsBuilder(19, false);
        paramsBuilder.first = productDetails;
        // The offer token is set only when the first product carries offer details with a non-null
        // token; otherwise second stays unset.
        if (productDetails.a() != null) {
            productDetails.a().getClass();
            String offerToken = productDetails.a().a;
            if (offerToken != null) {
                paramsBuilder.second = offerToken;
            }
        }
        // Throws when the product details are missing, before any flow params are built.
        zzbj.zzc(
                (com.android.billingclient.api.h_2) paramsBuilder.first,
                "ProductDetails is required for constructing ProductDetailsParams.");
        FixedList params = ListFactory.single(
                new com.android.billingclient.api.c_2(paramsBuilder));

        java.util.ArrayList<com.android.billingclient.api.c_2> arrayList = new java.util.ArrayList<>(params);

        boolean hasProducts = !arrayList.isEmpty();
        if (!hasProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        for (com.android.billingclient.api.c_2 productDetailsParams : arrayList) {
            if (productDetailsParams == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
        }

        com.android.billingclient.api.d_2 flowParams = new com.android.billingclient.api.d_2();
        // a is true only when the first product's f() list has entries.
        flowParams.a = hasProducts && !((com.android.billingclient.api.c_2) arrayList.get(0))
                .a.f().isEmpty();
        flowParams.b = null;
        flowParams.c = null;
        // Both values are null here, so z is true and z2 is false and the exception below is never
        // thrown.
        boolean z = TextUtils.isEmpty(null) && TextUtils.isEmpty(null);
        boolean z2 = !TextUtils.isEmpty(null);
        if (!z && z2) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }

        RatePrefs subscriptionUpdateParams = new RatePrefs();
        subscriptionUpdateParams.value = null;
        subscriptionUpdateParams.mode = 0;
        subscriptionUpdateParams.extra = null;
        flowParams.d = subscriptionUpdateParams;
        flowParams.f = new ArrayList<>();
        flowParams.g = false;
        flowParams.e = zzbw.zzj(arrayList);

        // Launch the billing flow through the manager's handler
        manager.mainHandler.post(new DelayedTask(manager, (Activity) extra, flowParams, 0));
    }

    @Override
    public Object apply(Object o) {
        SQLiteDatabase database = (SQLiteDatabase) o;
        EventStore store = (EventStore) owner;
        StoreConfig config = store.config;
        int pageSize = config.pageSize;
        TransportTarget target = (TransportTarget) extra;
        // Loads up to one page for the requested priority first, so that priority fills the page
        // before any other.
        ArrayList list = store.loadEvents(database, target, pageSize);
        // Fill the rest of the page with events of the other priorities
        for (EventPriority priority : EventPriority.values()) {
            if (priority != target.priority) {
                int size = list.size();
                int remaining = config.pageSize - size;
                // Stops once the page is full; with a page size of 10 and 7 loaded, the next
                // priority may add at most 3.
                if (remaining <= 0) {
                    break;
                }
                TargetBuilder targetBuilder = TransportTarget.builder();
                targetBuilder.setBackend(target.backend);
                // values() never holds null, so this check never throws.
                if (priority == null) {
                    throw new NullPointerException("Null priority");
                }
                targetBuilder.priority = priority;
                targetBuilder.extras = target.extras;
                list.addAll(store.loadEvents(database, targetBuilder.build(), remaining));
            }
        }
        HashMap map = new HashMap<>();
        // Builds an IN list of the loaded ids, for example "event_id IN (4,7,9)". An empty page
        // gives "event_id IN ()".
        StringBuilder selection = new StringBuilder("event_id IN (");
        for (int i = 0; i < list.size(); i++) {
            selection.append(((StoredEvent) list.get(i)).id);
            if (i < list.size() - 1) {
                selection.append(',');
            }
        }
        StringBuilder fullSelection = selection.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, fullSelection.toString(),
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Metadata is grouped per event id in a set, so a name and value pair repeated for
                // one event is kept once.
                Set set = (Set) map.get(eventId);
                if (set == null) {
                    set = new HashSet<>();
                    map.put(eventId, set);
                }
                set.add(new MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) iterator.next();
            // Events without metadata stay as loaded.
            if (!map.containsKey(storedEvent.id)) {
                continue;
            }
            EventBuilder eventBuilder = storedEvent.event.toBuilder();
            long id = storedEvent.id;
            for (MetadataEntry entry : (Set<MetadataEntry>) map.get(id)) {
                eventBuilder.addMetadata(entry.name, entry.value);
            }
            TransportEvent rebuilt = eventBuilder.build();
            // Replaces the event in place, so the page order from the loading step is kept.
            iterator.set(new StoredEvent(id, storedEvent.context, rebuilt));
        }
        return list;
    }

    @Override
    public boolean c(androidx.preference.Preference preference) {
        // kind 5 serves the task settings fragment; any other kind serves the alarm settings
        // fragment. Both branches do the same work.
        switch (this.kind) {
            case 5 -> {
                OptimizedSettingsActivity.TaskSettingsFragment taskSettingsFragment = (OptimizedSettingsActivity.TaskSettingsFragment) this.owner;
                taskSettingsFragment.getClass();
                androidx.preference.Preference preference2 = (androidx.preference.Preference) this.extra;
                // Only a click on the preference stored in extra opens the ringtone picker, seeded
                // with its stored value or null.
                if (preference2 != null && preference.t.equals(preference2.t)) {
                    OptimizedSettingsActivity optimizedSettingsActivity = (OptimizedSettingsActivity) taskSettingsFragment.requireActivity();
                    String preferenceKey = preference2.t;
                    String defaultValue = taskSettingsFragment.j.d().getString(preferenceKey, null);
                    OptimizedSettingsActivity.launchRingtonePicker(optimizedSettingsActivity, preference2, defaultValue);
                    // Returns false on both paths.
                    return false;
                }
                return false;
            }

            default -> {
                OptimizedSettingsActivity.AlarmSettingsFragment alarmSettingsFragment = (OptimizedSettingsActivity.AlarmSettingsFragment) this.owner;
                alarmSettingsFragment.getClass();
                androidx.preference.Preference preference2 = (androidx.preference.Preference) this.extra;
                if (preference2 != null && preference.t.equals(preference2.t)) {
                    OptimizedSettingsActivity optimizedSettingsActivity = (OptimizedSettingsActivity) alarmSettingsFragment.requireActivity();
                    String preferenceKey = preference2.t;
                    String defaultValue = alarmSettingsFragment.j.d().getString(preferenceKey, null);
                    OptimizedSettingsActivity.launchRingtonePicker(optimizedSettingsActivity, preference2, defaultValue);
                    return false;
                }
                return false;
            }
        }
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 7 -> {
                Uploader uploader = (Uploader) this.owner;
                EventStore store = (EventStore) uploader.store;
                Iterable iterable = (Iterable) this.extra;
                store.getClass();
                // Skips the statement for an empty id set, since "in" with no ids would not be
                // valid SQL.
                if (iterable.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(iterable);
                    store.getDatabase().compileStatement(sql).execute();
                }
                return null;
            }

            default -> {
                Uploader uploader = (Uploader) this.owner;
                uploader.getClass();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) this.extra).entrySet()) {
                    // Each map value is unboxed as an Integer, so a value of another type throws
                    // ClassCastException.
                    long count = (long) (int) entry.getValue();
                    ((EventStore) uploader.eventLog).recordDropped(count, DropReason.INVALID_PAYLOD,
                            (String) entry.getKey());
                }
                return null;
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        ((BaseActivity) owner).signInClient.signOut()
                .addOnCompleteListener(new CompletionRelay((CallbackAdapter) extra, 6));
    }

    @Override
    public Object attachCompleter(FutureCompleter completer) {
        AsyncJob job = (AsyncJob) owner;
        // Fails fast when the job in owner is null, before any handler is attached.
        NullChecks.checkParameterNotNull(job, "$this_asListenableFuture");
        CompletionHandler handler = new CompletionHandler(2, completer, job);
        ((JobBase) job).addCompletionHandler(false, true, handler);
        // The returned extra is only a label for the future; completion arrives through the
        // handler.
        return extra;
    }

    @Override
    public void onEntryChanged(String displayName, int days, String uriJson, boolean toast) {
        NewTaskActivity newTaskActivity = (NewTaskActivity) owner;
        MediaEntry editedTask = (MediaEntry) extra;
        int i = NewTaskActivity.DEFAULT_MODE2;
        newTaskActivity.getClass();
        editedTask.title = displayName;
        android.widget.TextView textView = newTaskActivity.ringtoneText;
        // The ringtone view may be null; the title on the edited task is still updated.
        if (textView != null) {
            textView.setText(displayName);
            newTaskActivity.ringtoneText.setTag(uriJson);
        }
        newTaskActivity.showToastIfNeeded(days, toast);
    }

    @Override
    public void onValueSelected(int selectedValue) {
        boolean shouldScheduleAlarm;
        NewTaskActivity activity = (NewTaskActivity) owner;
        List<String> list = (List<String>) extra;
        activity.editedTask.status = selectedValue;
        // An alarm copy is scheduled only for a cacheable, timed task whose task time has passed,
        // that has a url, and whose alarm time is now or later.
        if (!activity.editedTask.isCacheable()) {
            shouldScheduleAlarm = false;
        } else {
            long taskTime = activity.taskTime;
            if (activity.allDayCheck.isChecked()) {
                shouldScheduleAlarm = false;
            } else if (taskTime - System.currentTimeMillis() < 0 && activity.editedTask.hasUrl() && activity.alarmTime >= System.currentTimeMillis()) {
                shouldScheduleAlarm = true;
            } else {
                shouldScheduleAlarm = false;
            }
        }
        if (!shouldScheduleAlarm) {
            new AlarmReceiver();
            // Otherwise the edited task is scheduled as it is.
            AlarmReceiver.setAlarm(activity.getApplicationContext(), activity.editedTask);
        } else {
            // Schedule a copy of the task that uses the alarm time
            new AlarmReceiver();
            Context applicationContext = activity.getApplicationContext();
            MediaEntry mediaEntry = activity.editedTask;
            int status = mediaEntry.status;
            int category = mediaEntry.category;
            int state = mediaEntry.state;
            long alarmTime = activity.alarmTime;
            int rank = mediaEntry.rank;
            long created = mediaEntry.created;
            String description = mediaEntry.description;
            int retries = mediaEntry.retries;
            String note = mediaEntry.note;
            long reminderTime = activity.reminderTime;
            int quality = mediaEntry.quality;
            int sampleRate = mediaEntry.sampleRate;
            String key = mediaEntry.key;
            int mode = mediaEntry.mode;
            String url = mediaEntry.url;
            String path = mediaEntry.path;
            int type = mediaEntry.type;
            int count = mediaEntry.count;
            int size = mediaEntry.size;
            String tag = mediaEntry.tag;
            int width = mediaEntry.width;
            int bitrate = mediaEntry.bitrate;
            int channels = mediaEntry.channels;
            int flags = mediaEntry.flags;
            AlarmReceiver.setAlarm(applicationContext,
                    new MediaEntry(status, category, key, state, mode, url, alarmTime, path, rank, type, created,
                            description, count, size, retries, tag, width, note, bitrate, quality, channels, flags,
                            sampleRate, reminderTime));
        }
        // The first line stays with the edited task; the loop starts at index 1.
        if (list != null && list.size() > 1) {
            // Every further non-blank line becomes its own task
            for (int i = 1; i < list.size(); i++) {
                // Lines that hold only whitespace are skipped, but they still count in the list
                // size passed below.
                if (list.get(i).trim().length() > 0) {
                    android.content.Context applicationContext2 = activity.getApplicationContext();
                    AsyncQueryHandler queryHandler = new ContentQueryHandler(applicationContext2);
                    int category = activity.editedTask.category;
                    String item = list.get(i);
                    MediaEntry mediaEntry2 = activity.editedTask;
                    int state = mediaEntry2.state;
                    long expiry = mediaEntry2.expiry;
                    long created = mediaEntry2.created;
                    String description = mediaEntry2.description;
                    int retries = mediaEntry2.retries;
                    long reminderTime = activity.reminderTime;
                    int quality = mediaEntry2.quality;
                    int sampleRate = mediaEntry2.sampleRate;
                    int mode = mediaEntry2.mode;
                    String url = mediaEntry2.url;
                    String path = mediaEntry2.path;
                    int type = mediaEntry2.type;
                    int count = mediaEntry2.count;
                    int size = mediaEntry2.size;
                    String tag = mediaEntry2.tag;
                    int width = mediaEntry2.width;
                    int bitrate = mediaEntry2.bitrate;
                    int channels = mediaEntry2.channels;
                    int flags = mediaEntry2.flags;
                    // Each new entry takes the line as its text and the selected value; all other
                    // fields come from the edited task.
                    MediaEntry newEntry = new MediaEntry(category, item, state, mode, url, expiry, path, type, created,
                            description, count, size, retries, selectedValue, tag, width, bitrate, quality, channels,
                            flags, sampleRate, reminderTime);
                    ContentValues values = TaskUtils.toContentValues(newEntry);
                    // Inserts run asynchronously, with token 4, through one new handler per line.
                    queryHandler.startInsert(4, null, AppContProvider.CONTENT_URI, values);
                }
            }
            // Passes the full line count, blank lines included; a single task passes 1.
            activity.scheduleAlarm(0L, activity.editedTask.expiry, list.size());
            return;
        }
        activity.scheduleAlarm(0L, activity.editedTask.expiry, 1);
    }
}
