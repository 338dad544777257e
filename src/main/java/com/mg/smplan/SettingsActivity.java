/*
 * Hosts the app's preference screens and keeps the app's static settings in step with what the
 * user picks. The activity loads the headers, accepts only known fragment classes, sends Up and
 * Back to MainActivity, and asks SyncHelper to sync each time it pauses. MainPreferenceFragment
 * loads pref_main, fills the list entries, attaches click listeners, shows current values through
 * bindPreference, and hides the ads consent category when the consent status is negative. From its
 * first resume until it is destroyed, it copies changed values into AppSettings fields. Some
 * changes also have side effects: a language change restarts the screen, the status bar setting
 * turns the notification and alarm on or off, and a sync mode change starts a sync or removes the
 * account.
 */
package com.mg.smplan;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.List;

public class SettingsActivity extends SupportPreferenceActivity {

    /**
     * A single listener instance is shared by every bound preference; it is static so the static
     * bindPreference can reach it from the fragment.
     */
    private static final Preference.OnPreferenceChangeListener preferenceChangeListener = new SummaryChangeListener();

    /**
     * Opens MainActivity with the SYNC action and a flag marking settings as the origin; the
     * fragment calls this when sync mode becomes "1" with a network, or "2" with no stored
     * account.
     */
    final void startSync() {
        Intent i = new Intent(this, MainActivity.class).setAction("android.intent.action.SYNC").putExtra
                ("com.mg.smplan.FROM_SETTINGS", true);
        startActivity(i);
    }

