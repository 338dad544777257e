/*
 * Hosts the settings screens: the activity swaps one preference fragment at a time into
 * R.id.preferences_container and keeps titleStack and fragmentDepth in step so that back and up
 * navigation restore the right toolbar title and know when to leave for MainActivity. The
 * fragments report link clicks to onRootPreferenceClicked and react to stored-value changes in
 * onPrefChanged, mostly by copying the new value into static TaskUtils fields and rescheduling
 * alarms. State is shared through statics such as syncRequested, TaskUtils flags and
 * SmPlanApp.instance. Results from other activities (the ringtone picker, permission screens),
 * category picks, sign-in and consent updates come back through the activity's callbacks.
 */
package com.mg.smplan;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentInformation;

import app.billing.BillingManager;
import app.billing.CallbackAdapter;
import app.listeners.PreferenceClickHandler;
import app.tasks.ListPostRunnable;
import app.ui.TypedDispatcher;
import backup.BackupManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

/**
 * Activity for managing application settings and preferences.
 * <p>
 * This activity acts as a container for the preference fragments. It shows the root preference
 * screen, manages navigation between sub-settings (General, Sync, etc.) and responds to
 * specialized callbacks.
 */
public class OptimizedSettingsActivity extends BaseActivity implements Marker, IndexListener {

  /**
   * A summary provider that displays the current value of a preference in its summary line.
   */
  public static final TypedDispatcher summaryProvider = new TypedDispatcher(
      19);
  /**
   * Set by the "sync_now" branch of onRootPreferenceClicked; onBackPressed then adds ACTION_SYNC
   * to the intent that returns to MainActivity. Being static, it is shared by every instance of
   * this activity in the process.
   */
  public static boolean syncRequested;
  // Set while the sync settings are locked because no account is signed in.
  public static boolean prefsLocked;

  // The preference whose summary shows the category picked in onCatResult.
  public Preference pendingPreference = null;
  // A temporary reference for the ringtone picker intent.
  public Preference ringtonePreference = null;
  // A flag indicating if the user navigated here from the system notification preferences.
  public boolean fromNotificationSettings = false;
  /**
   * Read from the CL_FROM_BK_UP_D extra in onCreate; when true on a fresh start, the backup screen
   * is pushed over the first screen and the flag is reset so it opens only once.
   */
  public boolean openBackupOnCreate = false;
  /**
   * Looked up from R.id.ad_banner_container in onCreate.
   */
  public LinearLayout bannerContainer;
  // The progress overlay shown while the account is signed out.
  public View contentLayout;
  // A stack to keep track of the toolbar titles as the user navigates between nested settings
  // screens.
  public final ArrayList<CharSequence> titleStack = new ArrayList<>();
  // A counter to track the depth of the fragment stack.
  public int fragmentDepth = 0;

