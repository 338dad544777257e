/*
 * Entry-change callback that uses only source, which becomes the summary of target. target must be
 * a Preference, or the cast throws.
 */
package callback;

import androidx.preference.Preference;

import com.mg.smplan.EntryChangeCallback;

/**
 * Entry-change callback whose kind selects the target. Kind 11 (settings) shows the title that
 * RingtoneTitleTask found as the summary of the ringtone preference in target.
 */
public final class TypedCallback implements EntryChangeCallback {
    public final Object target;
    public final int kind;

    public TypedCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onEntryChanged(String source, int field, String value, boolean forcePastDate) {
        ((Preference) target).setSummary(source);
    }
}
