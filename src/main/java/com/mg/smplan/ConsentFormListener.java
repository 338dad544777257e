package com.mg.smplan;

import consent.ConsentError;
import consent.FormDismissListener;

/**
 * Retries loading the consent form when dismissal reports an error.
 */
public final class ConsentFormListener implements FormDismissListener {
    public final ConsentActivity activity;

    public ConsentFormListener(ConsentActivity consentActivity) { this.activity = consentActivity; }

    @Override
    public final void onFormDismissed(ConsentError error) {
        ConsentActivity consentActivity = this.activity;
        // A null error means a normal dismissal and ends the flow.
        if (error != null) consentActivity.requestConsentForm(false);
    }
}
