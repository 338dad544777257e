// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth),
// which is not available. The sign-in screen is an Intent whose result
// GoogleSignIn.getSignedInAccountFromIntent turns into the local account; silentSignIn succeeds
// once that account is signed in; signOut and revokeAccess sign it out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static Context lastContext;
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
        lastContext = this.context;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("account", GoogleSignIn.localAccount(context).getEmail());
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, false).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        // The library also revokes the app's granted scopes on the server; here only the signed-in
        // setting changes.
        return signOut();
    }
}
