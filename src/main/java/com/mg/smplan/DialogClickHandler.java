/*
 * A single dialog click listener whose kind field picks one of three actions. Kind 0 saves the
 * chosen category sort and either reloads the list or restarts CatListActivity. Kind 1 checks a
 * task row's completion switch. Any other kind revokes Google sign-in access from the settings
 * screen. The target field is cast to the class each action needs.
 */
package com.mg.smplan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.loader.app.LoaderManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import auth.AuthCallback;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind; // 0=category sort, 1=task switch, other=revoke Google access
    public final Object target;
    public DialogClickHandler(Object target, int kind){
        this.kind = kind;
        this.target = target;
    }
    /**
     * For kind 0, checkedItem is the chosen sort index, and 0 means manual order.
     */
    @Override public final void onClick(DialogInterface dialog, int checkedItem) {
        switch (kind) {
            case 0: {
                    CatListActivity activity = (CatListActivity) this.target;
                    ((SharedPreferences) SmPlanApp.instance.getRepository().prefs).edit().putInt("prf_ct_srt", checkedItem).apply();
                    // When moving between two non-manual sorts, restarting loader 1 is enough to
                    // query again in the new order.
                    if(!activity.sortByOrder && checkedItem != 0){
                        activity.sortByOrder = false;
                        LoaderManager.getInstance(activity).restartLoader(1, null, activity);
                    }else{
                        // switching to or from manual order recreates the screen
                        activity.sortByOrder = (checkedItem == 0)? true: false;
                        Intent intent = new Intent(activity, CatListActivity.class);
                        intent.putExtra("com.mg.smplan.reshw_srt_dlg", true);
                        // The new screen keeps the list and answers the caller in this one's place;
                        // it starts before this one finishes, which would send the caller its result.
                        intent.putExtra("com.mg.smplan.ct_id", activity.resultCatId).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        activity.startActivity(intent);
                        activity.finish();
                        // Zero animations after finish let the restarted screen replace this one
                        // without a visible transition.
                        activity.overridePendingTransition(0, 0);
                    }
                }
                break;

            case 1:
                ((TaskViewHolder) target).completeSwitch.setChecked(true);
                break;

            default:
                // Revoke the Google account access
                OptimizedSettingsActivity settingsActivity = (OptimizedSettingsActivity) target;
                // Any other kind revokes access. The revoke runs only when a Google account is
                // signed in; without one, the content is shown and the dialog is left as it is.
                // The completion callback (kind 1) wraps a second callback (kind 4) that holds the
                // dialog.
                settingsActivity.contentLayout.setVisibility(View.VISIBLE);
                settingsActivity.createSignInClient();
                AuthCallback onRevokeDone = new AuthCallback(4, settingsActivity, dialog);
                if (settingsActivity.signInClient == null) {
                    settingsActivity.createSignInClient();
                }
                if (GoogleSignIn.getLastSignedInAccount(settingsActivity) != null) {
                    settingsActivity.signInClient.revokeAccess()
                            .addOnCompleteListener(new AuthCallback(1, settingsActivity, onRevokeDone));
                }
                break;
        }
    }
}
