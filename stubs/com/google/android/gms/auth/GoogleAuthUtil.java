// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base), which is not
// available. getToken hands out the fixed OAuth token that the local Tasks stand-in server
// (stubs/tasksapi/LocalTasksServer) accepts. A test may set requireUserAction to get the
// UserRecoverableAuthException path (consent screen, request code 1001).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public final class GoogleAuthUtil {
    /** The token the local Tasks server accepts as "Authorization: Bearer ...". */
    public static final String TOKEN = "local-test-token";
    /** Set by a test to make getToken ask for user consent. */
    public static volatile boolean requireUserAction = false;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // The library throws IllegalStateException when getToken runs on the main thread; this
        // stub never checks the thread.
        if (account == null) {
            throw new GoogleAuthException("No account");
        }
        if (requireUserAction) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("scope", scope));
        }
        return TOKEN;
    }
}
