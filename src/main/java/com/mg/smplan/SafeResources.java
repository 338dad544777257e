/*
 * Resources whose formatted getString recovers from a format conversion mismatch instead of
 * throwing.
 */
package com.mg.smplan;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public final class SafeResources extends Resources {
	public SafeResources(AssetManager assets, DisplayMetrics metrics,
				  Configuration config) {
		  super(assets, metrics, config);
    }

	@NonNull
	@Override
	@SuppressLint({"StringFormatInvalid", "MissingFormatArgumentFix"})
	public String getString(int id, Object... formatArgs) {
		try {
            return super.getString(id, formatArgs);
        } catch (java.util.IllegalFormatConversionException e) {
            char c = e.getConversion();
            // Fetching without arguments gives the unformatted pattern.
            String raw = getString(id);

            // fall back to plain string substitution for the mismatched conversion
            String fixed = raw.replaceAll("%(\\d+\\$)?" + c, "%$1s");
            return String.format(java.util.Locale.getDefault(), fixed, formatArgs);
        }
    }
}
