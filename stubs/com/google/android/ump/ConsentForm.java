// Stand-in for the UMP SDK's com.google.android.ump.ConsentForm (not served by the registry).
// The stand-in never hands out a form (UserMessagingPlatform.loadConsentForm reports that none is
// available), so nothing is ever shown.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);
}
