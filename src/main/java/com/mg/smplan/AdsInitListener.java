/*
 * Listener for the mobile ads SDK's initialization; when initialization completes, the handler
 * reads the shared application instance into a local.
 */
package com.mg.smplan;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdsInitListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus status) {
        SmPlanApp app = SmPlanApp.instance;
    }
}
