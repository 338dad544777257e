// Stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth-base), which
// is not available: an authentication failure of GoogleAuthUtil.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException() {
    }

    public GoogleAuthException(String message) {
        super(message);
    }
}
