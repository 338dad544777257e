/*
 * Base preference screen that tints icons, requires its host to implement Marker and relays
 * preference changes. onAttach stores the host as navigateListener, which click listeners use for
 * navigation. The change listener is registered in onResume and unregistered in onDestroy, and
 * each change is posted to a Handler as a DelayedTask. The Bundle form of onCreatePreferences
 * delegates to the single-argument form that subclasses implement.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import androidx.core.graphics.drawable.DrawableCompat;

import app.billing.DelayedTask;

import java.util.ArrayList;

public abstract class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public Marker navigateListener = null;

    /**
     * Walks the group depth-first, tinting every icon whose key is not excluded and recursing into
     * non-empty nested groups. A group whose key is excluded is skipped together with all its
     * children.
     */
    public final void tintPreferenceIcons(PreferenceGroup preferenceGroup, int i) {
        // Preferences whose icons keep their own colors
        ArrayList arrayList = new ArrayList();
        arrayList.add(getString(2131886549));
        arrayList.add(getString(2131886548));
        arrayList.add(getString(2131886557));
        arrayList.add(getString(2131886559));
        arrayList.add(getString(2131886546));
        arrayList.add("sync_now");
        arrayList.add("prf_act_v");
        arrayList.add("pref_no_ads_purchased");
        for (int i2 = 0; i2 < preferenceGroup.getPreferenceCount(); i2++) {
            Preference preference = preferenceGroup.getPreference(i2);
            String str = preference.getKey();
            if (str == null || !arrayList.contains(str)) {
                // getIcon() loads the drawable from its resource id when it is not set yet;
                // resource id 0 means no icon.
                Drawable drawable = preference.getIcon();
                // mutate() gives this preference its own drawable state, so the tint does not
                // reach other users of the same resource.
                if (drawable != null) DrawableCompat.setTint(drawable.mutate(), i);
                if ((preference instanceof PreferenceGroup) && ((PreferenceGroup) preference).getPreferenceCount() > 0) tintPreferenceIcons((PreferenceGroup) preference, i);
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a Marker makes attachment fail at once with a RuntimeException.
        if (context instanceof Marker) this.navigateListener = (Marker) context;
        else throw new RuntimeException(context + " must implement SettingNavigateListener");
    }

    @Override
    public final void onDestroy() {
        SharedPreferences d;
        androidx.preference.PreferenceManager manager = getPreferenceManager();
        // Both the manager and its SharedPreferences are null-checked before unregistering.
        if (!(manager == null || (d = manager.getSharedPreferences()) == null)) d.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        SharedPreferences d;
        super.onResume();
        androidx.preference.PreferenceManager manager = getPreferenceManager();
        if (!(manager == null || (d = manager.getSharedPreferences()) == null)) d.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        // Posting defers the handling to a later pass of the current thread's looper instead of
        // running it inside the change notification.
        new Handler().post(new DelayedTask(this, sharedPreferences, str, 2));
    }

    public abstract void onPrefChanged(SharedPreferences sharedPreferences, String str);

    public abstract void onCreatePreferences(String rootKey);

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferences(rootKey);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // By now onCreatePreferences has set the preference screen, so its whole tree is tinted
        // with the muted color.
        tintPreferenceIcons(getPreferenceScreen(), TaskUtils.getMutedColor(getContext()));
    }
}
