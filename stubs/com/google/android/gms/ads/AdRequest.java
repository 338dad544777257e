// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest (not served by the
// registry): an empty request built with its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
