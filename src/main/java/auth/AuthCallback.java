/*
 * Completion listener that chains the sign-out steps by kind. Kind 1 calls signOut on the
 * activity's signInClient and registers next as the listener, so next must be an AuthCallback. Any
 * other kind resets the account state and the sync screen, and next must then be a DialogInterface
 * or null.
 */
package auth;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mg.smplan.LoginPreference;
import com.mg.smplan.OptimizedSettingsActivity;

/**
 * Steps of the sign-out from the settings screen. Kind 1: access was revoked, so the account is
 * signed out and `next` (kind 4) runs when that ends. Kind 4: forgets the stored account, shows
 * the sync screen signed out, hides the progress view and dismisses the dialog given as `next`.
 */
public final class AuthCallback implements OnCompleteListener<Void> {
    public final int kind;
    public final OptimizedSettingsActivity activity;
    public final Object next;

    public AuthCallback(int kind, OptimizedSettingsActivity activity, Object next) {
        this.kind = kind;
        this.activity = activity;
        this.next = next;
    }

    @Override
    public void onComplete(Task<Void> task) {
        // The task result is not read, so each step runs whether the step before it succeeded or
        // failed.
        if (kind == 1) {
            activity.signInClient.signOut().addOnCompleteListener((AuthCallback) next);
        } else {
            activity.updateGoogleAccount(null);
            // Needs the sync fragment to be attached under the tag sync_sub_prf.
            LoginPreference login = ((OptimizedSettingsActivity.SyncSettingsFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("sync_sub_prf")).accountPref;
            login.signedIn = false;
            login.updateButtons();
            activity.contentLayout.setVisibility(View.GONE);
            // A null next is allowed, so this step can end without a dialog.
            if (next != null) ((DialogInterface) next).dismiss();
        }
    }
}
