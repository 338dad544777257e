/*
 * Click handler for root-settings preferences. In mode 0 the privacy_policy_link preference opens
 * a URL from a string resource if some activity resolves it, and other preferences are forwarded
 * to OptimizedSettingsActivity. Any error there shows a long toast. Other modes ask the activity
 * to load and show the consent form.
 */
package com.mg.smplan;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.Preference;

public final class PrivacyPreferenceListener implements Preference.OnPreferenceClickListener {
    public final int mode;
    public final OptimizedSettingsActivity.RootSettingsFragment fragment;

    public PrivacyPreferenceListener(OptimizedSettingsActivity.RootSettingsFragment rootSettingsFragment, int i) {
        this.mode = i;
        this.fragment = rootSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        OptimizedSettingsActivity.RootSettingsFragment fragment = this.fragment;
        switch (mode) {
            case 0:
                try {
                    if ("privacy_policy_link".equals(preference.getKey())) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(fragment.getString(2131886467)));
                        if (TaskUtils.canResolveIntent(fragment.requireActivity(), intent)) fragment.requireActivity().startActivity(intent);
                    } else {
                        Marker navigateListener = fragment.navigateListener;
                        // toString() throws on a null title, and the catch below turns that into
                        // the error toast.
                        if (navigateListener != null) ((OptimizedSettingsActivity) navigateListener).onRootPreferenceClicked(preference.getKey(), preference.getTitle().toString());
                    }
                } catch (Exception e) {
                    Toast.makeText(fragment.requireActivity(), 2131886227, 1).show();
                }
                return true;
            default:
                ((OptimizedSettingsActivity) fragment.requireActivity()).requestConsentForm(true);
                return false;
        }
    }
}