    /**
     * Headers naming any fragment class other than PreferenceFragment or MainPreferenceFragment
     * are refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return TextUtils.equals(PreferenceFragment.class.getName(),
                fragmentName) || TextUtils.equals(MainPreferenceFragment.class.getName(), fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up is routed through onBackPressed so both paths return to MainActivity the same
                // way.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are cleared instead of a new copy being stacked; super then finishes
        // this activity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent
                .FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        super.onBackPressed();
    }

    @TargetApi(11)
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * AppSettings.sId and tId are reset only when a network is available; otherwise only a long
     * toast is shown and nothing changes.
     */
    final void startMainIfConnected() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            AppSettings.sId = -2;
            AppSettings.tId = -1;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.msg_no_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attaches the shared listener, then calls it once with the stored value so the current value
     * is shown before any change. The value is read as a string, and an absent key gives an empty
     * string.
     */
    static void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        // Show the current stored value right away
        String stringValue = PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), "");

        preferenceChangeListener.onPreferenceChange(preference, stringValue);
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        // The fragment sets restartRequired just before it restarts the screen after a language
        // change; the recreated activity runs refreshSettings(false) once here, then clears the
        // flag so later creations skip it.
        if(App.restartRequired) {
            ((App) getApplication()).refreshSettings(false);
            App.restartRequired = false;
        }
    }
    @Override
    public final boolean onIsMultiPane() {
        // Single or multi pane is decided by SqlFilters.isLargeScreen rather than by the platform
        // default.
        return SqlFilters.isLargeScreen(this);
    }

    @Override
    protected void onPause() {
        // A sync runs on every pause, including when another screen covers this one, so changed
        // settings are passed on without an explicit save.
        SyncHelper syncHelper = new SyncHelper(getApplicationContext());
        syncHelper.sync();
        super.onPause();
    }

    /**
     * The Up arrow and the title are set only when a support action bar exists.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_settings);
        }
    }
    
    /**
     * The fields below are assigned in onCreate and read by onSharedPreferenceChanged, so that
     * listener depends on onCreate having already run.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class MainPreferenceFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Builds plural labels for counts 1 to 5; for example, index 0 uses quantity 1 and index 4
         * uses quantity 5. ListPreference pairs entries with values by index, so these five must
         * line up with pref_duration_of_sound_values.
         */
        private String[] getMinuteLabels() {
            String[] minSound = new String[5];
            for (int i = 0; i < 5; i++) {
                minSound[i] = getActivity().getResources().getQuantityString(R.plurals
                        .lbl_minute, i + 1, i + 1);
            }
            return minSound;
        }

        /**
         * Result is app name + versionName + "_" + versionCode + " " + subject text. For example,
         * "1.2" and 5 give "<name>1.2_5 <subject>", with no space after the name. If the package
         * lookup fails, the version part is left out.
         */
        final String getFeedbackSubject() {
            String feedbackSubject = getString(R.string.my_app_name);
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity()
                        .getPackageName(), 0);
                feedbackSubject += pInfo.versionName + "_" + pInfo.versionCode + " " +
                getString(R.string.feed_back_subj);

            } catch (PackageManager.NameNotFoundException e) {
                feedbackSubject += " " + getString(R.string.feed_back_subj);
            }
            return feedbackSubject;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Load the main preferences from an XML resource
            addPreferencesFromResource(R.xml.pref_main);
            setHasOptionsMenu(true);

            // The quick time value is parsed as an integer, and the value 0 disables the quick
            // task alarm toggle.
            quickTimePref = (ListPreference) findPreference(getString(R.string.pref_quick_t_dtime));
            syncModePref = (ListPreference) findPreference(getString(R.string.pref_sync_mod));
            findPreference(getString(R.string.pref_quick_task_alarm_on))
                    .setEnabled(Integer.valueOf(quickTimePref
                            .getValue()) != 0);
            googleAccountPref = findPreference(getString(R.string.pref_google_account));
            // The account is read from MainActivity's private preferences file; null shows the
            // not-set summary.
            googleAccount = getActivity().getSharedPreferences(MainActivity.class.getName(),
                    Context.MODE_PRIVATE).getString("google_account", null);
            googleAccountPref.setSummary(googleAccount == null ? getString(R.string
                    .account_not_set_summary) : googleAccount);
            // A stored non-empty account with sync mode "0" is switched to "2" here. The change
            // listener is only registered in onResume, so this write skips
            // onSharedPreferenceChanged and leaves AppSettings.syncMode unchanged.
            if(googleAccount != null && !googleAccount.isEmpty() && TextUtils.equals("0",syncModePref
              .getValue()))
            {
                 syncModePref.setValue("2");
            }
            Preference.OnPreferenceClickListener googleAccountClickListener = new
                    GoogleAccountClickListener(this);
            findPreference(getString(R.string.pref_google_account)).setOnPreferenceClickListener
                    (googleAccountClickListener);

            Preference feedBackPref = findPreference("pref_feed_back");
            feedBackPref.setOnPreferenceClickListener(new FeedbackClickListener(this));

            // Sync mode is bound after the possible correction above, so the corrected value is
            // the one shown.
            bindPreference(findPreference("sel_language"));
            bindPreference(findPreference(getString(R.string.pref_time_format)));
            bindPreference(findPreference(getString(R.string.pref_week_start)));
            bindPreference(findPreference(getString(R.string.pref_quick_t_dtime)));
            bindPreference(findPreference(getString(R.string.pref_sound_mod)));
            bindPreference(findPreference(getString(R.string.pref_notifications_default_ringtone)));
            bindPreference(findPreference(getString(R.string
                    .pref_qt_notifications_default_ringtone)));
            bindPreference(findPreference(getString(R.string.pref_sync_mod)));

            // Entries come from SqlFilters labels and values from resource arrays. Each of these
            // three lists is bound only after its entries and values are set.
            snoozePeriodPref = (ListPreference) findPreference(getString(R.string
                    .pref_default_snooze_period));
            snoozePeriodPref.setEntries(SqlFilters.getSnoozePeriodLabels(getActivity()));
            snoozePeriodPref.setEntryValues(R.array
                    .snooze_periods_values);
            snoozePeriodPref.setDefaultValue("15");
            alarmDurationPref = (ListPreference) findPreference(getString(R.string
                    .pref_def_duration_of_alarm_sund));
            alarmDurationPref.setEntries(getMinuteLabels());
            alarmDurationPref.setEntryValues(R.array.pref_duration_of_sound_values);
            alarmDurationPref.setDefaultValue("1");
            snoozeRepeatPref = (ListPreference) findPreference(getString(R.string
                    .pref_default_snooze_repeat));
            snoozeRepeatPref.setEntries(SqlFilters.getSnoozeRepeatLabels(getActivity()));
            snoozeRepeatPref.setEntryValues(R.array
                    .snooze_repeat_values);
            snoozeRepeatPref.setDefaultValue("3");
            bindPreference(snoozePeriodPref);
            bindPreference(alarmDurationPref);
            bindPreference(snoozeRepeatPref);

            SyncHelper syncHelper = new SyncHelper(getActivity().getApplicationContext());
            // A negative status removes both the preference and its category; a status of 1 picks
            // lbl_btn1 as the title, and any other status of zero or more picks lbl_btn0.
            int euConsent = syncHelper.getConsentStatus();
            Preference euAdsPref = findPreference("pref_eu_ads_settings");
            if(euConsent >= 0) {
                euAdsPref.setTitle(euConsent == 1 ? getString(R.string.lbl_btn1) : getString(R.string.lbl_btn0));
                euAdsPref.setOnPreferenceClickListener(new EuAdsClickListener(this));
            } else{
                PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("pref_screen");
                PreferenceCategory euCategory = (PreferenceCategory)findPreference("eu_ads_cat");
                euCategory.removePreference(euAdsPref);
                preferenceScreen.removePreference(euCategory);
            }
        }

        private ListPreference snoozeRepeatPref;

        private ListPreference alarmDurationPref;

        private ListPreference snoozePeriodPref;

        private ListPreference quickTimePref, syncModePref;

        private Preference googleAccountPref;

        /**
         * A cached copy of the stored account; it is cleared together with the stored copy when
         * sync mode changes to "0".
         */
        private String googleAccount;

        @Override
        public void onDestroy() {

            // Unregistering here, not in onPause, keeps the listener active while the fragment is
            // paused.
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onResume() {

            super.onResume();
            getPreferenceManager().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        /**
         * Branches on the changed key; a key that matches no branch has no effect.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String
                selectedKey) {

            if (TextUtils.equals("sel_language", selectedKey)) {

                // The language is saved to AppSettings and settings are refreshed. The flag is set
                // before finishing, and the screen is restarted with no transition animation; the
                // new activity's onCreate then consumes the flag.
                AppSettings.language = ((ListPreference) findPreference(selectedKey)).getValue();

                ((App) getActivity().getApplication()).refreshSettings();
                App.restartRequired = true;
                getActivity().finish();
                SqlFilters.restartActivity(getActivity(), false);
                getActivity().overridePendingTransition(0, 0);

            } else if (TextUtils.equals("time_format", selectedKey)) {
                // The time format is parsed to an integer before SyncHelper.refreshTimeFormat
                // picks it up.
                AppSettings.timeFormat = Integer.valueOf(((ListPreference) findPreference
                        ("time_format")).getValue());
                SyncHelper.refreshTimeFormat();
            } else if (TextUtils.equals(getString(R.string.pref_enable_status_bar), selectedKey)) {
                // The field is flipped rather than read from the checkbox, so it must already
                // match the checkbox before each change; the voice task branch below works the
                // same way.
                AppSettings.statusBarEnabled = !AppSettings.statusBarEnabled;
                // Turning it off cancels notification 77, hides the status bar receiver and
                // cancels the alarm; turning it on rebuilds the status bar and sets the alarm
                // again.
                if (!AppSettings.statusBarEnabled) {
                    ((NotificationManager) getActivity().getSystemService(Context
                            .NOTIFICATION_SERVICE)).cancel(77);
                    new MyStatusBarNotifReceiver().hide(getActivity().getApplicationContext());
                    new AlarmReceiver().cancelAlarm(getActivity().getApplicationContext());
                } else {
                    ((App) getActivity().getApplication()).updateStatusBar(false);
                    new AlarmReceiver().setAlarm(getActivity().getApplicationContext());
                }
            } else if (TextUtils.equals(getString(R.string.pref_voice_task), selectedKey)) {
                AppSettings.voiceTaskEnabled = !AppSettings.voiceTaskEnabled;
            } else if (TextUtils.equals(getString(R.string.pref_quick_t_dtime), selectedKey)) {
                // The alarm toggle follows the quick time value; for example, switching to "0"
                // disables the toggle and also unchecks it if it was checked.
                String pref_quick_task_alarm_on = getString(R.string.pref_quick_task_alarm_on);
                findPreference(pref_quick_task_alarm_on).setEnabled(Integer.valueOf
                        (quickTimePref.getValue()) != 0);
                if(((CheckBoxPreference) findPreference(pref_quick_task_alarm_on)).isChecked() &&
                   Integer.valueOf(quickTimePref.getValue()) == 0)
                {
                    ((CheckBoxPreference) findPreference(pref_quick_task_alarm_on)).setChecked(false);
                }

            } else if (TextUtils.equals(getString(R.string.pref_enable_quick_task), selectedKey)) {
                ((CheckBoxPreference) findPreference(getString(R.string
                        .pref_enable_quick_time_bar)))
                        .setChecked(((CheckBoxPreference) findPreference(getString(R.string
                                .pref_enable_quick_task))).isChecked());
            } else if (TextUtils.equals(getString(R.string.pref_sound_mod), selectedKey)) {
                // Sound mode is stored in AppSettings as the parsed integer of the list value.
                AppSettings.soundMode = Integer.valueOf(((ListPreference) findPreference
                        (selectedKey)).getValue());
            } else if (TextUtils.equals(getString(R.string.pref_sync_mod), selectedKey) &&
                    AppSettings.syncMode != Integer.valueOf(syncModePref.getValue())) {
                // This branch runs only when the chosen mode differs from AppSettings.syncMode.
                // Mode "0" resets the summary, and a cached account is removed through SyncHelper
                // and cleared from storage.
                if(TextUtils.equals("0", syncModePref.getValue())){
                    googleAccountPref.setSummary(R.string.account_not_set_summary);
                    if(googleAccount != null && !googleAccount.isEmpty()) {
                        SyncHelper syncHelper = new SyncHelper(getActivity().getApplicationContext
                                ());
                        syncHelper.removeAccount(googleAccount);
                        getActivity().getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE)
                                .edit().putString("google_account", null).apply();
                        googleAccount = null;
                    }
                } else {
                    // A sync starts for mode "1" only when a network is available, and for mode
                    // "2" only when no account is stored.
                    if((TextUtils.equals("1", syncModePref.getValue()) && NetworkUtils.isNetworkAvailable(getActivity()
                            .getApplicationContext())) ||
                            (TextUtils.equals("2", syncModePref.getValue()) && (googleAccount == null|| googleAccount.isEmpty()))) {
                        ((SettingsActivity) getActivity()).startSync();
                    }
                }
                // The new mode is recorded last, so the next change is compared against it.
                AppSettings.syncMode = Integer.valueOf(syncModePref.getValue());
            }
        }
    }
}
