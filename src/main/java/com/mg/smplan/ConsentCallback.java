/*
 * Success callback for both the consent-info update and the consent-form load, branching on
 * showForm. After an update without showForm, it loads the form if one is available. Otherwise it
 * reports the form unavailable when ads may already be requested, and else still tries a load.
 */
package com.mg.smplan;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentCallback implements UserMessagingPlatform.OnConsentFormLoadSuccessListener, ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final ConsentActivity activity;
    public final boolean showForm;

    public ConsentCallback(ConsentActivity consentActivity, boolean z) {
        this.activity = consentActivity;
        this.showForm = z;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        boolean z = this.showForm;
        ConsentActivity consentActivity = this.activity;
        if (!z) {
            // Without showForm the form is shown only when the consent status is 2, REQUIRED. Any
            // other status reports the form as unavailable.
            if (consentActivity.consentInformation.getConsentStatus() != 2) {
                consentActivity.onConsentFormUnavailable();
                return;
            }
        }
        form.show(consentActivity, new ConsentFormListener(consentActivity));
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        ConsentActivity consentActivity = this.activity;
        // With showForm the info update only notifies the activity; no form is loaded on this
        // path.
        if (showForm) {
            consentActivity.onConsentUpdated();
        } else if (consentActivity.consentInformation.isConsentFormAvailable()) {
            consentActivity.requestConsentForm(false);
        } else if (consentActivity.consentInformation.canRequestAds()) {
            consentActivity.onConsentFormUnavailable();
        } else {
            // Any exception from this load attempt is swallowed so the update callback does not
            // throw.
            try { consentActivity.requestConsentForm(false); } catch (Exception e) {}
        }
    }
}
