package com.mg.smplan;

import com.google.android.gms.internal.consent_sdk.zza;
import com.google.android.gms.internal.consent_sdk.zzj;

import app.billing.BillingManager;
import common.FailureListener;
import consent.RequestParams;

import java.util.Queue;

/**
 * Base activity for the consent flow; subclasses override the two hooks.
 */
public abstract class ConsentActivity extends androidx.appcompat.app.o {
    public static final int DEFAULT_ID;
    public zzj consentInformation;

    static {
        DEFAULT_ID = 0;
    }

    public void onConsentFormUnavailable() {}

    /**
     * Each call timestamps a queue entry before loading the form.
     */
    public final void requestConsentForm(boolean z) {
        ConsentCallback callback = new ConsentCallback(this, z);
        FailureListener failureListener = new FailureListener(18);
        zza consentSdk = zza.zza(this);
        ((Queue) consentSdk.zzd().zzb.get()).add(System.currentTimeMillis());
        consentSdk.zzc().zzb(callback, failureListener, false);
    }

    public final void checkConsentIfDue() {
        // Re-check consent at most every three hours unless ads were removed
        if (BillingManager.readAdsRemoved(this) != 1 && Math.abs(System.currentTimeMillis() - TaskUtils.lastUpdateTime) >= Math.abs(10800000L)) {
            requestConsentInfo(false);
        }
    }

    public void onConsentUpdated() {}

    /**
     * Refreshes consentInformation before the request, so callbacks read the current instance.
     */
    public final void requestConsentInfo(boolean z) {
        RequestParams params = new RequestParams();
        zzj information = zza.zza(this).zzb();
        this.consentInformation = information;
        information.requestConsentInfoUpdate(this, params, new ConsentCallback(this, z), new FailureListener(17));
    }
}
