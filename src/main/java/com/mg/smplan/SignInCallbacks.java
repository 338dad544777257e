/*
 * One class serves BaseActivity as three callbacks: a Boolean activity result, a value selection
 * and a Google sign-in task completion. Only onComplete depends on kind, with kind 2 building a
 * sync session from the account and every other kind updating the stored email and signing in.
 */
package com.mg.smplan;

import android.accounts.Account;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class SignInCallbacks implements ActivityResultCallback<Boolean>, OnValueListener, OnCompleteListener<GoogleSignInAccount> {
    public final BaseActivity activity;

    public final int kind;

    public SignInCallbacks(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onValueSelected(int val) {
        int st = BaseActivity.notifPromptState;
        // The selected value is ignored; every call deletes through the bulk-delete URI with no
        // selection.
        activity.getContentResolver().delete(AppContProvider.BULK_DELETE_URI, null, null);
    }

    @Override
    public void onComplete(Task<GoogleSignInAccount> task) {
        final BaseActivity activity = this.activity;
        switch (kind) {
            case 2: {
                int st = BaseActivity.notifPromptState;
                activity.getClass();
                try {
                    // getResult throws ApiException for a failed sign-in, which shows a cancel
                    // toast instead of building the session.
                    Account account = ((GoogleSignInAccount) task.getResult(ApiException.class)).getAccount();
                    PrefsHelper prefs = new PrefsHelper(activity, account);
                    activity.syncSession = new sync.ProductParamsBuilder(prefs);
                    activity.onSignInFailed(true);
                    activity.onReady();
                } catch (@SuppressWarnings("UnusedCatchParameter") ApiException ignored) {
                    Toast.makeText(activity, R.string.cancel, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                int st = BaseActivity.notifPromptState;
                activity.getClass();
                try {
                    // A failure here is dropped silently, leaving the stored email unchanged.
                    GoogleSignInAccount account = (GoogleSignInAccount) task.getResult(ApiException.class);
                    activity.updateGoogleAccount(account.getEmail());
                    activity.signIn(account, true);
                } catch (@SuppressWarnings("UnusedCatchParameter") ApiException ignored) {
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(Boolean o) {
        final BaseActivity activity = this.activity;
        int st = BaseActivity.notifPromptState;
        activity.getClass();
        // o must not be null, since unboxing a null throws; false stores false under
        // notif_prm_dr_ask, and true changes nothing.
        if (!o) {
            SharedPreferences prefs = (SharedPreferences) SmPlanApp.instance.getRepository().prefs;
            prefs.edit().putBoolean("notif_prm_dr_ask", false).apply();
        }
    }
}
