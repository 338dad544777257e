/*
 * Base activity that drives the User Messaging Platform consent flow. requestConsentInfo fetches
 * the consent status and stores the ConsentInformation. ConsentCallback then decides whether to
 * load and show the form through requestConsentForm. Subclasses react through onConsentUpdated and
 * onConsentFormUnavailable. checkConsentIfDue throttles the unforced check.
 */
package com.mg.smplan;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import app.billing.BillingManager;
import app.ui.TypedDispatcher;

public abstract class ConsentActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_ID;
    /**
     * Set by requestConsentInfo. ConsentCallback reads it when showForm is false, so the info must
     * be requested before such a form load.
     */
    public ConsentInformation consentInformation;

    static {
        DEFAULT_ID = 0;
    }

    public void onConsentFormUnavailable() {}

    /**
     * Loads the consent form; the callback decides whether it is shown.
     */
    public final void requestConsentForm(boolean z) {
        ConsentCallback callback = new ConsentCallback(this, z);
        TypedDispatcher failureListener = new TypedDispatcher(18);
        UserMessagingPlatform.loadConsentForm(this, callback, failureListener);
    }

    public final void checkConsentIfDue() {
        // Re-check consent at most every three hours unless ads were removed
        if (BillingManager.readAdsRemoved(this) != 1 && Math.abs(System.currentTimeMillis() - TaskUtils.lastUpdateTime) >= Math.abs(10800000L)) {
            // false lets the callback load the form only when it is needed, instead of calling
            // onConsentUpdated.
            requestConsentInfo(false);
        }
    }

    public void onConsentUpdated() {}

    public final void requestConsentInfo(boolean z) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        ConsentInformation information = UserMessagingPlatform.getConsentInformation(this);
        this.consentInformation = information;
        // Success goes to ConsentCallback with the same flag; failure goes to a TypedDispatcher.
        information.requestConsentInfoUpdate(this, params, new ConsentCallback(this, z), new TypedDispatcher(17));
    }
}
