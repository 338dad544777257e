// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth), which is
// not available. It signs in one local account whose name is the setting "local_google_account"
// (default SharedPreferences; default "user@example.com"). The signed-in state is kept in the
// setting "local_google_signed_in". Every requested scope counts as granted.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String KEY_ACCOUNT_NAME = "local_google_account";
    public static final String KEY_SIGNED_IN = "local_google_signed_in";
    public static final String DEFAULT_ACCOUNT_NAME = "user@example.com";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    static GoogleSignInAccount localAccount(Context context) {
        return new GoogleSignInAccount(prefs(context).getString(KEY_ACCOUNT_NAME, DEFAULT_ACCOUNT_NAME));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return prefs(context).getBoolean(KEY_SIGNED_IN, false) ? localAccount(context) : null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        // Scopes are ignored here, so any non-null account passes; the library checks the scopes
        // actually granted to the account.
        return account != null;
    }

    /** Every scope is granted already, so there is nothing to ask; no result is delivered. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, Scope... scopes) {
    }

    /**
     * The result of the sign-in screen (the Intent of GoogleSignInClient.getSignInIntent, or any
     * non-null data): signs the local account in. A null Intent means the user cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        // The library reads the account from the Intent's extras; this stub instead needs a
        // GoogleSignInClient made earlier in the process and fails with DEVELOPER_ERROR when none
        // was.
        Context context = GoogleSignInClient.lastContext;
        if (context == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR)));
        }
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, true).apply();
        return Tasks.forResult(localAccount(context));
    }
}
