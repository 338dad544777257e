/*
 * Supplies a SafeResources in place of the base Resources. It is built from the base assets,
 * display metrics and configuration.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ResourcesContextWrapper extends ContextWrapper {
    public SafeResources resourcesCache;
    public ResourcesContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Resources getResources() {
        Resources originalResources = super.getResources();
        // Built once, on the first call. Later calls return the same instance, which reflects the
        // configuration seen at that first call.
        if (resourcesCache == null) {
            AssetManager assets = originalResources.getAssets();
            DisplayMetrics metrics = originalResources.getDisplayMetrics();
            Configuration config = originalResources.getConfiguration();

            resourcesCache = new SafeResources(assets, metrics, config);
        }
        return resourcesCache;
    }
}
