/*
 * Base activity for the app's screens. It applies the theme, locale, night mode and a fixed font
 * scale before any view is built. It runs the Play services and Google sign-in checks that build
 * the sync session, and drives a side card that prompts about notifications, exact alarms or sync.
 * Most activity results arrive in one onActivityResult dispatcher keyed by request code: backup
 * picks go to the BackupManager made in onCreate, sign-in results to SignInCallbacks, voice input
 * to getInputField and category picks to onCatResult. The static notifPromptState is shared by all
 * instances, and checkNotificationPrompt must set it before showNotificationCard reads it.
 */
package com.mg.smplan;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;

import app.database.TodoDbHelper;
import backup.BackupFileTask;
import backup.BackupManager;
import backup.DialogClickListener;
import sync.ProductParamsBuilder;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Declared abstract though no abstract method is shown. Subclasses react to sign-in, backup, input
 * and category events by overriding the empty hooks below.
 */
public abstract class BaseActivity extends ConsentActivity {
    // card prompt states
    protected static final int NONE = -1;
    /**
     * Request code for the interactive sign-in intent. Its OK result is handed to SignInCallbacks
     * in mode 3.
     */
    public static final int L_REQ = 1000;
    /**
     * Card state that shows the sign-in-to-sync text with the sync icon.
     */
    public static final int L = 2;
    /**
     * Card state chosen by checkNotificationPrompt when exact alarms can be scheduled but another
     * notification problem exists. The card then shows the warning title on the accent color.
     */
    public static final int ALARM = 3;
    /**
     * Card state chosen when exact alarms cannot be scheduled on Android 12+. Its text starts with
     * the alarms and off strings instead of the warning title.
     */
    public static final int NOTIF = 4;
    /**
     * Request code for choosing where to save a backup. Unlike BCKP_ACT, its result does not call
     * onBackupFinished.
     */
    private static final int BCKP_SAVE = 2001;
    /**
     * Request code for choosing a backup file to restore. Only names ending in .sp are accepted.
     */
    private static final int BCKP_ACT = 2002;
    /**
     * Request code for the speech recognizer started by startVoiceInput.
     */
    public static final int V_INP = 100;

    /**
     * Request code for CatSelectorActivity. onDestroy finishes that activity through this code
     * while a result is still awaited.
     */
    private static final int ADD_C_RC = 15005;

    /**
     * Static, so a pending prompt survives a change of activity and every screen reads and writes
     * the same value.
     */
    public static int notifPromptState = NONE;
    /**
     * Built lazily by createSignInClient the first time checkPlayServices or signIn needs it.
     */
    public GoogleSignInClient signInClient;
    /**
     * Set only when an immediate silent sign-in succeeds in signIn, from a PrefsHelper bound to
     * that account.
     */
    public ProductParamsBuilder syncSession;
    /** The sync spinner of a screen that has one (MainActivity), else null. */
    public androidx.swiperefreshlayout.widget.SwipeRefreshLayout refreshControl;

    /**
     * Inflated from the R.id.stub ViewStub on the first showNotificationCard call and null until
     * then. Its Integer tag holds the prompt state it currently shows.
     */
    public MaterialCardView sideCard;
    public ImageView cardIcon;
    public TextView cardText;
    /**
     * True when something needs the user's attention: a nonzero notifStatus, or exact alarms
     * blocked on Android 12+. It is recomputed only when checkNotificationPrompt runs with
     * fromResume false.
     */
    public boolean notifEnabled = false;
    /**
     * 0 means no problem was found or a check threw. 1 means app notifications are off, 2 the main
     * channel is off, 3 the foreground status channel has importance 0, 4 POST_NOTIFICATIONS is
     * not granted, and 5 exact alarms are not allowed. openNotificationSettings maps each code to
     * a settings screen.
     */
    public int notifStatus = 0;

