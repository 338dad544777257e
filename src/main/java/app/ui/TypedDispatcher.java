package app.ui;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import callback.TypedCallback;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.mg.smplan.AlarmUtils;
import com.mg.smplan.ConsentActivity;
import com.mg.smplan.OptimizedSettingsActivity;
import com.mg.smplan.PreferenceBinder;
import com.mg.smplan.PrefsHolder;
import com.mg.smplan.RingtoneTitleTask;

import consent.ConsentFormError;
import consent.ConsentFormLoadFailureListener;
import consent.ConsentInfoUpdateFailureListener;
import persistence.CursorFunction;

/**
 * Implements several callback interfaces at once; {@code kind} selects the behaviour.
 */
public final class TypedDispatcher implements com.android.billingclient.api.a_2, com.google.android.material.textfield.B_2,
        ObjectConstructor, ConsentInfoUpdateFailureListener, ConsentFormLoadFailureListener, CursorFunction {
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
        String cv = value == null ? null : value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.E(cv);
            preference.y(index >= 0 ? listPreference.b0[index] : null);
            if (TextUtils.equals(preference.t, preference.i.getString(2131886559))) {
                int colorType = AlarmUtils.parseIntOr(0, cv);
                // A negative colour type clears the icon; a value that does not parse falls back
                // to type 0 and still gets an icon.
                preference.w(colorType >= 0 ? AlarmUtils.getTintedDrawable(2131230917, preference.i, AlarmUtils.getColorByType(preference.i, colorType)) : null);
                return;
            }
            if (preference.t.equals(preference.i.getString(2131886546))) {
                int paletteIndex = AlarmUtils.parseIntOr(-1, cv);
                // Palette indices outside 0 to 6 give colour 0, and colour 0 means no icon is
                // shown.
                int colorByIndex = (paletteIndex < 0 || paletteIndex >= 7) ? 0 : PrefsHolder.palette[paletteIndex];
                preference.w(colorByIndex != 0 ? AlarmUtils.getTintedDrawable(2131230917, preference.i, colorByIndex) : null);
                return;
            }
            return;
        }
        String ringtoneKey = preference.i.getString(2131886548);
        String key = preference.t;
        if (ringtoneKey.equals(key) || preference.i.getString(2131886549).equals(key)) {
            int colorScheme = 0;
            // Colour scheme 1 applies to the first ringtone key always, and to the second key only
            // when the alarm flag is set.
            if (preference.i.getString(2131886548).equals(key) || AlarmUtils.alarmFlag) {
                colorScheme = 1;
            }
            // An empty value shows the empty label and a dimmed icon; scheme 1 tints the label
            // with alpha 132 and the icon with 99, scheme 0 uses 46 for the icon.
            if (cv == null || TextUtils.isEmpty(cv)) {
                int mutedColor = colorScheme != 0 ? AlarmUtils.getMutedColor(preference.i) : AlarmUtils.getAccentColor(preference.i);
                // The summary is cleared first so the empty label always replaces any earlier
                // title.
                preference.y(null);
                if (colorScheme != 0) {
                    String emptyLabel = preference.i.getString(2131886611);
                    preference.y(AlarmUtils.createColoredText(AlarmUtils.withAlpha(mutedColor, 132), emptyLabel));
                } else {
                    preference.y(preference.i.getString(2131886611));
                }
                preference.w(AlarmUtils.getTintedDrawable(2131230988, preference.i, AlarmUtils.withAlpha(mutedColor, colorScheme != 0 ? 99 : 46)));
                return;
            }
            int iconColor = colorScheme != 0 ? AlarmUtils.getAccentColor(preference.i) : AlarmUtils.withAlpha(AlarmUtils.getAccentColor(preference.i), 46);
            preference.w(AlarmUtils.getTintedDrawable(2131230989, preference.i, iconColor));
            Uri uri = null;
            // A value that cannot be parsed leaves the URI null, and the title task then receives
            // a null argument.
            try {
                uri = Uri.parse(cv);
            } catch (Exception ignored) {
            }
            // The ringtone title is looked up asynchronously, and the callback sets the summary
            // when the task finishes.
            RingtoneTitleTask ringtoneTitleTask = new RingtoneTitleTask(preference.i, uri, new TypedCallback(preference, 11));
            String[] args = new String[1];
            args[0] = uri != null ? uri.toString() : null;
            ringtoneTitleTask.execute(args);
            return;
        }
        if (TextUtils.equals(key, preference.i.getString(2131886557))) {
            // Empty, null or unparsable values become -2; -3 shows a fixed summary with no icon
            // and skips the category lookup.
            int categoryId = (cv == null || cv.isEmpty()) ? -2 : AlarmUtils.parseIntOr(-2, cv);
            if (categoryId == -3) {
                preference.x(2131886261);
                preference.w(null);
                return;
            }
            // Only non-negative ids are passed on as real categories.
            AlarmUtils.loadCategoryInfo(preference.i, categoryId, new PreferenceBinder(categoryId >= 0, preference));
            return;
        }
        if (!preference.i.getString(2131886518).equals(key)) {
            preference.y(cv);
            return;
        }
        int intValue = 0;
        try {
            // Only an Integer value is read; any other type, or null, leaves 0 so the fallback
            // summary is shown.
            intValue = (Integer) value;
        } catch (Exception ignored) {
        }
        if (intValue != 0) {
            // Nonzero values are shown as a percentage, for example 40 becomes "40%".
            preference.y(value + "%");
            return;
        }
        preference.x(2131886192);
    }

    @Override
    public void a(com.android.billingclient.api.e_2 biddingToken) {
    }

    @Override
    public void onConsentFormLoadFailure(ConsentFormError formError) {
        int mode = ConsentActivity.DEFAULT_MODE;
    }

    @Override
    public void onConsentInfoUpdateFailure(ConsentFormError formError) {
        int mode = ConsentActivity.DEFAULT_MODE;
    }

    @Override
    public Object apply(Object x) {
        Cursor cursor = (Cursor) x;
        switch (this.kind) {
            case 20:
                // Kind 20 only reports whether the cursor has any rows.
                return Boolean.valueOf(cursor.getCount() > 0);
            default:
                // Other kinds read the first column of the next row as a long, or return null when
                // no row is left.
                return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
        }
    }

    /**
     * Kinds 0 to 3 choose the lifecycle callback; any other kind calls onFinish.
     */
    public void dispatchTransition(TransitionListener transitionListener, BaseTransition transition) {
        switch (this.kind) {
            case 0:
                transitionListener.onTransitionPause(transition);
                return;
            case 1:
                transitionListener.onTransitionEnd(transition);
                return;
            case 2:
                transitionListener.onTransitionCapture(transition);
                return;
            case 3:
                transitionListener.onReady();
                return;
            default:
                transitionListener.onFinish();
                return;
        }
    }

    @Override // com.google.gson.internal.ObjectConstructor
    public Object construct() {
        // Kinds 8 to 15 each choose a different constructor; any other kind falls through to the
        // last one.
        switch (this.kind) {
            case 8:
                return ConstructorConstructor.p();
            case 9:
                return ConstructorConstructor.c();
            case 10:
                return ConstructorConstructor.j();
            case 11:
                return ConstructorConstructor.a();
            case 12:
                return ConstructorConstructor.h();
            case 13:
                return ConstructorConstructor.b();
            case 14:
                return ConstructorConstructor.l();
            case 15:
                return ConstructorConstructor.r();
            default:
                return ConstructorConstructor.t();
        }
    }
}
