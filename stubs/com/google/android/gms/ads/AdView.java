// Stand-in for the Google Mobile Ads SDK's banner view, com.google.android.gms.ads.AdView (not
// served by the registry). See BaseAdView: it loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
