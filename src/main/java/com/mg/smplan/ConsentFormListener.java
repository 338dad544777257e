/*
 * Reacts to the consent form closing. A dismissal with an error reloads the form without forcing
 * it, and a normal dismissal does nothing.
 */
package com.mg.smplan;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentFormListener implements ConsentForm.OnConsentFormDismissedListener {
    public final ConsentActivity activity;

    public ConsentFormListener(ConsentActivity consentActivity) { this.activity = consentActivity; }

    @Override
    public final void onConsentFormDismissed(FormError error) {
        ConsentActivity consentActivity = this.activity;
        if (error != null) consentActivity.requestConsentForm(false);
    }
}
