// Stand-in for the Google Mobile Ads SDK's
// com.google.android.gms.ads.initialization.InitializationStatus (not served by the registry).
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /**
     * The SDK types this map's values as AdapterStatus, not Object.
     */
    Map<String, Object> getAdapterStatusMap();
}
