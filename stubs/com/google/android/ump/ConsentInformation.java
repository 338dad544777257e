// Stand-in for Google's User Messaging Platform (UMP) SDK, com.google.android.ump.ConsentInformation
// (not served by the registry). This stand-in answers "consent not required": status NOT_REQUIRED,
// no consent form available, ads may be requested. Only the members the app calls are here.
package com.google.android.ump;

import android.app.Activity;

/**
 * Has fewer members than the UMP SDK's interface, which also declares reset(), so code calling
 * such members won't compile against this stub.
 */
public interface ConsentInformation {

    /** Consent status values, as in the UMP SDK. */
    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {}
    }

    enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure);

    int getConsentStatus();

    boolean isConsentFormAvailable();

    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
