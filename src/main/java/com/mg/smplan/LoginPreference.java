/*
 * A preference category row that holds a Google sign-in button and a sign-out button, and shows
 * exactly one of them according to signedIn. onBindViewHolder finds both buttons, gives them one
 * shared click listener, and then calls updateButtons. updateButtons switches visibility and posts
 * a follow-up call to the settings fragment reached through callback. signedIn and pendingAccount
 * are set from outside and take effect on the next updateButtons call or bind.
 */
package com.mg.smplan;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.google.android.gms.common.SignInButton;

import app.tasks.ListPostRunnable;
import runner.PostedCall;

public class LoginPreference extends PreferenceCategory {
    /**
     * When null, updateButtons only toggles visibility and posts nothing.
     */
    public MarkerInterface callback;
    public SignInButton signInButton;
    public Button signOutButton;

    /**
     * Account handed to the settings fragment when the signed-in branch runs; it may still be null
     * then.
     */
    public String pendingAccount = null;
    public boolean signedIn = false;

    public final void updateButtons() {
        // The buttons exist only after the row is bound, so earlier calls return without effect,
        // and binding applies the current state later.
        if (signInButton == null || signOutButton == null) {
            return;
        }

        if (signedIn) {
            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);
            if (callback != null) {
                // Assumes the callback is a SettingsCallback; any other implementation throws
                // ClassCastException here.
                OptimizedSettingsActivity.SyncSettingsFragment page = ((SettingsCallback) callback).settings;
                // Posted through a Handler rather than called directly, so the fragment work runs
                // after the current message finishes.
                new Handler().post(new PostedCall(10, page, pendingAccount));
            }
        } else {
            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);
            if (callback != null) {
                OptimizedSettingsActivity.SyncSettingsFragment page = ((SettingsCallback) callback).settings;
                new Handler().post(new ListPostRunnable(page, 19));
            }
        }
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        signInButton = view.findViewById(R.id.sign_in_button);
        signOutButton = view.findViewById(R.id.sign_out_button);

        // Both buttons share one listener, and the cast requires the preference to be hosted
        // directly by an Activity context.
        ActivityClickListener btnClickListener = new ActivityClickListener((android.app.Activity) getContext(), 9);

        signInButton.setOnClickListener(btnClickListener);
        signOutButton.setOnClickListener(btnClickListener);

        if (TaskUtils.darkMode) {
            signInButton.setColorScheme(SignInButton.COLOR_DARK);
        }

        // Applies the state that was set before the row was bound.
        updateButtons();
    }

    public LoginPreference(Context context) {
        super(context, null);
    }

    public LoginPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LoginPreference(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle, 0);
    }

    public LoginPreference(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
    }
}