    /**
     * Receives the category selector's result. The third argument carries the rs_ct_d extra, which
     * is -3 when missing, and the first carries rs_ct_gtl.
     */
    public void onCatResult(boolean flag, String name, int catId, int color) {}
    /**
     * Reuses the fragment tagged ADD_CAT_DIALOG if there is one, and otherwise creates it. It is
     * added as an embedded fragment rather than a separate dialog window.
     */
    public static void showAddCategoryDialog(final androidx.appcompat.app.AppCompatActivity activity, Uri contact, String color, int catOrder) {
        FragmentManager fm = activity.getSupportFragmentManager();
        AddCategoryDialog newFr = (AddCategoryDialog) fm.findFragmentByTag("ADD_CAT_DIALOG");
        if(newFr == null) {
            newFr = new AddCategoryDialog();
            Bundle args = null;
            // A color takes precedence over a contact: with both given, only the color and order
            // reach the new fragment. With neither, it gets no arguments.
            if (color != null) {
                args = new Bundle();
                args.putString("com.mg.smplan.CAT_CLR", color);
                args.putInt("com.mg.smplan.CAT_ORD", catOrder);
            } else if (contact != null) {
                args = new Bundle();
                args.putParcelable("com.mg.smplan.CAT_URI", contact);
            }
            if (args != null) {
                newFr.setArguments(args);
            }
            // Shown embedded, which makes the getShowsDialog check below pass for a fresh
            // fragment.
            newFr.setShowsDialog(false);
        } else {
            // An existing fragment gets its fields overwritten and initState re-run instead of new
            // arguments.
            newFr.catUri = contact;
            newFr.initialColor = TaskUtils.parseColorSafe(color);
            newFr.initialOrder = catOrder;
            newFr.initState();
        }
        // Adding is skipped when the reused fragment is already attached, so the same tag is never
        // added twice.
        if(!newFr.getShowsDialog() && !newFr.isAdded()) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            newFr.show(ft, "ADD_CAT_DIALOG");
        }
    }

    /**
     * Two families of style ids: one when night mode is on or the color is not WHITE, the other
     * otherwise. Inside each, textSizeLevel 0, 1, 3 and 4 pick specific ids, and every other level
     * falls to the last one. For example, level 2 with WHITE and day mode gives 2131951680.
     */
    public int getThemeResId() {
        int themeResId;
        if(TaskUtils.nightMode || !"WHITE".equals(TaskUtils.colorName)) {
            themeResId = (TaskUtils.textSizeLevel == 0) ? 2131951657 : (TaskUtils.textSizeLevel == 1) ? 2131951658
                    : (TaskUtils.textSizeLevel == 3) ? 2131951659 : (TaskUtils.textSizeLevel == 4) ? 2131951660 : 2131951655;
        } else {
            themeResId = (TaskUtils.textSizeLevel == 0) ? 2131951682: (TaskUtils.textSizeLevel == 1) ? 2131951683
                    : (TaskUtils.textSizeLevel == 3) ? 2131951684 : (TaskUtils.textSizeLevel == 4) ? 2131951685 : 2131951680;
        }
        return themeResId;
    }

    /**
     * Returns 0 when there is no card or no tag yet. The cast relies on the tag always being set
     * from an int, as hideCard and showNotificationCard do.
     */
    public final int getCardTag() {
        return sideCard != null && sideCard.getTag() != null ? (int) sideCard.getTag() : 0;
    }

    /**
     * When true, updateGoogleAccount reports a failure and signIn refuses a silent sign-in with a
     * toast.
     */
    public boolean shouldBlockSignIn() {
        return false;
    }

    public void onSignedIn() {
    }
    /**
     * signedIn is true only on the immediate silent sign-in success path. Every failure path
     * passes false.
     */
    public void onSignInFailed(boolean signedIn) {
    }
    /**
     * With the default null, recognized speech from a V_INP result is dropped.
     */
    public EditText getInputField() {
        return null;
    }
    public void onPreInit() {}
    public void onPostInit() {}
    public void onBackupFinished() {}
    public void onReady() {}
    /**
     * By default only codes 1 to 3 produce a toast. Other codes are ignored.
     */
    public void onIndexChanged(int what) {
        showErrorToast(what);
    }
    /**
     * Stores the signed-in account under google_account on every call, including a null one. A
     * blocked sign-in is reported through onSignInFailed but does not stop the rest of the method.
     */
    public final void updateGoogleAccount(String googleSignedInAccount) {
        if(shouldBlockSignIn()) {
            onSignInFailed(false);
        }
        TextUtils.equals(googleSignedInAccount, getSharedPreferences(MainActivity.class.getName(),
                Context.MODE_PRIVATE).
                getString("google_account", null));
        PrefsHelper prefsHolder = SmPlanApp.instance.getRepository();
        String sp = ((SharedPreferences) prefsHolder.prefs).getString("prv_a", null);
        // The sync reset runs only when a previous account is stored in prv_a and differs from the
        // new one. A first sign-in, with prv_a null, clears nothing.
        if (googleSignedInAccount != null && sp != null && !TextUtils.equals(googleSignedInAccount, sp)) {
            ContentQueryHandler queryHandler = new ContentQueryHandler(getApplicationContext(), new SignInCallbacks(this, 1));
            // Token 3 delete runs asynchronously. Its completion goes to SignInCallbacks in mode
            // 1, while the updates below run synchronously.
            queryHandler.startDelete(3, null, AppContProvider.SYNC_DELETE_URI,
                    null, null);
            // Null remote ids on categories and tasks, so no local row stays tied to an id from
            // the previous account.
            ContentValues values = new ContentValues();
            values.putNull("_c_sync_id");
            getContentResolver().update(AppContProvider.CATEGORIES_URI, values, "_c_sync_id IS NOT NULL", null);
            ContentValues values1 = new ContentValues();
            values1.putNull("_sync_id");
            getContentResolver().update(AppContProvider.TASKS_URI, values1, "_sync_id IS NOT NULL", null);
            SharedPreferences prefs = (SharedPreferences) prefsHolder.prefs;
            // With prv_a cleared, the condition above fails on later calls until prv_a is stored
            // again.
            prefs.edit().putString("prv_a", null).apply();
            prefs.edit().putBoolean("act_changed", true).apply();
            // Tags, the default list id, the sync-state rows and the last sync time are all reset,
            // so the next sync starts from zero for the new account.
            prefsHolder.saveTag("");
            prefs.edit().putString("all_api_lists_tag", null).apply();
            prefs.edit().putString("strd_api_def_list_id", null).apply();
            getContentResolver().delete(AppContProvider.SYNC_STATE_URI, null, null);
            prefs.edit().putLong("u_last_sync_time", 0L).apply();
        }
        getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE).edit().
                putString("google_account", googleSignedInAccount).apply();
    }

    /**
     * Joins the warn string and the off string, lowercased in the default locale, with one space
     * between them.
     */
    public final String getWarningTitle() {
        return getString(R.string.warn) + " " + getString(R.string.off).toLowerCase(Locale.getDefault());
    }

    /**
     * The global state and the tag are reset before the animation starts, so getCardTag returns 0
     * at once.
     */
    public final void hideCard() {
        if(sideCard != null) {
            notifPromptState = BaseActivity.NONE;
            sideCard.setTag(0);
            TaskUtils.animateHide(this, sideCard, android.R.anim.slide_out_right, 0);
        }
    }

    public final void showNotificationCard() {
        // Does nothing when no prompt is pending or the card is already on screen.
        // checkNotificationPrompt hides the card first when it wants it shown again.
        if (notifPromptState != BaseActivity.NONE && !(sideCard != null && sideCard.getVisibility() == View.VISIBLE)) {
            if(sideCard == null) {
                ViewStub stub = findViewById(R.id.stub);
                if(stub != null) {
                    sideCard = (MaterialCardView) stub.inflate();
                }
                cardIcon = sideCard.findViewById(R.id.card_icon);
                cardText = sideCard.findViewById(R.id.card_text);
                View closeButton = sideCard.findViewById(R.id.close_btn);
                // One listener in mode 4 serves both a tap on the card and the close button.
                ActivityClickListener l = new ActivityClickListener(this, 4);
                sideCard.setOnClickListener(l);
                closeButton.setOnClickListener(l);
                sideCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.orange_select_cat));
            }
            // Reads the static state, so a caller must set notifPromptState before calling this
            // method.
            int id = BaseActivity.notifPromptState;
            sideCard.setTag(id);
            SpannableString text;
            int resId;
            // NOTIF text begins with the alarms and off strings, and ALARM text with the warning
            // title. Both end with a bold settings word and use the accent color.
            if (id == NOTIF || id == ALARM) {
                text = new SpannableString(TaskUtils.fromHtml((BaseActivity.notifPromptState == NOTIF ? getString(R.string.alarms) + " " + getString(R.string.off) + " " : getWarningTitle()) + ". " + "<b>" + getString(R.string.settings).trim() + "</b>" + "."));
                sideCard.setCardBackgroundColor(TaskUtils.getAccentColor(this));
                resId = R.drawable.ic_error_outline_black_24dp;
            } else if(id == L) {
                text = new SpannableString(getString(R.string.sign_in_to_sync));
                resId = R.drawable.ic_sync_white_24dp;
            } else {
                // Any other state, such as a tip, resets the orange color, because an earlier
                // warning may have left the accent color on the reused card.
                sideCard.setCardBackgroundColor(ContextCompat.getColor(this, R.color.orange_select_cat));
                text = new SpannableString(TaskUtils.fromHtml(getString(R.string.you_can_create) + " , " +
                        getString(R.string.task).toLowerCase(Locale.getDefault()) + " , "  + getString(R.string.reminder).toLowerCase(Locale.getDefault()) + " ... " + "<b>" + getString(R.string.settings).trim() + "</b>"));
                resId = R.drawable.ic_tips_and_updates_white_24dp;
            }
            cardIcon.setImageResource(resId);
            cardText.setText(text);
            TaskUtils.showWithAnimation(this, sideCard, android.R.anim.slide_in_left, View.VISIBLE);
            PrefsHelper prefsHolder = SmPlanApp.instance.getRepository();
            ((SharedPreferences) prefsHolder.prefs).edit().putInt("prf_wt_msg", id).apply();
            TaskUtils.notificationId = id;
        }
    }

    /**
     * Maps codes 1, 2 and 3 to long toasts. Any other code shows nothing.
     */
    public final void showErrorToast(int errorCode) {
        if (errorCode == 1) {
            Toast.makeText(this, R.string.too_many_criteria, Toast.LENGTH_LONG).show();
        } else if(errorCode == 2) {
            Toast.makeText(this, R.string.error_exceed_var_number, Toast.LENGTH_LONG).show();
        } else if(errorCode == 3) {
            Toast.makeText(this, R.string.error_no_network, Toast.LENGTH_LONG).show();
        }
    }

    public final void openCatSelector(Activity activity, String activityLabel, int selectedCategoryTag, boolean showOkAct, boolean hideAllList, boolean hideAddList, boolean showListVisib) {
        // CLEAR_TOP reuses a selector already in the task. The show flags are sent as true and the
        // hide flags as false, and only when requested, so absent extras leave the selector's
        // defaults.
        Intent intent = new Intent(activity, CatSelectorActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("com.mg.smplan.actv_lbl", activityLabel).
                putExtra("com.mg.smplan.actv_sel_c", selectedCategoryTag);
        if (showOkAct) {
            intent.putExtra("com.mg.smplan.shw_ok_act", true);
        }
        if(showListVisib) {
            intent.putExtra("com.mg.smplan.shw_lst_vist", true);
        }
        if(hideAllList) {
            intent.putExtra("com.mg.smplan.shw_al_lst", false);
        }
        if (hideAddList) {
            intent.putExtra("com.mg.smplan.shw_ad_lst", false);
        }
        // Marked before launch so onDestroy can close the selector if this screen is destroyed
        // first. The result arrives under ADD_C_RC on the passed activity.
        awaitingCatResult = true;
        activity.startActivityForResult(intent, ADD_C_RC);
    }

    /**
     * Returns true only on Android 13+ when the permission is missing and no rationale is needed;
     * in that case the request is launched. It returns false when the permission is granted, below
     * Android 13, or when a rationale should be shown, and no request is made then.
     */
    public final boolean requestNotificationPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissionLauncher == null) {
                // Lazily registers the launcher if onCreate did not. Its result goes to
                // SignInCallbacks in mode 0.
                permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),  new SignInCallbacks(this, 0));
            }
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                boolean show = !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                if(show) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
                return show;
            }
        }
        return false;
    }

    public boolean awaitingCatResult = false;
    public final boolean checkNotificationPrompt(boolean fromResume) {
        // If no status bar is enabled and no alarm is pending, there is nothing to warn about, and
        // the method returns without touching any state.
        if (!TaskUtils.isStatusBarEnabled) {
            if (TodoQueryBuilder.countTodos(this,
                    TaskUtils.buildAlarmQuery(System.currentTimeMillis(), true, true)) <= 0) {
                return false;
            }
        }
        // The direct asks run only on a fresh check, on Android 12+, and while notif_prm_dr_ask
        // stays true, which is its default.
        if(!fromResume && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PrefsHelper prefsHolder = SmPlanApp.instance.getRepository();
            if(((SharedPreferences) prefsHolder.prefs).getBoolean("notif_prm_dr_ask", true)) {
                // A launched permission request marks ALARM and stops here. The card waits for a
                // later check.
                if(requestNotificationPermission()) {
                    notifPromptState = ALARM;
                    return false;
                }
                // Explains exact alarms before sending the user to the system screen. Request uses
                // DialogClickHandler2 in mode 0, and the dialog does not close on an outside
                // touch.
                if(!AlarmReceiver.canScheduleExactAlarms(this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                    builder.setIcon(R.drawable.ic_error_outline_black_24dp);
                    builder.setPositiveButton(R.string.request, new DialogClickHandler2(this, 0));
                    builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(1));
                    builder.setCancelable(true);
                    String title = getString(R.string.alarms);
                    builder.setTitle(TaskUtils.createColoredText(TaskUtils.getAccentColor(this), title));
                    builder.setMessage(getString(R.string.allow_setting_alarms));
                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    notifPromptState = ALARM;
                    return false;
                }
            }
        }
        // On resume, the notifStatus and notifEnabled from the last fresh check are reused.
        if(!fromResume) {
            int statusCode = 0;
            // Checks run in priority order: permission (4), exact alarms (5), app notifications
            // (1), main channel (2), foreground channel (3). For example, on Android 13 without
            // the permission the result is 4, even if a channel is also disabled.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                statusCode = 4;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !AlarmReceiver.canScheduleExactAlarms(this)) {
                statusCode = 5;
            } else {
                try {
                    boolean areEnabled = TaskUtils.areNotificationsEnabled2(this);
                    if (!areEnabled) {
                        statusCode = 1;
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean enabled = TaskUtils.isChannelEnabled(
                                    "SMPLAN_NOTIFICATION_CHNL");
                            if (!enabled) {
                                statusCode = 2;
                            } else if (SmPlanApp.instance.getNotificationManager().getNotificationChannel(
                                    "SMPLAN_FOREGROUND_STATUS_CHNL").getImportance() == 0) {
                                statusCode = 3;
                            }
                        }
                    }

                } catch(Exception ex) {
                    statusCode = 0;
                }
            }
            notifStatus = statusCode;
            notifEnabled = notifStatus > 0;
            if (!notifEnabled) {
                // Exact alarms being blocked counts as a problem even when notifStatus is 0.
                notifEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && !AlarmReceiver.canScheduleExactAlarms(this);
            }
            // When nothing is wrong and the app was marked terminated, alarms are rescheduled
            // silently. terminated then records whether a problem exists while alarms are enabled.
            if (!notifEnabled && SmPlanApp.instance.terminated) {
                TaskUtils.refreshAlarmsSilently(getApplicationContext(), false);
            }
            SmPlanApp.instance.terminated = notifEnabled && TaskUtils.alarmsEnabled;
        }

        // Hides the card so showNotificationCard, which returns early on a visible card, can
        // animate it in again.
        if (notifEnabled && !fromResume && sideCard != null) {
            sideCard.setVisibility(View.GONE);
            notifPromptState = ALARM;
        }
        // A pending backup warning takes priority: its dialog is shown and no card appears.
        if (showBackupWarning()) {
            return false;
        } else if(!fromResume && notifEnabled) {
            // Picks NOTIF when exact alarms are blocked and ALARM for every other problem, then
            // returns true once the card is requested.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !AlarmReceiver.canScheduleExactAlarms(this)) {
                notifPromptState = NOTIF;
            } else {
                notifPromptState = ALARM;
            }
            showNotificationCard();
            return true;
        }
        // No problem was found, so any notification card left over is hidden. A nonzero tag
        // implies sideCard is not null here.
        if(getCardTag() == NOTIF || getCardTag() == ALARM) {
            sideCard.setVisibility(View.GONE);
        }
        return false;
    }

    public final void createSignInClient() {
        // Asks for the user's email and the Google Tasks scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder().requestEmail().requestScopes(new Scope("https://www.googleapis.com/auth/tasks")).build();
        signInClient = GoogleSignIn.getClient(this, gso);
    }

    public final void checkPlayServices(boolean b) {
        Context applicationContext = getApplicationContext();
        // The network counts as present if either check passes. With no network, only the silent
        // path (b false) reports a failure.
        if (!(TaskUtils.isNetworkAvailable(applicationContext, false) ||
                TaskUtils.getNetworkType(applicationContext) > 0)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG).show();
            if(!b) {
                onSignInFailed(false);
            }
            return;
        }
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            // b true starts interactive sign-in. b false tries the last signed-in account through
            // signIn.
            if(b) {
                if(signInClient == null) {
                    createSignInClient();
                }
                Intent signInIntent = signInClient.getSignInIntent();
                startActivityForResult(signInIntent, L_REQ);
            } else {
                GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
                signIn(acct, false);
            }
        } else {
            int errorCode = apiAvailability.isGooglePlayServicesAvailable(this);
            // A resolvable error shows the Play services dialog with request code 1002, which
            // onActivityResult handles.
            if (apiAvailability.isUserResolvableError(errorCode)) {
                Dialog dialog = apiAvailability.getErrorDialog(this, errorCode, 1002);
                if(dialog != null) {
                    dialog.show();
                }
            }
            if(!b) {
                onSignInFailed(false);
            }
        }
    }

    public final void signIn(GoogleSignInAccount account, boolean b) {
        // Runs when interactive mode is asked for or an account already exists. With no account in
        // silent mode, the interactive intent below is launched instead.
        if(b || account != null) {
            if(!b && shouldBlockSignIn()) {
                Toast.makeText(this, R.string.list_opened_other_device, Toast.LENGTH_LONG).show();
                return;
            }
            Scope s = new Scope("https://www.googleapis.com/auth/tasks");
            // A missing tasks scope reports failure and requests it with code 1014.
            // onActivityResult then retries signIn silently on an OK result.
            if(GoogleSignIn.hasPermissions(account, s)) {
                if(b) {
                    onSignedIn();
                } else {
                    if(signInClient == null) {
                        createSignInClient();
                    }
                    Task<GoogleSignInAccount> task = signInClient.silentSignIn();
                    // A cached token can complete the task at once. In that case the session is
                    // built here, and onSignInFailed(true) is called before onReady.
                    if (task.isSuccessful()) {
                        // There's immediate result available.
                        GoogleSignInAccount result = task.getResult();
                        Account account1 = result.getAccount();
                        PrefsHelper prefsHolder = new PrefsHelper(this, account1);
                        syncSession = new ProductParamsBuilder(prefsHolder);
                        onSignInFailed(true);
                        onReady();
                    } else {
                        // When the task is not already complete, SignInCallbacks in mode 2
                        // receives the outcome.
                        signInClient.silentSignIn().addOnCompleteListener(new SignInCallbacks(this, 2));
                    }
                }
            } else {
                onSignInFailed(false);
                GoogleSignIn.requestPermissions(this,
                        1014,
                        account,
                        s);
            }
        } else {
            if (signInClient == null) {
                createSignInClient();
            }
            startActivityForResult(signInClient.getSignInIntent(), L_REQ);
        }
    }

    public final boolean showBackupWarning() {
        // The number of stored warnings both decides whether the dialog appears and is shown in
        // its title. For example, 2 rows give the warning title followed by (2).
        int backupNumber = TodoQueryBuilder.queryScalar(this, AppContProvider.WARNINGS_URI, "count(*)",
                null, null);
        boolean rc = backupNumber > 0;
        if (rc) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setIcon(R.drawable.ic_error_outline_black_24dp);
            // With a notification problem pending, the dialog offers request and cancel and cannot
            // be dismissed otherwise. Without one, it is a cancelable dialog with a single OK.
            if (notifEnabled) {
                builder.setPositiveButton(R.string.request, new DialogClickHandler2(this, 1));
                builder.setNegativeButton(android.R.string.cancel, new DialogClickListener(2));
                builder.setCancelable(false);
            } else {
                builder.setOnCancelListener(new NoOpCancelListener());
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, new DialogClickListener(3));
            }
            ContentResolver contentResolver = getContentResolver();
            Uri u = AppContProvider.WARNINGS_SUMMARY_URI;
            Cursor summaryCursor = contentResolver.query(u, null, null,
                    null, null);
            // The summary column of each summary row becomes one list entry in the dialog.
            builder.setCursor(summaryCursor, null, "summary");
            String message = String.format(Locale.getDefault(), "%s (%d)"
                    , getWarningTitle(), backupNumber);
            builder.setTitle(notifEnabled ? TaskUtils.createColoredText(TaskUtils.getAccentColor(this), message) : message);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(!notifEnabled);
            // Summary rows are deleted after the query, so the same summaries are not listed by a
            // later call.
            getContentResolver().delete(u, null, null);
            dialog.show();
        }
        return rc;
    }

    /**
     * Does nothing if no activity handles speech recognition. The result comes back as V_INP to
     * the passed activity, and any exception while starting shows an error toast.
     */
    public final void startVoiceInput(Activity activity) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            if (TaskUtils.canResolveIntent(this, intent)) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                activity.startActivityForResult(intent, V_INP);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tints items from startIndex up to menuItems, exclusive, with one fixed color. menuItems must
     * not exceed the menu's size.
     */
    public final void tintMenuItems(Menu menu, int menuItems, int startIndex) {
        int color = Color.parseColor("#FFB1BFCE");
        for(int i = startIndex; i < menuItems; i++) {
            MenuItem item = menu.getItem(i);
            tintMenuItem(color, item);
        }
    }

    public final void tintMenuItem(int color, MenuItem item) {
        // The first character is a placeholder that MenuIconSpan draws over in range [0,1). For
        // example, a title Delete becomes "*   Delete" unless icons sit on the left.
        SpannableStringBuilder sb = new SpannableStringBuilder("*");
        if(!TaskUtils.iconsOnLeft) {
            sb.append("   ");
        }
        sb.append(item.getTitle());
        int size = getResources().getDimensionPixelSize(R.dimen.menu_imageSize);
        sb.setSpan(new MenuIconSpan(item, color, size), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(sb);
    }

    public final void openAlarmSettings() {
        try {
            // The app's initialized flag is cleared before leaving for system settings, as
            // openNotificationSettings also does.
            SmPlanApp.instance.initialized = false;
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error) + "\n" + getString(R.string.error_settings), Toast.LENGTH_LONG).show();
        }
    }

    public final void openNotificationSettings() {
        Intent intent = null;
        // Status 1 opens the app's notification settings, with the older action string and extras
        // below Android 8. Status 5 opens the exact alarm screen, 2 and 3 open their channel's
        // settings, and 4 opens app details.
        if(notifStatus == 1) {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Open notification settings for the app itself
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && notifStatus == 5) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                if (notifStatus == 2) {
                    intent = TaskUtils.channelSettingsIntent(this, "SMPLAN_NOTIFICATION_CHNL");
                } else if (notifStatus == 3) {
                    intent = TaskUtils.channelSettingsIntent(this, "SMPLAN_FOREGROUND_STATUS_CHNL");
                } else if(notifStatus == 4) {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                }
            }
        }
        // Status 0, or codes 2 to 4 below Android 8, leave intent null and show an error toast
        // instead.
        if(intent != null) {
            SmPlanApp.instance.initialized = false;
            startActivity(intent);
        }  else {
            Toast.makeText(this, getString(R.string.error) + "\n" + getString(R.string.error_settings_mnu), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void attachBaseContext(android.content.Context base) {
        // Override configuration
        if(TaskUtils.autoNightMode) {
            TaskUtils.nightMode = base.getResources().getBoolean(R.bool.night_mode_default);
            TaskUtils.resetColorCache();
        }
        Configuration configuration = new Configuration();
        // The font scale is pinned to 1, so the system font size is ignored. Text size comes from
        // the theme picked by getThemeResId.
        configuration.fontScale = 1;
        configuration.uiMode = TaskUtils.nightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        Resources resources = base.getResources();
        configuration = applyLocale(configuration);
        // Base resources are updated before super.attachBaseContext, so the activity starts with
        // this configuration.
        base.getResources().updateConfiguration(configuration, resources.getDisplayMetrics());
        super.attachBaseContext(base);
    }

    @Override
    public final AssetManager getAssets() {
        AssetManager assetManager = super.getAssets();
        // Falls back to the resources' AssetManager when the inherited one is null.
        return assetManager == null ? getResources().getAssets() : assetManager;
    }

    @Override
    public final void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // A locale is filled in only when the incoming override has none.
        overrideConfiguration = applyLocale(overrideConfiguration);
        // Override configuration
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Returns the configuration unchanged if it already names a locale. Otherwise the Default mode
     * takes the first adjusted default or system locale, and any other localeMode forces
     * Locale.US.
     */
    public static Configuration applyLocale(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!configuration.getLocales().isEmpty()) {
                return configuration;
            }
        } else {
            if (configuration.locale != null) {
                return configuration;
            }
        }
        Locale locale;
        if(TextUtils.equals("Default", TaskUtils.localeMode)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!LocaleList.getAdjustedDefault().isEmpty()) {
                    locale = LocaleList.getAdjustedDefault().get(0);
                } else {
                    locale = Resources.getSystem().getConfiguration().locale;
                }
            } else {
                locale = Resources.getSystem().getConfiguration().locale;
            }
        } else {
            locale = Locale.US;
        }

        configuration.setLocale(locale);
        // Below Android 8, the layout direction is also set from the locale.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            configuration.setLayoutDirection(locale);
        }
        return configuration;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Backup results need the BackupManager made in onCreate. Without it, only
        // onBackupFinished runs.
        if (requestCode == BCKP_SAVE || requestCode == BCKP_ACT) {
            BackupManager backupHelper = this.backupHelper;
            if (backupHelper != null) {
                Context context = backupHelper.activity;
                if (resultCode == Activity.RESULT_OK && resultIntent != null) {
                    Uri data = resultIntent.getData();
                    // A result with no URI shows the same message as a cancel.
                    if (data == null) {
                        backupHelper.showMessage(context.getString(2131886355));
                    } else {
                        String fileName = null;
                        // Prefers the provider's display name and falls back to the last path
                        // segment. For example, a path of /docs/plan.sp gives plan.sp.
                        if (data.getScheme().equals("content")) {
                            try (Cursor cursor = context.getContentResolver().query(data, null, null, null, null)) {
                                if (cursor != null && cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex("_display_name");
                                    if (columnIndex != -1) {
                                        fileName = cursor.getString(columnIndex);
                                    }
                                }
                            }
                        }
                        if (fileName == null) {
                            // fall back to the last path segment
                            fileName = data.getPath();
                            int lastIndexOf = fileName.lastIndexOf('/');
                            if (lastIndexOf != -1) {
                                fileName = fileName.substring(lastIndexOf + 1);
                            }
                        }
                        Executor executor = backupHelper.executor;
                        // Saving runs BackupFileTask in mode 1 on the manager's executor.
                        // exportFlag also resets first_free_backup_used and refreshes the settings
                        // screen's warning.
                        if (requestCode == BCKP_SAVE) {
                            backupHelper.showMessage(context.getString(2131886372) + fileName);
                            executor.execute(new BackupFileTask(backupHelper, data, 1));
                            if (backupHelper.exportFlag) {
                                context.getSharedPreferences("backup_warning_prefs", Context.MODE_PRIVATE).edit()
                                        .putBoolean("first_free_backup_used", false).apply();
                                if (context instanceof OptimizedSettingsActivity) {
                                    ((OptimizedSettingsActivity) context).refreshBackupWarning();
                                }
                            }
                        } else if (requestCode == BCKP_ACT) {
                            // Restore rejects any name not ending in .sp. Accepted files run in
                            // mode 0.
                            if (!fileName.endsWith(".sp")) {
                                backupHelper.showMessage(context.getString(2131886394));
                            } else {
                                executor.execute(new BackupFileTask(backupHelper, data, 0));
                                // importFlag is consumed once: the two warning prefs are updated
                                // and the flag is reset to false.
                                if (backupHelper.importFlag) {
                                    context.getSharedPreferences("backup_warning_prefs", Context.MODE_PRIVATE).edit()
                                            .putBoolean("backup_warning_shown", true).apply();
                                    context.getSharedPreferences("backup_warning_prefs", Context.MODE_PRIVATE).edit()
                                            .putBoolean("first_free_backup_used", false).apply();
                                    if (context instanceof OptimizedSettingsActivity) {
                                        ((OptimizedSettingsActivity) context).refreshBackupWarning();
                                    }
                                    backupHelper.importFlag = false;
                                }
                            }
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    backupHelper.showMessage(context.getString(2131886355));
                }
            }
            // onBackupFinished runs after a restore pick, whatever its outcome, but never after a
            // save.
            if (requestCode != BCKP_SAVE) {
                onBackupFinished();
            }
        } else if (requestCode == 1002) {
            if (resultCode != Activity.RESULT_OK) {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
            } else {
                // After an OK from the Play services dialog, availability is checked again, and
                // the dialog reappears if the error is still resolvable.
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                int resultCode2 = apiAvailability.isGooglePlayServicesAvailable(this);
                if (apiAvailability.isUserResolvableError(resultCode2)) {
                    Dialog dialog = apiAvailability.getErrorDialog(this, resultCode2, 1002);
                    if(dialog != null) {
                        dialog.show();
                    }
                }
            }
        } else if (requestCode == L_REQ) {
            // A cancelled sign-in result is ignored here. SignInCallbacks in mode 3 handles the
            // returned account.
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> accountTask = GoogleSignIn.getSignedInAccountFromIntent(resultIntent);
                accountTask.addOnCompleteListener(new SignInCallbacks(this, 3));
            }
        } else if (requestCode == 1014) {
            // Result of the scope request from signIn: OK retries a silent sign-in, anything else
            // reports failure.
            if(resultCode == Activity.RESULT_OK) {
                signIn(GoogleSignIn.getLastSignedInAccount(this), false);
            } else {
                onSignInFailed(false);
            }
        } else if(requestCode == 1001) {
            // Request code 1001 re-runs the check in silent mode.
            checkPlayServices(false);
        } else if(resultCode == Activity.RESULT_OK && resultIntent != null && resultIntent.getExtras() != null) {
            if(requestCode == V_INP) {
                // insert the first recognized phrase over the current selection
                ArrayList<String> matches = resultIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                EditText editText = getInputField();
                if (editText != null && matches != null) {
                    // Inserts the first recognized phrase in place of the selection. A reversed
                    // selection such as 8 to 3 replaces 3 to 8, and a selection of -1 is clamped
                    // to 0, inserting at the start.
                    CharSequence input = matches.get(0);
                    int start, end;
                    start = Math.max(editText.getSelectionStart(), 0);
                    end = Math.max(editText.getSelectionEnd(), 0);
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), input, 0, input.length());
                }
            } else if(requestCode == ADD_C_RC) {
                // Cleared first, so onDestroy does not try to finish a selector that has already
                // returned.
                awaitingCatResult = false;
                String cat = resultIntent.getStringExtra("com.mg.smplan.rs_ct_nm");
                int catOrder = resultIntent.getIntExtra("com.mg.smplan.rs_ct_d", -3);
                int catColor = resultIntent.getIntExtra("com.mg.smplan.rs_ct_clr", 0);
                boolean google = resultIntent.getBooleanExtra("com.mg.smplan.rs_ct_gtl", false);
                onCatResult(google, cat, catOrder, catColor);
            }
        }
    }

    @Override
    public void onDestroy() {
        // close a category selector that is still waiting for a result
        if(awaitingCatResult) {
            // finishActivity closes the selector started with ADD_C_RC from this activity.
            finishActivity(ADD_C_RC);
        }
        super.onDestroy();
    }

    /**
     * Registered in onCreate on Android 13+, or lazily by requestNotificationPermission.
     */
    public ActivityResultLauncher permissionLauncher;
    /**
     * Created anew in every onCreate and holds the writable database opened there.
     */
    public BackupManager backupHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, so that every view is inflated with it.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        // Registered during onCreate, before the activity is started, as the Activity Result API
        // requires. Its result goes to SignInCallbacks in mode 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && permissionLauncher == null) {
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new SignInCallbacks(this, 0));
        }
        TodoDbHelper todoDbHelper = new TodoDbHelper(this);
        // getWritableDatabase may create or upgrade the database. BackupManager keeps this handle
        // for backup and restore tasks.
        SQLiteDatabase db = todoDbHelper.getWritableDatabase();
        backupHelper = new BackupManager(this, db);
    }

}