  /**
   * Opens the system ringtone picker for a preference with its current sound preselected, then, if
   * the ringer is silent or vibrate, shows a hint toast. The picked sound is saved later in
   * onActivityResult under request code 1505, which uses the remembered preference to find the
   * key. A failure while reading the ringer mode only skips the hint.
   */
  public static void launchRingtonePicker(final OptimizedSettingsActivity activity,
      final Preference preference,
      final String soundUriString) {
    // Must be stored before the picker starts, because the result arrives in onActivityResult,
    // which reads this field to know which key to write.
    activity.ringtonePreference = preference;
    final Intent ringtoneIntent;
    Uri existingUri = null;
    ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, TaskUtils.getDefaultRingtone());
    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.ringtonePreference.getTitle());
    // With a null string, or one Uri.parse rejects, existingUri stays null, so the picker opens
    // with no existing selection.
    if (soundUriString != null) {
      try {
        existingUri = Uri.parse(soundUriString);
      } catch (final Exception e) {
        // Ignore invalid URI
      }
    }
    ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);

    try {
      // 1505 is the code that onActivityResult matches to store the picked URI.
      activity.startActivityForResult(ringtoneIntent, 1505);
    } catch (final ActivityNotFoundException e) {
      // No installed app handles ACTION_RINGTONE_PICKER, so the user gets a message instead of a
      // crash; the ringer check below still runs.
      Toast.makeText(activity, R.string.event_not_found_msg, Toast.LENGTH_LONG).show();
    }

    final Context settingsAppContext = activity.getApplicationContext();
    try {
      final AudioManager audioManager = (AudioManager) settingsAppContext.getSystemService(Context.AUDIO_SERVICE);
      // Without an AudioManager the ringer mode can't be read, so no hint is shown.
      if (audioManager == null) {
        return;
      }
      final int ringerMode = audioManager.getRingerMode();
      // In normal ringer mode the picker's previews are audible, so the hint is skipped.
      if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
        return;
      }
    } catch (final Exception e) {
      return;
    }
    // Show a hint when the ringer is not in normal mode.
    TaskUtils.showToast(activity, R.string.normal_ringer_hint, null,
        R.drawable.ringtone_picker_tip, Toast.LENGTH_LONG);
  }

  /**
   * Installs the shared summary provider and binds the current value. A SeekBarPreference passes
   * its in-memory value. Every other type reads its stored string, which falls back to "" when
   * nothing is saved. Null preferences are ignored, so callers can pass the result of findPreference() without
   * checking it.
   */
  public static void updateSummary(final Preference preference) {
    if (preference == null) {
      return;
    }
    // The shared dispatcher becomes the change listener, so later edits to this preference keep
    // refreshing its summary, not just this first bind.
    preference.setOnPreferenceChangeListener(summaryProvider);
    if (preference instanceof SeekBarPreference) {
      TypedDispatcher.bindPreference(preference, ((SeekBarPreference) preference).getValue());
    } else {
      // SharedPreferences.getString throws ClassCastException if the key holds a non-string value,
      // so this branch expects string-valued preferences; a missing key yields "".
      final String value = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "");
      TypedDispatcher.bindPreference(preference, value);
    }
  }

  /**
   * Persists the picked category and refreshes the summary of the preference that opened the
   * picker. Example: catId 5 with info "Work" stores "5", also writes "-2" under the second key
   * because 5 is not -3, and shows "Work" with the category icon tinted in catColor.
   */
  @Override
  public final void onCatResult(final boolean modified, final String info, final int catId, final int catColor) {
    // Stored as a string, e.g. catId -3 becomes "-3", because updateSummary and the list
    // preferences read it with getString.
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
        .putString(getString(R.string.prf_show_calendar), "" + catId).apply();

    if (catId != -3) {
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
          .putString(getString(2131886541), "-2").apply();
    }

    // With no pending preference only the stored values change; with an empty info the summary is
    // rebuilt from the value just written.
    if (pendingPreference != null) {
      if (info != null && !info.isEmpty()) {
        final Preference pref = pendingPreference;
        pref.setSummary(info);
        pref.setIcon(TaskUtils.getTintedDrawable(R.drawable.category_tp, pref.getContext(), catColor));
      } else {
        updateSummary(pendingPreference);
      }
    }
  }

  /**
   * Once Google Sign-In reports an account with an email, the current sync screen is popped and a
   * new SyncSettingsFragment is pushed, so its onViewCreated reads the new account state. Pop plus
   * push leaves fragmentDepth unchanged.
   */
  @Override
  public final void onSignedIn() {
    final GoogleSignInAccount lastAcc = GoogleSignIn.getLastSignedInAccount(this);
    final String accountName = lastAcc != null ? lastAcc.getEmail() : null;
    if (accountName != null) {
      getSupportFragmentManager().popBackStack();
      showFragment(
          new SyncSettingsFragment(),
          getString(R.string.tle_sync),
          null,
          "sync_sub_prf"
      );
    }
  }

  /**
   * Called by preference fragments when a top-level preference is clicked.
   * This method determines which fragment to show based on the preference key or handles
   * special actions like sign-out or immediate sync.
   *
   * @param prefKey The key of the clicked preference.
   * @param title   The title to display in the toolbar for the new fragment.
   */
  public final void onRootPreferenceClicked(final String prefKey, final String title) {
    // Signing out asks for confirmation first; the positive button and cancel behavior are
    // delegated to the handler objects built below.
    if ("signOut".equals(prefKey)) {
      // Display a confirmation dialog for signing out.
      final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
      builder.setPositiveButton(R.string.logout, new DialogClickHandler(this, 2));

      // alert and builder are the same object, so the listener, cancelable flag and title all land
      // on the dialog that builder.create() makes.
      final MaterialAlertDialogBuilder alert = builder;
      alert.setOnCancelListener(new CancelDispatcher(this, 1));
      alert.setCancelable(true);

      alert.setTitle(getString(R.string.signout_message) + "?");
      builder.create().show();
    } else if ("sync_now".equals(prefKey)) {
      // Set a flag to indicate a sync was explicitly requested, then launch the MainActivity
      // to perform the sync operation.
      syncRequested = true;
      // When the user came from the system notification preferences, the whole task is finished
      // first so that MainActivity starts the sync without this settings flow behind it.
      if (fromNotificationSettings) {
        finishAffinity();
      }
      // The FROM_SETTINGS extra and ACTION_SYNC tell MainActivity that this launch is an explicit
      // sync request from settings.
      final Intent intent = new Intent(this, MainActivity.class)
          .setAction(Intent.ACTION_SYNC)
          .putExtra("com.mg.smplan.FROM_SETTINGS", true);
      startActivity(intent);
    } else if (getString(R.string.prf_keep_sync).equals(prefKey)) {
      // Reached from SyncSettingsFragment.onPrefChanged when an automatic sync interval is chosen
      // while no account is signed in.
      checkPlayServices(true);
    } else {
      // For sub-screen navigation, load the appropriate fragment.
      fragmentDepth++;
      SettingsFragment fragmentToShow = null;
      // The three if chains test distinct keys, so at most one assignment happens for a given
      // prefKey.
      if ("gen_sub_prf".equals(prefKey)) {
        fragmentToShow = new GeneralSettingsFragment();
      } else if ("notif_sub_prf".equals(prefKey)) {
        fragmentToShow = new NotificationSettingsFragment();
      }
      if ("tone_sub_prf".equals(prefKey)) {
        fragmentToShow = new AlarmSettingsFragment();
      } else if ("task_sub_prf".equals(prefKey)) {
        fragmentToShow = new TaskSettingsFragment();
      }
      if ("sync_sub_prf".equals(prefKey)) {
        createSignInClient(); // Ensure the Google Sign-In client is ready before creating the sync fragment.
        fragmentToShow = new SyncSettingsFragment();
      } else if ("info_sub_prf".equals(prefKey)) {
        fragmentToShow = new InfoSettingsFragment();
      } else if ("sound_sub_prf".equals(prefKey)) {
        fragmentToShow = new SoundSettingsFragment();
      } else if ("backup_prf".equals(prefKey)) {
        fragmentToShow = new BackupSettingsFragment();
      }
      // Keys with no matching screen open nothing; the fragment tag is the key itself, which
      // refreshBackupWarning relies on to find "backup_prf".
      if (fragmentToShow != null) {
        showFragment(fragmentToShow, title, null, prefKey);
      }
    }
  }

  public final void refreshBackupWarning() {
    // Returns null when the backup screen is not the one showing, and then nothing is done.
    final BackupSettingsFragment bf = (BackupSettingsFragment) getSupportFragmentManager().findFragmentByTag("backup_prf");
    if (bf != null) {
      final Preference warningPref = bf.findPreference("pref_backup_warning");
      if (warningPref != null) {
        final Context context = bf.requireContext();
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode the backup fragment reads.
        final SharedPreferences prefs = context.getSharedPreferences("backup_warning_prefs", 0);
        boolean shouldShow = false;

        if (prefs.getBoolean(
            "first_free_backup_used",
            true
        )) {
          final int taskCount = TodoQueryBuilder.countTodos(context, null);
          final boolean isApiSupported = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2;
          if (isApiSupported && taskCount >= 10) shouldShow = true;
        }
        warningPref.setVisible(shouldShow);
      }
    }
  }

  /**
   * Replaces the container content with fragment under fragmentTag and records the transaction
   * under backStackTag ("ROOT_FRG" for the first screen, null for sub-screens). commit() is
   * asynchronous, so findFragmentByTag right after this call may not yet see the new fragment.
   */
  public final void showFragment(
      final SettingsFragment fragment, final String title,
      final String backStackTag,
      final String fragmentTag
  ) {
    final androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
    final androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.preferences_container, fragment, fragmentTag);
    transaction.addToBackStack(backStackTag);
    transaction.commit();

    // Move the title to the top of the stack.
    titleStack.remove(title);
    // Example: with [Settings, General], showing "Settings" again gives [General, Settings], so
    // the last entry is always the title just shown and onBackPressed can drop it.
    titleStack.add(titleStack.size(), title);

    // Update the toolbar title to reflect the current screen.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(title);
    }
  }

  /**
   * Handles results from activities launched with startActivityForResult.
   * Recreates the activity for some request codes and stores the sound picked in the
   * ringtone picker.
   */
  @Override
  public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // These request codes come back from system settings screens (133 from the notification-policy
    // access request in SoundSettingsFragment); the activity is rebuilt whatever the result code,
    // so fragments re-read the granted state.
    if (requestCode == 133 ||
        requestCode == 144 ||
        requestCode == 155 ||
        requestCode == 166) {
      recreate();
    } else if (requestCode == 1505 && resultCode == RESULT_OK && data != null) {
      if (ringtonePreference != null) {
        final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null URI is stored as null, and SharedPreferences treats putString with null as
        // removing the key, so updateSummary then reads "" and AlarmSettingsFragment reads null.
        final String alarmSound = (uri != null) ? uri.toString() : null;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
            .putString(ringtonePreference.getKey(), alarmSound).apply();
        updateSummary(ringtonePreference);
      }
    }
  }

  @Override
  public final void onBackPressed() {
    // At the first screen back leaves settings: to MainActivity (with ACTION_SYNC if a sync was
    // requested), or, when launched from the system notification preferences, by finishing the
    // task. Otherwise the top fragment is popped and the title stack shortened, keeping at least
    // one entry. Example: in General with titles [Settings, General] and depth 1, back shows
    // "Settings" and depth becomes 0; the next back leaves.
    if (fragmentDepth <= 0) {
      Intent upIntent = new Intent(
          getApplicationContext(), MainActivity.class
      ).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      if (syncRequested) {
        upIntent.setAction(Intent.ACTION_SYNC);
      }
      if (fromNotificationSettings) {
        finishAffinity();
      } else {
        startActivity(upIntent);
      }
    } else {
      // If in a sub-screen, pop the fragment from the back stack and update the title.
      getSupportFragmentManager().popBackStack();
      if (titleStack.size() > 1) {
        titleStack.remove(titleStack.size() - 1);
      }
      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle(titleStack.get(titleStack.size() - 1));
      }
    }
    // Runs in both branches, so depth drops below 0 after leaving from the first screen.
    fragmentDepth--;
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_activity);

    this.bannerContainer = findViewById(R.id.ad_banner_container);
    this.contentLayout = findViewById(R.id.progress_overlay);

    // Ad consent is requested unless the stored purchase state is 1.
    if (BillingManager.readAdsRemoved(this) != 1) {
      requestConsentInfo(true);
    }

    boolean settingsRecreated = false;
    try {
      // getIntent().getAction() may be null, which equals() treats as false; the try also covers
      // any failure reading the intent.
      settingsRecreated = "com.mg.smplan.SELF_RECREATE".equals(getIntent().getAction());
    } catch (final Exception ignored){}
    boolean showEnableReminder = false;

    if (settingsRecreated) {
      fromNotificationSettings = false;
      // Set by GeneralSettingsFragment when the language changes; the alarms are refreshed once on
      // the rebuilt activity and the flag is cleared so it doesn't repeat.
      if (SmPlanApp.debugEnabled) {
        TaskUtils.refreshAlarmsSilently(getApplicationContext(), false);
        SmPlanApp.debugEnabled = false;
      }
    } else {
      // Check for different entry points (e.g., from a notification or the system).
      final Bundle b = getIntent().getExtras();
      if (b != null) {
        // Launched from the status bar reminder: the boolean extra decides whether the hint
        // snackbar and the notification screen are shown.
        if (b.containsKey("com.mg.smplan.CL_FROM_STATUS")) {
          showEnableReminder = b.getBoolean("com.mg.smplan.CL_FROM_STATUS");
          fromNotificationSettings = false;
        }
        if (b.containsKey("com.mg.smplan.CL_FROM_BK_UP_D"))
          openBackupOnCreate = b.getBoolean("com.mg.smplan.CL_FROM_BK_UP_D");
      }
      if (showEnableReminder) {
        // Special case to show a snackbar for enabling the status bar reminder.
        final View parentLayout = findViewById(R.id.preferences_container);
        // Duration 0 is Snackbar.LENGTH_LONG.
        Snackbar.make(parentLayout, parentLayout.getResources().
            getText(R.string.switch_reminder_on), 0).show();
        fromNotificationSettings = false;
      } else {
        // Check if the activity was launched from the system notification preferences of the app.
        final Set<String> categories = getIntent().getCategories();
        // Copies the categories into an array and scans it; the loop stops at the first
        // NOTIFICATION_PREFERENCES match.
        if (categories != null && categories.size() > 0) {
          final int len = categories.size();
          final String[] catArr = new String[len];
          categories.toArray(catArr);
          for (int i = 0; i < len; i++) {
            if ("android.intent.category.NOTIFICATION_PREFERENCES".equals(catArr[i])) {
              fromNotificationSettings = true;
              break;
            }
          }
        }
      }
    }
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // A different up indicator is used only for the two entry points that open the notification
      // screen directly.
      if (fromNotificationSettings || showEnableReminder) {
        // For the WHITE theme the standard back arrow is tinted dark so it stays visible on a
        // light toolbar.
        if ("WHITE".equals(TaskUtils.colorName)) {
          getSupportActionBar().setHomeAsUpIndicator(TaskUtils.getTintedDrawable(
              R.drawable.abc_ic_ab_back_material,
              this, Color.parseColor("#303030")
          ));
        } else {
          // Resource 0 makes the action bar fall back to the theme's own up indicator.
          getSupportActionBar().setHomeAsUpIndicator(0);
        }
      }
    }
    // Fragments are added only on a fresh start; with saved state the FragmentManager restores
    // them itself, and adding here would stack duplicates.
    if (savedInstanceState == null) {
      fragmentDepth = 0;
      final String title = getString(R.string.tle_settings);
      // Whichever screen comes first is tagged "root_prf" and recorded under "ROOT_FRG", so
      // onConsentUpdated finds it by one tag.
      if (fromNotificationSettings || showEnableReminder) {
        showFragment(new NotificationSettingsFragment(),
            getString(R.string.tle_notifications), "ROOT_FRG", "root_prf");
      } else if (settingsRecreated) {
        // The settings title goes in first so the title stack holds [Settings, light title] after
        // showFragment below.
        titleStack.add(title);
        showFragment(new GeneralSettingsFragment(),
            getString(R.string.lbl_light), "ROOT_FRG", "root_prf");
      } else {
        showFragment(new RootSettingsFragment(),
            title, "ROOT_FRG", "root_prf");
      }
      if (openBackupOnCreate) {
        // Pushed on top of the first screen, so back from it returns to that screen.
        showFragment(new BackupSettingsFragment(), getString(R.string.lbl_backup_restore),
            null, "backup_prf");
        openBackupOnCreate = false;
      }
    }
  }

  @Override
  public final void onDestroy() {
    // This stops the backup executor, including any work that is still running.
    backupHelper.executor.shutdownNow();
    super.onDestroy();
  }

  @Override
  public final boolean onOptionsItemSelected(final MenuItem menuItem) {
    // The toolbar up arrow goes through the same back logic so fragmentDepth and titleStack stay
    // consistent.
    if (menuItem.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public final void onPause() {
    // Pending repository writes are flushed before the activity pauses.
    SmPlanApp.instance.getRepository().flush();
    super.onPause();
    final SmPlanApp app = SmPlanApp.instance;
    // Only clears the app-wide reference if it still points to this instance, so an activity that
    // registered itself in the meantime is not dropped.
    if (app.activityRef != null && app.activityRef.get() == this) {
      app.activityRef.clear();
      app.activityRef = null;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Runs the notification prompt check with false each time the screen comes back.
    checkNotificationPrompt(false);
    final SmPlanApp app = SmPlanApp.instance;
    // Registers this activity as the current one, which onPause undoes.
    app.activityRef = new WeakReference<>(this);
    final Integer countToProcess = app.badgeCount;
    // A badge count queued in SmPlanApp while no listener was active is delivered once here and
    // then cleared so it is not handled twice.
    if (countToProcess != null) {
      onIndexChanged(countToProcess);
      app.badgeCount = null;
    }
  }

  @Override
  public final void onConsentUpdated() {
    // Ads preferences live only on the root screen, so nothing is refreshed while a sub-screen is
    // open.
    if (fragmentDepth <= 0) {
      // The first screen carries the tag "root_prf" whichever screen it is, so only the root
      // settings screen is refreshed.
      final androidx.fragment.app.Fragment first = getSupportFragmentManager().findFragmentByTag("root_prf");
      final RootSettingsFragment rf = first instanceof RootSettingsFragment ? (RootSettingsFragment) first : null;
      // updateAdsPrefs calls requireActivity and changes visible preferences, so it runs only when
      // the fragment is attached and has a view.
      if (rf != null && rf.isAdded() && rf.getView() != null) {
        rf.updateAdsPrefs();
      }
    }
  }

  /**
   * Fragment for managing general settings such as language, time format and first day of week.
   */
  public static class GeneralSettingsFragment extends SettingsFragment {

    /**
     * Kept so onPrefChanged can compare keys and read the chosen first day.
     */
    public Preference calendarPref;
    public ListPreference firstDayPref;

    /**
     * Binds summaries for language, time format and certificate info, builds the first-day list at
     * runtime from localized day names, and enables the calendar picker only while the status bar
     * reminder is not shown.
     */
    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(R.xml.settings_general_pref, rootKey);

      final Preference localePref = findPreference("sel_language");
      updateSummary(localePref);

      final Preference timeFormatPref = findPreference(getString(R.string.prf_time_format));
      updateSummary(timeFormatPref);

      final Preference certificatePref = findPreference(getString(R.string.prf_certificate_info));
      updateSummary(certificatePref);

      final String defaultLabel = getString(R.string.lbl_system_preference);
      firstDayPref = (ListPreference) findPreference(getString(R.string.prf_first_day));

      final ArrayList<String> dayNames = TaskUtils.getDayNames(requireActivity());
      // Removes the day at index 6 and puts the system default first, so 7 entries map to the
      // locale's first day and the values "1" to "6".
      dayNames.remove(6);
      dayNames.add(0, defaultLabel);

      final String[] dayNamesArray = new String[dayNames.size()];
      final String[] dayIndicesArray = new String[dayNames.size()];

      for (int i = 0; i < dayNames.size(); i++) {
        dayNamesArray[i] = dayNames.get(i);
        // The system preference stores the locale's first day, then each day its Calendar number
        // (Sunday 1), the number the week start is read as.
        dayIndicesArray[i] = String.valueOf(i == 0 ? Calendar.getInstance().getFirstDayOfWeek() : i);
      }
      firstDayPref.setEntries(dayNamesArray);
      firstDayPref.setEntryValues(dayIndicesArray);
      firstDayPref.setDefaultValue(dayIndicesArray[0]); // Set "System Preference" as the default value.

      updateSummary(firstDayPref);
      calendarPref = findPreference(getString(R.string.prf_show_calendar));
      if (calendarPref != null) {
        // While TaskUtils.statusBarShown is true the calendar picker is disabled and its summary
        // explains that the reminder is required.
        if (!TaskUtils.statusBarShown) {
          calendarPref.setEnabled(true);
          if (!calendarPref.isSelectable()) {
            calendarPref.setSelectable(true);
          }
          calendarPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 12));
          updateSummary(calendarPref);
        } else {
          calendarPref.setSummary(R.string.lbl_reminder_required);
          calendarPref.setEnabled(false);
          if (calendarPref.isSelectable()) {
            calendarPref.setSelectable(false);
          }
        }
      }
    }

    @Override
    public final void onPrefChanged(final SharedPreferences sp, final String key) {
      // requireActivity throws IllegalStateException when the fragment is detached; activity then
      // stays null and the code takes the detached paths.
      OptimizedSettingsActivity activity = null;
      try {
        activity = ((OptimizedSettingsActivity) requireActivity());
      } catch (final IllegalStateException ignored) {

      }
      if (TextUtils.equals("sel_language", key)) {
        final ListPreference prefChange = findPreference(key);
        if (prefChange != null) {
          // The in-memory locale is updated first so that the rebuild started below already uses
          // it.
          TaskUtils.localeMode = prefChange.getValue();
        }
        if (activity != null) {
          final OptimizedSettingsActivity finalActivity = activity;
          // Signals onCreate of the rebuilt activity to refresh alarms once.
          SmPlanApp.debugEnabled = true;
          new Handler().postDelayed(new ListPostRunnable(
              finalActivity, 17), 1L
          );
        } else {
          // When detached, the runnable is posted with the fragment instead of the activity.
          new Handler().post(new ListPostRunnable(this, 18));
        }
      } else if (TextUtils.equals("time_format", key)) {
        final ListPreference f = findPreference("time_format");
        if (f != null) {
          TaskUtils.timeFormat = TaskUtils.parseIntOr(12, f.getValue());
        }
        // Any format other than 12 selects the 24-hour pattern: 12 gives "hh:mm a" (03:05 PM),
        // anything else "HH:mm" (15:05).
        TaskUtils.timePattern = (TaskUtils.timeFormat == 12) ? "hh:mm a" : "HH:mm";
      } else if (TextUtils.equals(getString(R.string.prf_show_snooze_buttons), key)) {
        // Flips the in-memory flag on each change event instead of reading the stored value.
        final boolean onValue = TaskUtils.showButtons;
        TaskUtils.showButtons = !onValue;
      } else if (firstDayPref != null && TextUtils.equals(key, firstDayPref.getKey())) {
        // The chosen day becomes the week start at once; any day resets the calendar selection
        // to "0".
        final int selectedDay = TaskUtils.parseIntOr(2, this.firstDayPref.getValue());
        TaskUtils.weekStart = selectedDay;
        if (selectedDay >= 0) {
          PreferenceProvider.getPrefs().edit()
              .putString(getString(R.string.calendar_selection), "0")
              .apply();
        }
      }
    }
  }

  /**
   * Fragment for managing notification settings.
   */
  public static class NotificationSettingsFragment extends SettingsFragment {

    /**
     * Looked up once so updateModeDependents can read its value.
     */
    public ListPreference modePref;
    /**
     * 4 when the mode value is "1", 5 otherwise; it starts at 4, matching the "1" that is forced
     * on API 26 and above.
     */
    public int notificationMode = 4;

    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(2132082698, rootKey);

      modePref = (ListPreference) findPreference(getString(2131886555));
      updateSummary(modePref);
      if (modePref != null) {
        // On API 26 and above the mode is pinned to "1" and hidden, and updateModeDependents is
        // not called, so notificationMode keeps 4.
        if (Build.VERSION.SDK_INT >= 26) {
          modePref.setValue("1");
          modePref.setVisible(false);
        } else {
          updateModeDependents();
        }
      }
      // Below API 29 the switch is checked when TaskUtils reports the status bar reminder as
      // enabled, so the screen matches the in-memory state.
      if (Build.VERSION.SDK_INT < 29) {
        final TwoStatePreference statusPref = (SwitchPreferenceCompat) findPreference(getString(2131886531));
        if (statusPref != null && TaskUtils.isStatusBarEnabled && !statusPref.isChecked()) {
          statusPref.setChecked(true);
        }
      }
      updateSummary(findPreference(getString(2131886546)));

      final ListPreference intervalPref = (ListPreference) findPreference(getString(2131886523));
      if (intervalPref != null) {
        // Labels are built from the stored values themselves; amounts above 5 use one plural
        // resource and the rest another, with the amount as both quantity and format argument.
        // Example: "30" uses the first, "1" the second. Math.round of a float made from an int
        // returns the same int.
        final String[] values = getResources().getStringArray(2130903042);
        final String[] entries = new String[values.length];
        for (int i = 0; i < values.length; i++) {
          final int amount = TaskUtils.parseIntOr(2, values[i]);
          // Values above 5 and the smaller ones use different plural texts.
          if (amount > 5) {
            final Resources resources = requireActivity().getResources();
            final float value = amount;
            entries[i] = resources.getQuantityString(2131755012, Math.round(value),
                Math.round(value));
          } else {
            final Resources resources = requireActivity().getResources();
            final float value = amount;
            entries[i] = resources.getQuantityString(2131755010, Math.round(value),
                Math.round(value));
          }
        }
        intervalPref.setEntries(entries);
        // The values come from the same array as the labels, so label i always pairs with value i.
        intervalPref.setEntryValues(intervalPref.getContext().getResources().getTextArray(2130903042));
        intervalPref.setDefaultValue("30");
        final String current = intervalPref.getValue();
        // With nothing stored, "30" is selected. Otherwise older values are mapped to offered
        // ones: 10 or 20 to "15", 40 to "30", 50 to "45", 60 or 2 to "1", 4 to "3"; any other
        // value is kept. Example: a stored "20" becomes "15".
        if (current == null) {
          intervalPref.setValue("30");
        } else {
          // Map other stored values to one of the offered choices.
          final int stored = TaskUtils.parseIntOr(1, current);
          if (stored == 10 || stored == 20) {
            intervalPref.setValue("15");
          } else if (stored == 40) {
            intervalPref.setValue("30");
          } else if (stored == 50) {
            intervalPref.setValue("45");
          } else if (stored == 60 || stored == 2) {
            intervalPref.setValue("1");
          } else if (stored == 4) {
            intervalPref.setValue("3");
          }
        }
      }
      updateSummary(intervalPref);

      final Preference soundPref = findPreference("sound_sub_prf");
      if (soundPref != null) {
        soundPref.setSummary(getString(2131886519) + ", " + getString(2131886465) + ".");
        soundPref.setOnPreferenceClickListener(new PreferenceClickListener(this, 1));
      }
      // The battery switch mirrors the system exemption state and is refreshed in onResume, so it
      // matches after the user returns from system settings.
      final SwitchPreferenceCompat batteryPref = (SwitchPreferenceCompat) findPreference("key_battery_optimization_toggle");
      if (batteryPref != null) {
        updateBatteryToggle(batteryPref);
        batteryPref.setOnPreferenceClickListener(new PreferenceClickListener(this, 0));
      }
    }

    @Override
    public final void onPrefChanged(final SharedPreferences sp, final String key) {
      // The activity doubles as a Context; when the fragment is detached both stay null and the
      // code falls back to the preference's context or the application instance.
      ContextWrapper wrapper = null;
      OptimizedSettingsActivity activity;
      try {
        activity = (OptimizedSettingsActivity) requireActivity();
        wrapper = activity;
      } catch (final IllegalStateException e) {
        activity = null;
      }
      if (TextUtils.equals(getString(2131886531), key)) {
        final SwitchPreferenceCompat statusPref = (SwitchPreferenceCompat) findPreference(key);
        if (statusPref != null) {
          final boolean checked = statusPref.isChecked();
          final boolean enabled = TaskUtils.isStatusBarEnabled;
          // Acts only when the switch and TaskUtils.isStatusBarEnabled disagree, so a change event
          // that repeats the current state does nothing; the flag is flipped before the side
          // effects run.
          if (checked != enabled) {
            TaskUtils.isStatusBarEnabled = !enabled;
            if (!TaskUtils.isStatusBarEnabled) {
              // The status bar reminder was switched off: remove it and its alarms.
              if (wrapper != null) {
                // Turning the reminder off removes the status notification and the notification
                // with id 7701, reschedules the status update with delay 0, and cancels the status
                // alarm.
                TaskUtils.cancelStatusNotification(wrapper);
              } else {
                TaskUtils.cancelStatusNotification(statusPref.getContext());
              }
              if (wrapper == null) {
                wrapper = SmPlanApp.instance;
              }
              final NotificationManager notificationManager =
                  (NotificationManager) wrapper.getSystemService(Context.NOTIFICATION_SERVICE);
              if (notificationManager != null) {
                notificationManager.cancel(7701);
              }
              MyStatusBarNotifReceiver.scheduleStatusUpdate(wrapper.getApplicationContext(), 0L, true);
              AlarmReceiver.cancelStatusAlarm(wrapper.getApplicationContext());
            } else if (wrapper != null) {
              // When the notification prompt check returns true, the switch is turned back off and
              // no alarms are set.
              if (activity.checkNotificationPrompt(SmPlanApp.instance.initialized)) {
                statusPref.setChecked(false);
                return;
              }
              // The alarms are refreshed before the status alarm is set, using the application
              // context so they don't depend on this activity.
              TaskUtils.refreshAlarmsSilently(wrapper.getApplicationContext(), false);
              AlarmReceiver.setStatusAlarm(wrapper.getApplicationContext());
            } else {
              TaskUtils.refreshAlarmsSilently(SmPlanApp.instance, false);
              AlarmReceiver.setStatusAlarm(SmPlanApp.instance);
            }
          }
        }
      } else if (TextUtils.equals(getString(2131886555), key)) {
        updateModeDependents();
      } else if (TextUtils.equals(getString(2131886532), key)) {
        findPreference(getString(2131886532));
      }
    }

    /**
     * Mode "1" maps to 4 and enables the dependent preference; any other value maps to 5 and
     * disables it. Callers must ensure modePref is not null.
     */
    public final void updateModeDependents() {
      notificationMode = "1".equals(modePref.getValue()) ? 4 : 5;
      final Preference dependentPref = findPreference(getString(2131886554));
      if (dependentPref != null) {
        dependentPref.setEnabled(4 == notificationMode);
      }
    }

    public final void updateBatteryToggle(final SwitchPreferenceCompat batteryPref) {
      // A missing PowerManager leaves the switch unchecked; otherwise it is checked only if the
      // app is exempt from battery optimizations.
      final PowerManager powerManager = (PowerManager) requireContext().getSystemService(Context.POWER_SERVICE);
      batteryPref.setChecked(powerManager != null
          && powerManager.isIgnoringBatteryOptimizations(requireContext().getPackageName()));
    }

    @Override
    public final void onResume() {
      // Re-reads the battery state each time the screen returns to the foreground.
      super.onResume();
      final SwitchPreferenceCompat batteryPref = (SwitchPreferenceCompat) findPreference("key_battery_optimization_toggle");
      if (batteryPref != null) {
        updateBatteryToggle(batteryPref);
      }
    }
  }

  /**
   * Fragment for the top-level settings screen that links to the sub-screens.
   */
  public static class RootSettingsFragment extends SettingsFragment {

    /**
     * Kept so updateAdsPrefs can change their visibility on later resumes and consent updates.
     */
    public Preference euAdsPref;
    public Preference noAdsPref;

    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(2132082699, rootKey);
      euAdsPref = findPreference("pref_eu_ads_settings");
      noAdsPref = findPreference("pref_no_ads_purchased");
      // A single listener instance serves the privacy link and every sub-screen link.
      final PrivacyPreferenceListener listener = new PrivacyPreferenceListener(this, 0);
      final Preference generalPref = findPreference("gen_sub_prf");
      final Preference notificationPref = findPreference("notif_sub_prf");
      final Preference tonePref = findPreference("tone_sub_prf");
      final Preference taskPref = findPreference("task_sub_prf");
      final Preference syncPref = findPreference("sync_sub_prf");
      final Preference infoPref = findPreference("info_sub_prf");
      final Preference privacyPref = findPreference("privacy_policy_link");
      final Preference backupPref = findPreference("backup_prf");
      if (privacyPref != null) {
        privacyPref.setOnPreferenceClickListener(listener);
      }
      if (generalPref != null) {
        generalPref.setOnPreferenceClickListener(listener);
        // Each link's summary joins several string resources with ", " and ends with ".".
        generalPref.setSummary(getString(2131886539) + ", " + getString(2131886643) + ", " + getString(2131886564) + ", "
            + getString(2131886575) + ".");
      }
      if (notificationPref != null) {
        notificationPref.setOnPreferenceClickListener(listener);
        notificationPref.setSummary(getString(2131886641) + ", " + getString(2131886223) + ", " + getString(2131886519) + ".");
      }
      if (tonePref != null) {
        tonePref.setOnPreferenceClickListener(listener);
        tonePref.setSummary(getString(2131886535) + ", " + getString(2131886293) + ".");
      }
      if (taskPref != null) {
        taskPref.setOnPreferenceClickListener(listener);
        taskPref.setSummary(getString(2131886221) + ", " + getString(2131886578) + ".");
      }
      if (syncPref != null) {
        syncPref.setOnPreferenceClickListener(listener);
        syncPref.setSummary(getString(2131886642) + ", " + getString(2131886637) + ", " + getString(2131886565) + ".");
      }
      if (infoPref != null) {
        infoPref.setOnPreferenceClickListener(listener);
        infoPref.setSummary(getString(2131886242) + ", " + getString(2131886354) + ".");
      }
      if (backupPref != null) {
        backupPref.setOnPreferenceClickListener(listener);
        backupPref.setSummary(getString(2131886543) + ", " + getString(2131886544) + ".");
      }
    }

    @Override
    public final void onPrefChanged(final SharedPreferences sp, final String key) {
    }

    /**
     * Hides both ads preferences, then shows at most one: with purchase state 0 and a consent form
     * or required privacy options, the privacy settings entry; with state 1, the purchased entry.
     * Any other state, or state 0 without consent options, leaves both hidden. Nothing changes
     * when euAdsPref was not found.
     */
    public final void updateAdsPrefs() {
      if (euAdsPref != null) {
        euAdsPref.setVisible(false);
        noAdsPref.setVisible(false);
        if (BillingManager.readAdsRemoved(requireActivity()) == 0) {
          // The activity is used through its consent base type to reach consentInformation, which
          // is null until consent info has been requested.
          final ConsentActivity activity = (OptimizedSettingsActivity) requireActivity();
          final ConsentInformation consentInformation = activity.consentInformation;
          // Offer the privacy options when a consent form or privacy options are available.
          if (consentInformation != null && (consentInformation.isConsentFormAvailable()
              || activity.consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)) {
            euAdsPref.setVisible(true);
            euAdsPref.setTitle(euAdsPref.getContext().getString(2131886264));
            euAdsPref.setSummary(2131886631);
            euAdsPref.setOnPreferenceClickListener(new PrivacyPreferenceListener(this, 1));
            // Returning here keeps the purchased entry hidden while the privacy entry is shown.
            return;
          }
        }
        if (noAdsPref != null && BillingManager.readAdsRemoved(requireActivity()) == 1) {
          noAdsPref.setVisible(true);
        }
      }
    }

    @Override
    public final void onResume() {
      super.onResume();
      // Refreshing on resume picks up purchases or consent changes made while the screen was away.
      updateAdsPrefs();
    }
  }

  /**
   * Fragment for managing alarm-specific settings.
   */
  public static class AlarmSettingsFragment extends SettingsFragment {

    /**
     * Kept so updateAlarmSummary can read the current selections.
     */
    public MultiSelectListPreference advancedAlarmPref;

    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(R.xml.settings_alarm_pref, rootKey);

      final String tonePrefKey = getString(R.string.prf_sound_key);
      final Preference pref = findPreference(tonePrefKey);
      // The click adapter is built even when pref is null, but attached only when it exists.
      final CallbackAdapter soundPrefClick = new CallbackAdapter(6, this, pref);
      if (pref != null) {
        pref.setOnPreferenceClickListener(soundPrefClick);
      }
      // updateSummary tolerates null, so no check is needed here.
      updateSummary(pref);

      final ListPreference intervalPref = (ListPreference) findPreference(getString(R.string.prf_repeat_interval));
      if (intervalPref != null) {
        // Labels and values come from different sources, so both arrays must have the same length
        // and order for each label to pair with its value.
        final String[] intervalSetting = TaskUtils.getIntervalNames(requireActivity());
        intervalPref.setEntries(intervalSetting);
        intervalPref.setEntryValues(intervalPref.getContext().getResources().getTextArray(R.array.alarm_repeat_entries));
        intervalPref.setDefaultValue("15"); // Default repeat interval
      }

      final ListPreference repeatPref = (ListPreference) findPreference(getString(R.string.prf_repeat_days));
      if (repeatPref != null) {
        final String[] weekList = TaskUtils.getWeekNames(requireActivity());
        repeatPref.setEntries(weekList);
        repeatPref.setEntryValues(repeatPref.getContext().getResources().getTextArray(R.array.week_entries));
        repeatPref.setDefaultValue("3"); // Default repeat days count
      }

      updateSummary(intervalPref);
      updateSummary(repeatPref);

      advancedAlarmPref = (MultiSelectListPreference) findPreference("adv_alarm_pref");
      if (advancedAlarmPref != null) {
        // Values come from a resource array and labels from TaskUtils; both are set before the
        // summary is computed.
        advancedAlarmPref.setEntryValues(advancedAlarmPref.getContext().getResources().getTextArray(R.array.null_entries));
        advancedAlarmPref.setEntries(TaskUtils.getSnoozeLabels(getContext()));
        updateAlarmSummary();
      }
    }

    @Override
    public final void onPrefChanged(final SharedPreferences sp, final String key) {
      if ("adv_alarm_pref".equals(key)) {
        updateAlarmSummary();
      } else if (getString(R.string.prf_sound_key).equals(key)) {
        // Caches the chosen sound; a key removed by a null pick reads back as null.
        TaskUtils.lastRingtone = sp.getString(key, null);
      }
    }

    /**
     * Shows "none" for an empty or null selection, otherwise a plural count, e.g. 3 selections
     * pass 3 as both quantity and argument.
     */
    public final void updateAlarmSummary() {
      if (advancedAlarmPref == null) return;
      Set<String> selections = advancedAlarmPref.getValues();
      if (selections == null || selections.size() == 0) {
        advancedAlarmPref.setSummary(R.string.none);
      } else {
        advancedAlarmPref.setSummary(getResources().
            getQuantityString(R.plurals.selected_items_plr,
                selections.size(), selections.size()));
      }
    }
  }

  /**
   * Fragment for managing backup and restore operations.
   */
  public static class BackupSettingsFragment extends SettingsFragment {

    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(R.xml.settings_backup_pref, rootKey);
      // The backup manager is read from the host activity, so any other host is rejected right
      // after inflation.
      if (!(getActivity() instanceof OptimizedSettingsActivity)) {
        throw new IllegalStateException("SettingsFragment must be attached to SettingsActivity to function correctly.");
      }
      final BackupManager backupManager = ((OptimizedSettingsActivity) getActivity()).backupHelper;
      Context context = requireActivity();
      final SharedPreferences prefs = context.getSharedPreferences("backup_warning_prefs", Context.MODE_PRIVATE);
      boolean showWarning = false;
      if (prefs.getBoolean("first_free_backup_used", true)) {
        final int taskCount = TodoQueryBuilder.countTodos(context, null);
        final boolean isApiSupported = android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2;
        if (isApiSupported && taskCount >= 10) showWarning = true;
      }
      // The flag is captured once here; refreshBackupWarning later changes only the warning's
      // visibility, not this listener's copy.
      final BackupPreferenceListener listener = new BackupPreferenceListener(this, backupManager, showWarning);
      final Preference warningPref = findPreference("pref_backup_warning");
      if (warningPref != null) warningPref.setVisible(showWarning);
      final Preference exportPref = findPreference("pref_export");
      if (exportPref != null) {
        exportPref.setOnPreferenceClickListener(listener);
      }
      final Preference importPref = findPreference("pref_import");
      if (importPref != null) {
        importPref.setOnPreferenceClickListener(listener);
      }
    }

    @Override
    public final void onPrefChanged(SharedPreferences sharedPreferences, String s) {
    }
  }

  /**
   * Fragment for managing task-related settings.
   */
  public static class TaskSettingsFragment extends SettingsFragment {
    public ListPreference taskSortPref;

    @Override
    public final void onCreatePreferences(final String rootKey) {
      // Sets up the clear-overdue action and the sort order, then derives the sub-task reminder
      // switch from the sort order.
      setPreferencesFromResource(R.xml.settings_task_pref, rootKey);
      final String keyClearOverdue = getString(R.string.prf_clear_overdue);
      final Preference clearPref = findPreference(keyClearOverdue);
      final CallbackAdapter tap = new CallbackAdapter(5, this, clearPref);
      if (clearPref != null) {
        clearPref.setOnPreferenceClickListener(tap);
      }
      updateSummary(clearPref);

      taskSortPref = (ListPreference) findPreference(getString(R.string.prf_task_sort_order));
      // Called before updateSummary so the reminder switch state is set before the screen shows.
      updateTaskOptions();
      updateSummary(taskSortPref);
    }

    @Override
    public final void onPrefChanged(final SharedPreferences sp, final String key) {
      if (TextUtils.equals(getString(R.string.switch_sub_task_reminders), key)) {
        final boolean display = sp.getBoolean(key, false);
        // Acts only when the stored value differs from TaskUtils.remindersEnabled, then flips the
        // flag and posts a follow-up task.
        if (display != TaskUtils.remindersEnabled) {
          TaskUtils.remindersEnabled = !TaskUtils.remindersEnabled;
          new Handler().post(new ListPostRunnable(this, 20));
        }
      } else if (TextUtils.equals(getString(R.string.prf_task_sort_order), key)) {
        updateTaskOptions();
      } else if (TextUtils.equals(getString(R.string.prf_hide_completed_tasks), key)) {
        // The delete-sub-tasks switch follows the hide-completed switch: turning hide on checks
        // it, turning hide off or a missing switch unchecks it.
        final SwitchPreferenceCompat subTaskCheckBoxPref = (SwitchPreferenceCompat) findPreference(getString(R.string.switch_delete_sub_tasks));
        if (subTaskCheckBoxPref != null) {
          final SwitchPreferenceCompat hideTaskCheckboxPref = (SwitchPreferenceCompat) findPreference(getString(R.string.prf_hide_completed_tasks));
          subTaskCheckBoxPref.setChecked(hideTaskCheckboxPref != null && hideTaskCheckboxPref.isChecked());
        }
      }
    }

    /**
     * The reminder switch is usable only when the sort order parses to a non-zero value. Example:
     * "0", or no sort preference, unchecks and disables it and adds a second line naming the
     * default; "2" enables it with the plain summary.
     */
    public final void updateTaskOptions() {
      boolean enabled = false;
      if (taskSortPref != null) {
        enabled = TaskUtils.parseIntOr(0, taskSortPref.getValue()) != 0;
      }
      final SwitchPreferenceCompat autoReminderTaskPref = (SwitchPreferenceCompat) findPreference(getString(R.string.switch_sub_task_reminders));
      if (autoReminderTaskPref != null) {
        if (!enabled) {
          // %n inserts the platform line separator, so the off summary shows as two lines.
          autoReminderTaskPref.setSummaryOff(String.format(
              "%s%n%s:%s",
              getString(R.string.switch_sub_task_reminders_sum),
              getString(R.string.lbl_default_menu_item),
              getString(R.string.enabled)
          ));
          autoReminderTaskPref.setChecked(false);
        } else {
          autoReminderTaskPref.setSummaryOff(getString(R.string.switch_sub_task_reminders_sum));
        }
        autoReminderTaskPref.setEnabled(enabled);
        updateSummary(findPreference(getString(R.string.prf_clear_overdue)));
      }
    }
  }


  /**
   * Manages an alarm volume slider and its switch; turning volume on needs notification-policy
   * access, which is requested from the system and re-checked when the activity is rebuilt on
   * request code 133.
   */
  public static class SoundSettingsFragment extends SettingsFragment {

    public SwitchPreferenceCompat volumeTogglePref;
    public SeekBarPreference volumePref;
    public Preference dndPref;

    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(R.xml.settings_sound_pref, rootKey);

      dndPref = findPreference(getString(R.string.prf_silent_mode));

      volumePref = (SeekBarPreference) findPreference(getString(R.string.prf_volume_key));
      if (volumePref != null) {
        // The minimum is reset to 0 before the range is computed; updateVolumeState raises it to 5
        // when volume is on.
        volumePref.setMin(0);
        // Set the maximum to 100, or to the minimum if that is higher.
        int max = volumePref.getMin();
        if (100 >= max) {
          max = 100;
        }
        if (max != volumePref.getMax()) {
          volumePref.setMax(max);
        }
        // A SeekBarPreference's summary is bound from its in-memory value, not from a stored
        // string.
        updateSummary(volumePref);
      }

      volumeTogglePref = (SwitchPreferenceCompat) findPreference(getString(R.string.switch_volume));
      updateVolumeState();
    }

    @Override
    public final void onPrefChanged(final SharedPreferences sharedPreferences, final String key) {

      // Stays null when detached, in which case no permission request is made.
      OptimizedSettingsActivity activity = null;
      try {
        activity = ((OptimizedSettingsActivity) requireActivity());
      } catch (final IllegalStateException ignored) {

      }
      if (volumeTogglePref != null && TextUtils.equals(volumeTogglePref.getKey(), key)) {
        if (volumeTogglePref.isChecked()) {
          if (activity != null) {
            try {
              final NotificationManager notificationManager = SmPlanApp.instance.getNotificationManager();
              // Without policy access the user is told why and sent to the access settings; the
              // result code 133 makes onActivityResult rebuild the activity so updateVolumeState
              // re-checks the permission.
              if (!notificationManager.isNotificationPolicyAccessGranted()) {
                // Permission is not granted, so request it.
                Toast.makeText(activity, activity.getString(R.string.mute_rules_send_permission, activity.getString(R.string.version)),
                    Toast.LENGTH_LONG
                ).show();
                final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                activity.startActivityForResult(intent, 133);
              }
            } catch (final ActivityNotFoundException e) {
              Toast.makeText(
                  activity,
                  activity.
                      getString(R.string.event_not_found_msg)
                      + "\n" +
                      activity.
                          getString(R.string.volume)
                      +
                      activity.
                          getString(R.string.turn_off),
                  Toast.LENGTH_LONG
              ).show();
            }
          }
          // Turning the switch on sets 80% with a floor of 5, so the slider can't be dragged to
          // silent while the switch is on.
          volumePref.setValue(80);
          volumePref.setSummary("80%");
          volumePref.setMin(5);
        } else {
          // The minimum is lowered before setting 0, since SeekBarPreference clamps setValue to
          // the current minimum and would otherwise store 5.
          volumePref.setMin(0);
          volumePref.setValue(0);
          volumePref.setSummary(R.string.off);
        }
        // The silent-mode option is visible only while the volume switch is off.
        if (dndPref != null) {
          dndPref.setVisible(!volumeTogglePref.isChecked());
        }
      }
    }

    /**
     * Brings the slider in line with the switch: on with policy access keeps the value (or sets 80
     * if it was 0) with a floor of 5; on without access unchecks the switch and recurses once,
     * which then takes the off branch; off sets 0 with summary "off".
     */
    public final void updateVolumeState() {
      if (volumeTogglePref != null) {
        if (volumeTogglePref.isChecked()) {
          final NotificationManager notificationManager = (NotificationManager)
              volumeTogglePref.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
          // A missing NotificationManager is treated like missing access.
          if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
            if (volumePref.getValue() == 0) {
              volumePref.setValue(80);
              volumePref.setSummary("80%");
            }
            volumePref.setMin(5);
          } else {
            volumeTogglePref.setChecked(false);
            updateVolumeState();
          }
        } else {
          volumePref.setMin(0);
          volumePref.setValue(0);
          volumePref.setSummary(R.string.off);
        }
        if (dndPref != null) {
          dndPref.setVisible(!volumeTogglePref.isChecked());
        }
      }
    }
  }

  public static class InfoSettingsFragment extends SettingsFragment {

    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(R.xml.settings_heading_pref, rootKey);
      // One handler instance serves the more-apps, feedback and source links.
      final PreferenceClickHandler li = new PreferenceClickHandler(this, 13);

      Preference rate = findPreference("pref_more_app");
      if (rate != null) rate.setOnPreferenceClickListener(li);

      Preference feedBack = findPreference("pref_feed_back");
      if (feedBack != null) feedBack.setOnPreferenceClickListener(li);

      Preference source = findPreference("pref_open_src");
      if (source != null) source.setOnPreferenceClickListener(li);

      Preference version = findPreference("pref_app_ver");
      if (version != null)
        version.setSummary(getAppVersionText(false));
    }

    @Override
    public final void onPrefChanged(SharedPreferences sharedPreferences, String s) {

    }

    /**
     * Builds "<version label> <versionName>", adding "_" and the version code when withVersionCode
     * is true; returns "" if the package info can't be read.
     */
    public final String getAppVersionText(boolean withVersionCode) {
      String versionString = "";
      try {
        // Get the PackageManager and PackageInfo objects.
        final PackageInfo packageInfo = requireActivity().getPackageManager()
            .getPackageInfo(requireActivity().getPackageName(), 0);
        final String versionCodeSuffix = withVersionCode ? "_" + packageInfo.versionCode : "";
        versionString = getString(R.string.version) + " " +
            packageInfo.versionName +
            versionCodeSuffix;
      } catch (final PackageManager.NameNotFoundException e) {
        // This exception should not happen for a valid package name.
      }
      return versionString;
    }
  }

  /**
   * Fragment for managing cloud-based synchronization settings.
   */
  public static class SyncSettingsFragment extends SettingsFragment {

    /**
     * Account preference whose signedIn state decides whether choosing an automatic sync interval
     * sends the user to sign in.
     */
    public LoginPreference accountPref;
    public SwitchPreferenceCompat fullSyncPref;
    public Preference fullSyncDescPref, lastSyncTimePref;
    public Preference syncNowPref;
    public ListPreference snoozeSyncPref;
    public Preference syncCountPref;

    @Override
    public final void onCreatePreferences(final String rootKey) {
      setPreferencesFromResource(R.xml.settings_sync_pref, rootKey);
      fullSyncPref = (SwitchPreferenceCompat) findPreference("pref_full_sync");
      findPreference("pref_sync_dsc");
      fullSyncDescPref = findPreference("pref_full_sync_dsc");
      accountPref = (LoginPreference) findPreference("prf_act_v");
      syncNowPref = findPreference("sync_now");
      snoozeSyncPref = (ListPreference) findPreference(getString(R.string.prf_keep_sync));
      syncCountPref = findPreference(getString(R.string.sync_count_key));
      lastSyncTimePref = findPreference("last_sync_time_prf_view");
      // accountPref is used without a null check, so the sync layout must contain "prf_act_v".
      accountPref.callback = new SettingsCallback(this);

      if (syncCountPref != null) {
        syncCountPref.setOnPreferenceClickListener(new SettingsClickListener(this, 0));
      }
      if (syncNowPref != null) {
        syncNowPref.setOnPreferenceClickListener(new SettingsClickListener(this, 1));
      }
      updateSummary(snoozeSyncPref);
    }

    @Override
    public final void onPrefChanged(final SharedPreferences sp, final String key) {

      // Only a real change of the interval updates TaskUtils.syncInterval. Example: "0" to "30"
      // while signed out stores 30 and routes the key to the activity, whose prf_keep_sync branch
      // checks Play Services; "30" while signed in only stores it.
      if (TextUtils.equals(getString(R.string.prf_keep_sync), key)) {
        final ListPreference pref = findPreference(key);
        if (pref == null) return;
        // A value that doesn't parse is taken as 0, which never triggers the sign-in path.
        final int temp = TaskUtils.parseIntOr(0, pref.getValue());
        if (TaskUtils.syncInterval != temp) {
          TaskUtils.syncInterval = temp;
          if (temp != 0 && !accountPref.signedIn) {
            if (navigateListener != null) {
              ((OptimizedSettingsActivity) navigateListener).onRootPreferenceClicked(key, "");
            }
          }
        }
      }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Runs on every view creation, so returning to this screen shows the current Google account:
      // signedIn is true exactly when the last signed-in account has an email.
      if (getActivity() != null) {
        final GoogleSignInAccount lastAcc = GoogleSignIn.getLastSignedInAccount((OptimizedSettingsActivity)
            getActivity());
        final String email = lastAcc != null ? lastAcc.getEmail() : null;
        accountPref.pendingAccount = email;
        accountPref.signedIn = email != null;
        accountPref.updateButtons();
      }
    }
  }
}
