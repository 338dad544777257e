// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener (not served by
// the registry). The stand-in banner never loads an ad, so these callbacks are never invoked by it.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Only onAdLoaded is here; the SDK's AdListener also has onAdFailedToLoad, onAdOpened,
     * onAdClosed, onAdClicked and onAdImpression.
     */
    public void onAdLoaded() {}
}
