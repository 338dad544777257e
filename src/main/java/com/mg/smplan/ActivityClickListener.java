/*
 * Click listener that switches on kind. Kind 4 handles the side card and kind 9 the login buttons.
 * Every other kind, not only 5, opens search, which needs the activity to be a
 * BaseActivitySearchable.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Click listener for views of BaseActivity screens; kind picks the view: 4 is the side card and its
 * close button, 5 is the search button of a searchable screen, 9
 * the sign-in and sign-out buttons of the sync settings.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ActivityClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 4: {
                BaseActivity activity = (BaseActivity) this.activity;
                // The close button only hides the card; a tap on the card opens what its tag asks
                // for.
                if (v.getId() == R.id.close_btn) {
                    // The break skips the tag lookup, so the close button never also opens a
                    // screen.
                    activity.hideCard();
                    break;
                }
                // A tag that matches none of NOTIF, ALARM or L falls through to opening the
                // settings screen.
                int tag = activity.getCardTag();
                if (tag == BaseActivity.NOTIF) {
                    activity.openAlarmSettings();
                } else if (tag == BaseActivity.ALARM) {
                    activity.openNotificationSettings();
                } else if (tag == BaseActivity.L) {
                    activity.checkPlayServices(true);
                } else {
                    activity.startActivity(new Intent(activity, OptimizedSettingsActivity.class));
                }
                break;
            }
            // Any view other than the sign-out button, not only sign-in, starts the Play services
            // check. The sign-out branch needs the activity to be an OptimizedSettingsActivity.
            case 9: {
                // The login preference's buttons: sign out asks first, sign in starts Google's.
                if (v.getId() == R.id.sign_out_button) ((OptimizedSettingsActivity) this.activity).onRootPreferenceClicked("signOut", "");
                else ((BaseActivity) this.activity).checkPlayServices(true);
                break;
            }
            default: {
                ((BaseActivitySearchable) this.activity).onSearchOpened();
                break;
            }
        }
    }
}
