/*
 * Keeps settings preference summaries and icons in step with their values. onPreferenceChange
 * passes each new value to bindPreference and returns true so the value is then stored.
 * bindPreference first handles list preferences, then picks a branch by comparing the preference
 * key with keys held in string resources, covering ringtone, category and percentage settings, and
 * otherwise shows the raw value. Five shared instances with kinds 0 to 4 are exposed as constants.
 */
package app.ui;

import android.net.Uri;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import callback.TypedCallback;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.mg.smplan.TaskUtils;
import com.mg.smplan.ConsentActivity;
import com.mg.smplan.OptimizedSettingsActivity;
import com.mg.smplan.PreferenceBinder;
import com.mg.smplan.PrefsHelper;
import com.mg.smplan.RingtoneTitleTask;

/**
 * Implements several callback interfaces at once; {@code kind} selects the behaviour.
 */
public final class TypedDispatcher implements AcknowledgePurchaseResponseListener, Preference.OnPreferenceChangeListener,
        ConsentInformation.OnConsentInfoUpdateFailureListener, UserMessagingPlatform.OnConsentFormLoadFailureListener {
    /**
     * Shared instances, one per kind from 0 to 4; kind is final, so each can be reused by any
     * number of callers.
     */
    public static final TypedDispatcher DISPATCH_0 = new TypedDispatcher(0);
    public static final TypedDispatcher DISPATCH_1 = new TypedDispatcher(1);
    public static final TypedDispatcher DISPATCH_2 = new TypedDispatcher(2);
    public static final TypedDispatcher DISPATCH_3 = new TypedDispatcher(3);
    public static final TypedDispatcher DISPATCH_4 = new TypedDispatcher(4);
    public final int kind;

    public TypedDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Updates the summary and icon of a settings preference for its new value.
     */
    public static void bindPreference(Preference preference, Object value) {
        TypedDispatcher dispatcher = OptimizedSettingsActivity.summaryProvider;
        // String form used by every branch; a null value gives null, which findIndexOfValue and
        // the emptiness checks below treat as no selection.
        String cv = value == null ? null : value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(cv);
            // findIndexOfValue returns -1 for an unknown or null value, which clears the summary
            // instead of indexing out of range.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            if (TextUtils.equals(preference.getKey(), preference.getContext().getString(2131886559))) {
                // A negative parsed type clears the icon; for example "2" gives type 2 and a
                // drawable tinted with the color getColorByType returns for 2.
                int colorType = TaskUtils.parseIntOr(0, cv);
                preference.setIcon(colorType >= 0 ? TaskUtils.getTintedDrawable(2131230917, preference.getContext(), TaskUtils.getColorByType(preference.getContext(), colorType)) : null);
                return;
            }
            if (preference.getKey().equals(preference.getContext().getString(2131886546))) {
                // The palette index must lie in 0..6; for example "9" fails the bound,
                // colorByIndex stays 0 and the icon is cleared, as it also is for a palette entry
                // equal to 0.
                int paletteIndex = TaskUtils.parseIntOr(-1, cv);
                int colorByIndex = (paletteIndex < 0 || paletteIndex >= 7) ? 0 : PrefsHelper.palette[paletteIndex];
                preference.setIcon(colorByIndex != 0 ? TaskUtils.getTintedDrawable(2131230917, preference.getContext(), colorByIndex) : null);
                return;
            }
            // Other list preferences only get the entry label as their summary.
            return;
        }
        String ringtoneKey = preference.getContext().getString(2131886548);
        String key = preference.getKey();
        // Two ringtone keys share this branch; colorScheme is 1 for the first key always and for
        // the second only while TaskUtils.alarmFlag is set.
        if (ringtoneKey.equals(key) || preference.getContext().getString(2131886549).equals(key)) {
            int colorScheme = 0;
            if (preference.getContext().getString(2131886548).equals(key) || TaskUtils.alarmFlag) {
                colorScheme = 1;
            }
            // With no ringtone chosen the summary becomes a fixed label; scheme 1 colors it by
            // passing 132 to withAlpha and tints the icon with 99, while scheme 0 leaves the label
            // uncolored and tints the accent color with 46.
            if (cv == null || TextUtils.isEmpty(cv)) {
                int mutedColor = colorScheme != 0 ? TaskUtils.getMutedColor(preference.getContext()) : TaskUtils.getAccentColor(preference.getContext());
                preference.setSummary(null);
                if (colorScheme != 0) {
                    String emptyLabel = preference.getContext().getString(2131886611);
                    preference.setSummary(TaskUtils.createColoredText(TaskUtils.withAlpha(mutedColor, 132), emptyLabel));
                } else {
                    preference.setSummary(preference.getContext().getString(2131886611));
                }
                preference.setIcon(TaskUtils.getTintedDrawable(2131230988, preference.getContext(), TaskUtils.withAlpha(mutedColor, colorScheme != 0 ? 99 : 46)));
                return;
            }
            int iconColor = colorScheme != 0 ? TaskUtils.getAccentColor(preference.getContext()) : TaskUtils.withAlpha(TaskUtils.getAccentColor(preference.getContext()), 46);
            preference.setIcon(TaskUtils.getTintedDrawable(2131230989, preference.getContext(), iconColor));
            Uri uri = null;
            // A parse failure leaves uri null, and the task then receives a null string as its
            // argument.
            try {
                uri = Uri.parse(cv);
            } catch (Exception ignored) {
            }
            // The title lookup runs through execute with the URI string as its only argument;
            // anything it produces reaches the TypedCallback built around this preference, after
            // this method has returned.
            RingtoneTitleTask ringtoneTitleTask = new RingtoneTitleTask(preference.getContext(), uri, new TypedCallback(preference, 11));
            String[] args = new String[1];
            args[0] = uri != null ? uri.toString() : null;
            ringtoneTitleTask.execute(args);
            return;
        }
        if (TextUtils.equals(key, preference.getContext().getString(2131886557))) {
            // Null or empty values become -2 without parsing, and -2 is also the fallback handed
            // to parseIntOr; -3 gets a fixed summary and no icon, and any other id is looked up
            // with PreferenceBinder told whether it is non-negative, so -2 passes false and 5
            // passes true.
            int categoryId = (cv == null || cv.isEmpty()) ? -2 : TaskUtils.parseIntOr(-2, cv);
            if (categoryId == -3) {
                preference.setSummary(2131886261);
                preference.setIcon(null);
                return;
            }
            TaskUtils.loadCategoryInfo(preference.getContext(), categoryId, new PreferenceBinder(categoryId >= 0, preference));
            return;
        }
        // Every key not matched above shows its value's string form as summary, null included.
        if (!preference.getContext().getString(2131886518).equals(key)) {
            preference.setSummary(cv);
            return;
        }
        // The remaining key expects an Integer; a null value fails unboxing and any other type
        // fails the cast inside the try, leaving 0, so "25" as a String gives the fixed zero
        // summary while Integer 25 shows "25%".
        int intValue = 0;
        try {
            intValue = (Integer) value;
        } catch (Exception ignored) {
        }
        if (intValue != 0) {
            preference.setSummary(value + "%");
            return;
        }
        preference.setSummary(2131886192);
    }

    /**
     * Kind 19, the settings summary provider: shows the new value before it is stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference store the value after its summary and icon have been
        // updated.
        bindPreference(preference, newValue);
        return true;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult biddingToken) {
    }

    @Override
    public void onConsentFormLoadFailure(FormError formError) {
        int mode = ConsentActivity.DEFAULT_ID;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError formError) {
        int mode = ConsentActivity.DEFAULT_ID;
    }
}
